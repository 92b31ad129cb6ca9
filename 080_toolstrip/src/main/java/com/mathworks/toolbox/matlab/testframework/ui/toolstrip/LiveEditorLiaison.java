/*
 * Adapts a live editor representative to the EditorLiaison interface. The file, component and save
 * negotiation calls pass straight to the wrapped representative. The action manager and unique key
 * are reached by casting the representative's live editor component to LiveEditorClient.
 */
package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

import com.mathworks.mde.liveeditor.ActionManager;
import com.mathworks.mde.liveeditor.LiveEditorClient;
import com.mathworks.mde.liveeditor.LiveEditorRepresentative;

import java.awt.Component;
import java.io.File;

public class LiveEditorLiaison implements EditorLiaison {
    private final LiveEditorRepresentative fLiveEditorRep;

    public LiveEditorLiaison(LiveEditorRepresentative liveEditorRep) {
        fLiveEditorRep = liveEditorRep;
    }

    @Override
    public ActionManager getActionManager() {
        return ((LiveEditorClient) getComponent()).getActionManager();
    }

    @Override
    public File getFile() {
        return fLiveEditorRep.getFile();
    }

    @Override
    public Component getComponent() {
        return fLiveEditorRep.getLiveEditorComponent();
    }

    @Override
    public String getUniqueKey() {
        // The key belongs to the document of the client's rich text component.
        return ((LiveEditorClient) getComponent()).getRichTextComponent().getDocument().getUniqueKey();
    }

    @Override
    public boolean negotiateSave() {
        return fLiveEditorRep.negotiateSave();
    }
}
