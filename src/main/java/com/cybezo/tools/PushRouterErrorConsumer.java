package com.cybezo.tools;

import com.cybezo.model.config.SettingProvider;
import com.cybezo.net.NetworkException;
import com.cybezo.net.NetworkManager;

import io.reactivex.functions.Consumer;

/**
 * Error callback for the message fetch.
 */
class PushRouterErrorConsumer implements Consumer {
    final PushRouterActivity activity;

    PushRouterErrorConsumer(PushRouterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object throwable) throws Exception {
        handleError((Throwable)throwable);
    }

    public void handleError(Throwable e) {
        e.printStackTrace();
        if(e instanceof NetworkException) {
            NetworkException ne = (NetworkException) e;
            // An expired or rejected auth token means the session is gone, so login is shown
            // whatever the network state is.
            if(ne.getExceptionType().equals(NetworkException.NetExcep.auth_token_expired) ||
                    ne.getExceptionType().equals(NetworkException.NetExcep.authentication_failed)) {
                this.activity.openLoginActivity();
                return;
            }
        }
        // Any other error falls back to the same routing used when the payload fails to parse.
        if(NetworkManager.isNetworkAvailable() && SettingProvider.isKeepLoginInState()) {
            this.activity.openMainActivity();
        } else {
            this.activity.openLoginActivity();
        }
    }
}
