/*
 * Builds the Command Window general preferences panel, pre-fills it from CmdWinPrefs and from
 * asynchronous MATLAB queries, and writes the user's choices back when the dialog is committed.
 * The constructor lays out four grouped subpanels. When MATLAB is available, it then issues eval
 * and feval calls whose replies reach FormatCallback and DoubleCallback, and these map the reply
 * text or numbers onto combo indices and checkbox state on the event dispatch thread.
 * createPrefsPanel stores the new instance in sPrefsPanel, and commitPrefsChanges(true) reaches
 * saveOptions only through that static reference. saveOptions updates CmdWinPrefs and, when a
 * Matlab handle exists, also applies format, spacing and the eighty-column setting to the running
 * MATLAB session.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLCommandWindowServices;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFormattedTextField;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.widgets.HyperlinkLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.text.MaskFormatter;

/**
 * This class provides the view for the Command Window preference panel.
 */
public class CmdWinPrefsGeneralPanel extends MJPanel {
    /**
     * Most recently created panel. Both callbacks return without acting while it is null, and
     * commitPrefsChanges saves only through it. The constructor sets it only when MATLAB is
     * available, and createPrefsPanel sets it after construction.
     */
    private static CmdWinPrefsGeneralPanel sPrefsPanel = null;
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.cmdwin.resources.RES_CmdWin");
    private static ResourceBundle sPrefsRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");

    /** GUI elements */
    private MJCheckBox fEightyColsCheckbox;
    /**
     * The combo's indices line up with fFormatChoices, so the IDX_FMT constants below select
     * entries by position.
     */
    private MJComboBox fFormatChoice;
    private MJComboBox fDisplayChoice;
    private MJSpinner fSessionSizeSpinner;
    /**
     * Kept as a field so saveOptions can read the chosen number straight from the model rather
     * than from the editor text.
     */
    private SpinnerNumberModel fSpinnerModel;
    private MJCheckBox fWrapLinesCheckbox;
    private MJCheckBox fArrowsCheckbox;
    /**
     * One shared observer receives the replies to all three eval calls made in the constructor, so
     * it must tell them apart by their content.
     */
    private FormatCallback fFormatAnswer;
    /**
     * Remains null when MATLAB is not available, and saveOptions then skips every command that
     * would push settings into MATLAB.
     */
    private Matlab fMatlab;
    private MJFormattedTextField fSpacesPerTabField;
    /** Constants */
    private static final int EIGHTY_COLS = 0;
    /**
     * Positions in fFormatChoices. Reordering that array without renumbering these makes
     * FormatCallback select the wrong entry.
     */
    private static final int IDX_FMTSHORT = 0;
    private static final int IDX_FMTLONG = 1;
    private static final int IDX_FMTSHORT_E = 2;
    private static final int IDX_FMTLONG_E = 3;
    private static final int IDX_FMTSHORT_G = 4;
    private static final int IDX_FMTLONG_G = 5;
    private static final int IDX_FMTSHORT_ENG = 6;
    private static final int IDX_FMTLONG_ENG = 7;
    private static final int IDX_FMTHEX = 8;
    private static final int IDX_FMTBANK = 9;
    private static final int IDX_FMTPLUS = 10;
    private static final int IDX_FMTRATIONAL = 11;
    /**
     * Positions in fDisplayChoices, used the same way by FormatCallback.
     */
    private static final int IDX_DISPLAYCOMPACT = 0;
    private static final int IDX_DISPLAYLOOSE = 1;
    /**
     * Each entry is inserted verbatim into the set(0, 'Format', ...) command in saveOptions, so
     * every string must be a format name MATLAB accepts.
     */
    private String[] fFormatChoices = {
            "short",
            "long",
            "short e",
            "long e",
            "short g",
            "long g",
            "short eng",
            "long eng",
            "hex",
            "bank",
            "+",
            "rational"};
    private String[] fDisplayChoices = {
            "compact",
            "loose"};


    /**
     * Constructor
     */
    public CmdWinPrefsGeneralPanel() {
        super();

        // Text Display grouping
        MJPanel formatPanel = new MJPanel(new MGridLayout(0, 2, 6, 5, 196608, new Float(0.0), null));
        Border formatTitledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), sRes.getString("cwpp.textdisplay.groupbox"));
        formatPanel.setBorder(formatTitledBorder);
        formatPanel.setName("TextDisplayPanel");
        formatPanel.getAccessibleContext().setAccessibleName(sRes.getString("cwpp.textdisplay.groupbox"));

        // Numeric format
        MJLabel numericFormatLabel = new MJLabel(sRes.getString("cwpp.numericformat.label"));
        fFormatChoice = new MJComboBox(fFormatChoices);
        // Unlike the checkboxes, the combos are not read from CmdWinPrefs. They start at the first
        // entry and change only when a MATLAB reply arrives, so without MATLAB they show "short"
        // and "compact".
        fFormatChoice.setSelectedIndex(0);
        fFormatChoice.setName("NumericFormatCombo");
        fFormatChoice.getAccessibleContext().setAccessibleName(sRes.getString("acc.prefs.numericformat"));
        numericFormatLabel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
        formatPanel.add(numericFormatLabel);
        formatPanel.add(fFormatChoice);

        // Numeric display
        MJLabel numericDisplayLabel = new MJLabel(sRes.getString("cwpp.numericdisplay.label") );
        numericDisplayLabel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
        fDisplayChoice = new MJComboBox(fDisplayChoices);
        fDisplayChoice.setSelectedIndex(0);
        fDisplayChoice.setName("NumericDisplayCombo");
        fDisplayChoice.getAccessibleContext().setAccessibleName(sRes.getString("acc.prefs.numericdisplay"));
        formatPanel.add(numericDisplayLabel);
        formatPanel.add(fDisplayChoice);

        // Display grouping
        MJPanel echoPanel = new MJPanel(new MGridLayout(0, 1, 3, 0, 196608, new Float(0.0), null));
        Border echoTitledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), sRes.getString("cwpp.display.groupbox"));
        echoPanel.setBorder(echoTitledBorder);
        echoPanel.setName("EchoPanel");
        echoPanel.getAccessibleContext().setAccessibleName(sRes.getString("cwpp.display.groupbox"));

        // Wrap checkbox
        fWrapLinesCheckbox = new MJCheckBox(sRes.getString("cwpp.wraplines.check"));
        // The checkboxes in this group take their initial state from the stored preferences. The
        // eighty-column box may later be overridden by the MATLAB feature query.
        fWrapLinesCheckbox.setSelected(CmdWinPrefs.isWrapLines());
        fWrapLinesCheckbox.setName("WrapCheckbox");
        fWrapLinesCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("cwpp.wraplines.check"));
        fWrapLinesCheckbox.setBorder(BorderFactory.createEmptyBorder(5, 6, 5, 6));
        echoPanel.add(fWrapLinesCheckbox);

        // Eighty columns checkbox
        fEightyColsCheckbox = new MJCheckBox(sRes.getString("cwpp.eightycols.check"));
        fEightyColsCheckbox.setSelected(CmdWinPrefs.isEightyColumnLimit());
        fEightyColsCheckbox.setName("EightyColumnsCheckbox");
        fEightyColsCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("cwpp.eightycols.check"));
        fEightyColsCheckbox.setBorder(BorderFactory.createEmptyBorder(5, 6, 5, 6));
        echoPanel.add(fEightyColsCheckbox);

        // Session size
        MJPanel spinnerPanel = new MJPanel();
        MJLabel sizeLabel = new MJLabel(sRes.getString("cwpp.scrollbuffer.label"));
        // SpinnerNumberModel rejects a start value outside [min, max] with
        // IllegalArgumentException, so a stored session size below 1000 or above 25000 would make
        // this constructor fail.
        int sessionSize = CmdWinPrefs.getSessionSize();
        Integer spinnerValue = new Integer(sessionSize);
        Integer spinnerMin = new Integer(1000);
        Integer spinnerMax = new Integer(25000);
        // The arrows change the value in steps of 1000, for example 5000 up to 6000, clamped to
        // the 1000..25000 range.
        Integer spinnerInc = new Integer(1000);
        fSpinnerModel = new SpinnerNumberModel(spinnerValue, spinnerMin, spinnerMax, spinnerInc);
        fSessionSizeSpinner = new MJSpinner(fSpinnerModel);
        fSessionSizeSpinner.setName("SessionSizeSpinner");
        // A custom editor is installed so its text field can be restyled and made read-only. The
        // value can then change only through the arrows, never by typing.
        JSpinner.NumberEditor spinnerEditor = new JSpinner.NumberEditor(fSessionSizeSpinner);
        JFormattedTextField spinnerTextField = spinnerEditor.getTextField();
        spinnerTextField.setBackground(java.awt.SystemColor.window);
        spinnerTextField.setForeground(java.awt.SystemColor.windowText);
        spinnerTextField.setBorder(null);
        spinnerTextField.getAccessibleContext().setAccessibleName(sRes.getString("acc.prefs.scrollbuffer"));
        fSessionSizeSpinner.setEditor(spinnerEditor);
        spinnerEditor.getTextField().setEditable(false);
        spinnerEditor.getAccessibleContext().setAccessibleName(sRes.getString("cwpp.scrollbuffer.label"));
        spinnerPanel.add(sizeLabel);
        spinnerPanel.add(fSessionSizeSpinner);
        echoPanel.add(spinnerPanel);



        // Retrieve numeric format
        if (Matlab.isMatlabAvailable()) {
            // The MATLAB handle and the observer are created before any query is sent, and
            // sPrefsPanel is set first so that early replies are not dropped by the callbacks'
            // null check.
            fMatlab = new Matlab();
            fFormatAnswer = new FormatCallback();
            sPrefsPanel = this;
            // The reply to the format query is the text that disp prints. FormatCallback finds the
            // matching combo entry by searching for substrings in it.
            fMatlab.eval("disp(get(0, 'Format'))", fFormatAnswer);

            // Retrieve numeric display
            fMatlab.eval("disp(get(0, 'FormatSpacing'))", fFormatAnswer);

            // Get echo state
            fMatlab.evalStreamOutput("disp(get(0, 'Echo'))", fFormatAnswer);

            // Retrieve feature functions
            Object[] argsEC = {"EightyColumns"};
            // feature returns a numeric array, which DoubleCallback reads as double[] and applies
            // to the eighty-column checkbox.
            fMatlab.feval("feature", argsEC, new DoubleCallback(EIGHTY_COLS));
        }

        // Accessibility Preferences
        MJPanel accPanel = new MJPanel(new MGridLayout(0, 1, 6, 5, 196608, new Float(0.0), null));
        Border accTitledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), sRes.getString("cwpp.acc.groupbox"));
        accPanel.setBorder(accTitledBorder);
        accPanel.setName("AccDisplayPanel");
        accPanel.getAccessibleContext().setAccessibleName(sRes.getString("cwpp.acc.groupbox"));

        // Arrows checkbox
        fArrowsCheckbox = new MJCheckBox(sRes.getString("cwpp.arrows"));
        // Arrow-key navigation is read from stored preferences and later saved back only if it
        // differs.
        fArrowsCheckbox.setSelected(CmdWinPrefs.getNavigateWithArrows());
        accPanel.add(fArrowsCheckbox);

        //Tab Panel and TabSize field
        MJPanel tabPanel = new MJPanel(new GridBagLayout());
        tabPanel.setBorder(
        		(BorderFactory.createCompoundBorder(
        				BorderFactory.createTitledBorder(
        						BorderFactory.createEtchedBorder(), sRes.getString("cwkp.tabkey.groupbox")),
								new EmptyBorder(0,6,5,0))));
        tabPanel.setName("TabSizePanel");
        MJLabel tabSizeLabel = new MJLabel(sRes.getString("cwkp.tabsize.label"));
        try {
            // Three digit positions, limited to 0-9, so the field holds at most a three-digit tab
            // size. If the mask cannot be built, a plain field without input restriction is used
            // instead.
            MaskFormatter maskFormatter = new MaskFormatter("###");
            maskFormatter.setValidCharacters("0123456789");
            fSpacesPerTabField = new MJFormattedTextField(maskFormatter);
        } catch (java.text.ParseException exc) {
            fSpacesPerTabField = new MJFormattedTextField();
        }
        fSpacesPerTabField.setFocusLostBehavior(JFormattedTextField.COMMIT); // commit the edited text on focus lost
        fSpacesPerTabField.setColumns(3);
        // The saved tab size is shown through the mask, which pads unused positions with spaces.
        fSpacesPerTabField.setText(String.valueOf(CmdWinPrefs.getTabSize()));
        fSpacesPerTabField.setName("TabSizeField");
        fSpacesPerTabField.getAccessibleContext().setAccessibleName(sRes.getString("acc.prefs.TabSize"));

        // One constraints object is reused for all three cells. The label sits at the default grid
        // position, the field at column 1, and the link at column 2.
        GridBagConstraints gc = new GridBagConstraints();
        gc.weightx = 0.0;
        gc.insets = new Insets(0,0,0,6);	//just to put some space between 'tab size' text & field

        tabPanel.add(tabSizeLabel, gc);
        gc.gridx = 1;
        tabPanel.add(fSpacesPerTabField, gc);
        
        HyperlinkLabel tabCompletionHyperLink = new HyperlinkLabel();
        tabCompletionHyperLink.appendUnlinkedText(sRes.getString("cwkp.tabcompletion.message0") + " ");    //$NON-NLS-1$ //$NON-NLS-2$
        // The link text opens the preferences dialog on the keyboard area, where tab completion is
        // configured.
        tabCompletionHyperLink.appendLinkedText(sRes.getString("cwkp.tabcompletion.message1"), new ActionListener() { //$NON-NLS-1$
            public void actionPerformed(ActionEvent e){
                MLPrefsDialogServices.showPrefsDialog(sPrefsRes.getString("area.keyboard")); //$NON-NLS-1$
            }
        }, "Tab Completion Preferences Link", "TabCompletionLink");
        tabCompletionHyperLink.appendUnlinkedText(" "+sRes.getString("cwkp.tabcompletion.message2")); //$NON-NLS-1$
        
		gc.gridx = 2;
		gc.anchor = GridBagConstraints.EAST;		
		// Only the link cell has a nonzero weight, so it takes the extra width and is anchored to
		// the right edge.
		gc.weightx = 1;
        tabPanel.add(tabCompletionHyperLink, gc);

        // Update the panel now that it's ready
        this.setLayout(new MGridLayout(0, 1, 6, 5, 131072));
        this.add(formatPanel);
        this.add(echoPanel);
        this.add(accPanel);
        this.add(tabPanel);

        // Disable general Command Window preferences if Java Command Window not used
        fWrapLinesCheckbox.setEnabled(MLCommandWindowServices.isJavaCWInitialized());
        fArrowsCheckbox.setEnabled(MLCommandWindowServices.isJavaCWInitialized());
        fSessionSizeSpinner.setEnabled(MLCommandWindowServices.isJavaCWInitialized());
        sizeLabel.setEnabled(MLCommandWindowServices.isJavaCWInitialized());
        fSpacesPerTabField.setEnabled(MLCommandWindowServices.isJavaCWInitialized());
    }

    /**
     * This method will create the Command Window panel for use in the Preferences
     * Dialog.
     * @return MJPanel The created panel.
     */
    public static MJPanel createPrefsPanel() {
        // Allow for the prefs panel to be created multiple times
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        // Each call builds a fresh panel, and the static reference then points only at it, so
        // earlier panels are no longer saved or updated by callbacks.
        sPrefsPanel = new CmdWinPrefsGeneralPanel();

        return sPrefsPanel;
    }

    /**
     * This method will allow the Prefs dialog to handle saving and restore of preferences.
     * @param ok boolean If true then save the preferences, if false then do nothing.
     */
    public static void commitPrefsChanges(boolean ok) {
        // Nothing is saved if the dialog was cancelled or no panel has been created yet.
        if (ok && sPrefsPanel != null) {
            sPrefsPanel.saveOptions();
        }
    }

    private void saveOptions() {
        // Save scrollback
        int newScrollback = fSpinnerModel.getNumber().intValue();
        if (CmdWinPrefs.getSessionSize() != newScrollback) {
            CmdWinPrefs.setSessionSize(newScrollback);
        }

        // Save the word wrap setting if it has changed
        if (CmdWinPrefs.isWrapLines() != fWrapLinesCheckbox.isSelected()) {
            CmdWinPrefs.setWrapLines(fWrapLinesCheckbox.isSelected());
        }

        // Save the numeric format
        String theFormat = (String) fFormatChoice.getSelectedItem();
        CmdWinPrefs.setNumericFormat(theFormat);
        
		if (fMatlab!= null) {
            String command = "set(0, 'Format', '" + theFormat + "')";
            fMatlab.evalNoOutput(command);
        }

        // Save the numeric display
        String displaySelection = (String) fDisplayChoice.getSelectedItem();
        CmdWinPrefs.setNumericDisplay(displaySelection);

        if (fMatlab!= null) {
            String command = "set(0, 'FormatSpacing', '" + displaySelection + "')";
            fMatlab.evalNoOutput(command);
        }

        //Save the 80 column limit setting
        CmdWinPrefs.setEightyColumnLimit(fEightyColsCheckbox.isSelected());
        if (fMatlab != null) {
            // A checked box produces feature('EightyColumns', 1); and an unchecked one produces
            // the same call with 0.
            String cmd0 = "feature('EightyColumns', ";
            cmd0 +=  fEightyColsCheckbox.isSelected() ? "1" : "0";
            cmd0 += ");";
            fMatlab.evalNoOutput(cmd0);
        }

        // Save the arrow key behavior
        if (CmdWinPrefs.getNavigateWithArrows() != fArrowsCheckbox.isSelected()) {
            CmdWinPrefs.setNavigateWithArrows(fArrowsCheckbox.isSelected());
        }
        // Trimmed because the mask fills unused positions with spaces, so "4  " becomes 4. An empty
        // or non-numeric field keeps the saved tab size.
        try {
            // Because of the three-digit mask, a parsed value lies between 0 and 999.
            int index = new Integer(fSpacesPerTabField.getText().trim()).intValue();
            if (index != CmdWinPrefs.getTabSize()) {
                CmdWinPrefs.setTabSize(index);
            }
        } catch (NumberFormatException e) {
        }
    }

    /**
     * Sets the format choice on the event dispatch thread.
     * @param index int
     */
    private void setFormatChoiceIndex(final int index) {
        // MATLAB callbacks may run off the event dispatch thread. The selection is applied at once
        // when already on that thread and is queued with invokeLater otherwise.
        if (SwingUtilities.isEventDispatchThread()) {
            fFormatChoice.setSelectedIndex(index);
        } else {
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fFormatChoice.setSelectedIndex(index);
                }
            });
        }
    }


    /**
     * Works the same way as setFormatChoiceIndex, but for the numeric display combo.
     */
    private void setDisplayChoiceIndex(final int index) {
        if (SwingUtilities.isEventDispatchThread()) {
            fDisplayChoice.setSelectedIndex(index);
        } else {
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fDisplayChoice.setSelectedIndex(index);
                }
            });
        }
    }
    
	/**
	 * Sets the selected state of the specified checkbox on the
	 * event dispatch thread.
	 * 
	 * @param aCheckBox checkbox to set
	 * @param aSelected true if the checkbox is to become selected
	 * 
	 */
	   private void setCheckboxStateOnEventThread(final MJCheckBox aCheckBox, final boolean aSelected) {
		   // Keeps checkbox updates from callbacks on the event dispatch thread, immediately or
		   // through invokeLater.
		   if (SwingUtilities.isEventDispatchThread()) {
			   aCheckBox.setSelected(aSelected);
		   } else {
			   SwingUtilities.invokeLater(new Runnable()
			   {
				   public void run() {
					   aCheckBox.setSelected(aSelected);
				   }
			   });
		   }
				   
	   }

    /**
     * Class to allow access from within Matlab's MCR.
     */
    class FormatCallback implements CompletionObserver {
        public FormatCallback() {
        }
        /**
         * Keywords are tested from most specific to least, and the first match wins. "shortEng" is
         * checked before "shortE", and "shortE" and "shortG" are checked before "short", since the
         * longer names contain the shorter ones. A reply containing "shortEng" therefore selects
         * index 6 rather than 2 or 0, and the same order applies to the long variants.
         */
        public void completed(int id, Object result) {
            String strFormat = (String)result;

            // An empty or null reply leaves every selection unchanged, as does text matching no
            // keyword.
            if (strFormat == null || strFormat.length() == 0)
                return;
            // Replies are ignored while no panel is registered in sPrefsPanel.
            if (sPrefsPanel == null)
                return;
            if (strFormat.indexOf("compact") != -1) {
                setDisplayChoiceIndex(IDX_DISPLAYCOMPACT);
            } else if (strFormat.indexOf("loose") != -1) {
                setDisplayChoiceIndex(IDX_DISPLAYLOOSE);
            } else if (strFormat.indexOf("shortEng") != -1) {
                setFormatChoiceIndex(IDX_FMTSHORT_ENG);
            } else if (strFormat.indexOf("longEng") != -1) {
                setFormatChoiceIndex(IDX_FMTLONG_ENG);
            } else if (strFormat.indexOf("shortE") != -1) {
                setFormatChoiceIndex(IDX_FMTSHORT_E);
            } else if (strFormat.indexOf("shortG") != -1) {
                setFormatChoiceIndex(IDX_FMTSHORT_G);
            } else if (strFormat.indexOf("short") != -1) {
                setFormatChoiceIndex(IDX_FMTSHORT);
            } else if (strFormat.indexOf("longE") != -1) {
                setFormatChoiceIndex(IDX_FMTLONG_E);
            } else if (strFormat.indexOf("longG") != -1) {
                setFormatChoiceIndex(IDX_FMTLONG_G);
            } else if (strFormat.indexOf("long") != -1) {
                setFormatChoiceIndex(IDX_FMTLONG);
            } else if (strFormat.indexOf("hex") != -1) {
                setFormatChoiceIndex(IDX_FMTHEX);
            } else if (strFormat.indexOf("bank") != -1) {
                setFormatChoiceIndex(IDX_FMTBANK);
            } else if (strFormat.indexOf("+") != -1) {
                setFormatChoiceIndex(IDX_FMTPLUS);
            } else if (strFormat.indexOf("rational") != -1) {
                setFormatChoiceIndex(IDX_FMTRATIONAL);
            }
        }
    }

    /**
     * Turns a numeric MATLAB reply into a checkbox state for the setting named by fCmd.
     */
    class DoubleCallback implements CompletionObserver {
        int fCmd;
        public  DoubleCallback(int cmd) {
            fCmd = cmd;
        }
        public void completed(int status, Object result) {
			// Only the first element is read. Exactly 0.0 clears the eighty-column box, and any
			// other value, such as 1.0, selects it.
			double[] doubleResult = (double[]) result;

			if (doubleResult == null || sPrefsPanel == null) {
				return;
			}

			if (0.0 == doubleResult[0]) {
				if (fCmd == EIGHTY_COLS) {
					setCheckboxStateOnEventThread(fEightyColsCheckbox, false);
				}
			} else {
				if (fCmd == EIGHTY_COLS) {
					// 80 column text vector limit
					setCheckboxStateOnEventThread(fEightyColsCheckbox, true);
				}
			}
        }
    }

    /**
     * @return An array of strings containing the name of the help mapfile
     * and the top topic likely of interest to people using this panel.
     */
    public static String[] getHelpInfo() {
        // Two entries: the help mapfile name, then the topic id for Command Window preferences.
        String[] helpInfo = {
                MLHelpServices.getMapfileName("matlab", "matlab_env"),
                "matlab_env_commandwindow_prefs"};
        return helpInfo;
    }

    /**
     * Creates the format observer lazily and registers this panel in sPrefsPanel, so completed()
     * processes replies even when the constructor skipped the MATLAB setup.
     */
    private FormatCallback getFormatCallbackForUnittest() {
        if (fFormatAnswer == null) {
            fFormatAnswer = new FormatCallback();
            sPrefsPanel = this;
        }
        return fFormatAnswer;
    }
}
