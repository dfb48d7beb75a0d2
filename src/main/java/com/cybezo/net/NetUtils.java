/*
 * Holds process-wide HTTP header state and thin string helpers over BaseHttpCall. init has to run
 * first: it builds the user agent, initialises CybezoOkHttpClient, builds the client-info JSON and
 * registers both DynamicHeaders sets with the client. commonHeaders carries client info, product
 * id and user agent. headers carries share-link credentials and whatever else callers put there.
 * requestString and postString run a request, read the body as a string and always close it.
 */
package com.cybezo.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.json.JSON;
import com.cybezo.net.base.BaseHttpCall;
import com.cybezo.net.serverconfig.ServiceConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class NetUtils extends BaseHttpCall {

    public static String clientInfoJson;

    /**
     * Placeholder until init replaces it with version and build details.
     */
    public static String userAgent = "OS:Android;";
    public static String deviceId;
    public static DynamicHeaders headers = new DynamicHeaders();
    public static DynamicHeaders commonHeaders = new DynamicHeaders();

    public static void init(Context context) {
        // Produces e.g. "OS:Android;VERSION:<versionName>;VERSION.SDK_INT:<sdk>;ID:<build id>;".
        // It must be set before applyCommonHeaders, which copies it into the User-Agent header.
        userAgent = "OS:Android;VERSION:" + SystemHelper.getVersionName(context) + ";VERSION.SDK_INT:"
                + Build.VERSION.SDK_INT + ";ID:" + Build.ID + ";";

        CybezoOkHttpClient.init(context);

        buildClientInfo(context);

        CybezoOkHttpClient.addDynamicHeaders(commonHeaders);
        CybezoOkHttpClient.addDynamicHeaders(headers);
        applyCommonHeaders();
    }

    /**
     * Reads the current locale and device id on each call, so calling it again refreshes the
     * client-info header.
     */
    public static void buildClientInfo(Context context) {
        HashMap<String, Object> clientInfo = new HashMap<>();
        clientInfo.put("versionNumber", SystemHelper.getVersionName(context));
        clientInfo.put("deviceType", "Android");
        clientInfo.put("systemVersion", "Android " + Build.VERSION.RELEASE);
        // scale is the display density factor, stored as a float.
        clientInfo.put("scale", context.getResources().getDisplayMetrics().density);
        try {
            // Brand, app name and model are URL-encoded in UTF-8, so spaces become "+" and
            // non-ASCII characters become %XX escapes inside the JSON.
            clientInfo.put("brand", URLEncoder.encode(Build.BRAND, "utf-8"));
            clientInfo.put("appName", URLEncoder.encode(SystemHelper.getAppName(context), "utf-8"));
            clientInfo.put("deviceName", URLEncoder.encode(Build.MODEL, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        clientInfo.put("version_check_enabled", false);
        clientInfo.put("language", SettingProvider.localeToString(AppDataCache.getLocale()));
        deviceId = SystemHelper.getDeviceId(context);
        // The Device-ID key is left out of the JSON when no id is available.
        if (deviceId != null) {
            clientInfo.put("Device-ID", deviceId);
        }

        clientInfoJson = JSON.toJSONString(clientInfo);

        if (clientInfoJson != null) {
            // Removing first leaves at most one cybezo-client-info entry when this is rebuilt.
            commonHeaders.remove("cybezo-client-info");
            commonHeaders.put("cybezo-client-info", clientInfoJson);
        }
    }


    public static void applyCommonHeaders() {
        // The product id header is sent only when a non-empty product id is configured.
        if (!TextUtils.isEmpty(ServiceConfig.getProductId()))
            commonHeaders.put("X-Custom-ProductId", ServiceConfig.getProductId());
        commonHeaders.put("User-Agent", userAgent);
    }

    public static void setShareLinkHeaders(String shareLinkToken, String code) {
        // The token and the verification code are set together, and clearShareLinkHeaders removes
        // them together.
        headers.put("Share-Link-Token", shareLinkToken);
        headers.put("Share-Link-Verification-Code", code);
    }

    public static void clearShareLinkHeaders() {
        headers.remove("Share-Link-Token");
        headers.remove("Share-Link-Verification-Code");
    }

    public static boolean hasShareLinkHeaders() {
        // Returns true as soon as either one of the two share-link headers is present.
        return headers.contains("Share-Link-Token") || headers.contains("Share-Link-Verification-Code");
    }

    public static List<Header> getHeaders() {
        return headers.headerList;
    }

    public static void removeHeader(String key) {
        headers.removeHeader(key);
    }

    public static void clearAllHeaders() {
        headers.clear();
    }

    /**
     * The header set is turned into an array for executeGet. A null body yields null, and the
     * finally block closes any body that was received. IOException and every other exception
     * propagate to the caller.
     */
    public static String requestString(String url, Set<Header> requestHeaders) throws Exception {
        ResponseBody responseBody = null;
        try {
            responseBody = executeGet(url, requestHeaders.toArray(new Header[0]));
            return responseBody == null ? null : responseBody.string();
        } catch (IOException e) {
            throw e;
        } finally {
            if (responseBody != null) {
                responseBody.close();
            }
        }
    }

    /**
     * POST counterpart of requestString, with the same null-body, close and exception behaviour.
     */
    public static String postString(String url, RequestBody body, Set<Header> requestHeaders) throws Exception {
        ResponseBody responseBody = null;
        try {
            responseBody = executePost(url, body, requestHeaders.toArray(new Header[0]));
            return responseBody == null ? null : responseBody.string();
        } catch (IOException e) {
            throw e;
        } finally {
            if (responseBody != null) {
                responseBody.close();
            }
        }
    }
}
