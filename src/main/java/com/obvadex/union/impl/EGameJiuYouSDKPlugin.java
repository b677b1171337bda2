/*
 * Connects the plugin's login, pay, role reporting, logout and exit calls to the UCGameSdk
 * singleton, and turns the SDK's subscribed events back into the base class's notify callbacks.
 * Login takes two stages. The first call registers the receiver and starts initSdk. The
 * init-success event sets isInited and logs in on the UI thread. The login-success event hands the
 * sid to tokenCheck, which verifies it on a new thread and sets the current user. Role and zone
 * values are cached in fields, so a RoleInfo with blank values reuses earlier ones. The launch
 * data stored by the splash plugin is read back at init.
 */
package com.obvadex.union.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.obvadex.union.api.OnExitListener;
import com.obvadex.union.api.PayInfo;
import com.obvadex.union.api.RoleInfo;
import com.obvadex.union.api.UserInfo;
import com.obvadex.union.link.AbsSdkPlugin;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class EGameJiuYouSDKPlugin extends AbsSdkPlugin {

    /**
     * Base for the reported role creation time, which onSubmitGameInfo sets to BASE_CTIME + roleId
     * * 1000; for example, roleId "42" gives BASE_CTIME + 42000.
     */
    private final Long BASE_CTIME = 1499672572L;
    /**
     * Read from the "gameId" key of the SDK params JSON in onApplicationCreate; it stays 0 if
     * parsing fails, and that value is still passed to initSdk.
     */
    private int gameId;
    /**
     * Set only by the init-success event; until then login starts initialisation and pay does
     * nothing.
     */
    private boolean isInited;
    /**
     * Stored by exit, called by the exit event and cleared when exit is cancelled.
     */
    private OnExitListener iExitGameListener;
    private String roleId = "";
    private String roleName;
    private String zoneId = "1";
    private String zoneName;
    private Long roleLevel = 1L;
    private Long roleCtime = BASE_CTIME;
    /**
     * Used both as the prefs file name and as the key inside it; it must match the splash plugin's
     * constant, or the launch data is read as "".
     */
    private final String FILE_JIUYOU_PULLUPINFO = "file_jiuyou_pullupInfo";

    public EGameJiuYouSDKPlugin(Context context) {
        super(context);
    }

    @Override
    public void login(Activity activity) {
        // Before init succeeds, login only starts initialisation; the actual login follows from
        // the init-success event.
        if (isInited) {
            doSDKLogin(activity);
        } else {
            initSDK(activity);
        }
    }

    @Override
    public void onApplicationCreate(Application application) {
        String sdkParamsStr = getSDKParams();
        try {
            JSONObject jsObj = new JSONObject(sdkParamsStr);
            // On any parse failure gameId keeps its previous value and no error is reported.
            gameId = jsObj.getInt("gameId");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void pay(Activity activity, PayInfo payParams) {
        String serverPayData = payParams.getServerPayData();
        // Returns with no failure callback both here and when the SDK is not initialised.
        if (TextUtils.isEmpty(serverPayData)) {
            return;
        }
        if (isInited) {
            try {
                JSONObject job = new JSONObject(serverPayData);

                // getString throws when a key is missing, which lands in the outer catch and
                // reports "支付失败."; the inner catch's "支付失败..." marks a throw from the SDK's pay
                // call itself.
                String callbackInfo = job.getString("callbackInfo");
                String amount = job.getString("amount");
                String notifyUrl = job.getString("notifyUrl");
                String cpOrderId = job.getString("cpOrderId");
                String accountId = job.getString("accountId");
                String signType = job.getString("signType");
                String sign = job.getString("sign");

                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("callbackInfo", callbackInfo);
                paramMap.put("amount", amount);
                paramMap.put("notifyUrl", notifyUrl);
                paramMap.put("cpOrderId", cpOrderId);
                paramMap.put("accountId", accountId);
                paramMap.put("signType", signType);

                SDKParams sdkParams = new SDKParams();
                sdkParams.putAll(paramMap);
                // sign is put separately after the other six order fields.
                sdkParams.put("sign", sign);
                Log.i("egsdk", "sdkParams:" + sdkParams.toString());
                try {
                    UCGameSdk.defaultSdk().pay(activity, sdkParams);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyPayFailed("支付失败...");
                }
            } catch (Exception e) {
                e.printStackTrace();
                notifyPayFailed("支付失败.");
            }
        }

    }

    public void onSubmitGameInfo(RoleInfo gameInfo) {
        SDKParams sdkParams = new SDKParams();

        // Each blank value falls back to the cached one. roleName and zoneName fall back further
        // to the id when nothing is cached: a blank name with no earlier name and roleId "7" sends
        // roleName "7".
        roleId = TextUtils.isEmpty(gameInfo.getRoleId()) ? roleId : gameInfo.getRoleId();
        zoneId = TextUtils.isEmpty(gameInfo.getServerId()) ? zoneId : gameInfo.getServerId();
        roleName = TextUtils.isEmpty(gameInfo.getRoleName()) ? TextUtils.isEmpty(roleName) ? roleId : roleName : gameInfo.getRoleName();
        zoneName = TextUtils.isEmpty(gameInfo.getServerName()) ? TextUtils.isEmpty(zoneName) ? zoneId : zoneName : gameInfo.getServerName();
        String rl = TextUtils.isEmpty(gameInfo.getRoleLevel()) ? roleLevel + "" : gameInfo.getRoleLevel();
        // roleLevel is assigned before roleId is parsed. A numeric level is kept even when roleId
        // is not numeric, but then the NumberFormatException leaves roleCtime at its previous
        // value. A non-numeric level skips both updates.
        try {
            roleLevel = Long.valueOf(rl);
            Long id = Long.valueOf(roleId);
            roleCtime = BASE_CTIME + id * 1000;
        } catch (Exception e) {
        }

        sdkParams.put("roleId", roleId); // 角色Id
        sdkParams.put("roleName", roleName); // 角色名称
        sdkParams.put("roleLevel", roleLevel); // 角色等级
        sdkParams.put("roleCTime", roleCtime); // 角色创建时间
        sdkParams.put("zoneId", zoneId); // 游戏区Id
        sdkParams.put("zoneName", zoneName); // 游戏区名称
        try {
            // Role data is sent only with a live activity; otherwise this report is dropped and
            // only the cached fields change.
            Activity activity = getCurrentActivity();
            if (activity != null && !activity.isFinishing()) {
                UCGameSdk.defaultSdk().submitRoleData(activity, sdkParams);
            }
        } catch (AliNotInitException e) {
            e.printStackTrace();
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEnterGame(RoleInfo roleInfo) {
        onSubmitGameInfo(roleInfo);
    }

    @Override
    public void onRoleInfoChange(RoleInfo roleInfo) {
        onSubmitGameInfo(roleInfo);
    }

    @Override
    public void logout(Activity activity) {
        try {
            // The outcome arrives later as the logout success or failure event.
            UCGameSdk.defaultSdk().logout(activity, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void exit(Activity activity, RoleInfo gameInfo, OnExitListener listener) {
        // The listener is stored before the SDK exit call so the exit event can reach it.
        iExitGameListener = listener;
        try {
            UCGameSdk.defaultSdk().exit(activity, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // Keeps the SDK from delivering events to this plugin after its activity is destroyed.
        if (receiver != null) {
            UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
        }
    }

    /**
     * The receiver is registered before initSdk so the init result event can be delivered.
     */
    private void initSDK(Activity activity) {
        // 注册SDK事件监听器
        UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);
        ParamInfo gameParamInfo = new ParamInfo();
        gameParamInfo.setGameId(gameId);
        // Any orientation other than portrait is sent as landscape.
        gameParamInfo.setOrientation(getOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? UCOrientation.PORTRAIT
                                : UCOrientation.LANDSCAPE); // 设置游戏横竖屏幕方向，默认横屏
        // Yields "" when the splash plugin stored nothing.
        String pullupInfo = getSPString(activity, FILE_JIUYOU_PULLUPINFO);
        Log.i("egsdk", "pullupInfo = " + pullupInfo + ",gameid = " + gameId);
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", gameParamInfo);
        sdkParams.put("pullup_info", pullupInfo);

        try {
            UCGameSdk.defaultSdk().initSdk(activity, sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    /**
     * A successful call returns at once; its result comes through the login events. Only a thrown
     * exception reaches the failure notification below.
     */
    private void doSDKLogin(Activity activity) {
        try {
            UCGameSdk.defaultSdk().login(activity, null);
            return;
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
        notifyLoginFailed("登录失败...");
    }

    /**
     * Runs tokenVerify on a new thread, so the login success or failure callbacks fire from that
     * thread, not the caller's.
     */
    private void tokenCheck(final Activity activity, final String sid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String userid = "";
                    Hashtable<String, Object> params = new Hashtable<>();
                    params.put("sid", sid);
                    TokenVerifyResponse resp = tokenVerify(activity, userid, params);
                    Log.i("egsdk", "---" + resp.toString());
                    Log.i("egsdk", "---" + resp.uSdkUniqueKey);

                    // A response is turned into the current user before success is announced, so
                    // listeners can already read it.
                    if (resp != null) {
                        UserInfo ui = createUsdkUserInfo(resp);
                        setCurrentUser(ui);
                        notifyLoginSuccess(ui);
                    } else {
                        notifyLoginFailed("登录失败.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyLoginFailed("登录失败.");
                }

            }
        }).start();
    }

    private String getSPString(Context context, String key) {
        // Returns "" when the key is absent.
        return context.getSharedPreferences(FILE_JIUYOU_PULLUPINFO, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * 接入九游SDK的回调监听器如下：
     */
    SDKEventReceiver receiver = new SDKEventReceiver() {
        /**
         * 初始化成功回调
         */
        @Subscribe(event = 1)
        private void onInitSucc() {
            // The flag is set before login is posted, so a later login call goes straight to
            // doSDKLogin. If no live activity exists when the runnable runs, no login is started.
            isInited = true;
            Log.i("egsdk", "初始化成功");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Activity act = getCurrentActivity();
                    if (act != null && !act.isFinishing()) {
                        doSDKLogin(act);
                    }
                }
            });
        }

        /**
         * 初始化失败回调
         */
        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
            Log.i("egsdk", "初始化失败：" + msg);
            notifyLoginFailed(msg);
        }


        /**
         * 登录成功回调
         */
        @Subscribe(event = 4)
        private void onLoginSucc(final String sid) {
            Activity ac = getCurrentActivity();
            // Without a live activity the sid is dropped and login is reported as failed.
            if (ac == null || ac.isFinishing()) {
                notifyLoginFailed("登录失败。");
            } else {
                tokenCheck(ac, sid);
            }
        }

        /**
         * 登录失败回调
         */
        @Subscribe(event = 5)
        private void onLoginFailed(String msg) {
            notifyLoginFailed(TextUtils.isEmpty(msg) ? "登录失败.." : msg);
        }

        /**
         * 创建订单成功回调
         */
        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo order) {
        }

        /**
         * 用户未动作退出支付界面的回调
         */
        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo order) {
            notifyPaySuccess();
        }

        /**
         * 注销成功回调
         */
        @Subscribe(event = 13)
        private void onLogoutSucc() {
            // Stops further SDK events before restartApp is called.
            if (receiver != null) {
                UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
            }
            restartApp(getContext());
        }

        /**
         * 注销失败回调
         */
        @Subscribe(event = 14)
        private void onLogoutFailed() {
        }

        /**
         * 关闭SDK时的回调
         */
        @Subscribe(event = 15)
        private void onExit(String desc) {
            // Order matters: events are stopped, activities finished and the game's listener told
            // before killProcess ends the process.
            if (receiver != null) {
                UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
            }
            finishAllActivitys();
            if (iExitGameListener != null) {
                iExitGameListener.onSdkExit();
            }
            killProcess();
        }


        /**
         * 取消关闭SDK时的回调
         */
        @Subscribe(event = 16)
        private void onExitCanceled(String desc) {
            // Clearing the listener means only a new exit call can set one again.
            iExitGameListener = null;
        }
    };
}
