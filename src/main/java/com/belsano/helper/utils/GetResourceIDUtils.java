package com.belsano.helper.utils;

import android.content.Context;

/**
 * 按名称获取资源 id
 */
public class GetResourceIDUtils {

    /**
     * @param context 上下文
     * @param type    类型（layout,drawable,id,string...）
     * @param name    资源名
     * @return 资源 id, 获取失败为 0
     */
    public static int getResourceId(Context context, String type, String name) {
        int id = 0;
        try {
            id = context.getResources().getIdentifier(name, type, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
}
