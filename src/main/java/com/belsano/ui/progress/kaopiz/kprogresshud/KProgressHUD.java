package com.belsano.ui.progress.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belsano.helper.utils.NBUtils;

/**
 * 进度提示框：遮罩上的圆角框，内含转圈或进度条、标题和说明文字
 */
public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE, BAR_DETERMINATE
    }

    private Dialog mDialog;
    private ProgressBar mSpinner;
    private ProgressBar mBar;
    private TextView mLabel;
    private TextView mDetailsLabel;

    private KProgressHUD(Context context) {
        int padding = NBUtils.dp2px(16);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xcc000000);
        background.setCornerRadius(NBUtils.dp2px(10));

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(padding, padding, padding, padding);
        box.setBackground(background);

        mSpinner = new ProgressBar(context);
        mBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mLabel = new TextView(context);
        mDetailsLabel = new TextView(context);
        mLabel.setTextColor(Color.WHITE);
        mDetailsLabel.setTextColor(Color.WHITE);
        mLabel.setVisibility(View.GONE);
        mDetailsLabel.setVisibility(View.GONE);
        box.addView(mSpinner);
        box.addView(mBar, new LinearLayout.LayoutParams(NBUtils.dp2px(200), LinearLayout.LayoutParams.WRAP_CONTENT));
        box.addView(mLabel);
        box.addView(mDetailsLabel);

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(box);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setStyle(Style.SPIN_INDETERMINATE);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        mSpinner.setVisibility(style == Style.SPIN_INDETERMINATE ? View.VISIBLE : View.GONE);
        mBar.setVisibility(style == Style.BAR_DETERMINATE ? View.VISIBLE : View.GONE);
        return this;
    }

    public KProgressHUD setLabel(String label) {
        mLabel.setText(label);
        mLabel.setVisibility(View.VISIBLE);
        return this;
    }

    public KProgressHUD setDetailsLabel(String detailsLabel) {
        mDetailsLabel.setText(detailsLabel);
        mDetailsLabel.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 遮罩透明度（0~1）
     */
    public KProgressHUD setDimAmount(float dimAmount) {
        mDialog.getWindow().setDimAmount(dimAmount);
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        mDialog.setCancelable(cancellable);
        return this;
    }

    public KProgressHUD setMaxProgress(int maxProgress) {
        mBar.setMax(maxProgress);
        return this;
    }

    public void setProgress(int progress) {
        mBar.setProgress(progress);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
