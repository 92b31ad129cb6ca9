/*
 * Adapts a single Editor to the EditorLiaison interface by passing file, component and save
 * requests through to it. Each method reads from the editor when called, so the liaison holds no
 * state beyond that one reference.
 */
package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.liveeditor.ActionManager;
import com.mathworks.mde.liveeditor.LiveEditorClient;
import com.mathworks.widgets.datamodel.FileStorageLocation;

import java.awt.Component;
import java.io.File;

/**
 * Connects to Editor
 */
public class TraditionalEditorLiaison implements EditorLiaison {
    
    private final Editor fEditor;
    
    /**
     * The editor is not checked, so a null argument makes every later method throw a
     * NullPointerException.
     */
    public TraditionalEditorLiaison( Editor editor ) {
        fEditor = editor;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public File getFile() {
        // The storage location is fetched twice, once for the type test and once for the cast.
        // Null is returned when it is not a FileStorageLocation, so callers must handle a missing
        // file.
        return fEditor.getStorageLocation() instanceof FileStorageLocation ?
            ((FileStorageLocation) fEditor.getStorageLocation()).getFile() : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getComponent() {
        return fEditor.getComponent();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getUniqueKey() {
        // No unique key is provided for the traditional Editor
        return ""; 
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean negotiateSave() {
        return fEditor.negotiateSave();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ActionManager getActionManager() {
        // Only a LiveEditorClient component provides an ActionManager; otherwise null is returned
        Component component = getComponent();
        return component instanceof LiveEditorClient ?
            ((LiveEditorClient) component).getActionManager() : null;
    }

}
