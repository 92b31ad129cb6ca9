package com.mathworks.toolbox.bioinfo.sequence.viewer;

/**
 * The engine's handle on the open sequence viewer: one instance while the viewer is open,
 * dropped when its desktop closes.
 */
public class SequenceViewerApi {

    private static SequenceViewerApi sInstance;

    private SequenceViewerApi() {
    }

    public static synchronized SequenceViewerApi getInstance() {
        if (sInstance == null) {
            sInstance = new SequenceViewerApi();
        }
        return sInstance;
    }

    public void dispose() {
        synchronized (SequenceViewerApi.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}
