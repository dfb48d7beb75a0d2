/*
 * Shares one Gson instance built when the class loads; its exclusion strategy checks each field
 * for the JSONIgnore annotation, so marked fields are neither written by toJSONString nor filled
 * by parseObject.
 */
package com.cybezo.model.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The app's JSON, on gson. Fields marked JSONIgnore are left out.
 */
public class JSON {
    private static final Gson gson = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // The annotation's RUNTIME retention is what lets it be found here by
                    // reflection.
                    return f.getAnnotation(JSONIgnore.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    public static String toJSONString(Object object) {
        return gson.toJson(object);
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        // A null json string gives null, while malformed JSON throws.
        return gson.fromJson(json, clazz);
    }
}
