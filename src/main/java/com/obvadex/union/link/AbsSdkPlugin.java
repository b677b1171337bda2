/*
 * Base class for one channel SDK's plugin: subclasses implement the login, pay, role and exit
 * calls, and this class supplies the shared plumbing. The constructor registers lifecycle
 * callbacks, so activities holds each activity created afterwards and not yet destroyed, newest
 * last; getCurrentActivity and finishAllActivitys work from that list. Settings come from the
 * application's manifest meta-data through getSetting. Results go back to the game through the
 * listeners, so setLoginListener and setPayListener must be called before any notify method runs.
 * tokenVerify posts the SDK's login data to the verify URL, and createUsdkUserInfo turns the reply
 * into the UserInfo reported to the game.
 */
package com.obvadex.union.link;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.obvadex.union.api.OnExitListener;
import com.obvadex.union.api.OnLoginListener;
import com.obvadex.union.api.OnPayListener;
import com.obvadex.union.api.PayInfo;
import com.obvadex.union.api.RoleInfo;
import com.obvadex.union.api.UserInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

public abstract class AbsSdkPlugin {

    private final Context context;
    /**
     * Kept in creation order and changed only by the lifecycle callbacks below, which Android runs
     * on the main thread.
     */
    private final List<Activity> activities = new ArrayList<>();
    private UserInfo currentUser;
    private OnLoginListener loginListener;
    private OnPayListener payListener;

    public AbsSdkPlugin(Context context) {
        this.context = context;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    public abstract void onApplicationCreate(Application application);

    public abstract void login(Activity activity);

    public abstract void pay(Activity activity, PayInfo payInfo);

    public abstract void onEnterGame(RoleInfo roleInfo);

    public abstract void onRoleInfoChange(RoleInfo roleInfo);

    public abstract void logout(Activity activity);

    public abstract void exit(Activity activity, RoleInfo roleInfo, OnExitListener listener);

    /**
     * Empty default, so a subclass with nothing to release need not override it.
     */
    public void onDestroy(Activity activity) {
    }

    public void setLoginListener(OnLoginListener listener) {
        loginListener = listener;
    }

    public void setPayListener(OnPayListener listener) {
        payListener = listener;
    }

    public Context getContext() {
        return context;
    }

    protected void setCurrentUser(UserInfo userInfo) {
        currentUser = userInfo;
    }

    protected Activity getCurrentActivity() {
        // Gives the newest activity still alive, ordered by creation rather than by resume, so it
        // is not always the one in front. Gives null when no activity is tracked.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    protected void finishAllActivitys() {
        // Iterates over a copy, so removals by onActivityDestroyed cannot disturb the loop. finish
        // only requests closing; the list empties as each activity is destroyed.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    protected void runOnUiThread(Runnable runnable) {
        // Always posts, even when already on the main thread, so the runnable runs on a later turn
        // of the looper and not inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static String getSetting(Context context, String key) {
        try {
            // Reads the application's manifest meta-data. Gives null when there is no meta-data,
            // the key is missing, the value is not a string (Bundle.getString returns null on a
            // type mismatch), or the package cannot be found.
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    protected String getSDKParams() {
        // Raw parameter string for the channel SDK; the tests store JSON such as {"gameId":1234}
        // here.
        return getSetting(context, "union_sdk_params");
    }

    protected int getOrientation() {
        // Only the exact value portrait gives portrait. A missing value or any other value, even
        // Portrait, gives landscape.
        return "portrait".equals(getSetting(context, "union_orientation"))
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    protected void notifyLoginSuccess(UserInfo userInfo) {
        // Requires setLoginListener first: with no listener set this throws NullPointerException.
        // The same holds for the pay notify methods and setPayListener.
        loginListener.onLoginSuccess(userInfo);
    }

    protected void notifyLoginFailed(String msg) {
        loginListener.onLoginFailed(msg);
    }

    protected void notifyPaySuccess() {
        payListener.onPaySuccess();
    }

    protected void notifyPayFailed(String msg) {
        payListener.onPayFailed(msg);
    }

    /** 被拒或出错时抛出异常 */
    protected TokenVerifyResponse tokenVerify(Activity activity, String userid, Hashtable<String, Object> params) throws Exception {
        // Builds a form body of userid followed by each param, with names and values URL-encoded.
        // For example, userid a b with sid x&y gives userid=a+b&sid=x%26y. Hashtable order is
        // unspecified and it allows no null keys or values. userid must not be null either,
        // because URLEncoder.encode rejects null.
        StringBuilder body = new StringBuilder("userid=").append(URLEncoder.encode(userid, "UTF-8"));
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            body.append('&').append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        // Setting doOutput makes HttpURLConnection send a POST. If union_verify_url is missing,
        // new URL throws. This is blocking network I/O, which Android rejects on the main thread.
        HttpURLConnection conn = (HttpURLConnection) new URL(getSetting(context, "union_verify_url")).openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        // getInputStream throws IOException on an HTTP error status, such as the verify server's
        // 403. Otherwise the \A delimiter reads the whole body as one token, which must be a JSON
        // object holding uSdkUniqueKey, or JSONException follows.
        JSONObject reply = new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        TokenVerifyResponse resp = new TokenVerifyResponse();
        resp.uSdkUniqueKey = reply.getString("uSdkUniqueKey");
        return resp;
    }

    protected UserInfo createUsdkUserInfo(TokenVerifyResponse resp) {
        return new UserInfo(resp.uSdkUniqueKey);
    }

    protected void restartApp(Context context) {
        // Needs a launcher activity, because getLaunchIntentForPackage returns null without one.
        // NEW_TASK lets a non-activity context start it and CLEAR_TASK drops the old task's
        // activities. The start is requested before killProcess, since nothing runs after that
        // call.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        killProcess();
    }

    protected void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Parsed verify reply; tokenVerify fills uSdkUniqueKey from the JSON field of the same name.
     */
    public static class TokenVerifyResponse {
        public String uSdkUniqueKey;
    }
}
