/*
 * Opens the Storage kept in storage/<name> under the app's files directory; each call returns a
 * new Storage object.
 */
package com.cybezo.storage;

import com.cybezo.CybezoApplication;

import java.io.File;

public class StorageProvider {
    public static Storage getStorage(String name) {
        return new Storage(new File(CybezoApplication.getInstance().getFilesDir(), "storage/" + name));
    }
}
