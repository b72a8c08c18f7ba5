package com.raldeto.king;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.raldeto.util.CommonUtil;

/**
 * Shows the network dialog when the game data cannot be loaded, and reloads the game once the
 * network is connected again.
 */
public class NetWorkBroadcastReceiver extends BroadcastReceiver {
    private MainActivity activity = null;
    private AlertDialog dialog = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            Log.i(CommonUtil.GAME_TAG, "network is back");
            dialog.dismiss();
            activity.reloadGame();
        }
    }

    public void showDialog(final MainActivity activity, String message) {
        this.activity = activity;
        dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        activity.reloadGame();
                    }
                })
                .create();
        dialog.show();
    }
}
