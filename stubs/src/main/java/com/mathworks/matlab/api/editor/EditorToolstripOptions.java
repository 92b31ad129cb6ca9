/*
 * Stand-in for the host editor's toolstrip state (com.mathworks.matlab.api.editor.EditorToolstripOptions)
 * that the editor hands its toolstrip contributors: whether it is debugging and whether the engine is busy.
 */
package com.mathworks.matlab.api.editor;

public final class EditorToolstripOptions {
    private final boolean fDebugging;
    private final boolean fBusy;

    public EditorToolstripOptions(boolean debugging, boolean busy) {
        fDebugging = debugging;
        fBusy = busy;
    }

    public boolean getDebuggingState() {
        return fDebugging;
    }

    public boolean getBusyState() {
        return fBusy;
    }
}
