package com.mathworks.matlab.api.editor;

import java.util.List;

import javax.swing.text.EditorKit;

/** A language the editor knows: its names, file extensions and kit. */
public interface EditorLanguage {
    boolean isMatchingExtension(String extension);

    String getInternalName();

    List<String> getDefaultExtensions();

    EditorLanguagePriority getPriority();

    String getMimeType();

    String getName();

    String getDescription();

    EditorKit createDefaultKit();
}
