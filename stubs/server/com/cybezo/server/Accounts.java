package com.cybezo.server;

import android.content.Context;

import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.json.JSON;
import com.cybezo.model.user.UserInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the Cybezo server, its accounts: sign-in, the signed-in user, the user's language
 * and two-step verification state, and the colleagues of the user's enterprise.
 */
public class Accounts {
    private final List<Account> accounts = new ArrayList<>();
    private long nextId = 1001;

    public static class Account {
        /**
         * The user as the server gives it to the app.
         */
        public final JsonObject user = new JsonObject();
        public final JsonObject enterprise = new JsonObject();
        public String password;
        public String token;
        public String pushToken;
        public boolean twoStepVerification;
        /**
         * What the enterprise demands while two-step verification is off, as the answer to every
         * call but the status check: need_to_open_two_step_verification (a notice) or
         * force_to_open_two_step_verification; null demands nothing.
         */
        public String twoStepDemand;

        public String email() {
            return user.get("email").getAsString();
        }
    }

    Accounts(CybezoServer server) {
        server.route("POST", "auth/sign_in", false, new CybezoServer.Handler() {
            @Override
            public MockResponse handle(CybezoServer.Call call) {
                Account account = find(call.body().get("login").getAsString());
                if (account == null || !account.password.equals(call.body().get("password").getAsString()))
                    return CybezoServer.error(401, "invalid_login_info");
                account.token = UUID.randomUUID().toString();
                JsonObject answer = new JsonObject();
                answer.addProperty("auth_token", account.token);
                answer.add("user", account.user);
                return CybezoServer.json(answer);
            }
        });
        server.route("GET", "user/info", true, new CybezoServer.Handler() {
            @Override
            public MockResponse handle(CybezoServer.Call call) {
                return CybezoServer.json(call.account.user);
            }
        });
        server.route("POST", "user/update_language", true, new CybezoServer.Handler() {
            @Override
            public MockResponse handle(CybezoServer.Call call) {
                call.account.user.addProperty("language", call.body().get("language").getAsString());
                if (call.body().has("push_token"))
                    call.account.pushToken = call.body().get("push_token").getAsString();
                return CybezoServer.json(call.account.user);
            }
        });
        server.route("GET", "enterprise/colleagues", true, new CybezoServer.Handler() {
            @Override
            public MockResponse handle(CybezoServer.Call call) {
                JsonArray colleagues = new JsonArray();
                for (Account account : accounts) {
                    if (account != call.account && account.enterprise.get("id").equals(call.account.enterprise.get("id")))
                        colleagues.add(account.user);
                }
                return CybezoServer.json(colleagues);
            }
        });
        server.route("GET", "user/two_step_verification", true, new CybezoServer.Handler() {
            @Override
            public MockResponse handle(CybezoServer.Call call) {
                JsonObject answer = new JsonObject();
                answer.addProperty("two_step_verification", call.account.twoStepVerification);
                return CybezoServer.json(answer);
            }
        });
    }

    public Account add(String email, String password, String name) {
        Account account = new Account();
        account.password = password;
        account.user.addProperty("id", nextId++);
        account.user.addProperty("name", name);
        account.user.addProperty("email", email);
        account.enterprise.addProperty("id", 1);
        account.enterprise.addProperty("name", "Cybezo");
        account.enterprise.addProperty("plan_functional_type", "pro");
        account.user.add("enterprise", account.enterprise);
        accounts.add(account);
        return account;
    }

    public Account find(String email) {
        for (Account account : accounts) {
            if (account.email().equals(email))
                return account;
        }
        return null;
    }

    Account byAuthorization(String authorization) {
        for (Account account : accounts) {
            if (account.token != null && ("token " + account.token).equals(authorization))
                return account;
        }
        return null;
    }

    /**
     * Signs an account in and keeps its token and user in the app, as the sign-in page does.
     */
    public Account signInApp(Context context, Account account) {
        account.token = UUID.randomUUID().toString();
        SettingProvider.setAuthToken(account.token);
        SettingProvider.setContact(context, JSON.parseObject(account.user.toString(), UserInfo.class));
        return account;
    }
}
