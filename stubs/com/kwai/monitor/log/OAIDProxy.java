/*
 * Stand-in for the Kuaishou (Kwai) monitor SDK's OAIDProxy: the app hands it the device's OAID.
 */
package com.kwai.monitor.log;

public interface OAIDProxy {
    String getOAID();
}
