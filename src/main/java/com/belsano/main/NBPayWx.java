package com.belsano.main;

import android.app.Activity;

/**
 * 类名：NBPayWx<br>
 * 功能：NB微信支付：服务器的微信支付页，流程与结束标记同NBPayAli
 */
class NBPayWx extends NBPayAli {

	protected NBPayWx(final Activity context) {
		super(context);
		payPath = ConstNB.API_PAY_WEIXIN_ORDER;
	}
}
