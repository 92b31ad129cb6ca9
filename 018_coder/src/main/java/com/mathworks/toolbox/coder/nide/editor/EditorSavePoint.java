package com.mathworks.toolbox.coder.nide.editor;

/**
 * Indicates a potential opportunity for the {@link CoderEditor} to
 * commit buffered edits to other parts of the NIDE context.
 */
public enum EditorSavePoint {

    /** The editor is being closed. */
    CLOSE,

    /** The editor is being deactivated. */
    DEACTIVATION,

    /** The user has typed a key. */
    TYPED,

    /** The editor has lost focus. */
    FOCUS_LOST

}
