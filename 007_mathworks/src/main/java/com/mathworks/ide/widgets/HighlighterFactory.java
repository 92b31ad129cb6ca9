package com.mathworks.ide.widgets;

/**
 * Makes the <code>Highlighter</code> that <code>SyntaxTextArea</code> registers for a file type.
 */
interface HighlighterFactory {
    Highlighter create();
}
