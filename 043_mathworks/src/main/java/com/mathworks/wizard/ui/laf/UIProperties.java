package com.mathworks.wizard.ui.laf;

/**
 * The wizard's fonts and colours: set on start, put back on exit.
 */
public interface UIProperties {

    void initialize();

    void undo();
}
