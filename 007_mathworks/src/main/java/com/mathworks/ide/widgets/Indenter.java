package com.mathworks.ide.widgets;

import com.mathworks.mwt.text.MWTextModel;
import com.mathworks.util.Range;

/**
 * Indents the lines of a text model.
 */
interface Indenter {
    /**
     * Set the text model whose lines are indented.
     */
    void setModel(MWTextModel model);

    /**
     * Indent the lines <code>startLine</code> to <code>endLine</code>; <code>range</code>, when not
     * null, is moved with the text it covers.
     */
    void indent(int startLine, int endLine, int indentSize, int tabSize, Range range);

    /**
     * Return the levels that the given line adds to its own indent.
     */
    int contributionToCurr(int line);
}
