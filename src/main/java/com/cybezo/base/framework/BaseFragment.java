/*
 * Base fragment that builds its view once and then reloads data through refreshPage. Reloads
 * happen on each onCreateView, when the host activity restarts, and cascade down to child
 * fragments. In action-bar mode the root is the toolbar layout, holding the subclass content and
 * an ActionLayoutManager over its action bar area; otherwise the root is the content view itself.
 * UI work is first offered to FragmentStackManager, which may cache it, and is otherwise posted
 * through a UIThreadManager that lives from onCreate to onDestroy. Back presses go to child
 * fragments, errors to the host BaseActivity and navigation to FragmentStackManager.
 */
package com.cybezo.base.framework;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.base.R;
import com.cybezo.base.UIThreadManager;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.fragmentstack.FragmentIntent;
import com.cybezo.base.fragmentstack.FragmentStackContext;
import com.cybezo.base.fragmentstack.FragmentStackManager;
import com.cybezo.ext.AppDebug;
import com.cybezo.ext.framework.AppStateManager;
import com.cybezo.ext.log.Witness;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

@Instrumented
abstract public class BaseFragment extends Fragment implements FragmentStackContext, BasePageInterface {
    private View rootView;
    private UIThreadManager uiThreadManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a BaseActivity; any other activity raises
        // ClassCastException.
        hostActivity = (BaseActivity) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From here until onDestroy the manager is non-null; runOnUiThread, runOnUiThreadDelayed
        // and runWhenState drop their work outside that window.
        uiThreadManager = new UIThreadManager();
        getLifecycle().addObserver(uiThreadManager);
        hostActivity = (BaseActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getLifecycle().removeObserver(uiThreadManager);
        uiThreadManager.release();
        uiThreadManager = null;
        Witness.logDebug("BaseFragment", "Fragment " + getClass().getCanonicalName() + " destroyed");
    }

    /**
     * 当activity的onSaveInstanceState时才会被调用，此时应保存一些必要的瞬时状态信息。而不能将
     * 之放在 onPause & onStop中。
     */
    @Override
    @CallSuper
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 加载数据的回调，第一次onCreateView时会调用，预加载会在可见状态改变是也会调用(就是切换时)
     *
     * @param isFirst        是否是第一次加载
     * @param savedInstances 保存的数据(就是从不可见恢复可见时传进来的数据)
     */
    @CallSuper
    public void onLoadData(boolean isFirst, Bundle savedInstances) {

    }

    /**
     * 数据恢复的回调，只会有恢复的情况才会调用，参数就是保存的Bundle
     *
     * @param savedInstances 保存的数据
     */
    @CallSuper
    public void onDataRestored(Bundle savedInstances) {
    }

    /**
     * 该方法为final，子类通过createView提供内容
     */
    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView outlives view destruction, so later calls return the cached tree without
        // calling createView again. The refresh and callbacks below still run on every call.
        if (rootView == null) {
            ViewGroup rootViewGroup = null;
            if (isActionBarMode()) {
                rootViewGroup = (ViewGroup) inflater.inflate(getLayoutResource(), container, false);
                // The action bar manager is built over R.id.actionbar_area of the inflated layout
                // before createContentView runs, so content creation can already use it.
                actionLayoutManager = createActionLayoutManager(rootViewGroup.findViewById(R.id.actionbar_area));
            }
            View view = createContentView(inflater, savedInstanceState, rootViewGroup);
            // In action-bar mode the content is appended as the last child of the toolbar layout,
            // and a null content view leaves only the toolbar layout.
            if (rootViewGroup != null) {
                rootView = rootViewGroup;
                if (view != null) {
                    rootViewGroup.addView(view);
                }
            } else {
                rootView = view;
            }

        }
        // forceLoad true bypasses the stack visibility check, and children are not refreshed in
        // this path. The first call passes isFirst true to onLoadData.
        refreshPage(savedInstanceState, true);
        if (savedInstanceState != null)
            onDataRestored(savedInstanceState);
        // onActionBarReady receives the manager on every onCreateView, after data loading has been
        // triggered.
        if (isActionBarMode())
            onActionBarReady(actionLayoutManager);
        return rootView;
    }

    protected View createContentView(LayoutInflater inflater, @Nullable Bundle savedInstanceState, @Nullable ViewGroup rootViewGroup) {
        return createView(inflater, savedInstanceState);
    }

    /**
     * 子类使用contentView方式，或xml布局完成控件映射
     */
    protected abstract View createView(LayoutInflater inflater, @Nullable Bundle savedInstanceState);


    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();
        Witness.logDebug("BaseFragment", "Fragment " + getClass().getCanonicalName() + " resumed");
    }

    /***
     * 该方法用于获取数据刷新页面
     *
     * @param saveToLoad
     */
    public void refreshPage(Bundle saveToLoad, boolean forceLoad) {
        // A non-forced refresh is skipped for a fragment that is in a stack but not its visible
        // page; fragments outside any stack always reload.
        if (!forceLoad && FragmentStackManager.isInStack(this) && !FragmentStackManager.isVisibleInStack(this)) {
            return;
        }
        onLoadData(firstLoad, saveToLoad);
        // Cleared after the first load, so every later onLoadData sees isFirst false.
        firstLoad = false;
        // Only non-forced refreshes cascade, and each attached child BaseFragment repeats the same
        // visibility check, recursively. Example: after a restart, the host's onStart refreshes a
        // visible fragment and then its visible children, while a hidden stack page and its
        // children are skipped.
        if (!forceLoad) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null && !fragments.isEmpty()) {
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment.isAdded() && !fragment.isDetached() && fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).refreshPage(null, forceLoad);
                    }
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    private ActionLayoutManager actionLayoutManager;

    @LayoutRes
    protected int getLayoutResource() {
        return R.layout.layout_toolbar_content;
    }

    protected ActionLayoutManager createActionLayoutManager(ViewGroup rootView) {
        return new ActionLayoutManager(getActivity(), rootView);
    }

    @Nullable
    @Override
    public ActionLayoutManager getActionLayoutManager() {
        if (!isActionBarMode()) {
            // Outside action-bar mode this throws; inside it, the value is null until onCreateView
            // has run.
            throw new IllegalStateException("if use this method, you must set onActionBarMode true");
        }
        return actionLayoutManager;
    }

    @CallSuper
    @Override
    public void onIntentReceived(FragmentIntent fragmentIntent) {

    }

    protected abstract String getPageName();

    /**
     * Asks attached child BaseFragments from last to first and returns true as soon as one handles
     * the press; subclasses override this to handle the press themselves.
     */
    public boolean handleBackPressed() {
        if (isDetached() || !isAdded())
            return false;
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment fragment = fragments.get(i);
                if (fragment != null && fragment instanceof BaseFragment && ((BaseFragment) fragment).handleBackPressed()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isActionBarMode() {
        return false;
    }

    private boolean firstLoad = true;
    /**
     * Set in onAttach(Activity) and again in onCreate, both by a cast to BaseActivity;
     * getBaseActivity returns it.
     */
    public BaseActivity hostActivity;

    public final boolean isActivityAlive() {
        return !AppStateManager.isReleased(getActivity());
    }

    /**
     * 异常捕获接口，主动传递异常
     */
    @Override
    public boolean handleException(Throwable e) {
        // Returns false when the fragment has no activity, otherwise the host's result; the cast
        // requires a BaseActivity.
        return getActivity() != null && ((BaseActivity) getActivity()).handleException(e);
    }

    @Override
    public void handleException(Throwable throwable, Runnable callback) {
        // A null callback reuses the single-argument path; with a callback, a host that is not a
        // BaseActivity ignores the error.
        if (callback == null) {
            handleException(throwable);
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).handleException(throwable, callback);

        }
    }

    @Override
    public final void runOnUiThread(Runnable runnable) {
        // When FragmentStackManager caches the runnable, it is not posted here.
        if (FragmentStackManager.cacheUiRunnable(this, runnable)) {
            AppDebug.log("devlog", "cache_ui_runnable");
            return;
        }
        if (uiThreadManager != null)
            uiThreadManager.post(runnable);

    }

    @Override
    public final void runOnUiThreadDelayed(Runnable runnable, long delay) {
        // Same caching rule as runOnUiThread, with the delay passed to the stack manager.
        if (FragmentStackManager.cacheDelayedUiRunnable(this, runnable, delay))
            return;
        if (uiThreadManager != null)
            uiThreadManager.postDelayed(runnable, delay);
    }

    @Override
    public void runWhenState(Runnable runnable, Lifecycle.State lifecycle) {
        if (uiThreadManager != null)
            uiThreadManager.runWhenState(this, runnable, lifecycle);
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        super.startActivity(intent, options);
    }

    public void onActionBarReady(ActionLayoutManager actionLayoutManager) {

    }

    @Override
    @NonNull
    public String getFragmentKey() {
        // The class name, so all instances of one class share a key.
        return getClass().getName();
    }

    @Override
    public final BaseFragment navigateTo(FragmentIntent fragmentIntent) {
        return FragmentStackManager.navigate(BaseFragment.this, fragmentIntent);
    }

    @Override
    public final BaseActivity getBaseActivity() {
        return hostActivity;
    }

    public BaseFragment withArguments(Bundle bundle) {
        // A null bundle leaves the existing arguments unchanged; returns this for chaining.
        if (bundle != null)
            setArguments(bundle);
        return this;
    }

    /**
     * The fragment manager that shows this page's progress dialogs.
     */
    public FragmentManager getProgressDialogManager() {
        return getSupportFragmentManager();
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        // Returns the child manager, so anything using this page's fragment manager, including
        // progress dialogs, is scoped to this fragment.
        return getChildFragmentManager();
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
