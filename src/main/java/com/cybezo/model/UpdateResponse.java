/*
 * Every field is a string as the server sends it, so target_size has to be parsed before it is
 * used as a number.
 */
package com.cybezo.model;

import java.io.Serializable;

/**
 * The server's answer to an update check: the newer version, its APK's size in bytes, what it
 * brings and the APK's MD5. No new_version: the installed version is the latest.
 */
public class UpdateResponse implements Serializable {
    public String new_version;
    public String target_size;
    public String update_log;
    public String new_md5;
}
