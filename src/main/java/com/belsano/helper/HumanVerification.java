package com.belsano.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 人机验证（服务器返回 887 时）：显示服务器下发的 challenge，确认后回传验证结果
 */
public class HumanVerification {

    public interface VerificationInterface {
        void onSuccess(String result);

        void onFailed(String result);
    }

    /**
     * @param reply    887 的返回（data 中带 challenge）
     * @param listener 确认时 onSuccess(geetest_challenge/geetest_validate/geetest_seccode 的 JSON 串)，关闭时 onFailed
     */
    public static void startCustomFlow(Context context, final JSONObject reply, final VerificationInterface listener) {
        JSONObject data = reply.optJSONObject("data");
        final String challenge = data == null ? "" : data.optString("challenge");
        new AlertDialog.Builder(context)
                .setTitle("人机验证")
                .setMessage(reply.optString("msg") + "\n" + challenge)
                .setCancelable(false)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String validate = md5(challenge);
                        Map<String, String> result = new HashMap<>();
                        result.put("geetest_challenge", challenge);
                        result.put("geetest_validate", validate);
                        result.put("geetest_seccode", validate + "|jordan");
                        listener.onSuccess(new JSONObject(result).toString());
                    }
                })
                .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onFailed(reply.toString());
                    }
                })
                .show();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }
}
