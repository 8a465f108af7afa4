// Stand-in for the cloud-game host SDK.
package com.bytedance.ttgame.tob.common.host.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGameLoginData;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameGetGPTokenCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginInfo;
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Setting: system property {@code cloudgame.run} = "true" means the game runs in the cloud. Outside
 * the cloud the login steps fail. The platform token is "gp-&lt;uuid&gt;"; the final login succeeds
 * (code 0) for a non-empty uid and token and hands them back.
 */
public class GBCommonSDK {
    private static final ICloudGameService CLOUD = new ICloudGameService() {
        @Override
        public void loginByGameAccountGPTokenBefore(CloudGameGetGPTokenCallback callback) {
            final boolean cloud = isRunningCloud();
            final String token = "gp-" + UUID.randomUUID();
            final Map<String, Object> extra = new HashMap<>();
            extra.put("token", token);
            post(() -> {
                if (cloud) callback.onSuccess(token, extra);
                else callback.onFailed(-1, "非云游戏环境");
            });
        }

        @Override
        public void loginByGameAccountGPTokenAfter(CloudGameLoginInfo info, CloudGameLoginCallback callback) {
            final boolean ok = isRunningCloud() && !TextUtils.isEmpty(info.uid) && !TextUtils.isEmpty(info.token);
            post(() -> callback.onResult(ok ? 0 : -1, ok ? "success" : "登录失败", ok ? new CloudGameLoginData(info.uid, info.token) : null));
        }

        @Override
        public String getRiskControlInfo() {
            return "{\"cloud\":" + isRunningCloud() + ",\"ts\":" + System.currentTimeMillis() + "}";
        }
    };

    public static boolean isRunningCloud() {
        return "true".equals(System.getProperty("cloudgame.run"));
    }

    /** The cloud-game service; null for a service this SDK does not offer. */
    public static <T> T getService(Class<T> service) {
        return service == ICloudGameService.class ? service.cast(CLOUD) : null;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
