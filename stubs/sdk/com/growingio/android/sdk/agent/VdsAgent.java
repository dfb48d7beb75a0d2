package com.growingio.android.sdk.agent;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Stand-in for the GrowingIO analytics agent (not served): the app reports its clicks, focus
 * changes and fragment states here; this stand-in records nothing.
 */
public class VdsAgent {
    public static void onClick(Object host, View view) {
    }

    public static void onClick(Object host, DialogInterface dialog, int which) {
    }

    public static void onFocusChange(Object host, View view, boolean hasFocus) {
    }

    public static void onFragmentResume(Fragment fragment) {
    }

    public static void onFragmentPause(Fragment fragment) {
    }

    public static void onFragmentHiddenChanged(Fragment fragment, boolean hidden) {
    }

    public static void setFragmentUserVisibleHint(Fragment fragment, boolean isVisibleToUser) {
    }

    public static void onNewIntent(Object host, Intent intent) {
    }
}
