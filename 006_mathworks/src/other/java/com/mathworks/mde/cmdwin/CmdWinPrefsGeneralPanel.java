/*
 * Builds the Command Window preferences panel: numeric format and spacing, line wrapping, the
 * eighty-column limit, the startup message, scroll buffer size, arrow navigation and tab size.
 * Most controls start from CmdWinPrefs values. When the engine is available, the constructor also
 * queries the live Format, FormatSpacing and EightyColumns settings, and asynchronous callbacks
 * overwrite the matching controls on the event thread. The static sPrefsPanel holds the one live
 * panel so those callbacks and commitPrefsChanges can reach it. On OK, saveOptions writes the
 * values back to CmdWinPrefs and re-applies format, spacing and the column limit to the running
 * engine.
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
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.text.MaskFormatter;

public class CmdWinPrefsGeneralPanel extends MJPanel
{
    /**
     * The single live panel. The callbacks and commitPrefsChanges read it; the constructor (only
     * when the engine is available), createPrefsPanel and the unit-test accessor assign it.
     */
    private static CmdWinPrefsGeneralPanel sPrefsPanel = null;

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.cmdwin.resources.RES_CmdWin");
    private static ResourceBundle sPrefsRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");
    /**
     * Command code handed to DoubleCallback to choose which control a numeric answer updates; its
     * switch handles only this value.
     */
    private static final int EIGHTY_COLS = 0;

    private MJCheckBox fEightyColsCheckbox, fWrapLinesCheckbox, fStartupMsgCheckbox, fArrowsCheckbox;
    private MJComboBox fFormatChoice, fDisplayChoice;
    private MJSpinner fSessionSizeSpinner;
    private SpinnerNumberModel fSpinnerModel;
    private FormatCallback fFormatAnswer;
    private Matlab fMatlab;
    /**
     * Index order is relied on: FormatCallback selects by index, so for example index 6 must stay
     * "short eng". saveOptions also splices the selected string into the set(0, 'Format', ...)
     * command.
     */
    private String[] fFormatChoices = {"short", "long", "short e", "long e", "short g", "long g", "short eng", "long eng", "hex", "bank", "+", "rational" };
    /**
     * FormatCallback selects index 0 for a "compact" answer and 1 for "loose", so this order must
     * match.
     */
    private String[] fDisplayChoices = {"compact", "loose" };
    private MJFormattedTextField fSpacesPerTabField;

    public CmdWinPrefsGeneralPanel()
    {
        // Text Display panel
        MJPanel textDisplayPanel = new MJPanel(new MGridLayout(0, 2, 6, 5,
                           196608,
                           new Float(0.0f), null));
        textDisplayPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), sRes.getString("cwpp.textdisplay.groupbox")));
        textDisplayPanel.setName("TextDisplayPanel");
        textDisplayPanel.getAccessibleContext().setAccessibleName(sRes.getString("cwpp.textdisplay.groupbox"));
  
        // Numeric format combo box
        MJLabel formatLabel = new MJLabel(sRes.getString("cwpp.numericformat.label"));
        fFormatChoice = new MJComboBox(fFormatChoices);
        // The initial selection is not read from CmdWinPrefs; it holds only until FormatCallback
        // reports the engine's current format.
        fFormatChoice.setSelectedIndex(0);  //default to short
        fFormatChoice.setName("NumericFormatCombo");
        fFormatChoice.getAccessibleContext().setAccessibleName(sRes.getString("acc.prefs.numericformat"));
        formatLabel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));

        textDisplayPanel.add(formatLabel);
        textDisplayPanel.add(fFormatChoice);
        
        // Numeric display combo box
        MJLabel displayLabel = new MJLabel(sRes.getString("cwpp.numericdisplay.label"));
        displayLabel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
        fDisplayChoice = new MJComboBox(fDisplayChoices);
        fDisplayChoice.setSelectedIndex(0);  //default to compact
        fDisplayChoice.setName("NumericDisplayCombo");
        fDisplayChoice.getAccessibleContext().setAccessibleName(sRes.getString("acc.prefs.numericdisplay"));
        textDisplayPanel.add(displayLabel);
        textDisplayPanel.add(fDisplayChoice);
        
        // Echo display panel
        MJPanel echoPanel = new MJPanel(new MGridLayout(0, 1, 4, 0,
                           196608,
                           new Float(0.0f), null));
        echoPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), sRes.getString("cwpp.display.groupbox")));
        echoPanel.setName("EchoPanel");
        echoPanel.getAccessibleContext().setAccessibleName(sRes.getString("cwpp.display.groupbox"));
        // Wrap lines checkbox
        fWrapLinesCheckbox = new MJCheckBox(sRes.getString("cwpp.wraplines.check"));
        // Each checkbox starts from its stored preference. saveOptions compares against that same
        // stored value to decide whether to write.
        fWrapLinesCheckbox.setSelected(CmdWinPrefs.isWrapLines());
        fWrapLinesCheckbox.setName("WrapCheckbox");
        fWrapLinesCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("cwpp.wraplines.check"));
        fWrapLinesCheckbox.setBorder(BorderFactory.createEmptyBorder(5,6,5,6));
        echoPanel.add(fWrapLinesCheckbox);

        fEightyColsCheckbox = new MJCheckBox(sRes.getString("cwpp.eightycols.check"));
        // The stored value is shown first; if the engine answers the EightyColumns query,
        // DoubleCallback replaces it.
        fEightyColsCheckbox.setSelected(CmdWinPrefs.isEightyColumnLimit());
        fEightyColsCheckbox.setName("EightyColumnsCheckbox");
        fEightyColsCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("cwpp.eightycols.check"));
        fEightyColsCheckbox.setBorder(BorderFactory.createEmptyBorder(5,6,5,6));
        echoPanel.add(fEightyColsCheckbox);

        // Show startup message checkbox
        fStartupMsgCheckbox = new MJCheckBox(sRes.getString("cwpp.showinfobar"));
        fStartupMsgCheckbox.setSelected(CmdWinPrefs.shouldShowStartingMessage());
        fStartupMsgCheckbox.setName("ShowInfoBarCheckbox");
        fStartupMsgCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("cwpp.showinfobar"));
        fStartupMsgCheckbox.setBorder(BorderFactory.createEmptyBorder(5,6,5,6));
        echoPanel.add(fStartupMsgCheckbox);

        // Scrolling preference.
        MJPanel sessionSizePanel = new MJPanel();
        MJLabel scrollBufferLabel = new MJLabel(sRes.getString("cwpp.scrollbuffer.label"));
        int sessionSize = CmdWinPrefs.getSessionSize();
        Integer sessionSizeValue = new Integer(sessionSize);
        Integer minimumValue = new Integer(1000);
        Integer maximumValue = new Integer(25000);
        Integer stepValue = new Integer(1000);
        // The range is 1000 to 25000 in steps of 1000. getSessionSize must return a value inside
        // that range, because SpinnerNumberModel throws IllegalArgumentException for an initial
        // value outside min..max.
        fSpinnerModel = new SpinnerNumberModel(sessionSizeValue, minimumValue, maximumValue, stepValue);
        fSessionSizeSpinner = new MJSpinner(fSpinnerModel);
        fSessionSizeSpinner.setName("SessionSizeSpinner");

        JSpinner.NumberEditor editor = new JSpinner.NumberEditor(fSessionSizeSpinner);
        JFormattedTextField textField = editor.getTextField();
        textField.setBackground(SystemColor.window);
        textField.setForeground(SystemColor.windowText);
        textField.setBorder(null);
        textField.getAccessibleContext().setAccessibleName(sRes.getString("acc.prefs.scrollbuffer"));
        fSessionSizeSpinner.setEditor(editor);

        // With the text field read-only, the value changes only through the arrow buttons, which
        // the model keeps within 1000..25000.
        editor.getTextField().setEditable(false);
        editor.getAccessibleContext().setAccessibleName(sRes.getString("cwpp.scrollbuffer.label"));
                
        sessionSizePanel.add(scrollBufferLabel);
        sessionSizePanel.add(fSessionSizeSpinner);
        echoPanel.add(sessionSizePanel);

        // See if we can find out the current format/feature-settings ...
        if (Matlab.isMatlabAvailable())
        {
            // Get the default format/format-spacing; the callbacks update the UI
            // while this panel is the current one.
            fMatlab = new Matlab();
            fFormatAnswer = new FormatCallback();	
            // Must be set before the evals are issued so the callbacks find a non-null panel. In
            // createPrefsPanel, the same instance is assigned again after construction.
            sPrefsPanel=this;
            // Both queries share one FormatCallback and may return in either order. The callback
            // tells them apart by content: "compact"/"loose" update the spacing combo, and
            // anything else is matched against the format names.
            fMatlab.eval("disp(get(0, 'Format'))", fFormatAnswer);
            fMatlab.eval("disp(get(0, 'FormatSpacing'))", fFormatAnswer);
            
            Object[] feature_args = new Object[1];
            feature_args[0] = "EightyColumns";
            // The feature query returns a double array. DoubleCallback reads element 0: 0.0
            // unchecks the eighty-column box, and any other value checks it.
            fMatlab.feval("feature", feature_args, new DoubleCallback(EIGHTY_COLS));
        }

        // Accessibility display panel
        MJPanel accDisplayPanel = new MJPanel(new MGridLayout(0, 1, 6, 5,
        				   196608,
        				   new Float(0.0f), null));
        accDisplayPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), sRes.getString("cwpp.acc.groupbox")));
        accDisplayPanel.setName("AccDisplayPanel");
        accDisplayPanel.getAccessibleContext().setAccessibleName(sRes.getString("cwpp.acc.groupbox"));
        // Navigate with arrows checkbox
        fArrowsCheckbox = new MJCheckBox(sRes.getString("cwpp.arrows"));
        fArrowsCheckbox.setSelected(CmdWinPrefs.getNavigateWithArrows());
        accDisplayPanel.add(fArrowsCheckbox);
        
        // Tab size panel
        MJPanel tabSizePanel = new MJPanel(new GridBagLayout());
        tabSizePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), sRes.getString("cwkp.tabkey.groupbox")),
                new EmptyBorder(0, 6, 5, 0)));
        tabSizePanel.setName("TabSizePanel");

        // Add the components to the panel
        MJLabel tabSizeLabel = new MJLabel(sRes.getString("cwkp.tabsize.label"));
        try {                
            // The mask "###" allows up to three characters, and setValidCharacters limits them to
            // digits. Unfilled positions show the mask placeholder, which the trim in saveOptions
            // removes. If the mask cannot be built, the field falls back to unmasked.
            MaskFormatter m = new MaskFormatter("###");
            m.setValidCharacters("0123456789");
            fSpacesPerTabField = new MJFormattedTextField(m);
        } catch (ParseException exc) {
            fSpacesPerTabField = new MJFormattedTextField();
        }
        // COMMIT makes the field commit its text as the value when focus leaves, instead of
        // reverting it.
        fSpacesPerTabField.setFocusLostBehavior(JFormattedTextField.COMMIT);
        fSpacesPerTabField.setColumns(3);
        fSpacesPerTabField.setText(String.valueOf(CmdWinPrefs.getTabSize()));
        fSpacesPerTabField.setName("TabSizeField");
        fSpacesPerTabField.getAccessibleContext().setAccessibleName(sRes.getString("acc.prefs.TabSize"));
        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 0.0;
        // Label in column 0, field in column 1, each followed by a 6-pixel gap. The link in column
        // 2 has weight 1 and an EAST anchor, so it takes the extra width and sits at the right
        // edge.
        gbc.insets = new Insets(0, 0, 0, 6);
        tabSizePanel.add(tabSizeLabel, gbc);
        gbc.gridx = 1;
        tabSizePanel.add(fSpacesPerTabField, gbc);
        HyperlinkLabel.HyperlinkItem item1 = new HyperlinkLabel.HyperlinkItem(
                sRes.getString("cwkp.tabcompletion.message0"), 
                new ActionListener() { 
                    public void actionPerformed(final ActionEvent e) {
                        // Clicking the link opens the preferences dialog on its keyboard area,
                        // where tab completion is set.
                        MLPrefsDialogServices.showPrefsDialog(sPrefsRes.getString("area.keyboard")); 
                    }
                },
                "TabCompletionLink", "Tab Completion Preferences Link");
        HyperlinkLabel tabComp = new HyperlinkLabel(sRes.getString("cwkp.tabcompletion.message"), 
                new HyperlinkLabel.HyperlinkItem[] {item1 });
        gbc.gridx = 2;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 1.0;
        tabSizePanel.add(tabComp, gbc);
        
        // Now add the stuff to the panel
        setLayout(new MGridLayout(0, 1, 6, 5, 131072));
        this.add(textDisplayPanel);
        this.add(echoPanel);
        this.add(accDisplayPanel);
        this.add(tabSizePanel);

        // disable the components that depend on the graphical CW if it's not in use.
        fWrapLinesCheckbox.setEnabled(MLCommandWindowServices.isJavaCWInitialized());
        fArrowsCheckbox.setEnabled(MLCommandWindowServices.isJavaCWInitialized());
        fSessionSizeSpinner.setEnabled(MLCommandWindowServices.isJavaCWInitialized());
        scrollBufferLabel.setEnabled(MLCommandWindowServices.isJavaCWInitialized());
        fSpacesPerTabField.setEnabled(MLCommandWindowServices.isJavaCWInitialized());
    }
    
    /*
     * we're gonna need a reference to the panel for callbacks (unfortunately), so we've made this method static
     * and don't keep multiple copies lying around.
     */
    public static MJPanel createPrefsPanel()
    {
        // The old reference is just dropped. The assignment below is what matters: the constructor
        // sets sPrefsPanel only when the engine is available, so without it commitPrefsChanges
        // would find null.
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        
        sPrefsPanel = new CmdWinPrefsGeneralPanel();

        return sPrefsPanel;
    }

    public static void commitPrefsChanges(boolean okPressed)
    {
        // Cancel (okPressed false) discards all edits. With no panel created, nothing is saved.
        if (okPressed && sPrefsPanel != null) {
            sPrefsPanel.saveOptions();
        }
    }

    /**
     * Session size, wrap, startup message, arrows and tab size are written only when they differ
     * from the stored value. Format, spacing and the eighty-column limit are always written and
     * re-sent to the engine, so the live session matches the panel even if the stored preference
     * already matched.
     */
    private void saveOptions()
    {
        Number ss = fSpinnerModel.getNumber();
        int sessionSize = ss.intValue();
        if (CmdWinPrefs.getSessionSize() != sessionSize) {
            CmdWinPrefs.setSessionSize(sessionSize);
        }

        if (CmdWinPrefs.isWrapLines() != fWrapLinesCheckbox.isSelected()) {
            CmdWinPrefs.setWrapLines(fWrapLinesCheckbox.isSelected());
        }        
        
        if (CmdWinPrefs.shouldShowStartingMessage() != fStartupMsgCheckbox.isSelected()) {
            CmdWinPrefs.setShouldShowStartingMessage(fStartupMsgCheckbox.isSelected());
        }
        
        String format_str = (String)fFormatChoice.getSelectedItem();
        CmdWinPrefs.setNumericFormat(format_str);
        if (fMatlab != null) {
            String s = "set(0, 'Format', '" + format_str + "')";
            // The selected combo string is inserted verbatim between quotes. For example, "short
            // g" produces set(0, 'Format', 'short g').
            fMatlab.evalNoOutput(s);
        }
        
        String display_str = (String)fDisplayChoice.getSelectedItem();
        CmdWinPrefs.setNumericDisplay(display_str);
        if (fMatlab != null) {
            String s = "set(0, 'FormatSpacing', '" + display_str + "')";
            fMatlab.evalNoOutput(s);
        }
                
        CmdWinPrefs.setEightyColumnLimit(fEightyColsCheckbox.isSelected());
        if (fMatlab != null) {
            String s = fEightyColsCheckbox.isSelected() ? "1" : "0";
            // The checkbox state becomes the numeric argument, for example
            // feature('EightyColumns', 1); for a checked box.
            fMatlab.evalNoOutput("feature('EightyColumns', " + s + ");");
        }
        
        if (CmdWinPrefs.getNavigateWithArrows() != fArrowsCheckbox.isSelected()) {
            CmdWinPrefs.setNavigateWithArrows(fArrowsCheckbox.isSelected());       
        }

        // A blank field leaves the tab size unchanged and avoids Integer parsing an empty string,
        // which would throw NumberFormatException.
        if (fSpacesPerTabField.getText().trim().length() > 0) {
            // Trimming strips mask placeholders, so a field showing "4" followed by two
            // placeholders parses as 4.
            Integer newTabVal = new Integer(fSpacesPerTabField.getText().trim());
            if (newTabVal.intValue() != CmdWinPrefs.getTabSize())
                CmdWinPrefs.setTabSize(newTabVal.intValue());
        }
    }               
          
    /**
     * Receives the text printed by the Format and FormatSpacing queries and selects the matching
     * combo entry.
     */
    class FormatCallback implements CompletionObserver
    {
        /**
         * Matching uses substrings, so longer names are tested before their prefixes. "shortEng"
         * is checked before "shortE", and "shortE" and "shortG" before "short"; otherwise an
         * answer of "shortEng" would select index 2 or 0 instead of 6. The same ordering applies
         * to the long formats.
         */
        public void completed(int referenceNumber, Object response)
        {
            // The response is assumed to be a String. A null or empty answer leaves the panel
            // unchanged.
            String answer = (String)response;

            // nothing to do if no response from MATLAB
            if (answer == null || answer.length() == 0) {
                return;
            }
                
            // if our panel is valid (we only keep one around)...update from the callback
            if (sPrefsPanel != null) {
                // find any kind of response and set MJ UI component
                if (answer.indexOf("compact") != -1)
                    setDisplayChoiceIndex(0);
                else if (answer.indexOf("loose") != -1)
                    setDisplayChoiceIndex(1);
                else if (answer.indexOf("shortEng") != -1)
                    setFormatChoiceIndex(6);
                else if (answer.indexOf("longEng") != -1)
                    setFormatChoiceIndex(7);
                else if (answer.indexOf("shortE") != -1)
                    setFormatChoiceIndex(2);
                else if (answer.indexOf("shortG") != -1)
                    setFormatChoiceIndex(4);
                else if (answer.indexOf("short") != -1)
                    setFormatChoiceIndex(0);
                else if (answer.indexOf("longE") != -1)
                    setFormatChoiceIndex(3);
                else if (answer.indexOf("longG") != -1)
                    setFormatChoiceIndex(5);
                else if (answer.indexOf("long") != -1)
                    setFormatChoiceIndex(1);
                else if (answer.indexOf("hex") != -1)
                    setFormatChoiceIndex(8);
                else if (answer.indexOf("bank") != -1)
                    setFormatChoiceIndex(9);
                else if (answer.indexOf("+") != -1)
                    setFormatChoiceIndex(10);
                else if (answer.indexOf("rational") != -1)
                    setFormatChoiceIndex(11);
            }
        }
    }
    
    /**
     * Maps the double-array result of a feature query onto the control chosen by fCmd.
     */
    class DoubleCallback implements CompletionObserver
    {
        /**
         * One of the command codes, currently only EIGHTY_COLS.
         */
        int fCmd;
        public DoubleCallback(int cmd) { fCmd = cmd; }
        
        public void completed(int referenceNumber, Object response)
        {
            // Only element 0 is read, so a non-null answer must have at least one element.
            double[] answer = (double[])response;
            if (answer == null) 
                return;
                
            // if our panel is valid (we only keep one around)...update from the callback
            if (sPrefsPanel != null) {
                if (answer[0] == 0.0) {
                    switch (fCmd) {
                    case EIGHTY_COLS:
                        setCheckboxStateOnEventThread(fEightyColsCheckbox, false);
                    }
                }
                else {
                    switch (fCmd) {
                    case EIGHTY_COLS:
                        setCheckboxStateOnEventThread(fEightyColsCheckbox, true);
                    }
                }
            }
        }
    }
    
    /**
     * Callbacks may arrive off the event dispatch thread, so the selection is handed to
     * invokeLater there. In that case it may take effect after this method returns.
     */
    private void setFormatChoiceIndex(final int index) {
        if( SwingUtilities.isEventDispatchThread() ) {
            fFormatChoice.setSelectedIndex( index );
        } else {
            SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    fFormatChoice.setSelectedIndex( index );
                }
            } );
        }
    }
    
    /**
     * Same thread handoff as setFormatChoiceIndex, applied to the spacing combo.
     */
    private void setDisplayChoiceIndex(final int index) {
        if( SwingUtilities.isEventDispatchThread() ) {
            fDisplayChoice.setSelectedIndex( index );
        } else {
            SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    fDisplayChoice.setSelectedIndex( index );
                }
            } );
        }
    }
    
    /**
     * Same thread handoff, for any checkbox; DoubleCallback uses it for the eighty-column box.
     */
    private void setCheckboxStateOnEventThread( final MJCheckBox checkbox, final boolean state ) {
        if( SwingUtilities.isEventDispatchThread() ) {
            checkbox.setSelected( state );
        } else {
            SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    checkbox.setSelected( state );
                }
            } );
        }
    }
        
    /**
     * Returns two elements: the help map file name for the environment docs and the topic id for
     * this page.
     */
    public static String[] getHelpInfo()
    {
        String[] sArray = new String[2];
         
        sArray[0]=MLHelpServices.getMapfileName("matlab", "matlab_env");
        sArray[1]="matlab_env_commandwindow_prefs"; 
         
        return sArray;
    }
    /**
     * Lets a test drive FormatCallback without the engine. It also sets sPrefsPanel to this panel,
     * because the callback does nothing while that field is null.
     */
    private FormatCallback getFormatCallbackForUnittest() {
        if( fFormatAnswer == null ){
            fFormatAnswer = new FormatCallback();
            sPrefsPanel = this;
        }
        return fFormatAnswer;
    }

}
