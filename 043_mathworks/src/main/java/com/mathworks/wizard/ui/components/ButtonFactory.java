package com.mathworks.wizard.ui.components;

import com.mathworks.wizard.ui.ButtonProperties;
import com.mathworks.wizard.ui.ComponentName;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * Makes a named button with the text, mnemonic and accessible name of its properties.
 */
public interface ButtonFactory {

    JButton createButton(ButtonProperties props, Action action, ComponentName name);
}
