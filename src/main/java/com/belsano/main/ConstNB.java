/*
 * Holds the SDK's fixed settings: version, HTTP thread pool size and timeouts, and the relative
 * paths of the API, policy and event-report endpoints. The debug flag, the two host strings and
 * the game ID and key are non-final statics, so they can be reassigned at run time. The other
 * fields are constants. The paths all begin with a slash and the host strings end without one, so
 * a path appends to a host with no separator.
 */
package com.belsano.main;

/**
 * @Brief :SDK The general configuration parameters are not recommended to make changes
 */
class ConstNB {
    protected static final String VERSION = "4.1";                                            ///SDK版本

    //HTTP
    protected  static final boolean HTTP_DEBUG = false;     ///HTTP调试开关
    protected  static final int HTTP_THREAD_POOL_SIZE = 10;     ///HTTP请求线程池大小
    /**
     * At 15000 the connect limit is half the 30000 read limit, so a slow response gets twice the
     * wait of a slow connection.
     */
    protected  static final int HTTP_CONNECT_TIMEOUT = 15000;   ///HTTP连接超时
    protected  static final int HTTP_READ_TIMEOUT = 30000;      ///HTTP读取超时

    //对齐平台参数
    protected static final String PRIVACY_POLICY_URL    = "/html/privacy-policy.html";  ///隐私政策
    /**
     * Both policy paths are relative like the API paths, so they need a host in front to form a
     * full address.
     */
    protected static final String REGISTER_POLICY_URL   = "/html/register-policy.html";///注册协议

    ///上线事件上报延迟（毫秒）
    protected  static final int GAME_ONLINE_DELAY = 2000;

    ///调试模式
    protected static boolean IS_DEBUG_MODEL = false;

    ///接口域名
    protected static String API_HOST = "https://api.vendor.example";
    ///数据上报接口域名
    protected static String EVENT_HOST = "https://stats.vendor.example";

    ///API应用ID
    protected static String GAME_ID = "";
    ///API应用KEY
    protected static String GAME_KEY = "";

    /**
     * The section comment above names API_HOST as the interface host, and these paths are the ones
     * that follow it.
     */
    protected static final String API_USER_LOGIN                = "/user/login";    ///用户登录
    protected static final String API_REAL_AUTH                 = "/user/real-auth";///用户实名认证
    /**
     * Unlike its neighbours this path ends with a slash, so whatever is appended follows it
     * directly.
     */
    protected static final String API_PAY_ALIPAY_WEB            = "/pf/alipay-new/";    ///支付宝：web支付接口
    protected static final String API_PAY_WEIXIN_ORDER          = "/pf/weixin/order-info";  ///微信：App支付接口
    protected static final String API_PAY_ORDER                 = "/pay/order"; ///服务器下单API
    protected static final String API_SYS                       = "/platform/game/sys-param";   ///获取游戏系统参数
    protected static final String API_SYS_MSG_CHECK             = "/redpoint/check";    ///系统消息
    protected static final String API_SYS_MSG_ACK               = "/redpoint/ack"; ///系统消息已读回执
    protected static final String API_GAME_CHECK                = "/game/check";///获取游戏状态
    /**
     * This is an int count, not a path: it allows three failed status checks.
     */
    protected static final int GAME_CHECK_MAX_FAILED_NUM        = 3;///获取游戏状态的最大失败次数

    protected static final String API_BIND_PHONE_CHECK          = "/bonusmission/check";///获取绑定手机状态
    protected static final String API_BIND_PHONE_GET_CODE       = "/bonusmission/get-auth-code";///获取绑定手机验证码
    /**
     * This is the API for binding without a page, while the next path is the web page for the same
     * binding.
     */
    protected static final String API_BIND_PHONE_NO_VIEW        = "/bonusmission/bind-mobile";///手机绑定API
    protected static final String API_BIND_PHONE_WEB            = "/bonusmission/index";///绑定手机WEB

    ///事件上报
    protected static final String EVENT_USER_LOGIN_URI = "/belsano/user-login";///登录事件
    /**
     * Every event path shares the "/belsano" prefix, and they sit apart from the API paths, next
     * to EVENT_HOST.
     */
    protected static final String EVENT_USER_LOGOUT_URI = "/belsano/user-logout";///登出事件
    protected static final String EVENT_SERVER_ROLE_URI = "/belsano/server-role";///游戏中角色信息上报事件
    protected static final String EVENT_GAME_ONLINE_URI = "/belsano/game-online";///游戏线上（在线
    protected static final String EVENT_DEVICE_START_URI = "/belsano/device-start";///设备启动上报

}
