/*
 * Looks up the password record that OfflineHandler.requestEncrypt stores, keyed by file version
 * key, so each new version of a file needs a record of its own.
 */
package com.cybezo.model.coredata;

import com.coredata.core.CoreData;
import com.cybezo.model.item.EncryptRepretation;

/**
 * The passwords of encrypted file versions, in the device's database.
 */
public class EncryptRepretationService {
    /**
     * The password record of the version, or null when the device has none.
     */
    public static EncryptRepretation query(String fileVersionKey) {
        return CoreData.getInstance().getDao(EncryptRepretation.class).queryByKey(fileVersionKey);
    }
}
