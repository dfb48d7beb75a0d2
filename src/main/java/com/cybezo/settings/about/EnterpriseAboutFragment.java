/*
 * Builds the about page for customized builds: a version line and a logo image. The logo's asset
 * path is resolved from the current locale string, and the page has no update or support controls.
 */
package com.cybezo.settings.about;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.framework.BaseFragment;
import com.cybezo.ext.utils.AssetUtils;
import com.cybezo.hqu.R;
import com.cybezo.image.DisplayImageOptions;
import com.cybezo.image.ImageCacheManager;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.UpdateResponse;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.update.CybezoUpdateListener;

import java.util.Locale;

public class EnterpriseAboutFragment extends BaseFragment {


    /**
     * Stays null if the package lookup fails, and %s then formats it as null.
     */
    private String versionName;
    private ImageView logoView;
    CybezoUpdateListener updateListener = new CybezoUpdateListener(this) {
        @Override
        public void onGetUpdateInfo(final int updateType, final UpdateResponse response) {

        }
    };

    @Override
    public View createView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.about_enterprise, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        String packageName = getActivity().getPackageName();
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView versionView = view.findViewById(R.id.version);
        // Uses the same format as the standard page, minus the debug marker; for example,
        // versionName 5.0.1 gives "V 5.0.1-" followed by the fixed suffix.
        versionView.setText(String.format(Locale.getDefault(), "V %s-%s", versionName, "5304132c8"));
        // Kept in a field so that onActivityCreated can post to this view after createView
        // returns.
        logoView = view.findViewById(R.id.loginlogo);
        // The path comes from the file name aboutlogo.png and the locale string, so the logo can
        // differ by language, and the image is scaled to fit centered.
        ImageCacheManager.getInstance().displayImage(getContext(), logoView, AssetUtils.findAssetPath(getContext(), "aboutlogo.png",
                SettingProvider.localeToString(AppDataCache.getLocale())), DisplayImageOptions.builder().scaleType(ImageView.ScaleType.FIT_CENTER).build());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        logoView.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 300);
    }

    @Override
    protected String getPageName() {
        return EnterpriseAboutFragment.class.toString();
    }
}
