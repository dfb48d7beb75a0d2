/*
 * Wraps every page in a shared toolbar layout. onCreate installs that layout, keeps its content
 * container and builds an ActionLayoutManager over the action bar area. All three setContentView
 * overloads then add the subclass's view into that container instead of replacing the window
 * content. needsInitialLoad is called once, at the end of onPostCreate.
 */
package com.cybezo.base.framework;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.base.R;
import com.cybezo.base.actionbar.ActionLayoutManager;

/***
 * 这是一个带ActionBar模式的基类,如果Activity没有actionBar,需要继承BaseActivity类
 */
public abstract class BaseActionBarActivity extends BaseActivity {

    private ActionLayoutManager actionLayoutManager;
    private ViewGroup contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through super so the toolbar layout becomes the window content; the overridden
        // overloads below would instead try to add it into contentView, which is still null here.
        super.setContentView(R.layout.layout_toolbar_content);
        contentView = findViewById(R.id.content);
        actionLayoutManager = createActionLayoutManager(findViewById(R.id.actionbar_area));
        if(contentView==null) throw new IllegalStateException("root view can not find");
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        needsInitialLoad();
    }

    /***
     * 在onPostCreate时调用一次
     *
     * @return
     */
    public abstract boolean needsInitialLoad();

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with contentView as parent but attachToRoot false gives the XML root layout
        // params for that parent, without attaching the view twice.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, contentView, false));
    }

    @Override
    public void setContentView(View view) {
        ViewGroup.LayoutParams layoutParams = null;
        // Views that already carry layout params keep them; a bare view gets MATCH_PARENT in both
        // directions.
        if (view.getLayoutParams() == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setContentView(view, layoutParams);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // params is null only when the view already had its own params, so the single-argument
        // addView keeps them.
        if (params == null) {
            contentView.addView(view);
        } else {
            contentView.addView(view, params);
        }

    }

    @Override
    public ActionLayoutManager getActionLayoutManager() {
        return actionLayoutManager;
    }

    /**
     * Subclasses can override this to supply a different manager; the argument is the view found
     * by R.id.actionbar_area.
     */
    protected ActionLayoutManager createActionLayoutManager(ViewGroup rootView) {
        return new ActionLayoutManager(this, rootView);
    }

    @Override
    public boolean isActionBarMode(){
        return true;
    }
}
