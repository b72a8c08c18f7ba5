package com.raldeto.sdk.utils;

public class Arrays {

    public static boolean contain(String[] arr, String value) {
        for (String item : arr) {
            if (item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
