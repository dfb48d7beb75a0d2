package com.android.dingtalk.share.ddsharemodule.message;

/** Stand-in for the DingTalk share SDK's BaseResp (not served): DingTalk's answer to a share. */
public class BaseResp {
    public static final String EXTRA_ERR_CODE = "dd_err_code";

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
}
