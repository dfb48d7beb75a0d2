package com.igexin.sdk.message;

/**
 * Stand-in for the Getui push SDK's command result message; the app reads nothing from it.
 */
public class GTCmdMessage {
}
