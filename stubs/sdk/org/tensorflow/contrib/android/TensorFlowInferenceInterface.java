package org.tensorflow.contrib.android;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for TensorFlow for Android's TensorFlowInferenceInterface, whose native library loads
 * only on Android devices: it reads the graph from the app's assets, as the app hands it, and holds
 * it until close. It runs no model.
 */
public class TensorFlowInferenceInterface {
    private byte[] graphDef;

    public TensorFlowInferenceInterface(AssetManager assetManager, String model) {
        try (InputStream in = assetManager.open(model)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; )
                out.write(buffer, 0, n);
            // Only kept; the real class imports these bytes as a graph, throwing if they don't
            // parse.
            graphDef = out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("Failed to load model from '" + model + "'", e);
        }
    }

    public void close() {
        graphDef = null;
    }
}
