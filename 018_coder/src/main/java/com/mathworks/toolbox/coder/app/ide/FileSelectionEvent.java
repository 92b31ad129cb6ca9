/*
 * Wraps a possibly null file as a selection event of type FILE; derive builds a new event for
 * another selector with the same file, so the File-typed getter still works.
 */
package com.mathworks.toolbox.coder.app.ide;

import java.io.File;

import org.jetbrains.annotations.Nullable;

/**
 * Selection event for MATLAB files
 */
public final class FileSelectionEvent extends SelectionEvent {

    /**
     * Creates a global MATLAB code selection event
     */
    public FileSelectionEvent(@Nullable final Selector selector,
                              @Nullable final File matlabCode) {
        // The same file is passed as both value arguments of the base event, tagged with the FILE
        // type.
        super(selector, matlabCode, EventType.FILE, matlabCode);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public File getSelectedValue() {
        // A null value casts to null without error.
        return (File)super.getSelectedValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SelectionEvent derive(final Selector selector) {
        return new FileSelectionEvent(selector, getSelectedValue());
    }
}
