package com.mathworks.widgets.prefs;

/**
 * Creates the editor panel of a PrefsNode; the node asks for it on its first getEditorPanel call.
 */
public interface PrefsEditorPanelFactory {
   public PrefsEditorPanel createPanel();
}
