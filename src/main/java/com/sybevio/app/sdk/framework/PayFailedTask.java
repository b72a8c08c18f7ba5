package com.sybevio.app.sdk.framework;

/**
 * Carries a pay failure, with its custom param and message unchanged, to the game listener.
 */
class PayFailedTask implements Runnable {
    final PoolPayListener payListener;
    final String paramCustom;
    final String errorMsg;

    PayFailedTask(PoolPayListener payListener, String paramCustom, String errorMsg) {
        this.payListener = payListener;
        this.paramCustom = paramCustom;
        this.errorMsg = errorMsg;
    }

    @Override
    public void run() {
        payListener.onPayFailed(paramCustom, errorMsg);
    }
}
