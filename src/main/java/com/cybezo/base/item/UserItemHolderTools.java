/*
 * Fills a member row's avatar with a round image and the first character of the name in upper
 * case.
 */
package com.cybezo.base.item;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.R;
import com.cybezo.model.user.User;

/**
 * How the member rows show a person.
 */
public class UserItemHolderTools {
    /**
     * The avatar: the first letter of the name on the icon's round.
     */
    public static void bindUserIcon(ImageView icon, TextView iconText, User user) {
        String name = user.getName();
        // offsetByCodePoints takes one whole code point, so a name that starts with a surrogate
        // pair is not split; a null or empty name gives empty text.
        iconText.setText(TextUtils.isEmpty(name) ? "" : name.substring(0, name.offsetByCodePoints(0, 1)).toUpperCase());
        icon.setImageResource(R.drawable.user_avatar_round);
    }
}
