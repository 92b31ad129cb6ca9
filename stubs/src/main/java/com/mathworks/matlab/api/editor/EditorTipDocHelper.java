package com.mathworks.matlab.api.editor;

/*
 * Stand-in for the host editor's interface com.mathworks.matlab.api.editor.EditorTipDocHelper (in no
 * part): the documentation that extends an editor message, looked up by the message's key. Called
 * members only; the host hands one in.
 */
public interface EditorTipDocHelper {
    boolean hasExtendedHelp(String key);

    String getExtendedHelp(String key);
}
