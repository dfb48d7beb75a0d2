/*
 * Resolves an asset-relative path. The part before the first slash is treated as a locale folder,
 * and if the file name is listed in that folder under searchLocation, the joined path is returned.
 * Otherwise, or on an IOException, the path is placed under "en".
 */
package com.cybezo.ext.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * assets工具，用户处理资源找到实际路径
 */

public class AssetUtils {
    public static String findAssetPath(Context context, String path,
            String searchLocation) {
        try {
            // 将可能存在的语言路径剥离，然后看看能否找到正确的路径
            String localizePath = null;
            String fileName;
            // Example: "fr/a.png" with searchLocation "www" lists "www/fr" and returns
            // "www/fr/a.png" if "a.png" is there. A leading slash gives index 0 and an empty
            // locale, so searchLocation itself is listed.
            int localeIndex = path.indexOf("/");
            if (localeIndex >= 0 && localeIndex < path.length()) {
                localizePath = path.substring(0, localeIndex);
                fileName = path.substring(localeIndex + 1);
            } else {
                fileName = path;
            }
            String[] list = context.getAssets().list(
                    searchLocation
                            + (TextUtils.isEmpty(localizePath) ? "" : File.separator + localizePath));
            if (list != null && list.length > 0) {
                for (String file : list) {
                    if (fileName.equals(file)) {
                        return searchLocation + (path.startsWith("/") ? "" : File.separator) + path;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return getLocalizedPath(context, path);
    }

    public static String getLocalizedPath(Context context, String path) {
        // Example: "a.png" gives "en/a.png"; no separator is added when the path already starts
        // with one.
        return "en" + (path.startsWith("/") ? "" : File.separator) + path;
    }
}
