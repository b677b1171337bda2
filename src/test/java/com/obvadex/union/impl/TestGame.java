/*
 * Settings and listeners for the tests. Callbacks may arrive on another thread, so they go into a
 * thread-safe queue. Tests read it with next when a callback may come later, or with poll when it
 * should already be there.
 */
package com.obvadex.union.impl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.obvadex.union.api.OnExitListener;
import com.obvadex.union.api.OnLoginListener;
import com.obvadex.union.api.OnPayListener;
import com.obvadex.union.api.UserInfo;
import com.obvadex.union.verify.VerifyServer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The game: its settings, and listeners that print and queue each callback. */
class TestGame implements OnLoginListener, OnPayListener, OnExitListener {

    final BlockingQueue<String> callbacks = new LinkedBlockingQueue<>();

    /**
     * Replaces the whole meta-data bundle, so any key not written here disappears. Each call
     * starts a new verify server on a free loopback port and points union_verify_url at it.
     * Orientation is always portrait, and the launch activity is plain Activity.
     */
    static void setSettings(Application app, String sdkParams) throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString("union_sdk_params", sdkParams);
        metaData.putString("union_orientation", "portrait");
        metaData.putString("union_verify_url", VerifyServer.start());
        metaData.putString("union_game_launch_activity", Activity.class.getName());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    String next() throws InterruptedException {
        // Gives null after five seconds without a callback, so a missing callback fails the
        // assertion instead of hanging the test.
        return callbacks.poll(5, TimeUnit.SECONDS);
    }

    private void callback(String text) {
        System.out.println(text);
        callbacks.add(text);
    }

    @Override
    public void onLoginSuccess(UserInfo userInfo) {
        callback("onLoginSuccess " + userInfo.getUSdkUniqueKey());
    }

    @Override
    public void onLoginFailed(String msg) {
        callback("onLoginFailed " + msg);
    }

    @Override
    public void onPaySuccess() {
        callback("onPaySuccess");
    }

    @Override
    public void onPayFailed(String msg) {
        callback("onPayFailed " + msg);
    }

    @Override
    public void onSdkExit() {
        callback("onSdkExit");
    }
}
