/*
 * Boots a game that runs as a local page inside a WebView. A worker thread prepares a res folder
 * in internal storage, copying the bundled assets again whenever the packaged base version differs
 * from the one stored in gk_version.conf. It then either initialises the SDK or requests the
 * channel config. The version in that config is compared with per-language version keys to decide
 * between loading the game at once or running the update check. The public download methods keep
 * the record files, the progress bar and the version map in step. UI changes from worker threads
 * go through runOnUiThread or the handler.
 */
package com.raldeto.king;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldeto.sdk.U8SDK;
import com.raldeto.util.CommonUtil;
import com.raldeto.util.DownloadUtil;
import com.raldeto.util.FileUtil;
import com.raldeto.util.HttpUtil;
import com.raldeto.util.ImmersiveModeUtil;
import com.raldeto.util.UpdateUtil;

import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the loading overlay, the progress bar, the WebView and the download bookkeeping in fields
 * shared by the UI thread and worker threads.
 */
public class MainActivity extends FragmentActivity {
    private final String TAG = "MainActivity";
    private WebView webView = null;
    private RelativeLayout rlLoadingParent = null;
    private RelativeLayout rlLoading = null;
    private RelativeLayout rlProgressParent = null;
    private RelativeLayout rlProgress = null;
    private TextView tvProgressTips = null;
    private ImageView ivProgress = null;
    private TextView tvProgress = null;
    /**
     * Created in onCreate without a Looper argument, so it is bound to the main thread; startGame
     * can therefore be called from a worker thread and still load the page on the UI thread.
     */
    private Handler handler = null;

    private String APP_ID = "YOUR_APP_ID";
    private String APP_KEY = "YOUR_APP_KEY";
    private View mainView = null;
    private TextView tvTips = null;

    /**
     * Root folder for game files, set in init as the files dir plus "res"; startDownload and
     * deleteRes resolve relative paths against it, so both rely on init having run first.
     */
    private String gamePath = "";

    private final String FILE_DOWNLOAD_NAME = "gk_download.conf";
    private final String FILE_MUSTDOWNLOAD_NAME = "gk_mustDownload.conf";
    private final String FILE_VERSION_NAME = "gk_version.conf";
    private final String FILE_LANG_NAME = "gk_lang.conf";
    /**
     * Keys seen in this code are initNativeVer plus per-language keys such as twNativeVersion and
     * twOtherResVersion, all stored as decimal strings and written back in full by
     * writeVersionContent.
     */
    private Map<String, String> verMap = null;
    private Map<String, String> langMap = null;
    /**
     * Number of distinct download URLs in the latest startDownload batch; updateProgress divides
     * by it to size the bar.
     */
    private int downloadFileCount = 0;
    /**
     * In-memory copies of the two download record files, first filled in requestGameData's HTTP
     * callback; writeDownloadContent and getDownloadContent must not run before that or these are
     * still null.
     */
    private StringBuffer downloadContentBuf = null;
    private StringBuffer mustDownloadContentBuf = null;

    /**
     * Drives the tip text; the value is replaced on every refreshLoadingState call.
     */
    private LoadingState currentLoadingState = LoadingState.UNZIP;

    /**
     * Declaration order matches the index of each tip in refreshLoadingState's arrays, so a
     * reorder here must be mirrored there.
     */
    private enum LoadingState {
        UNZIP, LOAD_CHANNEL, CHECK_UPDATE, UPDATE_RES, LOAD_GAME;
    }

    NetWorkBroadcastReceiver myReceiver = null;

    String apiUrl = "";
    /**
     * Downloaded-resource version for the current language, read from verMap when the channel
     * config arrives; 0 when no key exists yet.
     */
    private int nativeVersion = 0;
    private String curLang = "";
    /**
     * Incremented on every language change and appended to each download map value, so
     * DownloadUtil can tell batches started under different languages apart.
     */
    private int startNo = 0;

    /**
     * Version prefixes taken from index.html and manifest.json paths in startDownload. The
     * download URLs for those two files drop the prefix, so writeDownloadContent uses these values
     * to record them with a version again.
     */
    private int indexVer = 0;
    private int manifestVer = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Layouts and view ids are looked up by name at runtime, not through R constants, so
        // renaming a resource breaks these lookups only when the app runs.
        int resId = getResources().getIdentifier("activity_main", "layout", getPackageName());
        mainView = LayoutInflater.from(this).inflate(resId, null);
        setContentView(mainView);
        InputMethodHelper.assistActivity(this);
        ImmersiveModeUtil.setImmersiveMode(getWindow().getDecorView());

        scaleBg();

        rlLoadingParent = (RelativeLayout) mainView.findViewById(getResources().getIdentifier("ya_rlLoadingParent", "id", getPackageName()));
        rlLoading = (RelativeLayout) mainView.findViewById(getResources().getIdentifier("ya_rlLoading", "id", getPackageName()));
        webView = (WebView) mainView.findViewById(getResources().getIdentifier("ya_webview", "id", getPackageName()));
        tvTips = (TextView) mainView.findViewById(getResources().getIdentifier("ya_tvTips", "id", getPackageName()));

        rlProgressParent = (RelativeLayout) mainView.findViewById(getResources().getIdentifier("ya_rlProgressParent", "id", getPackageName()));
        rlProgress = (RelativeLayout) mainView.findViewById(getResources().getIdentifier("ya_rlProgress", "id", getPackageName()));
        tvProgressTips = (TextView) mainView.findViewById(getResources().getIdentifier("ya_tvProgressTips", "id", getPackageName()));
        ivProgress = (ImageView) mainView.findViewById(getResources().getIdentifier("ya_ivProgress", "id", getPackageName()));
        tvProgress = (TextView) mainView.findViewById(getResources().getIdentifier("ya_tvProgress", "id", getPackageName()));

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);

        // Exposes a YAPlatform instance to page scripts under the name AndroidJS.
        webView.addJavascriptInterface(new YAPlatform(), "AndroidJS");

        handler = new Handler() {
            public void handleMessage(Message msg) {
                // Message 0 is the only one handled; startGame sends it once the files are ready.
                if(msg.what == 0){
                    String model = android.os.Build.MODEL; //获取当前设备型号
                    // The device model is appended as a dv query parameter to the URL built from
                    // the local game path.
                    String gameUrl = CommonUtil.getNativeGameUrl(gamePath) + "&dv=" + model;
                    Log.i(CommonUtil.GAME_TAG, "webView gameUrl: " + gameUrl);
                    webView.loadUrl(gameUrl);

                    // Stores the language chosen at this point, which may have been changed
                    // through saveLang since init wrote it.
                    if(curLang != null && !curLang.equals("")) {
                        writeLangContent(curLang);
                    }

                    // Without an SDK the overlay is hidden as soon as the page starts loading.
                    if(!CommonUtil.hasSdk()) {
                        removeLoadingView();
                    }
                }
            }
        };

        // The parsed params are handed to CommonUtil before the init thread is started.
        loadAssetsConfig(this, "param.conf");
        appendAnimation();

        // Asset copying and file reads happen off the UI thread; init switches back to it with
        // runOnUiThread before touching the SDK.
        new Thread(new Runnable() {
            public void run() {
                init();
            }
        }).start();
    }

    // 注册网络监听广播
    private void regReceiver() {
        // The null check makes repeated calls harmless, for example when reloadGame calls
        // requestGameData again.
        if (myReceiver == null) {
            myReceiver = new NetWorkBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(myReceiver, filter);
        }
    }

    // 取消网络监听广播
    private void unRegReceiver() {
        // Clears the field only after a successful unregister; an exception is printed and the
        // field keeps its old value.
        if (null != myReceiver) {
            try {
                Log.i(CommonUtil.GAME_TAG, "unRegReceiver...");
                unregisterReceiver(myReceiver);
                myReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the worker thread from onCreate. It sets up gamePath and curLang, and when needed
     * reseeds files and versions from the assets, before initSdk runs on the UI thread.
     */
    private void init() {
        gamePath = getFilesDir() + File.separator + "res";
        File file = new File(gamePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        langMap = FileUtil.readFile(this, FILE_LANG_NAME);
        String lang = langMap.get("userLang");
        // A saved userLang wins; otherwise the device language is mapped by getLocalLang and saved
        // at once, so later starts reuse it.
        if(lang != null) {
            curLang = lang;
        } else {
            curLang = getLocalLang();
            writeLangContent(curLang);
        }

        verMap = FileUtil.readFile(this, FILE_VERSION_NAME);
        Log.i(CommonUtil.GAME_TAG, "verMap: " + verMap);

        String lastInitNativeVer = verMap.get("initNativeVer");
        int initNativeVer = CommonUtil.getInitNativeVer();
        String[] packLangs = CommonUtil.getPackLangs();

        Log.i(CommonUtil.GAME_TAG, "initNativeVer: " + initNativeVer);
        Log.i(CommonUtil.GAME_TAG, "packLangs[0]: " + packLangs[0]);

        // Reseeds when nothing was recorded or the packaged base version changed. For example,
        // stored "3" and packaged 4 copies the assets again and sets NativeVersion to 4 for every
        // packaged language.
        if (lastInitNativeVer == null || initNativeVer != Integer.parseInt(lastInitNativeVer)) {
            //拷贝assets至应用内部
            setLoadingState(LoadingState.UNZIP);

            long time1 = System.currentTimeMillis();
            // The record files are copied from assets along with res, so records from an older
            // base are replaced with the packaged ones.
            FileUtil.copyAssets(this, "res", gamePath);
            FileUtil.copyAssetsConf(this, FILE_DOWNLOAD_NAME, "" + getFilesDir());
            FileUtil.copyAssetsConf(this, FILE_MUSTDOWNLOAD_NAME, "" + getFilesDir());
            long time2 = System.currentTimeMillis();
            Log.i(CommonUtil.GAME_TAG, "copy time: " + (time2 - time1));

            Log.i(CommonUtil.GAME_TAG, "lastInitNativeVer: " + lastInitNativeVer);

            for(String lg: packLangs) {
                Log.i(CommonUtil.GAME_TAG, "packLangs include: " + lg);
                // Marks the packaged languages as being at the base version. Languages not in the
                // package get no key, so requestGameData reads their native version as 0.
                verMap.put(lg + "NativeVersion", initNativeVer + "");
            }

            verMap.put("initNativeVer", initNativeVer + "");
            writeVersionContent();
        }

        runOnUiThread(new Runnable() {
            public void run() {
                initSdk();
            }
        });
    }

    private void initSdk() {
        // Without an SDK the static YAPlatform context is set here and the channel request starts
        // at once; with one, YAPlatform.init receives the activity instead.
        if(!CommonUtil.hasSdk()) {
            Log.i(CommonUtil.GAME_TAG, "noSdk");
            YAPlatform.context = this;

            requestGameData();
        } else {
            Log.i(CommonUtil.GAME_TAG, "hasSdk");
            YAPlatform.init(this);
        }
    }

    /**
     * Safe to call from any thread; the update is posted to the UI thread.
     */
    private void setLoadingState(final LoadingState loadingState){
        runOnUiThread(new Runnable() {
            public void run() {
                refreshLoadingState(loadingState);
            }
        });
    }

    private void refreshLoadingState(LoadingState loadingState){
        currentLoadingState = loadingState;
        // English tips are the default; only curLang "cn" or "tw" swaps in the Chinese sets. Each
        // array is indexed by LoadingState order.
        String[] tips = {"Extracting files, please wait...", "Loading config, please wait...", "Checking updates, please wait...", "Updating files, please wait...", "Loading,please wait..." };

        if(curLang.equals("cn")) {
            tips = new String[]{"正在提取文件，请稍候...", "正在加载配置，请稍候...", "正在检查更新，请稍候...", "正在更新文件，请稍候...", "正在加载游戏，请稍候..."};
        } else if(curLang.equals("tw")) {
            tips = new String[]{"正在讀取檔案，請稍候...", "正在載入配置，請稍候...", "正在檢查更新，請稍候...", "正在更新檔案，請稍候...", "正在載入遊戲，請稍候..."};
        }

        switch(loadingState){
            case UNZIP:
                tvTips.setText(tips[0]);
                break;
            case LOAD_CHANNEL:
                tvTips.setText(tips[1]);
                break;
            case CHECK_UPDATE:
                tvTips.setText(tips[2]);
                break;
            case UPDATE_RES:
                // The update tip goes to the progress panel's own text view, because the lines
                // below hide the plain loading panel in this state.
                tvProgressTips.setText(tips[3]);
                break;
            case LOAD_GAME:
                tvTips.setText(tips[4]);
                // Network monitoring stops once the game page is about to load.
                unRegReceiver();
                break;
        }

        // Exactly one of the two panels is visible: the progress panel for UPDATE_RES, the plain
        // loading panel for every other state.
        if(loadingState == LoadingState.UPDATE_RES) {
            rlLoading.setVisibility(View.GONE);
            rlProgressParent.setVisibility(View.VISIBLE);
        } else {
            rlLoading.setVisibility(View.VISIBLE);
            rlProgressParent.setVisibility(View.GONE);
        }
    }

    /**
     * Rewrites the whole version file from verMap as key=value lines, in the map's iteration
     * order, using write mode 0.
     */
    private void writeVersionContent() {
        String versionContent = "";
        Iterator<String> iter = verMap.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            String value = verMap.get(key);
            versionContent += key + "=" + value + "\n";
        }

        FileUtil.writeFile(this, FILE_VERSION_NAME, versionContent, 0);
        Log.i(CommonUtil.GAME_TAG, "versionContent: " + versionContent);
    }

    /**
     * Records one downloaded path in the record file and in the matching buffer, replacing any
     * earlier entry for the same file. Example: the buffer holds "12/img/a.png\n" and the new path
     * is "15/img/a.png". The unversioned part "/img/a.png" is cut out, leaving "12\n", then
     * "15/img/a.png\n" is appended. replaceDownloadContent later drops the bare "12" line.
     */
    public void writeDownloadContent(String fileDownloadPath, boolean isMustDownload) {
        String filePathNoVersion = "";
        // Everything from the first slash on is the unversioned path; a path without a slash gets
        // one added in front, so "a.png" becomes "/a.png".
        int idx = fileDownloadPath.indexOf("/");
        if(idx >= 0) {
            filePathNoVersion = fileDownloadPath.substring(idx);
        } else {
            filePathNoVersion = "/" + fileDownloadPath;
        }

        // Done after filePathNoVersion is worked out. For example, with indexVer 12 any path
        // containing index.html is recorded as "12/index.html".
        if(fileDownloadPath.contains("index.html") && indexVer > 0) {
            fileDownloadPath = indexVer + "/index.html";
        } else if(fileDownloadPath.contains("manifest.json") && manifestVer > 0) {
            fileDownloadPath = manifestVer + "/manifest.json";
        }

        if(isMustDownload) {
            // Must-download entries go to both files: this one first, then the general record
            // below.
            FileUtil.writeFile(this, FILE_MUSTDOWNLOAD_NAME, fileDownloadPath + "\n", 32768);

            // Only the first occurrence is removed, and matching is by substring, so the
            // unversioned path must not also occur inside another entry.
            int pos = mustDownloadContentBuf.indexOf(filePathNoVersion);
            if(pos >= 0) {
                mustDownloadContentBuf.delete(pos, pos + filePathNoVersion.length());
            }
            mustDownloadContentBuf.append(fileDownloadPath + "\n");
        }

        FileUtil.writeFile(this, FILE_DOWNLOAD_NAME, fileDownloadPath + "\n", 32768);

        int pos = downloadContentBuf.indexOf(filePathNoVersion);
        if(pos >= 0) {
            downloadContentBuf.delete(pos, pos + filePathNoVersion.length());
        }
        downloadContentBuf.append(fileDownloadPath + "\n");
    }

    // 重写下载记录文件，去掉空行和纯数字行
    public void replaceDownloadContent(boolean isMustDownload) {
        String contentStr = "";
        String fileName = "";
        if(isMustDownload) {
            contentStr = mustDownloadContentBuf.toString();
            fileName = FILE_MUSTDOWNLOAD_NAME;
        } else {
            contentStr = downloadContentBuf.toString();
            fileName = FILE_DOWNLOAD_NAME;
        }

        contentStr = contentStr.replace("\n", "##");
        String cleanedContent = "";
        String[] lines = contentStr.split("##");
        for (int i = 0; i < lines.length; i++) {
            // All-digit lines are the version prefixes left behind when writeDownloadContent cuts
            // out an older entry.
            if (lines[i] == null || lines[i].equals("") || lines[i].matches("^[0-9]*$"))
                continue;
            cleanedContent += lines[i] + "\n";
        }
        Log.i(CommonUtil.GAME_TAG, "replaceDownloadContent: " + fileName + "\n" + cleanedContent);
        FileUtil.writeFile(this, fileName, cleanedContent, 0);
    }

    private void checkPermission(){
        if(android.os.Build.VERSION.SDK_INT >= 23){
            String[] permissions = {};

            for( int i=0; i < permissions.length; i++ ) {
                int state = ContextCompat.checkSelfPermission(this, permissions[i]);
                if (state != PackageManager.PERMISSION_GRANTED) {
                    // 请求权限
                    ActivityCompat.requestPermissions(this, permissions, 200);
                    break;
                }
            }
        }
    }

    /**
     * Starts the channel config request. Called from initSdk when there is no SDK, and from
     * reloadGame.
     */
    public void requestGameData() {
        regReceiver();
        setLoadingState(LoadingState.LOAD_CHANNEL);

        // The analytics event and SDK language are sent before the request, using the device
        // locale rather than curLang.
        YAPlatform.trackEvent("{\"eventType\":\"af_res_start\"}");
        Locale locale = getResources().getConfiguration().locale;
        YAPlatform.changeSDKLang(locale.toString());

        new Thread(new Runnable() {
            public void run() {
                String channelKey = "publish";
                if(CommonUtil.hasSdk()) {
                    // API base lookup order with an SDK: the match.url field of the area JSON,
                    // then the channel URL, then CommonUtil's default. apiUrl is set to null first
                    // so each fallback can test whether an earlier step found a value.
                    channelKey = YAPlatform.getChannelKey();

                    apiUrl = null;
                    String areaMsg = YAPlatform.getAreaMsg();
                    Log.i(CommonUtil.GAME_TAG, "areaMsg:" + areaMsg);
                    if(areaMsg != null && !areaMsg.equals("")) {
                        try {
                            JSONObject jsonMsg = new JSONObject(areaMsg);
                            if(jsonMsg.has("match")) {
                                JSONObject jsonMatch = jsonMsg.getJSONObject("match");
                                if(jsonMatch.has("url")) {
                                    apiUrl = jsonMatch.getString("url");
                                    CommonUtil.setAreaUrl(apiUrl);
                                }
                            }
                        } catch(Exception e) {
                            // A malformed area message is only logged; the fallbacks below still
                            // run.
                            Log.i(CommonUtil.GAME_TAG, e.getMessage());
                        }
                    }

                    if(apiUrl == null) {
                        apiUrl = YAPlatform.getChannelUrl();
                        CommonUtil.setAreaUrl(apiUrl);
                    }

                    if(apiUrl == null) {
                        apiUrl = CommonUtil.getApiUrl();
                    }
                } else {
                    // Without an SDK the channel key stays "publish" and the base URL is fixed.
                    apiUrl = "https://static.game.example:8007";
                    CommonUtil.setAreaUrl(apiUrl);
                }

                // The current time in milliseconds is appended as the query string, so each
                // request URL is different.
                String configUrl = String.format("%s/server/%s/channel.json?%s", apiUrl, channelKey, (new Date()).getTime());
                Log.i(CommonUtil.GAME_TAG, "channelUrl:" + configUrl);

                HttpUtil.reqHttp(configUrl, new HttpUtil.HttpListener() {
                    public void onListener(String message) {

                        Log.i(CommonUtil.GAME_TAG, "channelData: " + message);

                        try {
                            JSONObject jsonObject = new JSONObject(message);
                            CommonUtil.setInitDatas(jsonObject);

                            String cdnUrl = jsonObject.getString("cdn_url");
                            CommonUtil.setCdnUrl(cdnUrl);

                            int version = jsonObject.getInt("version");
                            CommonUtil.setVersion(version);

                            // Versions are tracked per language. For example, curLang "tw" reads
                            // twNativeVersion.
                            String langVersion = verMap.get(curLang + "NativeVersion");
                            if(langVersion != null) {
                                nativeVersion = Integer.parseInt(langVersion);
                            } else {
                                nativeVersion = 0;
                            }

                            String otherResVersion = verMap.get(curLang + "OtherResVersion");
                            CommonUtil.setNativeVersion(nativeVersion);

                            String downloadContent = FileUtil.readFileContent(MainActivity.this, FILE_DOWNLOAD_NAME);
                            String mustDownloadContent = FileUtil.readFileContent(MainActivity.this, FILE_MUSTDOWNLOAD_NAME);
                            // The record buffers are rebuilt from the files on every channel
                            // response, including after reloadGame.
                            downloadContentBuf = new StringBuffer(downloadContent);
                            mustDownloadContentBuf = new StringBuffer(mustDownloadContent);

                            Log.i(CommonUtil.GAME_TAG, "nativeVersion:" + nativeVersion + " otherResVersion:" + otherResVersion + " version:" + version);

                            // Goes straight to the game only when both the native and the
                            // other-resource versions equal the server version. For example,
                            // native 7, other 6 and server 7 still runs the update check.
                            if (nativeVersion == version && otherResVersion != null && version == Integer.parseInt(otherResVersion)) {
                                startGame();
                            } else {
                                setLoadingState(LoadingState.CHECK_UPDATE);
                                UpdateUtil.checkUpdate(nativeVersion, version, downloadContent, mustDownloadContent);
                            }
                        } catch (JSONException e) {
                            Log.i(CommonUtil.GAME_TAG, e.getMessage());
                            // Parse failures in the config, including a missing cdn_url or
                            // version, lead to the network dialog.
                            myReceiver.showDialog(MainActivity.this, "Network disconnected. Please check it and try again.");
                        }

                    }
                });
            }
        }).start();
    }

    /**
     * Posts message 0 so the page loads on the UI thread whatever thread calls this.
     */
    public void startGame() {
        Log.i(CommonUtil.GAME_TAG, "startGame...");

        setLoadingState(LoadingState.LOAD_GAME);
        handler.sendEmptyMessage(0);
    }

    /**
     * Downloads a list of files from the CDN into gamePath. showState "1" means a visible download
     * that ends in startGame; any other value is a background download.
     */
    public void startDownload(String pathData, String showState) {
        // 下载前需要重置下startNo
        DownloadUtil.refreshStartNo(startNo);
        boolean isShowProgress = "1".equals(showState);

        if(isShowProgress) {
            setProgressVisibility(true);
        }

        Log.i(CommonUtil.GAME_TAG, "startDownload...");
        // Expects a bracketed, comma-separated list such as "[12/index.html, 15/img/ui/a.png]"; an
        // empty list gives no entries.
        String pathList = pathData.replace("[","").replace("]","");
        Log.i(CommonUtil.GAME_TAG, "pathData..." + pathList);

        // Reset before every batch, so values from an earlier batch never affect how this batch is
        // recorded.
        indexVer = 0;
        manifestVer = 0;
        String[] filePaths = pathList.trim().equals("") ? new String[0] : pathList.split(",");
        Map<String, String> downloadMap = new HashMap<String, String>();
        for (int i = 0; i < filePaths.length; i++) {
            String filePath = filePaths[i];
            // The URL trims the entry, but the index arithmetic below uses the untrimmed entry,
            // which may start with a space after a comma.
            String fileDownloadPath = CommonUtil.getCdnUrl() + "/" + filePath.trim();

            // For " 15/img/ui/a.png": the first slash is at 3, so startIndex is 4 and endIndex is
            // 10. The file goes to gamePath/img/ui. For "12/index.html" startIndex is 3 and
            // endIndex is 2, so it goes to gamePath itself.
            int startIndex = filePath.indexOf("/") + 1;
            int endIndex = filePath.lastIndexOf("/");
            String fileOutputPath = "";
            if (startIndex >= endIndex) {
                fileOutputPath = gamePath;

                if(filePath.contains("index.html")) {
                    fileDownloadPath = CommonUtil.getCdnUrl() + "/index.html";
                    // index.html is fetched without its prefix, and the prefix ("12" here, spaces
                    // removed) is kept in indexVer for writeDownloadContent.
                    indexVer = Integer.parseInt(filePath.substring(0, (startIndex - 1)).replaceAll(" ", ""));
                }

                if(filePath.contains("manifest.json")) {
                    fileDownloadPath = CommonUtil.getCdnUrl() + "/manifest.json";
                    manifestVer = Integer.parseInt(filePath.substring(0, (startIndex - 1)).replaceAll(" ", ""));
                }
            } else {
                fileOutputPath = gamePath + "/" + filePath.substring(startIndex, endIndex);
            }

            // Keyed by URL, so duplicate entries collapse and downloadFileCount counts distinct
            // URLs. The value packs the output folder and startNo, separated by "####".
            downloadMap.put(fileDownloadPath, fileOutputPath + "####" + startNo);
        }

        downloadFileCount = downloadMap.size();
        Log.i(CommonUtil.GAME_TAG, "downloadMap:" + downloadMap.toString());
        Log.i(CommonUtil.GAME_TAG, "totalDownloadCount: " + downloadMap.size());
        if(downloadFileCount > 0) {
            if(isShowProgress) {
                setLoadingState(LoadingState.UPDATE_RES);
            }
            DownloadUtil.batch(downloadMap, isShowProgress);
        }

        Log.i(CommonUtil.GAME_TAG, "isShowProgress: " + isShowProgress);
        Log.i(CommonUtil.GAME_TAG, " getDownloadedCount: " + DownloadUtil.getDownloadedCount() + "  needDownloadFileCount: " + downloadFileCount);
        // The visible path rewrites both record files and, when every file arrived, raises
        // NativeVersion. The background path rewrites only the general record and raises
        // OtherResVersion. requestGameData needs both to match before it skips the update check.
        if (isShowProgress) {
            replaceDownloadContent(true);
            replaceDownloadContent(false);

            // The count is compared right after batch returns; if it differs, the version keys
            // stay as they were and the next start checks again.
            if (DownloadUtil.getDownloadedCount() == downloadFileCount) {
                verMap.put(curLang + "NativeVersion", CommonUtil.getVersion() + "");
                writeVersionContent();
            }

            setProgressVisibility(false);
            startGame();
        } else {
            replaceDownloadContent(false);

            if (DownloadUtil.getDownloadedCount() == downloadFileCount) {
                verMap.put(curLang + "OtherResVersion", CommonUtil.getVersion() + "");
                writeVersionContent();
            }
        }
    }

    private void setProgressVisibility(final boolean isShow){
        runOnUiThread(new Runnable() {
            public void run() {
                if(isShow) {
                    rlProgressParent.setVisibility(View.VISIBLE);
                } else {
                    rlProgressParent.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Scales the bar and the percent text by downloadCount out of getDownloadFileCount. For
     * example, 3 of 12 on a 400 px track gives 100 px and "25%".
     */
    public void updateProgress(final int downloadCount){
        runOnUiThread(new Runnable() {
            public void run() {
                int downloadFileCount = getDownloadFileCount();

                ViewGroup.LayoutParams params = ivProgress.getLayoutParams();
                params.width = (int) (rlProgress.getWidth() * ((float) downloadCount /downloadFileCount));
                ivProgress.setLayoutParams(params);

                // The cast truncates, so 1 of 3 shows 33%.
                int progress = (int)(((float) downloadCount / downloadFileCount) * 100);
                Log.i(CommonUtil.GAME_TAG, "progress: " + progress);
                String progressPercent = progress + "%";
                tvProgress.setText(progressPercent);
            }
        });
    }

    /**
     * Paths are relative to gamePath. Empty entries are skipped, and a missing file or a failed
     * delete is only logged, so the loop always continues.
     */
    public void deleteRes(ArrayList<String> deleteResList){
        Log.i(CommonUtil.GAME_TAG, "delete file num:" + deleteResList.size());
        for (int i=0; i<deleteResList.size(); i++){
            String deleteResPath = deleteResList.get(i);
            if("".equals(deleteResPath)){
                continue;
            }

            String filePath = gamePath + "/" + deleteResPath;
            File file = new File(filePath);
            if (file.exists()) {
                try {
                    if(file.delete()) {
                        Log.i(CommonUtil.GAME_TAG, "delete success:" + filePath);
                    } else {
                        Log.i(CommonUtil.GAME_TAG, "delete Failed:" + filePath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.i(CommonUtil.GAME_TAG, "delete filePath not exist:" + filePath);
            }
        }
    }

    public int getDownloadFileCount() {
        return downloadFileCount;
    }

    public String getDownloadContent() {
        return downloadContentBuf.toString();
    }

    /**
     * Calls game.JSBridge.<action>() in the page; posted to the UI thread because the WebView is
     * driven from there.
     */
    public void callJS(final String action) {
        runOnUiThread(new Runnable() {
            public void run() {
                String reqUrl = String.format("javascript:game.JSBridge.%s()", action);
                Log.i(CommonUtil.GAME_TAG, reqUrl);
                webView.loadUrl(reqUrl);
            }
        });
    }

    public void callJS(final String action, final String data) {
        runOnUiThread(new Runnable() {
            public void run() {
                // data is inserted as-is, so it must already be a valid script expression, such as
                // a quoted string or a JSON literal.
                String reqUrl = String.format("javascript:game.JSBridge.%s(%s)", action, data);
                Log.i(CommonUtil.GAME_TAG, reqUrl);
                webView.loadUrl(reqUrl);
            }
        });
    }

    /**
     * Shows the overlay and restarts the whole channel and update sequence. The CHECK_UPDATE tip
     * is replaced straight away by LOAD_CHANNEL from requestGameData.
     */
    public void reloadGame() {
        runOnUiThread(new Runnable() {
            public void run() {
                rlLoadingParent.setVisibility(View.VISIBLE);
                setLoadingState(LoadingState.CHECK_UPDATE);
                requestGameData();
            }
        });
    }

    public void removeLoadingView() {
        runOnUiThread(new Runnable() {
            public void run() {
                rlLoadingParent.setVisibility(View.GONE);
                tvTips.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Quotes are stripped, so a value passed as "\"tw\"" is stored as tw. It only updates memory;
     * writeLangContent in the handler saves it when the game next loads.
     */
    public void saveLang(String lang) {
        curLang = lang.replaceAll("\"", "");
        Log.i(CommonUtil.GAME_TAG, "saveLang..." + curLang);

        // 修改语言了，需要重置下startNo
        startNo++;
        DownloadUtil.refreshStartNo(startNo);
    }

    public String getLang() {
        return curLang;
    }

    /**
     * Overwrites the language file with a single userLang line.
     */
    private void writeLangContent(String lang) {
        String langContent = "";

        langContent += "userLang=" + lang + "\n";

        FileUtil.writeFile(this, FILE_LANG_NAME, langContent, 0);
        Log.i(CommonUtil.GAME_TAG, "writeLangContent: " + langContent);
    }

    /**
     * Any zh locale maps to "tw" and everything else to "en". A package whose only language is
     * "cn" always gets "cn", whatever the device locale.
     */
    private String getLocalLang() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage(); //语言
        String localeLang = "en";
        if(language.equals("zh")) {
            localeLang = "tw";
        }

        String[] packLangs = CommonUtil.getPackLangs();
        if(packLangs.length == 1 && packLangs[0].equals("cn")) {
            localeLang = "cn";
        }
        return localeLang;
    }

    private Map<String, String> loadAssetsConfig(Activity context, String fileName) {
        Map<String, String> result = new HashMap<String, String>();
        try {
            Properties p = new Properties();
            // Reads assets/param.conf as UTF-8 properties; a missing file or read error is logged
            // and an empty map is passed on.
            try (InputStreamReader reader = new InputStreamReader(context.getAssets().open(fileName), "UTF-8")) {
                p.load(reader);
            }
            for (Map.Entry<Object, Object> entry : p.entrySet()) {
                String key = entry.getKey().toString().trim();
                String value = entry.getValue().toString().trim();
                // Keys are trimmed, so two keys that differ only by whitespace collapse, and the
                // first one in the properties' iteration order wins.
                if (!result.containsKey(key)) {
                    result.put(key, value);
                }
            }
        } catch (Exception e) {
            Log.e(CommonUtil.GAME_TAG, e.getMessage());
        }

        CommonUtil.setParams(result);
        Log.e(CommonUtil.GAME_TAG, "loadAssetsConfig: " + result);
        return result;
    }

    /**
     * Fits the game_bg drawable to the screen width, keeping its aspect ratio, then crops it
     * vertically around the centre to the view's height on first draw.
     */
    private void scaleBg() {
        Log.i(CommonUtil.GAME_TAG, "scaleBg...");

        final Point outSize = new Point();
        getWindow().getWindowManager()
                .getDefaultDisplay()
                .getSize(outSize);
        int gameBgId = getResources().getIdentifier("game_bg", "drawable", getPackageName());
        Bitmap resourceBitmap = BitmapFactory.decodeResource(getResources(), gameBgId);
        if(resourceBitmap == null) {
            Log.i(CommonUtil.GAME_TAG, "gameBg is null");
        } else {
            // For example, a 750x1624 image on a 1080 px wide screen becomes round(1624 × 1080 /
            // 750) = 2339 px tall.
            int bitmapScaledHeight = Math.round(resourceBitmap.getHeight() * outSize.x * 1.0f / resourceBitmap.getWidth());

            final Bitmap scaledBitmap = Bitmap.createScaledBitmap(resourceBitmap, outSize.x, bitmapScaledHeight, false);
            final ImageView imgBg = (ImageView) mainView.findViewById(getResources().getIdentifier("ya_imgBg", "id", getPackageName()));
            imgBg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // After the crop below recycles the scaled bitmap, later pre-draw passes
                    // return here, so the crop runs once.
                    if (scaledBitmap.isRecycled()) {
                        return true;
                    }

                    int viewHeight = imgBg.getMeasuredHeight();
                    if(viewHeight == 0) {
                        // 1136 is used as the height when the view has not been measured yet.
                        viewHeight = 1136;
                    }
                    // With a 1920 px view and the 2339 px bitmap, the offset is 209 and the crop
                    // is 1921 px tall. A bitmap shorter than the view gives a negative offset,
                    // which is clamped to 0, so nothing is cropped.
                    int offset = (scaledBitmap.getHeight() - viewHeight) / 2;
                    if (offset < 0) {
                        offset = 0;
                    }
                    Bitmap finallyBitmap = Bitmap.createBitmap(scaledBitmap, 0, offset, scaledBitmap.getWidth(),scaledBitmap.getHeight() - offset * 2);
                    // The source is recycled only when createBitmap returned a new bitmap, so the
                    // image still in use is never recycled.
                    if (!finallyBitmap.equals(scaledBitmap)) {
                        scaledBitmap.recycle();

                        System.gc();
                    }

                    imgBg.setBackground(new BitmapDrawable(getResources(), finallyBitmap));
                    return true;
                }
            });
        }
    }

    /**
     * Fades the splash image in over 2000 ms, then hides the splash layout when the animation
     * ends.
     */
    private void appendAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(0);
        alphaAnimation.setDuration(2000);

        ImageView splashImageView = (ImageView) findViewById(getResources().getIdentifier("ya_splash_img", "id", getPackageName()));

        splashImageView.setAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout rlSplash = (RelativeLayout)findViewById(getResources().getIdentifier("ya_rlSplash", "id", getPackageName()));
                rlSplash.setVisibility(View.GONE);
            }
        });
    }

    // 隐藏底部虚拟按键
    private void hideNavigationBar() {
        // Hides both the status bar and the navigation bar. On API 19 and later sticky immersive
        // mode is added; older versions get low-profile mode.
        int uiFlags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        if (Build.VERSION.SDK_INT >= 19) {
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }

        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applied again each time the window regains focus.
        if(hasFocus) {
            hideNavigationBar();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean toReturn = false;
        // Back is handed to the page's exitGame and not passed to super; every other key goes to
        // the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            callJS("exitGame");
        } else {
            toReturn = super.onKeyDown(keyCode, event);
        }
        return toReturn;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results and permission results go to the SDK singleton first, then to super.
        U8SDK.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        U8SDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        Log.i(CommonUtil.GAME_TAG, "onStart...");
        // Each lifecycle callback below forwards to the SDK singleton before calling super.
        U8SDK.getInstance().onStart();
        super.onStart();
    }

    @Override
    public void onPause() {
        Log.i(CommonUtil.GAME_TAG, "onPause...");
        U8SDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.i(CommonUtil.GAME_TAG, "onResume...");
        U8SDK.getInstance().onResume();
        super.onResume();
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        Log.i(CommonUtil.GAME_TAG, "onNewIntent...");
        U8SDK.getInstance().onNewIntent(newIntent);
        super.onNewIntent(newIntent);
    }

    @Override
    public void onStop() {
        Log.i(CommonUtil.GAME_TAG, "onStop...");
        U8SDK.getInstance().onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.i(CommonUtil.GAME_TAG, "onDestroy...");
        U8SDK.getInstance().onDestroy();
        // Unregistering here covers exits before LOAD_GAME, which unregisters in the normal flow;
        // unRegReceiver ignores an already cleared receiver.
        unRegReceiver();
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        Log.i(CommonUtil.GAME_TAG, "onRestart...");
        U8SDK.getInstance().onRestart();
        super.onRestart();
    }
}
