/*
 * Reports an object storage transfer's outcome: a string result or an exception.
 */
package com.gartevik.sharecat.http.oss;

/**
 * 接口回调函数
 */

public interface OSSRequestCallback {
    void onSuccess(String url);

    void onFailure(Exception e);
}
