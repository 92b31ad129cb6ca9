/*
 * A selection event for a build error, always of the ERROR type and linked to the error's
 * function.
 */
package com.mathworks.toolbox.coder.app.ide;

import com.mathworks.toolbox.coder.model.BuildError;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ErrorSelectionEvent extends SelectionEvent {

    public ErrorSelectionEvent(@Nullable Selector source,
                               @NotNull BuildError value) {
        // The value must be non-null, since its function is read here.
        super(source, value, EventType.ERROR, value.getFunction());
    }

    @Override
    @Nullable
    public BuildError getSelectedValue() {
        return (BuildError) super.getSelectedValue();
    }

    @Override
    public SelectionEvent derive(Selector newSource) {
        // Only the source changes; the same error is carried over.
        return new ErrorSelectionEvent(newSource, getSelectedValue());
    }
}
