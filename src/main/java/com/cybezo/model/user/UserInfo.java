/*
 * Extends User with settings of the signed-in user: language, whether it is a personal account, an
 * admin identity status, a department status and the enterprise. No setters exist, so values come
 * only from the parsed data, and equality still rests on the id.
 */
package com.cybezo.model.user;

/**
 * The signed-in user, as the server gives it.
 */
public class UserInfo extends User {
    private static final long serialVersionUID = 1L;
    private int language_type;
    private boolean personal_user;
    private String enterprise_admin_user_real_name_identity_status;
    private int space_department_status;
    private EnterpriseInfo enterprise;

    public int getLanguageType() {
        return language_type;
    }

    public boolean isPersonal_user() {
        return personal_user;
    }

    public String getEnterprise_admin_user_real_name_identity_status() {
        return enterprise_admin_user_real_name_identity_status;
    }

    public int getSpaceDepartmentStatus() {
        return space_department_status;
    }

    public EnterpriseInfo getEnterprise() {
        return enterprise;
    }
}
