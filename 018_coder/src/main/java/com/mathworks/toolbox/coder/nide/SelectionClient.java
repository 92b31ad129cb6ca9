/*
 * Receives a selection handler through init, then is offered selections and reports whether it
 * handled each one.
 */
package com.mathworks.toolbox.coder.nide;

import com.mathworks.util.ParameterRunnable;

public interface SelectionClient {
    void init(final ParameterRunnable<SelectionContext> selectionHandler);

    boolean handleSelection(final SelectionContext selectionContext);
}
