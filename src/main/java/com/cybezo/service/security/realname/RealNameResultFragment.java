/*
 * Shows the outcome of a real-name verification as success, under review or failure, each with its
 * own icon, text and button action. bindViews chooses the state from the identity status on the
 * contact loaded in onCreate. The error type and message read from the arguments only shape the
 * failure page. Error types are matched by name against NetworkException.NetExcep; a null or
 * unknown type gets the default title, the retry button and whatever message was passed in.
 */
package com.cybezo.service.security.realname;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.framework.BaseFragment;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.user.UserInfo;
import com.cybezo.net.NetworkException;
import com.cybezo.service.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class RealNameResultFragment extends BaseFragment {

    private ImageView statusIcon;
    private TextView titleView;
    private TextView contentView;
    private Button operateButton;
    private UserInfo userInfo;
    private boolean resultSuccess;
    private String errorType;
    private String errorInfo;
    RealNameInterface listener;

    /**
     * Keys written here must match those read in onCreate; null error strings are stored as null.
     */
    public static Bundle createArguments(boolean resultSuccess, String errorType, String errorInfo) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", resultSuccess);
        bundle.putString("errorType", errorType);
        bundle.putString("errorInfo", errorInfo);
        return bundle;
    }

    @Override
    protected String getPageName() {
        return RealNameResultFragment.class.getSimpleName();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // listener stays null when the host does not implement RealNameInterface, and the retry
        // button then falls back to a back press.
        if (activity instanceof RealNameInterface)
            listener = (RealNameInterface) activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            resultSuccess = bundle.getBoolean("result");
            errorType = bundle.getString("errorType");
            errorInfo = bundle.getString("errorInfo");
        }
        // bindViews reads the status from this contact, so it must be loaded before the view is
        // created.
        userInfo = SettingProvider.getContact(getActivity());

    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_realname_result, null);
        bindViews(rootView);
        return rootView;
    }

    public void bindViews(View rootView) {
        statusIcon = rootView.findViewById(R.id.iv_status);
        titleView = rootView.findViewById(R.id.tv_status_title);
        contentView = rootView.findViewById(R.id.tv_status_content);
        operateButton = rootView.findViewById(R.id.btn_operate);
        // Any status other than the two recognised names, including null, shows the failure page.
        String status = userInfo.getEnterprise_admin_user_real_name_identity_status();
        if (IdentityStatus.success_to_verify.name().equals(status))
            showSuccessState();
        else if (IdentityStatus.in_verification.name().equals(status))
            showVerifyingState();
        else
            showFailState();
    }

    @Override
    public boolean handleBackPressed() {
        // Leaving the result page by back reports RESULT_OK to the caller, unlike back from the
        // verify form, which reports RESULT_CANCELED.
        getActivity().setResult(Activity.RESULT_OK);
        return super.handleBackPressed();
    }

    void showFailState() {
        statusIcon.setImageResource(R.drawable.vector_realname_not_verify);
        titleView.setText(getErrorTitle());
        contentView.setText(getErrorContent());
        String buttonTitle = "重新认证";
        // If errorType is null or not an enum name, valueOf throws, the exception is logged and
        // netExcep stays null. Neither equals check then matches, so the retry branch is used.
        NetworkException.NetExcep netExcep = null;
        try {
            netExcep = NetworkException.NetExcep.valueOf(errorType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both of these error types get the Done button; every other type, and a missing type,
        // gets retry.
        if (NetworkException.NetExcep.identity_verify_too_many_times.equals(netExcep)
                || NetworkException.NetExcep.already_verified_successfully.equals(netExcep)) {
            buttonTitle = getString(R.string.done);
            // Done closes the page as back does; the retry button goes back to the verify form.
            operateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        } else {
            operateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Retry asks the host to replace this page with a fresh verify form that
                    // slides in from the left.
                    if (listener != null)
                        listener.showVerifyFragment(true);
                    else
                        getActivity().onBackPressed();
                }
            });
        }
        operateButton.setText(buttonTitle);
    }

    private String getErrorContent() {
        // A non-empty message from the caller always wins; only an empty or null one is derived
        // from errorType. The derived text is written back into errorInfo, so later calls return
        // it without mapping again.
        if (TextUtils.isEmpty(errorInfo)) {
            try {
                NetworkException.NetExcep netExcep = NetworkException.NetExcep.valueOf(errorType);
                // Types without a case here leave errorInfo as it was, possibly null or empty. A
                // null or unknown errorType throws in valueOf before the switch, and the exception
                // is caught below.
                switch (netExcep) {
                    case inconsistent_identity_card_number_and_name:
                        errorInfo = "身份证信息不一致，请确认后重新进行认证";
                        break;
                    case inconsistent_identity_card_number_and_image:
                        errorInfo = "非本人进行认证";
                        break;
                    case invalid_identity_card_number_from_service_provider:
                        errorInfo = "身份证号码无效，请确认后重新认证";
                        break;
                    case identity_verify_too_many_times:
                        errorInfo = "当前帐号进行认证次数过于频繁，请明天再试";
                        break;
                    case same_identity_card_number_verify_too_many_users:
                        errorInfo = "此身份证号码已绑定3个帐户，请更换身份证进行认证";
                        break;
                    case already_verified_successfully:
                        errorInfo = "当前帐号已实名认证成功";
                        break;
                    case only_admin_user_can_verify_identity:
                        errorInfo = "只有管理员才可以进行实名认证";
                        break;
                    case invalid_identity_image:
                        errorInfo = "请本人进行认证";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return errorInfo;
    }

    private String getErrorTitle() {
        // The default title is kept for every type except the two listed below, which get a
        // different title; a null or unknown errorType keeps the default.
        String errorTitle = "认证失败";
        try {
            NetworkException.NetExcep netExcep = NetworkException.NetExcep.valueOf(errorType);
            switch (netExcep) {
                case identity_verify_too_many_times:
                case same_identity_card_number_verify_too_many_users:
                    errorTitle = "提交认证失败";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errorTitle;
    }


    void showSuccessState() {
        statusIcon.setImageResource(R.drawable.vector_realname_verify_success);
        titleView.setText("认证成功");
        // Done here sets RESULT_OK and finishes the activity directly, bypassing the back-press
        // handling.
        operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
        operateButton.setText(R.string.done);
        contentView.setText("你提交的认证资料已通过审核");
    }

    void showVerifyingState() {
        statusIcon.setImageResource(R.drawable.vector_realname_verifying);
        titleView.setText("审核中");
        contentView.setText("我们将在1~3个工作日内完成实名认证审核");
        // As on the success page, Done reports RESULT_OK and finishes the activity directly.
        operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
        operateButton.setText(R.string.done);
    }
}
