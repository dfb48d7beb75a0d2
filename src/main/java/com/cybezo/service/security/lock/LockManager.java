/*
 * Single process-wide holder of the app lock's state; skipLockOnce records the one page class
 * whose next return to the front skips the lock.
 */
package com.cybezo.service.security.lock;

/**
 * The app lock, asked for when a page comes back to the front.
 */
public class LockManager {
    private static final LockManager instance = new LockManager();
    private Class<?> skipOnce;

    public static LockManager getInstance() {
        return instance;
    }

    /**
     * The given page does not ask for the lock the next time it comes back, as after the user
     * leaves it for a call.
     */
    public void skipLockOnce(Class<?> pageClass) {
        skipOnce = pageClass;
    }
}
