package com.belsano.ui.data;

/**
 * 侧边栏页签数据
 */
public class PassportLeftPopItemData {
    private String keyword;//关键字
    private String url;//链接地址
    private String icon;//图标Url
    private String target;//链接弹出方式
    private boolean redPoint;//是否显示红点
    private String desc;//备注文字
    private boolean defaultShow;//是否默认选择

    public PassportLeftPopItemData(String keyword, String url, String icon, String target, boolean redPoint, String desc, boolean defaultShow) {
        this.keyword = keyword;
        this.url = url;
        this.icon = icon;
        this.target = target;
        this.redPoint = redPoint;
        this.desc = desc;
        this.defaultShow = defaultShow;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    public String getTarget() {
        return target;
    }

    public boolean isRedPoint() {
        return redPoint;
    }

    public void setRedPoint(boolean redPoint) {
        this.redPoint = redPoint;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isDefaultShow() {
        return defaultShow;
    }
}
