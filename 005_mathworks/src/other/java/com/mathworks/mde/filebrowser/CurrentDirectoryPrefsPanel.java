/*
 * Builds the Current Directory preferences page as three titled groups: directory history,
 * displayed columns, and auto-refresh with its timer. The controls are filled from CwdDisplayPrefs
 * and CurrentDirectoryPrefs when the panel is constructed. Nothing is written until
 * commitPrefsChanges(true) runs savePrefs on the panel last made by createPrefsPanel. savePrefs
 * compares each control with its stored value, writes only the differences, and pushes column and
 * auto-refresh changes to FileBrowser. The clear-history button is separate: it acts at once after
 * a confirmation dialog, whether or not the page is later committed.
 */
package com.mathworks.mde.filebrowser;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.cwd.CwdDisplay;
import com.mathworks.mlwidgets.cwd.CwdDisplayPrefs;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class CurrentDirectoryPrefsPanel extends MJPanel {

    /**
     * These controls hold the user's unsaved choices. savePrefs reads them back when the page is
     * committed.
     */
    private MJCheckBox fTypeCheckbox;
    private MJCheckBox fLastModCheckbox;
    private MJCheckBox fSizeCheckbox;
    private MJCheckBox fDescCheckbox;
    private MJCheckBox fCommentCheckbox;
    /**
     * Free text, three columns wide. savePrefs parses it as an integer.
     */
    private MJTextField fHistoryNumField;
    private MJCheckBox fAutoRefreshCheckbox;
    private MJSpinner fTimerSpinner;
    /**
     * Kept as a field so savePrefs can read the spinner's value as a number.
     */
    private SpinnerNumberModel fSpinnerModel;
    private MJLabel fTimerLabel;
    private MJLabel fTimerLabelEnd;

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");

    public CurrentDirectoryPrefsPanel() {
        setLayout(new MGridLayout(0, 1, 6, 5, 131072));

        MJPanel historyPanel = new MJPanel(new BorderLayout(5, 5));
        historyPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), sRes.getString("pref.History")));
        historyPanel.setName("CwdHistoryPanel");
        historyPanel.getAccessibleContext().setAccessibleName(sRes.getString("prefacc.HistoryPanel"));

        MJPanel historyInputPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
        MJLabel saveLabel = new MJLabel(sRes.getString("pref.SaveMostRecent"));
        fHistoryNumField = new MJTextField(3);
        fHistoryNumField.setName("CwdHistoryNumField");
        fHistoryNumField.getAccessibleContext().setAccessibleName(sRes.getString("pref.SaveMostRecent") + " " + sRes.getString("pref.Directories"));
        // Shows the stored history length as text. savePrefs converts it back to a number.
        fHistoryNumField.setText((new Integer(CwdDisplayPrefs.getNumDirectoriesToSave())).toString());
        MJLabel directoriesLabel = new MJLabel(sRes.getString("pref.Directories"));
        historyInputPanel.add(saveLabel);
        historyInputPanel.add(fHistoryNumField);
        historyInputPanel.add(directoriesLabel);

        MJPanel clearPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
        MJButton clearHistoryButton = new MJButton(new ClearHistoryButtonAction());
        clearHistoryButton.setName("ClearCwdHistoryButton");
        clearHistoryButton.getAccessibleContext().setAccessibleName(sRes.getString("pref.ClearHistory"));
        clearPanel.add(clearHistoryButton);

        historyPanel.add(historyInputPanel, BorderLayout.WEST);
        historyPanel.add(clearPanel, BorderLayout.EAST);

        MJPanel displayOptionsPanel = new MJPanel(new MGridLayout(0, 1, 0, 5, 65536));
        displayOptionsPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), 
                sRes.getString("pref.BrowserDisplayOptions")));
        displayOptionsPanel.setName("BrowserOptionPanel");
        displayOptionsPanel.getAccessibleContext().setAccessibleName(sRes.getString("prefacc.BrowserOptionPanel"));

        // Each checkbox starts from the cached CurrentDirectoryPrefs value. The order in which
        // they are added below sets their top-to-bottom order.
        fTypeCheckbox = new MJCheckBox(sRes.getString("pref.ShowFileTypes"), CurrentDirectoryPrefs.getShowFileTypes());
        fTypeCheckbox.setName("ShowFileTypeCheckbox");
        fTypeCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("pref.ShowFileTypes"));
        fSizeCheckbox = new MJCheckBox(sRes.getString("pref.ShowFileSize"), CurrentDirectoryPrefs.getShowFileSizes());
        fSizeCheckbox.setName("ShowFileSizeCheckbox");
        fSizeCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("pref.ShowFileSize"));
        fLastModCheckbox = new MJCheckBox(sRes.getString("pref.ShowLastModifiedDate"), CurrentDirectoryPrefs.getShowLastModified());
        fLastModCheckbox.setName("ShowLastModCheckbox");
        fLastModCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("pref.ShowLastModifiedDate"));
        fDescCheckbox = new MJCheckBox(sRes.getString("pref.ShowMFileDescriptions"), CurrentDirectoryPrefs.getShowDescriptions());
        fDescCheckbox.setName("ShowDescCheckbox");
        fDescCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("pref.ShowMFileDescriptions"));
        fCommentCheckbox = new MJCheckBox(sRes.getString("pref.ShowMFileComments"), CurrentDirectoryPrefs.getShowCommentBlock());
        fCommentCheckbox.setName("ShowCommentCheckbox");
        fCommentCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("pref.ShowMFileComments"));
        displayOptionsPanel.add(fTypeCheckbox);
        displayOptionsPanel.add(fSizeCheckbox);
        displayOptionsPanel.add(fLastModCheckbox);
        displayOptionsPanel.add(fDescCheckbox);
        displayOptionsPanel.add(fCommentCheckbox);

        fAutoRefreshCheckbox = new MJCheckBox(sRes.getString("pref.AutoRefresh"), CurrentDirectoryPrefs.isAutoRefreshEnabled());
        fAutoRefreshCheckbox.setName("AutoRefreshCheckbox");
        fAutoRefreshCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("pref.AutoRefresh"));
        // Enables or disables the timer row as soon as the box is toggled, before anything is
        // saved.
        fAutoRefreshCheckbox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent event) {
                    setTimerSpinnerEnabled();
                }
            });

        MJPanel timerPanel = new MJPanel();
        timerPanel.setName("TimerSpinnerPanel");
        // The 18-pixel left inset indents the timer row beneath the auto-refresh checkbox.
        timerPanel.setBorder(BorderFactory.createEmptyBorder(0, 18, 0, 0));
        fTimerLabel = new MJLabel(sRes.getString("prefs.timerspinner.labela"));
        fTimerLabel.setName("TimerLabelStart");
        fTimerLabelEnd = new MJLabel(sRes.getString("prefs.timerspinner.labelb"));
        fTimerLabelEnd.setName("TimerLabelEnd");
        // Bounds 1 to 1000, step 1. SpinnerNumberModel throws IllegalArgumentException if the
        // stored timer value lies outside this range, so a stored value such as 0 would make
        // construction fail.
        Integer minValue = new Integer(1);
        Integer maxValue = new Integer(1000);
        Integer stepSize = new Integer(1);

        fSpinnerModel = new SpinnerNumberModel(new Integer(CurrentDirectoryPrefs.getTimerSize()), minValue, maxValue, stepSize);
        fTimerSpinner = new MJSpinner(fSpinnerModel);
        fTimerSpinner.setName("TimerSizeSpinner");
        JSpinner.NumberEditor editor = new JSpinner.NumberEditor(fTimerSpinner);
        fTimerSpinner.setEditor(editor);
        editor.getAccessibleContext().setAccessibleName(sRes.getString("acc.AutoSaveTime"));
        // With the text uneditable, the value changes only through the spinner arrows, so it stays
        // within the model's bounds. The next lines set the window colors so the read-only field
        // is drawn with the normal window background and text colors.
        editor.getTextField().setEditable(false);
        JFormattedTextField textField = (editor).getTextField();
        textField.setBackground(SystemColor.window);
        textField.setForeground(SystemColor.windowText);
        textField.setBorder(null);
        textField.getAccessibleContext().setAccessibleName(sRes.getString("prefs.timerspinner.labela") + sRes.getString("prefs.timerspinner.labelb"));
        timerPanel.add(fTimerLabel);
        timerPanel.add(fTimerSpinner);
        timerPanel.add(fTimerLabelEnd);
        // Sets the initial enabled state of the timer row from the stored auto-refresh value. It
        // must come after the three timer controls exist, because it dereferences them.
        setTimerSpinnerEnabled();

        MJPanel generalPanel = new MJPanel(new MGridLayout(0, 1, 0, 0, 65536));
        generalPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), 
                sRes.getString("pref.AutoRefreshGroup")));
        generalPanel.add(fAutoRefreshCheckbox);
        generalPanel.add(timerPanel);
        generalPanel.setName("GeneralPanel");
        generalPanel.getAccessibleContext().setAccessibleName(sRes.getString("prefacc.GeneralPanel"));

        add(historyPanel);
        add(displayOptionsPanel);
        add(generalPanel);
   }

    /**
     * The most recent panel from createPrefsPanel. It is the only one commitPrefsChanges saves.
     */
    private static CurrentDirectoryPrefsPanel sPrefsPanel = null;

    /**
     * Create a Current Directory preferences panel.
     */
    public static MJPanel createPrefsPanel() {
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        // Every call builds a fresh panel from the current stored values and replaces the static
        // reference. Edits on an earlier panel are then no longer reachable by commitPrefsChanges.
        sPrefsPanel = new CurrentDirectoryPrefsPanel();
        sPrefsPanel.getAccessibleContext().setAccessibleName(sRes.getString("prefacc.PrefPanel"));
        sPrefsPanel.setName("CurrentDirectoryPrefsPanel");
        return sPrefsPanel;
    }
    /**
     * Save the current preferences into the prefs system.
     */
    private void savePrefs() {
        // Only the four column checkboxes set this flag. Changes to history length, comment block,
        // auto-refresh or timer do not trigger a column update.
        boolean fileListChanged = false;

        // Empty or non-numeric text keeps the stored history length. Negative numbers are passed
        // on as given.
        int newNumDir;
        try {
            // Integer(String) parses like parseInt, so surrounding spaces count as non-numeric.
            // For example, " 12" keeps the stored length, while "12" becomes 12.
            newNumDir = (new Integer(fHistoryNumField.getText())).intValue();
        } catch (NumberFormatException e) {
            newNumDir = CwdDisplayPrefs.getNumDirectoriesToSave();
        }
        // Writes only when the value differs, so an untouched field causes no write.
        if (CwdDisplayPrefs.getNumDirectoriesToSave() != newNumDir) {
            CwdDisplayPrefs.setNumDirToSave(newNumDir);
        }

        boolean newShowTypes = fTypeCheckbox.isSelected();
        if (CurrentDirectoryPrefs.getShowFileTypes() != newShowTypes) {
            CurrentDirectoryPrefs.setShowFileTypes(newShowTypes);
            fileListChanged = true;
        }

        boolean newShowSizes = fSizeCheckbox.isSelected();
        if (CurrentDirectoryPrefs.getShowFileSizes() != newShowSizes) {
            CurrentDirectoryPrefs.setShowFileSizes(newShowSizes);
            fileListChanged = true;
        }

        boolean newShowLastModified = fLastModCheckbox.isSelected();
        if (CurrentDirectoryPrefs.getShowLastModified() != newShowLastModified) {
            CurrentDirectoryPrefs.setShowLastModified(newShowLastModified);
            fileListChanged = true;
        }

        boolean newShowDescriptions = fDescCheckbox.isSelected();
        if (CurrentDirectoryPrefs.getShowDescriptions() != newShowDescriptions) {
            CurrentDirectoryPrefs.setShowDescriptions(newShowDescriptions);
            fileListChanged = true;
        }

        // Saved, but it does not set fileListChanged, so FileBrowser is not told about this change
        // here.
        boolean newCommentBlock = fCommentCheckbox.isSelected();
        if (CurrentDirectoryPrefs.getShowCommentBlock() != newCommentBlock) {
            CurrentDirectoryPrefs.setShowCommentBlock(newCommentBlock);
        }

        boolean newAutoRefresh = fAutoRefreshCheckbox.isSelected();
        // An auto-refresh change is both stored and applied to the running FileBrowser right away.
        if (CurrentDirectoryPrefs.isAutoRefreshEnabled() != newAutoRefresh) {
            CurrentDirectoryPrefs.setAutofresh(newAutoRefresh);
            FileBrowser.setAutoRefreshPreference(newAutoRefresh);
         }

        // Read from the model, so the value is always within 1 to 1000. A change is only stored;
        // FileBrowser is not notified here.
        int newTimerSize = fSpinnerModel.getNumber().intValue();
        if (CurrentDirectoryPrefs.getTimerSize() != newTimerSize) {
            CurrentDirectoryPrefs.setTimerSize(newTimerSize);
        }

        // Passes all four current flags, not just the changed one, in the order descriptions,
        // last-modified, types, sizes, which differs from the checkbox order. For example,
        // unchecking only sizes from the defaults calls it with (true, true, true, false).
        if (fileListChanged) {
            FileBrowser.setDisplayedColumns(newShowDescriptions, newShowLastModified,
                                            newShowTypes, newShowSizes);
        }
    }


    /**
     * Save preferences if save parameter is true.
     */
    public static void commitPrefsChanges(boolean save) {
        // When save is false, or when no panel has been created, nothing is written and the
        // panel's edits are dropped.
        if (save && sPrefsPanel != null) {
            sPrefsPanel.savePrefs();
        }
    }

    /**
     * Make the label and spinner field on the Preferences Dialog to Adjust Timer Grayed out or Enabled
     */
    private void setTimerSpinnerEnabled() {
        // The label, the spinner and the trailing label all follow the checkbox state together.
        fTimerLabel.setEnabled(fAutoRefreshCheckbox.isSelected());
        fTimerSpinner.setEnabled(fAutoRefreshCheckbox.isSelected());
        fTimerLabelEnd.setEnabled(fAutoRefreshCheckbox.isSelected());
    }

    /**
     * <B>Description:</B> Action for clearing the directory history
     * of the CwdDisplay.
     */
    private class ClearHistoryButtonAction
    extends MJAbstractAction {
        public ClearHistoryButtonAction() {
            // The action's name comes from the resource bundle and becomes the button's text.
            super(sRes.getString("pref.ClearHistory"));
        }

        // Display a confirmation dialog and then clear all the history stored
        public void actionPerformed(ActionEvent event) {
            // The dialog is parented on the frame found from the event's source.
            int answer = JOptionPane.showConfirmDialog(MJAbstractAction.getFrame(event),
                    sRes.getString("pref.ClearDirectories.message"),
                    sRes.getString("pref.ClearDirectories.title"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (answer == JOptionPane.YES_OPTION) {
                // Clears the history immediately, not at commit time. The history-length field and
                // its stored count are left unchanged.
                CwdDisplay.clearCwdDisplays();
            }
        }
    }

    /**
     * Returns a two-element array: the help map file name for the "matlab" and "matlab_env" pair,
     * and the topic id for this page.
     */
    public static String[] getHelpInfo() {
        return new String[] {MLHelpServices.getMapfileName("matlab", "matlab_env"),
                             "matlab_env_currentdirectory_prefs"};
    }
}
