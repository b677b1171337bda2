/*
 * Receives the login outcome from a plugin: the verified user, or a failure message.
 */
package com.obvadex.union.api;

public interface OnLoginListener {
    void onLoginSuccess(UserInfo userInfo);

    void onLoginFailed(String msg);
}
