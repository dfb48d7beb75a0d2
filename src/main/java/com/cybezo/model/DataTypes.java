package com.cybezo.model;

import java.io.Serializable;

/**
 * The server's answers, by call.
 */
public class DataTypes {
    public static class CheckTwoStepResponse implements Serializable {
        public boolean two_step_verification;
    }
}
