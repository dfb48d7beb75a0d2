/*
 * Builds the server calls and addresses for one file. The versions call and the encrypted
 * version's password are NetScenes that are run elsewhere. Preview and download addresses are
 * plain URL strings built from ServiceConfig's API base, with the version key as a query
 * parameter. openBytes fetches such an address directly, adding the auth token header.
 */
package com.cybezo.api;

import android.text.TextUtils;

import com.cybezo.model.DataTypes;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.item.EncryptRepretation;
import com.cybezo.net.Header;
import com.cybezo.net.NetworkException;
import com.cybezo.net.base.BaseHttpCall;
import com.cybezo.net.scene.NetScene;
import com.cybezo.net.serverconfig.ServiceConfig;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

/**
 * The calls on a file: its versions, the preview of a version, its bytes and an encrypted
 * version's password.
 */
public class FileApi {
    public static NetScene<DataTypes.FileVersionBundle> fileVersions(long fileId) {
        return NetScene.get("file/" + fileId + "/versions", DataTypes.FileVersionBundle.class);
    }

    /**
     * Where the preview of a version is read: a category names the rendering (a picture's size,
     * the PDF); without one the server picks.
     */
    public static String previewUrl(long fileId, String fileVersionKey, String category, boolean useWps, String reviewId) {
        // HttpUrl.get throws IllegalArgumentException when ServiceConfig's address is not a valid
        // HTTP or HTTPS URL. The builder percent-encodes every value added as a query parameter.
        HttpUrl.Builder url = HttpUrl.get(ServiceConfig.getApiUrl("file/" + fileId + "/preview")).newBuilder()
                .addQueryParameter("file_version_key", fileVersionKey)
                .addQueryParameter("use_wps", String.valueOf(useWps));
        // A null category or reviewId leaves that parameter out entirely rather than sending an
        // empty value.
        if (category != null)
            url.addQueryParameter("category", category);
        if (reviewId != null)
            url.addQueryParameter("review_id", reviewId);
        return url.build().toString();
    }

    /**
     * Where the bytes of a version are read.
     */
    public static String downloadUrl(long fileId, String fileVersionKey) {
        return HttpUrl.get(ServiceConfig.getApiUrl("file/" + fileId + "/download")).newBuilder()
                .addQueryParameter("file_version_key", fileVersionKey).build().toString();
    }

    /**
     * Opens the bytes at one of these addresses, signed with the user's token; a refused call
     * throws the server's NetworkException.
     */
    public static ResponseBody openBytes(String url) throws IOException, NetworkException {
        String token = SettingProvider.getAuthToken();
        // With no saved token the request goes without an Authorization header. Otherwise the
        // header reads "token " followed by the token.
        Header[] headers = TextUtils.isEmpty(token) ? new Header[0] : new Header[]{new Header("Authorization", "token " + token)};
        return BaseHttpCall.executeGet(url, headers);
    }

    /**
     * The password of an encrypted file's version, as the server keeps it.
     */
    public static NetScene<EncryptRepretation> getEncryptPassword(long fileId, String fileVersionKey) {
        // The version key chooses which version's password is asked for.
        return NetScene.get("file/" + fileId + "/encrypt_password", EncryptRepretation.class)
                .param("file_version_key", fileVersionKey);
    }
}
