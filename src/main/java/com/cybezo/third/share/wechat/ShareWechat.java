/*
 * Delivers a WeChat share's answer. The IWXAPI made from the application context parses the intent
 * for the given handler, and handleResp maps the errCode to the callback set by share.
 */
package com.cybezo.third.share.wechat;

import android.content.Context;
import android.content.Intent;

import com.cybezo.third.share.ShareRequest;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * A share to WeChat. WeChat answers through WXEntryActivity, which hands the answer here.
 */
public class ShareWechat extends ShareRequest {
    private IWXAPI api;

    public ShareWechat(Context context, Params params) {
        super(context, params);
        // The application context is used so that the api does not hold on to the caller's
        // activity.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), null);
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return api.handleIntent(intent, handler);
    }

    public void handleReq(BaseReq req) {
    }

    /**
     * ERR_OK goes to onSuccess, ERR_USER_CANCEL to onCancel, and every other errCode to
     * onFailure(4); share must have run first to set callback.
     */
    public void handleResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            callback.onSuccess();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            callback.onCancel();
        } else {
            callback.onFailure(4);
        }
    }
}
