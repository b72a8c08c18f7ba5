/*
 * Wraps one shared KProgressHUD spinner behind a singleton whose methods return itself for
 * chaining, as in getInstance().init(context, message).show(). init builds the HUD, show and hide
 * act on it, and setLabel changes its text. Each of these does nothing before the first init.
 */
package com.belsano.ui.dialog;

import android.app.Activity;
import android.content.Context;

import com.belsano.ui.progress.kaopiz.kprogresshud.KProgressHUD;

/**
 * 菊花 Loading
 */
public class NBLoading {
    /**
     * All state is static, so every caller shares one HUD. Each init hides the previous HUD and
     * replaces it.
     */
    private static NBLoading sInstance;
    private static KProgressHUD sHud;
    private static Context sContext;

    private NBLoading() {
    }

    public static synchronized NBLoading getInstance() {
        if (sInstance == null) {
            synchronized (NBLoading.class) {
                if (sInstance == null) {
                    sInstance = new NBLoading();
                }
            }
        }
        return sInstance;
    }

    public NBLoading init(Context context, String message) {
        //初始化菊花控件
        hide();
        sContext = context;
        sHud = KProgressHUD.create(sContext)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(message)
                // 遮罩层透明度
                .setDimAmount(0.5f)
                .setCancellable(false);
        return this;
    }

    public NBLoading setLabel(String message) {
        if (sHud != null) {
            sHud.setLabel(message);
        }
        return this;
    }

    public NBLoading show() {
        try {
            if (sHud != null) {
                sHud.show();
            }
        } catch (Exception e) {
        }
        return this;
    }

    /**
     * sHud is kept after dismissal, so a later show() displays the same HUD again without a new
     * init.
     */
    public NBLoading hide() {
        try {
            if (sHud != null) {
                sHud.dismiss();
            }
        } catch (Exception e) {
            // If dismissing fails, the dismiss is retried on the UI thread. This needs sContext to
            // be an Activity; otherwise the cast fails and the error is swallowed.
            try {
                ((Activity) sContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sHud != null) {
                            sHud.dismiss();
                        }
                    }
                });
            } catch (Exception e1) {
            }
        }
        return this;
    }
}
