package com.xybean.transfermanager.upload;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the transfer manager (com.xybean.transfermanager, not served): the bytes of the
 * file an upload sends.
 */
public interface FileProvider {
    long length();

    InputStream open() throws IOException;
}
