/*
 * Shares a link through the Tencent SDK and reports the outcome through the callback inherited
 * from ShareRequest. Params collects the link, title, summary, app name and an optional local
 * image through chained setters. share checks tencent.b and either reports failure 1 or builds a
 * request bundle and passes it, with this listener, to tencent.a. onActivityResult hands the
 * returned data to the SDK, and onComplete, onError and onCancel report success, failure 4 or
 * cancel.
 */
package com.cybezo.third.share.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cybezo.third.share.ShareManager;
import com.cybezo.third.share.ShareRequest;
import com.cybezo.third.share.ShareType;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class ShareQQ extends ShareRequest implements IUiListener {
    public static class Params extends ShareRequest.Params {
        public String targetUrl;
        public String title;
        public String summary;
        public String appName;
        public String imageLocalUrl;

        private Params(ShareType type) {
            super(type);
        }

        public static Params create() {
            return new Params(ShareType.qq);
        }

        public Params setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
            return this;
        }

        public Params setTitle(String title) {
            this.title = title;
            return this;
        }

        public Params setSummary(String summary) {
            this.summary = summary;
            return this;
        }

        public Params setImageLocalUrl(String imageLocalUrl) {
            this.imageLocalUrl = imageLocalUrl;
            return this;
        }

        public Params setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        /**
         * Returns the same instance, so setter calls made after build still change the params.
         */
        public Params build() {
            return this;
        }
    }

    private Tencent tencent;

    public ShareQQ(Context context, Params params) {
        super(context, params);
        // The SDK instance is created with the app id held by ShareManager and the application
        // context, not the passed context.
        tencent = Tencent.createInstance(ShareManager.getInstance().getQqAppId(), context.getApplicationContext());
    }

    @Override
    public void share(ShareManager.Callback callback) {
        super.share(callback);

        if (!tencent.b(context)) {
            callback.onFailure(1);
        } else {
            shareToQQ();
        }
    }

    private void shareToQQ() {
        Bundle params = new Bundle();
        try {
            // This cast, and the cast of context to Activity below, throw when the types differ.
            // The catch turns either into failure 4.
            Params p = (Params) this.params;
            params.putInt("req_type", 1);
            params.putString("title", p.title);
            params.putString("targetUrl", p.targetUrl);
            params.putString("summary", p.summary);
            params.putString("appName", p.appName);
            // The image key is added only for a non-empty path, so a null or empty imageLocalUrl
            // shares without an image entry.
            if (!TextUtils.isEmpty(p.imageLocalUrl)) {
                params.putString("imageLocalUrl", p.imageLocalUrl);
            }
            tencent.a((Activity) context, params, this);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(4);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the returned data to the SDK with this object as the listener.
        Tencent.handleResultData(data, this);
    }

    @Override
    public void onComplete(Object o) {
        callback.onSuccess();
    }

    @Override
    public void onError(UiError uiError) {
        callback.onFailure(4);
    }

    @Override
    public void onCancel() {
        callback.onCancel();
    }


}
