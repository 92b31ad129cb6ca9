package com.mathworks.project.impl.desktop;

import com.mathworks.project.impl.model.MessageHandler;

import java.awt.Component;

import javax.swing.JOptionPane;

/* Stand-in for the host's deployment project framework (UIMessageHandler): shows a project tool's messages as
 * dialogs over its window. */
public class UIMessageHandler implements MessageHandler {
    private final Component fParent;

    public UIMessageHandler(Component parent) {
        fParent = parent;
    }

    /** The window part that the dialogs show over. */
    public Component getParentComponent() {
        return fParent;
    }

    public int showMessage(int type, String title, String message, int optionType) {
        if (optionType < 0) {
            JOptionPane.showMessageDialog(fParent, message, title, type);
            return JOptionPane.OK_OPTION;
        }
        return JOptionPane.showConfirmDialog(fParent, message, title, optionType, type);
    }

    public int showMessage(int type, String title, String message, Object[] options, Object initialOption) {
        return JOptionPane.showOptionDialog(fParent, message, title, JOptionPane.DEFAULT_OPTION, type, null, options,
                initialOption);
    }
}
