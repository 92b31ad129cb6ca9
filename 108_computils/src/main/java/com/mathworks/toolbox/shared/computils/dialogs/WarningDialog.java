package com.mathworks.toolbox.shared.computils.dialogs;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.toolbox.shared.computils.dialogs.resources.DialogResources;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

/**
 * <code>{@link WarningDialog}</code> is a convenience class for displaying warning
 * dialogs
 *
 * <p>For more advanced uses, see {@link HTMLMessageDialog}
 *
 */
public class WarningDialog extends HTMLMessageDialog<Void> {
    
    /**
     * Construct a <code>{@link WarningDialog}</code> object with the specified message to be
     * displayed
     * 
     * @param message the message to be displayed
     */
    public WarningDialog(String message) {
        // Parents the dialog to the desktop's main frame.
        this(message, MatlabDesktopServices.getDesktop().getMainFrame());    
    }

    /**
     * Construct a <code>{@link WarningDialog}</code> object with the specified message to be
     * displayed
     * 
     * @param message the message to be displayed
     * @param parentComponent the parent component
     */
    public WarningDialog(String message, Component parentComponent) {
        super(createTitleString(), message, Type.WARNING, createChoiceMap(), null, parentComponent);
        // Gives the dialog a fixed component name.
        setName("WarningDialog");
    }

    /*
     * Creates the title string for the dialog
     */
    private static String createTitleString() {
        return DialogResources.getString("warning.dialog.title");
    }
    
    /*
     * Creates the choice map object for this dialog
     */
    private static Map<String, Void> createChoiceMap() {
        // The dialog offers a single OK choice. Void has no instances, so the choice maps to null.
        Map<String, Void> result = new HashMap<String, Void>();
        result.put(DialogResources.getString("dialog.button.ok"), null);
        return result;
    }
}
