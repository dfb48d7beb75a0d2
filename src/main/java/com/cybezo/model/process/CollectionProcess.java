/*
 * Holds the server's view of a collection: its name, deadline, anonymity, state flags and member
 * progress.
 */
package com.cybezo.model.process;

import java.io.Serializable;

/**
 * A collection: files asked of members until a deadline.
 */
public class CollectionProcess implements Serializable {
    public long id;
    public String name;
    /**
     * The deadline in seconds; 0 or less: none.
     */
    public long expired;
    public boolean is_anonymous;
    public boolean is_expired;
    public boolean is_closed;
    public boolean is_valid;
    public ProcessProgress progress;
}
