package com.sybevio.app.sdk.framework;

/**
 * Carries a pay success to the game listener on whichever thread runs it.
 */
class PaySuccessTask implements Runnable {

    final PoolPayListener payListener;
    final String paramCustom;

    PaySuccessTask(PoolPayListener payListener, String paramCustom) {
        this.payListener = payListener;
        this.paramCustom = paramCustom;
    }

    @Override
    public void run() {
        payListener.onPaySuccess(paramCustom);
    }
}
