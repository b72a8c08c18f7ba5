package com.belsano.helper.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把界面保存为图片
 */
public class ViewSaveUtils {

    /**
     * 把已显示的 view 画到 Bitmap 上
     */
    public static Bitmap viewConversionBitmap(LinearLayout view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 把 view 存为 PNG 文件（path 为完整文件路径），并登记到媒体库，相册中可见
     */
    public static void saveView(Activity activity, LinearLayout view, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            viewConversionBitmap(view).compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        MediaScannerConnection.scanFile(activity, new String[]{path}, new String[]{"image/png"}, null);
    }
}
