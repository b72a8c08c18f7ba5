/*
 * Stand-in for NoHttp's StorageSpaceNotEnoughError: a download fails with it when the target
 * folder has less free space than the download needs.
 */
package com.nbyanzhenjie.nohttp.error;

public class StorageSpaceNotEnoughError extends Exception {

    public StorageSpaceNotEnoughError(String message) {
        super(message);
    }
}
