/*
 * Shows a modal prompt with an optional title, a scrollable message, cancel and confirm buttons,
 * and an optional agreement checkbox. Callers set the text, size, checkbox and listener through
 * chained setters before the first show(). onCreate then applies the window settings, inflates the
 * layout found by name, binds the views and copies the stored values into them. Button clicks
 * report to the onLister callback and then dismiss the dialog unless setAutoDismiss(false) was
 * called. show() shortens the message area when the text is long.
 */
package com.belsano.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belsano.helper.utils.GetResourceIDUtils;
import com.belsano.helper.utils.NBUtils;

/**
 * 提示弹框
 */
public class PromptDialog extends Dialog {
    private Activity activity;
    private boolean mAutoDismiss = true;
    private String titleText;
    private String promptText;
    private String cancelText;
    private String determineText;
    /**
     * Both values are in dp. A value of 0 means the default: 320 dp wide, with the height wrapping
     * the content.
     */
    private int width;
    private int height;
    private boolean isOpenCheckbox = false;

    private TextView tv_title;//标题
    private View view_dividing_line;
    private TextView tv_prompt_content; // 提示文字
    private Button btn_cancel; //取消
    private Button btn_determine;// 确定
    private CheckBox nb_agree_checkbox; //是否勾选使用条约 CheckBox
    /**
     * Set in initData and changed again by show(). It is the same object the prompt view holds.
     */
    private LinearLayout.LayoutParams linearParams = null;
    //获取屏幕的密度
    private float density = Resources.getSystem().getDisplayMetrics().density;

    public interface onLister {
        void cancelCallback();

        void determineCallback();
    }

    private onLister lister;

    public PromptDialog(Context context) {
        super(context);
        // The context must be an Activity, or this cast throws ClassCastException. It is used for
        // every resource lookup.
        activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView because Android requires requestWindowFeature to be called
        // before content is added.
        initDialog(); //初始化dialog
        setContentView(getResourceId(activity, "layout", "nb_prompt_dialog"));
        initView();//初始化控件
        initData();//初始化数据
    }

    private void initDialog() {
        getWindow().setBackgroundDrawableResource(GetResourceIDUtils.getResourceId(activity, "color", "nb_transparent"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches do not close the dialog; only the buttons or dismiss()
        // do.
        setCancelable(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * @param autoDismiss true 触发后自动关闭;false 不会
     */
    public PromptDialog setAutoDismiss(boolean autoDismiss) {
        this.mAutoDismiss = autoDismiss;
        return this;
    }

    /**
     * 设置弹窗标题
     */
    public PromptDialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    /**
     * 设置提示文字
     */
    public PromptDialog setPromptText(String promptText) {
        this.promptText = promptText;
        return this;
    }

    /**
     * 设置左侧取消按钮文字
     */
    public PromptDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    /**
     * 设置右侧确定按钮文字
     */
    public PromptDialog setDetermineText(String determineText) {
        this.determineText = determineText;
        return this;
    }

    /**
     * 设置宽度,单位 dp
     */
    public PromptDialog setViewWidth(int width) {
        this.width = width;
        return this;
    }

    /**
     * 设置高度,单位 dp
     */
    public PromptDialog setViewHeight(int height) {
        this.height = height;
        return this;
    }

    public PromptDialog setDialogClickListener(onLister lister) {
        this.lister = lister;
        return this;
    }

    /**
     * Each view getter returns null until onCreate has run, which happens on the first show().
     */
    public TextView getTitleView() {
        return tv_title;
    }

    public TextView getPromptContentView() {
        return tv_prompt_content;
    }

    public Button getCancelBtnView() {
        return btn_cancel;
    }

    public Button getDetermineBtnView() {
        return btn_determine;
    }

    public CheckBox getCheckboxBtnView() {
        return nb_agree_checkbox;
    }

    /**
     * 设置是否展示协议勾选框
     */
    public PromptDialog setCheckboxOpen(boolean openCheckbox) {
        this.isOpenCheckbox = openCheckbox;
        return this;
    }

    protected void initView() {
        tv_title = (TextView) findViewById(getResourceId(activity, "id", "tv_title"));
        view_dividing_line = findViewById(getResourceId(activity, "id", "view_dividing_line"));
        tv_prompt_content = (TextView) findViewById(getResourceId(activity, "id", "tv_prompt_content"));
        btn_cancel = (Button) findViewById(getResourceId(activity, "id", "btn_cancel"));
        btn_determine = (Button) findViewById(getResourceId(activity, "id", "btn_determine"));
        nb_agree_checkbox = (CheckBox) findViewById(getResourceId(activity, "id", "nb_agree_checkbox"));
        // Visibility follows the flag at creation time, so setCheckboxOpen must be called before
        // the first show(). The box always starts unchecked.
        nb_agree_checkbox.setVisibility(isOpenCheckbox ? View.VISIBLE : View.GONE);
        nb_agree_checkbox.setChecked(false);
    }

    protected void initData() {
        linearParams = (LinearLayout.LayoutParams) tv_prompt_content.getLayoutParams();
        tv_prompt_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_prompt_content.setLayoutParams(linearParams);

        // A height of 0 leaves the message area wrapping its text. Otherwise the height is fixed:
        // for example, 200 dp at density 2.0 gives (int)(400 + 0.5) = 400 px.
        if (height != 0) {
            linearParams.height = dp2px(height);
        } else {
            linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        try {
            // Width defaults to 320 dp. Any failure to size the window is ignored.
            getWindow().setLayout(width != 0 ? dp2px(width) : dp2px(320), ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
        }
        // A null or empty title hides both the title and its divider line.
        if (titleText == null || titleText.equals("")) {
            tv_title.setVisibility(View.GONE);
            view_dividing_line.setVisibility(View.GONE);
        } else {
            tv_title.setText(titleText);
        }
        // A null or empty prompt or confirm text keeps whatever the layout already shows.
        if (promptText != null && !promptText.equals("")) {
            tv_prompt_content.setText(promptText);
        }
        if (determineText != null && !determineText.equals("")) {
            btn_determine.setText(determineText);
        }
        // Without cancel text the cancel button is hidden, which leaves a single confirm button.
        if (cancelText == null || cancelText.equals("")) {
            btn_cancel.setVisibility(View.GONE);
        } else {
            btn_cancel.setText(cancelText);
        }
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lister != null) {
                    lister.cancelCallback();
                }
                autoDismiss();
            }
        });
        btn_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the checkbox is shown, confirming requires it to be ticked. Otherwise a
                // toast asks the user to read and tick the agreement, and neither the callback nor
                // the dismissal happens.
                if (isOpenCheckbox) {
                    if (nb_agree_checkbox != null && nb_agree_checkbox.isChecked()) {
                        if (lister != null) {
                            lister.determineCallback();
                        }
                        autoDismiss();
                    } else {
                        Toast.makeText(getContext(), "请阅读并勾选协议", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (lister != null) {
                        lister.determineCallback();
                    }
                    autoDismiss();
                }
            }
        });
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first display, so the views and linearParams exist
        // before the length check below. Text over 150 characters gets a 130 dp message area,
        // which then scrolls, and the button row gets 10 dp side and bottom margins.
        super.show();
        // 判断显示多少文字, 动态调整显示位置
        if (tv_prompt_content.getText().length() > 150) {
            linearParams.height = dp2px(130);
            // 调整 button 部分 MARGIN
            LinearLayout buttonLayout = (LinearLayout) findViewById(getResourceId(activity, "id", "llBtn"));
            NBUtils.setMargins(buttonLayout, 10, 0, 10, 10);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void autoDismiss() {
        // Called after each button's callback. When mAutoDismiss is false the dialog stays open
        // until the caller dismisses it.
        if (mAutoDismiss) {
            dismiss();
        }
    }

    //根据手机分辨率从dp转成px
    private int dp2px(float dpValue) {
        // Adds 0.5 before truncating to round to the nearest pixel; for example, 320 dp at density
        // 2.75 gives (int)(880.5) = 880.
        return (int) (density * dpValue + 0.5f);
    }

    //根据手机分辨率从px(像素)转成dp
    private float px2dp(int pxValue) {
        return (pxValue / density);
    }

    /**
     * 获取 R 文件Id
     *
     * @param context 上下文
     * @param type    类型（layout,drawable,id,string...）
     * @param name    资源名
     * @return 资源 id, 获取失败为 0
     */
    private int getResourceId(Context context, String type, String name) {
        // Returns 0 when the lookup throws. getIdentifier itself also returns 0 for an unknown
        // name.
        int id = 0;
        try {
            id = context.getResources().getIdentifier(name, type, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    private boolean isLandscape(Context context) {
        int orientation;
        try {
            orientation = context.getResources().getConfiguration().orientation;
        } catch (Exception e) {
            // A failed lookup counts as landscape, and so does any orientation other than
            // portrait, including an undefined one.
            return true;
        }
        //竖屏
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        //横屏
        return true;
    }
}
