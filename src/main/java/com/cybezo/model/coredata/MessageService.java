/*
 * Singleton over the CoreData Message table: updates are written synchronously, while deletes are
 * queued to run asynchronously.
 */
package com.cybezo.model.coredata;

import com.coredata.core.CoreData;
import com.coredata.core.Dao;
import com.cybezo.model.message.Message;

/**
 * The user's messages kept on the device (CoreData), the latest of each as the pushes and the
 * message page leave it.
 */
public class MessageService {
    private static final MessageService instance = new MessageService();

    public static MessageService getInstance() {
        return instance;
    }

    private Dao<Message> dao() {
        return CoreData.getInstance().getDao(Message.class);
    }

    /**
     * Written at once, so that a page refreshed right after reads it.
     */
    public void updateMessage(Message message) {
        dao().replace(message);
    }

    /**
     * @return the kept message with that id, or null
     */
    public Message getMessage(long id) {
        // Scans every stored message instead of querying by key, so the cost grows with the number
        // kept.
        for (Message message : dao().queryAll()) {
            if (message.getId() == id)
                return message;
        }
        return null;
    }

    public void deleteMessage(Message message) {
        // Queued asynchronously, so a getMessage right after may still find the message.
        dao().deleteByKeyAsync(message.getId());
    }
}
