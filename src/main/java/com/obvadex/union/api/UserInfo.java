/*
 * Immutable user identity after login: the uSdkUniqueKey from the verify reply, which
 * createUsdkUserInfo copies in.
 */
package com.obvadex.union.api;

public class UserInfo {
    private final String uSdkUniqueKey;

    public UserInfo(String uSdkUniqueKey) {
        this.uSdkUniqueKey = uSdkUniqueKey;
    }

    public String getUSdkUniqueKey() {
        return uSdkUniqueKey;
    }
}
