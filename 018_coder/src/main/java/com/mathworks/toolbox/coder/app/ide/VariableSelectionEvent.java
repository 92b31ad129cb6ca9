package com.mathworks.toolbox.coder.app.ide;

import com.mathworks.toolbox.coder.model.Variable;

import org.jetbrains.annotations.Nullable;

/**
 * Subclass of {@code SelectionEvent} which contains a {@link Variable} object.
 */
public final class VariableSelectionEvent extends SelectionEvent {
    /**
     * Create a new {@code VariableSelectionEvent} with the same
     * {@code Function} context as the specified {@code Variable}.
     *
     * @param source the {@link Selector} sourcing the event
     * @param variable the selected {@code Variable} object; may be {@code null}
     *                 to indicate that no variable is selected
     */
    public VariableSelectionEvent(Selector source, @Nullable Variable variable) {
        // The function context, and through it the file, comes from the variable. A null variable
        // leaves both null.
        super(source, variable, EventType.VARIABLE, (variable != null) ? variable.getFunction() : null);
    }

    @Override
    @Nullable
    public Variable getSelectedValue() {
        // The constructor only ever stores a Variable or null, so this cast cannot fail.
        return (Variable) super.getSelectedValue();
    }

    @Override
    @Nullable
    public Variable getVariable() {
        return getSelectedValue();
    }

    @Override
    public SelectionEvent derive(Selector source) {
        // The derived event starts out unconsumed, because the consumed flag is not carried over.
        return new VariableSelectionEvent(source, getSelectedValue());
    }
}
