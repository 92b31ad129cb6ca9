package com.mathworks.toolbox.shared.computils.file.diffreader.states;

/**
 * Defines the interface for a state of the diff reader as it tracks the content of the file.
 */
public interface DiffReaderState
{
    /**
     * Consumes one character. Implementations return true when reading should stop, on a mismatch
     * or once finished.
     */
    boolean read(final int character);

    /**
     * True only once the theirs region has been found.
     */
    boolean isValid();
}
