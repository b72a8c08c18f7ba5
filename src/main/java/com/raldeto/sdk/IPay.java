package com.raldeto.sdk;

/**
 * The pay plugin of a channel.
 */
public interface IPay {

    void pay(PayParams data);

    boolean isSupportMethod(String methodName);
}
