package com.mathworks.toolbox.rptgenxmlcomp.gui.dialog;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.dialogs.InformationDialog;

import java.awt.Component;

/**
 * Provides helper methods for creating dialogs within the Comparison context.
 * 
 */
@ThreadCheck(access = OnlyEDT.class)
public class XmlComparisonDialog
{
    // Don't use this class to construct instances.
    private XmlComparisonDialog()
    {
    }

    /**
     * Shows a wrapped information dialog with the specified message and linked to some owner
     * component.
     * 
     * @param message
     *            the message to display in the dialog body
     * @param owner
     *            a component that specifies the parent of the dialog
     */
    public static void showInformationDialog(String message, Component owner)
    {
        // The owner is handed to the dialog as its parent. The class is marked for use only on the
        // event dispatch thread.
        InformationDialog dialog = new InformationDialog(message, owner);
        // Wrapping is enabled before show() so the setting is already in effect when the dialog
        // appears.
        dialog.setWrapping(true);
        dialog.show();
    }
}
