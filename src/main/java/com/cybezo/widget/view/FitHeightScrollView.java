/*
 * Caps a ScrollView's height at half the display. It rewrites the height spec it is given, then
 * lets the ScrollView measure as usual, so content shorter than the cap still wraps.
 */
package com.cybezo.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView as high as its content, up to half of the screen's height; past that it scrolls.
 */
public class FitHeightScrollView extends ScrollView {

    public FitHeightScrollView(Context context) {
        super(context);
    }

    public FitHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = getResources().getDisplayMetrics().heightPixels / 2;
        // An UNSPECIFIED parent, or one offering more than the cap, gets AT_MOST the cap. For
        // example, on a 1920-pixel-high display an offer of 1200 becomes AT_MOST 960. An EXACTLY
        // 500 passes unchanged, since only the size is compared.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || MeasureSpec.getSize(heightMeasureSpec) > maxHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
