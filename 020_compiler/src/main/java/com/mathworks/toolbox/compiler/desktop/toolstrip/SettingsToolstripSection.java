package com.mathworks.toolbox.compiler.desktop.toolstrip;

import com.mathworks.deployment.desktop.toolstrip.ProjectToolstripSection;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;
import com.mathworks.toolbox.compiler.desktop.DeploytoolToolstripClient;
import com.mathworks.toolbox.compiler.desktop.SettingsDialog;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.sections.FlowToolstripSection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeListener;

/**
 * A toolstrip section for displaying the settings button and dialog.  */
public class SettingsToolstripSection extends FlowToolstripSection implements ProjectToolstripSection {
    
    private SettingsDialog fSettingsDialog;
    private TSButton fSettingsButton;

    public SettingsToolstripSection(DeploytoolToolstripClient client, Configuration config) {
        // The section title has the mnemonic marker removed, while the button below keeps the full
        // resource string.
        super("compiler_settings", 
                   MJUtilities.exciseMnemonic(CompilerResourceUtils.getString("toolstrip.settings")));
        
        fSettingsButton = new TSButton(CompilerResourceUtils.getString("toolstrip.settings"), CompilerResourceUtils.SETTINGSICON);

        // One dialog is created per section and reused by the button, showSettingsDialog and
        // getSettingsDialog.
        fSettingsDialog = new SettingsDialog(client.getMessageHandler(), config);

        fSettingsButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                    fSettingsDialog.setVisible(true);
                }
            });
        // A fixed component name lets the button be found by name.
        fSettingsButton.setName("ts.settings.button");
        fSettingsButton.setToolTipText(CompilerResourceUtils.getString("toolstrip.settings.tooltip"));
        add(fSettingsButton);
    }


    /**
     * Show the settings dialog.
     * 
     */
    public void showSettingsDialog() {
        // Showing the dialog again reuses the same instance, so state from the last opening stays.
        if (fSettingsDialog != null) {
            fSettingsDialog.setVisible(true);
        }
    }


    @Override
    public boolean readyForPackage() {
        return true;
    }

    /**
     * The settings section has no state that affects packaging, so no listener is kept.
     */
    @Override
    public void addChangeListener(final ChangeListener listener) {
        // Do nothing for the settings tab.
    }

    @Override
    public void enableAction(boolean enabled) {
        fSettingsButton.setEnabled(enabled);
    }

    /**
     * This method must be called prior to deploytool exiting in order that
     * message handlers be deregistered.
     */
    @Override
    public void dispose() {
        // The dialog is disposed here because it may hold registered message handlers.
        if (fSettingsDialog != null) {
            fSettingsDialog.dispose();
        }
    }

    /**
     * Get the dialog to allow it to be used by tab creation methods.
     * 
     * @return a dialog used for Settings.
     */
    public SettingsDialog getSettingsDialog() {
        return fSettingsDialog;
    }
}
