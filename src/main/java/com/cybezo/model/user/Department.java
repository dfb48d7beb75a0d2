/*
 * Carries a department's name and is Serializable with a fixed version, so stored copies stay
 * readable.
 */
package com.cybezo.model.user;

import java.io.Serializable;

/**
 * A department of the user's enterprise.
 */
public class Department implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
}
