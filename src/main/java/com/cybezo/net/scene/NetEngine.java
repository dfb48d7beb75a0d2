/*
 * Turns a NetScene into one HTTP call to the API address and parses the answer into the scene's
 * response type. The blocking execute adds the user's token and sends the params as query
 * parameters for GET, or as a JSON body for any other method. It turns every failure into a
 * NetworkException. The listener form runs that same execute on a shared pool and posts success or
 * failure to the main thread, sorting failures into FAILED_NETWORK or FAILED_SERVER.
 */
package com.cybezo.net.scene;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cybezo.ext.log.Witness;
import com.cybezo.ext.log.model.ThrowableModel;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.json.JSON;
import com.cybezo.net.Header;
import com.cybezo.net.NetUtils;
import com.cybezo.net.NetworkException;
import com.cybezo.net.serverconfig.ServiceConfig;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Runs the app's API calls against the server that ServiceConfig names, signed with the user's
 * token: execute() here and now, execute(listener) in the background with the answer on the main
 * thread.
 */
public class NetEngine<T> {
    /**
     * Listeners get FAILED_NETWORK when the request could not be made or answered
     * (exception_know_host), and FAILED_SERVER for every other NetworkException, server refusals
     * and unreadable answers alike.
     */
    public static final int FAILED_NETWORK = 1;
    public static final int FAILED_SERVER = 2;
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * A cached pool makes a thread for each concurrent call and reuses idle ones, so background
     * calls never wait in a queue.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final NetScene<T> scene;

    private NetEngine(NetScene<T> scene) {
        this.scene = scene;
    }

    public static <T> NetEngine<T> create(NetScene<T> scene) {
        return new NetEngine<>(scene);
    }

    /**
     * Same as create; both give a fresh engine for the scene.
     */
    public static <T> NetEngine<T> request(NetScene<T> scene) {
        return create(scene);
    }

    public T execute() throws NetworkException {
        // A token "abc" gives the header Authorization: token abc; without a token the call goes
        // out with no headers.
        Set<Header> headers = new HashSet<>();
        String token = SettingProvider.getAuthToken();
        if (!TextUtils.isEmpty(token))
            headers.add(new Header("Authorization", "token " + token));
        String body;
        try {
            // Any method but GET is sent as a POST.
            if ("GET".equals(scene.method)) {
                HttpUrl.Builder url = HttpUrl.get(ServiceConfig.getApiUrl(scene.path)).newBuilder();
                // Values become text through String.valueOf, so a null value is sent as "null";
                // the order follows the scene's insertion order.
                for (Map.Entry<String, Object> param : scene.params.entrySet())
                    url.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
                body = NetUtils.requestString(url.build().toString(), headers);
            } else {
                body = NetUtils.postString(ServiceConfig.getApiUrl(scene.path), RequestBody.create(JSON_TYPE, JSON.toJSONString(scene.params)), headers);
            }
        } catch (NetworkException e) {
            throw e;
        } catch (Exception e) {
            NetworkException error = new NetworkException(NetworkException.NetExcep.exception_know_host, e.getMessage());
            error.initCause(e);
            throw error;
        }
        try {
            // A parse failure surfaces as exception_parse_json, so a 2xx answer that the type
            // cannot take still fails the call, as FAILED_SERVER.
            return JSON.parseObject(body, scene.responseType);
        } catch (RuntimeException e) {
            throw new NetworkException(NetworkException.NetExcep.exception_parse_json, e.getMessage());
        }
    }

    public void execute(final CybezoNetResponseListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on a pool thread; both the result and the failure are handed to the
                    // main thread, so the listener never runs on the pool.
                    final T response = execute();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // onSuccess takes Object, so the listener has to cast the response to
                            // the scene's type.
                            listener.onSuccess(response);
                        }
                    });
                } catch (final NetworkException e) {
                    final int failedType = e.getExceptionType() == NetworkException.NetExcep.exception_know_host ? FAILED_NETWORK : FAILED_SERVER;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!listener.onFailed(failedType, new CybezoResponseError(e)))
                                Witness.logError(ThrowableModel.create("NetEngine", e));
                        }
                    });
                }
            }
        });
    }

    public interface CybezoNetResponseListener {
        void onSuccess(Object response);

        /**
         * @return true when the failure was handled here; an unhandled one is logged
         */
        boolean onFailed(int failedType, CybezoResponseError error);
    }
}
