/*
 * Pairs a User with a flag telling whether they have finished their part of a process.
 */
package com.cybezo.model.process;

import com.cybezo.model.user.User;

import java.io.Serializable;

/**
 * A member of a process and whether they are done.
 */
public class ProcessActor implements Serializable {
    public User actor;
    public boolean hasFinished;
}
