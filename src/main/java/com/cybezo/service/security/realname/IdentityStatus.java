/*
 * Two real-name states, each constant spelled as the server sends it.
 */
package com.cybezo.service.security.realname;

/**
 * The user's real-name status as the server names it
 * (UserInfo.getEnterprise_admin_user_real_name_identity_status).
 */
public enum IdentityStatus {
    success_to_verify,
    in_verification
}
