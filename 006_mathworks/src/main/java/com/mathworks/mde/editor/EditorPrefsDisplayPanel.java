/*
 * Builds the Editor display preferences tab from the current EditorOptions values and writes the
 * edited values back. The constructor stacks a right-hand-limit group, a display group and, only
 * when not standalone, a Codepad group. Each on/off checkbox is wired to enable or disable its
 * dependent control. createPrefsPanel builds a fresh panel and keeps it in a static field.
 * commitPrefsChanges later saves that most recent panel through saveOptions, so it must follow
 * createPrefsPanel or nothing is written.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSpinner;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.SpinnerNumberModel;

/**
 * Editor Options dialog class used to customize various display information for the
 * MATLAB Editor and Codepad.
 */

public class EditorPrefsDisplayPanel extends MJPanel {
    // FIELDS
    private static EditorPrefsDisplayPanel sPrefsPanel = null;
    /**
     * Created in every mode but added to the layout only when not standalone; saveOptions still
     * reads it, so in standalone mode it writes back the value it was loaded with.
     */
    private MJCheckBox fDataTips;
    private MJCheckBox fShowLineNumbers;
    private MJCheckBox fCaretRowHighlighting;
    /**
     * Enabled only while fCaretRowHighlighting is selected; saveOptions reads its value back as a
     * Color.
     */
    private ColorPicker fCaretRowHighlightingColorPicker;	
    /**
     * This field, fHighlightingColorPicker and fShowCellDividers stay null in standalone mode
     * because they are built only in the non-standalone branch; saveOptions reads them only under
     * the same condition.
     */
    private MJCheckBox fShowHighlighting;
    private ColorPicker fHighlightingColorPicker;
    private MJCheckBox fShowCellDividers;
    private MJCheckBox fRightHandLine;
    /**
     * Enabled only while fRightHandLine is selected, together with fRightHandLimitLabel.
     */
    private MJSpinner fRightHandLimit;
    private MJLabel fRightHandLimitLabel;

    public EditorPrefsDisplayPanel() {
        super();
        int vGap = 5;
        int hGap = 6;

        ///////////////////////////////////////////////////////////
        // Create the "Display" parameters subpanel
        ///////////////////////////////////////////////////////////

        MJPanel display = new MJPanel(new GridBagLayout());
        display.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), EditorApplication.intlString("pref.disp.Display")));
        display.setName("Display");
        // One constraints object is reused for every cell of both the display and right-hand
        // groups, so each later add relies on values left by earlier steps; for example gridx
        // stays 0 from the line-numbers row when the right-hand group starts.
        GridBagConstraints gridBag = new GridBagConstraints();
        gridBag.gridx = 0;
        gridBag.gridy = 0;
        gridBag.gridheight = 1;
        gridBag.gridwidth = 1;
        gridBag.weightx = 0;
        gridBag.weighty = 0;
        gridBag.anchor = GridBagConstraints.WEST;
        gridBag.fill = GridBagConstraints.HORIZONTAL;
        // Bottom and right insets only: 5 pixels below and 6 to the right of each cell, until the
        // right-hand label overrides them.
        gridBag.insets = new Insets(0, 0, vGap, hGap);

        ///////////////////////////////////////////////////////////
        // Create the "Caret Row Highlighting" options
        ///////////////////////////////////////////////////////////

        // Show Caret Row Highlighting
        fCaretRowHighlighting = new MJCheckBox(EditorApplication.intlString("pref.disp.CaretRowHighlighting"));
        fCaretRowHighlighting.setName("ShowCaretRowHighlightingCheckbox");
        fCaretRowHighlighting.setSelected( EditorOptions.isCaretRowHighlightingOn() );
        display.add(fCaretRowHighlighting, gridBag);

        // Caret Row Highlighting color well
        gridBag.gridx = 1;
        // Column 1 takes all extra width, but with fill NONE the picker keeps its preferred size
        // and sits left-anchored, so the checkbox column stays narrow.
        gridBag.weightx = 1;
        gridBag.fill = GridBagConstraints.NONE;
        fCaretRowHighlightingColorPicker = new ColorPicker( ColorPicker.NO_OPTIONS, ColorPicker.NO_ICON, "Color" );
        fCaretRowHighlightingColorPicker.setValue( EditorOptions.getHighlightCaretRowColor() );
        fCaretRowHighlightingColorPicker.getAccessibleContext().setAccessibleName(EditorApplication.intlString("prefs.language.acc.ColorPicker"));
        // The initial enabled state mirrors the stored option, matching what the listener below
        // does on later clicks.
        fCaretRowHighlightingColorPicker.setEnabled( EditorOptions.isCaretRowHighlightingOn() );
        display.add(fCaretRowHighlightingColorPicker, gridBag);

        fCaretRowHighlighting.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fCaretRowHighlightingColorPicker.setEnabled(fCaretRowHighlighting.isSelected());
            }
        });


        // Show Line Numbers
        fShowLineNumbers = new MJCheckBox(EditorApplication.intlString("pref.disp.ShowLineNumbers"), EditorOptions.getShowLineNumbers());
        fShowLineNumbers.setName("ShowLineNumbers");
        gridBag.gridy = 1;
        gridBag.gridx = 0;
        gridBag.weightx = 0;
        // Spans both columns so the checkbox is not squeezed into column 0 beside the picker; the
        // data tips row at gridy 2 inherits this width.
        gridBag.gridwidth = 2;
        gridBag.fill = GridBagConstraints.HORIZONTAL;
        display.add(fShowLineNumbers, gridBag);
        // Show Data Tips
        gridBag.gridy = 2;
        fDataTips = new MJCheckBox(EditorApplication.intlString("pref.disp.DataTips"), EditorOptions.getDataTips());
        fDataTips.setName("DataTips");
        // Only display control if embedded in MATLAB.
        if (!EditorApplication.isStandalone()) {
            display.add(fDataTips, gridBag);
        }

        ///////////////////////////////////////////////////////////
        // Create the "Right-hand side" subpanel
        ///////////////////////////////////////////////////////////

        MJPanel rightPanel = new MJPanel(new GridBagLayout());
        rightPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), EditorApplication.intlString("pref.disp.RightHand")));
        rightPanel.setName("RightHand");
        gridBag.gridy = 0;
        gridBag.weightx = 0;
        gridBag.gridwidth = 1;
        // gridwidth goes back to 1 and fill to NONE so the checkbox, spinner and label sit in
        // three separate preferred-size cells.
        gridBag.fill = GridBagConstraints.NONE;
        // Get the right-hand limit on/off option
        boolean textLimit = EditorOptions.isTextLimitOn();
        fRightHandLine = new MJCheckBox(EditorApplication.intlString("pref.disp.ShowLine"), textLimit);
        // The listener uses fRightHandLimit and fRightHandLimitLabel, which are assigned a few
        // lines later; this works because it only runs on user clicks after construction has
        // finished.
        fRightHandLine.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                boolean showRightLimit = fRightHandLine.isSelected();
                fRightHandLimit.setEnabled(showRightLimit);
                fRightHandLimitLabel.setEnabled(showRightLimit);
            }
        });
        rightPanel.add(fRightHandLine, gridBag);
        // Right-hand text limit option spinner
        fRightHandLimit = new MJSpinner(new SpinnerNumberModel(EditorOptions.getTextLimit(), 1, 160, 5));
        fRightHandLimit.setEnabled(textLimit);
        fRightHandLimit.setDefaultEditorAccessibleName("Right-hand text limit spinner");

        gridBag.gridx = 1;
        rightPanel.add(fRightHandLimit, gridBag);
        fRightHandLimitLabel = new MJLabel(EditorApplication.intlString("pref.disp.LineLabel"));
        fRightHandLimitLabel.setEnabled(textLimit);
        gridBag.gridx = 2;
        // The label takes the spare width, and the new insets give it a 6-pixel left gap so it
        // does not touch the spinner.
        gridBag.weightx = 1;
        gridBag.insets = new Insets(0, hGap, vGap, hGap);
        rightPanel.add(fRightHandLimitLabel, gridBag);

        // Lay out the tab in the dialog...
        setLayout(new MGridLayout(0, 1, hGap, vGap, 131072));
        add(rightPanel);
        add(display);

        // Codepad controls are only shown when embedded in MATLAB.
        if (!EditorApplication.isStandalone()) {
            ///////////////////////////////////////////////////////////
            // Create the "Codepad Display" subpanel
            ///////////////////////////////////////////////////////////
            MJPanel codepadDisplay = new MJPanel(new GridBagLayout());
            codepadDisplay.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), EditorApplication.intlString("pref.disp.CodepadDisplay")));
            codepadDisplay.setName("CodepadDisplayPanel");
            // A separate constraints object, so the Codepad group starts from the same defaults
            // without inheriting the changes made to gridBag above.
            GridBagConstraints cpDispGBC = new GridBagConstraints();
            cpDispGBC.gridx = 0;
            cpDispGBC.gridy = 0;
            cpDispGBC.gridheight = 1;
            cpDispGBC.gridwidth = 1;
            cpDispGBC.weightx = 0;
            cpDispGBC.weighty = 0;
            cpDispGBC.anchor = GridBagConstraints.WEST;
            cpDispGBC.fill = GridBagConstraints.HORIZONTAL;
            cpDispGBC.insets = new Insets(0, 0, vGap, hGap);

            ///////////////////////////////////////////////////////////
            // Create the "Highlighting" options
            ///////////////////////////////////////////////////////////

            // Show Highlighting
            fShowHighlighting = new MJCheckBox(EditorApplication.intlString("pref.disp.CodepadShowHighlighting"));
            fShowHighlighting.setName("ShowHighlightingCheckbox");
            fShowHighlighting.setSelected( EditorOptions.isCodepadHighlightingOn() );
            codepadDisplay.add(fShowHighlighting, cpDispGBC);

            // Highlighting color well
            cpDispGBC.gridx = 1;
            cpDispGBC.weightx = 1;
            cpDispGBC.fill = GridBagConstraints.NONE;

            fHighlightingColorPicker = new ColorPicker( ColorPicker.NO_OPTIONS, ColorPicker.NO_ICON, "Color" );
            fHighlightingColorPicker.setValue( EditorOptions.getCodepadHighlightingColor() );
            fHighlightingColorPicker.getAccessibleContext().setAccessibleName(EditorApplication.intlString("prefs.language.acc.ColorPicker"));
            fHighlightingColorPicker.setEnabled( EditorOptions.isCodepadHighlightingOn() );
            codepadDisplay.add(fHighlightingColorPicker, cpDispGBC);

            // Keeps the Codepad color picker enabled only while its checkbox is selected, as the
            // caret row listener does for its picker.
            fShowHighlighting.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fHighlightingColorPicker.setEnabled(fShowHighlighting.isSelected());
                }
            });

            ///////////////////////////////////////////////////////////
            // Create the "Cell Dividers" options
            ///////////////////////////////////////////////////////////

            cpDispGBC.fill = GridBagConstraints.HORIZONTAL;
            // fill and weightx are reset from the picker's settings before the cell-dividers row,
            // which spans both columns like the line-numbers row.
            cpDispGBC.weightx = 0;

            // Show Cell Dividers
            cpDispGBC.gridx = 0;
            cpDispGBC.gridy = 1;
            cpDispGBC.gridwidth = 2;
            fShowCellDividers = new MJCheckBox(EditorApplication.intlString("pref.disp.CodepadShowCellDividers"));
            fShowCellDividers.setName("ShowCellDividersCheckbox");
            fShowCellDividers.setSelected( EditorOptions.isCodeDividersOn() );
            codepadDisplay.add(fShowCellDividers, cpDispGBC);

            add(codepadDisplay);
        }
    }

    /**
     * Each call builds a new panel from the current options and replaces the static reference, so
     * commitPrefsChanges always saves the most recently created panel.
     */
    public static MJPanel createPrefsPanel() {
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        sPrefsPanel = new EditorPrefsDisplayPanel();
        sPrefsPanel.setName("EditorPrefsDisplayPanel");
        return sPrefsPanel;
    }

    /**
     * Writes only when update is true and a panel has been created; with update false, or before
     * any createPrefsPanel call, the options stay unchanged.
     */
    public static void commitPrefsChanges(final boolean update) {
        if (update && sPrefsPanel != null) {
            sPrefsPanel.saveOptions();
        }
    }

    /**
     * Copies each control's state into EditorOptions; the spinner value is cast to Integer because
     * the model was built from int arguments.
     */
    private void saveOptions() {
        EditorOptions.setShowLineNumbers( fShowLineNumbers.isSelected() );
        EditorOptions.setDataTips(fDataTips.isSelected());
        EditorOptions.setTextLimitOn(fRightHandLine.isSelected());
        EditorOptions.setTextLimit((Integer) fRightHandLimit.getValue());

        if (!EditorApplication.isStandalone()) {
            // Codepad options are saved in one call and only outside standalone mode, because the
            // Codepad controls exist only then.
            EditorOptions.setCodepadDisplayOptions(fShowHighlighting.isSelected(), (Color) fHighlightingColorPicker.getValue(), fShowCellDividers.isSelected());
        }
        
        // The options for caret row highlighting...
        EditorOptions.setCaretRowHighlightingOptions( fCaretRowHighlighting.isSelected(), (Color) fCaretRowHighlightingColorPicker.getValue());
    }

    // Returns the help map file and topic id for this panel.
    public static String[] getHelpInfo() {
        // The first element is the help map file for the matlab_env area, the second the topic id
        // for this tab.
        return new String[]{MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_editordisplay_prefs"};
    }
}
