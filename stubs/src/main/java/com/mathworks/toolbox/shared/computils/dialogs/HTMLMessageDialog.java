/*
 * Temporary stand-in for the project's own HTMLMessageDialog of 108_computils, whose window
 * classes (com.mathworks.mwswing of 005/008) are not in the build yet: drop this file when
 * 108_computils is built. It asks the question with a plain option pane; with no screen it answers
 * with the default option. Only the members the built parts call.
 */
package com.mathworks.toolbox.shared.computils.dialogs;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.Map;

import javax.swing.JOptionPane;

public class HTMLMessageDialog<T> {
    public enum Type { INFO, ERROR }

    private final String fTitle;
    private final String fMessage;
    private final Type fType;
    private final Map<String, T> fOptions;
    private final T fDefault;
    private final Component fParent;
    private T fResult;

    public HTMLMessageDialog(String title, String message, Type type, Map<String, T> options,
                             T defaultOption, Component parent) {
        fTitle = title;
        fMessage = message;
        fType = type;
        fOptions = options;
        fDefault = defaultOption;
        fParent = parent;
        fResult = defaultOption;
    }

    public void setName(String name) {
    }

    public void setWrapping(boolean wrapping) {
    }

    public void show() {
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(fTitle + ": " + fMessage);
            return;
        }
        Object[] labels = fOptions.keySet().toArray();
        Object initial = labels.length > 0 ? labels[0] : null;
        for (Map.Entry<String, T> option : fOptions.entrySet()) {
            if (option.getValue() == fDefault) {
                initial = option.getKey();
            }
        }
        int messageType = fType == Type.ERROR ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE;
        int chosen = JOptionPane.showOptionDialog(fParent, "<html>" + fMessage + "</html>", fTitle,
                JOptionPane.DEFAULT_OPTION, messageType, null, labels, initial);
        fResult = chosen >= 0 ? fOptions.get(labels[chosen]) : fDefault;
    }

    public T getResult() {
        return fResult;
    }
}
