/*
 * Implemented by the activity that hosts the real-name pages; the pages cast their host to this
 * type to move between pages.
 */
package com.cybezo.service.security.realname;

/**
 * What the real-name pages ask of the activity that hosts them: switch between the verify flow
 * and the result page.
 */
public interface RealNameInterface {
    void showVerifyFragment(boolean animated);

    void showResultFragment(boolean success, String errorType, String errorInfo);
}
