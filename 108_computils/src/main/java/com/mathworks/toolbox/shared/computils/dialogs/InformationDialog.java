/*
 * Builds a modal information dialog with a single OK button by passing the INFO type and a
 * one-entry choice map to HTMLMessageDialog. The shorter constructors chain down to the full one,
 * supplying the desktop main frame as parent and a title from DialogResources.
 */
package com.mathworks.toolbox.shared.computils.dialogs;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.toolbox.shared.computils.dialogs.resources.DialogResources;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

/**
 * Displays an information message with icon.
 */
public class InformationDialog extends HTMLMessageDialog<Void> {

    public InformationDialog(String message) {
        this(message, MatlabDesktopServices.getDesktop().getMainFrame());
    }

    public InformationDialog(String message, Component parentComponent) {
        this(createTitleString(), message, parentComponent);
    }

    public InformationDialog(String title, String message, Component parentComponent) {
        // Both the OK value and the cancel result are null, so getResult returns null however the
        // dialog is closed.
        super(title, message, HTMLMessageDialog.Type.INFO, createChoiceMap(), null, parentComponent);
        setName("InformationDialog");
    }

    private static String createTitleString() {
        return DialogResources.getString("info.dialog.title");
    }

    private static Map<String, Void> createChoiceMap() {
        // The map holds exactly one entry, which HTMLMessageDialog also takes as the default
        // button.
        Map<String, Void> choices = new HashMap<String, Void>();
        String okText = DialogResources.getString("dialog.button.ok");
        choices.put(okText, null);
        return choices;
    }

}
