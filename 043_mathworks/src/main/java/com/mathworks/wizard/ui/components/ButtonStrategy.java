package com.mathworks.wizard.ui.components;

import javax.swing.AbstractButton;

/**
 * Sets up a button the way the platform shows buttons.
 */
interface ButtonStrategy {

    void configureButton(AbstractButton button, int mnemonic);
}
