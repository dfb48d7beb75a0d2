/*
 * Builds the POST that starts uploading a file into a collection: the process id goes in the path,
 * and the name and byte size go as parameters.
 */
package com.cybezo.api;

import com.cybezo.model.DataTypes;
import com.cybezo.net.scene.NetScene;

/**
 * The calls of collections.
 */
public class CollectionApi {
    /**
     * Begins the upload of a file to a collection.
     */
    public static NetScene<DataTypes.CollectionUpload> upload(long processId, String name, long size) {
        return NetScene.post("process/collection/" + processId + "/upload", DataTypes.CollectionUpload.class)
                .param("name", name)
                .param("size", size);
    }
}
