/*
 * Lets the user pick one of three display languages and applies the choice when the action bar's
 * save text is tapped. Each language is a tappable row paired with a check box. On creation the
 * locale saved in the app data cache ticks the matching box, and each row tap goes through
 * checkOnly, which unticks the other two boxes. Saving stores the chosen locale, refreshes the
 * application locale, sends the locale string and push token to the server without waiting for a
 * reply, and restarts the app after a short delay.
 */
package com.cybezo.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.cybezo.CybezoApplication;
import com.cybezo.CybezoRedirector;
import com.cybezo.api.UserApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.ext.AppDebug;
import com.cybezo.hqu.R;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.config.CybezoConfiguration;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.net.scene.CybezoResponseError;
import com.cybezo.net.scene.NetEngine;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.Locale;

/**
 * 语言的切换
 */

public class SettingLanguageActivity extends BaseActionBarActivity {
    /**
     * The rows only take clicks; the three check boxes below hold the selection that save reads.
     */
    private View zhCnArea;
    private View zhTwArea;
    private View enArea;
    /**
     * The ticked box is the only record of the choice until save is tapped; nothing is stored
     * while the user is still picking.
     */
    CheckBox zhCnCheckBox, zhTwCheckBox, enCheckBox;

    @Override
    public String getPageName() {
        return SettingLanguageActivity.class.getSimpleName();
    }

    @Override
    public boolean needsInitialLoad() {
        // Sets the title, the back icon and the right-hand save text, which is wired to
        // saveClickListener.
        ActionLayoutManager.Params params = ActionLayoutManager.Params.builder()
                .setTitle(getString(R.string.show_language))
                .setRightText(getString(R.string.save))
                .setRightClickListener(saveClickListener)
                .setBackVisible(true).setBackIcon(R.drawable.vector_action_back).build();
        getActionLayoutManager().setParams(params);
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_language);
        zhCnArea = findViewById(R.id.area_zh_cn);
        zhTwArea = findViewById(R.id.area_zh_tw);
        enArea = findViewById(R.id.area_en);
        zhCnCheckBox = findViewById(R.id.checkbox_zh_cn);
        zhTwCheckBox = findViewById(R.id.checkbox_zh_tw);
        enCheckBox = findViewById(R.id.checkbox_en);
        zhCnArea.setOnClickListener(areaClickListener);
        zhTwArea.setOnClickListener(areaClickListener);
        enArea.setOnClickListener(areaClickListener);
        // If the saved locale matches none of the three constants, no box is ticked, and a save
        // before any row tap changes nothing.
        checkLocale(AppDataCache.getLocale());
    }

    private View.OnClickListener areaClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            // Ids other than the three rows fall through to default and change no box.
            if (view != null) {
                switch (view.getId()) {
                    case R.id.area_zh_cn:
                        checkOnly(zhCnCheckBox);
                        break;
                    case R.id.area_zh_tw:
                        checkOnly(zhTwCheckBox);
                        break;
                    case R.id.area_en:
                        checkOnly(enCheckBox);
                        break;
                    default:
                        break;
                }
            }
        }
    };
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // The checks run in the order English, Traditional Chinese, Simplified Chinese, so
            // this order decides the result if more than one box were ticked; with none ticked,
            // save does nothing and the page stays open.
            if (enCheckBox.isChecked()) {
                changeLocale(Locale.ENGLISH);
            } else if (zhTwCheckBox.isChecked()) {
                changeLocale(Locale.TRADITIONAL_CHINESE);
            } else if (zhCnCheckBox.isChecked()) {
                changeLocale(Locale.SIMPLIFIED_CHINESE);
            }
        }
    };


    /**
     * Matches with Locale.equals, so language and country must both match. For example, a saved
     * en_US is not equal to Locale.ENGLISH, which has no country, so the method returns false and
     * leaves every box as it was.
     */
    private boolean checkLocale(Locale savedLocale) {
        if (Locale.SIMPLIFIED_CHINESE.equals(savedLocale)) {
            checkOnly(zhCnCheckBox);
        } else if (Locale.TRADITIONAL_CHINESE.equals(savedLocale)) {
            checkOnly(zhTwCheckBox);
        } else if (Locale.ENGLISH.equals(savedLocale)) {
            checkOnly(enCheckBox);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Compares by identity, so exactly the passed box ends up ticked; passing null or any other
     * box clears all three.
     */
    private void checkOnly(CheckBox checkView) {
        CheckBox[] checkViews = {zhCnCheckBox, zhTwCheckBox, enCheckBox};
        for (CheckBox view : checkViews) {
            view.setChecked(view == checkView);
        }

    }

    /**
     * sp保存操作
     *
     * @param locale 本地，只传达给服务器本地的字符串
     */
    final void changeLocale(Locale locale) {
        // The locale is stored before the request is built, so the string sent to the server is
        // read back from the cache and is the new one.
        AppDataCache.setLocale(locale);
        CybezoApplication.getInstance().refreshLocale();
        // Both callbacks only log, and the page does not wait for either before restarting.
        NetEngine.request(UserApi.updateUserLanguage(SettingProvider.localeToString(AppDataCache.getLocale()), SettingProvider.getPushToken()))
                .execute(new NetEngine.CybezoNetResponseListener() {
                    @Override
                    public void onSuccess(Object response) {
                        AppDebug.log("SettingLanguageActivity", "更改语言首选项成功：" + SettingProvider.localeToString(AppDataCache.getLocale()));
                    }

                    @Override
                    public boolean onFailed(int failedType, CybezoResponseError error) {
                        AppDebug.log("SettingLanguageActivity", "更改语言首选项成功");
                        return false;
                    }
                });
        // Runs 100 ms later on the UI thread whatever the server answers. The language-change flag
        // is set before the restart begins, and the fade animations replace the default
        // transition.
        runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                CybezoConfiguration.isChangingLanguage = true;
                CybezoRedirector.restartApp(SettingLanguageActivity.this);
                SettingLanguageActivity.this.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
            }
        }, 100);
    }
}
