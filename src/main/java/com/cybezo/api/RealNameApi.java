/*
 * Builds the POST that submits the user's name, identity card number and face id for real-name
 * verification. The reply is read as the updated UserInfo.
 */
package com.cybezo.api;

import com.cybezo.model.user.UserInfo;
import com.cybezo.net.scene.NetScene;

/**
 * The real-name verification calls.
 */
public class RealNameApi {
    /**
     * @return the user with its new real-name status
     */
    public static NetScene<UserInfo> verifyIdentity(String name, String identityCardNumber, String faceID) {
        return NetScene.post("user/real_name_identity", UserInfo.class)
                .param("name", name)
                .param("identity_card_number", identityCardNumber)
                .param("face_id", faceID);
    }
}
