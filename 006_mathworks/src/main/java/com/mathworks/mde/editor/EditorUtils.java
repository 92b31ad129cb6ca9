package com.mathworks.mde.editor;

import com.mathworks.jmi.Matlab;

import java.io.File;

/**
 * Static helpers of the editor that other windows call: the editor's strings, the engine it talks to,
 * and opening a file in the editor that fits it.
 */
public final class EditorUtils {

    /** The editor's window title, for the dialogs its plug-ins show. */
    public static final String EDITOR_TITLE = "Editor";

    private static Matlab sMatlab;

    private EditorUtils() {
    }

    /** The editor's string under key, from the editor's resource bundle. */
    public static String lookup(String key) {
        return EditorApplication.getSRes().getString(key);
    }

    /** The engine the editor talks to, or null when there is none. */
    public static synchronized Matlab getMatlab() {
        if (sMatlab == null && Matlab.isMatlabAvailable()) {
            sMatlab = new Matlab();
        }
        return sMatlab;
    }

    /** Opens the file in the engine's "edit" command, which picks the editor for its kind. */
    public static void openFileInAppropriateEditor(File file) {
        Matlab matlab = getMatlab();
        if (matlab != null) {
            matlab.evalConsoleOutput("edit('" + file.getAbsolutePath().replace("'", "''") + "')");
        }
    }
}
