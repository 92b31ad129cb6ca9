package org.netbeans.editor.ext;

import org.netbeans.editor.BaseCaret;

/** Stands in for the early NetBeans editor library's ExtCaret: the caret with brace matching support. */
public class ExtCaret extends BaseCaret {
    public static final String HIGHLIGHT_BRACE_LAYER_NAME = "highlight-brace-layer";
    public static final int HIGHLIGHT_BRACE_LAYER_VISIBILITY = 11000;

    public ExtCaret() {
    }

    /** Repaints the matching brace; subclasses do the work. */
    public void updateMatchBrace() {
    }
}
