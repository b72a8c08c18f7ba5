package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.os.Handler;

/**
 * Same steps as initPlugin's runnable: full init, then signal the handler once it completes.
 */
class InitTask implements Runnable {
    final Activity activity;
    final Handler handler;

    InitTask(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        PoolSdkHelper.init(activity);
        handler.sendEmptyMessage(8);
    }
}
