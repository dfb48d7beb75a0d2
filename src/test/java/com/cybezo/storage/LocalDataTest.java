/*
 * Checks two storage layers. The first is the named key-value storages from StorageProvider, where
 * values written through one instance must be readable through another. The second is the CoreData
 * entity database, where asynchronous writes are queued and must show after a reinitialisation.
 * Record is a minimal entity keyed by index.
 */
package com.cybezo.storage;

import com.coredata.annotation.Entity;
import com.coredata.annotation.PrimaryKey;
import com.coredata.core.CoreData;
import com.coredata.core.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {
    @Entity
    public static class Record {
        /**
         * Replacing a record whose index already exists overwrites it, as the a2 record shows.
         */
        @PrimaryKey
        public long index;
        public String name;

        Record(long index, String name) {
            this.index = index;
            this.name = name;
        }
    }

    @Test
    public void storedValueComesBackToAnotherReader() {
        ArrayList<String> value = new ArrayList<>();
        value.add("message");
        StorageProvider.getStorage("user_sync_config").putSerializable("push_message", value);
        StorageProvider.getStorage("user_sync_config").putInt("unread", 3);

        Storage reader = StorageProvider.getStorage("user_sync_config");
        assertEquals(value, reader.get("push_message", ArrayList.class));
        // Reading a key with the wrong class gives null rather than throwing, and a missing int
        // key reads 0.
        assertNull(reader.get("push_message", String.class));
        assertEquals(3, reader.getInt("unread"));
        reader.remove("push_message");
        assertNull(reader.get("push_message", ArrayList.class));
        assertEquals(0, reader.getInt("missing"));
    }

    @Test
    public void recordsPersistAcrossRestartsOfTheDatabase() throws Exception {
        Dao<Record> dao = CoreData.getInstance().getDao(Record.class);
        dao.replaceAsync(new Record(1, "a"));
        dao.replaceAsync(new Record(2, "b"));
        // The third replace overwrites index 1 and the delete removes index 2, so only a2 should
        // remain.
        dao.replaceAsync(new Record(1, "a2"));
        dao.deleteByKeyAsync(2L);

        CoreData.init(RuntimeEnvironment.getApplication());
        // The async writes give no completion signal here; reinitialising and sleeping 200 ms
        // gives them time to land before reading.
        Thread.sleep(200);
        List<Record> records = CoreData.getInstance().getDao(Record.class).queryAll();
        assertEquals(1, records.size());
        assertEquals("a2", records.get(0).name);

        // Deletion is asynchronous as well, hence the second sleep before counting.
        CoreData.getInstance().getDao(Record.class).deleteAllAsync();
        Thread.sleep(200);
        assertEquals(0, CoreData.getInstance().getDao(Record.class).queryAll().size());
    }
}
