package com.mathworks.mde.cmdhist;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJSpinner;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.SpinnerNumberModel;

public class CmdHistoryPrefsPanel extends MJPanel {
    /**
     * Newest panel only; commitPrefsChanges applies the settings from this instance.
     */
    private static CmdHistoryPrefsPanel sPrefsPanel = null;

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.cmdhist.resources.RES_CmdHist");

    private MJCheckBox fSaveExitCheckbox;
    private MJCheckBox fSaveDupCheckbox;
    private MJRadioButton fSaveOnQuitButton;
    private MJRadioButton fSaveNumCommandsButton;
    private MJRadioButton fDontSaveButton;
    private MJSpinner fMRUSizeSpinner;

    /**************************************************************************
     * Create the preferences panel.
     *************************************************************************/
    public CmdHistoryPrefsPanel() {
	// Create save options panel and contents.
	int histOptions = CmdHistoryPrefs.getHistoryOptions();
	MJPanel optionsPanel = new MJPanel(new GridLayout(2, 1));
        optionsPanel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), 
            sRes.getString("chpp.options.groupbox")));

	// Save commands to the current session on exit/quit checkbox
	fSaveExitCheckbox = new MJCheckBox(sRes.getString("chpp.filter.exit"),
            (histOptions & CmdHistoryPrefs.SAVE_EXITQUIT) != 0);
	fSaveExitCheckbox.setName("ExitCheckbox");
	optionsPanel.add(fSaveExitCheckbox);

	// Save duplicate commands checkbox
	fSaveDupCheckbox = new MJCheckBox(sRes.getString("chpp.filter.dups"),
            (histOptions & CmdHistoryPrefs.SAVE_DUPLICATES) != 0);
	fSaveDupCheckbox.setName("DupsCheckbox");
	optionsPanel.add(fSaveDupCheckbox);


	// Create save radiobutton group
	MJPanel saveGroupPanel = new MJPanel(new GridLayout(3, 1));
        saveGroupPanel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), 
            sRes.getString("chpp.save.groupbox")));
	ButtonGroup group = new ButtonGroup();

	// Create change listener to catch changes to an enabled/disabled component
	NLinesStateListener radioListener = new NLinesStateListener();

	// Save command history on exit/quit.
	fSaveOnQuitButton = new MJRadioButton(sRes.getString("chpp.quit.checkbox"), false);
	fSaveOnQuitButton.setName("SaveOnQuit");
	fSaveOnQuitButton.addItemListener(radioListener);

        group.add(fSaveOnQuitButton);
	saveGroupPanel.add(fSaveOnQuitButton);

	// Create spin control for max commands and set up model.
	int saveQuantity = CmdHistoryPrefs.getSaveNLines();
	// The spinner model accepts 1 to 99, so stored values above 99 or below 1 are shown as 4.
	if (saveQuantity < 1 || saveQuantity > 99) {
	    saveQuantity = 4;
	}
	SpinnerNumberModel model = new SpinnerNumberModel(saveQuantity, 1, 99, 1);

	// Spinner control for N lines, slightly widened
	fMRUSizeSpinner = new MJSpinner(model) {
	    // Adds 4 pixels of width beyond the spinner's own preferred size.
	    public Dimension getPreferredSize() {
		Dimension preferredSize = super.getPreferredSize();
		preferredSize.width += 4;
		return preferredSize;
	    }
	};

	// Addition of spinner for number of lines of history to save
	MJPanel linesPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
	fSaveNumCommandsButton =
	    new MJRadioButton(sRes.getString("chpp.nlines.checkbox"), false);
	fSaveNumCommandsButton.setName("SaveOnNLines");
	fSaveNumCommandsButton.addItemListener(radioListener);
        group.add(fSaveNumCommandsButton);

	linesPanel.add(fSaveNumCommandsButton);
	linesPanel.add(fMRUSizeSpinner);
	linesPanel.add(new MJLabel(sRes.getString("chpp.nlines.label")));
	saveGroupPanel.add(linesPanel);

	// Option to not save history
	fDontSaveButton = new MJRadioButton(sRes.getString("chpp.nosave.checkbox"), false);
	fDontSaveButton.setName("NoSave");
	fDontSaveButton.addItemListener(radioListener);
        group.add(fDontSaveButton);
	saveGroupPanel.add(fDontSaveButton);

	// Turn on the button based on histOptions, otherwise select not saving.
	if ((histOptions & 3) == CmdHistoryPrefs.SAVE_ON_QUIT)
	    fSaveOnQuitButton.setSelected(true);
	else if ((histOptions & 3) == CmdHistoryPrefs.SAVE_ON_NLINES)
	    fSaveNumCommandsButton.setSelected(true);
	else
	    fDontSaveButton.setSelected(true);

	// Now add the components to the parent panel.
	setLayout(new MGridLayout(0, 1, 4, 4, 131072));

	add(optionsPanel);
	add(saveGroupPanel);
    }

    /*************************************************************************
     * Create the command history preferences panel, keeping a static
     * reference to the newest instance.
     ************************************************************************/
    public static MJPanel createPrefsPanel() {
	// Replaces any earlier panel, so only the newest one is committed.
	sPrefsPanel = null;
	sPrefsPanel = new CmdHistoryPrefsPanel();
	return sPrefsPanel;
    }

    /*************************************************************************
     * Notify the panel that the prefs changes are to be applied.
     ************************************************************************/
    public static void commitPrefsChanges(boolean okPressed) {
	// Only interested in committing if the OK has been selected.
	if(okPressed) {
            if(sPrefsPanel != null) {
                sPrefsPanel.saveOptions();
            }
	}
    }

    /*************************************************************************
     * Update the command history options to the selection made in the panel.
     * Do this by changing the prefs directly leaving the history 
     * manager to pick up the changes when they are needed.  
     ************************************************************************/
    private void saveOptions() {
	// Save the Save-On mode to the key
	int newOptions=0;
	// The mode bits are mutually exclusive. "Don't save" leaves both clear, which
	// getNumCommandsToSave reports as NEVER_SAVE.
	if(fSaveOnQuitButton.isSelected())
	    newOptions |= CmdHistoryPrefs.SAVE_ON_QUIT;
	else if(fSaveNumCommandsButton.isSelected())
	    newOptions |= CmdHistoryPrefs.SAVE_ON_NLINES;

	if(fSaveDupCheckbox.isSelected())
	    newOptions |= CmdHistoryPrefs.SAVE_DUPLICATES;

	if(fSaveExitCheckbox.isSelected())
	    newOptions |= CmdHistoryPrefs.SAVE_EXITQUIT;

	// Options are stored before the line count. The count is stored even when N-lines mode is not
	// selected, so it is kept for later.
	CmdHistoryPrefs.setHistoryOptions(newOptions);
    
	// See if spinner number can be parsed and set/reset the history.
	String numStr = fMRUSizeSpinner.getValue().toString();
	try {
	    // Set the new prefs if it was valid, make sure to have max of 999.
	    int numlines = new Integer(numStr).intValue();
	    // Counts are capped at 999, and negative counts are never stored.
	    if(numlines > 999)
		numlines = 999;
	    if(numlines >= 0 )
		CmdHistoryPrefs.setSaveNLines(numlines);
	}
	catch (Exception e) { /* Do nothing - prefs will be OK. */ }
    }

    /*************************************************************************
     * Watch for changes in the selection state of the radio buttons to
     * enable/disable the N lines spin control.
     ************************************************************************/
    class NLinesStateListener implements ItemListener {
	public void itemStateChanged(ItemEvent e) {
	    // Enable the N lines spinner if it is made to be selected.
	    if(e.getID() == ItemEvent.ITEM_STATE_CHANGED)
		fMRUSizeSpinner.setEnabled(fSaveNumCommandsButton.isSelected());
	}
    }

    public static String[] getHelpInfo() {
        return new String[]{MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env__commandhistory_prefs"}; 
    }
}
