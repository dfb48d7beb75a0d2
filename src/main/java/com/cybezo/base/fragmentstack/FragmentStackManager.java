package com.cybezo.base.fragmentstack;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.cybezo.base.baseutils.SystemPermissionHelper;
import com.cybezo.base.framework.BaseActivity;
import com.cybezo.base.framework.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A fragment stack: pages opened with navigate cover the page that opened them in the same
 * container and come back on back. A covered page keeps its UI work until it shows again.
 */
public class FragmentStackManager {
    private static final Map<BaseFragment, List<Runnable>> stacked = new WeakHashMap<>();

    public static boolean isInStack(BaseFragment fragment) {
        return stacked.containsKey(fragment);
    }

    public static boolean isVisibleInStack(BaseFragment fragment) {
        return isInStack(fragment) && fragment.isAdded() && !fragment.isHidden();
    }

    /**
     * @return true when the page is covered in its stack and the runnable waits for it
     */
    public static boolean cacheUiRunnable(BaseFragment fragment, Runnable runnable) {
        if (!isInStack(fragment) || isVisibleInStack(fragment))
            return false;
        stacked.get(fragment).add(runnable);
        return true;
    }

    public static boolean cacheDelayedUiRunnable(BaseFragment fragment, Runnable runnable, long delay) {
        return cacheUiRunnable(fragment, runnable);
    }

    public static BaseFragment navigate(BaseFragment from, FragmentIntent intent) {
        BaseFragment to = (BaseFragment) Fragment.instantiate(from.getActivity(), intent.getTarget().getName(), intent.getExtras());
        final FragmentManager manager = from.getFragmentManager();
        if (!stacked.containsKey(from)) {
            stacked.put(from, new ArrayList<Runnable>());
            manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    flush();
                }
            });
        }
        stacked.put(to, new ArrayList<Runnable>());
        manager.beginTransaction()
                .hide(from)
                .add(((View) from.getView().getParent()).getId(), to, to.getFragmentKey())
                .addToBackStack(to.getFragmentKey())
                .commit();
        to.onIntentReceived(intent);
        return to;
    }

    private static void flush() {
        for (Map.Entry<BaseFragment, List<Runnable>> entry : new ArrayList<>(stacked.entrySet())) {
            if (isVisibleInStack(entry.getKey()) && !entry.getValue().isEmpty()) {
                List<Runnable> runnables = new ArrayList<>(entry.getValue());
                entry.getValue().clear();
                for (Runnable runnable : runnables)
                    entry.getKey().runOnUiThread(runnable);
            }
        }
    }

    /**
     * Hands a permission result to the permission helper and to every page shown in the activity.
     */
    public static void dispatchPermissionsResult(BaseActivity activity, int requestCode, String[] permissions, int[] grantResults) {
        SystemPermissionHelper.onRequestPermissionsResult(activity, requestCode, grantResults);
        dispatch(activity.getSupportFragmentManager().getFragments(), requestCode, permissions, grantResults);
    }

    private static void dispatch(List<Fragment> fragments, int requestCode, String[] permissions, int[] grantResults) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseFragment && fragment.isAdded() && !fragment.isHidden()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                dispatch(fragment.getChildFragmentManager().getFragments(), requestCode, permissions, grantResults);
            }
        }
    }
}
