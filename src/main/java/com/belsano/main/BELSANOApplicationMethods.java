/*
 * Loads SDK settings into the static fields of ConstNB and ConstSDK, first from a properties
 * resource under META-INF on the classpath, and only when neither resource exists from the
 * application's manifest meta-data. init runs getMetaInfParams before getManifestParams, and the
 * first sets isUseInfParams so the second returns at once. Each group of properties is read in its
 * own try block, so a missing key or bad number stops only the rest of that group, and assignments
 * already made stay. In the manifest path, keys prefixed NB_SDK_ are mapped by reflection onto
 * same-named fields of ConstSDK.
 */
package com.belsano.main;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.belsano.helper.utils.NBUtils;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Properties;

/**
 * 获取META-INF配置文件或Manifest中参数
 */
public class BELSANOApplicationMethods {
    private final static String TAG = "BELSANOApplicationMethods";
    /**
     * Set from the IS_OPEN_LOG property, or copied from ConstSDK.IS_OPEN_LOG after the manifest
     * values are applied.
     */
    public static boolean IS_OPEN_LOG = false;
    /**
     * Becomes true as soon as either META-INF resource is found, even if reading it then fails,
     * and from then on getManifestParams does nothing.
     */
    private static boolean isUseInfParams = false;


    /**
     * The order matters: the META-INF read must run first because it decides whether the manifest
     * is read at all.
     */
    protected static void init(Context context) {
        getMetaInfParams(context);
        getManifestParams(context);
    }

    private static void getMetaInfParams(Context context){
        String file = "/META-INF/belsano.properties";
        String file_spare = "/META-INF/belsano.ini";
        // Resolved through the Context's runtime class, and the leading slash makes the path
        // absolute from the classpath root.
        URL fileURL = context.getClass().getResource(file);
        URL fileURL_spare = context.getClass().getResource(file_spare);
        // When both resources exist, the .properties file is the one loaded.
        if(fileURL != null || fileURL_spare != null){
            Log.d(TAG,"开始获取配置参数~");
            isUseInfParams = true;
            try {
                Properties props = new Properties();
                try (InputStream in = context.getClass().getResourceAsStream(fileURL != null ? file : file_spare)) {
                    props.load(in);
                }
                // 必要参数
                try{
                    // getProperty returns null for a missing key, so trim throws and the catch
                    // skips the remaining assignments of this group. Only the exact text "1" gives
                    // true, so "true" gives false.
                    ConstNB.IS_DEBUG_MODEL = props.getProperty("IS_DEBUG_MODEL").trim().equals("1");
                    ConstNB.GAME_ID = props.getProperty("NB_GAME_ID").trim();
                    ConstNB.GAME_KEY = props.getProperty("NB_GAME_KEY").trim();

                }catch(Exception e){
                    Log.e(TAG,"获取必要参数时异常："+e.getMessage());
                }

                // 自定义接口地址
                try {
                    String API_HOST = props.getProperty("API_HOST");
                    String EVENT_HOST = props.getProperty("EVENT_HOST");
                    // Absent or empty values leave the existing host defaults in place, and these
                    // values are not trimmed.
                    if (API_HOST != null && !API_HOST.equals("")) {
                        ConstNB.API_HOST = API_HOST;
                    }
                    if (EVENT_HOST != null && !EVENT_HOST.equals("")) {
                        ConstNB.EVENT_HOST = EVENT_HOST;
                    }

                    String APP_ID_OL = props.getProperty("APP_ID_OL");
                    if (APP_ID_OL != null && !APP_ID_OL.equals("")) {
                        ConstSDK.APP_ID_OL = APP_ID_OL;
                    }
                }catch (Exception e){
                    Log.e(TAG,"获取非必要参数时异常："+e.getMessage());
                }

                // 行为参数
                try {
                    IS_OPEN_LOG = props.getProperty("IS_OPEN_LOG").trim().equals("1");
                    ConstSDK.IS_OPEN_LOG = IS_OPEN_LOG;
                    ConstSDK.IS_SAVE_ACCOUNT_IMAGE = props.getProperty("IS_SAVE_ACCOUNT_IMAGE").trim().equals("1");
                    ConstSDK.IS_OPEN_PERMISSION = props.getProperty("IS_OPEN_PERMISSION").trim().equals("1");
                    ConstSDK.IS_OPEN_POP = props.getProperty("IS_OPEN_POP").trim().equals("1");
                    ConstSDK.IS_SPLASH_SCREEN = props.getProperty("IS_SPLASH_SCREEN").trim().equals("1");
                    ConstSDK.IS_OPEN_USER_AGREEMENT = props.getProperty("IS_OPEN_USER_AGREEMENT").trim().equals("1");
                    // parseInt throws NumberFormatException for a missing or non-numeric value,
                    // and being last in the group only this field is lost.
                    ConstSDK.TEST_AMOUNT_CP = Integer.parseInt(props.getProperty("TEST_AMOUNT_CP"));
                }catch (Exception e){
                    Log.e(TAG,"获取SDK配置参数时异常："+e.getMessage());
                }

                // sdk统计
                try {
                    // Read first in its group, so a bad amount here also skips all the statistics
                    // IDs below it.
                    ConstSDK.PAY_REAL_AMOUNT = Integer.parseInt(props.getProperty("PAY_REAL_AMOUNT"));
                    ConstSDK.TOUTIAO_APP_ID = props.getProperty("TOUTIAO_APP_ID").trim();
                    ConstSDK.GDT_ID = props.getProperty("GDT_ID").trim();
                    ConstSDK.GDT_KEY = props.getProperty("GDT_KEY").trim();
                    ConstSDK.KS_ID = props.getProperty("KS_ID").trim();
                    ConstSDK.KS_APP_NAME = props.getProperty("KS_APP_NAME").trim();
                }catch (Exception e){
                    Log.e(TAG,"获取统计SDK参数时异常："+e.getMessage());
                }
            }catch (Exception e){
                Log.d(TAG,"获取配置参数时异常："+e.getMessage());
            }
        }
    }

    private static void getManifestParams(Context context){
        // Manifest values are used only as a fallback when no META-INF resource was found.
        if(isUseInfParams){
            return;
        }
        Log.d(TAG,"开始获取清单参数~");
        // SDK配置参数
        try {
            // metaData is null when the application declares no meta-data, and the keySet call
            // then throws into the outer catch.
            Bundle nbConfig = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String prefixConfig = "NB_SDK_";
            // The instance is only passed to Field.set, which ignores it for static fields.
            ConstSDK cSDK = new ConstSDK();
            for(String key: nbConfig.keySet()){
                if(!key.startsWith(prefixConfig))continue;
                // For example NB_SDK_IS_OPEN_POP targets the field IS_OPEN_POP.
                String realKey = key.substring(prefixConfig.length());
                try{
                    // An unknown name, a value whose type does not fit the field, or a field not
                    // accessible here throws, and the per-key catch logs it so the other keys are
                    // still applied.
                    Field field = cSDK.getClass().getDeclaredField(realKey);
                    String fType = field.getGenericType().toString();
                    Object value = nbConfig.get(key);
                    // Only String fields are converted. A numeric meta-data value such as 123
                    // becomes "123", and other values are set as the Bundle holds them.
                    if(fType.equals("class java.lang.String")){
                        value = String.valueOf(value).trim();
                    }
                    field.set(cSDK,value);
                }catch (Exception e){
                    Log.e(TAG, "NBSDK参数配置有误:"+key);
                    e.printStackTrace();
                }
            }
            // Synced after the loop because NB_SDK_IS_OPEN_LOG may have changed
            // ConstSDK.IS_OPEN_LOG.
            IS_OPEN_LOG = ConstSDK.IS_OPEN_LOG;
            Log.d(TAG,"清单参数获取结束~");

            // NB配置参数
            try {
                // Game ID and key are loaded only when the debug flag key is present. getBoolean
                // yields false if the value is not a boolean.
                if(nbConfig.containsKey("NB_IS_DEBUG_MODEL")){
                    NBUtils.log(TAG,"核心参数开始加载...");
                    ConstNB.IS_DEBUG_MODEL = nbConfig.getBoolean("NB_IS_DEBUG_MODEL");
                    if(nbConfig.containsKey("NB_GAME_ID")) {
                        // getInt yields 0 when the value is not stored as an integer, so the game
                        // ID then becomes "0".
                        ConstNB.GAME_ID = String.valueOf(nbConfig.getInt("NB_GAME_ID")).trim();
                    }
                    if(nbConfig.containsKey("NB_GAME_KEY")) {
                        // getString yields null for a non-string value, and trim then throws into
                        // the catch below.
                        ConstNB.GAME_KEY = nbConfig.getString("NB_GAME_KEY").trim();
                    }
                    NBUtils.log(TAG,"核心参数加载结束.");
                }
            }catch (Exception e){
                Log.e(TAG, "sdk核心参数加载异常.");
            }
        }catch (Exception e){
            Log.d(TAG,"获取清单参数时发生异常:"+e.getMessage());
        }

    }

}
