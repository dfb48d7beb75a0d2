/*
 * Tests three base-activity behaviours on a minimal page activity whose content is an empty frame.
 * Back presses go to the topmost fragment first, then down the stack until one handles them.
 * Errors show a toast and run an extra action only while the activity is alive. Work queued
 * through the activity's helpers waits for its lifecycle state and is dropped once the activity is
 * destroyed.
 */
package com.cybezo.base.framework;

import android.arch.lifecycle.Lifecycle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BasePagesTest {
    public static class PageActivity extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            // The frame gets a known id so the tests can add fragments into it.
            root.setId(android.R.id.custom);
            setContentView(root);
        }

        @Override
        public String getPageName() {
            return "page";
        }
    }

    public static class PageFragment extends BaseFragment {
        /**
         * Static so the query order across both fragments lands in one list. It outlives each
         * test, so each test must clear it before pressing back.
         */
        static final List<String> asked = new ArrayList<>();
        boolean handles;

        @Override
        protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
            return new View(inflater.getContext());
        }

        @Override
        protected String getPageName() {
            return getTag();
        }

        @Override
        public boolean handleBackPressed() {
            asked.add(getTag());
            // When handles is false the answer is whatever BaseFragment returns; the test expects
            // that to decline.
            return handles || super.handleBackPressed();
        }
    }

    @Test
    public void backPressReachesTopMostFragmentFirst() {
        PageActivity activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        PageFragment lower = new PageFragment();
        PageFragment upper = new PageFragment();
        upper.handles = true;
        // upper is added after lower, so it is the topmost fragment.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.custom, lower, "lower").add(android.R.id.custom, upper, "upper").commitNow();
        PageFragment.asked.clear();

        // The upper fragment handles the press, so the lower one is never asked and the activity
        // does not finish.
        activity.onBackPressed();

        assertEquals(1, PageFragment.asked.size());
        assertEquals("upper", PageFragment.asked.get(0));
        assertFalse(activity.isFinishing());

        upper.handles = false;
        PageFragment.asked.clear();
        // Now both fragments decline, asked top first, and the press falls through to finishing
        // the activity.
        activity.onBackPressed();
        assertEquals("upper", PageFragment.asked.get(0));
        assertEquals("lower", PageFragment.asked.get(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorOnLivePageIsShownAndOnFinishedPageIsNot() {
        PageActivity activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        final boolean[] extraRan = {false};
        activity.handleException(new IOException("connection refused"), new Runnable() {
            @Override
            public void run() {
                extraRan[0] = true;
            }
        });
        // Idling the looper runs anything the call posted before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals("connection refused", ShadowToast.getTextOfLatestToast());
        assertTrue(extraRan[0]);

        ShadowToast.reset();
        // Once the activity is finishing, the same call shows no toast.
        activity.finish();
        activity.handleException(new IOException("too late"));
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void workPostedAfterDestroyIsDropped() {
        // Only created: the work that waits for RESUMED is held back, and the 1-second delayed
        // work is not yet due when the looper idles.
        ActivityController<PageActivity> controller = Robolectric.buildActivity(PageActivity.class).create();
        PageActivity activity = controller.get();
        final List<String> ran = new ArrayList<>();
        activity.runWhenState(new Runnable() {
            @Override
            public void run() {
                ran.add("resumed");
            }
        }, Lifecycle.State.RESUMED);
        activity.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                ran.add("pending");
            }
        }, 1000);
        ShadowLooper.idleMainLooper();
        assertTrue(ran.isEmpty());

        // Reaching RESUMED releases the held work.
        controller.start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("resumed", ran.get(0));

        controller.pause().stop().destroy();
        activity.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                ran.add("after destroy");
            }
        }, 0);
        // Advancing 2 seconds makes both the 1-second work and the new work due. Neither runs
        // after destroy, so only the resumed entry remains.
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, ran.size());
    }
}
