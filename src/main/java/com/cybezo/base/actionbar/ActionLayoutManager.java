/*
 * Inflates the bar layout into the given area once, in the constructor, and keeps its views. Each
 * setParams call rewrites the views from a single Params, so most fields left unset in the builder
 * clear an earlier value rather than keeping it. Params is filled only through its Builder, and
 * build returns that same Params instance.
 */
package com.cybezo.base.actionbar;

import android.app.Activity;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.R;

/**
 * The page's action bar, shown in its actionbar_area: back (icon and text), title and a right
 * action.
 */
public class ActionLayoutManager {
    private final Activity activity;
    private final View backArea;
    private final ImageView backIcon;
    private final TextView backText;
    private final TextView title;
    private final TextView rightText;

    public ActionLayoutManager(Activity activity, ViewGroup actionbarArea) {
        this.activity = activity;
        // Inflated with attachToRoot false so the area's layout params are applied, and then added
        // to the area by hand.
        View bar = LayoutInflater.from(activity).inflate(R.layout.layout_action_bar, actionbarArea, false);
        actionbarArea.addView(bar);
        backArea = bar.findViewById(R.id.action_back_area);
        backIcon = bar.findViewById(R.id.action_back_icon);
        backText = bar.findViewById(R.id.action_back_text);
        title = bar.findViewById(R.id.action_title);
        rightText = bar.findViewById(R.id.action_right_text);
    }

    public void setParams(Params params) {
        title.setText(params.title);
        // Back shows when it is asked for or when a back text is given, so setBackText("Cancel")
        // alone makes it visible.
        boolean backVisible = params.backVisible || params.backText != null;
        backArea.setVisibility(backVisible ? View.VISIBLE : View.GONE);
        backText.setText(params.backText);
        // 0 means no icon was set, so the icon from the layout or from an earlier call stays.
        if (params.backIcon != 0)
            backIcon.setImageResource(params.backIcon);
        // Without a listener, back falls to the activity's onBackPressed, the same path as the
        // system back key.
        backArea.setOnClickListener(params.backClickListener != null ? params.backClickListener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        // The right action shows only when it has a text. A null listener removes any earlier one.
        rightText.setVisibility(params.rightText != null ? View.VISIBLE : View.GONE);
        rightText.setText(params.rightText);
        rightText.setOnClickListener(params.rightClickListener);
    }

    public static class Params {
        private String title;
        private String backText;
        private boolean backVisible;
        @DrawableRes
        private int backIcon;
        private View.OnClickListener backClickListener;
        private String rightText;
        private View.OnClickListener rightClickListener;

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private final Params params = new Params();

            public Builder setTitle(String title) {
                params.title = title;
                return this;
            }

            public Builder setBackText(String backText) {
                params.backText = backText;
                return this;
            }

            public Builder setBackVisible(boolean backVisible) {
                params.backVisible = backVisible;
                return this;
            }

            public Builder setBackIcon(@DrawableRes int backIcon) {
                params.backIcon = backIcon;
                return this;
            }

            public Builder setBackClickListener(View.OnClickListener listener) {
                params.backClickListener = listener;
                return this;
            }

            public Builder setRightText(String rightText) {
                params.rightText = rightText;
                return this;
            }

            public Builder setRightClickListener(View.OnClickListener listener) {
                params.rightClickListener = listener;
                return this;
            }

            public Params build() {
                // Returns the builder's own instance, so later setter calls on the builder also
                // change the Params already handed out.
                return params;
            }
        }
    }
}
