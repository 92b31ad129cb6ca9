package com.mathworks.instwiz;

/**
 * Asks the user a question in a message box; returns the chosen option (as JOptionPane's).
 */
public interface OptionPaneHandler {

    int show(String message, String title, int messageType, int optionType);
}
