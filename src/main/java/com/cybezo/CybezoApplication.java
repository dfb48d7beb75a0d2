/*
 * Sets up the whole process once at startup: logging, the chosen locale, the data and network
 * layers, offline and collection-upload state, then the router. Only in the main process does it
 * also start the push services and bind the messenger. The static instance is filled at the start
 * of onCreate, so getInstance returns null before the framework has created the application.
 * refreshLocale can be called again later to reapply a changed language to resources, server error
 * texts and the client info sent to the server. Routes are registered by hand through ARouter, so
 * pages can be found by path even without a generated route table.
 */
package com.cybezo;

import android.app.Application;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;
import com.coredata.core.CoreData;
import com.cybezo.contacts.AllColleagueSelectActivityV2;
import com.cybezo.contacts.RemoveSelectedListActivity;
import com.cybezo.contacts.SelectedMemberListActivity;
import com.cybezo.ext.log.BuglyLogger;
import com.cybezo.file.preview.PreviewService;
import com.cybezo.ext.log.Witness;
import com.cybezo.ext.log.core.DefaultLogger;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.hqu.R;
import com.cybezo.io.offline.OfflineHelper;
import com.cybezo.login.UserLoginActivity;
import com.cybezo.model.AppDataCache;
import com.cybezo.msg.MsgServiceImpl;
import com.cybezo.net.NetUtils;
import com.cybezo.net.NetworkException;
import com.cybezo.net.monitor.NetworkMonitor;
import com.cybezo.process.collection.upload.CollectionUploadHelper;
import com.cybezo.tools.CybezoPush;
import com.cybezo.tools.MainProcessMessenger;

import java.util.HashMap;
import java.util.Map;

public class CybezoApplication extends Application {
    /**
     * Set before any other setup step, so code reached from those steps can already call
     * getInstance.
     */
    private static CybezoApplication instance;

    public static CybezoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // An empty bugly_app_id string selects the DefaultLogger; otherwise a BuglyLogger is built
        // with that id. Logging is installed first, so failures in the following steps can already
        // be reported.
        String buglyAppId = getString(R.string.bugly_app_id);
        Witness.install(this, TextUtils.isEmpty(buglyAppId) ? new DefaultLogger() : BuglyLogger.Builder.create().setAppId(buglyAppId).build());
        // Applied before CoreData and the network layers start, so resources read from here on
        // carry the user's chosen locale.
        refreshLocale();
        CoreData.init(this);
        NetUtils.init(this);
        NetworkMonitor.instance.start(this);
        OfflineHelper.instance.refresh();
        // the collection uploads left under way go on
        CollectionUploadHelper.INSTANCE.refresh();
        // initRouter sits before the process check, so it runs in every process of the app, not
        // only the main one.
        initRouter();
        // The push and tool services run in processes of their own; the main process starts them
        // and takes their messages.
        String processName = SystemHelper.getProcessName(this, android.os.Process.myPid());
        // Only the process whose name equals the package name is the main one. The push and tool
        // processes also run onCreate but skip this block, so the services are started and bound
        // once.
        if (getPackageName().equals(processName)) {
            CybezoPush.startPushServices(this, processName, true);
            MainProcessMessenger.getInstance().bind(this);
        }
    }

    /**
     * Applies the language the user chose to the app's resources, the server errors' texts and
     * the language the app tells the server.
     */
    @SuppressWarnings("deprecation")
    public void refreshLocale() {
        // The configuration is changed in place and pushed back through the deprecated
        // updateConfiguration, so getString on this application's resources then returns texts in
        // AppDataCache's locale.
        Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(AppDataCache.getLocale());
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        // Rebuilt after the locale change, so the mapped error strings are resolved in the new
        // language.
        NetworkException.initExceptionMessage(this, errorTexts(), true);
        NetUtils.buildClientInfo(this);
    }

    /**
     * The texts of the server's errors that the app's pages meet, by NetExcep name.
     */
    private static HashMap<String, Integer> errorTexts() {
        // Keys are enum constant names and values are string resource ids. exception_not_found
        // maps to the generic unknown-error text.
        HashMap<String, Integer> texts = new HashMap<>();
        texts.put(NetworkException.NetExcep.invalid_login_info.name(), R.string.error_invalid_login_info);
        texts.put(NetworkException.NetExcep.auth_token_expired.name(), R.string.error_auth_token_expired);
        texts.put(NetworkException.NetExcep.item_not_found.name(), R.string.error_item_not_found);
        texts.put(NetworkException.NetExcep.resource_not_found.name(), R.string.error_resource_not_found);
        texts.put(NetworkException.NetExcep.resource_access_denied.name(), R.string.error_resource_access_denied);
        texts.put(NetworkException.NetExcep.action_permission_denied.name(), R.string.error_action_permission_denied);
        texts.put(NetworkException.NetExcep.preview_not_supported.name(), R.string.error_preview_not_supported);
        texts.put(NetworkException.NetExcep.service_error.name(), R.string.error_service_error);
        texts.put(NetworkException.NetExcep.inconsistent_identity_card_number_and_name.name(), R.string.error_inconsistent_identity_card_number_and_name);
        texts.put(NetworkException.NetExcep.inconsistent_identity_card_number_and_image.name(), R.string.error_inconsistent_identity_card_number_and_image);
        texts.put(NetworkException.NetExcep.invalid_identity_card_number_from_service_provider.name(), R.string.error_invalid_identity_card_number_from_service_provider);
        texts.put(NetworkException.NetExcep.identity_verify_too_many_times.name(), R.string.error_identity_verify_too_many_times);
        texts.put(NetworkException.NetExcep.same_identity_card_number_verify_too_many_users.name(), R.string.error_same_identity_card_number_verify_too_many_users);
        texts.put(NetworkException.NetExcep.already_verified_successfully.name(), R.string.error_already_verified_successfully);
        texts.put(NetworkException.NetExcep.only_admin_user_can_verify_identity.name(), R.string.error_only_admin_user_can_verify_identity);
        texts.put(NetworkException.NetExcep.invalid_identity_image.name(), R.string.error_invalid_identity_image);
        texts.put(NetworkException.NetExcep.exception_not_found.name(), R.string.error_unknown);
        return texts;
    }

    /**
     * ARouter finds its routes by scanning the APK's dex files; where it finds none, its own
     * services are added before init (init looks up the interceptor service) and the app's routes
     * after it.
     */
    private void initRouter() {
        // Any exception while adding the library's own "arouter" group is reported, and startup
        // goes on without that group.
        try {
            LogisticsCenter.addRouteGroupDynamic("arouter", new ARouter$$Group$$arouter());
        } catch (Exception e) {
            Witness.reportException(e);
        }
        ARouter.init(this);
        // Each path's first segment becomes its route group, so "/cybezo/activity/MainActivity"
        // lands in group "cybezo".
        addRoute(RouteType.ACTIVITY, MainActivity.class, "/cybezo/activity/MainActivity");
        addRoute(RouteType.ACTIVITY, UserLoginActivity.class, "/login/activity/UserLoginActivity");
        addRoute(RouteType.ACTIVITY, AllColleagueSelectActivityV2.class, "/contacts/activity/AllColleagueSelectActivityV2");
        addRoute(RouteType.ACTIVITY, SelectedMemberListActivity.class, "/contacts/activity/SelectedMemberListActivity");
        addRoute(RouteType.ACTIVITY, RemoveSelectedListActivity.class, "/contacts/activity/RemoveSelectedListActivity");
        addRoute(RouteType.PROVIDER, MsgServiceImpl.class, "/msg/service/MsgServiceImpl");
        addRoute(RouteType.PROVIDER, PreviewService.class, "/preview/service/PreviewService");
    }

    /**
     * Registers one route as a group of its own. The path must start with '/' and have a segment
     * after it, because split('/') yields an empty first element and index 1 is taken as the group
     * name. For "/msg/service/MsgServiceImpl" the group is "msg". RouteMeta.build gets no
     * parameter types, a priority of -1 and an extra of Integer.MIN_VALUE.
     */
    private static void addRoute(final RouteType type, final Class<?> destination, final String path) {
        ARouter.getInstance().addRouteGroup(new IRouteGroup() {
            @Override
            public void loadInto(Map<String, RouteMeta> atlas) {
                atlas.put(path, RouteMeta.build(type, destination, path, path.split("/")[1], null, -1, Integer.MIN_VALUE));
            }
        });
    }
}
