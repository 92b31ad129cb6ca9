package com.mathworks.mde.liveeditor;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the host's group of open live scripts com.mathworks.mde.liveeditor.LiveEditorGroup
 * (in no part). Called members only. The live editor is not in this build: no live script is open.
 */
public class LiveEditorGroup {
    private static final LiveEditorGroup INSTANCE = new LiveEditorGroup();

    public static LiveEditorGroup getInstance() {
        return INSTANCE;
    }

    public List<LiveEditorClient> getOpenLiveEditorClients() {
        return new ArrayList<LiveEditorClient>();
    }
}
