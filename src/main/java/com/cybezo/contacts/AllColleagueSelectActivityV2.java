/*
 * Loads the colleagues from the contact API once the base member page is built, and hands them to
 * showMembers to be listed and pre-checked.
 */
package com.cybezo.contacts;

import android.os.Bundle;

import com.cybezo.api.ContactApi;
import com.cybezo.model.user.User;
import com.cybezo.net.scene.CybezoResponseError;
import com.cybezo.net.scene.NetEngine;

import java.util.Arrays;

/**
 * The colleague picker (route /contacts/activity/AllColleagueSelectActivityV2): the colleagues of
 * the user's enterprise, from the server.
 */
public class AllColleagueSelectActivityV2 extends MemberListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, because it sets the layout, the list and the selected and
        // disabled lists that showMembers uses.
        super.onCreate(savedInstanceState);
        NetEngine.request(ContactApi.getColleagues()).execute(new NetEngine.CybezoNetResponseListener() {
            @Override
            public void onSuccess(Object response) {
                // The response is cast to a User array; Arrays.asList wraps it as a fixed-size
                // list.
                showMembers(Arrays.asList((User[]) response));
            }

            @Override
            public boolean onFailed(int failedType, CybezoResponseError error) {
                // The page shows the failure, and returning true reports it as handled to the
                // listener's caller.
                handleException(error.getException());
                return true;
            }
        });
    }
}
