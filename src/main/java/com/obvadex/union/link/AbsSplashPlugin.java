/*
 * Base class for a launch splash: subclasses implement showSplash, and getGameLaunchActivityString
 * reads the game activity's class name from union_game_launch_activity meta-data, giving null when
 * unset.
 */
package com.obvadex.union.link;

import android.app.Activity;
import android.content.Context;

public abstract class AbsSplashPlugin {

    private final Context context;

    public AbsSplashPlugin(Context context) {
        this.context = context;
    }

    public abstract void showSplash(Activity activity);

    public String getGameLaunchActivityString() {
        return AbsSdkPlugin.getSetting(context, "union_game_launch_activity");
    }
}
