package com.mathworks.toolbox.matlab.guide.serialization;

import com.jgoodies.forms.factories.Borders;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class MfileOverwriteDialog {

    private static final ResourceBundle SRES = ResourceBundle.getBundle("com.mathworks.toolbox.matlab.guide.resources.RES_Layout");

    /**
     * Displays a warning dialog that appears when a
     * user-editable on-disk resource is about to be overwritten.
     * Includes buttons for overwriting (replacing) or appending.  
     * @param parent The Frame or Dialog that acts as the parent of the dialog
     * @param mFileShortName  The short name (no path) of the file to overwrite; used
     *        in the dialog text
     * @return int the index of the chosen option
     */
    public static int showOverwriteDialog(Component parent, String mFileShortName) {
    	String basicStr = SRES.getString("overwrite.message");
    	Object[] msgArgs = new Object[] {mFileShortName};
    	// MessageFormat puts mFileShortName in place of {0} in the resource text. Single quotes in
    	// that text are MessageFormat quote characters, so a literal apostrophe must be written as
    	// two.
    	String messageStr = MessageFormat.format(basicStr, msgArgs);
    	String title =  SRES.getString("overwrite.title");
    	
    	String replaceButtonStr = SRES.getString("button.replace");
    	String appendButtonStr = SRES.getString("button.append");
    	String cancelButtonStr = SRES.getString("button.cancel");
    	Object[] optionsList = { replaceButtonStr, appendButtonStr, 
    								cancelButtonStr };
    	// With an options array the result is the position of the chosen button: 0 replace, 1
    	// append, 2 cancel. These happen to equal YES_OPTION, NO_OPTION and CANCEL_OPTION.
    	// Reordering optionsList changes what callers receive. Replace is the initially focused
    	// button.
    	int response = MJOptionPane.showOptionDialog(parent, messageStr, title,
    											JOptionPane.YES_NO_CANCEL_OPTION,
    											JOptionPane.WARNING_MESSAGE, 
    											null, 
    											optionsList, 
    											replaceButtonStr);
    	
    	return response;
    	
      }
    
    
    /**
     * Displays a warning dialog that appears when a
     * user tries to save a file that's not writable.
     * 
     * @param parent The Frame or Dialog that acts as the parent of the dialog
     * @param nFiles 2 selects the message for two read-only files, anything else
     *        the message for one file.
     * @param fileName The file without a path to put in the text message
     * @return int the index of the chosen option
     */
    public static int showSaveReadOnly(Component parent, int nFiles, String fileName) {
    	String messageStr;
    	String basicStr;
    	// Only exactly 2 picks the two-file text; 0, 1, negative and larger counts all get the
    	// one-file text.
    	if (nFiles == 2) {
    		basicStr = SRES.getString("overwrite.readOnlyTwoFiles");
    	} else {
    		basicStr = SRES.getString("overwrite.readOnlyOneFile");
    	}
    	// Both message texts get the same single argument, so the two-file text can only name one
    	// file.
    	Object[] msgArgs = new Object[] {fileName};
    	messageStr = MessageFormat.format(basicStr, msgArgs);
    	String title =  SRES.getString("overwrite.title");
    	
    	String saveAsButtonStr = SRES.getString("button.save_as");
    	String overwriteButtonStr = SRES.getString("button.overwrite");
    	String cancelButtonStr = SRES.getString("button.cancel");
    	Object[] optionsList = { saveAsButtonStr, overwriteButtonStr, 
    								cancelButtonStr };
    	// Returns 0 for save as, 1 for overwrite, 2 for cancel, by position in optionsList. Save
    	// as is the initially focused button.
    	int response = MJOptionPane.showOptionDialog(parent, messageStr, title,
    											JOptionPane.YES_NO_CANCEL_OPTION,
    											JOptionPane.WARNING_MESSAGE, 
    											null, 
    											optionsList, 
    											saveAsButtonStr);
    	
    	return response;
    	
      }
    
    /**
     * Display a question before saving, exporting or other activity
     * where we alert the user to a rewrite of the M code.
     * A "Don't show this again" check box stores its inverted state
     * in the pref named prefName once the user picks Yes or No.
     * Closing the dialog without a choice returns CANCEL_OPTION.
     * @param parent The component that acts as the parent of the dialog
     * @param prefName The name of the pref to store the "Don't show this again" result in
     * @return int YES_OPTION, NO_OPTION or CANCEL_OPTION
     */
    public static int showSaveProceed(Component parent, String prefName) {
		String myMessageStr;
		// Any other prefName, including null, gets the export message.
		if ("LayoutActivate".equals(prefName)) {
			myMessageStr = SRES.getString("overwrite.activate");
		} else if ("LayoutChangeDefaultCallback".equals(prefName)) {
			myMessageStr = SRES.getString("overwrite.changedefaultcallback");
		} else {
			myMessageStr = SRES.getString("overwrite.export");
		}
    	// Use a JOptionPane so it can hold a check box below the message.
    	// The check box listener stores its state as the pane's input value,
		// which is read with getInputValue() after the dialog is closed.
    	final JOptionPane optionPane = new JOptionPane();
    	String dontShowAgainStr = SRES.getString("overwrite.noShowAgain");
    	MJCheckBox dontShowCheckBox = new MJCheckBox(dontShowAgainStr);
    	// The input value becomes a Boolean only when the box is clicked. Otherwise it keeps
    	// JOptionPane's initial non-Boolean value and no pref is written. Checking and then
    	// unchecking leaves Boolean false, so the pref is then written as true.
    	dontShowCheckBox.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent ae) {
    			MJCheckBox cb = (MJCheckBox)ae.getSource();
    			optionPane.setInputValue(Boolean.valueOf(cb.isSelected()));
    		}
    	});
    	// Put some space above and below the check box.
    	MJPanel checkPanel = new MJPanel(new BorderLayout());
    	checkPanel.setBorder(Borders.createEmptyBorder("8dlu, 0dlu, 8dlu, 0dlu"));
    	checkPanel.add(dontShowCheckBox, BorderLayout.WEST);
    	Object[] messageParts = new Object[] {
    	   myMessageStr, checkPanel
    	};
    	// Assemble the contents of the message.
    	// Popup as a question with Yes and No buttons.
    	optionPane.setMessage(messageParts);
    	optionPane.setMessageType(JOptionPane.QUESTION_MESSAGE);
    	optionPane.setOptionType(JOptionPane.YES_NO_OPTION);

        JDialog dlg = optionPane.createDialog(parent, SRES.getString("overwrite.title"));
        // This will not return until the user makes a selection.
        dlg.setVisible(true);
        // Get the value the user chose.
        Object value = optionPane.getValue();
        int answer;
        // Closing the window leaves the value null rather than an Integer, which is reported as
        // CANCEL_OPTION and skips the pref.
        if ((value != null) && (value instanceof Integer)) {
        	answer = ((Integer)value).intValue();
        	// If they said "Don't show again", store the value.
        	if (optionPane.getInputValue() instanceof Boolean){
        		// The stored pref is the inverse of the box: checking "Don't show this again"
        		// stores false. It is written for both Yes and No.
        		Prefs.setBooleanPref(prefName, !((Boolean)optionPane.getInputValue()).booleanValue());
        	}
        } else {
        	answer = JOptionPane.CANCEL_OPTION;
        }
        // The dialog is disposed only after getValue and getInputValue have been read.
        dlg.dispose();
        return answer;
	}
		
}
