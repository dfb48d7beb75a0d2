package com.android.dingtalk.share.ddsharemodule.message;

/** Stand-in for the DingTalk share SDK's BaseReq (not served): a request from DingTalk. */
public class BaseReq {
}
