/*
 * Immutable path-and-password pair handed to Previewable.preview. The password may be null, and
 * PDFDecodeFragment then loads with an empty password.
 */
package com.cybezo.decoder.common;

/**
 * What a Previewable shows: the file on the device and, for an encrypted PDF, its password.
 */
public class PreviewParams {
    private final String path;
    private final String password;

    public PreviewParams(String path, String password) {
        this.path = path;
        this.password = password;
    }

    public String getPath() {
        return path;
    }

    public String getPassword() {
        return password;
    }
}
