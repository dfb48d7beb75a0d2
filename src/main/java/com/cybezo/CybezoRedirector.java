/*
 * Static entry points that move the user elsewhere: restarting the task from the launcher, opening
 * the update dialog page, asking the server for a newer version, and opening the sign-in page by
 * router path. checkUpdate shows a loading dialog and sends one GET. On either outcome it
 * dismisses the dialog through the same FragmentManager before handing the result on. The register
 * guide relies on the "/login/activity/UserLoginActivity" route that the application registers at
 * startup.
 */
package com.cybezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.hqu.R;
import com.cybezo.model.UpdateResponse;
import com.cybezo.net.scene.CybezoResponseError;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.net.scene.NetScene;
import com.cybezo.update.CybezoUpdateListener;
import com.cybezo.update.NewVersionDialog;

/**
 * Where the app sends the user: a restart, the update check and dialog, the register guide.
 */
public class CybezoRedirector {
    /**
     * Starts the app again from its launcher, every other page closed, so that all pages are
     * built anew (after a change of language, say).
     */
    public static void restartApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // NEW_TASK together with CLEAR_TASK drops the whole back stack, and finish closes the
        // caller too, so no old page survives with its old resources.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void showUpdateDialog(Activity activity, UpdateResponse response) {
        // The response travels as the "updateResponse" extra, so UpdateResponse has to be
        // Serializable or Parcelable for putExtra to accept it.
        activity.startActivity(new Intent(activity, NewVersionDialog.class).putExtra("updateResponse", response));
    }

    /**
     * Asks the server whether a newer version is out, showing a progress dialog meanwhile. A
     * failure goes to the page's error handling.
     */
    public static void checkUpdate(final BaseFragment fragment, final CybezoUpdateListener listener, final FragmentManager progressDialogManager) {
        LoadingBuilder.builder().setMessage(fragment.getString(R.string.checking_version)).build().show(progressDialogManager);
        // The installed version name is sent as "version" so the server can compare it with the
        // newest one.
        NetEngine.request(NetScene.get("update/check", UpdateResponse.class)
                .param("version", SystemHelper.getVersionName(fragment.getContext())))
                .execute(new NetEngine.CybezoNetResponseListener() {
                    @Override
                    public void onSuccess(Object response) {
                        LoadingBuilder.dismiss(progressDialogManager);
                        UpdateResponse update = (UpdateResponse) response;
                        // The result is delivered only while the listener's page still has a live
                        // activity. A null new_version means the app is already the latest.
                        if (listener.fragment.isActivityAlive())
                            listener.onGetUpdateInfo(update.new_version == null ? CybezoUpdateListener.TYPE_LATEST : CybezoUpdateListener.TYPE_NEW_VERSION, update);
                    }

                    @Override
                    public boolean onFailed(int failedType, CybezoResponseError error) {
                        LoadingBuilder.dismiss(progressDialogManager);
                        // The dialog is dismissed first, then the fragment's own handling shows
                        // the error.
                        fragment.handleException(error.getException());
                        return true;
                    }
                });
    }

    /**
     * The register guide, from a push: the sign-in module, where accounts are registered.
     */
    public static void openRegisterGuide(Context context) {
        // NEW_TASK lets a context that is not an activity, such as one reached from a push, start
        // the page.
        ARouter.getInstance().build("/login/activity/UserLoginActivity").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation(context);
    }

    public static void showRegisterGuide(Activity activity) {
        openRegisterGuide(activity);
    }
}
