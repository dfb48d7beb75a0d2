/*
 * Names of usage events; trackEvent logs each constant's name.
 */
package com.cybezo.base.analysis;

/**
 * The usage events that the app reports.
 */
public enum EventType {
    Print_transfer_fail
}
