/*
 * Wraps NoHttp to send the SDK's signed HTTP requests and downloads through one shared instance.
 * init stores the context and creates the request and download queues, so it has to run before any
 * parameter, request or download call. Callers fill a parameter map and pass it through
 * getCommonReqParams, which adds device and game fields and an HMAC-MD5 sign from getSign, then
 * send it with post or getJsonRequest. post turns every reply into a JSON object with code, msg
 * and data. It then acts on code: success, captcha check and re-send, toast, dialog, or plain
 * failure, each ending in the caller's NBHTTPResult.
 */
package com.belsano.main;

import android.content.Context;
import android.os.Bundle;

import com.belsano.helper.HumanVerification;
import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.msa.NBMsa;
import com.belsano.helper.utils.NBUtils;
import com.belsano.ui.dialog.PromptDialog;
import com.belsano.ui.toast.ToastUtil;
import com.nbyanzhenjie.nohttp.Logger;
import com.nbyanzhenjie.nohttp.NoHttp;
import com.nbyanzhenjie.nohttp.OkHttpNetworkExecutor;
import com.nbyanzhenjie.nohttp.RequestMethod;
import com.nbyanzhenjie.nohttp.download.DownloadListener;
import com.nbyanzhenjie.nohttp.download.DownloadQueue;
import com.nbyanzhenjie.nohttp.download.DownloadRequest;
import com.nbyanzhenjie.nohttp.rest.OnResponseListener;
import com.nbyanzhenjie.nohttp.rest.Request;
import com.nbyanzhenjie.nohttp.rest.RequestQueue;
import com.nbyanzhenjie.nohttp.rest.Response;
import com.nbyanzhenjie.nohttp.rest.StringRequest;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

class NBHTTP {
    /**
     * Set by init and read by the static parameter builder and by the verification and dialog code
     * in post; it is null until init runs.
     */
    private static Context sContext;
    private static NBHTTP sInstance;
    /**
     * Created only in init with ConstNB.HTTP_THREAD_POOL_SIZE workers, so getJsonRequest and post
     * need init to have run first.
     */
    private        RequestQueue mRequestQueue;
    private        DownloadQueue mDownloadQueue;
    private static final String TAG = "NBHTTP";

    private NBHTTP() {
    }


    /**
     * Creates the single instance on first use; because the method itself is synchronized, callers
     * racing on the first call still share one instance.
     */
    protected static synchronized NBHTTP getInstance() {
        if (sInstance == null) {
            synchronized (NBHTTP.class) {
                if (sInstance == null)
                    sInstance = new NBHTTP();
            }
        }
        return sInstance;
    }


    /**
     * Connect timeout is 15 s and read timeout is 30 s. The request queue runs up
     * to 10 requests at once. Calling init again replaces both queues.
     */
    protected void init(Context context) {
        // Kept in a static field so the static getCommonReqParams can read device data without an
        // instance.
        sContext = context;
        Logger.setDebug(ConstNB.HTTP_DEBUG);
        Logger.setTag(TAG);
        NoHttp.initialize(sContext, new NoHttp.Config().setNetworkExecutor(new OkHttpNetworkExecutor())
                .setConnectTimeout(ConstNB.HTTP_CONNECT_TIMEOUT)
                .setReadTimeout(ConstNB.HTTP_READ_TIMEOUT));
        mRequestQueue = NoHttp.newRequestQueue(ConstNB.HTTP_THREAD_POOL_SIZE);
        mDownloadQueue = NoHttp.newDownloadQueue();
    }

    /**
     * 获取通用请求参数
     *
     * @param params 调用参数
     * @return 通用参数
     */
    protected static Map<String, String> getCommonReqParams(Map<String, String> params) {
        // Writes into and returns the caller's own map, so existing keys with these names are
        // overwritten; time is refreshed on each call, so each call yields a new signature.
        params.put("game_id", ConstNB.GAME_ID);
        params.put("pf_key", ConstSDK.PF_KEY_TO_BELSANO);
        params.put("sdk_ver", ConstNB.VERSION);
        params.put("game_ver", NBUtils.getVersion(sContext));
        params.put("bundle_id", NBUtils.getBundleID(sContext));
        params.put("plat", "android");
        params.put("chid", NBUtils.getCHID(sContext));
        params.put("udid", NBUtils.getSPUuid(sContext));
        params.put("time", "" + NBUtils.currentTimeStampSec());
        params.put("imei1", NBUtils.getImei1(sContext));
        params.put("imei2", NBUtils.getImei2(sContext));
        params.put("ua", NBUtils.getUa(sContext));
        params.put("mac", NBUtils.getMAC(sContext));
        params.put("meid", NBUtils.getMeid(sContext));
        params.put("uuid", NBUtils.getUUID());
        params.put("android_id", NBUtils.getAndroidId(sContext));
        params.put("oaid", NBMsa.getOAID(sContext));
        // The debug flag is added before signing, so it is covered by the sign.
        if (ConstNB.IS_DEBUG_MODEL)
            params.put("debug", "1");
        // Signed last so the sign covers every other entry; if the map already holds a sign from
        // an earlier call, that old value becomes part of the signed input here.
        params.put("sign", getSign(params));
        return params;
    }

    /**
     * 获取通用请求参数
     *
     * @param params          调用参数
     * @param isSignatureAgain 是否二次签名
     * @return 通用参数
     */
    protected static Map<String, String> getCommonReqParams(Map<String, String> params, boolean isSignatureAgain) {
        // Same fields as the one-argument form; the only difference is the optional removal of an
        // old sign below.
        params.put("game_id", ConstNB.GAME_ID);
        params.put("pf_key", ConstSDK.PF_KEY_TO_BELSANO);
        params.put("sdk_ver", ConstNB.VERSION);
        params.put("game_ver", NBUtils.getVersion(sContext));
        params.put("bundle_id", NBUtils.getBundleID(sContext));
        params.put("plat", "android");
        params.put("chid", NBUtils.getCHID(sContext));
        params.put("udid", NBUtils.getSPUuid(sContext));
        params.put("time", "" + NBUtils.currentTimeStampSec());
        params.put("imei1", NBUtils.getImei1(sContext));
        params.put("imei2", NBUtils.getImei2(sContext));
        params.put("ua", NBUtils.getUa(sContext));
        params.put("mac", NBUtils.getMAC(sContext));
        params.put("meid", NBUtils.getMeid(sContext));
        params.put("uuid", NBUtils.getUUID());
        params.put("android_id", NBUtils.getAndroidId(sContext));
        params.put("oaid", NBMsa.getOAID(sContext));
        if (ConstNB.IS_DEBUG_MODEL)
            params.put("debug", "1");
        // Removing the old sign keeps it out of the sorted input; post passes true when re-sending
        // after captcha verification, because the map still holds the first request's sign.
        if (isSignatureAgain)
            params.remove("sign");
        params.put("sign", getSign(params));
        return params;
    }

    /**
     * 获取签名
     *
     * @param reqParams 请求参数
     * @return 签名串
     */
    protected static String getSign(Map<String, String> reqParams) {
        try {

            // 1.将集合按照map的key排序，保证一致性
            Map<String, String> sortReqParams = NBUtils.sortMapByKey(reqParams);

            // 2.拼接字符串
            StringBuffer strSign = new StringBuffer("");
            for (Map.Entry<String, String> entry : sortReqParams.entrySet()) {
                // Entries with a null value are left out of the signed string entirely rather than
                // written as empty.
                if (entry.getValue() == null) continue;
                // Example: {ua=a b, time=100} after sorting gives time=100&ua=a+b&, since
                // URLEncoder turns a space into a plus sign.
                strSign.append(URLEncoder.encode(entry.getKey(), "UTF-8") + "="
                        + URLEncoder.encode(entry.getValue(), "UTF-8") + "&");
            }
            String tmpLessStr = "";
            // With no usable entries the buffer is empty and the empty string is what gets signed.
            if (strSign.length() > 1) {
                //去除strSign.toString()字符串最后多余的一个&
                tmpLessStr = strSign.substring(0, strSign.length() - 1);
            }

            // 3.拼接后再HmacMd5加密，获取签名
            String enCodeStr = NBUtils.HmacMd5(tmpLessStr, ConstNB.GAME_KEY);

            // An empty HMAC result is replaced by a fixed marker string, which is then sent as the
            // sign value.
            return (enCodeStr.isEmpty()) ? "SIGN-NOT-UNSUPPORTED" : enCodeStr;

        } catch (Exception e) {
            // Any exception from sorting, encoding or hashing yields another fixed marker instead
            // of propagating, so callers always get a non-null sign.
            return "URLENCODE-NOT-UNSUPPORTED";
        }
    }

    /**
     * 以get方式异步发送Json请求
     *
     * @param url         请求地址
     * @param params      请求参数
     * @param nbHTTPResult 服务器返回的json对象
     */
    protected void getJsonRequest(String url, Map<String, String> params, final NBHTTPResult nbHTTPResult) {
        Request<String> request = new StringRequest(url, RequestMethod.GET);
        request.add(params);
        // what is 0 for every request, so each listener is tied to its request only through this
        // anonymous instance.
        mRequestQueue.add(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                Logger.i("onSucceed:what/" + what + ",httpCode/" + response.responseCode() + ",httpBody:" + response.get());
                // Any non-200 status and any body that is not a JSON object are routed to
                // onFailed, so the caller gets onFailed(null) with no status or message.
                if (response.responseCode() != 200) {
                    onFailed(what, response);
                    return;
                }
                JSONObject jsonNB;
                try {
                    jsonNB = new JSONObject(response.get());
                } catch (Exception e) {
                    onFailed(what, response);
                    return;
                }
                nbHTTPResult.onSuccess(jsonNB);
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                nbHTTPResult.onFailed(null);
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    /**
     * post提交
     *
     * @param url          请求地址
     * @param params       请求参数
     * @param nbHTTPResult 服务器返回的json对象
     */
    protected void post(final String url, final Map<String, String> params, final NBHTTPResult nbHTTPResult) {

        Request<String> request = new StringRequest(url, RequestMethod.POST);
        request.add(params);
        mRequestQueue.add(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                Logger.i("onSucceed:what/" + what + ",httpCode/" + response.responseCode() + ",httpBody:" + response.get());
                JSONObject jsonNB = null;
                try {
                    // Default result of code 999, empty msg and empty data object; org.json
                    // accepts = as a key separator, so this parses. Each failure path below keeps
                    // code 999, so it reaches the final else branch.
                    jsonNB = new JSONObject("{\"code\"=999,\"msg\"=\"\",\"data\"={}}");
                    if (response.responseCode() != 200) {
                        // Example: HTTP 500 gives code 999, msg HTTP错误码:500 and data {}, which
                        // ends in nbHTTPResult.onFailed.
                        jsonNB.put("msg", "HTTP错误码:" + response.responseCode());
                    } else {
                        //解析服务器返回的字符串
                        JSONObject jsonHTTP = new JSONObject(response.get());
                        // getInt and getString throw if code or msg is missing or cannot be
                        // converted, which sends control to the outer catch.
                        jsonNB.put("code", jsonHTTP.getInt("code"));
                        jsonNB.put("msg", jsonHTTP.getString("msg"));
                        // data可能是对象，也可能是数组；没有data（或为null）时结果里也没有data
                        try {
                            jsonNB.put("data", jsonHTTP.getJSONObject("data"));
                        } catch (Exception e) {
                            jsonNB.put("data", jsonHTTP.optJSONArray("data"));
                        }
                    }
                } catch (Exception e) {
                    try {
                        // Rebuilt from scratch so fields already copied from a partly parsed reply
                        // are dropped; msg carries the raw body instead.
                        jsonNB = new JSONObject("{\"code\"=999,\"msg\"=\"\",\"data\"={}}");
                        jsonNB.put("msg", "JSON解析错误：" + response.get());
                    } catch (Exception ignored) {
                    }
                }
                // optInt gives 0 if code were absent, but every path above sets it.
                int nbCode = jsonNB.optInt("code");

                if (nbCode == 200) {
                    nbHTTPResult.onSuccess(jsonNB);
                } else if (nbCode == 887) {
                    //887需要极验人机验证，验证通过后重新请求
                    final JSONObject finalJsonNB = jsonNB;
                    // On success the captcha results are added to the same params map, and the
                    // request is re-signed and posted again with the same callback, so the caller
                    // only hears the outcome of the retry; a retry that again returns 887 starts
                    // another verification.
                    HumanVerification.startCustomFlow(sContext, jsonNB, new HumanVerification.VerificationInterface() {
                        @Override
                        public void onSuccess(String result) {
                            NBUtils.log(TAG, "VerificationInterface onSuccess:" + result);
                            Bundle bundleNB = NBUtils.parseJsonStringBundle(result);
                            //修改参数后，再次请求接口
                            params.put("captcha_challenge", bundleNB.getString("geetest_challenge"));
                            params.put("captcha_seccode", bundleNB.getString("geetest_seccode"));
                            params.put("captcha_validate", bundleNB.getString("geetest_validate"));
                            post(url, getCommonReqParams(params, true), nbHTTPResult);
                        }
                        @Override
                        public void onFailed(String result) {
                            // A failed verification reports the original 887 reply as the failure.
                            nbHTTPResult.onFailed(finalJsonNB);
                        }
                    });
                } else if (nbCode == 888) {
                    //Toast方式提示msg后回调失败
                    ToastUtil.showShortToastCenter(jsonNB.optString("msg"));
                    // The toast is shown and failure is reported at once, without waiting for the
                    // toast.
                    nbHTTPResult.onFailed(jsonNB);
                } else if (nbCode == 889) {
                    //弹窗方式提示msg，关闭弹窗后回调失败
                    final JSONObject finalJsonNB = jsonNB;
                    // Both dialog buttons report the same failure, so the caller hears back only
                    // after the user closes the dialog.
                    new PromptDialog(sContext).setPromptText(jsonNB.optString("msg")).setDetermineText("知道了").setViewWidth(290)
                            .setDialogClickListener(new PromptDialog.onLister() {
                                @Override
                                public void cancelCallback() {
                                    nbHTTPResult.onFailed(finalJsonNB);
                                }
                                @Override
                                public void determineCallback() {
                                    nbHTTPResult.onFailed(finalJsonNB);
                                }
                            }).show();
                } else {
                    nbHTTPResult.onFailed(jsonNB);
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // Reached on transport errors such as no network; the caller gets code 999 with a
                // network message instead of a server reply.
                try {
                    JSONObject resultFailed = new JSONObject("{\"code\"=999,\"msg\"=\"\",\"data\"={}}");
                    resultFailed.put("msg", "HTTP发送失败：请检查网络");
                    nbHTTPResult.onFailed(resultFailed);
                } catch (Exception e) {
                    // If building the JSON fails, the caller's callback is never invoked; only a
                    // log line is written.
                    NBUtils.log(TAG, "post:OnResponseListener:onFailed:因JSON异常失败，callback无法执行");
                }
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    /**
     * 下载
     */
    protected void download(String url, String path, String filename, DownloadListener downListener, boolean isDelOld) {

        // isDelOld is passed straight through as NoHttp's delete-old-file flag; path and filename
        // together name the target file.
        DownloadRequest downloadRequest = NoHttp.createDownloadRequest(url, path, filename, true, isDelOld);
        mDownloadQueue.add(0, downloadRequest, downListener); // 这里传入请求对象和监听，0是what用来区分下载。

    }

}
