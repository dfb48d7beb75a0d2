/*
 * Exception type for server and local network errors, wrapping an ErrorMsg (status_code, error
 * name, message) plus a separate int code that defaults to 500. Constructors build the ErrorMsg in
 * one of three ways: from a NetExcep constant, by parsing a JSON body, or by storing raw text as
 * the message. getMessage turns the error name into a localized text using a static map that
 * initExceptionMessage fills on a background thread from string resource ids. Until that map has
 * an entry, lookups yield nothing and the raw message is used. NetExcep lists the known error
 * names.
 */
package com.cybezo.net;

import android.content.Context;
import android.text.TextUtils;

import com.cybezo.ext.AppDebug;
import com.cybezo.model.json.JSON;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NetworkException extends Exception {
    public static final String TAG = "NetworkException";
    private static final long serialVersionUID = -8645297167560331780L;
    /**
     * Set before the loader thread starts, so a second call without forceUpdate returns even while
     * the first load is still running.
     */
    private static boolean initialized;
    /**
     * Keyed by NetExcep name. It is concurrent because the loader thread writes it while other
     * threads read it.
     */
    final static Map<String, String> messages = new ConcurrentHashMap<>();
    private ErrorMsg errorMsg;
    /**
     * Separate from ErrorMsg.status_code: only the constructors that take an int set it, and the
     * others keep 500.
     */
    private int code = 500;

    public NetworkException(NetExcep exception, int code) {
        // status_code stays 0 because nothing is parsed here.
        errorMsg = new ErrorMsg(exception);
        this.code = code;
    }

    public NetworkException(NetExcep exception, String message) {
        errorMsg = new ErrorMsg(exception);
        // Passing true makes getMessage return this text as it is, skipping the localized lookup.
        errorMsg.setMessage(message, true);
    }

    public NetworkException(String message, int code) {
        super(message);
        this.code = code;

        try {
            // Parses the body as JSON, then rewrites error so "item not found!" becomes
            // "item_not_found" and can match a NetExcep name. If the parse throws, returns null or
            // has no error field, the catch keeps the raw text as the message.
            errorMsg = JSON.parseObject(message, ErrorMsg.class);
            errorMsg.error = errorMsg.error.replace(" ", "_").replace("!", "");
            AppDebug.d(TAG, " ======>>>>>> exception: status_code " + errorMsg.status_code + " error " + errorMsg.error);
        } catch (Exception e) {
            setMessage(message);
        }
    }

    public NetworkException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        try {
            // Unlike the (String, int) constructor, the error name is not normalised here. A
            // failed parse or a null result falls back to the raw detail text.
            errorMsg = JSON.parseObject(detailMessage, ErrorMsg.class);
        } catch (Exception e) {
            // a plain-text detail, kept below as the raw message
        }
        if (errorMsg == null) {
            setMessage(detailMessage);
        }
    }

    public NetworkException(Throwable throwable) {
        super(throwable);
        // throwable must be non-null. The error name stays exception_local_unknown.
        setMessage(throwable.getMessage());
    }

    public NetworkException() {
        this(NetExcep.exception_local_unknown);
    }

    public NetworkException(NetExcep exception) {
        this(exception, 500);
    }

    public NetworkException(String message) {
        this(message, 500);
    }

    public int getStatusCode() {
        // Stays 0 unless a parsed JSON body supplied status_code.
        return errorMsg.status_code;
    }

    public NetExcep getExceptionType() {
        return errorMsg.getExceptionType();
    }

    @Override
    public String getMessage() {
        String msg = errorMsg.getMessage();

        if (TextUtils.isEmpty(msg)) {
            // When neither an explicit nor a mapped text exists, it falls back to the text
            // registered for exception_not_found, which may itself be null.
            msg = lookupMessage(NetExcep.exception_not_found);
        }

        return msg;
    }

    public void setMessage(String message) {
        // Lazily creates an ErrorMsg whose error is exception_local_unknown. isUseMessage is left
        // as it was.
        if (errorMsg == null) {
            errorMsg = new ErrorMsg();
        }
        errorMsg.message = message;
    }

    public int getCode() {
        return code;
    }

    /**
     * Map keys are NetExcep names and values are string resource ids. The method returns before
     * the texts are loaded. forceUpdate reloads and overwrites keys, but it leaves in place
     * entries missing from the new map.
     */
    public static void initExceptionMessage(final Context context, final HashMap<String, Integer> localeMessages, boolean forceUpdate) {
        if (initialized && !forceUpdate) {
            return;
        }

        AppDebug.info(TAG, "初始化异常报错文案");
        initialized = true;
        // A null or empty map still sets initialized, so later calls without forceUpdate load
        // nothing.
        if (localeMessages != null && localeMessages.size() > 0) {
            // resolve the localized texts off the calling thread
            new Thread() {
                @Override
                public void run() {
                    Iterator<Map.Entry<String, Integer>> it = localeMessages.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, Integer> entry = it.next();
                        String exception = entry.getKey();
                        int messageId = entry.getValue();
                        messages.put(exception, context.getString(messageId));
                    }
                }
            }.start();
        }
    }

    private static String lookupMessage(NetExcep error) {
        // A null error gives "", and a name with no entry gives null. Callers test both with
        // TextUtils.isEmpty.
        return error != null ? messages.get(error.name()) : "";
    }

    /**
     * Serializable because the exception, itself Serializable, holds it as a field.
     */
    public static class ErrorMsg implements java.io.Serializable {

        public int status_code = 0;
        public String error;
        private String message;

        private boolean isUseMessage;

        public ErrorMsg() {
            error = NetExcep.exception_local_unknown.name();
        }

        public ErrorMsg(NetExcep exception) {
            error = exception.name();
        }

        public String getMessage() {
            // Resolution order is explicit text, then the localized text for the error type, then
            // the raw message. For example, "share_link_expired" with a mapped text shows that
            // text even when the server sent a message.
            if (isUseMessage) return message;

            String errorMsg = lookupMessage(getExceptionType());
            if (TextUtils.isEmpty(errorMsg))
                return message;
            return errorMsg;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setMessage(String message, boolean isUseMessage) {
            this.message = message;
            this.isUseMessage = isUseMessage;
        }

        public NetExcep getExceptionType() {
            try {
                // valueOf is case-sensitive, and an unknown name is reported as
                // exception_not_found.
                return NetExcep.valueOf(error);
            } catch (IllegalArgumentException e) {
                AppDebug.error("NetExcep", "getExceptionType", e);
            }
            return NetExcep.exception_not_found;
        }
    }

    @Override
    public String toString() {
        // For example, a locally built exception prints "0 " followed by its message.
        return getStatusCode() + " " + getMessage();
    }

    /**
     * Constant names must equal the server's error strings (after normalisation) and the keys
     * passed to initExceptionMessage.
     */
    public enum NetExcep {
        department_not_found,
        service_not_found,
        invalid_login_info,
        invalid_request_data,
        invalid_refresh_token,
        resource_not_found,
        resource_access_denied,
        register_device_token_denied,
        service_error,
        refresh_auth_token_denied,
        bad_api_resource,
        bad_api_resource_action,
        bad_resource_id,
        authentication_failed,
        auth_token_expired,
        bad_api_query_param,
        failed_to_process_request,
        user_input_validation_error,
        item_name_conflicted,
        action_permission_denied,
        nothing_to_update,
        action_validation_error,
        share_link_alias_exists,
        share_link_invalid_due_time,
        comment_invalid_mentioned_users,
        user_profile_pic_upload_failure,
        user_profile_pic_invalid_type,
        commend_invalid_voice_data,
        preview_not_supported,
        review_name_too_long,
        item_parent_missing,
        share_link_not_found,
        share_link_expired,
        share_link_invalid_password,
        share_link_password_required,
        share_link_access_denied,
        collab_invitation_already_answered,
        invalid_share_link_verification_code,
        user_not_found,
        user_not_active,
        exception_unknow,
        exception_upload_access_denied,
        email_not_verified,
        exception_know_host,
        exception_parse_json,
        refresh_token_error,
        item_not_found,
        share_link_item_not_found,
        share_link_access_denied_in_other_company,
        share_link_not_found_from_item,
        upload_wify_only,
        enterprise_expired,
        collab_operation_denied,
        failed_to_fetch_unused_demo_user,
        cannot_invite_item_owner,
        demo_user_login_disallowed_from_normal_login,
        invalid_demo_account,
        demo_aentication_failed,
        demo_need_gegister,
        generate_timeout,
        upload_file_has_error,
        invalid_email,
        user_email_not_empty,
        user_password_not_empty,
        user_registered,
        registered_as_personal_user,
        enterprise_seats_used_up,
        invite_link_not_exist,
        user_already_deleted,
        invalid_password,
        invalid_user_name,
        incorrect_mobile_number,
        invalid_enterprise_name,
        exceed_receiver_space_limit,
        enterprise_has_been_frozen,
        account_not_exist,
        enterprise_external_collab_used_up,
        file_locked,
        api_version_notsupport,
        special_service_error,
        file_not_deleted,
        nomore_free_space,
        cannot_delete_union_admin,
        cannot_delete_department_director,
        cannot_delete_admin,
        item_not_deleted,
        folder_not_deleted,
        copy_to_itself,
        copy_to_subfolders,
        move_item_out_of_collab_boundary,
        items_belong_to_different_folders,
        cross_storage_copy_move_is_forbidden,
        copy_many_items_in_diff_enterprises,
        move_not_allowed_between_two_enterprises,
        exceed_user_space_limit,
        exceed_enterprise_space_limit,
        exceed_collab_user_space_limit,
        exceed_collab_enterprise_space_limit,
        action_exception_copy_to_itself,
        action_exception_copy_to_subfolders,
        action_exception_move_to_subfolders,
        action_exception_move_to_itself,
        action_exception_move_to_current_folder,
        not_support,
        empty,
        extension_not_correct,
        too_large,
        unknown,
        repretation_need_long_times,
        not_up_to_date,
        protected_file,
        special_file_format_download_not_allowed,
        action_not_allowed_between_multi_enterprises,
        cannot_add_more_frequently_used_user,
        need_to_open_two_step_verification,
        force_to_open_two_step_verification,
        cannot_invite_more_external_collab,
        cannot_invite_more_collab,
        share_is_disabled,
        share_link_not_found_or_deleted,
        share_link_delete_not_allowed,
        media_not_support,
        server_error,
        wps_failed,
        real_name_authentication_not_completed,
        invalid_identity_card_number,
        only_admin_user_can_verify_identity,
        same_identity_card_number_verify_too_many_users,
        identity_verify_too_many_times,
        already_verified_successfully,
        invalid_identity_card_number_from_service_provider,
        inconsistent_identity_card_number_and_name,
        inconsistent_identity_card_number_and_image,
        invalid_identity_image,
        service_provider_fatal_error,
        external_item_parent_missing,
        restore_folder_without_permission,
        restore_folder_space_limit,
        restore_enterprise_space_limit,
        exception_local_unknown,
        exception_not_found,
        feed_access_denied_with_uploader,
        process_is_stopped,
        process_invalid,
        host_not_suitable,
        item_is_deleted,
        process_review_access_deny,
        item_is_accessable_without_shared,
        item_is_encrypted,
        pic_captcha_code_incorrect,
        pic_captcha_code_missed,
        invalid_upload_token,
        url_expired;

        /**
         * Checks identity against each argument and returns false for an empty list, e.g.
         * user_not_found.in(user_not_found, user_not_active) is true.
         */
        public boolean in(NetExcep... exceptions) {
            for (NetExcep exception : exceptions) {
                if (exception == this) {
                    return true;
                }
            }
            return false;
        }
    }

}
