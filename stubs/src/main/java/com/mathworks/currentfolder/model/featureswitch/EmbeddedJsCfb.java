package com.mathworks.currentfolder.model.featureswitch;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * Stand-in for the host's feature switch that swaps the Java Current Folder for the web one (in no
 * part). The web Current Folder loads its page through the host's connector, a page this build does
 * not hold, so the switch stays off; listeners are kept.
 */
public final class EmbeddedJsCfb {
    private static final List<FeatureSwitchListener> LISTENERS = new CopyOnWriteArrayList<FeatureSwitchListener>();

    private EmbeddedJsCfb() {
    }

    public static boolean isFeatureEnabled() {
        return false;
    }

    public static void addFeatureSwitchListener(FeatureSwitchListener listener) {
        LISTENERS.add(listener);
    }
}
