package com.cybezo.server;

import com.cybezo.net.serverconfig.ServiceConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the Cybezo server, which is not part of this repository: an HTTP server on
 * 127.0.0.1, on a port picked at start, that answers the app's API calls (/api/v2/...) from the
 * data it holds and changes. Each area of the API is a class that registers its routes here.
 * Errors come as the real server gives them: {"status_code": n, "error": "<NetExcep name>"}.
 */
public class CybezoServer {
    static final Gson gson = new Gson();

    static {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
    }

    private final MockWebServer web = new MockWebServer();
    private final List<Route> routes = new ArrayList<>();
    public final Accounts accounts = new Accounts(this);
    public final Files files = new Files(this);
    public final RealNames realNames = new RealNames(this);
    public final Messages messages = new Messages(this);
    public final Updates updates = new Updates(this);
    public final Collections collections = new Collections(this);

    public static CybezoServer start() throws IOException {
        CybezoServer server = new CybezoServer();
        server.web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return server.dispatch(request);
            }
        });
        server.web.start(InetAddress.getByName("127.0.0.1"), 0);
        return server;
    }

    /**
     * Points the app's server setting at this server.
     */
    public CybezoServer pointApp() {
        ServiceConfig.setServerAddress(url());
        return this;
    }

    public String url() {
        return web.url("/").toString();
    }

    public RecordedRequest takeRequest() throws InterruptedException {
        return web.takeRequest(5, TimeUnit.SECONDS);
    }

    public void shutdown() throws IOException {
        web.shutdown();
    }

    public interface Handler {
        MockResponse handle(Call call) throws Exception;
    }

    /**
     * @param path     a regular expression for the path under /api/v2/; its groups reach the call
     * @param signedIn whether the call needs the token of a signed-in account
     */
    public void route(String method, String path, boolean signedIn, Handler handler) {
        routes.add(new Route(method, Pattern.compile("/api/v2/" + path), signedIn, handler));
    }

    private MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(path);
            if (!route.method.equals(request.getMethod()) || !matcher.matches())
                continue;
            Accounts.Account account = accounts.byAuthorization(request.getHeader("Authorization"));
            if (route.signedIn && account == null)
                return error(401, "auth_token_expired");
            if (account != null && account.twoStepDemand != null && !account.twoStepVerification && !path.endsWith("/user/two_step_verification"))
                return error(403, account.twoStepDemand);
            try {
                return route.handler.handle(new Call(request, matcher, account));
            } catch (Exception e) {
                return error(500, "service_error");
            }
        }
        return error(404, "bad_api_resource");
    }

    public static MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body));
    }

    public static MockResponse error(int code, String error) {
        JsonObject body = new JsonObject();
        body.addProperty("status_code", code);
        body.addProperty("error", error);
        return json(body).setResponseCode(code);
    }

    public static class Call {
        public final RecordedRequest request;
        public final Matcher path;
        public final Accounts.Account account;
        private JsonObject body;

        Call(RecordedRequest request, Matcher path, Accounts.Account account) {
            this.request = request;
            this.path = path;
            this.account = account;
        }

        public JsonObject body() {
            if (body == null) {
                String text = request.getBody().readUtf8();
                body = text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
            }
            return body;
        }

        public String query(String name) {
            return request.getRequestUrl().queryParameter(name);
        }
    }

    private static class Route {
        final String method;
        final Pattern path;
        final boolean signedIn;
        final Handler handler;

        Route(String method, Pattern path, boolean signedIn, Handler handler) {
            this.method = method;
            this.path = path;
            this.signedIn = signedIn;
            this.handler = handler;
        }
    }
}
