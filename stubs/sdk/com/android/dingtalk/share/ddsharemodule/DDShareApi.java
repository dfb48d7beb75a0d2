package com.android.dingtalk.share.ddsharemodule;

import android.content.Intent;

import com.android.dingtalk.share.ddsharemodule.message.BaseResp;

/**
 * Stand-in for the DingTalk share SDK (not served): reads DingTalk's answer from the intent that
 * starts DDShareActivity and hands it to the handler; false when the intent carries none.
 */
public class DDShareApi {
    public static boolean handleIntent(Intent intent, IDDAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(BaseResp.EXTRA_ERR_CODE)) {
            return false;
        }
        BaseResp resp = new BaseResp();
        resp.errCode = intent.getIntExtra(BaseResp.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        handler.onResp(resp);
        return true;
    }
}
