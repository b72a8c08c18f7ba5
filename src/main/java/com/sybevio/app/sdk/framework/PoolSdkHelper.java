package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import com.sybevio.app.sdk.PoolProxyChannel;
import com.sybevio.app.sdk.framework.h5.PoolH5Interface;
import com.sybevio.app.sdk.framework.host.HostHandler;
import com.sybevio.app.sdk.plugin.PoolPluginHandler;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Static facade the game calls. Each call goes to the channel proxy in gameProxy, gated by the
 * plugin handler's switch states. Most calls do nothing until init or onCreate sets context and
 * gameProxy, and again after onDestroy clears them.
 */
public class PoolSdkHelper {

	protected static boolean isDebug = false;

	private static final String SDK_VERSION = "V:20211110";

	/**
	 * The activity every call uses. It is replaced by onCreate, init and the activity overload of
	 * onRequestPermissionsResult, and cleared by onDestroy.
	 */
	protected static Activity context;
	static PoolProxy gameProxy;

	protected static PoolSDKCallBackListener mCallBackListener;

	public static boolean hasInit = false;

	public static Activity getContext() {
		return context;
	}

	/**
	 * Runs the full init as a main task of the thread service, then signals the handler. The
	 * game's init callback therefore fires on the main looper only after init has returned.
	 */
	private static void initPlugin(final Activity activity, final Handler handler) {
		PoolThreadService.getInstance().addMainTask(new Runnable() {
			@Override
			public void run() {
				init(activity);
				// The handler ignores the message value; only the arrival of the message matters.
				handler.sendEmptyMessage(8);
			}
		});
	}

	/***
	 * OnCreate(必须)
	 *
	 * @param activity
	 * @param savedInstanceState
	 */
	public static void onCreate(Activity activity, Bundle savedInstanceState) {
		// Only sets context and the proxy and forwards the create event; this does not run init.
		context = activity;
		gameProxy = PoolProxyChannel.getInstance();
		gameProxy.activityOnCreate(activity, savedInstanceState);
	}

	/***
	 * 初始化(必须)
	 *
	 * @param activity
	 */
	static void init(Activity activity) {
		// Orientation is read from the stored activity, not the argument. Any value other than
		// landscape or portrait leaves PoolUtils.isLandscape unchanged.
		Configuration configuration = PoolSdkHelper.context.getResources().getConfiguration();
		int orientation = configuration.orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			PoolUtils.isLandscape = true;
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			PoolUtils.isLandscape = false;
		}

		PoolUtils.AdaptMultipleLanguages(activity);
		PoolSdkConfig.readPoolSdkConfigData(PoolSdkHelper.context);

		HostHandler.getInstance().checkHost(activity);

		gameProxy.getChannelParams();

		PoolReport.reportEventWithEventType("SDKinit");

		// 休闲SDK开关初始化
		PoolPluginHandler.getInstance().xzSdkSwitchInit(activity);

		// 如果配置的开关值都不生效，则以移动sdk操作
		int configSwitchState = PoolPluginHandler.getInstance().getConfigSwitchState();
		PoolSdkLog.logInfo("configSwitchState:" + configSwitchState);
		// A config switch state of 0 or 1 lets the channel proxy run its onCreate on the UI
		// thread. Above 1 it is skipped, and so are all the lifecycle calls below.
		if (configSwitchState <= 1) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					gameProxy.onCreate(PoolSdkHelper.context);
				}
			});
		}

		PoolReport.initOpenCount(activity);
		PoolReport.activeHandler();
		PoolReport.reportSDK(PoolReport.INIT);
	}

	/***
	 * 初始化
	 *
	 * @param activity
	 * @param callBackListener
	 * @param savedInstanceState
	 */
	public static void init(Activity activity, PoolSDKCallBackListener callBackListener, Bundle savedInstanceState) {
		PoolSdkHelper.init(activity, callBackListener);
		PoolProxyChannel.getInstance().onCreate(activity, savedInstanceState);
	}

	/***
	 * 初始化
	 *
	 * @param activity
	 * @param callBackListener
	 */
	public static void init(final Activity activity, final PoolSDKCallBackListener callBackListener) {
		// The version is logged first, so it appears even if the splash throws.
		Log.i(PoolSdkLog.LOG_TAG, SDK_VERSION);
		context = activity;
		gameProxy = PoolProxyChannel.getInstance();

		PoolSplashView splashView = new PoolSplashView();
		gameProxy.setPoolSDKCallBackListener(callBackListener);
		// Kept here as well as on the proxy because getAreaListAndMatches passes this field on.
		mCallBackListener = callBackListener;
		// Bound to the main looper, so the callback runs on the UI thread whichever thread sends
		// the message. Code 11 is sent for each message while hasInit is false and a listener was
		// given.
		final Handler mainHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (!hasInit && callBackListener != null) {
					callBackListener.poolSdkCallBack(11, "初始化成功");
				}
			}
		};
		// Init runs only after the splash finishes. If showSplashView throws, the error is logged
		// and neither init nor the init callback runs.
		try {
			splashView.showSplashView(activity, new PoolSplashListener() {
				@Override
				public void onFinish() {
					initPlugin(activity, mainHandler);
				}
			});
		} catch (Exception e) {
			PoolSdkLog.logError("splash error:" + e.toString());
		}
	}

	/**
	 * Lifecycle calls pass through when the config switch state is 1 or below, the same test init
	 * uses. They are skipped quietly when gameProxy is null.
	 */
	public static void onStart() {
		if (PoolPluginHandler.getInstance().getConfigSwitchState() <= 1) {
			if(null != gameProxy) {
				gameProxy.onStart(context);
			}
		}
	}

	public static void onStop() {
		if (PoolPluginHandler.getInstance().getConfigSwitchState() <= 1) {
			if(null != gameProxy) {
				gameProxy.onStop(context);
			}
		}
	}

	/**
	 * After forwarding, context and gameProxy are cleared. Every later call that checks them then
	 * does nothing until onCreate or init sets them again.
	 */
	public static void onDestroy() {
		if (PoolPluginHandler.getInstance().getConfigSwitchState() <= 1){
			if(null != gameProxy) {
				gameProxy.onDestroy(context);
				context = null;
				gameProxy = null;
			}
		}
	}

	public static void onResume() {
		if (PoolPluginHandler.getInstance().getConfigSwitchState() <= 1) {
			if(null != gameProxy) {
				gameProxy.onResume(context);
			}
		}
	}

	public static void onPause() {
		if (PoolPluginHandler.getInstance().getConfigSwitchState() <= 1) {
			if(null != gameProxy) {
				gameProxy.onPause(context);
			}
		}
	}

	public static void onRestart() {
		if (PoolPluginHandler.getInstance().getConfigSwitchState() <= 1) {
			if(null != gameProxy) {
				gameProxy.onRestart(context);
			}
		}
	}

	public static void onNewIntent(Intent intent) {
		if (PoolPluginHandler.getInstance().getConfigSwitchState() <= 1) {
			if(null != gameProxy) {
				gameProxy.onNewIntent(context, intent);
			}
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (PoolPluginHandler.getInstance().getConfigSwitchState() <= 1) {
			if(null != gameProxy) {
				gameProxy.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	public static void onConfigurationChanged(Configuration newConfig) {
		if (PoolPluginHandler.getInstance().getConfigSwitchState() <= 1) {
			if(null != gameProxy) {
				gameProxy.onConfigurationChanged(newConfig);
			}
		}
	}

	public static void onSaveInstanceState(Bundle outState) {
		if (PoolPluginHandler.getInstance().getConfigSwitchState() <= 1) {
			if(null != gameProxy) {
				gameProxy.onSaveInstanceState(outState);
			}
		}
	}

	public static void onRestoreInstanceState(Bundle savedInstanceState) {
		if (PoolPluginHandler.getInstance().getConfigSwitchState() <= 1) {
			if (null != gameProxy) {
				gameProxy.onRestoreInstanceState(savedInstanceState);
			}
		}
	}

	public static void onWindowFocusChanged(boolean hasFocus) {
		if (PoolPluginHandler.getInstance().getConfigSwitchState() <= 1) {
			if (null != gameProxy) {
				gameProxy.onWindowFocusChanged(hasFocus);
			}
		}
	}

	public static void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		if (PoolPluginHandler.getInstance().getConfigSwitchState() <= 1) {
			if (null != gameProxy) {
				gameProxy.onWindowAttributesChanged(params);
			}
		}
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Gated on the xz switch state rather than the config state. Recreates the proxy if it is
		// null, for example after onDestroy.
		if (PoolPluginHandler.getInstance().getXzSwitchState() <= 0) {
			if(null == gameProxy) {
				gameProxy = PoolProxyChannel.getInstance();
			}
			gameProxy.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		// Stored first so the proxy call below sees this activity as the current context.
		context = activity;
		onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/***
	 * 登录
	 *
	 * @param paramCustom
	 * @param poolLoginListener
	 */
	public static void login(final String paramCustom, final PoolLoginListener poolLoginListener) {
		// Reported before routing, so plugin and channel logins are both counted.
		PoolReport.reportEventWithEventType("openSDKLogin");
		PoolReport.reportSDK(PoolReport.OPEN_SDK);

		PoolH5Interface.getInstance().loadJs();
		// 如果插件模块有效,调用插件登录
		if (PoolPluginHandler.getInstance().getXzSwitchState() > 1) {
			PoolSdkLog.logInfo("xizhailogin");
			PoolPluginHandler.getInstance().login(context, "", paramCustom, poolLoginListener);
		} else {
			if (context != null) {
				context.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						PoolSdkLog.logInfo("[接收登录自定义参数]:" + paramCustom);
						PoolLoginListener wrapListener = new PoolLoginListener() {
							@Override
							public void onLoginSuccess(PoolLoginInfo poolLoginInfo) {

								// The state is read again when the result arrives, not taken from
								// the value seen when login was called.
								if (PoolPluginHandler.getInstance().getXzSwitchState() > 0) {
									// 插件模块有效时，登录结果交由插件处理
									PoolPluginHandler.getInstance().login(context, poolLoginInfo.getOpenID(), paramCustom, poolLoginListener);
								} else {
									poolLoginListener.onLoginSuccess(poolLoginInfo);
								}
							}

							@Override
							public void onLoginFailed(String errorMsg) {
								poolLoginListener.onLoginFailed(errorMsg);
								// The game receives the raw message. The report adds the
								// "SDKLoginFailed|" prefix unless the message already contains
								// "|", so "timeout" is reported as "SDKLoginFailed|timeout".
								errorMsg = errorMsg.contains("|") ? errorMsg : "SDKLoginFailed" + "|" + errorMsg;
								PoolReport.reportEventWithEventType(errorMsg);
							}
						};
						// Replaces any earlier login listener on the proxy before login starts.
						gameProxy.setLoginListener(wrapListener);
						gameProxy.login(context, paramCustom);
					}

				});
			}else{
				PoolSdkLog.logInfo("PoolSdkHelper login context is null");
			}
		}
	}

	/***
	 * 设置支付监听
	 *
	 * @param poolPayListener
	 */
	public static void setPayListener(PoolPayListener poolPayListener) {
		// Only at config state 0 or below. Note that pay sets its own listener on the proxy just
		// before each payment.
		if (PoolPluginHandler.getInstance().getConfigSwitchState() <= 0) {
			if(null != gameProxy) {
				gameProxy.setPayListener(poolPayListener);
			}
		}
	}

	/***
	 * 支付
	 *
	 * @param poolPayInfo
	 * @param poolPayListener
	 */
	public static void pay(final PoolPayInfo poolPayInfo, final PoolPayListener poolPayListener) {
		// Any xz state above 0 sends payment to the plugin, without the context or proxy checks of
		// the channel path.
		if (PoolPluginHandler.getInstance().getXzSwitchState() > 0) {
			PoolPluginHandler.getInstance().pay(context, poolPayInfo, poolPayListener);
		} else {
			if(null != gameProxy) {
				if(context != null) {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							gameProxy.setPayListener(poolPayListener);
							gameProxy.pay(context, poolPayInfo);
						}
					});
				}else{
					PoolSdkLog.logInfo("PoolSdkHelper pay context is null");
				}
			}
		}
	}

	/***
	 * 是否支持渠道中心
	 */
	public static boolean hasChannelCenter() {
		boolean flag = false;
		// False when the config state is above 0 or the proxy is missing.
		if (PoolPluginHandler.getInstance().getConfigSwitchState() <= 0) {
			if(null != gameProxy) {
				flag = gameProxy.hasChannelCenter(context);
			}
		}
		return flag;
	}

	/***
	 * 打开渠道中心
	 */
	public static void openChannelCenter() {
		if (PoolPluginHandler.getInstance().getConfigSwitchState() <= 0) {
			if (null != gameProxy){
				if(context != null) {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							PoolSdkLog.logInfo("打开渠道中心");
							gameProxy.openChannelCenter(context);
						}
					});
				}else{
					PoolSdkLog.logInfo("PoolSdkHelper openChannelCenter context is null");
				}
			}
		}
	}

	public static void openForum() {
		if (PoolPluginHandler.getInstance().getConfigSwitchState() <= 0) {
			if (null != gameProxy){
				if(context != null) {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							PoolSdkLog.logInfo("打开论坛");
							gameProxy.openForum(context);
						}
					});
				}else{
					PoolSdkLog.logInfo("PoolSdkHelper openForum context is null");
				}
			}
		}
	}

	/**
	 * 扩展接口紧急版
	 *
	 * @param funcName
	 * @param param
	 */
	public static String callFunc(String funcName, Map<Object, Object> param) {
		String result = null;
		if (PoolPluginHandler.getInstance().getConfigSwitchState() <= 0) {
			if (null != gameProxy) {
				try {
					// Looks up a public one-Map method named funcName on the concrete proxy class.
					// A failed lookup or invoke, or a non-String result, is logged and
					// returns null.
					Method func = gameProxy.getClass().getMethod(funcName, Map.class);
					result = (String) func.invoke(gameProxy, param);
				} catch (Exception e) {
					PoolSdkLog.logException(e);
				}
			}
		}
		return result;
	}

	/***
	 * 扩展接口
	 *
	 * @param param
	 */
	public static Object callFunction(String funcName, Map<Object, Object> param) {

		Object result = null;
		if (PoolPluginHandler.getInstance().getConfigSwitchState() <= 0) {
			if (null != gameProxy) {
				try {
					// A null param selects the no-argument overload instead of the Map one. The
					// result is passed back uncast, so null also covers a missing method or a
					// failure.
					if(param == null){
						Method func = gameProxy.getClass().getMethod(funcName);
						result = func.invoke(gameProxy);
					}else{
						Method func = gameProxy.getClass().getMethod(funcName, Map.class);
						result = func.invoke(gameProxy, param);
					}
				} catch (Exception e) {
					PoolSdkLog.logException(e);
				}
			}
		}
		return result;
	}

	public static boolean hasFunction(String functionName) {
		if (PoolPluginHandler.getInstance().getConfigSwitchState() <= 0) {
			if(null != gameProxy) {
				try{
					// Calls a no-argument method by that name and unboxes its result. A missing
					// method, a non-Boolean result or a null result all end in the catch and
					// return false.
					Method func = gameProxy.getClass().getMethod(functionName);
					return (Boolean) func.invoke(gameProxy);
				}catch (Exception e){
					PoolSdkLog.logException(e);
				}
			}
		}
		return false;
	}

	/***
	 * 埋点（必须）
	 *
	 * @param context
	 * @param eventType
	 * @param eventValue
	 */
	public static void trackEvent(Context context, String eventType, Map<String, Object> eventValue) {
		if (PoolPluginHandler.getInstance().getConfigSwitchState() <= 0) {
			if(null != gameProxy) {
				// Uses the context argument, not the stored activity, and sends the event through
				// both proxy tracking calls.
				gameProxy.trackEvent(context, eventType, eventValue);
				gameProxy.trackEventToNebula(context, eventType, eventValue);
			}
		}
	}

	/***
	 * 设置账号注销监听（选配）
	 *
	 * @param poolLogoutListener
	 */
	public static void setLogoutCallback(final PoolLogoutListener poolLogoutListener) {
		// With the plugin active, the game's listener goes to the plugin, and the proxy is given
		// the plugin's listener in its place.
		if (PoolPluginHandler.getInstance().getXzSwitchState() > 0) {
			PoolPluginHandler.getInstance().setLogoutCallback(poolLogoutListener);
			if(null != gameProxy) {
				PoolLogoutListener pluginLogoutListener = PoolPluginHandler.getInstance().getPluginLogoutListener();
				if (null != pluginLogoutListener) {
					gameProxy.setLogoutListener(pluginLogoutListener);
				} else {
					PoolSdkLog.logError("xz plugin logout listener is null");
				}
			}
		} else {
			if(null != gameProxy) {
				if(context != null){
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							gameProxy.setLogoutListener(poolLogoutListener);
						}
					});
				}else{
					PoolSdkLog.logInfo("PoolSdkHelper setLogoutCallback context is null");
				}
			}
		}
	}

	/***
	 * 获取账号注销监听
	 */
	public static PoolLogoutListener getLogoutListener() {
		// Reads from the same side that setLogoutCallback wrote to, as long as the xz state has
		// not changed in between.
		if (PoolPluginHandler.getInstance().getXzSwitchState() > 0) {
			return PoolPluginHandler.getInstance().getLogoutListener();
		} else {
			if (null != gameProxy) {
				return gameProxy.logoutListener;
			}
			return null;
		}
	}

	/***
	 * 获取初始化监听
	 */
	public static PoolSDKCallBackListener getInitListener() {
		if (null != gameProxy) {
			return gameProxy.callBackListener;
		}
		return null;
	}

	/***
	 * 提交用户数据(必须)
	 *
	 * @param poolRoleInfo
	 * @param poolRoleListener
	 */
	public static void submitRoleData(final PoolRoleInfo poolRoleInfo, final PoolRoleListener poolRoleListener) {
		if (context != null) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only the channel submission is gated on the config state. The report and the
					// success callback below run in every state.
					if (PoolPluginHandler.getInstance().getConfigSwitchState() <= 0) {
						if(null != gameProxy) {
							gameProxy.setRoleDataListener(poolRoleListener);
							gameProxy.submitRoleData(context, poolRoleInfo);
						}
					}

					// Only call types "1" and "3" are reported, and for them only a role level that
					// parses as a decimal integer. Any non-empty type gets onRoleDataSuccess; an
					// empty or null type gets no callback.
					String callType = poolRoleInfo.getCallType();
					if (!TextUtils.isEmpty(callType)) {
						try {
							if ("1".equalsIgnoreCase(callType)) {
								PoolReport.reportRoleDataEvent(PoolReport.ENTERGAME, poolRoleInfo.getRoleID(), poolRoleInfo.getRoleName(), Integer.parseInt(poolRoleInfo.getRoleLevel()), poolRoleInfo.getServerID(), poolRoleInfo.getServerName());
							} else if ("3".equalsIgnoreCase(callType)) {
								PoolReport.reportRoleDataEvent(PoolReport.ROLE_UPGRADE, poolRoleInfo.getRoleID(), poolRoleInfo.getRoleName(), Integer.parseInt(poolRoleInfo.getRoleLevel()), poolRoleInfo.getServerID(), poolRoleInfo.getServerName());
							}
						} catch (NumberFormatException e) {
							PoolSdkLog.logError("submitRoleData: role level is not a number: " + poolRoleInfo.getRoleLevel());
						}
						poolRoleListener.onRoleDataSuccess(poolRoleInfo.getCustom());
					}

				}
			});
		} else {
			PoolSdkLog.logInfo("PoolSdkHelper submitRoleData context is null");
		}
	}

	/***
	 * 预留接口（选配）
	 *
	 * @param paramCustom
	 * @param poolExpansionListener
	 */
	public static void expansionInterface(final String paramCustom, final PoolExpansionListener poolExpansionListener) {
		if (context != null) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PoolSdkLog.logInfo("[接收扩展接口参数]:" + paramCustom);
					// No switch or null check here, so init or onCreate must have set gameProxy
					// before this runs.
					gameProxy.setExpansionListener(poolExpansionListener);
					gameProxy.expansionInterface(context, paramCustom);
				}
			});
		}else{
			PoolSdkLog.logInfo("PoolSdkHelper expansionInterface context is null");
		}
	}

	/***
	 * 是否支持注销
	 */
	public static boolean hasLogout() {
		if (PoolPluginHandler.getInstance().getConfigSwitchState() <= 0) {
			if (null != gameProxy){
				return gameProxy.hasLogout();
			}else{
				PoolSdkLog.logError("sdk not init");
			}
		}
		return false;
	}

	/***
	 * 注销(有hasLogout方法,必须调用)
	 *
	 */
	public static void logout(final Activity activity) {
		// The proxy logs out with the activity passed in; the stored context is used only to reach
		// the UI thread.
		if (PoolPluginHandler.getInstance().getConfigSwitchState() <= 0) {
			if (null != gameProxy) {

				if (context != null) {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							gameProxy.logout(activity);
						}
					});
				}else{
					PoolSdkLog.logInfo("PoolSdkHelper logout context is null");
				}
			}
		}
	}

	/**
	 * 是否有切换账号
	 */
	public static boolean hasSwitchAccount() {
		if (PoolPluginHandler.getInstance().getConfigSwitchState() <= 0) {
			if (null != gameProxy) {
				return gameProxy.hasSwitchAccount();
			}
		}
		return false;
	}

	/**
	 * 切换账号
	 */
	public static void switchAccount(final Activity activity) {
		if (PoolPluginHandler.getInstance().getConfigSwitchState() <= 0) {
			if (context != null) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// gameProxy is used without a null check, so init or onCreate must have
						// run first.
						gameProxy.switchAccount(activity);
					}
				});
			}else{
				PoolSdkLog.logInfo("PoolSdkHelper switchAccount context is null");
			}
		}
	}

	/***
	 * 是否有退出框
	 *
	 * 是否支持退出框
	 */
	public static boolean hasExitDialog() {
		if (PoolPluginHandler.getInstance().getConfigSwitchState() <= 0) {
			if (null != gameProxy) {
				return gameProxy.hasExitDialog();
			}
		}
		return false;
	}

	/***
	 * 弹出退出框
	 *
	 * @param poolExitDialogListener
	 */
	public static void showExitDialog(final PoolExitDialogListener poolExitDialogListener) {
		if (PoolPluginHandler.getInstance().getConfigSwitchState() <= 0) {
			if (null != gameProxy) {
				if (context != null) {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							gameProxy.setExitDialogListener(poolExitDialogListener);
							gameProxy.showExitDialog(context);
						}
					});
				}else{
					PoolSdkLog.logInfo("PoolSdkHelper showExitDialog context is null");
				}
			}
		}
	}

	/***
	 * 退出游戏(必须)
	 *
	 */
	public static void exitGame(final PoolExitListener poolExitListener) {
		// Any config state above 0 exits at once through the listener on the calling thread, with
		// no report and no proxy call.
		if (PoolPluginHandler.getInstance().getConfigSwitchState() > 0) {
			poolExitListener.onExitGame();
		} else {
			if (null != gameProxy) {
				if (context != null) {
					// Exit is reported before the UI hop. The thread service is destroyed only
					// after the proxy's exitGame returns.
					PoolReport.reportSDK(PoolReport.EXIT_SDK);
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							gameProxy.setExitListener(poolExitListener);
							gameProxy.exitGame(context);
							// 销毁异步服务
							PoolThreadService.getInstance().destroy();
						}
					});
				}else{
					PoolSdkLog.logInfo("PoolSdkHelper exitGame context is null");
				}
			}
		}
	}


	/*------------------------------------------------sdk分享----------------------------------------------*/

	/***
	 * 打开分享SDK
	 *
	 * @param jsonString
	 * @param callbackFunction
	 */
	public static void openShareSDK(final String jsonString, final int callbackFunction) {
		if (PoolPluginHandler.getInstance().getConfigSwitchState() <= 0) {
			if (null != gameProxy) {
				if (context != null) {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							PoolSdkShare.openShareSDK(context, jsonString, callbackFunction);
						}
					});
				} else {
					PoolSdkLog.logInfo("PoolSdkHelper openShareSDK context is null");
				}
			}
		}
	}

	/**
	 * 获得渠道标识
	 *
	 * @return
	 */
	public static String getGameChannelId() {
		return PoolSdkConfig.getConfigByKey("gamechannelid");
	}

	/**
	 * 获得渠道参数1
	 *
	 * @return
	 */
	public static String getChannelParameter1() {
		return PoolSdkConfig.getCpConfigByKey("channelparameter1");
	}

	/**
	 * 获得渠道参数2
	 *
	 * @return
	 */
	public static String getChannelParameter2() {
		return PoolSdkConfig.getCpConfigByKey("channelparameter2");
	}

	/**
	 * 获得主体标识
	 *
	 * @return
	 */
	public static String getCustomValue() {
		return PoolSdkConfig.getConfigByKey("custom");
	}

	/**
	 * 获得用户类型
	 *
	 * @return
	 */
	public static String getUserType() {
		return PoolSdkConfig.getConfigByKey("usertype");
	}

	/*----------------------------------------------------SDK反馈系统-----------------------------------------------*/

	/**
	 * 聊天上报数据
	 *
	 * @param content
	 * @param type
	 * @param accountID
	 * @param accountName
	 * @param accountLevel
	 * @param serverID
	 * @param serverName
	 */
	public static void reportChat(String content, String type, String accountID, String accountName, int accountLevel, String serverID, String serverName) {
		PoolReport.reportChat(content, type, accountID, accountName, accountLevel, serverID, serverName);
	}

	/**
	 * 上报支付成功
	 *
	 * @param jsonQueryIdStr 服务端通知json字符串
	 */
	public static void paymentSuccess(Activity context, String jsonQueryIdStr) {
		if (PoolPluginHandler.getInstance().getConfigSwitchState() <= 0) {
			if (null != gameProxy) {
				gameProxy.paymentSuccess(context, jsonQueryIdStr);
			}
		}
	}

	/**
	 * 获取AndroidManifest.xml里的meta值
	 *
	 * @param key 传递键值
	 * @return
	 */
	public static String getAndroidManifestMeta(String key) {
		// Uses the stored activity, which is null before init or onCreate and after onDestroy.
		return PoolUtils.getManifestMeta(context, key);
	}

	/**
	 * 获取AndroidManifest.xml里的渠道号
	 *
	 * @return
	 */
	public static String getGameChannelIdFromManifest(Activity activity) {
		// Reads through the activity passed in, so this does not depend on init having run.
		return PoolUtils.getManifestMeta(activity, "POOLSDK_CHANNEL_ID");
	}

	/***
	 * 获取AndroidManifest.xml里的主体标识
	 *
	 * @return
	 */
	public static String getCustomValueFromManifest(Activity activity) {
		return PoolUtils.getManifestMeta(activity, "POOLSDK_CUSTOM_ID");
	}

	/**
	 * 实名制
	 */
	public static String verifyRealName(Activity activity) {
		if (PoolPluginHandler.getInstance().getConfigSwitchState() <= 0) {
			if (null != gameProxy) {
				return gameProxy.verifyRealName(activity);
			}
		}
		// Returns an empty string, not null, when switched off or when there is no proxy.
		return "";
	}

	/***
	 * 初始化application(必须)
	 *
	 * @param application
	 */
	public static void applicationStart(Application application) {
		// Can run before any activity exists, and creates the proxy if none is held yet.
		if (PoolPluginHandler.getInstance().getConfigSwitchState() <= 0) {
			if (null == gameProxy) {
				gameProxy = PoolProxyChannel.getInstance();
			}
			gameProxy.applicationStart(application);
		}
	}

	/**
	 * 设置H5游戏参数
	 */
	public static void setH5GameWebView(Activity activity, WebView webView) {
		PoolH5Interface.getInstance().initGameJavaScriptInterface(activity, webView);
	}

	/**
	 * 是否有大区列表
	 */
	public static boolean hasAreaList() {
		boolean flag = false;
		// Not gated by any switch state, unlike the other capability checks.
		if (null != gameProxy) {
			flag = gameProxy.hasAreaList();
		}
		return flag;
	}

	/**
	 * 获取大区列表和游戏和大区的匹配关系
	 */
	public static void getAreaListAndMatches(Activity activity) {
		// Passes the listener saved by init, which is null if init was never called.
		PoolAreaUtils.getAreaListFromServer(activity,mCallBackListener);
	}

	/**
	 * 设置游戏和大区的匹配关系,以便找到对应的channelid
	 *
	 * @param matchesKey
	 */
	public static void setMatchArea(Activity activity,String matchesKey) {
		PoolAreaUtils.replaceMatchAreaFromSp(activity,matchesKey);
	}
}
