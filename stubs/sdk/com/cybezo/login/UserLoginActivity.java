package com.cybezo.login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.hqu.R;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.user.UserInfo;
import com.cybezo.net.scene.CybezoResponseError;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.net.scene.NetScene;

/**
 * Stand-in for the app's sign-in module (route /login/activity/UserLoginActivity), which is not
 * part of this repository: a plain form that signs the user in against the server, keeps the
 * auth token and the signed-in user, and opens the main page.
 */
public class UserLoginActivity extends AppCompatActivity {
    public static class SignInResponse {
        public String auth_token;
        public UserInfo user;
    }

    private EditText email;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(48, 48, 48, 48);
        email = new EditText(this);
        email.setTag("email");
        email.setHint("Email");
        password = new EditText(this);
        password.setTag("password");
        password.setHint("Password");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button signIn = new Button(this);
        signIn.setTag("sign_in");
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        form.addView(email);
        form.addView(password);
        form.addView(signIn);
        setContentView(form);
    }

    private void signIn() {
        NetEngine.request(NetScene.post("auth/sign_in", SignInResponse.class)
                .param("login", email.getText().toString())
                .param("password", password.getText().toString()))
                .execute(new NetEngine.CybezoNetResponseListener() {
                    @Override
                    public void onSuccess(Object response) {
                        SignInResponse signedIn = (SignInResponse) response;
                        SettingProvider.setAuthToken(signedIn.auth_token);
                        SettingProvider.setContact(UserLoginActivity.this, signedIn.user);
                        ARouter.getInstance().build("/cybezo/activity/MainActivity").navigation(UserLoginActivity.this);
                        finish();
                    }

                    @Override
                    public boolean onFailed(int failedType, CybezoResponseError error) {
                        // the error's text, as the app's pages show it; the form stays
                        String message = error.getMessage();
                        Toast.makeText(UserLoginActivity.this, TextUtils.isEmpty(message) ? getString(R.string.error_unknown) : message, Toast.LENGTH_LONG).show();
                        return true;
                    }
                });
    }
}
