/*
 * Singleton that runs the SDK side of a game session on Android: startup check, agreement consent,
 * version and notice prompts, login confirmation, real-name verification, server and role
 * reporting, payment orders, a periodic online heartbeat and a floating sidebar that polls for a
 * red dot. The intended call order is initBefore (splash, agreement, gameCheck, result 102), then
 * initAfter (versionCheck, noticeCheck, initSuccess with 100), then loginBefore and loginAfter,
 * which end in realNameAuthentication and loginInterception with 200. submitServerAndRole must
 * store a server and role before pay will create an order. Almost every step continues inside an
 * asynchronous NBHTTP callback or a dialog button callback, and the stored belsanoResult links the
 * later steps back to the caller. All state lives in fields of one shared instance plus the static
 * Activity, and clearSelfData(true) swaps in a fresh instance.
 */
package com.belsano.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResult;
import com.belsano.helper.NBServerRoleSubmitTypes;
import com.belsano.helper.utils.GetResourceIDUtils;
import com.belsano.helper.utils.NBUtils;
import com.belsano.ui.data.PassportLeftPopItemData;
import com.belsano.ui.dialog.NBLoading;
import com.belsano.ui.dialog.PromptDialog;
import com.belsano.ui.progress.kaopiz.kprogresshud.KProgressHUD;
import com.belsano.ui.toast.ToastUtil;
import com.nbyanzhenjie.nohttp.Headers;
import com.nbyanzhenjie.nohttp.download.DownloadListener;
import com.nbyanzhenjie.nohttp.error.NetworkError;
import com.nbyanzhenjie.nohttp.error.ServerError;
import com.nbyanzhenjie.nohttp.error.StorageReadWriteError;
import com.nbyanzhenjie.nohttp.error.StorageSpaceNotEnoughError;
import com.nbyanzhenjie.nohttp.error.TimeoutError;
import com.nbyanzhenjie.nohttp.error.URLError;
import com.nbyanzhenjie.nohttp.error.UnKnownHostError;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NB {

	private static final String TAG = "NB";

	/**
	 * Lazily created by getInstance and replaced with a new object by clearSelfData(true). A
	 * reference taken before that point keeps the old, cleared object, so fetch getInstance()
	 * again after a finish or destroy.
	 */
	private static NB sInstance = null;
	/**
	 * Static, so it outlives the instance swap in clearSelfData(true). It is set in initBefore and
	 * used for every dialog, preference lookup, intent and resource lookup, so nearly every other
	 * method needs initBefore to have run first.
	 */
	private static Activity sContext = null;

	/**
	 * Set from the game check response. getPageHost falls back to ConstNB.API_HOST when it is
	 * empty and caches that fallback here.
	 */
	private String pageHost;
	/**
	 * When the game check returns a non-empty value, it overwrites ConstNB.EVENT_HOST globally,
	 * and every later event post uses the new host.
	 */
	private String eventHost;
	/**
	 * Host used only for the red-dot check. When the game check returns an empty string,
	 * checkRedMessage uses ConstNB.API_HOST instead.
	 */
	private String rpHost;

	private Dialog mSplashDialog;
	/**
	 * Filled by a successful gameCheck. versionCheck and noticeCheck dereference it, so initAfter
	 * may only run after gameCheck has succeeded.
	 */
	private JSONObject mGameCheckData;
	private JSONObject mGameSysData;

	private String popImageUrl;
	private String popImageTranslucentUrl;
	private String popGifImageUrl;

	private String sysKfUrl;
	private int sysKfPosition;

	/**
	 * Becomes true only in initSuccess. initBefore uses it to reject a repeat call, and
	 * loginBefore refuses to continue while it is false.
	 */
	private boolean isInitEnd = false;
	/**
	 * Guards against overlapping orders. pay sets it before posting the order, and it is cleared
	 * on order failure, in the no-payment-method branch of payInterception, or by another caller
	 * through setPaying.
	 */
	private boolean isPaying = false;
	/**
	 * Counts consecutive gameCheck failures. Reaching ConstNB.GAME_CHECK_MAX_FAILED_NUM stops the
	 * automatic retries, and the retry dialog resets it to 0.
	 */
	private int mGameCheckFailedCount = 0;
	private boolean isShowAgreement = false;
	private int protocolVersion = 1;

	/**
	 * Set when the first-launch agreement dialog is shown. This stops gameCheck from showing the
	 * server agreement again in the same run right after the user has just accepted.
	 */
	private boolean isShowAgreementAlready = false;
	private boolean isOpenOneLogin = false;

	private String mPFid = "";
	private String mPFUid = "";
	protected String mNBToken = "";
	private String mParentUrl = "";
	private String mNBExtra = "";
	private String mCPUid = "";
	private String mServerId = "";
	private String mServerName = "";
	private String mRoleId = "";
	private String mRoleName = "";
	private String mRoleLevel = "";
	private String mRoleCreateTime = "";
	private String sdkOrderId = "";
	/**
	 * Data object from the order response. payInterception reads its "pay" array and amount
	 * fields, so it must be set by a successful pay before that method runs.
	 */
	private JSONObject sdkPayInfo = null;

	private String kfAppKey = "";
	private String kfUrl = "";
	private String kfRobotId = "";
	private String kfRobotTid = "";
	private String kfSessionOpt = "";
	private String kfSessionId = "";

	private List<PassportLeftPopItemData> popListData = new ArrayList<PassportLeftPopItemData>();
	/**
	 * Heartbeat period in milliseconds. gameCheck replaces it with the server's seconds times
	 * 1000, which is 0 when the key is absent. startGameOnlineTimer then falls back to two
	 * minutes.
	 */
	private long onlineInterval = 2 * 60 * 1000;
	/**
	 * Red-dot poll delay in seconds, taken from the server's "ts" field. A value of 0 or less
	 * stops the polling loop. clearSelfData resets it to 0.
	 */
	private long redPointCheckTime = 0;
	/**
	 * Certification level from the login response. Levels 1 and 2 open the verification dialog,
	 * and level 2 makes verification mandatory.
	 */
	private int mLoginCertification = 0;
	/**
	 * Certification level from the order response, with the same meaning as the login level,
	 * applied before payInterception runs.
	 */
	private int mPayCertification = 0;
	private String mRealAuthTips = "";

	private Timer mGameOnlineTimer = null;
	private TimerTask mGameOnlineTimerTask = null;

	/**
	 * Callback shared across asynchronous steps. loginAfter and pay store it here, and
	 * realNameAuthentication later reads this field rather than a parameter to report 200, 302 or
	 * to start the payment.
	 */
	private NBResult belsanoResult = null;

	/**
	 * Default agreement text. It contains both bracketed agreement names, so
	 * processingAgreementText can turn them into clickable links.
	 */
	protected String mAgreement = "感谢您信任并使用本产品，请您务必仔细阅读并透彻理解相关条款内容，在确认充分理解并同意后使用本产品或其服务。点击同意即代表您已阅读并同意《注册协议》及《隐私协议》，如果您不同意，将可能影响使用本产品及其服务\n\n我们将按法律法规要求，采取相应安全保护措施，尽力保护您的个人信息安全可控";

	private NB() {
	}

	/**
	 * The method is already synchronized on the class, so every caller goes through one lock and
	 * only one instance is created until clearSelfData(true) replaces it.
	 */
	protected static synchronized NB getInstance() {
		if (sInstance == null) {
			synchronized (NB.class) {
				if (sInstance == null) {
					sInstance = new NB();
				}
			}
		}
		return sInstance;
	}

	/**
	 * First init phase. It shows the splash, prepares the loading and HTTP helpers, and then
	 * either runs gameCheck straight away or asks for first-launch consent first. Both paths end
	 * by reporting 102 once the game check passes.
	 */
	protected void initBefore(Context context, final NBResult belsanoResult) {
		// A repeat call after full init reports 102 without redoing any work.
		if (isInitEnd) {
			NBUtils.log(TAG, "!!!重复初始化，什么也不做，直接返回!!!");
			belsanoResult.onResult(102, NBResult.DEFAULT_RESULT);
			return;
		}
		// The cast requires an Activity, because dialogs, getWindowManager and finish are called
		// on it later. Any other Context type fails here with ClassCastException.
		sContext = (Activity) context;
		// With no game id or key, nothing is initialized and the caller receives 101 with a reason
		// entry.
		if (ConstNB.GAME_ID.equals("") || ConstNB.GAME_KEY.equals("")) {
			Map<String, String> failedResult = new HashMap<String, String>();
			failedResult.put("reason",
					"AndroidManifest.xml配置有误,或未继承 BELSANOApplication 类，请检查！！！");
			belsanoResult.onResult(101, failedResult);
			return;
		}

		// Any configured app id other than empty or "0" switches PF_KEY_TO_BELSANO to a fixed key.
		if (!ConstSDK.TOUTIAO_APP_ID.equals("")
				&& !ConstSDK.TOUTIAO_APP_ID.equals("0")) {
			ConstSDK.PF_KEY_TO_BELSANO = "toutiao";
		}

		showSplashScreen();
		NBLoading.getInstance().init(sContext, "Loading...");
		// NBHTTP must be initialized before gameCheck posts its request, which is why this
		// precedes the agreement branch.
		NBHTTP.getInstance().init(sContext);

		// Reads the first-launch preference, which defaults to false. A fresh install therefore
		// always sees the first-launch agreement, unless ConstSDK.IS_OPEN_USER_AGREEMENT is off.
		if (isAgreeAgreement(true)) {
			gameCheck(belsanoResult);
		} else {
			firstShowAgreement(belsanoResult);
		}
	}

	/**
	 * Second init phase, meant to follow the 102 result. The splash is closed here if the delayed
	 * timer has not already closed it. The heartbeat starts before the version and notice prompts,
	 * which end in initSuccess.
	 */
	protected void initAfter(final NBResult belsanoResult) {
		NBUtils.log(TAG, "initAfter开始");
		// 闪屏
		if (mSplashDialog != null && mSplashDialog.isShowing()) {
			NBUtils.log(TAG, "闪屏关闭");
			mSplashDialog.dismiss();
		}
		startGameOnlineTimer();
		versionCheck(belsanoResult);
	}

	/**
	 * Reports 202 only after initSuccess has run. Otherwise it shows a toast and reports 201.
	 */
	protected void loginBefore(final NBResult belsanoResult) {
		NBUtils.log(TAG, "loginBefore开始");
		if (!isInitEnd) {
			ToastUtil.showShortToastCenter("SDK未正确初始化!");
			belsanoResult.onResult(201, NBResult.DEFAULT_RESULT);
			return;
		}
		belsanoResult.onResult(202, NBResult.DEFAULT_RESULT);
	}

	/**
	 * Confirms the platform login with the backend. On success it stores uid, token and extra,
	 * sends the login-finished event, loads sidebar data through Sys(true), and then routes
	 * through realNameAuthentication, which reports 200 through loginInterception. Any failure
	 * reports 201.
	 */
	protected void loginAfter(final Map<String, String> pf_params,
			final NBResult belsanoResult) {
		NBUtils.log(TAG, "loginAfter开始:" + pf_params.toString());
		this.belsanoResult = belsanoResult;
		// 登录成功后，校验帐号是否有效
		NBHTTP.getInstance().post(ConstNB.API_HOST + ConstNB.API_USER_LOGIN,
				NBHTTP.getCommonReqParams(pf_params), new NBHTTPResult() {
					@SuppressLint("HandlerLeak")
					@Override
					public void onSuccess(JSONObject result) {
						NBLoading.getInstance().hide();
						NBUtils.log(TAG, "登录确认:Success");
						JSONObject jsonData = result.optJSONObject("data");
						if (jsonData == null) {
							onFailed(result);
						} else {
							// A non-zero "server" flag shows a maintenance-style prompt whose
							// buttons take no action. This branch reports nothing to the caller.
							int isServerError = jsonData.optInt("server");
							String msg = jsonData.optString("msg");
							if (isServerError != 0) {
								if (msg.equals(""))
									msg = "服务器维护中，请稍候再试。";
								new PromptDialog(sContext)
										.setPromptText(msg)
										.setDetermineText("知道了")
										.setViewWidth(290)
										.setDialogClickListener(
												new PromptDialog.onLister() {
													@Override
													public void determineCallback() {
													}

													@Override
													public void cancelCallback() {
													}
												}).show();
							} else {
								if (msg.length() > 0) {
									ToastUtil.showShortToastCenter(msg);
								}
								// org.json optString returns an empty string for a missing key, so
								// an absent uid or token fails the following check and reports
								// 201.
								mPFUid = jsonData.optString("uid");
								mNBToken = jsonData.optString("token");
								mNBExtra = jsonData.optString("extra");
								if (mPFUid != null && !mPFUid.equals("")
										&& mNBToken != null
										&& !mNBToken.equals("")) {
									// mPFUid is already set at this point, so isLogined() is true
									// for Sys and for the event.
									loginFinish();
									Sys(true);
									setRealAuthTips(jsonData
											.optString("ra_tips"));
									setLoginCertification(jsonData
											.optInt("real_auth"));
									// When ConstSDK.IS_NEW_REG and ConstSDK.IS_SAVE_ACCOUNT_IMAGE
									// are both set, realNameAuthentication is not started from
									// here. This path then never reaches loginInterception, which
									// reports 200.
									if (ConstSDK.IS_NEW_REG) {
										if (!ConstSDK.IS_SAVE_ACCOUNT_IMAGE) {
											realNameAuthentication(
													true,
													getLoginCertification(),
													null);
										}
									} else {
										realNameAuthentication(true,
												getLoginCertification(), null);
									}
								} else {
									ToastUtil.showShortToastCenter("游戏登录出现异常，请稍候再试。");
									NBUtils.log(TAG, "登录确认:Failed:"
											+ result.toString());
									belsanoResult.onResult(
											201,
											NBResult.DEFAULT_RESULT);
								}
							}
						}
					}

					@Override
					public void onFailed(JSONObject result) {
						NBLoading.getInstance().hide();
						NBUtils.log(TAG, "登录确认:Failed:" + result.toString());
						belsanoResult.onResult(201,
								NBResult.DEFAULT_RESULT);
					}
				});
	}

	/**
	 * Builds the success payload from the stored login fields and reports 200. It is reached only
	 * through realNameAuthentication.
	 */
	private void loginInterception(NBResult belsanoResult) {
		Map<String, String> loginResult = new HashMap<String, String>();
		loginResult.put("uid", mPFUid);
		loginResult.put("token", mNBToken);
		loginResult.put("extra", mNBExtra);
		belsanoResult.onResult(200, loginResult);
	}

	// 游戏参数接口
	private void Sys(final boolean isJustLogin) {
		// Needs a logged-in uid and token for the request, so it does nothing before loginAfter
		// succeeds or after logout.
		if (!isLogined()) {
			NBUtils.log(TAG, "!!!Sys:未正确执行login事件!!!");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", mPFUid);
		params.put("token", mNBToken);
		params.put("game_id", ConstNB.GAME_ID);
		NBHTTP.getInstance().post(ConstNB.API_HOST + ConstNB.API_SYS,
				NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
					@Override
					public void onSuccess(JSONObject result) {
						mGameSysData = result.optJSONObject("data");
						if (mGameSysData == null) {
							onFailed(result);
						} else {
							// 解析数据
							try {
								popImageUrl = mGameSysData
										.optString("pop_tl_nomal");
								popImageTranslucentUrl = mGameSysData
										.optString("pop_tl");
								popGifImageUrl = mGameSysData
										.optString("pop_blink");
								// getJSONArray throws when "sidebar" is missing. The catch then
								// skips sidebar parsing, while the image URLs read just before are
								// kept.
								sidebarDataParsing(isJustLogin,
										mGameSysData.getJSONArray("sidebar"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							NBUtils.log(TAG, "Sys:Success");
						}
					}

					@Override
					public void onFailed(JSONObject result) {
						NBUtils.log(TAG, "Sys:Failed:" + result.toString());
					}
				});
	}

	/**
	 * Caches server and role details and posts them as an event. Only non-null, non-empty values
	 * overwrite the cache, so a partial update keeps the rest. For example, a map holding only
	 * roleLevel "12" changes the level and leaves serverId and roleId as before.
	 */
	protected void submitServerAndRole(NBServerRoleSubmitTypes submitType,
			Map<String, String> info) {
		if (!isLogined()) {
			NBUtils.log(TAG, "!!!server:未正确执行login事件!!!");
			return;
		}

		String cpUid = info.get("cpUid");
		String serverId = info.get("serverId");
		String serverName = info.get("serverName");
		String roleId = info.get("roleId");
		String roleName = info.get("roleName");
		String roleLevel = info.get("roleLevel");
		String roleCreateTime = info.get("roleCreateTime");

		// 重要參數不為空时才设置数据
		if (cpUid != null && !cpUid.equals("")) {
			mCPUid = cpUid;
		}
		if (serverId != null && !serverId.equals("")) {
			mServerId = serverId;
		}
		if (serverName != null && !serverName.equals("")) {
			mServerName = serverName;
		}
		if (roleId != null && !roleId.equals("")) {
			mRoleId = roleId;
		}
		if (roleName != null && !roleName.equals("")) {
			mRoleName = roleName;
		}
		if (roleLevel != null && !roleLevel.equals("")) {
			mRoleLevel = roleLevel;
		}
		if (roleCreateTime != null && !roleCreateTime.equals("")) {
			mRoleCreateTime = roleCreateTime;
		}

		// The event always sends the full cached set, not just the keys present in this call's
		// map.
		submitServerAndRoleEvent(submitType);
	}

	private void submitServerAndRoleEvent(
			final NBServerRoleSubmitTypes submitType) {
		NBUtils.log(TAG, "ServerAndRole事件");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("submit_type", submitType.getName());
		params.put("server_id", mServerId);
		params.put("server_name", mServerName);
		params.put("role_id", mRoleId);
		params.put("role_name", mRoleName);
		params.put("role_level", mRoleLevel);
		params.put("role_time", mRoleCreateTime);
		params.put("pf_uid", mPFUid);
		params.put("cp_uid", mCPUid);
		NBHTTP.getInstance().post(
				ConstNB.EVENT_HOST + ConstNB.EVENT_SERVER_ROLE_URI,
				NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
					@Override
					public void onSuccess(JSONObject result) {
						NBUtils.log(TAG, "ServerAndRole事件:"
								+ submitType.getName() + ":Success");
					}

					@Override
					public void onFailed(JSONObject result) {
						NBUtils.log(TAG, "ServerAndRole事件:"
								+ submitType.getName() + ":Failed:"
								+ result.toString());
					}
				});
	}

	/**
	 * Creates a backend order and then runs the pay-time real-name check, which hands off to
	 * payInterception. The callback is stored before the guards, and neither guard reports a
	 * result; they only log.
	 */
	protected void pay(final NBPayInfo payInfo, final NBResult belsanoResult) {
		NBUtils.log(TAG, "创建订单中，请稍等...");
		this.belsanoResult = belsanoResult;
		if (!isLogined() || !isServerAndRole()) {
			NBUtils.log(TAG, "!!!支付前需要先登录帐号并选择Server和Role!!!");
			return;
		}
		if (isPaying) {
			NBUtils.log(TAG, "!!!已有支付请求正在进行，什么也不做，直接返回!!!");
			return;
		}
		isPaying = true;
		// Debug builds force the amount to 1 before the value is sent.
		if (ConstNB.IS_DEBUG_MODEL) {
			payInfo.setOrderAmount(1);
		}
		// 支付前验证订单(获取订单id)
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cp_order_id", payInfo.getCpOrderId());
		params.put("order_amount", payInfo.getOrderAmount() + "");
		params.put("goods_id", payInfo.getGoodsId());
		params.put("goods_name", payInfo.getGoodsName());
		params.put("cp_extra", payInfo.getCpExtra());
		params.put("sdk_extra", payInfo.getSdkExtra());
		params.put("server_id", mServerId);
		params.put("role_id", mRoleId);
		params.put("pf_uid", mPFUid);
		params.put("cp_uid", mCPUid);
		NBHTTP.getInstance().post(ConstNB.API_HOST + ConstNB.API_PAY_ORDER,
				NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
					@SuppressLint("HandlerLeak")
					@Override
					public void onSuccess(JSONObject result) {
						NBLoading.getInstance().hide();
						// 解析订单数据
						sdkPayInfo = result.optJSONObject("data");
						// A missing data object yields an empty order id, which is handled as a
						// failure below.
						sdkOrderId = sdkPayInfo == null ? "" : sdkPayInfo.optString("sdk_order_id");

						if (sdkOrderId != null && !sdkOrderId.equals("")) {
							NBUtils.log(TAG, "创建订单成功:" + result.toString());
							setRealAuthTips(sdkPayInfo.optString("ra_tips"));
							setPayCertification(sdkPayInfo.optInt("real_auth"));
							realNameAuthentication(false,
									getPayCertification(), payInfo);
						} else {
							NBUtils.log(TAG, "创建订单出错:" + result.toString());
							// Routes into onFailed, so an order with no id reports 303, clears
							// isPaying and shows the server's msg.
							this.onFailed(result);
						}
					}

					@Override
					public void onFailed(JSONObject result) {
						NBLoading.getInstance().hide();
						NBUtils.log(TAG, "创建订单失败:" + result.toString());
						belsanoResult.onResult(303,
								NBResult.DEFAULT_RESULT);
						isPaying = false;
						ToastUtil.showShortToastCenter(result
								.optString("msg"));
					}
				});

	}

	/**
	 * Finishes a pay request after verification. With an empty "pay" array it returns the backend
	 * order id, amount and goods id as 302 and clears isPaying. Otherwise it hands the order data
	 * to NBPay.
	 */
	protected void payInterception(NBResult belsanoResult, NBPayInfo payInfo) {
		if (sdkPayInfo.optJSONArray("pay").length() == 0) {
			// 无可用支付方式时，把订单信息直接返回
			Map<String, String> payData = new HashMap<String, String>();
			payData.put("sdkOrderId", sdkOrderId); // NB订单号
			payData.put("sdkOrderAmount", sdkPayInfo.optString("sdk_order_amount")); // NB金额
			payData.put("sdkGoodsId", sdkPayInfo.optString("pf_goods_id")); // PF商品ID
			belsanoResult.onResult(302, payData);
			isPaying = false;
		} else {
			new NBPay(sContext, payInfo, sdkPayInfo, belsanoResult).start();
		}
	}

	/**
	 * Only works while logged in. The logout event is posted before clearSelfData(false), because
	 * the event reads the uid fields that the clear empties. The sidebar list and views are closed
	 * only when the popup feature is on.
	 */
	protected void logout() {
		NBUtils.log(TAG, "注销帐号事件");
		if (!isLogined()) {
			NBUtils.log(TAG, "!!!logout:未正确执行login事件!!!");
			return;
		}
		logoutEvent();
		clearSelfData(false);
		if (ConstSDK.IS_OPEN_POP) {
			if (popListData != null)
				popListData.clear();
			PassportLeftPop.getInstance().close();
			NBFloatView.getInstance(sContext).close();
		}
	}

	private void logoutEvent() {
		NBUtils.log(TAG, "注销帐号事件");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pf_uid", mPFUid);
		params.put("cp_uid", mCPUid);
		NBHTTP.getInstance().post(
				ConstNB.EVENT_HOST + ConstNB.EVENT_USER_LOGOUT_URI,
				NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
					@Override
					public void onSuccess(JSONObject result) {
						NBUtils.log(TAG, "注销帐号事件:Success");
					}

					@Override
					public void onFailed(JSONObject result) {
						NBUtils.log(TAG, "注销帐号事件:Failed:"
								+ result.toString());
					}
				});
	}

	/**
	 * Closes only the sidebar and float view. Login and session fields are left untouched.
	 */
	protected void exit() {
		NBUtils.log(TAG, "退出游戏事件");
		if (ConstSDK.IS_OPEN_POP) {
			if (popListData != null)
				popListData.clear();
			PassportLeftPop.getInstance().close();
			NBFloatView.getInstance(sContext).close();
		}
	}

	protected void onStart() {
		NBUtils.log(TAG, "生命周期：onStart");
	}

	protected void onRestart() {
		NBUtils.log(TAG, "生命周期：onRestart");
	}

	/**
	 * While logged in with the popup feature on, this hides the float view and removes the
	 * sidebar's window animation before updating it.
	 */
	protected void onPause() {
		NBUtils.log(TAG, "生命周期：onPause");
		if (ConstSDK.IS_OPEN_POP && isLogined()) {
			NBFloatView.getInstance(sContext).hide();
			PassportLeftPop.getInstance().setAnimationStyle(0);
			PassportLeftPop.getInstance().update();
		}
	}

	protected void onResume() {
		NBUtils.log(TAG, "生命周期：onResume");
		if (ConstSDK.IS_OPEN_POP && isLogined()) {
			// The float view comes back only if the sidebar is not open. The sidebar's fade
			// animation is restored 200 ms later, so the update right after resume runs without
			// that animation.
			if (!PassportLeftPop.getInstance().isLeftPopShow) {
				NBFloatView.getInstance(sContext).display();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						int popAnimID = GetResourceIDUtils.getResourceId(sContext,
								"style", "AnimationLeftFade");
						PassportLeftPop.getInstance().setAnimationStyle(
								popAnimID);
						PassportLeftPop.getInstance().update();
					}
				}, 200);
			}
		}
	}

	protected void onStop() {
		NBUtils.log(TAG, "生命周期：onStop");
	}

	/**
	 * Full reset. It stops the heartbeat, clears session fields and replaces the singleton.
	 * NBFloatView is closed through the static Activity, which the reset does not clear.
	 */
	protected void onDestroy() {
		NBUtils.log(TAG, "生命周期：onDestroy");
		clearSelfData(true);
		if (ConstSDK.IS_OPEN_POP) {
			NBFloatView.getInstance(sContext).close();
		}
	}

	protected void finish() {
		NBUtils.log(TAG, "生命周期及相关：finish");
		clearSelfData(true);
		if (ConstSDK.IS_OPEN_POP) {
			NBFloatView.getInstance(sContext).close();
		}
	}

	protected void onNewIntent(Intent intent) {
		NBUtils.log(TAG, "生命周期及相关：onNewIntent");
	}

	protected void onAttachedToWindow() {
		NBUtils.log(TAG, "生命周期及相关：onAttachedToWindow");
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		NBUtils.log(TAG, "生命周期及相关：onActivityResult");
	}

	protected void onConfigurationChanged(Configuration newConfig) {
		NBUtils.log(TAG, "生命周期及相关：onConfigurationChanged");
	}

	protected void onWindowFocusChanged(boolean hasFocus) {
		NBUtils.log(TAG, "生命周期及相关：onWindowFocusChanged");
	}

	protected void onSaveInstanceState(Bundle outState) {
		NBUtils.log(TAG, "生命周期及相关：onSaveInstanceState");
	}

	protected void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		NBUtils.log(TAG, "生命周期及相关：onRequestPermissionsResult");
	}

	/**
	 * Login is judged only by a non-empty uid, which loginAfter sets and clearSelfData empties.
	 */
	protected boolean isLogined() {
		if (mPFUid != null && !mPFUid.equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * Both a server id and a role id must be non-empty. pay requires this in addition to login.
	 */
	protected boolean isServerAndRole() {
		if (mServerId != null && !mServerId.equals("") && mRoleId != null
				&& !mRoleId.equals("")) {
			return true;
		}
		return false;
	}

	protected String getSDKVersion() {
		return ConstNB.VERSION;
	}

	// ################# 私有方法
	// #############################################################################

	// 游戏启动检查接口
	private void gameCheck(final NBResult belsanoResult) {
		HashMap<String, String> params = new HashMap<String, String>();
		NBHTTP.getInstance().post(ConstNB.API_HOST + ConstNB.API_GAME_CHECK,
				NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
					@Override
					public void onSuccess(JSONObject result) {
						NBUtils.log(TAG, "游戏启动检查:Success");
						mGameCheckData = result.optJSONObject("data");
						if (mGameCheckData == null) {
							this.onFailed(result);
						} else {
							// 解析数据
							mPFid = mGameCheckData.optString("pfid");
							isOpenOneLogin = mGameCheckData.optString(
									"onelogin").equals("1");
							setParentUrl(mGameCheckData
									.optString("parent_url"));
							JSONObject kfJson = mGameCheckData
									.optJSONObject("kefu");
							// The server value is in seconds. For example, "onln_invl" 300 gives
							// 300000 ms, and a missing key gives 0, which startGameOnlineTimer
							// replaces with two minutes.
							onlineInterval = mGameCheckData
									.optLong("onln_invl") * 1000;
							eventHost = mGameCheckData.optString("stat_api_host");
							if (!eventHost.equals(""))
								ConstNB.EVENT_HOST = eventHost;
							rpHost = mGameCheckData.optString("rp_host");
							pageHost = mGameCheckData.optString("pagehost");
							if (kfJson != null) {
								kfAppKey = kfJson.optString("appkey");
								kfRobotId = kfJson.optString("robot_id");
								kfRobotTid = kfJson.optString("robot_tid");
								kfSessionOpt = kfJson.optString("session_opt");
								kfSessionId = kfJson.optString("session_id");
								kfUrl = kfJson.optString("url");
								ConstSDK.KEFU_QQ = kfJson.optString("qq");
							}

							// 闪屏关闭计时
							new Timer().schedule(new TimerTask() {
								@Override
								public void run() {
									if (mSplashDialog != null
											&& mSplashDialog.isShowing()) {
										NBUtils.log(TAG, "闪屏延时自动关闭");
										mSplashDialog.dismiss();
									}
								}
							}, ConstSDK.SPLASH_DELAY_TIME);
							isShowAgreement = mGameCheckData.optString(
									"agreement").equals("1");
							// 获取服务端用户协议版本号
							protocolVersion = mGameCheckData.optInt("agr_ver");
							// 本地更新协议版本
							if (protocolVersion > getProtocolVersion()) {
								setAgreeAgreement(false, false);
								setProtocolVersion(protocolVersion);
							}

							// 开启用户协议且未同意弹出用户协议
							if (isShowAgreement && !isAgreeAgreement(false)
									&& !isShowAgreementAlready) {
								serverShowAgreement(belsanoResult);
							} else {
								deviceStartEvent();
								belsanoResult.onResult(102,
										NBResult.DEFAULT_RESULT);
							}
						}
					}

					@Override
					public void onFailed(JSONObject result) {
						NBUtils.log(TAG, "游戏启动检查:Failed:" + result.toString());
						// Below the limit the request is retried at once with no delay. At the
						// limit the caller receives 101 with the code and msg, and the retry
						// dialog starts a new round from 0.
						mGameCheckFailedCount += 1;
						if (mGameCheckFailedCount >= ConstNB.GAME_CHECK_MAX_FAILED_NUM) {
							if (mSplashDialog != null && mSplashDialog.isShowing()) {
								mSplashDialog.dismiss();
							}
							Map<String, String> failedResult = new HashMap<String, String>();
							failedResult.put(
									"reason",
									"游戏启动检查失败："
											+ result.optInt("code") + "/"
											+ result.optString("msg"));
							belsanoResult.onResult(101,
									failedResult);
							new PromptDialog(sContext)
									.setTitleText("网络问题")
									.setPromptText(
											"网络连接失败，请检查您的网络连接后重试")
									.setDetermineText("重试连接")
									.setViewWidth(290)
									.setDialogClickListener(
											new PromptDialog.onLister() {
												@Override
												public void determineCallback() {
													mGameCheckFailedCount = 0;
													gameCheck(belsanoResult);
												}

												@Override
												public void cancelCallback() {
												}
											}).show();
						} else {
							gameCheck(belsanoResult);
						}
					}
				});
	}

	// 版本检查
	private void versionCheck(final NBResult belsanoResult) {
		// mGameCheckData must be non-null here. A missing "version_info" object just skips to the
		// notice step.
		JSONObject versionInfo = mGameCheckData.optJSONObject("version_info");
		if (versionInfo == null) {
			noticeCheck(belsanoResult);
		} else {
			String currVersion = NBUtils.getVersion(sContext);
			String minVersion = versionInfo.optString("min_ver");
			final String newestVersion = versionInfo.optString("version");
			// Turns literal backslash-n pairs from the server text into real line breaks.
			final String versionIntro = versionInfo.optString("intro").replace(
					"\\n", "\n");
			final int upMethod = versionInfo.optInt("up_method", 0);
			final String url = versionInfo.optString("url");
			// A positive compareVersion(minVersion, currVersion) selects the forced path.
			if (NBUtils.compareVersion(minVersion, currVersion) > 0) {
				// 强制更新
				new PromptDialog(sContext).setTitleText("版本更新")
						.setPromptText("" + versionIntro)
						.setDetermineText("立即更新").setViewWidth(290)
						.setDialogClickListener(new PromptDialog.onLister() {
							@Override
							public void determineCallback() {
								// up_method 1 downloads the package inside the app, which exits
								// once the download finishes. Any other value opens the URL in an
								// external viewer.
								if (upMethod == 1) {
									// 应用内更新，显示进度条，并在退出应用
									startDownloadAndUpdate(url, newestVersion);
								} else {
									try {
										Intent intent = new Intent();
										intent.setAction("android.intent.action.VIEW");
										intent.setData(Uri.parse(url));
										sContext.startActivity(intent);
									} catch (Exception e) {
										ToastUtil.showShortToastCenter("更新异常");
									}
								}
							}

							@Override
							public void cancelCallback() {
							}
						}).show();
			} else {
				// 软更新
				if (NBUtils.compareVersion(newestVersion, currVersion) > 0) {
					new PromptDialog(sContext).setTitleText("版本更新")
							.setPromptText("" + versionIntro)
							.setCancelText("忽略更新").setDetermineText("立即更新")
							.setViewWidth(290)
							.setDialogClickListener(new PromptDialog.onLister() {
								@Override
								public void determineCallback() {
									// The in-app download branch does not call noticeCheck,
									// because a finished download ends the process. The browser
									// branch continues with the notice.
									if (upMethod == 1) {
										// 应用内更新，显示进度条，并在退出应用
										startDownloadAndUpdate(url,
												newestVersion);
									} else {
										try {
											Intent intent = new Intent();
											intent.setAction("android.intent.action.VIEW");
											intent.setData(Uri.parse(url));
											sContext.startActivity(intent);
										} catch (Exception e) {
											ToastUtil.showShortToastCenter("更新异常");
										}
										noticeCheck(belsanoResult);
									}
								}

								@Override
								public void cancelCallback() {
									noticeCheck(belsanoResult);
								}
							}).show();
				} else {
					noticeCheck(belsanoResult);
				}
			}
		}
	}

	// 公告检查
	@SuppressLint("SetJavaScriptEnabled")
	private void noticeCheck(final NBResult belsanoResult) {
		JSONObject notice = mGameCheckData.optJSONObject("notice");
		if (notice == null) {
			initSuccess(belsanoResult);
		} else {
			int noticeType = notice.optInt("type");
			final String noticeIntro = notice.optString("intro").replace(
					"\\n", "\n");
			final String url = notice.optString("url");
			if (noticeType == 1) {
				PromptDialog promptDialog = new PromptDialog(sContext)
						.setTitleText(notice.optString("title"))
						.setPromptText(noticeIntro)
						.setViewWidth(290)
						.setDetermineText("知道了")
						.setDialogClickListener(new PromptDialog.onLister() {
							@Override
							public void determineCallback() {
								initSuccess(belsanoResult);
							}

							@Override
							public void cancelCallback() {
								// In a type 1 notice the cancel button is the link button. It
								// completes init first and then tries to open the URL, so a
								// failing intent only shows a toast.
								initSuccess(belsanoResult);
								try {
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									intent.setData(Uri.parse(url));
									sContext.startActivity(intent);
								} catch (Exception e) {
									ToastUtil.showShortToastCenter("异常");
								}
							}
						});
				if (url.length() > 0) {
					promptDialog.setCancelText("打开链接");
				}
				promptDialog.show();
			} else if (noticeType == 2) {
				PromptDialog promptDialog = new PromptDialog(sContext)
						.setTitleText(notice.optString("title"))
						.setPromptText("请查看网页：" + url).setViewWidth(290)
						.setCancelText("忽略").setDetermineText("打开链接")
						.setDialogClickListener(new PromptDialog.onLister() {
							@Override
							public void determineCallback() {
								initSuccess(belsanoResult);
								try {
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									intent.setData(Uri.parse(url));
									sContext.startActivity(intent);
								} catch (Exception e) {
									ToastUtil.showShortToastCenter("异常");
								}
							}

							@Override
							public void cancelCallback() {
								initSuccess(belsanoResult);
							}
						});
				promptDialog.show();
			} else {
				initSuccess(belsanoResult);
			}
		}
	}

	/**
	 * The only place that marks init as finished and reports 100. loginBefore depends on this
	 * flag.
	 */
	private void initSuccess(NBResult belsanoResult) {
		isInitEnd = true;
		belsanoResult.onResult(100, NBResult.DEFAULT_RESULT);
	}

	/**
	 * Reports the device model, OS release and network type as an event. Only the log records the
	 * outcome.
	 */
	private void deviceStartEvent() {
		NBUtils.log(TAG, "初始化事件");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("device_model", Build.MODEL);
		params.put("device_os", Build.VERSION.RELEASE);
		params.put("net_type", NBUtils.getNetworkType(sContext));
		NBHTTP.getInstance().post(
				ConstNB.EVENT_HOST + ConstNB.EVENT_DEVICE_START_URI,
				NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
					@Override
					public void onSuccess(JSONObject result) {
						NBUtils.log(TAG, "初始化事件:Success");
					}

					@Override
					public void onFailed(JSONObject result) {
						NBUtils.log(TAG, "初始化事件:Failed:" + result.toString());
					}
				});
	}

	/**
	 * Login-finished event that carries only the uid. Failure is logged and does not affect the
	 * login result.
	 */
	private void loginFinish() {
		NBUtils.log(TAG, "登录完成事件");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pf_uid", mPFUid);
		NBHTTP.getInstance().post(
				ConstNB.EVENT_HOST + ConstNB.EVENT_USER_LOGIN_URI,
				NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
					@Override
					public void onSuccess(JSONObject result) {
						NBUtils.log(TAG, "登录完成事件:Success");
					}

					@Override
					public void onFailed(JSONObject result) {
						NBUtils.log(TAG, "登录完成事件:Failed:" + result.toString());
					}
				});
	}

	// 展示闪屏
	private void showSplashScreen() {
		if (!ConstSDK.IS_SPLASH_SCREEN) {
			return;
		}
		NBUtils.log(TAG, "显示闪屏");
		DisplayMetrics metric = new DisplayMetrics();
		sContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
		mSplashDialog = new Dialog(sContext, GetResourceIDUtils.getResourceId(sContext,
				"style", "FullScreen"));
		mSplashDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSplashDialog.setContentView(GetResourceIDUtils.getResourceId(sContext,
				"layout", "nb_splash"));
		mSplashDialog.setCancelable(false);
		mSplashDialog.getWindow().setLayout(metric.widthPixels,
				metric.heightPixels);
		mSplashDialog.show();
	}

	// 在线时长计时
	private void startGameOnlineTimer() {
		stopGameOnlineTimer();
		if (mGameOnlineTimer == null) {
			mGameOnlineTimer = new Timer(true);
		}

		if (mGameOnlineTimerTask == null) {
			mGameOnlineTimerTask = new TimerTask() {
				@Override
				public void run() {
					gameOnlineEvent();
				}
			};
		}

		mGameOnlineTimer.schedule(mGameOnlineTimerTask, ConstNB.GAME_ONLINE_DELAY,
				(onlineInterval == 0 ? 2 * 60 * 1000 : onlineInterval));
	}

	/**
	 * Sends the current uid, server, role and network type on each tick. Before login or after
	 * logout these fields are empty strings.
	 */
	private void gameOnlineEvent() {
		NBUtils.log(TAG, "游戏在线事件");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pf_uid", mPFUid);
		params.put("cp_uid", mCPUid);
		params.put("server_id", mServerId);
		params.put("role_id", mRoleId);
		params.put("net_type", NBUtils.getNetworkType(sContext));
		NBHTTP.getInstance().post(
				ConstNB.EVENT_HOST + ConstNB.EVENT_GAME_ONLINE_URI,
				NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
					@Override
					public void onSuccess(JSONObject result) {
						NBUtils.log(TAG, "游戏在线事件:Success");
					}

					@Override
					public void onFailed(JSONObject result) {
						NBUtils.log(TAG, "游戏在线事件:Failed:" + result.toString());
					}
				});
	}

	private void stopGameOnlineTimer() {
		if (mGameOnlineTimer != null) {
			mGameOnlineTimer.cancel();
			mGameOnlineTimer = null;
		}
		if (mGameOnlineTimerTask != null) {
			mGameOnlineTimerTask.cancel();
			mGameOnlineTimerTask = null;
		}
	}

	// 清除sdk自身的数据
	private void clearSelfData(boolean isAll) {
		if (isAll) {
			stopGameOnlineTimer();
			clearSelfData(false);
			sInstance = new NB();
		} else {
			mServerName = "";
			mServerId = "";
			mCPUid = "";
			mNBToken = "";
			mPFUid = "";
			mRoleCreateTime = "";
			mRoleLevel = "";
			mRoleName = "";
			mRoleId = "";
			redPointCheckTime = 0;
		}
	}

	// 展示并更新下载进度
	private void startDownloadAndUpdate(final String url,
			final String version) {
		final String filePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/belsano/";
		final String fileName = NBUtils.getBundleID(sContext) + "_v" + version
				+ ".apk";
		// 显示下载文件窗口
		final KProgressHUD kHud = KProgressHUD.create(sContext)
				.setStyle(KProgressHUD.Style.BAR_DETERMINATE)
				.setDimAmount(0.5f).setMaxProgress(100).setCancellable(false);
		// 监听下载事件
		DownloadListener downListener = new DownloadListener() {
			// 开始下载
			@Override
			public void onStart(int what, boolean isResume, long rangeSize,
					Headers responseHeaders, long allCount) {
				if (isResume) {
					kHud.setLabel("正在恢复下载...");
				} else {
					kHud.setLabel("正在启动下载...");
				}
				// Integer division truncates to whole KiB before the float division. For example,
				// 1,500,000 bytes gives 1464 and then "1.4M".
				kHud.setDetailsLabel(String.format("下载新版本中，安装包大小: %.1fM",
						allCount / 1024 / 1024.0f));
				kHud.show();
			}

			// 进度
			@Override
			public void onProgress(int what, int progress, long fileCount,
					long speed) {
				kHud.setLabel("已下载: " + progress + "%");
				kHud.setProgress(progress);
			}

			// 下载完成
			@Override
			public void onFinish(int what, String savedPath) {
				kHud.dismiss();
				// The path is rebuilt from filePath and fileName rather than taken from savedPath.
				// The process then ends so the installer can replace the app.
				NBUtils.openApk(sContext, (filePath + fileName));
				sContext.finish();
				System.exit(0);
			}

			// 下载错误
			@Override
			public void onDownloadError(int what, Exception exception) {
				kHud.dismiss();
				// Default text for exception types not matched below. Each matched type maps to
				// its own message in the retry prompt.
				String reason = "未知失败原因，请联系客服";
				if (exception instanceof NetworkError) {
					reason = "网络错误，请检查你的网络连接";
				} else if (exception instanceof ServerError) {
					reason = "服务器错误，请联系客服";
				} else if (exception instanceof StorageReadWriteError) {
					reason = "手机存储卡不可写，请打开存储卡读写权限";
				} else if (exception instanceof StorageSpaceNotEnoughError) {
					reason = "手机存储空间不足，请清理空间后再试";
				} else if (exception instanceof TimeoutError) {
					reason = "下载用时过长，请检查你的网络连接";
				} else if (exception instanceof UnKnownHostError) {
					reason = "远程主机解析错误，请联系客服";
				} else if (exception instanceof URLError) {
					reason = "下载地址错误，请联系客服";
				}
				new PromptDialog(sContext).setTitleText("下载错误")
						.setPromptText("下载安装包时出错，是否重试？\n(" + reason + ")")
						.setCancelText("退出游戏").setDetermineText("重试下载")
						.setViewWidth(290)
						.setDialogClickListener(new PromptDialog.onLister() {
							@Override
							public void determineCallback() {
								startDownloadAndUpdate(url, version);
							}

							@Override
							public void cancelCallback() {
								sContext.finish();
								System.exit(0);
							}
						}).show();
			}

			// 取消下载
			@Override
			public void onCancel(int what) {
				kHud.dismiss();
			}
		};
		NBHTTP.getInstance().download(url, filePath, fileName, downListener,
				false);
	}

	// 根据参数拼装生成最新链接
	protected String getUrl(String url, boolean isAddGeneralParams,
			HashMap<String, String> params) {
		String query = "";
		try {
			Set<String> keys;
			if (isAddGeneralParams) {
				keys = NBHTTP.getCommonReqParams(params).keySet();
			} else {
				keys = params.keySet();
			}
			for (String key : keys) {
				String value = params.get(key);
				if (value == null) {
					continue;
				}
				query = URLEncoder.encode(key, "UTF-8") + "="
						+ URLEncoder.encode(value, "UTF-8")
						+ "&" + query;
			}
		} catch (Exception e) {
		}
		return (url + query);
	}

	// 用户协议（初次弹出）
	private void firstShowAgreement(final NBResult belsanoResult) {
		// 关闭用户协议
		if (!ConstSDK.IS_OPEN_USER_AGREEMENT) {
			gameCheck(belsanoResult);
		} else {
			isShowAgreementAlready = true;
			final PromptDialog promptDialog = new PromptDialog(sContext)
					.setTitleText("声明与条款")
					.setPromptText(mAgreement)
					.setCancelText("不同意")
					.setDetermineText("同意并继续")
					.setViewWidth(300)
					.setCheckboxOpen(true)
					.setDialogClickListener(new PromptDialog.onLister() {
						@Override
						public void determineCallback() {
							setAgreeAgreement(true, true);
							gameCheck(belsanoResult);
						}

						@Override
						public void cancelCallback() {
							setAgreeAgreement(false, true);
							showDisapprovalAgreement(true, belsanoResult);
						}
					});
			promptDialog.show();
			String promptContent = mAgreement;
			// The clickable spans are applied to the prompt's TextView after show(), and this call
			// replaces the plain text that setPromptText had set.
			processingAgreementText(promptDialog.getPromptContentView(), promptContent);
		}
	}

	// 用户协议（后期弹出）
	private void serverShowAgreement(final NBResult belsanoResult) {
		String promptContent = mAgreement;
		final PromptDialog promptDialog = new PromptDialog(sContext)
				.setTitleText("声明与条款")
				.setPromptText(promptContent)
				.setCancelText("不同意")
				.setDetermineText("同意并继续")
				.setViewWidth(300)
				.setDialogClickListener(new PromptDialog.onLister() {
					@Override
					public void determineCallback() {
						setAgreeAgreement(true, false);
						deviceStartEvent();
						if(belsanoResult!=null){
							belsanoResult.onResult(102, NBResult.DEFAULT_RESULT);
						}
					}

					@Override
					public void cancelCallback() {
						showDisapprovalAgreement(false, belsanoResult);
					}
				});
		promptDialog.show();
		processingAgreementText(promptDialog.getPromptContentView(), promptContent);
	}

	// 用户协议（不同意处理）
	protected void showDisapprovalAgreement(final boolean isFirstOpenApp, final NBResult belsanoResult) {
		NBUtils.log(TAG, "showDisapprovalAgreement");
		new PromptDialog(sContext)
				.setTitleText("声明与条款")
				.setPromptText("若您不同意，很遗憾我们将无法为您提供服务")
				.setCancelText("退出应用")
				.setDetermineText("我再想想")
				.setViewWidth(300)
				.setDialogClickListener(new PromptDialog.onLister() {
					@Override
					public void determineCallback() {
						if (isFirstOpenApp) {
							firstShowAgreement(belsanoResult);
						} else {
							serverShowAgreement(belsanoResult);
						}
					}

					@Override
					public void cancelCallback() {
						setAgreeAgreement(false, isFirstOpenApp);
						sContext.finish();
						android.os.Process.killProcess(android.os.Process
								.myPid());
						System.exit(0);
					}
				}).show();
	}

	// 处理注册协议文字以及点击事件
	protected void processingAgreementText(TextView tv, String promptContent) {
		if (tv == null || promptContent == null
				|| promptContent.equals(""))
			return;

		final String registrationAgreement;
		final String privacyAgreement;
		// 文本中带书名号时高亮带书名号的协议名，否则匹配不带书名号的协议名
		if (promptContent.contains("《注册协议》")
				&& promptContent.contains("《隐私协议》")) {
			registrationAgreement = "《注册协议》";
			privacyAgreement = "《隐私协议》";
		} else {
			registrationAgreement = "注册协议";
			privacyAgreement = "隐私协议";
		}

		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
		spannableStringBuilder.append(promptContent);

		ClickableSpan clickRegistrationAgreement = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				try {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setData(Uri.parse(getPageHost() + ConstNB.REGISTER_POLICY_URL + "?g="+ConstNB.GAME_ID));
					sContext.startActivity(intent);
				} catch (Exception e) {
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
				if (registrationAgreement.equals("《注册协议》")
						|| privacyAgreement.equals("《隐私协议》")) {
					ds.setColor(sContext.getResources().getColor(
							GetResourceIDUtils.getResourceId(sContext, "color", "nb_yellow_start")));
				} else {
					ds.setColor(sContext.getResources().getColor(
							GetResourceIDUtils.getResourceId(sContext, "color", "nb_black_text")));
				}
			}
		};

		ClickableSpan clickPrivacyAgreement = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				try {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setData(Uri.parse(getPageHost() + ConstNB.PRIVACY_POLICY_URL + "?g="+ConstNB.GAME_ID));
					sContext.startActivity(intent);
				} catch (Exception e) {
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
				if (registrationAgreement.equals("《注册协议》")
						|| privacyAgreement.equals("《隐私协议》")) {
					ds.setColor(sContext.getResources().getColor(
							GetResourceIDUtils.getResourceId(sContext, "color", "nb_yellow_start")));
				} else {
					ds.setColor(sContext.getResources().getColor(
							GetResourceIDUtils.getResourceId(sContext, "color", "nb_black_text")));
				}
			}
		};

		// Only the first occurrence of each name gets a span. If a name is missing, indexOf gives
		// -1 and setSpan throws. The catch then leaves that span unset, and also the second one
		// when the first fails.
		try {
			spannableStringBuilder.setSpan(clickRegistrationAgreement,
					promptContent.indexOf(registrationAgreement),
					promptContent.indexOf(registrationAgreement)
							+ registrationAgreement.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			spannableStringBuilder.setSpan(clickPrivacyAgreement,
					promptContent.indexOf(privacyAgreement),
					promptContent.indexOf(privacyAgreement)
							+ privacyAgreement.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		} catch (Exception e) {
		}
		tv.setText(spannableStringBuilder);
		tv.setHighlightColor(Color.parseColor("#ffffff")); // 取消点击后的背景颜色
		tv.setMovementMethod(LinkMovementMethod.getInstance());// 开始响应点击事件
	}

	/**
	 * Opens the verification dialog for levels 1 and 2. Level 2 cannot be skipped or closed
	 * without an exit prompt, while level 1 lets the user continue. Any other level continues at
	 * once. Continuing means loginInterception for login or payInterception for pay, both using
	 * the stored belsanoResult.
	 */
	protected void realNameAuthentication(final boolean isLoginAuthentication, int certificationTypes, final NBPayInfo payInfo) {
		if (certificationTypes == 1 || certificationTypes == 2) {
			final NBAuthentication authentication = new NBAuthentication(sContext, certificationTypes == 2);
			authentication.setMsgText(getRealAuthTips())
					.setSkipText("跳过")
					.setCommitText("确定")
					.setClickListener(new NBAuthentication.onLister() {
						@Override
						public void commitCallback() {
							// On success the form is dismissed and the flow continues. On failure
							// only a toast appears and the form stays open for another try.
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("rn_name", authentication.getNames());
							params.put("rn_id", authentication.getNumbers());
							params.put("pf_uid", mPFUid);
							NBHTTP.getInstance().post(
									ConstNB.API_HOST + ConstNB.API_REAL_AUTH,
									NBHTTP.getCommonReqParams(params),
									new NBHTTPResult() {
										@Override
										public void onSuccess(JSONObject result) {
											authentication.dismiss();
											if (isLoginAuthentication) {
												loginInterception(belsanoResult);
											} else {
												payInterception(belsanoResult, payInfo);
											}
											ToastUtil.showShortToastCenter(""+ result.optString("msg"));
										}

										@Override
										public void onFailed(JSONObject result) {
											ToastUtil.showShortToastCenter(""+ result.optString("msg"));
										}
									});
						}

						@Override
						public void skipCallback() {
							// A mandatory skip does not continue the flow. Its confirm button only
							// closes the prompt, and its cancel button ends the app.
							if (certificationTypes == 2) {
								new PromptDialog(sContext)
										.setPromptText("根据国家规定，未实名认证的账号将无法进入游戏！")
										.setCancelText("退出应用").setDetermineText("去实名")
										.setViewWidth(290)
										.setDialogClickListener(new PromptDialog.onLister() {
											@Override
											public void determineCallback() {
											}

											@Override
											public void cancelCallback() {
												sContext.finish();
												android.os.Process
														.killProcess(android.os.Process.myPid());
												System.exit(0);
											}
										}).show();
							} else if (!(authentication.getNames() != null
									&& authentication.getNames().equals(""))
									|| !(authentication.getNumbers() != null
									&& authentication.getNumbers().equals(""))) {
								new PromptDialog(sContext)
										.setPromptText("查询到您有输入姓名或身份证信息，是否错点了跳过")
										.setCancelText("稍后实名").setDetermineText("错点")
										.setViewWidth(290)
										.setDialogClickListener(new PromptDialog.onLister() {
											@Override
											public void determineCallback() {
											}

											@Override
											public void cancelCallback() {
												if (isLoginAuthentication) {
													loginInterception(belsanoResult);
												} else {
													payInterception(belsanoResult, payInfo);
												}
												authentication.dismiss();
											}
										}).show();
							} else {
								if (isLoginAuthentication) {
									loginInterception(belsanoResult);
								} else {
									payInterception(belsanoResult, payInfo);
								}
								authentication.dismiss();
							}
						}

						@Override
						public void closeCallback() {
							if (certificationTypes == 1) {
								if (isLoginAuthentication) {
									loginInterception(belsanoResult);
								} else {
									payInterception(belsanoResult, payInfo);
								}
								authentication.dismiss();
							} else {
								new PromptDialog(sContext)
										.setPromptText("根据国家规定，未实名认证的账号将无法进入游戏！")
										.setCancelText("退出应用").setDetermineText("去实名")
										.setViewWidth(290)
										.setDialogClickListener(new PromptDialog.onLister() {
											@Override
											public void determineCallback() {
											}

											@Override
											public void cancelCallback() {
												sContext.finish();
												android.os.Process
														.killProcess(android.os.Process.myPid());
												System.exit(0);
											}
										}).show();
							}
						}
					});
			authentication.show();
		} else {
			if (isLoginAuthentication) {
				loginInterception(belsanoResult);
			} else {
				payInterception(belsanoResult, payInfo);
			}
		}
	}

	/**
	 * Opens the URL from gameCheck's service data in an external viewer. A failure, such as an
	 * empty URL with no matching app, is ignored.
	 */
	protected void openKf() {
		try {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse(getKfUrl()));
			sContext.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Makes the first occurrence of the keyword in the view's current text clickable, opening
	 * openKf. The text is expected to contain the keyword, since the span bounds come straight
	 * from indexOf.
	 */
	protected void processingKFText(final TextView tv) {
		if (tv == null)
			return;

		final String text = tv.getText().toString();
		final String keyword = "客服";

		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
		spannableStringBuilder.append(text);
		ClickableSpan clickKf = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				openKf();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
				ds.setColor(sContext.getResources().getColor(
						GetResourceIDUtils.getResourceId(sContext, "color", "nb_black")));
			}
		};

		spannableStringBuilder.setSpan(clickKf,
				text.indexOf(keyword),
				text.indexOf(keyword) + keyword.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		tv.setText(spannableStringBuilder);
		tv.setHighlightColor(Color.parseColor("#ffffff"));
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	// 解析打开浮标侧边栏数据
	private void sidebarDataParsing(boolean isJustLogin, JSONArray sidebar) {
		if (sidebar == null || !ConstSDK.IS_OPEN_POP) {
			return;
		}
		if (!isJustLogin) {
			for (int i = 0; i < sidebar.length(); i++) {
				try {
					JSONObject data = sidebar.getJSONObject(i);
					String red_point_text = data.optString("red_point");
					if (red_point_text.equals("1")) {
						PassportLeftPop.getInstance().showRed(i);
					}
				} catch (Exception e) {
				}
			}
		} else {
			try {
				if (popListData != null)
					popListData.clear();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("uid", getInstance().getPFUid());
				params.put("token", getInstance().getNBToken());
				params.put("sdk_ver", getInstance().getSDKVersion());
				for (int i = 0; i < sidebar.length(); i++) {
					JSONObject data = sidebar.getJSONObject(i);
					String keyword = data.optString("keyword");
					popListData.add(new PassportLeftPopItemData(
							keyword,// 关键字
							getUrl(data.optString("url"), true, params),// 链接地址
							data.optString("icon"),// 图标Url
							data.optString("target"),// 链接弹出方式
							!data.optString("red_point").equals("0"),// 是否显示红点
							data.optString("desc"),// 备注文字
							data.optString("default").equals("1")));// 是否默认选择
					// The token is read again on each pass, so every URL is signed with the
					// current token.
					params.put("token", getInstance().getNBToken());
					// ---获取客服参数---
					if (keyword.equals("kefu")) {
						// The extra close parameter goes only into the stored service URL and is
						// removed so later items do not inherit it.
						params.put("close", "ok");
						sysKfUrl = getUrl(data.optString("url"), true, params);
						sysKfPosition = i;
						params.remove("close");
					}
				}
				// 添加隐藏按钮标识
				popListData.add(new PassportLeftPopItemData("hidden_button",//关键字
						"",//链接地址
						"",// 图标Url
						"",// 链接弹出方式
						false,// 是否显示红点
						"",// 备注文字
						false));// 是否默认选择
			} catch (Exception e) {
			}
			// An empty server array still yields the hidden item, so setup runs. If an exception
			// happens before any add, the list stays empty and setup is skipped.
			if (popListData != null && popListData.size() > 0) {
				initLeftPop(popListData);
				initFloatView();
				checkRedMessage();
			}
		}
	}
	
	// 初始化浮标侧边栏
	private void initLeftPop(List<PassportLeftPopItemData> popListData) {
		PassportLeftPop.getInstance().initView(sContext, popListData,
				new PassportLeftPop.leftPopListener() {
					@Override
					public void onShow() {
						if (ConstSDK.IS_OPEN_POP && isLogined()) {
							NBFloatView.getInstance(sContext).hide();
						}
					}

					@Override
					public void onHide() {
						if (ConstSDK.IS_OPEN_POP && isLogined()) {
							NBFloatView.getInstance(sContext).display();
						}
					}
				});
	}

	// 初始化浮标
	private void initFloatView() {
		// 是否开启浮标窗口(data数据)
		if (ConstSDK.IS_OPEN_POP && isLogined()) {
			// 初始化显示
			NBFloatView.getInstance(sContext).initShow(getPopImageUrl(),getPopImageTranslucentUrl());
			// 激活监听
			NBFloatView.getInstance(sContext).setListener(new NBFloatView.FloatListener() {
				@Override
				public void onShow() {
				}

				@Override
				public void onHide() {
				}

				@Override
				public void onClick() {
					// 点击弹出侧边栏
					PassportLeftPop.getInstance().showAtLocation(sContext.getWindow().getDecorView(), Gravity.LEFT, 0, 0);
					redMessageClear();
					Sys(false);
					// 隐藏红点
					NBFloatView.hideRedDot();
				}

				@Override
				public void onClose() {
				}
			});
		}
	}

	/**
	 * One-shot daemon timer. After redPointCheckTime seconds it cancels itself and calls
	 * checkRedMessage, which schedules the next round when the server still sends a positive "ts".
	 * For example, 30 gives a delay of 30000 ms.
	 */
	private void startRedMessageCheckTimer() {
		NBUtils.log(TAG, "##### 进入计时 ,redPointCheckTime："+ redPointCheckTime);
		if (redPointCheckTime <= 0) {
			NBUtils.log(TAG, "##### 终止计时");
			return;
		}
		final Timer timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				checkRedMessage();
			}
		}, redPointCheckTime * 1000);
	}

	/**
	 * Polls for new messages and shows or hides the float view's red dot. The interval from the
	 * response decides whether polling continues. On failure the previous interval keeps the loop
	 * going, unless logout has reset it to 0.
	 */
	private void checkRedMessage() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", mPFUid);
		params.put("token", mNBToken);
		NBHTTP.getInstance().post(
				(rpHost.equals("") ? ConstNB.API_HOST : rpHost) + ConstNB.API_SYS_MSG_CHECK,
				NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
					@Override
					public void onSuccess(JSONObject result) {
						JSONObject jsonData = result.optJSONObject("data");
						if (jsonData == null) {
							this.onFailed(result);
						} else {
							// 是否有新消息
							String newMsg = jsonData.optString("new");
							if (newMsg.equals("1")) {
								// 增加小红点
								NBFloatView.showRedDot();
							} else {
								NBFloatView.hideRedDot();
							}
							// 获取定时器时间间隔
							redPointCheckTime = jsonData.optInt("ts");
							NBUtils.log(TAG, "##### 悬浮球红点消息检查:Success/redPointCheckTime："	+ redPointCheckTime);
							if (redPointCheckTime > 0) {
								startRedMessageCheckTimer();
							}
						}
					}

					@Override
					public void onFailed(JSONObject result) {
						// 仍有检查间隔时继续计时
						if (redPointCheckTime > 0) {
							startRedMessageCheckTimer();
						}
						NBUtils.log(TAG, "##### 悬浮球红点消息检查:Failed:" + result.toString()+ "/redPointCheckTime："+ redPointCheckTime);
					}
				});
	}

	/**
	 * Acknowledges the messages on the server when the float view is tapped. The result is only
	 * logged.
	 */
	private void redMessageClear() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", mPFUid);
		params.put("token", mNBToken);
		NBHTTP.getInstance().post(
				ConstNB.API_HOST + ConstNB.API_SYS_MSG_ACK,
				NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
					@Override
					public void onSuccess(JSONObject result) {
						NBUtils.log(TAG, "点击悬浮球通知服务端:Success");
					}

					@Override
					public void onFailed(JSONObject result) {
						NBUtils.log(TAG, "点击悬浮球通知服务端:Failed:"
								+ result.toString());
					}
				});
	}

	// ################# get/set 方法
	// #############################################################################
	protected Context getContext() {
		return sContext;
	}

	protected String getPFid() {
		return mPFid;
	}

	protected String getPFUid() {
		return mPFUid;
	}

	protected String getNBToken() {
		return mNBToken;
	}

	protected String getCPUid() {
		return mCPUid;
	}

	protected String getServerId() {
		return mServerId;
	}

	protected String getServerName() {
		return mServerName;
	}

	protected String getRoleId() {
		return mRoleId;
	}

	protected String getRoleName() {
		return mRoleName;
	}

	protected String getRoleLevel() {
		return mRoleLevel;
	}

	protected String getRoleCreateTime() {
		return mRoleCreateTime;
	}

	protected boolean isInitEnd() {
		return isInitEnd;
	}

	protected boolean isPaying() {
		return isPaying;
	}

	protected void setPaying(boolean paying) {
		isPaying = paying;
	}

	// ################# get/set 客服
	// #############################################################################

	protected String getKfAppKey() {
		return kfAppKey;
	}

	/**
	 * The empty-host fallback is written back to the field, so later calls return ConstNB.API_HOST
	 * directly.
	 */
	protected String getPageHost() {
		if(pageHost==null || pageHost.equals("")) {
			pageHost = ConstNB.API_HOST;
		}
		return pageHost;
	}

	protected String getKfUrl() {
		return kfUrl;
	}

	protected String getKfRobotId() {
		return kfRobotId;
	}

	protected String getKfRobotTid() {
		return kfRobotTid;
	}

	protected String getKfSessionOpt() {
		return kfSessionOpt;
	}

	protected String getKfSessionId() {
		return kfSessionId;
	}

	// ################# get/set 浮标
	// #############################################################################

	protected String getPopImageUrl() {
		return popImageUrl;
	}

	protected String getPopImageTranslucentUrl() {
		return popImageTranslucentUrl;
	}

	protected String getPopGfImageUrl() {
		return popGifImageUrl;
	}

	// ################# 父渠道Url地址 #############################################################

	protected String getParentUrl() {
		return mParentUrl;
	}

	protected void setParentUrl(String mParentUrl) {
		this.mParentUrl = mParentUrl;
	}

	protected boolean isOpenOneLogin() {
		return isOpenOneLogin;
	}

	protected String getRealAuthTips() {
		return mRealAuthTips;
	}

	protected void setRealAuthTips(String mRealAuthTips) {
		this.mRealAuthTips = mRealAuthTips;
	}

	protected int getLoginCertification() {
		return mLoginCertification;
	}

	protected void setLoginCertification(int mLoginCertification) {
		this.mLoginCertification = mLoginCertification;
	}

	protected int getPayCertification() {
		return mPayCertification;
	}

	protected void setPayCertification(int mPayCertification) {
		this.mPayCertification = mPayCertification;
	}

	protected String getSysKfUrl() {
		return sysKfUrl;
	}

	protected int getSysKfPosition() {
		return sysKfPosition;
	}

	// 记录隐私协议结果
	protected void setAgreeAgreement(boolean agreeAgreement,
			boolean isFirstOpenApp) {
		if (isFirstOpenApp) {
			sContext.getSharedPreferences("isFirstOpenAppAgreeAgreement", 0)
					.edit()
					.putBoolean("isFirstOpenAppAgreeAgreement", agreeAgreement)
					.commit();
		} else {
			sContext.getSharedPreferences("agreeAgreement", 0).edit()
					.putBoolean("agreeAgreement", agreeAgreement).commit();
		}
	}

	// 获取隐私协议结果
	protected boolean isAgreeAgreement(boolean isFirstOpenApp) {
		if (isFirstOpenApp) {
			return sContext.getSharedPreferences("isFirstOpenAppAgreeAgreement", 0).getBoolean("isFirstOpenAppAgreeAgreement", false);
		}
		return sContext.getSharedPreferences("agreeAgreement", 0).getBoolean("agreeAgreement", true);
	}

	// 记录隐私协议版本号
	protected void setProtocolVersion(int version) {
		sContext.getSharedPreferences("protocolVersion", 0).edit().putInt("protocolVersion", version).commit();
	}

	// 获取隐私协议版本号
	protected int getProtocolVersion() {
		return sContext.getSharedPreferences("protocolVersion", 0).getInt("protocolVersion", 1);
	}
}
