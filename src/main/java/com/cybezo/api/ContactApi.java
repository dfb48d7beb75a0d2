/*
 * Builds the GET for the enterprise's colleagues, read as an array of User.
 */
package com.cybezo.api;

import com.cybezo.model.user.User;
import com.cybezo.net.scene.NetScene;

/**
 * The contacts calls.
 */
public class ContactApi {
    /**
     * The other people of the signed-in user's enterprise.
     */
    public static NetScene<User[]> getColleagues() {
        return NetScene.get("enterprise/colleagues", User[].class);
    }
}
