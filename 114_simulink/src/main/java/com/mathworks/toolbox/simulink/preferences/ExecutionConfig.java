/*
 * Shows the simulation preferences page as an explanatory text and one button that runs
 * "showrootcs" in MATLAB with console output. It stores no preferences: initPrefsPanel,
 * commitPrefsChanges and installPrefs do nothing, and only createPrefsPanel builds anything. Both
 * texts come from the RES_ExecutionConfig resource bundle.
 */
package com.mathworks.toolbox.simulink.preferences;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

/**
 *   ExecutionConfig
 */
public class ExecutionConfig extends PrefsPanel {

	private static ExecutionConfig sPrefsPanel = null;
    private static ResourceBundle sRes = ResourceBundle
            .getBundle("com.mathworks.toolbox.simulink.preferences.resources.RES_ExecutionConfig");
    

    /**
     * Constructor
     */
    public ExecutionConfig() {
        // Two rows in one column, one for the label and one for the button panel.
        MGridLayout gbl = new MGridLayout(2, 1, 4, 4, 131072);
        setLayout(gbl);
    }

    /**
     * createPrefsPanel
     */
    public static MJPanel createPrefsPanel() {
        sPrefsPanel = null;

        sPrefsPanel = new ExecutionConfig();

        // ResourceBundle.getString throws MissingResourceException if the key is absent.
        MJMultilineLabel rootLabel = new MJMultilineLabel(
                sRes.getString("simulation.text"), true);

        MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
        MJButton rootButton = new MJButton(sRes
                .getString("simulation.buttonLabel"));
        // Each createPrefsPanel call builds a new button with its own listener.
        rootButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A new Matlab instance is created on each click.
                Matlab matlab = new Matlab();
                matlab.evalConsoleOutput("showrootcs");
            }
        });
        buttonPanel.add(rootButton);

        // Adding in this order puts the text above the right-aligned button row.
        sPrefsPanel.add(rootLabel);
        sPrefsPanel.add(buttonPanel);

        return sPrefsPanel;
    }

    /**
     * initPrefsPanel
     */
    public static void initPrefsPanel() {

    }

    /**
     * This panel has no preferences to commit.
     * 
     * @param okToCommit whether changes may be committed
     */
    public static void commitPrefsChanges(boolean okToCommit) {

    }

    /**
     * installPrefs
     */
    public static void installPrefs() {
        
    }
}
