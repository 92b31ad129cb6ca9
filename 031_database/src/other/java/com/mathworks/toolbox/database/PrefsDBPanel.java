/*
 * Builds one preferences panel with two combo boxes and reuses it: one for the data return format
 * and one for error handling, each filled from a databasePrefs object. createPrefsPanel builds the
 * panel on its first call and keeps it in a static field. Later calls reset both combos from fresh
 * preferences and return the same instance. validatePrefsPanel passes the current selections to a
 * new databasePrefs, so it has work to do only after createPrefsPanel has run. getHelpInfo gives
 * the help map path and topic for the panel.
 */
package com.mathworks.toolbox.database;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.database.gui.DatabaseToolUtils;

import java.awt.Font;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

public class PrefsDBPanel extends MJPanel implements AutoConvertStringToMatlabChar
{

    /**
     * Shared single instance; it stays null until createPrefsPanel first runs, and
     * validatePrefsPanel reads null as nothing to save.
     */
    private static PrefsDBPanel sPrefsPanel = null;
    private MJComboBox dataReturnFormatCombo;
    private MJComboBox errorHandlingCombo;

    private PrefsDBPanel()
    {
    }

    public static MJPanel createPrefsPanel()
    {
        databasePrefs InitPrefs = new databasePrefs();
        // On reuse, both combos are reset from newly read preferences, so a panel reopened after
        // the settings changed elsewhere shows current values instead of old selections.
        if (sPrefsPanel != null) {
            //Update the preference setting if it has been changed.
            sPrefsPanel.dataReturnFormatCombo.setSelectedItem(InitPrefs.getDataReturnFormat());
            sPrefsPanel.errorHandlingCombo.setSelectedItem(InitPrefs.getErrorHandling());
            return sPrefsPanel;
        }
        sPrefsPanel = new PrefsDBPanel();
        sPrefsPanel.setLayout(new MGridLayout(3, 1, 8, 0, 131072));
        sPrefsPanel.setName("DatabasePreferencePanel");
        //Create a group for data return options
        SpringLayout myLayout = new SpringLayout();
        MJPanel dataReturnPanel = new MJPanel();
        dataReturnPanel.setLayout(myLayout);
        Border titleBorder = new TitledBorder("Return data");
        // The 200-pixel right inset keeps the labels and combos in a narrow column on the left of
        // the titled group.
        Border layoutBorder = BorderFactory.createEmptyBorder(5, 5, 5, 200);
        dataReturnPanel.setBorder(new CompoundBorder(titleBorder, layoutBorder));

        //Define the first group for data return format
        MJLabel dataReturnLabel = new MJLabel("Data return format");
        labelFont(dataReturnLabel);
        sPrefsPanel.dataReturnFormatCombo = new MJComboBox();
        sPrefsPanel.dataReturnFormatCombo.addItem("table");
        sPrefsPanel.dataReturnFormatCombo.addItem("structure");
        sPrefsPanel.dataReturnFormatCombo.addItem("cellarray");
        sPrefsPanel.dataReturnFormatCombo.addItem("numeric");
        sPrefsPanel.dataReturnFormatCombo.setSelectedItem(InitPrefs.getDataReturnFormat());
        sPrefsPanel.dataReturnFormatCombo.setName("DatabaseDataReturnFormatComboBox");

        //Define the second group for error handling
        MJLabel errorHandlingLabel = new MJLabel("Error handling");
        labelFont(errorHandlingLabel);
        sPrefsPanel.errorHandlingCombo = new MJComboBox();
        sPrefsPanel.errorHandlingCombo.addItem("report");
        sPrefsPanel.errorHandlingCombo.addItem("store");
        sPrefsPanel.errorHandlingCombo.setSelectedItem(InitPrefs.getErrorHandling());
        sPrefsPanel.errorHandlingCombo.setName("DatabaseErrorHandlingComboBox");

        //Add the group to the topview
        dataReturnPanel.add(dataReturnLabel);
        dataReturnPanel.add(sPrefsPanel.dataReturnFormatCombo);
        dataReturnPanel.add(errorHandlingLabel);
        dataReturnPanel.add(sPrefsPanel.errorHandlingCombo);

        // Four rows by one column stack label, combo, label, combo in the order they were added,
        // using 5-pixel spacing values and the widest component's width from getMaxWidth.
        DatabaseToolUtils.makeCompactGrid(
                dataReturnPanel, 4, 1, // rows, cols
                5, 5,
                5, 5,
                DatabaseToolUtils.getMaxWidth(dataReturnPanel, 4, 1));

        sPrefsPanel.add(dataReturnPanel); //Add the data return format group
        return sPrefsPanel;
    }

    public static void commitPrefsChanges(boolean force)
    {
        if (force && (sPrefsPanel != null)) {
        }
    }

    public static boolean validatePrefsPanel()
    {
        // If no panel has been built there are no selections to store, so validation passes.
        if (sPrefsPanel == null) {
            return true;
        }
        return validateOptions();
    }

    private static boolean validateOptions()
    {
        // Nothing reassigns this flag, so the method reports success whenever both setters return
        // normally.
        boolean error = true;
        //Assign user preferences for data return format and error handling
        databasePrefs UserPrefs = new databasePrefs();
        // Selections are stored as their item strings, such as "cellarray", so the stored values
        // match the labels added to the combos.
        UserPrefs.setDataReturnFormat(sPrefsPanel.dataReturnFormatCombo.getSelectedItem().toString());
        UserPrefs.setErrorHandling(sPrefsPanel.errorHandlingCombo.getSelectedItem().toString());
        return error;
    }

    private static void labelFont(JComponent label)
    {
        // deriveFont keeps the label's font family and size and changes only the style to plain.
        Font f = label.getFont();
        label.setFont(f.deriveFont(Font.PLAIN));
    }

    public static String[] getHelpInfo()
    {
        // Pairs the database help map under the documentation root with the topic key for this
        // panel.
        return new String[]{
                    MLHelpServices.getDocRoot() + "/toolbox/database/database.map", "vqb_prefs"
                };
    }
}
