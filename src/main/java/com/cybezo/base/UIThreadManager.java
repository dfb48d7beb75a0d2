/*
 * Posts work to the main looper and parks other work until a lifecycle state is reached. As an
 * observer, it re-checks the parked work on every lifecycle event, and ON_DESTROY releases
 * everything. It has to be added as an observer of the same owner that is passed to runWhenState,
 * or the parked work is never re-checked.
 */
package com.cybezo.base;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Posts a page's work to the main thread and holds work back until the page reaches a lifecycle
 * state. Once released, nothing it holds runs.
 */
public class UIThreadManager implements LifecycleObserver {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Pending> pendings = new ArrayList<>();
    private boolean released;

    public void post(Runnable runnable) {
        if (!released)
            handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delay) {
        if (!released)
            handler.postDelayed(runnable, delay);
    }

    /**
     * Runs at once on the main thread when the owner is already at least in that state, else
     * when it gets there.
     */
    public void runWhenState(LifecycleOwner owner, Runnable runnable, Lifecycle.State state) {
        if (released)
            return;
        // Even when the state is already reached, the work is posted rather than run inline, so it
        // runs after the current main-thread message.
        if (owner.getLifecycle().getCurrentState().isAtLeast(state))
            post(runnable);
        else
            pendings.add(new Pending(runnable, state));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        // Destroy releases before any state check, so work still waiting for a state is dropped
        // rather than run.
        if (event == Lifecycle.Event.ON_DESTROY) {
            release();
            return;
        }
        Lifecycle.State current = owner.getLifecycle().getCurrentState();
        Iterator<Pending> it = pendings.iterator();
        // An iterator is used so that matched entries can be removed during the scan. Each entry
        // therefore runs at most once.
        while (it.hasNext()) {
            Pending pending = it.next();
            if (current.isAtLeast(pending.state)) {
                it.remove();
                post(pending.runnable);
            }
        }
    }

    public void release() {
        released = true;
        pendings.clear();
        // A null token removes every callback and message this handler has queued, including
        // delayed ones.
        handler.removeCallbacksAndMessages(null);
    }

    private static class Pending {
        final Runnable runnable;
        final Lifecycle.State state;

        Pending(Runnable runnable, Lifecycle.State state) {
            this.runnable = runnable;
            this.state = state;
        }
    }
}
