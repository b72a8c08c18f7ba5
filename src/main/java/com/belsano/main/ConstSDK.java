package com.belsano.main;

/**
 * @Brief :SDK Initialize the configurationInitialize before calling the initialization interface
 */
class ConstSDK {
    ///是否使用闪屏//是否启用Splash界面
    protected static boolean IS_SPLASH_SCREEN = false;
    protected static final int SPLASH_DELAY_TIME = 2000;///闪屏/LOGO停留时间

    public static final String CHECK_PHONE_URL                  = "/one-login/check";///检测是否支持三方登录API
    protected static String PF_KEY_TO_BELSANO = "cm";///平台对应SDK的key

    ///应用到期界面开关
    //是否打开到期管理界面
    protected static boolean IS_OPEN_POP = false;
    //是否启用退出游戏
    protected static final boolean EXIT_GAME = false;
    //是否启用LOG
    protected static boolean IS_OPEN_LOG = false;
    //是否启用用户服务协议
    protected static boolean IS_OPEN_USER_AGREEMENT = true;
    ///是否启用获取Android权限
    protected static boolean IS_OPEN_PERMISSION = true;
    ///是否保存账号记录及图片
    protected static boolean IS_SAVE_ACCOUNT_IMAGE = true;

    //新注册用户开关//是否是新用户自动登陆
    protected static boolean IS_NEW_REG = false;

    //客服QQ
    protected static String KEFU_QQ = "000000000";

    //是否进行充值(请求支付接口)
    protected static int TEST_AMOUNT_CP = 0;//(1 不支付实际金额  0 真实充值

    //广告厂商与媒体的相关参数配置
    protected static String TOUTIAO_APP_ID = "";// Toutiao app id
    protected static String GDT_ID = "";// GDT id
    protected static String GDT_KEY = "";// GDT key
    protected static String KS_ID = ""; // Kuaishou id
    protected static String KS_APP_NAME = ""; // Kuaishou app name
    //渠道数据需要
    public static String APP_ID_OL = "";

    ///支付参数
    protected static int PAY_REAL_AMOUNT = 0;                                                       ///支付实际金额，不启用

}
