/*
 * Immutable holder for the game server's pay data string; the tests pass a JSON object of order
 * fields.
 */
package com.obvadex.union.api;

public class PayInfo {
    private final String serverPayData;

    public PayInfo(String serverPayData) {
        this.serverPayData = serverPayData;
    }

    public String getServerPayData() {
        return serverPayData;
    }
}
