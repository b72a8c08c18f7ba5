/*
 * Forwards each payment request, with the activity supplied at construction, to the ChangMeng SDK
 * singleton.
 */
package com.raldeto.sdk;

import android.support.v4.app.FragmentActivity;

public class ChangMengPay implements IPay {

    private FragmentActivity cpActivity;

    public ChangMengPay(FragmentActivity cpActivity){
        this.cpActivity = cpActivity;
    }

    @Override
    public void pay(PayParams data) {
        ChangMengSDK.getInstance().pay(cpActivity, data);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // Answers true for every method name, null included, without looking at it.
        return true;
    }
}
