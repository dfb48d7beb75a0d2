package com.cybezo.model.item;

import java.io.Serializable;

/**
 * Preview kinds and states of a file.
 */
public class PreviewType {

    /**
     * The preview state of a file, as the server reports it.
     */
    public static class PreviewStatusResponse implements Serializable {
    }
}
