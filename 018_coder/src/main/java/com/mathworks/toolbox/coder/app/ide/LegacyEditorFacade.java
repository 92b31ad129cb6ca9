package com.mathworks.toolbox.coder.app.ide;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mwswing.api.DirtyStateChangeListener;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.SyntaxTextPane;

import java.io.File;

/**
 * Interim interface for introspecting certain details of the Editor.
 *
 * All members should be accessed from the EDT thread.
 */
public interface LegacyEditorFacade {

    /**
     * Test for a true editor instance; true if MATLAB Editor, false for placeholder.
     *
     * @return <code>true</code> if MATLAB Editor, <code>false</code> if placeholder.
     */
    boolean isTrueEditor();

    /**
     * Typesafe return of generified editor.
     *
     * @return editor or <code>null</code> if not editor.
     */
    Editor getAsEditor();

    /**
     * Does this facade contain an editor for which a syntax-aware pane is available?
     *
     * @return <code>true</code> iff a syntax pane is available.
     */
    boolean hasSyntaxTextPane();

    /**
     * If this represents an editor, and has a syntax-aware pane, then return.
     *
     * @return syntax pane of editor, or <code>null</code> if none available.
     */
    SyntaxTextPane getSyntaxTextPane();

    /**
     * Register a callback for when document is first loaded into the editor.
     *
     * This is on the actual load; it is not triggered by a cache-load in the
     * editor's history buffer.
     *
     * @param loadCallback Callback for load.
     */
    void addLoadCallback(ParameterRunnable<LegacyEditorFacade> loadCallback);

    /**
     * Remove a load callback.
     *
     * @param loadCallback Callback to remove.
     */
    void removeLoadCallback(ParameterRunnable<LegacyEditorFacade> loadCallback);

    /**
     * Add listener for dirty state (can be called on changed doc; only works on edit).
     *
     * @see DirtyStateChangeListener
     */
    void addDirtyStateChangeListener(DirtyStateChangeListener listener);

    /**
     * Remove dirty state listener.
     *
     * @param listener Listener to remove.
     */
    void removeDirtyStateChangeListener(DirtyStateChangeListener listener);

    /**
     * Check if edited and unsaved changes exist.
     *
     * Only works when document loaded into the editor; no-op if it is unknown to Coder or cached
     * in the history buffer.
     *
     * @param document Document to check for dirty state.
     * @return <code>true</code> if dirty.
     */
    boolean isDirty(File document);

    /**
     * Get current function at caret.
     *
     * @return currently selected function, or <code>null</code> if selection is not a function.
     */
    Function getCurrentFunction();
}
