/*
 * Field annotation naming a view id; runtime retention is needed because ViewBinder reads it by
 * reflection.
 */
package com.cybezo.ext.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The view, by id, that ViewBinder puts in this field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewBind {
    int id();
}
