/*
 * Goes straight to OfflineHandler's requestEncrypt when started, passing null as the handler's
 * first constructor argument and skipping every earlier step.
 */
package com.cybezo.io.offline.handler;

import com.cybezo.model.transfer.NewOfflineRecord;

/**
 * A record whose bytes are all held: only the request_encrypt step is left.
 */
public class FromEncryptHandler extends OfflineHandler {
    public FromEncryptHandler(NewOfflineRecord record, OfflineInternalListener listener) {
        super(null, record, listener);
    }

    @Override
    public void start() {
        requestEncrypt();
    }
}
