/*
 * Pairs each access level with the string the server uses for it; getValue returns that string,
 * here the same as the constant's name.
 */
package com.cybezo.model.access;

/**
 * Who may open a shared link.
 */
public enum Access {
    collaborators("collaborators");

    private final String value;

    Access(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
