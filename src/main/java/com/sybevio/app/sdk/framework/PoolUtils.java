/*
 * Static helpers the SDK calls with an activity. One applies the activity's locale to the
 * application resources. One reads manifest meta-data as text. One sends a blocking form POST over
 * HttpURLConnection and returns the response text. A public landscape flag sits here for any
 * caller to read or set.
 */
package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class PoolUtils {
    /**
     * Public and writable by any caller; starts false.
     */
    public static boolean isLandscape = false;

    /**
     * Applies the activity's language to the application context, so what the SDK shows through
     * that context follows the game's language.
     */
    public static void AdaptMultipleLanguages(Activity activity) {
        Resources resources = activity.getApplicationContext().getResources();
        Configuration configuration = resources.getConfiguration();
        // The activity's own locale goes into the app configuration, and updateConfiguration
        // applies it to the app resources.
        configuration.setLocale(activity.getResources().getConfiguration().locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * A <meta-data> value of the application in AndroidManifest.xml, as text (numbers included);
     * null when it is absent.
     */
    public static String getManifestMeta(Activity activity, String key) {
        try {
            // Without GET_META_DATA, metaData stays null.
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                // String.valueOf turns a non-text value into text, e.g. an int 5 becomes "5".
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the own package is not found, this is logged and treated like a missing key.
            PoolSdkLog.logException(e);
        }
        return null;
    }

    /**
     * Posts the params as a form and returns the body of a 200 answer; any other answer throws.
     * Runs on the calling thread.
     */
    static String post(String url, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Pairs are joined by &, with none before the first. E.g. {a=1, b=x y} gives
            // a=1&b=x+y, in the map's iteration order.
            if (form.length() > 0) {
                form.append('&');
            }
            // String.valueOf turns a null value into the text "null" instead of throwing.
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Ten-second connect and read limits make a silent server fail the call instead of
            // blocking it forever.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Turning on the request body makes HttpURLConnection send a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode sends the request and waits for the answer, so any non-200 code ends
            // the call here.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception(url + " answered " + connection.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // Reads until read signals the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            // The body is decoded as UTF-8 whatever charset the server names.
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs after success and after every throw, the non-200 one included.
            connection.disconnect();
        }
    }
}
