/*
 * Activity that receives share SDK callbacks and passes them to the request pending in
 * ShareManager, if that request is a ShareDingDing. handleIntent runs on creation and on each new
 * intent. The activity finishes at once when there is no such request or the request does not
 * handle the intent. Otherwise it finishes after onReq or onResp.
 */
package com.cybezo.third.share.dingding.ddshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.cybezo.third.share.ShareManager;
import com.cybezo.third.share.dingding.ShareDingDing;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 钉钉sdk会拉起这个Activity，在这里回递结果
 */
public class DDShareActivity extends android.app.Activity implements IDDAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleIntent();
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // setIntent makes getIntent in handleIntent return this new intent instead of the one that
        // created the activity.
        setIntent(intent);

        handleIntent();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        ShareDingDing share = getDingDingShare();
        if (share != null) {
            share.handleReq(baseReq);
        }
        // finish is called even when no request took the event.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        ShareDingDing share = getDingDingShare();
        if (share != null) {
            share.handleResp(baseResp);
        }
        finish();
    }

    private void handleIntent() {
        ShareDingDing share = getDingDingShare();
        if (share == null || !share.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    private ShareDingDing getDingDingShare() {
        try {
            // A pending request of another type makes the cast throw, and that case is treated the
            // same as no request.
            return (ShareDingDing) ShareManager.getInstance().getCurrentRequest();
        } catch (Exception e) {
            return null;
        }
    }
}
