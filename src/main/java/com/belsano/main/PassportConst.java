package com.belsano.main;

/**
 * Passport（帐号系统）配置
 */
class PassportConst {
    ///帐号系统接口域名
    protected static String SDK_HOST = "http://127.0.0.1:18090";
}
