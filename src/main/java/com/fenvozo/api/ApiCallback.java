/*
 * Receives each API call's outcome: one parsed result or an error code.
 */
package com.fenvozo.api;

public interface ApiCallback<T> {
    void onResult(T result);

    void onError(int errorCode, String errorMessage);
}
