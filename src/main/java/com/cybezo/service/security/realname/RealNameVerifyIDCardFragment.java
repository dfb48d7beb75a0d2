/*
 * Collects the name and ID card number, sends them with the faceID kept in the arguments, and
 * hands the outcome to the host activity. The button's click trims both fields and calls submit.
 * submit's listener either stores the returned user and opens a success result, or opens a failed
 * result with the error's type name and message. The host activity must implement
 * RealNameInterface.
 */
package com.cybezo.service.security.realname;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.cybezo.api.RealNameApi;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.user.UserInfo;
import com.cybezo.net.scene.CybezoResponseError;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.service.R;

/**
 * Last step: the name and ID card number, sent with the faceID of the face step. The server's
 * answer, the user with its new status or the NetExcep it gives, goes to the result page.
 */
public class RealNameVerifyIDCardFragment extends BaseFragment {

    /**
     * Builds the arguments this page needs: submit reads faceID back from them, so the fragment
     * must be created with this bundle.
     */
    public static Bundle createArguments(String faceID) {
        Bundle bundle = new Bundle();
        bundle.putString("faceID", faceID);
        return bundle;
    }

    @Override
    protected String getPageName() {
        return RealNameVerifyIDCardFragment.class.getSimpleName();
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_realname_verify_idcard, null);
        final EditText nameView = rootView.findViewById(R.id.et_name);
        final EditText numberView = rootView.findViewById(R.id.et_id_card_number);
        rootView.findViewById(R.id.btn_operate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(nameView.getText().toString().trim(), numberView.getText().toString().trim());
            }
        });
        return rootView;
    }

    private void submit(String name, String identityCardNumber) {
        // The faceID comes from the arguments set by createArguments; without them, getArguments()
        // is null here.
        NetEngine.request(RealNameApi.verifyIdentity(name, identityCardNumber, getArguments().getString("faceID")))
                .execute(new NetEngine.CybezoNetResponseListener() {
                    @Override
                    public void onSuccess(Object response) {
                        // The result page reads the status from the stored user.
                        SettingProvider.setContact(hostActivity, (UserInfo) response);
                        ((RealNameInterface) hostActivity).showResultFragment(true, null, null);
                    }

                    @Override
                    public boolean onFailed(int failedType, CybezoResponseError error) {
                        ((RealNameInterface) hostActivity).showResultFragment(false, error.getType().name(), error.getMessage());
                        return true;
                    }
                });
    }
}
