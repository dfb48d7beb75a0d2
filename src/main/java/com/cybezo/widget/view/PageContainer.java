/*
 * Shows or hides two overlay children of a FrameLayout, a loading page and an error page, from
 * three flags. Every setter funnels into update(), so visibility always matches the latest flags.
 * The pages are found by id once inflation finishes, and the loading page can also be replaced at
 * runtime. An error always hides the loading page; otherwise the loading page shows while loading
 * or while its owner keeps it shown.
 */
package com.cybezo.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A page's content, which shows its loading and error states: the children with the ids
 * loading_page and error_page are those pages, drawn over the content while their state lasts.
 */
public class PageContainer extends FrameLayout {

    /**
     * A page's data, which tells whether it has any.
     */
    public interface PageContainerInterface {
        boolean isEmpty();
    }

    private View loadingPage;
    private View errorPage;
    private boolean loading;
    private boolean error;
    /**
     * A loading page set by its owner shows until the owner hides it.
     */
    private boolean loadingPageShown;

    public PageContainer(Context context) {
        super(context);
    }

    public PageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingPage = findViewById(R.id.loading_page);
        errorPage = findViewById(R.id.error_page);
        // Setters called before inflation finished only stored their flags, because the pages were
        // still null; this applies those flags now.
        update();
    }

    public void setLoadingPage(View page) {
        if (loadingPage != null)
            removeView(loadingPage);
        loadingPage = page;
        addView(page, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingPageShown = true;
        update();
    }

    public void setLoadingPageVisible(boolean visible) {
        loadingPageShown = visible;
        // Hiding also ends the loading flag, so the page stays hidden until loading or showing is
        // asked for again.
        if (!visible)
            loading = false;
        update();
    }

    /**
     * Loading again clears an error.
     */
    public void setIsLoading(boolean loading) {
        this.loading = loading;
        if (loading)
            error = false;
        update();
    }

    public void setIsError(boolean error) {
        this.error = error;
        update();
    }

    public View getErrorPage() {
        return errorPage;
    }

    private void update() {
        if (loadingPage != null)
            loadingPage.setVisibility(!error && (loading || loadingPageShown) ? VISIBLE : GONE);
        if (errorPage != null)
            errorPage.setVisibility(error ? VISIBLE : GONE);
    }
}
