/*
 * Tests the QQ, WeChat and DingTalk share classes and how each app's answer is routed back to the
 * pending share's callback. QQ shares go through startActivityForResult on a host activity. WeChat
 * and DingTalk answers arrive as intents to entry activities declared in the manifest, which
 * deliver resolves through their alias and creates. Answers records each callback as a string, so
 * a test compares the whole sequence at once. The last test shows an answer reaches only a pending
 * share of the matching kind, while the entry activity finishes either way.
 */
package com.cybezo.third.share;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.cybezo.hqu.R;
import com.cybezo.third.share.dingding.ShareDingDing;
import com.cybezo.third.share.qq.ShareQQ;
import com.cybezo.third.share.wechat.ShareWechat;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    static class Answers implements ShareManager.Callback {
        final List<String> got = new ArrayList<>();

        public void onSuccess() {
            got.add("success");
        }

        public void onFailure(int code) {
            got.add("failure " + code);
        }

        public void onCancel() {
            got.add("cancel");
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private void installQq() {
        // Registering a package under QQ's name makes the share find QQ installed; without it the
        // share fails at once.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
    }

    /** The intent WeChat starts the app with: the real SDK's channel, to <package>.wxapi.WXEntryActivity. */
    private Intent fromWechat(int errCode, boolean withToken) {
        // The response is serialised by the real SDK; leaving out the token key produces an answer
        // that reaches no share callback, as the last test shows.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        if (withToken) {
            bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        }
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        args.launchMode = 0; // a plain startActivity: the host's PendingIntents would merge the answers' extras
        // Under Robolectric send only records the intent, which is then popped and returned.
        assertTrue(MMessageActV2.send(app, args));
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent fromDingTalk(int errCode) {
        return new Intent().setClassName(app.getPackageName(), app.getPackageName() + ".ddshare.DDShareActivity")
                .putExtra(BaseResp.EXTRA_ERR_CODE, errCode);
    }

    /** Starts the activity the intent names, through the manifest's alias, as Android does. */
    private ActivityController<? extends Activity> deliver(Intent intent) throws Exception {
        // targetActivity is the class behind the manifest alias; exported must be true because
        // another app starts it. Only create runs, so the answer is handled in onCreate.
        ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        assertTrue(info.exported);
        Class<? extends Activity> target = Class.forName(info.targetActivity).asSubclass(Activity.class);
        return Robolectric.buildActivity(target, intent).create();
    }

    @Test
    public void qqShareOpensQqAndReportsItsAnswer() {
        installQq();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Answers answers = new Answers();
        ShareQQ share = new ShareQQ(host, ShareQQ.Params.create().setTitle("周报").setTargetUrl("http://127.0.0.1/s/1").build());
        share.share(answers);

        // The QQ intent carries the app id, the title and req_type 1; a result with ret 0 reports
        // success.
        ShadowActivity.IntentForResult toQq = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq", toQq.intent.getPackage());
        assertEquals(host.getString(R.string.qq_app_id), toQq.intent.getStringExtra("appId"));
        assertEquals("周报", toQq.intent.getStringExtra("title"));
        assertEquals(1, toQq.intent.getIntExtra("req_type", 0));
        share.onActivityResult(toQq.requestCode, Activity.RESULT_OK, new Intent().putExtra("ret", 0));
        assertEquals("[success]", answers.got.toString());
    }

    @Test
    public void qqFailuresAndCancel() {
        // Each callback in the list has its own cause. With QQ not installed the share reports
        // failure 1 and starts nothing, and a share from a non-activity context reports failure 4.
        // A result with ret -6 is also failure 4, and RESULT_CANCELED with no data is a cancel.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Answers answers = new Answers();
        new ShareQQ(host, ShareQQ.Params.create()).share(answers);
        assertNull(shadowOf(host).getNextStartedActivityForResult());

        installQq();
        new ShareQQ(app, ShareQQ.Params.create()).share(answers);
        ShareQQ share = new ShareQQ(host, ShareQQ.Params.create());
        share.share(answers);
        share.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("ret", -6));
        share.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals("[failure 1, failure 4, failure 4, cancel]", answers.got.toString());
    }

    @Test
    public void wechatAnswerReachesTheWechatShare() throws Exception {
        Answers answers = new Answers();
        new ShareWechat(app, new ShareRequest.Params(ShareType.wechat)).share(answers);
        // A WeChat OK answer that carries the token reaches the pending share as success, and the
        // entry activity finishes.
        Activity entry = deliver(fromWechat(SendMessageToWX.Resp.ErrCode.ERR_OK, true)).get();
        assertEquals("[success]", answers.got.toString());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void wechatCancelThenErrorThroughNewIntent() throws Exception {
        Answers answers = new Answers();
        new ShareWechat(app, new ShareRequest.Params(ShareType.wechat)).share(answers);
        ActivityController<? extends Activity> entry = deliver(fromWechat(SendMessageToWX.Resp.ErrCode.ERR_USER_CANCEL, true));
        // newIntent delivers a second answer to the already created entry activity; a sent-failed
        // answer maps to failure 4.
        entry.newIntent(fromWechat(SendMessageToWX.Resp.ErrCode.ERR_SENT_FAILED, true));
        assertEquals("[cancel, failure 4]", answers.got.toString());
    }

    @Test
    public void dingTalkAnswerReachesTheDingTalkShare() throws Exception {
        Answers answers = new Answers();
        new ShareDingDing(app, new ShareRequest.Params(ShareType.dingding)).share(answers);
        // DingTalk's user-cancel code reaches the DingTalk share as cancel.
        Activity entry = deliver(fromDingTalk(BaseResp.ErrCode.ERR_USER_CANCEL)).get();
        assertEquals("[cancel]", answers.got.toString());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void answersThatMeetNoMatchingShareOnlyFinish() throws Exception {
        installQq();
        Answers answers = new Answers();
        // The only callback is the immediate failure 4 from this QQ share, started from a
        // non-activity context. The WeChat answer while only QQ is pending, the DingTalk answer
        // while WeChat is pending, and a WeChat answer without the token key reach no callback,
        // though every entry activity finishes.
        new ShareQQ(app, ShareQQ.Params.create()).share(answers);
        assertTrue(deliver(fromWechat(SendMessageToWX.Resp.ErrCode.ERR_OK, true)).get().isFinishing());
        new ShareWechat(app, new ShareRequest.Params(ShareType.wechat)).share(answers);
        assertTrue(deliver(fromDingTalk(BaseResp.ErrCode.ERR_OK)).get().isFinishing());
        assertTrue(deliver(fromWechat(SendMessageToWX.Resp.ErrCode.ERR_OK, false)).get().isFinishing());
        assertEquals("[failure 4]", answers.got.toString());
    }
}
