package com.mathworks.toolbox.dastudio.arrayEditor;

/**
 * What the array editor's owner (the engine's object that opened it) takes back: the grid's
 * values, row by row, when OK is pressed.
 */
public interface DAArrayEditorInterface {

    void saveTableValues(String[][] values);
}
