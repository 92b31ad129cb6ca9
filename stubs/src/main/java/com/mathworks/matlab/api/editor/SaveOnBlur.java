package com.mathworks.matlab.api.editor;

/*
 * Stand-in for the host editor's interface com.mathworks.matlab.api.editor.SaveOnBlur (in no part):
 * whether an editor saves its text when it loses the focus. Called members only.
 */
public interface SaveOnBlur {
    boolean shouldSaveOnBlur();

    void setShouldSaveOnBlur(boolean shouldSaveOnBlur);
}
