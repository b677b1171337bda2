/* Stand-in for the channel game SDK: events go at once to the receivers' @Subscribe methods; it never pays. */
package cn.uc.gamesdk;

import android.app.Activity;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UCGameSdk {
    private static final UCGameSdk SDK = new UCGameSdk();
    private final List<SDKEventReceiver> receivers = new ArrayList<>();
    private boolean inited;
    public SDKParams initParams, payParams, roleData;
    public String sid;

    public static UCGameSdk defaultSdk() {
        return SDK;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void fire(int event, Object arg) {
        for (SDKEventReceiver receiver : new ArrayList<>(receivers)) {
            for (Method method : receiver.getClass().getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe != null && subscribe.event() == event) {
                    try {
                        method.setAccessible(true);
                        method.invoke(receiver, method.getParameterTypes().length == 0 ? new Object[0] : new Object[]{arg});
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        initParams = params;
        inited = ((ParamInfo) params.get("gameParams")).getGameId() > 0;
        fire(inited ? 1 : 2, inited ? null : "bad gameId");
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        if (!inited) {
            throw new AliNotInitException();
        }
        // No login screen is shown here; a random sid is fired at once.
        sid = UUID.randomUUID().toString();
        fire(4, sid);
    }

    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        fire(13, null);
    }

    /**
     * Fires at once, with no exit dialog, where the real SDK asks the player first.
     */
    public void exit(Activity activity, SDKParams params) {
        fire(15, "");
    }

    /**
     * Only stores the parameters: unlike the real SDK, it opens no payment screen and fires no
     * event.
     */
    public void pay(Activity activity, SDKParams params) {
        payParams = params;
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        roleData = params;
    }
}
