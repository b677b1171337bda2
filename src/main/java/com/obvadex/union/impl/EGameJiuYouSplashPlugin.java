/*
 * Runs as the splash step. It takes the launch data from the starting intent and saves it to the
 * shared preferences that the SDK plugin reads at init, then starts the game's launch activity,
 * found by class name. The prefs file is cleared first, so no earlier launch's data carries over.
 */
package com.obvadex.union.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.obvadex.union.link.AbsSplashPlugin;

public class EGameJiuYouSplashPlugin extends AbsSplashPlugin {

    private final String FILE_JIUYOU_PULLUPINFO = "file_jiuyou_pullupInfo";

    public EGameJiuYouSplashPlugin(Context context) {
        super(context);
    }

    @Override
    public void showSplash(Activity activity) {
        // Clearing first means a launch without data leaves nothing behind. The null put below
        // also removes the key, so the reader then gets "".
        clearSPString(activity);
        Log.i("egsdk", "getSPString = " + getSPString(activity, FILE_JIUYOU_PULLUPINFO) + ",getGameLaunchActivityString=" + getGameLaunchActivityString());
        // The intent's data URI string takes priority; the "data" extra is used only when it is
        // empty.
        String pullupInfo = activity.getIntent().getDataString();
        if (TextUtils.isEmpty(pullupInfo)) {
            pullupInfo = activity.getIntent().getStringExtra("data");
        }
        Log.i("egsdk", "pullupInfo = " + pullupInfo);
        putSPString(activity, FILE_JIUYOU_PULLUPINFO, pullupInfo);
        try {
            // If the class name cannot be resolved, the error is only logged and no activity is
            // started.
            Class sdkLauncherActivity = Class.forName(getGameLaunchActivityString());
            Intent intent = new Intent(activity, sdkLauncherActivity);
            activity.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void putSPString(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(FILE_JIUYOU_PULLUPINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is saved before the launch activity is
        // started.
        editor.commit();
    }

    private void clearSPString(Context context) {
        SharedPreferences pref = context.getSharedPreferences(FILE_JIUYOU_PULLUPINFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

    private String getSPString(Context context, String key) {
        return context.getSharedPreferences(FILE_JIUYOU_PULLUPINFO, Context.MODE_PRIVATE).getString(key, "");
    }

    @Override
    public String getGameLaunchActivityString(){
        return super.getGameLaunchActivityString();
    }

}
