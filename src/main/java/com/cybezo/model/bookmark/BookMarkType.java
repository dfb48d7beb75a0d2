/*
 * Each constant names the BookMarkItem field that a bookmark of that kind fills.
 */
package com.cybezo.model.bookmark;

/**
 * What a bookmark points at.
 */
public enum BookMarkType {
    own, collab, department, user, enterprise, file, folder
}
