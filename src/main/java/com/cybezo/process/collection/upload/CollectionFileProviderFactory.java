/*
 * Gives the upload manager a file's length and an input stream, found by the file's path on the
 * device.
 */
package com.cybezo.process.collection.upload;

import com.xybean.transfermanager.upload.FileProvider;
import com.xybean.transfermanager.upload.FileProviderFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A record's file on this device, by its path.
 */
public class CollectionFileProviderFactory implements FileProviderFactory {
    @Override
    public FileProvider create(String source) {
        final File file = new File(source);
        return new FileProvider() {
            @Override
            public long length() {
                // Read on each call, not cached; a missing file reports 0.
                return file.length();
            }

            @Override
            public InputStream open() throws IOException {
                // Each call opens a new stream, which the caller must close; a missing file throws
                // FileNotFoundException.
                return new FileInputStream(file);
            }
        };
    }
}
