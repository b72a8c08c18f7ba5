/*
 * Shows a full-screen WebView dialog that loads the pay page at ConstNB.API_HOST plus payPath,
 * with the order fields as query parameters. Links starting with alipays: or alipay are handed to
 * an outside activity, and http(s) links load in place. A URL ending in the success or fail marker
 * dismisses the dialog and reports 304 or 305 to the given NBResult, while the close button
 * reports 306. A loading indicator is shown before the load and hidden when the page finishes or
 * fails.
 */
package com.belsano.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResult;
import com.belsano.helper.utils.GetResourceIDUtils;
import com.belsano.helper.utils.NBUtils;
import com.belsano.ui.dialog.NBLoading;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 类名：NBPayAli<br>
 * 功能：NB支付宝支付
 */
@SuppressLint("SetJavaScriptEnabled")
class NBPayAli {

	private final String TAG = "NBAliPay";
	private Activity sContext;
	private Dialog mPayDialog;
	// 支付页路径（NBPayWx换成微信支付页）
	protected String payPath = ConstNB.API_PAY_ALIPAY_WEB;

	protected NBPayAli(final Activity context) {
		sContext = context;
	}

	/**
	 * 方法名：start()<br>
	 * 功能：支付宝支付开始<br>
	 * 参数：NBPayInfo payInfo, JSONObject sdkPayInfo, NBResult nbpayResult
	 */
	protected void start(NBPayInfo payInfo, JSONObject sdkPayInfo, final NBResult nbpayResult) {
		NBUtils.log(TAG, getClass().getName() + "开始:" + sdkPayInfo.optString("sdk_order_id"));
		LayoutInflater inflater = LayoutInflater.from(sContext);
		final View v = inflater.inflate(GetResourceIDUtils.getResourceId(sContext, "layout", "nbpay_webview"), null);
		// 网页载入UI
		WebView webview = (WebView) v.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "nbpay_webview"));
		NBUtils.webViewSet(webview); // 默认设置
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 唤起支付宝客户端
				if (url.startsWith("alipays:") || url.startsWith("alipay")) {
					try {
						sContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
					}
				}
				// The marker checks run on every URL, so an http marker URL dismisses the dialog
				// and reports, then is still loaded below.
				if (url.endsWith("belsano_e9jGvY8C_success")) {
					mPayDialog.dismiss();
					nbpayResult.onResult(304, NBResult.DEFAULT_RESULT); // 支付成功
				} else if (url.endsWith("belsano_e9jGvY8C_fail")) {
					mPayDialog.dismiss();
					nbpayResult.onResult(305, NBResult.DEFAULT_RESULT); // 支付失败
				}
				if (url.startsWith("http://") || url.startsWith("https://")) {
					view.loadUrl(url);
				}
				// Returning true means the WebView never navigates by itself: http(s) links are
				// loaded explicitly, and other schemes are not loaded.
				return true;
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				NBLoading.getInstance().hide();
			}

			public void onPageFinished(WebView view, String url) {
				NBLoading.getInstance().hide();
			}
		});
		// 关闭
		v.findViewById(GetResourceIDUtils.getResourceId(sContext, "id", "nbpay_webview_close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPayDialog.dismiss();
				nbpayResult.onResult(306, NBResult.DEFAULT_RESULT); // 关闭
			}
		});
		// 显示
		if (mPayDialog == null) {
			// 获取屏宽高
			DisplayMetrics metric = new DisplayMetrics();
			// The screen metrics size the new dialog to the full display.
			sContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
			mPayDialog = new Dialog(sContext, GetResourceIDUtils.getResourceId(sContext, "style", "FullScreen"));
			mPayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mPayDialog.setContentView(v);
			mPayDialog.getWindow().setLayout(metric.widthPixels, metric.heightPixels);
			mPayDialog.show();
		} else {
			mPayDialog.setContentView(v);
			// A reused dialog gets the new content and is shown again.
			mPayDialog.show();
		}
		// 打开支付宝新接口
		try {
			// Only the goods name and description are URL-encoded. For example, order "123" with
			// amount "650" ends in "?sdk_order_id=123&goods_name=…&order_amount=650".
			String url = String.format("%s%s?sdk_order_id=%s&goods_name=%s&goods_desc=%s&order_amount=%s",
					ConstNB.API_HOST, payPath,
					sdkPayInfo.optString("sdk_order_id"),
					URLEncoder.encode(payInfo.getGoodsName(), "UTF-8"),
					URLEncoder.encode(payInfo.getGoodsDesc(), "UTF-8"),
					sdkPayInfo.optString("sdk_order_amount"));
			NBLoading.getInstance().setLabel("加载中...").show();
			webview.loadUrl(url);
		} catch (Exception e) {
			// A null goods name or description makes URLEncoder.encode throw and lands here, which
			// dismisses the dialog and reports 305.
			mPayDialog.dismiss();
			nbpayResult.onResult(305, NBResult.DEFAULT_RESULT); // 参数错误
		}
	}
}
