/*
 * Delivers a DingTalk share's answer. DDShareApi.handleIntent parses the intent for the given
 * handler, and handleResp maps the response's errCode to the callback set by share.
 */
package com.cybezo.third.share.dingding;

import android.content.Context;
import android.content.Intent;

import com.android.dingtalk.share.ddsharemodule.DDShareApi;
import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.cybezo.third.share.ShareRequest;

/**
 * A share to DingTalk. DingTalk answers through DDShareActivity, which hands the answer here.
 */
public class ShareDingDing extends ShareRequest {

    public ShareDingDing(Context context, Params params) {
        super(context, params);
    }

    public boolean handleIntent(Intent intent, IDDAPIEventHandler handler) {
        return DDShareApi.handleIntent(intent, handler);
    }

    public void handleReq(BaseReq req) {
    }

    /**
     * ERR_OK calls onSuccess and ERR_USER_CANCEL calls onCancel; any other errCode calls onFailure
     * with 4, the same code ShareWechat uses. callback is null unless share ran first.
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
