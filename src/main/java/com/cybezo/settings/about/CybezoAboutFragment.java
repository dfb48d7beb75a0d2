package com.cybezo.settings.about;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.baseutils.ThirdPartyRedirect;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.hqu.R;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.UpdateResponse;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.user.UserInfo;
import com.cybezo.service.security.lock.LockManager;
import com.cybezo.update.CybezoUpdateListener;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CybezoAboutFragment extends BaseFragment {

    private String versionName;
    TextView currentVersionView;
    /**
     * True until the first update result arrives; only that first result takes the quiet branch.
     */
    boolean firstCheck = true;
    CybezoUpdateListener updateListener = new CybezoUpdateListener(this) {
        @Override
        public void onGetUpdateInfo(final int updateType, final UpdateResponse response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Later results: when already on the latest version the user gets a toast;
                    // otherwise the text says an update was found and the dialog is shown even for
                    // a version the user chose to ignore.
                    if (!firstCheck) {// 如果已经检查更新过了，或者不是第一次检查更新就显示弹框form
                        if (updateType == CybezoUpdateListener.TYPE_LATEST) {
                            //当前如果是最新版的情况下点击更新会toast消息提示：已经是最新版本了
                            MessageToast.show(getActivity(), getString(R.string.update_has_been_latest_version));
                        } else {
                            currentVersionView.setText(R.string.update_has_found);
                            CybezoRedirector.showUpdateDialog(getActivity(), response);
                        }
                    } else {
                        // First result: only the status text changes when already on the latest
                        // version. Otherwise the dialog appears unless this new_version is ignored
                        // in settings; an ignored version still sets the text to found, but no
                        // dialog appears.
                        if (updateType == CybezoUpdateListener.TYPE_LATEST) {
                            currentVersionView.setText(R.string.update_has_been_latest_version);
                        } else {
                            currentVersionView.setText(R.string.update_has_found);
                            FragmentActivity activity = getActivity();
                            if (!SettingProvider.isIgnored(response.new_version)) {
                                CybezoRedirector.showUpdateDialog(activity, response);
                            }
                        }
                    }
                    // Cleared after either branch, so each result after the first is handled as a
                    // requested check.
                    firstCheck = false;
                }
            });
        }
    };

    @Override
    public View createView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {

        // Inflated without a parent, so match-parent layout params are set here explicitly.
        final View view = inflater.inflate(R.layout.about_yifangyun, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        String packageName = getActivity().getPackageName();
        try {
            // If the package lookup fails, versionName stays null, and StringBuilder then appends
            // it as the text null.
            versionName = getActivity().getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView versionView = view.findViewById(R.id.version);
        // Example: versionName 5.0.1 in a debug build gives "V 5.0.1(debug)-" followed by the
        // fixed suffix.
        StringBuilder stringBuilder = new StringBuilder("V ");
        stringBuilder.append(versionName);
        try {
            // Any exception from the debug check is swallowed, and the debug marker is then left
            // out.
            if (SystemHelper.isDebug(getContext())) {
                stringBuilder.append("(debug)");
            }
        } catch (Exception e) {
        }
        versionView.setText(stringBuilder.append("-").append("5304132c8").toString());
        currentVersionView = view.findViewById(R.id.current_version);

        view.findViewById(R.id.lin_check_update).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Passes the progress dialog manager so the check can show loading; the title then
                // switches to the checking text.
                CybezoRedirector.checkUpdate(CybezoAboutFragment.this, updateListener, getProgressDialogManager());
                ((TextView) view.findViewById(R.id.title_version)).setText(R.string.checking_version);

            }
        });
        view.findViewById(R.id.lin_support_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Reads the number shown inside the tapped row and strips hyphens; for example,
                // 400-123-4567 becomes 4001234567.
                String phone = ((TextView) v.findViewById(R.id.contact_phone)).getText().toString().replace("-", "");
                // Tells the lock manager to skip its lock once for the hosting activity class
                // before handing off to the phone app.
                LockManager.getInstance().skipLockOnce(getActivity().getClass());
                ThirdPartyRedirect.callPhone(CybezoAboutFragment.this, phone);
            }
        });
        view.findViewById(R.id.lin_support_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Builds five tagged values (user id, device type, device model, OS release and
                // app version), each URL-encoded as UTF-8, and opens the assembled address with a
                // view intent.
                UserInfo user = AppDataCache.getUserInfo();
                try {
                    String qidian_ex1 = URLEncoder.encode("{$SPY|yfy_user_id|" + String.valueOf(user.getId()) + "$}", "utf-8");
                    String qidian_ex2 = URLEncoder.encode("{$SPY|yfy_device_type|app$}", "utf-8");
                    String qidian_ex3 = URLEncoder.encode("{$SPY|yfy_param1|" + Build.MODEL + "$}", "utf-8");
                    String qidian_ex4 = URLEncoder.encode("{$SPY|yfy_param2|Android " + Build.VERSION.RELEASE + "$}", "utf-8");
                    String qidian_ex5 = URLEncoder.encode("{$SPY|yfy_param3|v" + SystemHelper.getVersionName(getContext()) + "$}", "utf-8");
                    Uri uri = Uri.parse("http://q.url.cn/CDsrxT?isKfuin=1&_type=wpa&showItemId=123&qidian_ex1=" + qidian_ex1 +
                            "&qidian_ex2=" + qidian_ex2 + "&qidian_ex3=" + qidian_ex3 +
                            "&qidian_ex4=" + qidian_ex4 + "&qidian_ex5=" + qidian_ex5);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

        TextView qqidView = view.findViewById(R.id.qq_id);
        qqidView.setText("800000000");
        TextView copyRightView = view.findViewById(R.id.copyright);
        copyRightView.setText(getString(R.string.company_name) + getString(R.string.copyright_spacing) + getString(R.string.all_right_reserved));
        return view;
    }

    @Override
    public void onLoadData(boolean isPullRefresh, Bundle bundle) {
        super.onLoadData(isPullRefresh, bundle);
        // Only a pull refresh starts an automatic check, and it waits 300 ms first.
        if (isPullRefresh) {
            runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    CybezoRedirector.checkUpdate(CybezoAboutFragment.this, updateListener, getProgressDialogManager());
                }
            }, 300);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any loading dialog from an update check when the fragment is destroyed.
        LoadingBuilder.dismiss(getSupportFragmentManager());
    }

    @Override
    protected String getPageName() {
        return CybezoAboutFragment.class.toString();
    }
}
