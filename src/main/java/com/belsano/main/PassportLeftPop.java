/*
 * Builds a full-height side panel that pairs a menu list with two WebViews: one shows the pages of
 * ordinary tabs, and the other is kept for the customer-service tab. initView must run before
 * anything else, because it records the positions of the service, default and hidden tabs, and
 * clicks, show calls and URL callbacks all index into listData with them. The WebViewClient
 * watches requested URLs for marker substrings that toggle the red-dot badge, swap the session
 * token or rewrite stored accounts. After a token swap, loadNewUrl replaces the old token with the
 * new one in every later URL. The list adapter reads onItemClickPosition and hiddenButtonPosition
 * from the shared instance to paint the selected row.
 */
package com.belsano.main;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belsano.helper.msa.NBMsa;
import com.belsano.helper.utils.GetResourceIDUtils;
import com.belsano.helper.utils.NBUtils;
import com.belsano.ui.data.PassportLeftPopItemData;
import com.belsano.ui.dialog.PromptDialog;
import com.belsano.ui.toast.ToastUtil;

import java.util.HashMap;
import java.util.List;

public class PassportLeftPop extends PopupWindow {
    private View mPopView;
    private Activity activity;
    private Context context;
    private ListView listView;
    private List<PassportLeftPopItemData> listData;
    private PassportLeftPopListAdapter adapter;
    private ImageView imgClose;
    private WebView webView;
    private WebView webViewKf;
    /**
     * True from showAtLocation until dismiss; the unread-signal handler checks it with
     * isKfLoadShow to decide whether a red dot is needed.
     */
    public boolean isLeftPopShow = false;
    /**
     * 999 means no service tab: it stays 999 unless an item has the service keyword, and uses of
     * the service page are guarded by a check against it.
     */
    private int kfPosition = 999;//客服位置
    /**
     * Index of the last item flagged default-show; with none flagged, index 0 is used, so listData
     * must not be empty.
     */
    private int defaultShowPosition = 0;//启动SDK默认显示的页签位置
    /**
     * True only while the service tab is the selected page; it is cleared when another tab is
     * picked or when the token is refreshed.
     */
    private boolean isKfLoadShow = false;//客服是否加载页签

    /**
     * Package-visible so the adapter can leave this row unhighlighted.
     */
    protected int hiddenButtonPosition = 999;//隐藏页签，连续点击显示调试信息
    /**
     * Starts at the default tab in listViewInit and is read by the adapter to highlight the chosen
     * row.
     */
    protected int onItemClickPosition = 0;//默认条目点击事件

    /**
     * Once set, loadNewUrl replaces each occurrence of this string with newToken in every URL it
     * loads.
     */
    private String oldToken = "";//被替换的旧token
    private String newToken = "";//替换后的新token

    private leftPopListener listener;

    /**
     * close() clears this field, so the next getInstance call builds a fresh popup that needs
     * initView again.
     */
    private static PassportLeftPop leftPop = null;

    /**
     * The debug panel opens after mCounts taps on the hidden tab that all fall within mDuration
     * milliseconds.
     */
    private final int mCounts = 5;
    private final long mDuration = 4000;
    /**
     * Sliding window holding the last five tap times, oldest first.
     */
    private long[] mHits = new long[mCounts];

    public PassportLeftPop() {
    }

    /**
     * Lazily creates the instance under a class lock, checking again inside the lock so two
     * threads entering together create only one.
     */
    public static PassportLeftPop getInstance() {
        if (null == leftPop) {
            synchronized (PassportLeftPop.class) {//针对实例化操作加锁
                if (null == leftPop) {
                    leftPop = new PassportLeftPop();
                }
            }
        }
        return leftPop;
    }

    //初始化
    public void initView(final Context context, final List<PassportLeftPopItemData> listData, leftPopListener listener) {
        this.context = context;
        // The context must be an Activity, since setWindowAlpha and the debug panel use it as one.
        this.activity = (Activity) context;
        this.listener = listener;
        this.listData = listData;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Layouts, styles, ids and colors are looked up by name at runtime through
        // GetResourceIDUtils.
        mPopView = inflater.inflate(GetResourceIDUtils.getResourceId(context, "layout", "passport_left_pop"), null);
        setContentView(mPopView);
        setAnimationStyle(GetResourceIDUtils.getResourceId(context, "style", "AnimationLeftFade"));
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // In portrait the panel spans the screen width; in landscape it is a 350 dp strip.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        } else {
            setWidth(NBUtils.dp2px(350));
        }
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // A fully transparent background lets the screen behind show through the empty top area.
        ColorDrawable dw = new ColorDrawable(0x0000);
        setBackgroundDrawable(dw);
        listView = (ListView) mPopView.findViewById(GetResourceIDUtils.getResourceId(context, "id", "menuListView"));
        webView = (WebView) mPopView.findViewById(GetResourceIDUtils.getResourceId(context, "id", "left_pop_web"));
        webViewKf = (WebView) mPopView.findViewById(GetResourceIDUtils.getResourceId(context, "id", "left_pop_web_kf"));
        imgClose = (ImageView) mPopView.findViewById(GetResourceIDUtils.getResourceId(context, "id", "imgClose"));
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before closing, the service page is reloaded with close=ok, but only when the
                // service tab was the active page.
                if (isKfLoadShow && kfPosition != 999) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("close", "ok");
                    loadNewUrl(webViewKf, NB.getInstance().getUrl(listData.get(kfPosition).getUrl(), false, params));
                }
                dismiss();
            }
        });
        //顶部透明位置点击关闭
        mPopView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A finger-up above the top of the list container closes the panel and animates
                // the dim back to full brightness; every touch is consumed.
                int listTop = mPopView.findViewById(GetResourceIDUtils.getResourceId(context, "id", "ll_left_pop")).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < listTop) {
                        dismiss();
                        setWindowAlpha(false);
                    }
                }
                return true;
            }
        });
        //初始化
        for (int i = 0; i < listData.size(); i++) {
            if (listData.get(i).getKeyword().equals("kefu")) {//客服
                kfPosition = i;
            }
            if (listData.get(i).isDefaultShow()) {//默认显示
                defaultShowPosition = i;
            }
            if (listData.get(i).getKeyword().equals("hidden_button")) {
                hiddenButtonPosition = i;
            }
        }
        // Order matters: the positions above must be known before webInit loads the default and
        // service pages, and listViewInit seeds the highlighted row from defaultShowPosition.
        webInit(webView);
        webInit(webViewKf);
        listViewInit();
    }

    @Override
    public void dismiss() {
        // The close button and the top-area tap both end here, so the shown flag and the listener
        // stay in step.
        super.dismiss();
        this.isLeftPopShow = false;
        if (listener != null) {
            listener.onHide();
        }
    }

    /**
     * Drops the data, listener and shared instance without dismissing the window.
     */
    public void close() {
        if (null != listData) {
            listData = null;
        }
        if (null != listener) {
            listener = null;
        }
        if (null != leftPop) {
            leftPop = null;
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        this.isLeftPopShow = true;
        if (listener != null) {
            listener.onShow();
        }
        // If the service tab was selected when the panel was last closed, reopening reloads its
        // page and clears both the list badge and the floating-button badge.
        if (isKfLoadShow && kfPosition != 999) {//显示客服页面，就把小红点隐藏
            loadNewUrl(webViewKf, listData.get(kfPosition).getUrl());
            hideRed(kfPosition);
            NBFloatView.hideRedDot();
        }
    }

    //隐藏小红点
    public void hideRed(int i) {
        // Any exception, such as index 999 when there is no service tab or a null adapter before
        // listViewInit, is swallowed, and the call does nothing.
        try {
            listData.get(i).setRedPoint(false);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    //显示小红点
    public void showRed(int i) {
        try {
            listData.get(i).setRedPoint(true);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    private void webInit(WebView webView) {
        NBUtils.webViewSet(webView);
        // Both WebViews get this client, so marker substrings in URLs requested by either page act
        // as commands.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Unread signal: unless the service page is on screen, the red dot is shown on the
                // service row and on the floating button; the URL is never loaded.
                if (url.contains("nbsdkv4_8nsSLqpJ_onunread")) {
                    if (isKfLoadShow && isLeftPopShow) {//客服显示，则不设置小红点
                    } else {//客服未显示，显示小红点
                        showRed(kfPosition);
                        NBFloatView.showRedDot();
                    }
                    return true;
                }
                // Token refresh: the first token ever replaced is kept as oldToken and later
                // refreshes leave it alone; the new token is installed, the default page is
                // reloaded, and the service session is sent close=ok.
                if (url.contains("belsano_oigj3nbf_fush")) {//更新token后重新加载页面
                    Uri uri = Uri.parse(url);
                    String username = uri.getQueryParameter("username");
                    newToken = uri.getQueryParameter("token");
                    Passport.getInstance().setUserToken(username, "");
                    if (oldToken == null || oldToken.equals("")) {
                        oldToken = NB.getInstance().mNBToken;
                    }
                    NB.getInstance().mNBToken = newToken;
                    loadNewUrl(webView, NB.getInstance().getUrl(listData.get(defaultShowPosition).getUrl(), true, null));
                    if (kfPosition != 999) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("close", "ok");
                        loadNewUrl(webViewKf, NB.getInstance().getUrl(listData.get(kfPosition).getUrl(), true, params));
                        isKfLoadShow = false;
                    }
                    return true;
                }
                // Account rename: if the last user is a phone number, that entry is re-added under
                // the new username with its token and uid; otherwise the old_username entry is.
                if (url.contains("belsano_vjqdbeb1_succ")) {//账号系统手机相关，只替换账号，uid token保持不变
                    Uri uri = Uri.parse(url);
                    String username = uri.getQueryParameter("username");
                    String old_username = uri.getQueryParameter("old_username");
                    String user = Passport.getInstance().lastUser();
                    if (NBUtils.isPhoneNumber(user)) {//最后登录的是手机号账号，则替换该账号
                        Passport.getInstance().addUser(username, Passport.getInstance().getUserToken(user), Passport.getInstance().getUserUid(user));
                        Passport.getInstance().removeUser(user);
                    } else {
                        Passport.getInstance().addUser(username, Passport.getInstance().getUserToken(old_username), Passport.getInstance().getUserUid(old_username));
                        Passport.getInstance().removeUser(old_username);
                    }
                }
                // Adds the mobile number as an account that reuses the last user's token, with the
                // uid taken from the URL.
                if (url.contains("belsano_g6x2hmsw_succ")) {//用最后登录用户的token添加手机号账号
                    Uri uri = Uri.parse(url);
                    String uid = uri.getQueryParameter("uid");
                    String mobile = uri.getQueryParameter("mobile");
                    Passport.getInstance().addUser(mobile, Passport.getInstance().getUserToken(Passport.getInstance().lastUser()), uid);
                }
                if (url.contains("belsano_u0ippw2q_succ")) {//读取返回的uid
                    Uri uri = Uri.parse(url);
                    String uid = uri.getQueryParameter("uid");
                }
                // Unlike the first two markers, these branches fall through here, so the URL still
                // gets default handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // This loads the default tab into whichever view was passed in, while the block below
        // always targets the service WebView field.
        loadNewUrl(webView, listData.get(defaultShowPosition).getUrl());
        //默认初始化HTML5联系客服页面
        if (kfPosition != 999) {
            HashMap<String, String> params = new HashMap<>();
            params.put("close", "ok");
            loadNewUrl(webViewKf, NB.getInstance().getUrl(listData.get(kfPosition).getUrl(), false, params));
            isKfLoadShow = false;
        }
    }

    private void loadNewUrl(WebView webView, String url) {
        if (webView != null && url != null) {
            // For example, with oldToken "abc" and newToken "xyz", a URL ending token=abc is
            // loaded as token=xyz; while oldToken is empty, URLs pass through unchanged.
            if (oldToken != null && !oldToken.equals("") && newToken != null) {
                url = url.replace(oldToken, newToken);
            }
            webView.loadUrl(url);
        }
    }

    private void listViewInit() {
        if (listData == null) {
            return;
        }
        adapter = new PassportLeftPopListAdapter(context, listData);
        listView.setAdapter(adapter);
        // The default tab's row is highlighted before any click happens.
        onItemClickPosition = defaultShowPosition;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClickPosition = position;
                hideRed(position);
                NBFloatView.hideRedDot();
                // The hidden row never changes the page; it only counts taps toward the debug
                // panel.
                if (hiddenButtonPosition == position) {
                    listView.setSelector(GetResourceIDUtils.getResourceId(context, "color", "nb_left_pop_listview"));
                    hiddenClick();
                    return;
                }
                // The service tab swaps which WebView is visible rather than loading into the main
                // one, so the main page keeps its state.
                if (kfPosition == position) {
                    isKfLoadShow = true;
                    loadNewUrl(webViewKf, listData.get(kfPosition).getUrl());
                    listView.setSelector(GetResourceIDUtils.getResourceId(context, "color", "nb_left_pop_listview_item"));
                    webView.setVisibility(View.INVISIBLE);
                    webViewKf.setVisibility(View.VISIBLE);
                    return;
                } else {
                    // When leaving the service tab, close=ok is sent to the service page and the
                    // main WebView is shown again.
                    if (isKfLoadShow && kfPosition != 999) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("close", "ok");
                        loadNewUrl(webViewKf, NB.getInstance().getUrl(listData.get(kfPosition).getUrl(), false, params));
                        webView.setVisibility(View.VISIBLE);
                        webViewKf.setVisibility(View.INVISIBLE);
                    }
                    isKfLoadShow = false;
                }
                listView.setSelector(GetResourceIDUtils.getResourceId(context, "color", "nb_left_pop_listview_item"));
                // All other tabs share the main WebView.
                loadNewUrl(webView, listData.get(position).getUrl());
            }
        });
    }

    private void hiddenClick() {
        try {
            // Shifts the window left and appends now; with taps at 0, 500, 1000, 1500 and 2000 ms,
            // mHits[0] is 0, which is at least 2000−4000, so the fifth tap opens the panel.
            System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
            mHits[mHits.length - 1] = SystemClock.uptimeMillis();
            if (mHits[0] >= (SystemClock.uptimeMillis() - mDuration)) {
                // Resetting the window means the next panel needs five fresh taps.
                mHits = new long[mCounts];
                // One key:value per line: device and app identifiers followed by the configured
                // hosts.
                final String data = "udid:" + NBUtils.getSPUuid(activity) + "\nuid:"
                        + NB.getInstance().getPFUid() + "\ncp_uid:" + NB.getInstance().getCPUid()
                        + "\noaid:" + NBMsa.getOAID(activity) + "\nimei1:"
                        + NBUtils.getImei1(activity) + "\nimei2:" + NBUtils.getImei2(activity)
                        + "\nmeid:" + NBUtils.getMeid(activity) + "\ngame_id:"
                        + ConstNB.GAME_ID + "\ngame_ver:" + NBUtils.getVersion(activity)
                        + "\ngame_code:" + NBUtils.getVersionCode(activity) + "\nchid:"
                        + NBUtils.getCHID(activity) + "\nbundle_id:"
                        + NBUtils.getBundleID(activity) + "\nAPI_HOST:"
                        + ConstNB.API_HOST + "\nEVENT_HOST:"
                        + ConstNB.EVENT_HOST + "\nSDK_HOST:"
                        + PassportConst.SDK_HOST + "\n";
                // Cancel copies the text to the clipboard, and determine opens a share chooser
                // with it.
                new PromptDialog(context)
                        .setPromptText(data)
                        .setCancelText("复制")
                        .setDetermineText("发送")
                        .setViewWidth(320)
                        .setViewHeight(200)
                        .setDialogClickListener(new PromptDialog.onLister() {
                            @Override
                            public void cancelCallback() {
                                try {
                                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData mClipData = ClipData.newPlainText("simple text", data + "");
                                    clipboard.setPrimaryClip(mClipData);
                                    ToastUtil.showShortToastCenter("已复制");
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void determineCallback() {
                                try {
                                    Intent textIntent = new Intent(Intent.ACTION_SEND);
                                    textIntent.setType("text/plain");
                                    textIntent.putExtra(Intent.EXTRA_TEXT, data + "");
                                    context.startActivity(Intent.createChooser(textIntent, ""));
                                } catch (Exception e) {
                                }
                            }
                        })
                        .show();
            }
        } catch (Exception e) {
        }
    }

    public void setWindowAlpha(final boolean isOpenPop) {
        // ValueAnimator needs API level 11.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        final Activity activity = (Activity) context;
        final Window window = activity.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        // Dims the activity window, with alpha animating from 1.0 to 0.5 on open and back on close
        // over 400 ms.
        window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ValueAnimator animator;
        if (isOpenPop) {
            animator = ValueAnimator.ofFloat(1.0f, 0.5f);
        } else {
            animator = ValueAnimator.ofFloat(0.5f, 1.0f);
        }
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                lp.alpha = alpha;
                window.setAttributes(lp);
                // While opening, onShow fires on every animation frame, not once.
                if (isOpenPop && listener != null) {
                    listener.onShow();
                }
            }
        });
        animator.start();
    }

    /**
     * Called from showAtLocation and dismiss, and onShow also from the opening dim animation.
     */
    public interface leftPopListener {
        void onShow();

        void onHide();
    }

}
