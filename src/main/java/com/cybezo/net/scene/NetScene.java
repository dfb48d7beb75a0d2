/*
 * Describes one API call, whose package-private fields NetEngine reads directly; get and post fix
 * the method, and param adds parameters in a chain.
 */
package com.cybezo.net.scene;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call of the app's API: method, path, parameters and the type of its answer.
 */
public class NetScene<T> {
    final String method;
    final String path;
    /**
     * Insertion order is kept, so GET query parameters go out in the order given; setting a name
     * again replaces its value but keeps its first place.
     */
    final Map<String, Object> params = new LinkedHashMap<>();
    final Class<T> responseType;

    private NetScene(String method, String path, Class<T> responseType) {
        this.method = method;
        this.path = path;
        this.responseType = responseType;
    }

    public static <T> NetScene<T> get(String path, Class<T> responseType) {
        return new NetScene<>("GET", path, responseType);
    }

    public static <T> NetScene<T> post(String path, Class<T> responseType) {
        return new NetScene<>("POST", path, responseType);
    }

    public NetScene<T> param(String name, Object value) {
        params.put(name, value);
        return this;
    }
}
