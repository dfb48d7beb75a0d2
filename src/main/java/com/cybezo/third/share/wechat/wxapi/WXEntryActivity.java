/*
 * Activity that receives share SDK callbacks and forwards them to the ShareWechat request pending
 * in ShareManager. handleIntent runs on creation and on each new intent. It finishes the activity
 * when there is no such request or the request rejects the intent. Otherwise the activity stays
 * open until onReq or onResp forwards the event and finishes it.
 */
package com.cybezo.third.share.wechat.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cybezo.third.share.ShareManager;
import com.cybezo.third.share.wechat.ShareWechat;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信SDK需要用到包名@WXEntryActivity
 * 在这个Activity中处理
 *
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleIntent();
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // Replacing the intent lets handleIntent pass the latest intent to the request instead of
        // the launch intent.
        setIntent(intent);

        handleIntent();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        ShareWechat share = getWechat();
        if (share != null) {
            share.handleReq(baseReq);
        }
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        ShareWechat share = getWechat();
        if (share != null) {
            share.handleResp(baseResp);
        }
        // finish is called even when no request took the response.
        finish();
    }

    private void handleIntent() {
        ShareWechat share = getWechat();
        if (share == null || !share.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    private ShareWechat getWechat() {
        // A pending request of another type is treated the same as no request.
        Object request = ShareManager.getInstance().getCurrentRequest();
        return request instanceof ShareWechat ? (ShareWechat) request : null;
    }
}
