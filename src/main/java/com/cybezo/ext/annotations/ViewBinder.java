/*
 * Reflectively assigns root.findViewById(id) to each @ViewBind field declared on the target's own
 * class; fields declared in superclasses are not visited, and an id missing from the layout stores
 * null.
 */
package com.cybezo.ext.annotations;

import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills an object's @ViewBind fields with the views of a layout.
 */
public class ViewBinder {
    public static void bind(Object target, View root) {
        for (Field field : target.getClass().getDeclaredFields()) {
            ViewBind bind = field.getAnnotation(ViewBind.class);
            if (bind == null)
                continue;
            field.setAccessible(true);
            try {
                field.set(target, root.findViewById(bind.id()));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
