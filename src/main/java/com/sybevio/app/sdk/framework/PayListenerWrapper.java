package com.sybevio.app.sdk.framework;

/**
 * Moves pay results onto the UI thread of the helper's activity. When no activity is set, the
 * result is dropped and never reaches the game.
 */
class PayListenerWrapper implements PoolPayListener {

    final PoolPayListener payListener;

    PayListenerWrapper(PoolPayListener payListener) {
        this.payListener = payListener;
    }

    @Override
    public void onPaySuccess(String paramCustom) {
        if (PoolSdkHelper.context != null) {
            PoolSdkHelper.context.runOnUiThread(new PaySuccessTask(payListener, paramCustom));
        }
    }

    @Override
    public void onPayFailed(String paramCustom, String errorMsg) {
        if (PoolSdkHelper.context != null) {
            PoolSdkHelper.context.runOnUiThread(new PayFailedTask(payListener, paramCustom, errorMsg));
        }
    }
}
