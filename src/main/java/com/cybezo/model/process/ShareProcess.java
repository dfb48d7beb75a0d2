/*
 * Holds the server's view of one share: its link, description, serial number and creation time. It
 * also carries the state flags and a count of recipients who are done.
 */
package com.cybezo.model.process;

import com.cybezo.model.DataTypes;

import java.io.Serializable;

/**
 * A share: a link to an item and its recipients.
 */
public class ShareProcess implements Serializable {
    public long id;
    public DataTypes.SharedLink share_link;
    public String description;
    public String serial_number;
    /**
     * In seconds.
     */
    public long created;
    public boolean is_expired;
    public boolean is_closed;
    public boolean is_valid;
    public ProcessProgress progress;
}
