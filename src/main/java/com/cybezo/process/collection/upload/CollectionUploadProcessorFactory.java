/*
 * Builds, for each record, the processor that the upload manager calls. open starts the server's
 * upload, or looks it up, and stores its address and token on the record. send then posts each
 * part to that address. The record is both the tag and the state shared by the two calls, so open
 * must run before send.
 */
package com.cybezo.process.collection.upload;

import com.cybezo.api.CollectionApi;
import com.cybezo.model.DataTypes;
import com.cybezo.model.json.JSON;
import com.cybezo.model.transfer.CollectionUploadRecord;
import com.cybezo.net.Header;
import com.cybezo.net.NetUtils;
import com.cybezo.net.scene.NetEngine;
import com.xybean.transfermanager.upload.UploadProcessor;
import com.xybean.transfermanager.upload.UploadProcessorFactory;

import java.util.Collections;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Sends a record's file to its collection: the server begins an upload (or tells how much of it
 * holds) and takes the parts at the upload's address, each with the upload's token.
 */
public class CollectionUploadProcessorFactory implements UploadProcessorFactory {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    @Override
    public UploadProcessor create(Object tag) {
        // The tag must be a CollectionUploadRecord.
        final CollectionUploadRecord record = (CollectionUploadRecord) tag;
        return new UploadProcessor() {
            @Override
            public long open(long length, boolean resume) throws Exception {
                // A resume reads the upload's state from its stored address with no Authorization
                // header; a new upload goes through NetEngine, which adds the user's token.
                DataTypes.CollectionUpload upload = resume
                        ? JSON.parseObject(NetUtils.requestString(record.uploadUrl, Collections.<Header>emptySet()), DataTypes.CollectionUpload.class)
                        : NetEngine.create(CollectionApi.upload(record.processId, record.fileName, length)).execute();
                record.fileSize = length;
                record.uploadUrl = upload.upload_url;
                record.uploadToken = upload.upload_token;
                // For a 10,000-byte file of which the server holds 4,096 bytes, open stores
                // fileSize 10000 and returns 4096.
                return upload.uploaded;
            }

            @Override
            public String send(long offset, byte[] part, int count) throws Exception {
                // Offset 4096 and token t add offset=4096 and upload_token=t to the upload
                // address, keeping any query it already has.
                HttpUrl url = HttpUrl.get(record.uploadUrl).newBuilder()
                        .addQueryParameter("offset", String.valueOf(offset))
                        .addQueryParameter("upload_token", record.uploadToken)
                        .build();
                // Only the first count bytes of part are sent, so a buffer longer than the part
                // works.
                return NetUtils.postString(url.toString(), RequestBody.create(OCTET_STREAM, part, 0, count), Collections.<Header>emptySet());
            }
        };
    }
}
