package com.belsano.main;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belsano.helper.utils.NBUtils;
import com.bumptech.glide.Glide;

/**
 * 悬浮球：贴在游戏界面左侧，点击打开侧边栏。显示 3 秒后换成半透明图片，右上角可显示小红点。
 */
public class NBFloatView {
    private static final int TRANSLUCENT_DELAY = 3000;
    private static NBFloatView sInstance;

    private Activity mActivity;
    private FrameLayout mBall;
    private ImageView mImage;
    private View mRedDot;
    private FloatListener mListener;
    private String mImageUrl = "";
    private String mTranslucentImageUrl = "";

    private final Runnable mToTranslucent = new Runnable() {
        @Override
        public void run() {
            loadImage(mTranslucentImageUrl);
        }
    };

    public interface FloatListener {
        void onShow();

        void onHide();

        void onClick();

        void onClose();
    }

    private NBFloatView(Activity activity) {
        mActivity = activity;
        int size = NBUtils.dp2px(48);
        int dotSize = NBUtils.dp2px(10);
        mBall = new FrameLayout(activity);
        mImage = new ImageView(activity);
        mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImage.setBackground(oval(0x88000000));
        mBall.addView(mImage, new FrameLayout.LayoutParams(size, size));
        mRedDot = new View(activity);
        mRedDot.setBackground(oval(Color.RED));
        mRedDot.setVisibility(View.GONE);
        mBall.addView(mRedDot, new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.RIGHT));
        mBall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick();
                }
            }
        });
    }

    public static synchronized NBFloatView getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new NBFloatView(activity);
        }
        return sInstance;
    }

    /**
     * 加到游戏界面上并显示
     *
     * @param imageUrl            悬浮球图片
     * @param translucentImageUrl 悬浮球静止时的半透明图片
     */
    public void initShow(String imageUrl, String translucentImageUrl) {
        mImageUrl = imageUrl;
        mTranslucentImageUrl = translucentImageUrl;
        if (mBall.getParent() == null) {
            ((ViewGroup) mActivity.getWindow().getDecorView()).addView(mBall, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.LEFT | Gravity.CENTER_VERTICAL));
        }
        display();
    }

    public void display() {
        mBall.setVisibility(View.VISIBLE);
        loadImage(mImageUrl);
        mBall.removeCallbacks(mToTranslucent);
        mBall.postDelayed(mToTranslucent, TRANSLUCENT_DELAY);
        if (mListener != null) {
            mListener.onShow();
        }
    }

    public void hide() {
        mBall.setVisibility(View.GONE);
        if (mListener != null) {
            mListener.onHide();
        }
    }

    /**
     * 从游戏界面移除；之后 getInstance 会重新创建
     */
    public void close() {
        mBall.removeCallbacks(mToTranslucent);
        if (mBall.getParent() != null) {
            ((ViewGroup) mBall.getParent()).removeView(mBall);
        }
        if (mListener != null) {
            mListener.onClose();
        }
        sInstance = null;
    }

    public void setListener(FloatListener listener) {
        mListener = listener;
    }

    public static void showRedDot() {
        if (sInstance != null) {
            sInstance.mRedDot.setVisibility(View.VISIBLE);
        }
    }

    public static void hideRedDot() {
        if (sInstance != null) {
            sInstance.mRedDot.setVisibility(View.GONE);
        }
    }

    private void loadImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            Glide.with(mActivity).load(url).into(mImage);
        }
    }

    private static GradientDrawable oval(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }
}
