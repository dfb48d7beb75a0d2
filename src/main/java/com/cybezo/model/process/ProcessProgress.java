/*
 * Holds the two counts behind a progress figure, for example 3 of 5 members done.
 */
package com.cybezo.model.process;

import java.io.Serializable;

/**
 * How many members of a process are done.
 */
public class ProcessProgress implements Serializable {
    public int total_count;
    public int finished_count;
}
