package com.mathworks.mde.liveeditor;

import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.widgets.datamodel.FileStorageLocation;

import java.io.File;

/*
 * Stand-in for the host's live editor application com.mathworks.mde.liveeditor.LiveEditorApplication
 * (in no part). Called members only. The live editor is not in this build: a live script cannot be
 * opened, and the open ones (none) are those of LiveEditorGroup.
 */
public class LiveEditorApplication {
    private static final LiveEditorApplication INSTANCE = new LiveEditorApplication();

    public static LiveEditorApplication getInstance() {
        return INSTANCE;
    }

    /** The open live script at the location, or null. */
    public static LiveEditorClient findLiveEditorClient(StorageLocation location) {
        for (LiveEditorClient client : LiveEditorGroup.getInstance().getOpenLiveEditorClients()) {
            File file = client.getLiveEditor().getFile();
            if (file != null && new FileStorageLocation(file).isTheSameAs(location))
                return client;
        }
        return null;
    }

    /** Opens the live script in a live editor; null, as no live editor is in this build. */
    public LiveEditorClient openLiveEditorClient(File file) {
        return null;
    }
}
