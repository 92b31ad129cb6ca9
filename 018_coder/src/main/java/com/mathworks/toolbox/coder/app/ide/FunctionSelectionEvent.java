/*
 * Wraps a possibly null Function as a selection event of type FUNCTION; derive rebuilds it for
 * another selector with the same function, keeping this subtype and its typed getter.
 */
package com.mathworks.toolbox.coder.app.ide;

import com.mathworks.toolbox.coder.model.Function;

import org.jetbrains.annotations.Nullable;

/**
 * Selection event for functions
 */
public final class FunctionSelectionEvent extends SelectionEvent {

    /**
     * Creates a global function selection event
     */
    public FunctionSelectionEvent(@Nullable final Selector selector,
                                  @Nullable final Function function) {
        // The function fills both value arguments of the base event, tagged with the FUNCTION
        // type.
        super(selector, function, EventType.FUNCTION, function);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public Function getSelectedValue() {
        return (Function)super.getSelectedValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SelectionEvent derive(final Selector selector) {
        // Building a new instance, rather than calling the base, keeps the result a
        // FunctionSelectionEvent.
        return new FunctionSelectionEvent(selector, getSelectedValue());
    }
}
