package com.tencent.tauth;

/** Stand-in for the QQ open SDK's IUiListener (not served), as ShareQQ implements it. */
public interface IUiListener {
    void onComplete(Object o);

    void onError(UiError uiError);

    void onCancel();
}
