/*
 * Runs the whole game flow once as a demonstration, printing callbacks, role data and pay params,
 * with no assertions. The activity is built after the plugin so the plugin tracks it. The splash
 * is shown before onApplicationCreate so its pullup data is stored before login. After login,
 * idling the main looper and calling next lets the login result arrive before the role and pay
 * steps. exit ends in a process kill, which Robolectric records and does not carry out, so the run
 * finishes normally.
 */
package com.obvadex.union.impl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import cn.uc.gamesdk.UCGameSdk;

import com.obvadex.union.api.PayInfo;
import com.obvadex.union.api.RoleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plays the game's part: mvn test -Dtest=JiuYouExample */
@RunWith(RobolectricTestRunner.class)
public class JiuYouExample {

    @Test
    public void play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestGame.setSettings(app, "{\"gameId\":1234}");
        TestGame game = new TestGame();
        EGameJiuYouSDKPlugin plugin = new EGameJiuYouSDKPlugin(app);
        plugin.setLoginListener(game);
        plugin.setPayListener(game);
        Activity activity = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("pullup://7"))).setup().get();
        new EGameJiuYouSplashPlugin(app).showSplash(activity);
        plugin.onApplicationCreate(app);
        plugin.login(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Blocks for up to five seconds until the login callback arrives; its text is printed by
        // TestGame and not checked here.
        game.next();
        plugin.onEnterGame(new RoleInfo("7", "Hero", "3", "2", "Zone 2"));
        System.out.println("role data: " + UCGameSdk.defaultSdk().roleData);
        plugin.pay(activity, new PayInfo("{callbackInfo:cb,amount:'6.00',notifyUrl:n,cpOrderId:o1,accountId:a1,signType:MD5,sign:s1}"));
        System.out.println("pay params: " + UCGameSdk.defaultSdk().payParams);
        plugin.exit(activity, null, game);
    }
}
