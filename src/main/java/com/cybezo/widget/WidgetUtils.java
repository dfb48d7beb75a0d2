/*
 * Hit-tests a view tree at a window point, walking the tree depth first.
 */
package com.cybezo.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class WidgetUtils {
    /**
     * @return the shown views under the window point (x, y), parents before their children
     */
    public static List<View> findViewsUnder(ViewGroup root, float x, float y) {
        List<View> views = new ArrayList<>();
        collect(root, (int) x, (int) y, views);
        return views;
    }

    /**
     * A view that is not VISIBLE, or whose window bounds miss the point, is skipped along with its
     * whole subtree. Bounds include the left and top edges but not the right and bottom: a view
     * from x 0 to 100 matches x 99, not 100. Children are visited in index order.
     */
    private static void collect(View view, int x, int y, List<View> views) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        int[] location = new int[2];
        view.getLocationInWindow(location);
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        if (!rect.contains(x, y))
            return;
        views.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collect(group.getChildAt(i), x, y, views);
        }
    }
}
