package com.mathworks.widgets;

import java.awt.event.KeyEvent;

import javax.swing.text.JTextComponent;

/**
 * Interface for building custom behaviors when key events are received by text components.
 */

public interface KeyEventPreprocessor {

    /**
     * Process a key event on a text component and perform special (custom) handling of the
     * event that is not normally associated with text components.
     *
     * @param e       the pressed key event
     * @param tc      the text component from which the event was received
     */
    void processComponentKeyEvent(KeyEvent e, JTextComponent tc);

}
