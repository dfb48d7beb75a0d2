/*
 * Robolectric shadow that takes over every DrawableInflater constructor: it drops the class loader
 * it is given and runs the real constructor with the loader that loaded DrawableInflater, so
 * drawables named by class resolve against the Android classes.
 */
package com.cybezo.base.wrapper;

import android.content.res.Resources;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host fix for Robolectric: a Resources made with its public constructor, as
 * CybezoResourcesWrapper is, inflates drawables named by class (the progress spinner's) through
 * the JVM's system class loader, which here is not the one that holds the Android classes, as it
 * is on a device. Every drawable inflater is given the one that does.
 */
@Implements(DrawableInflater.class)
public class ShadowDrawableInflater {
    /**
     * Robolectric injects the framework instance being built here, and invokeConstructor then runs
     * the real constructor on that same object.
     */
    @RealObject
    private DrawableInflater real;

    @Implementation
    protected void __constructor__(Resources res, ClassLoader classLoader) {
        // Only res passes through unchanged; the classLoader argument is never used.
        Shadow.invokeConstructor(DrawableInflater.class, real, ClassParameter.from(Resources.class, res),
                ClassParameter.from(ClassLoader.class, DrawableInflater.class.getClassLoader()));
    }
}
