package com.mathworks.matlab.api.editor;

import javax.swing.JComponent;

/** Stand-in for the host editor's API: the preferences page of an editor language. */
public interface EditorLanguagePreferencesPanel {
    JComponent createPanel();

    EditorLanguage getLanguage();
}
