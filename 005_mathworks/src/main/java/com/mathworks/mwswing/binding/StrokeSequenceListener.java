package com.mathworks.mwswing.binding;

import java.util.EventListener;

import javax.swing.KeyStroke;

/**
 * Follows the key sequences the KeySequenceDispatcher collects: told of each stroke added to the
 * sequence being typed (with the number of strokes so far) and of the end of the sequence.
 */
public interface StrokeSequenceListener extends EventListener {
    void strokeAddedToSequence(KeyStroke stroke, int strokeCount);

    void strokeSequenceEnded();
}
