/*
 * Folds a long's high and low 32-bit halves together with XOR, and maps booleans to the two fixed
 * primes that Boolean.hashCode uses.
 */
package com.cybezo.ext.utils;

/**
 * Hash parts of a value, as java.lang's own hashCode of the boxed value gives them.
 */
public class CalUtils {

    public static int hashCode(long value) {
        return (int) (value ^ (value >>> 32));
    }

    public static int hashCode(boolean value) {
        return value ? 1231 : 1237;
    }
}
