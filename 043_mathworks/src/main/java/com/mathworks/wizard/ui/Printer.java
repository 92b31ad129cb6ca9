package com.mathworks.wizard.ui;

import java.awt.Component;

/**
 * A helper object that supports the printing of wizard pages.
 */
public interface Printer {
    /**
     * Prints the component.
     *
     * @param comp
     *            the component to be printed.
     */
    void print(Component comp);
}
