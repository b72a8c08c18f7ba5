/*
 * Stand-in for NoHttp's StorageReadWriteError: a download fails with it when the target folder or
 * file could not be created or written.
 */
package com.nbyanzhenjie.nohttp.error;

public class StorageReadWriteError extends Exception {

    public StorageReadWriteError(String message) {
        super(message);
    }
}
