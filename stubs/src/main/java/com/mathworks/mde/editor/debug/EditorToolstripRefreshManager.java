/*
 * Stand-in for the host editor's toolstrip refresh manager
 * (com.mathworks.mde.editor.debug.EditorToolstripRefreshManager): the editor's toolstrip state (debugging,
 * busy) as the engine reports it. The engine stand-in has no debugger and answers each request at once:
 * never debugging, never busy. Called members only.
 */
package com.mathworks.mde.editor.debug;

import com.mathworks.matlab.api.editor.EditorToolstripOptions;

public final class EditorToolstripRefreshManager {
    private static final EditorToolstripRefreshManager INSTANCE = new EditorToolstripRefreshManager();

    private EditorToolstripRefreshManager() {
    }

    public static EditorToolstripRefreshManager getInstance() {
        return INSTANCE;
    }

    public EditorToolstripOptions getToolstripOptionsForCurrentState() {
        return new EditorToolstripOptions(false, false);
    }
}
