package com.belsano.ui.toast;

import android.view.Gravity;
import android.widget.Toast;

import com.belsano.main.BELSANOApplication;

/**
 * Toast 提示（使用应用的 Context）
 */
public class ToastUtil {

    public static void showShortToastCenter(String msg) {
        Toast toast = Toast.makeText(BELSANOApplication.getAppContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
