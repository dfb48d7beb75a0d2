/*
 * Records a usage event by writing its enum name to the debug log under the AnalysisManager tag.
 * The context is not used.
 */
package com.cybezo.base.analysis;

import android.content.Context;

import com.cybezo.ext.log.Witness;

/**
 * The app's usage events. A plain stand-in for the analytics service, which is not part of this
 * repository: the events go to the app's log.
 */
public class AnalysisManager {
    public static void trackEvent(Context context, EventType type) {
        Witness.logDebug("AnalysisManager", "event " + type.name());
    }
}
