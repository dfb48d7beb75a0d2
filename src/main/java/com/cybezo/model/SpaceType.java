/*
 * Tags an item with one of three space kinds; isType compares the enum by reference, so a null
 * type matches none of them.
 */
package com.cybezo.model;

import com.cybezo.model.user.Department;

import java.io.Serializable;

/**
 * The kind of space that an item lives in.
 */
public class SpaceType implements Serializable {

    public enum Type {
        personal_space, collab_space, department_space
    }

    public Type type;

    /**
     * The department of a department space.
     */
    public Department department;

    public SpaceType(Type type) {
        this.type = type;
    }

    public boolean isType(Type type) {
        return this.type == type;
    }
}
