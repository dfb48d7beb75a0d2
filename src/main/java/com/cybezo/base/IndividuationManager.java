/*
 * Maps a string resource id to its per-language-type variant before reading it. The two getString
 * overloads and getText all resolve the id through individuated.
 */
package com.cybezo.base;

import android.content.res.Resources;

/**
 * A user's own wording of the app's texts: for a language type other than 0, a text named
 * "<name>_<type>" stands for the text "<name>" where the app has one.
 */
public class IndividuationManager {
    public static String getString(Resources resources, int languageType, int id) {
        return resources.getString(individuated(resources, languageType, id));
    }

    public static String getString(Resources resources, int languageType, int id, Object... formatArgs) {
        return resources.getString(individuated(resources, languageType, id), formatArgs);
    }

    /**
     * @return the text, or null when there is none
     */
    public static CharSequence getText(Resources resources, int languageType, int id) {
        return resources.getText(individuated(resources, languageType, id), null);
    }

    /**
     * Looks up an entry of the same type and package whose name has "_" and the language type
     * appended. For type 2 and the entry "title", "title_2" is used if it exists. getIdentifier
     * returns 0 when there is no such entry, and an id without an entry name throws
     * NotFoundException. In both cases the original id is kept.
     */
    private static int individuated(Resources resources, int languageType, int id) {
        if (languageType == 0)
            return id;
        try {
            int own = resources.getIdentifier(resources.getResourceEntryName(id) + "_" + languageType,
                    resources.getResourceTypeName(id), resources.getResourcePackageName(id));
            return own != 0 ? own : id;
        } catch (Resources.NotFoundException e) {
            return id;
        }
    }
}
