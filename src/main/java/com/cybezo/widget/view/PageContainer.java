package com.cybezo.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A page's content, which shows its loading and empty states.
 */
public class PageContainer extends FrameLayout {

    /**
     * A page's data, which tells whether it has any.
     */
    public interface PageContainerInterface {
        boolean isEmpty();
    }

    public PageContainer(Context context) {
        super(context);
    }

    public PageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
