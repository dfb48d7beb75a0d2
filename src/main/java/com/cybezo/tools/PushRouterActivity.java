/*
 * Turns a tapped push, given as a JSON string in the intent's "payload" extra, into a screen and
 * then finishes itself. A "register_guide" push may show the register guide. A "normal" push, when
 * the device is online with a kept login, has its message fetched on an IO thread by
 * PushRouterMessageFetch. PushRouterMessageConsumer or PushRouterErrorConsumer then open the
 * message, the main screen or login on the main thread. Any other case goes through
 * openMainOrLoginActivity, and the fetch's Disposable is kept so onDestroy can cancel a fetch
 * still running.
 */
package com.cybezo.tools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.CybezoRedirector;
import com.cybezo.api.MessageApi;
import com.cybezo.model.config.CybezoConfiguration;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.message.Message;
import com.cybezo.net.NetworkException;
import com.cybezo.net.NetworkManager;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.service.msg.MsgService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Callable;

public class PushRouterActivity extends AppCompatActivity {
    /**
     * Assigned only on the "normal" path, so it stays null otherwise, and onDestroy checks for
     * that.
     */
    private Disposable subscription;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the extra is absent; TextUtils.isEmpty treats null and "" alike, and both go
        // to openMainOrLoginActivity.
        String payload = getIntent().getStringExtra("payload");
        try {
            if(!TextUtils.isEmpty(payload)) {
                JSONObject payloadJson = new JSONObject(payload);
                // A missing notification_type becomes "", which opens the app as any other type does.
                String type = payloadJson.has("notification_type") ? payloadJson.getString("notification_type"):"";
                if("register_guide".equals(type)) {
                    // TwoStepVerifyActivity clears this flag while it is open, so the guide is
                    // skipped then; this activity finishes either way.
                    if(CybezoConfiguration.allowPopWindow) {
                        CybezoRedirector.showRegisterGuide(this);
                    }
                    finish();
                } else if("normal".equals(type)) {
                    // Same test as openMainOrLoginActivity; when it fails, a "normal" push goes
                    // straight to login without a fetch.
                    if(NetworkManager.isNetworkAvailable() && SettingProvider.isKeepLoginInState()) {
                        // The fetch runs on Schedulers.io, and both consumers run on the main
                        // thread, where they start activities and finish this one.
                        subscription = Observable.fromCallable(new PushRouterMessageFetch(this, payloadJson)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new PushRouterMessageConsumer(this), new PushRouterErrorConsumer(this));
                    } else {
                        openLoginActivity();
                    }
                } else {
                    openMainOrLoginActivity();
                }
            } else {
                openMainOrLoginActivity();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            openMainOrLoginActivity();
        }
    }

    /**
     * An empty payload, another type or one that fails to parse opens the main screen, or login
     * without a network connection or a kept login.
     */
    final void openMainOrLoginActivity() {
        if(NetworkManager.isNetworkAvailable() && SettingProvider.isKeepLoginInState()) {
            openMainActivity();
        } else {
            openLoginActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(subscription != null) {
            subscription.dispose();
        }
    }

    final void openMainActivity() {
        // Starts the main screen by its ARouter path, then finishes so this activity stays off the
        // back stack.
        ARouter.getInstance().build("/cybezo/activity/MainActivity").navigation(this);
        finish();
    }

    final void openLoginActivity() {
        // The login screen is opened with FLAG_ACTIVITY_NEW_TASK, then this activity finishes.
        ARouter.getInstance().build("/login/activity/UserLoginActivity").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation(this);
        finish();
    }

    static class PushRouterMessageConsumer implements Consumer {
        final PushRouterActivity activity;

        PushRouterMessageConsumer(PushRouterActivity activity) {
            this.activity = activity;
        }

        @Override
        public void accept(Object msg) throws Exception {
            handlePushMessage((Message)msg);
        }

        public void handlePushMessage(Message msg) {
            if(msg != null) {
                // With an auth token, the message is both handed to the other process and opened;
                // without one, only the main screen opens. A null message does nothing and leaves
                // this activity open.
                if(!TextUtils.isEmpty(SettingProvider.getAuthToken())) {
                    // Sends the message over the Messenger link, or stores it and raises the
                    // unread count when no peer is linked.
                    ToolProcessMessenger.getInstance().pushMessage(msg);
                    ((MsgService) ARouter.getInstance().build("/msg/service/MsgServiceImpl").navigation()).openMessage(this.activity, msg, false);
                    this.activity.finish();
                } else {
                    this.activity.openMainActivity();
                }
            }
        }
    }

    static class PushRouterErrorConsumer implements Consumer {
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
            // An expired token or failed authentication goes to login whatever the network state.
            if(e instanceof NetworkException) {
                NetworkException ne = (NetworkException) e;
                if(ne.getExceptionType().equals(NetworkException.NetExcep.auth_token_expired) ||
                        ne.getExceptionType().equals(NetworkException.NetExcep.authentication_failed)) {
                    this.activity.openLoginActivity();
                    return;
                }
            }
            // Every other error follows the same rule as openMainOrLoginActivity.
            if(NetworkManager.isNetworkAvailable() && SettingProvider.isKeepLoginInState()) {
                this.activity.openMainActivity();
            } else {
                this.activity.openLoginActivity();
            }
        }
    }

    /**
     * Fetches the pushed message (the payload's "id") from the server, off the main thread.
     */
    static class PushRouterMessageFetch implements Callable<Message> {
        final PushRouterActivity activity;
        final JSONObject payload;

        PushRouterMessageFetch(PushRouterActivity activity, JSONObject payload) {
            this.activity = activity;
            this.payload = payload;
        }

        @Override
        public Message call() throws Exception {
            // getLong throws JSONException when "id" is missing or not a number; Rx passes that,
            // like any failure of execute, to PushRouterErrorConsumer.
            return NetEngine.create(MessageApi.getMessage(payload.getLong("id"))).execute();
        }
    }
}
