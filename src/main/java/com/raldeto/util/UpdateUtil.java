/*
 * Fetches the version manifest "<cdn>/<version>/<version>.json" and sorts its entries into files
 * that still need downloading. Each manifest key maps to a version number. Sound, db and story
 * entries missing from downloadContent go to the shared soundAndDbList whatever their version;
 * other entries newer than nativeVersion and missing from mustDownloadContent go to a list handed
 * to YAPlatform.updateResList, with language files kept only for the current language. checkUpdate
 * returns at once, and both lists are filled later by the HttpUtil listener.
 */
package com.raldeto.util;

import android.util.Log;

import com.raldeto.king.YAPlatform;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtil {
    /**
     * Cleared at each check and refilled on the main thread when the manifest arrives.
     */
    public static ArrayList<String> soundAndDbList = new ArrayList<String>();

    public static void checkUpdate(final int nativeVersion, final int version, final String downloadContent, final String mustDownloadContent) {
        Log.i(CommonUtil.GAME_TAG, String.format("checkUpdate: nativeVersion=%d version=%d", nativeVersion, version));

        soundAndDbList.clear();
        final ArrayList<String> allResList = new ArrayList<String>();
        final ArrayList<String> updateResList = new ArrayList<String>();
        // Example: version 12 requests "<cdn>/12/12.json".
        String url = String.format("%s/%d/%d.json", CommonUtil.getCdnUrl(), version, version);

        requestVersionData(url, new HttpUtil.HttpListener() {
            @Override
            public void onListener(String verData) {
                Log.i(CommonUtil.GAME_TAG, String.format("Latest version %d data:%s", version, verData));
                try {
                    JSONObject jsonObject = new JSONObject(verData);
                    Iterator<String> iterator = jsonObject.keys();
                    String langPath = YAPlatform.getLang();
                    Log.i(CommonUtil.GAME_TAG, "mustDownloadContent:"+mustDownloadContent);
                    Log.i(CommonUtil.GAME_TAG, "langPath:"+langPath);
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // A non-numeric value throws JSONException, which ends the whole loop, so
                        // updateResList is not called.
                        int value = jsonObject.getInt(key);
                        // Keys starting with "/" get "resource" prefixed: key "/db/a.db" with
                        // value 7 gives "7/resource/db/a.db", while key "lang/x" gives "7/lang/x".
                        String filePath = String.format("%d/%s", value, "resource" + key);

                        if (key.indexOf("/") != 0) {
                            filePath = String.format("%d/%s", value, key);
                        }

                        boolean isSoundAndDb = false;
                        boolean isStory = false;
                        boolean isLangPath = false;

                        // Each test matches anywhere in the path, and the sound, db and story
                        // branch is checked first, so it wins over the language test.
                        if (filePath.indexOf("resource/db/") >= 0 || filePath.indexOf("resource/sound/") >= 0) {
                            isSoundAndDb = true;
                        }
                        if (filePath.indexOf("resource/res/") >= 0 || filePath.indexOf(langPath+"/config/sound/") >= 0) {
                            isStory = true;
                        }
                        if (filePath.indexOf("resource/lang/") >= 0 || filePath.indexOf("config.cfg") >= 0
                                || filePath.indexOf("init.cfg") >= 0 || filePath.indexOf("default.res.json") >= 0) {
                            isLangPath = true;
                        }

                        allResList.add(key);

                        if (isSoundAndDb || isStory) {

                            // Presence is a substring test on the whole string, so a path
                            // contained in a longer listed path also counts as present.
                            if (downloadContent.indexOf(filePath) < 0) {
                                soundAndDbList.add(filePath);
                            }

                        } else {

                            if (value > nativeVersion) {

                                if (!isLangPath) {

                                    if (mustDownloadContent.indexOf(filePath) < 0) {
                                        updateResList.add(filePath);
                                    }

                            } else {
                                    // Only update language files of the current language
                                    if (filePath.indexOf("/" + langPath + "/") < 0
                                            && filePath.indexOf(langPath + "config.cfg") < 0
                                            && filePath.indexOf(langPath + "init.cfg") < 0) {
                                        continue;
                                    }

                                    if (mustDownloadContent.indexOf(filePath) < 0) {
                                        updateResList.add(filePath);
                                    }
                                }
                            }
                        }
                    }

                    // A JSON error skips this call and leaves soundAndDbList holding only the
                    // entries added before the error.
                    YAPlatform.updateResList(updateResList);
                } catch (JSONException e) {
                    Log.i(CommonUtil.GAME_TAG, e.getMessage());
                }
            }
        });
    }

    private static void requestVersionData(final String url, final HttpUtil.HttpListener httpListener) {
        // Each call starts its own thread so checkUpdate does not block; HttpUtil.reqHttp decides
        // when and on which thread the listener runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(CommonUtil.GAME_TAG, "version url:" + url);
                HttpUtil.reqHttp(url, httpListener);
            }
        }).start();
    }

}
