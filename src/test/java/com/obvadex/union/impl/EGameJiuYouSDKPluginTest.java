/*
 * Robolectric tests that drive EGameJiuYouSDKPlugin against the UCGameSdk singleton and the local
 * verify server that TestGame.setSettings starts. Each test gets a fresh plugin, then an activity
 * built after it, and checks either what the plugin handed the SDK (initParams, payParams,
 * roleData) or the callbacks TestGame queued. sdk.fire delivers an event number straight to the
 * registered receivers, which is how the tests play the SDK's side. The SDK object is shared by
 * all tests, so its fields and receivers outlive a test; tearDown's onDestroy is what
 * onDestroyUnregistersTheReceiver expects to remove the plugin's receiver.
 */
package com.obvadex.union.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;

import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.uc.gamesdk.UCGameSdk;

import com.obvadex.union.api.PayInfo;
import com.obvadex.union.api.RoleInfo;

import java.util.Arrays;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class EGameJiuYouSDKPluginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final UCGameSdk sdk = UCGameSdk.defaultSdk();
    private final TestGame game = new TestGame();
    private EGameJiuYouSDKPlugin plugin;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestGame.setSettings(app, "{\"gameId\":1234}");
        plugin = new EGameJiuYouSDKPlugin(app);
        plugin.setLoginListener(game);
        plugin.setPayListener(game);
        activity = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("pullup://7"))).setup().get();
        plugin.onApplicationCreate(app);
    }

    @After
    public void tearDown() {
        plugin.onDestroy(activity);
    }

    @Test
    public void startUpWithBadSdkParamsLeavesGameIdZero() throws Exception {
        // Malformed JSON. The plugin is expected to fall back to game ID 0, which initSdk treats
        // as not above zero and answers with event 2 and the text bad gameId.
        TestGame.setSettings(app, "{gameId:");
        plugin = new EGameJiuYouSDKPlugin(app);
        plugin.setLoginListener(game);
        plugin.onApplicationCreate(app);
        plugin.login(activity);
        assertEquals("onLoginFailed bad gameId", game.next());
        assertEquals(0, ((ParamInfo) sdk.initParams.get("gameParams")).getGameId());
    }

    @Test
    public void loginInitCarriesGameIdOrientationAndSplashPullupInfo() {
        // Showing the splash first stores this activity's pullup data, which login is then
        // expected to pass on as pullup_info.
        new EGameJiuYouSplashPlugin(app).showSplash(activity);
        plugin.login(activity);
        ParamInfo info = (ParamInfo) sdk.initParams.get("gameParams");
        assertEquals(Arrays.asList(1234, UCOrientation.PORTRAIT, "pullup://7"),
                Arrays.asList(info.getGameId(), info.getOrientation(), sdk.initParams.get("pullup_info")));
    }

    @Test
    public void loginVerifiesEachSidAndReportsItsUser() throws Exception {
        plugin.login(activity);
        // Idles the main looper so anything posted to it, such as a runOnUiThread callback, runs.
        // next still waits up to five seconds for the success callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onLoginSuccess u-" + sdk.sid, game.next());
        // The second login draws a new random sid, so the expected key changes too; the verify
        // server answers u- followed by the sid.
        plugin.login(activity);
        assertEquals("onLoginSuccess u-" + sdk.sid, game.next());
    }

    @Test
    public void refusedVerifyAndSdkLoginFailureReachOnLoginFailed() throws Exception {
        plugin.login(activity);
        // An empty sid does not match the verify server's sid=([^&]+) pattern, so it replies 403
        // and tokenVerify throws. The plugin is expected to report its fixed failure message
        // instead of the exception.
        sdk.fire(4, "");
        assertEquals("onLoginFailed 登录失败.", game.next());
        // A failure reported by the SDK is expected to pass its own message through unchanged.
        sdk.fire(5, "denied");
        assertEquals("onLoginFailed denied", game.next());
    }

    @Test
    public void payHandsServerPayDataToTheSdkAndReportsTheResult() throws Exception {
        plugin.login(activity);
        // org.json accepts the unquoted keys and values here, and toString turns them into
        // standard JSON.
        JSONObject data = new JSONObject("{callbackInfo:cb,amount:'6.00',notifyUrl:n,cpOrderId:o1,accountId:a1,signType:MD5,sign:s1}");
        plugin.pay(activity, new PayInfo(data.toString()));
        // The TreeMap sorts the keys, so the comparison does not depend on HashMap order. Every
        // field is expected as given, with amount as the text 6.00.
        assertEquals("{accountId=a1, amount=6.00, callbackInfo=cb, cpOrderId=o1, notifyUrl=n, sign=s1, signType=MD5}",
                new TreeMap<>(sdk.payParams).toString());
        // Without notifyUrl the pay is expected to fail at once, so poll, which does not wait,
        // must already find the failure.
        data.remove("notifyUrl");
        plugin.pay(activity, new PayInfo(data.toString()));
        assertEquals("onPayFailed 支付失败.", game.callbacks.poll());
        // Event 8 carrying an OrderInfo is expected to reach onPaySuccess, again before fire
        // returns.
        sdk.fire(8, new OrderInfo());
        assertEquals("onPaySuccess", game.callbacks.poll());
    }

    @Test
    public void roleDataCarriesCreateTimeAndKeepsLastValues() {
        plugin.onEnterGame(new RoleInfo("7", "Hero", "3", "2", "Zone 2"));
        // The empty strings are expected to keep the earlier id, name and zone, while level 5
        // replaces 3. roleCTime is expected as a fixed value.
        plugin.onRoleInfoChange(new RoleInfo("", "", "5", "", ""));
        assertEquals("{roleCTime=1499679572, roleId=7, roleLevel=5, roleName=Hero, zoneId=2, zoneName=Zone 2}",
                new TreeMap<>(sdk.roleData).toString());
    }

    @Test
    public void logoutRestartsTheAppAndKillsTheProcess() {
        // Registers a launcher activity in the shadow package manager. Without one,
        // getLaunchIntentForPackage returns null and restartApp has no intent to start.
        ComponentName launcher = new ComponentName(app, Activity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        plugin.login(activity);
        plugin.logout(activity);
        // Robolectric records both the started intent and the kill, and does not end the test JVM.
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void exitFinishesActivitiesCallsOnSdkExitAndKillsUnlessCancelled() {
        plugin.login(activity);
        // A null RoleInfo is passed. The activity finishing, onSdkExit and the process kill are
        // all expected before exit returns, since poll does not wait.
        plugin.exit(activity, null, game);
        assertTrue(activity.isFinishing());
        assertEquals("onSdkExit", game.callbacks.poll());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Registers the plugin's receiver again so events 16 and 15 reach it; the empty queue then
        // shows that neither adds a callback.
        sdk.registerSDKEventReceiver(plugin.receiver);
        sdk.fire(16, "");
        sdk.fire(15, "");
        assertNull(game.callbacks.poll());
    }

    @Test
    public void onDestroyUnregistersTheReceiver() {
        plugin.login(activity);
        plugin.onDestroy(activity);
        // Event 8 gave onPaySuccess in the pay test; after onDestroy it is expected to produce no
        // callback at all.
        sdk.fire(8, new OrderInfo());
        assertNull(game.callbacks.poll());
    }

    @Test
    public void splashStoresTheDataExtraAndStartsTheGame() {
        // This splash activity carries a data extra and not a data URI. The extra is expected in
        // the file_jiuyou_pullupInfo preferences, and the next activity is expected to be the
        // class named by union_game_launch_activity.
        Activity splash = Robolectric.buildActivity(Activity.class, new Intent().putExtra("data", "extra")).setup().get();
        new EGameJiuYouSplashPlugin(app).showSplash(splash);
        assertEquals("extra", app.getSharedPreferences("file_jiuyou_pullupInfo", 0).getString("file_jiuyou_pullupInfo", null));
        assertEquals(Activity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
