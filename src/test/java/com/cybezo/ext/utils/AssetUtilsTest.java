/*
 * Checks that AssetUtils.findAssetPath looks for a file under a locale folder, falls back to the
 * English folder when that locale has none, and joins a relative path under a given search
 * location.
 */
package com.cybezo.ext.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AssetUtilsTest {
    @Test
    public void localeAssetIsFoundElseTheEnglishOne() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("zh-CN/aboutlogo.png", AssetUtils.findAssetPath(context, "aboutlogo.png", "zh-CN"));
        // The fr-FR lookup finds no folder of its own, so the English path is returned.
        assertEquals("en/aboutlogo.png", AssetUtils.findAssetPath(context, "aboutlogo.png", "fr-FR"));
        // a path's folder is looked in under the search location
        String font = "com/tom_roush/fontbox/resources";
        assertEquals(font + "/cmap/Identity-V", AssetUtils.findAssetPath(context, "cmap/Identity-V", font));
    }
}
