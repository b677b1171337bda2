/*
 * Receives a payment outcome from a plugin: success, or failure with a message.
 */
package com.obvadex.union.api;

public interface OnPayListener {
    void onPaySuccess();

    void onPayFailed(String msg);
}
