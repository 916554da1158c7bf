package com.fenrofen.sdk.callback;

/**
 * Result of a camera cloud request that returns one parsed model.
 */
public interface IBaseModelCallback<T> {
    void onSuccess(T data);

    void onFailed(int errorCode, String error);
}
