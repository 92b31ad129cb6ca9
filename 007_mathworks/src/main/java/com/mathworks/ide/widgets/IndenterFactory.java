package com.mathworks.ide.widgets;

/**
 * Makes the <code>Indenter</code> that <code>SyntaxTextArea</code> registers for an indenter type.
 */
interface IndenterFactory {
    Indenter create();
}
