/*
 * Wraps CircularProgressDrawable with a setSize that passes its value straight to setStyle.
 */
package com.cybezo.widget.drawable;

import android.content.Context;
import android.support.v4.widget.CircularProgressDrawable;
import android.view.View;

/**
 * The spinning ring of a loading footer, drawn in the view that shows it.
 */
public class CustomMaterialProgressDrawable extends CircularProgressDrawable {

    public CustomMaterialProgressDrawable(Context context, View parent) {
        super(context);
    }

    /**
     * 0 is the large ring, 1 the default one.
     */
    public void setSize(int size) {
        // Only CircularProgressDrawable's style constants are valid values.
        setStyle(size);
    }
}
