package com.mathworks.toolbox.coder.util;

import java.util.EventListener;

/**
 * Supports events on updates to a sequence of strings.
 */
public interface StringSequenceListener extends EventListener {
    /**
     * A String sequence inserted event handler method
     */
    void insertedSequence(final StringSequenceEvent stringSequenceEvent);

    /**
     * A String sequence removed event handler method
     */
    void removedSequence(final StringSequenceEvent stringSequenceEvent);

    /**
     * A String sequence updated event handler method
     */
    void updatedSequence(final StringSequenceEvent stringSequenceEvent);
}
