package com.mathworks.bde.components.pagesetup;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * 
 * This action resets the print preferences.
 *
 */
public class ResetAction extends MJAbstractAction {

    protected PageSetupPanel pageSetupPanel;
    /**
     * Constructor builds this action.Pass action command to the action.
     * Set name,icon and tooltip text
     */
    public ResetAction(PageSetupPanel pageSetupPanel){
        super("Reset");
        this.pageSetupPanel = pageSetupPanel;
        // Set the icon.
        putValue(SMALL_ICON, new ImageIcon(this.getClass().getResource("/com/mathworks/bde/resources/reset.gif")));
        // Set the short description.
        putValue(SHORT_DESCRIPTION, "Reset");
        setName("PageSetup_ToolBar_Reset_Button");
    }

    /**
     * Reset the default values of the print preferences
     */
    public void actionPerformed(ActionEvent e){
        // The preferences must be reset before the panel reloads them. Otherwise the panel would
        // show the old values.
        pageSetupPanel.getDiagramPrintPreferences().reset();
        pageSetupPanel.loadPrintPreferenceObject();
    }
}
