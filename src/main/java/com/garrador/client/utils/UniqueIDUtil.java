/*
 * Gives each install a stable random token kept in the preferences.
 */
package com.garrador.client.utils;

import com.garrador.client.App;

import java.util.UUID;

public class UniqueIDUtil {

    private static final String KEY = "device_token";

    /**
     * 本次安装的唯一标识：第一次使用时生成 UUID 并保存
     */
    public static synchronized String getDeviceToken() {
        // Synchronized so two first calls cannot save different tokens; a blank saved value is
        // also replaced. Needs App.self to be set.
        String token = SharePreferenceUtil.getString(App.self, KEY);
        if (StringUtil.isNull(token)) {
            token = UUID.randomUUID().toString();
            SharePreferenceUtil.setValue(App.self, KEY, token);
        }
        return token;
    }
}
