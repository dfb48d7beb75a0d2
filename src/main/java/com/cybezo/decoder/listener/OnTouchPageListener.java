/*
 * Receives the zero-based index of a tapped preview page.
 */
package com.cybezo.decoder.listener;

/**
 * Hears taps on a previewed page.
 */
public interface OnTouchPageListener {
    void onTouchPage(int page);
}
