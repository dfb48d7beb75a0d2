package com.cybezo.server;

import java.math.BigInteger;
import java.security.MessageDigest;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * Stand-in for the Cybezo server, its app updates: the newest Android version it holds, with
 * its log and APK. The check answers that version when it is newer than the app's, else nothing;
 * the download gives that version's APK.
 */
public class Updates {
    private volatile String version = "1.0.0";
    private volatile String log = "";
    private volatile byte[] apk = new byte[0];

    Updates(CybezoServer server) {
        server.route("GET", "update/check", false, call -> {
            Object answer = newer(version, call.query("version")) ? new Answer(version, apk, log) : new Object();
            return CybezoServer.json(answer);
        });
        server.route("GET", "update/apk", false, call -> {
            if (!version.equals(call.query("version")))
                return CybezoServer.error(404, "resource_not_found");
            return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                    .setBody(new Buffer().write(apk));
        });
    }

    public void publish(String version, String log, byte[] apk) {
        this.log = log;
        this.apk = apk;
        this.version = version;
    }

    static boolean newer(String version, String than) {
        String[] a = version.split("\\."), b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y)
                return x > y;
        }
        return false;
    }

    static class Answer {
        final String new_version;
        final String target_size;
        final String update_log;
        final String new_md5;

        Answer(String version, byte[] apk, String log) throws Exception {
            new_version = version;
            target_size = String.valueOf(apk.length);
            update_log = log;
            new_md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        }
    }
}
