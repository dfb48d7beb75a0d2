/*
 * Builds two calls for the signed-in user: a POST that sends the chosen language together with the
 * push token, and a GET that asks about two-step verification.
 */
package com.cybezo.api;

import com.cybezo.model.DataTypes;
import com.cybezo.model.user.UserInfo;
import com.cybezo.net.scene.NetScene;

/**
 * The signed-in user's calls.
 */
public class UserApi {
    public static NetScene<UserInfo> updateUserLanguage(String locale, String pushToken) {
        return NetScene.post("user/update_language", UserInfo.class)
                .param("language", locale)
                .param("push_token", pushToken);
    }

    public static NetScene<DataTypes.CheckTwoStepResponse> checkTwoStepVerification() {
        return NetScene.get("user/two_step_verification", DataTypes.CheckTwoStepResponse.class);
    }
}
