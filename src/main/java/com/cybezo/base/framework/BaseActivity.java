/*
 * Base activity for pages. It wraps the base context and owns a UIThreadManager tied to its
 * lifecycle for posted and state-gated work. It passes back presses, permission results and
 * post-restart refreshes down to its BaseFragment children. The restarted and started flags track
 * onRestart, onStart and onStop, so onStart reloads fragments only when returning from the stopped
 * state. Errors go to ErrorHandler on the UI thread and toasts to ToastHelper. Option dialogs use
 * a lazily built OptionDialogManager, released in onDestroy together with loading dialogs and
 * permission state.
 */
package com.cybezo.base.framework;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cybezo.base.UIThreadManager;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.baseutils.SystemPermissionHelper;
import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.base.fragmentstack.FragmentStackManager;
import com.cybezo.base.wrapper.CybezoContextWrapper;
import com.cybezo.ext.framework.AppStateManager;
import com.cybezo.ext.log.Witness;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.widget.WidgetUtils;
import com.cybezo.widget.optiondialog.OptionDialogManager;
import com.cybezo.widget.optiondialog.OptionDialogManagerImpl;
import com.cybezo.widget.view.SwipeMenuLayout;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements BasePageInterface, OptionDialogManagerImpl {
    private UIThreadManager uiThreadManager;

    /**
     * The context passed to attachBaseContext before wrapping; getSystemService serves the print
     * service from it.
     */
    private Context originalContext;
    private ContextWrapper contextWrapper;

    @Override
    public Context getBaseContext() {
        // Before attachBaseContext has run the wrapper is null, so the call falls back to the
        // framework's value.
        return contextWrapper != null ? contextWrapper.getBaseContext() : super.getBaseContext();
    }

    public Context getOriginalContext() {
        return originalContext;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        this.originalContext = newBase;
        // The wrapper, not newBase, becomes the activity's base, so lookups the activity delegates
        // to its base context go through the wrapper.
        contextWrapper = CybezoContextWrapper.wrap(newBase);
        super.attachBaseContext(contextWrapper);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created and registered before super.onCreate so that it is in place while the framework
        // restores state and fragments during that call.
        uiThreadManager = new UIThreadManager();
        getLifecycle().addObserver(uiThreadManager);
        super.onCreate(savedInstanceState);
        restarted = false;
    }

    /**
     * Set by onRestart and consumed by the next onStart, so it is true only for a start that
     * follows a stop.
     */
    private boolean restarted = false;

    @Override
    protected void onRestart() {
        super.onRestart();
        restarted = true;
    }

    /**
     * True from onStart or onResume until onStop or onDestroy; read by isStarted.
     */
    boolean started = false;

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
        // The flag is read and cleared at once, so each restart causes one refresh. Example: stop,
        // restart, start gives needRefresh true; a later start with no restart in between gives
        // false.
        boolean needRefresh = restarted;
        restarted = false;
        if (needRefresh) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null && !fragments.isEmpty()) {
                for (Fragment actionFragment : fragments) {
                    // Only attached top-level BaseFragments are refreshed, with forceLoad false.
                    // Pages hidden inside a fragment stack skip the reload, and the rest pass it
                    // on to their children.
                    if (actionFragment != null && actionFragment.isAdded() && !actionFragment.isDetached() && actionFragment instanceof BaseFragment) {
                        ((BaseFragment) actionFragment).refreshPage(null, false);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        started = true;
        restarted = false;
        Witness.logDebug("BaseActivity", "Activity " + getClass().getCanonicalName() + " resumed");
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    protected void onDestroy() {
        // Dialogs and helpers are released before super.onDestroy. The UI thread manager is
        // released after it and then set to null, so runOnUiThreadDelayed and runWhenState become
        // no-ops.
        LoadingBuilder.dismiss(getSupportFragmentManager());
        if (optionDialogManager != null)
            optionDialogManager.release();
        SystemPermissionHelper.release(this);
        super.onDestroy();
        started = false;
        getLifecycle().removeObserver(uiThreadManager);
        uiThreadManager.release();
        uiThreadManager = null;
        Witness.logDebug("BaseActivity", "Activity " + getClass().getCanonicalName() + " destroyed");
    }

    @Override
    @CallSuper
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SystemHelper.setupStatusBar(this, shouldAdjustStatusBar());
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            // Walks from the last fragment to the first so the most recently added gets the first
            // chance; the first BaseFragment that returns true stops both the search and the
            // default back handling.
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment fragment = fragments.get(i);
                if (fragment != null && fragment instanceof BaseFragment && ((BaseFragment) fragment).handleBackPressed()) {
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public Object getSystemService(@NonNull String name) {
        // The print service is taken from the unwrapped context, not from the CybezoContextWrapper.
        if (Context.PRINT_SERVICE.equals(name))
            return originalContext.getSystemService(name);
        return super.getSystemService(name);
    }

    /***
     * @return 该Activity是否已启动(--onStart之后，但--onStop之前)
     */

    public boolean isStarted() {
        return started;
    }

    /***
     * 异常捕获接口，主动传递异常, Activity通用的处理流程继承方法(如需实现特定接口重写该方法)
     *
     * @param th
     * @return 是否处理，返回true:组织底层框架的异常处理器，false:不予处理,使用默认的异常处理器
     */
    @Override
    public boolean handleException(final Throwable th) {
        // Once AppStateManager reports this activity released, the error is not handled at all.
        // Otherwise handling is posted to the UI thread, and the method returns false without
        // waiting for it.
        if (!AppStateManager.isReleased(this)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ErrorHandler.forError(th).handle(getHostActivity());
                }
            });
        }
        return false;
    }

    /***
     * 异常捕获接口，主动传递异常, Activity通用的处理流程继承方法(如需实现特定接口重写该方法)
     *
     * @param th
     * @param extraAction 处理接口,主要用于Callback的实现
     */
    @Override
    public void handleException(final Throwable th, final Runnable extraAction) {
        // A null extraAction falls back to the single-argument variant.
        if (extraAction == null)
            handleException(th);
        else if (!AppStateManager.isReleased(this)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ErrorHandler.forError(th).setExtraAction(extraAction).handle(getHostActivity());
                }
            });
        }
    }

    /***
     * 全局统一显示Toast，子类请勿重写此方法
     *
     * @param content   Toast显示内容
     * @param toastType Toast的显示类型
     */

    public void showToast(final String content, final ToastType toastType) {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable because the activity may start finishing
                    // between posting and running.
                    if (isFinishing()) return;
                    ToastHelper.show(BaseActivity.this, content, toastType);
                }
            });
        }
    }

    @Override
    public void runOnUiThreadDelayed(Runnable runnable, long delay) {
        // After onDestroy the manager is null and the runnable is dropped.
        if (uiThreadManager != null)
            uiThreadManager.postDelayed(runnable, delay);
    }

    @Override
    public void runWhenState(Runnable runnable, Lifecycle.State state) {
        if (uiThreadManager != null)
            uiThreadManager.runWhenState(this, runnable, state);
    }

    private OptionDialogManager optionDialogManager;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes the back key's release while an option dialog is open, so onBackPressed does
        // not run for it. Calling isOptionDialogShowing creates the manager if it does not exist
        // yet.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && isOptionDialogShowing())
            return true;
        return super.dispatchKeyEvent(event);
    }

    /**
     * @return OptionDialog的管理器
     */
    @Override
    public OptionDialogManager getOptionDialogManager() {
        if (optionDialogManager == null) {
            optionDialogManager = new OptionDialogManager(this);
        }
        return optionDialogManager;
    }

    /**
     * 二次封装isOptionDialogShowing
     *
     * @return OptionDialog是否正在显示
     */
    public boolean isOptionDialogShowing() {
        return getOptionDialogManager().isShowing();
    }

    @Override
    public Activity asActivity() {
        return getHostActivity();
    }

    /***
     * 权限请求结果延迟200ms后再分发
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Dispatch goes through runOnUiThreadDelayed, so when this is called after onDestroy
        // nothing is dispatched.
        runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentStackManager.dispatchPermissionsResult(BaseActivity.this, requestCode, permissions, grantResults);
            }
        }, 200L);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The swipe menu manager sees every touch first; when it consumes one, the rest of the
        // handling is skipped.
        if (SwipeMenuLayout.SwipeMenuLayoutManager.getInstance().handleTouchEvent(this, ev))
            return true;
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            View v = getCurrentFocus();
            // On finger-up with an EditText focused, the soft keyboard is hidden unless the touch
            // point lies over some EditText, so tapping another input field keeps it open.
            if (v != null && (v instanceof EditText)) {
                boolean hit = false;
                List<View> views = WidgetUtils.findViewsUnder((ViewGroup) getWindow().getDecorView(), ev.getX(), ev.getY());
                for (View view : views) {
                    if (view instanceof EditText) {
                        hit = true;
                        break;
                    }
                }
                if (!hit)
                    SystemHelper.hideSoftInput(v);
            }
        }
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public abstract String getPageName();

    @Override
    public ActionLayoutManager getActionLayoutManager() {
        // Only action-bar activities have a manager; BaseActionBarActivity overrides this.
        return null;
    }

    /**
     * Passed to SystemHelper.setupStatusBar in onPostCreate; subclasses return false to opt out.
     */
    protected boolean shouldAdjustStatusBar() {
        return true;
    }

    public BaseActivity getHostActivity() {
        return this;
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean isActionBarMode() {
        return false;
    }
}
