/*
 * Keeps a pool of up to three TensorFlow inference interfaces, all loaded from the same graph
 * asset, and hands them out one at a time. Each interface has a busy flag: acquireInterface marks
 * the first free one busy and releaseInterface clears it, and both are synchronized on this
 * object. Callers must release what they acquire. closeAll closes every interface and empties the
 * pool.
 */
package com.cybezo.tf;

import android.content.Context;

import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

public class TFSessionCreator {
    private TensorFlowInferenceInterface primaryInterface = null;
    private TensorFlowInferenceInterface secondaryInterface = null;
    private TensorFlowInferenceInterface tertiaryInterface = null;

    private boolean primaryBusy = false;
    private boolean secondaryBusy = false;
    private boolean tertiaryBusy = false;

    public TFSessionCreator(Context context, boolean useVGG, int sessionCount) {
        try {
            // A sessionCount above three still creates only three interfaces, and zero or less
            // creates none, so acquireInterface then always returns null. If one creation throws,
            // the later ones are skipped and the earlier ones are kept.
            if (sessionCount >= 1) {
                primaryInterface = createInterface(context, useVGG);
            }
            if (sessionCount >= 2) {
                secondaryInterface = createInterface(context, useVGG);
            }
            if (sessionCount >= 3) {
                tertiaryInterface = createInterface(context, useVGG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private TensorFlowInferenceInterface createInterface(Context context, boolean useVGG) {
        if (useVGG) {
            return new TensorFlowInferenceInterface(context.getAssets(), "hed_graph_vgg.pb");
        } else {
            return new TensorFlowInferenceInterface(context.getAssets(), "hed_graph.pb");
        }
    }

    /**
     * Slots are tried in the order primary, secondary, tertiary. For example, with two sessions
     * and the primary held, the secondary is returned, and a third call returns null until one is
     * released.
     */
    public synchronized TensorFlowInferenceInterface acquireInterface() {
        if (primaryInterface != null && !primaryBusy) {
            primaryBusy = true;
            return primaryInterface;
        }
        if (secondaryInterface != null && !secondaryBusy) {
            secondaryBusy = true;
            return secondaryInterface;
        }
        if (tertiaryInterface != null && !tertiaryBusy) {
            tertiaryBusy = true;
            return tertiaryInterface;
        }
        return null;
    }

    /**
     * Matching is by reference, so an interface that did not come from this pool changes nothing.
     */
    public synchronized void releaseInterface(TensorFlowInferenceInterface tensorFlowInterface) {
        if (tensorFlowInterface == primaryInterface) {
            primaryBusy = false;
        }
        if (tensorFlowInterface == secondaryInterface) {
            secondaryBusy = false;
        }
        if (tensorFlowInterface == tertiaryInterface) {
            tertiaryBusy = false;
        }
    }

    public synchronized void closeAll() {
        // Fields are set to null after closing, so later acquireInterface calls return null rather
        // than a closed interface.
        if (primaryInterface != null) {
            primaryInterface.close();
            primaryInterface = null;
        }
        if (secondaryInterface != null) {
            secondaryInterface.close();
            secondaryInterface = null;
        }
        if (tertiaryInterface != null) {
            tertiaryInterface.close();
            tertiaryInterface = null;
        }
    }
}
