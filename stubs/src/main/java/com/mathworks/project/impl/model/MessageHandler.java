package com.mathworks.project.impl.model;

/* Stand-in for the host's deployment project framework (MessageHandler): where a project's tools show their
 * messages; called members only. */
public interface MessageHandler {
    /** Shows the message (type as {@code JOptionPane}'s message types) and answers the chosen option's index. */
    int showMessage(int type, String title, String message, int optionType);

    /** Shows the message with the given options and answers the chosen option's index. */
    int showMessage(int type, String title, String message, Object[] options, Object initialOption);
}
