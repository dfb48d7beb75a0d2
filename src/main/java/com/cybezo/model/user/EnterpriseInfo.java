/*
 * Describes the signed-in user's enterprise: id, name, plan type string and whether collaboration
 * hides full paths.
 */
package com.cybezo.model.user;

import java.io.Serializable;

/**
 * The enterprise of the signed-in user, as the server gives it.
 */
public class EnterpriseInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public long id;
    public String name;
    /**
     * The name of the enterprise's plan, one of FuncType.
     */
    public String plan_functional_type;
    public boolean is_collab_hide_full_path;

    public enum FuncType {
        basic,
        pro;

        /**
         * Compares the plan string with the constant's exact name. For example, "pro" matches pro,
         * but "Pro" or null gives false.
         */
        public static boolean isType(String planFunctionalType, FuncType type) {
            return type.name().equals(planFunctionalType);
        }
    }
}
