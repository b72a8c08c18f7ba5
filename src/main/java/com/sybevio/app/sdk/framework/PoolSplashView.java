/*
 * Shows the configured splash image and then hands control back through the listener. The
 * configuration is read first. With no image name the listener runs at once. Otherwise a
 * full-screen image from assets goes over the content, and a main-looper task removes it after a
 * delay and then calls the listener.
 */
package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Shows the splash image the Pool configuration names ("splashimage", a file in assets) over the
 * activity for two seconds, then calls onFinish. With none configured, onFinish runs at once.
 */
public class PoolSplashView {
    private static final int SPLASH_TIME = 2000;

    public void showSplashView(Activity activity, final PoolSplashListener listener) throws Exception {
        // The configuration is read before the key lookup that follows.
        PoolSdkConfig.readPoolSdkConfigData(activity);
        String imageName = PoolSdkConfig.getConfigByKey("splashimage");
        // isEmpty covers both null and "", so a missing key skips the splash.
        if (TextUtils.isEmpty(imageName)) {
            listener.onFinish();
            return;
        }
        final ImageView imageView = new ImageView(activity);
        // A missing asset throws out of this method before any view is added.
        try (InputStream in = activity.getAssets().open(imageName)) {
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // White shows if decodeStream returned no bitmap.
        imageView.setBackgroundColor(0xFFFFFFFF);
        activity.addContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The task runs on the UI thread SPLASH_TIME, 2000 ms, later.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) imageView.getParent()).removeView(imageView);
                // The listener runs only after the image is off the screen.
                listener.onFinish();
            }
        }, SPLASH_TIME);
    }
}
