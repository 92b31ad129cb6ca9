/*
 * Builds a preferences page with three titled groups: the directory-history length with a clear
 * button, checkboxes for the file browser's display options, and an auto-refresh checkbox with an
 * interval spinner. Every widget starts from the value currently stored. createPrefsPanel keeps
 * the newest panel in a static field, and commitPrefsChanges(true) later asks that panel to save.
 * savePrefs compares each widget with its stored value, writes only the differences, and tells
 * FileBrowser about auto-refresh or column changes. The auto-refresh checkbox also controls
 * whether the interval spinner and its two labels are enabled.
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
     * Holds the panel from the latest createPrefsPanel call. commitPrefsChanges saves only this
     * one, so edits made in an older panel are dropped once a newer panel exists.
     */
    private static CurrentDirectoryPrefsPanel sPrefsPanel = null;
    private MJCheckBox fTypeCheckbox;
    private MJCheckBox fLastModCheckbox;
    private MJCheckBox fSizeCheckbox;
    private MJCheckBox fDescCheckbox;
    private MJCheckBox fCommentCheckbox;
    private MJTextField fHistoryNumField;
    private MJCheckBox fAutoRefreshCheckbox;
    private MJSpinner fTimerSpinner;
    private SpinnerNumberModel fSpinnerModel;
    private MJLabel fTimerLabel;
    private MJLabel fTimerLabelEnd;
    /**
     * Loaded once when the class initializes. Every label and accessible name comes from this
     * bundle, so a missing key makes getString throw MissingResourceException while the panel is
     * being built.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");

    public CurrentDirectoryPrefsPanel() {
        setLayout(new MGridLayout(0, 1, 6, 5, 131072));
        //create history panel
        MJPanel inputPanel = new MJPanel(new BorderLayout(5, 5));
        inputPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), sRes.getString("pref.History")));
        inputPanel.setName("CwdHistoryPanel");
        inputPanel.getAccessibleContext().setAccessibleName(sRes.getString("prefacc.HistoryPanel"));
        MJPanel jpHistoryButtons = new MJPanel(new FlowLayout(FlowLayout.LEFT));
        MJLabel lHistoryNumLable = new MJLabel(sRes.getString("pref.SaveMostRecent"));
        fHistoryNumField = new MJTextField(3);
        fHistoryNumField.setName("CwdHistoryNumField");
        fHistoryNumField.getAccessibleContext().setAccessibleName(sRes.getString("pref.SaveMostRecent") + " " + sRes.getString("pref.Directories"));
        // The stored history count is shown as plain text; savePrefs parses it back and keeps the
        // stored value when the text is not an integer.
        fHistoryNumField.setText(new Integer(CwdDisplayPrefs.getNumDirectoriesToSave()).toString());
        MJLabel lDirectoryLabel = new MJLabel(sRes.getString("pref.Directories"));
        jpHistoryButtons.add(lHistoryNumLable);
        jpHistoryButtons.add(fHistoryNumField);
        jpHistoryButtons.add(lDirectoryLabel);
        MJPanel jpClearButton = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
        MJButton bClearHistoryButton = new MJButton(new ClearHistoryButtonAction());
        bClearHistoryButton.setName("ClearCwdHistoryButton");
        bClearHistoryButton.getAccessibleContext().setAccessibleName(sRes.getString("pref.ClearHistory"));
        jpClearButton.add(bClearHistoryButton);
        inputPanel.add(jpHistoryButtons, BorderLayout.WEST);
        inputPanel.add(jpClearButton, BorderLayout.EAST);

        //create browser display options
        MJPanel outputPanel = new MJPanel(new MGridLayout(0, 1, 0, 5, 65536));
        outputPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), sRes.getString("pref.BrowserDisplayOptions")));
        outputPanel.setName("BrowserOptionPanel");
        outputPanel.getAccessibleContext().setAccessibleName(sRes.getString("prefacc.BrowserOptionPanel"));
        // Each checkbox starts from its stored preference, so saving without any edits compares
        // equal everywhere and writes nothing.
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
        outputPanel.add(fTypeCheckbox);
        outputPanel.add(fSizeCheckbox);
        outputPanel.add(fLastModCheckbox);
        outputPanel.add(fDescCheckbox);
        outputPanel.add(fCommentCheckbox);
        //Timer Panel
        fAutoRefreshCheckbox = new MJCheckBox(sRes.getString("pref.AutoRefresh"), CurrentDirectoryPrefs.isAutoRefreshEnabled());
        fAutoRefreshCheckbox.setName("AutoRefreshCheckbox");
        fAutoRefreshCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("pref.AutoRefresh"));
        // Toggling auto-refresh enables or disables the interval controls at once; nothing is
        // stored until savePrefs runs.
        fAutoRefreshCheckbox.addItemListener(new ItemListener() {
                                                public void itemStateChanged(ItemEvent e) {
                                                    setTimerSpinnerEnabled();
                                                }
                                            });

        MJPanel jpTimer = new MJPanel();
        jpTimer.setName("TimerSpinnerPanel");
        jpTimer.setBorder(BorderFactory.createEmptyBorder(0, 18, 0, 0));
        fTimerLabel = new MJLabel(sRes.getString("prefs.timerspinner.labela"));
        fTimerLabel.setName("TimerLabelStart");
        fTimerLabelEnd = new MJLabel(sRes.getString("prefs.timerspinner.labelb"));
        fTimerLabelEnd.setName("TimerLabelEnd");
        // The spinner allows whole numbers from 1 to 1000 in steps of 1.
        Integer min = new Integer(1);
        Integer max = new Integer(1000);
        Integer increment = new Integer(1);
        // The stored interval is the starting value (2 when unset). A stored value outside 1 to
        // 1000 makes the SpinnerNumberModel constructor throw IllegalArgumentException.
        fSpinnerModel = new SpinnerNumberModel(new Integer(CurrentDirectoryPrefs.getTimerSize()),
                                               min,
                                               max,
                                               increment);

        fTimerSpinner = new MJSpinner(fSpinnerModel);
        fTimerSpinner.setName("TimerSizeSpinner");
        JSpinner.NumberEditor numberEditor = new JSpinner.NumberEditor(fTimerSpinner);
        fTimerSpinner.setEditor(numberEditor);
        numberEditor.getAccessibleContext().setAccessibleName(sRes.getString("acc.AutoSaveTime"));
        // The editor text is read-only, so the value changes only through the spinner arrows and
        // always stays within the model's bounds.
        numberEditor.getTextField().setEditable(false);
        JFormattedTextField tf;
        tf = numberEditor.getTextField();
        tf.setBackground(SystemColor.window);
        tf.setForeground(SystemColor.windowText);
        tf.setBorder(null);
        tf.getAccessibleContext().setAccessibleName(sRes.getString("prefs.timerspinner.labela") + sRes.getString("prefs.timerspinner.labelb"));
        jpTimer.add(fTimerLabel);
        jpTimer.add(fTimerSpinner);
        jpTimer.add(fTimerLabelEnd);
        // Must run after fTimerLabel, fTimerSpinner and fTimerLabelEnd exist, because it touches
        // all three. It sets their starting enabled state to match the checkbox, since the
        // listener fires only on later changes.
        setTimerSpinnerEnabled();
        MJPanel autoRefreshPanel = new MJPanel(new MGridLayout(0, 1, 0, 0, 65536));
        autoRefreshPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), sRes.getString("pref.AutoRefreshGroup")));
        autoRefreshPanel.add(fAutoRefreshCheckbox);
        autoRefreshPanel.add(jpTimer);
        autoRefreshPanel.setName("GeneralPanel");
        autoRefreshPanel.getAccessibleContext().setAccessibleName(sRes.getString("prefacc.GeneralPanel"));
        // The groups stack in this order: history, display options, then auto-refresh.
        add(inputPanel);
        add(outputPanel);
        add(autoRefreshPanel);
    }

    /**
     * Each call builds a fresh panel from the current stored values and replaces the static
     * reference. That reference is the only panel commitPrefsChanges can save.
     */
    public static MJPanel createPrefsPanel() {
        if (sPrefsPanel != null)
            sPrefsPanel = null;
        sPrefsPanel = new CurrentDirectoryPrefsPanel();
        sPrefsPanel.getAccessibleContext().setAccessibleName(sRes.getString("prefacc.PrefPanel"));
        sPrefsPanel.setName("CurrentDirectoryPrefsPanel");
        return sPrefsPanel;
    }

    /**
     * Writes a setting only when its widget differs from what is stored, so an untouched panel
     * performs no writes and calls nothing on FileBrowser.
     */
    private void savePrefs() {
        int iNumDirsToSave;
        boolean bShowFileType,
                bShowFileSize,
                bShowLastMod,
                bShowDesc,
                bShowComment,
                bColChange = false,
                autoRefreshEnabled;


        // Text that does not parse as an int keeps the stored history length.
        try {
            // For example, text "20" with 10 stored calls setNumDirToSave(20). Text "abc" throws
            // NumberFormatException inside new Integer and is ignored. Any integer that parses,
            // including 0 or a negative number, is passed on unchanged.
            if ((iNumDirsToSave = new Integer(fHistoryNumField.getText()).intValue()) != CwdDisplayPrefs.getNumDirectoriesToSave())
                CwdDisplayPrefs.setNumDirToSave(iNumDirsToSave);
        } catch (NumberFormatException e) {
        }

        // Only the four column flags set bColChange. The comment-block flag below does not,
        // because it is not among the values handed to FileBrowser.setDisplayedColumns.
        if ((bShowFileType = fTypeCheckbox.isSelected()) != CurrentDirectoryPrefs.getShowFileTypes()) {
            CurrentDirectoryPrefs.setShowFileTypes(bShowFileType);
            bColChange = true;
        }
        if ((bShowFileSize = fSizeCheckbox.isSelected()) != CurrentDirectoryPrefs.getShowFileSizes()) {
            CurrentDirectoryPrefs.setShowFileSizes(bShowFileSize);
            bColChange = true;
        }
        if ((bShowLastMod = fLastModCheckbox.isSelected()) != CurrentDirectoryPrefs.getShowLastModified()) {
            CurrentDirectoryPrefs.setShowLastModified(bShowLastMod);
            bColChange = true;
        }
        if ((bShowDesc = fDescCheckbox.isSelected()) != CurrentDirectoryPrefs.getShowDescriptions()) {
            CurrentDirectoryPrefs.setShowDescriptions(bShowDesc);
            bColChange = true;
        }
        // This flag is only stored; no FileBrowser call follows it.
        if ((bShowComment = fCommentCheckbox.isSelected()) != CurrentDirectoryPrefs.getShowCommentBlock()) {
            CurrentDirectoryPrefs.setShowCommentBlock(bShowComment);
        }
        if((autoRefreshEnabled = fAutoRefreshCheckbox.isSelected()) != CurrentDirectoryPrefs.isAutoRefreshEnabled())
        {
            // Besides storing the flag, FileBrowser is notified of the new state directly.
            CurrentDirectoryPrefs.setAutofresh(autoRefreshEnabled);
            FileBrowser.setAutoRefreshPreference(autoRefreshEnabled);
        }

        int intervalSeconds;
        // The spinner value is stored even when auto-refresh is unchecked and the spinner is
        // disabled. No FileBrowser call is made for an interval change here.
        if ((intervalSeconds = fSpinnerModel.getNumber().intValue()) != CurrentDirectoryPrefs.getTimerSize())
            CurrentDirectoryPrefs.setTimerSize(intervalSeconds);

        // All four column values go to FileBrowser, not just the changed ones. Each was read from
        // its checkbox in the if conditions above, so unchanged columns resend their current
        // state.
        if (bColChange == true) {
            FileBrowser.setDisplayedColumns(bShowDesc, bShowLastMod, bShowFileType, bShowFileSize);
        }
    }

    /**
     * Does nothing when saveChanges is false or when no panel has been created yet.
     */
    public static void commitPrefsChanges(boolean saveChanges) {
        if (saveChanges && sPrefsPanel != null)
            sPrefsPanel.savePrefs();
    }

    /**
     * All three controls follow the checkbox: unchecking auto-refresh greys out the spinner and
     * both labels, and checking it enables them again.
     */
    private void setTimerSpinnerEnabled() {
        fTimerLabel.setEnabled(fAutoRefreshCheckbox.isSelected());
        fTimerSpinner.setEnabled(fAutoRefreshCheckbox.isSelected());
        fTimerLabelEnd.setEnabled(fAutoRefreshCheckbox.isSelected());
    }

    /**
     * Asks for confirmation before clearing the directory history; only a Yes answer clears it,
     * while No or closing the dialog leaves the history as it is.
     */
    private class ClearHistoryButtonAction extends MJAbstractAction {
        public ClearHistoryButtonAction() {
            super(sRes.getString("pref.ClearHistory"));
        }

        public void actionPerformed(ActionEvent e) {
            int option = JOptionPane.showConfirmDialog(getFrame(e),
                                                       sRes.getString("pref.ClearDirectories.message"),
                                                       sRes.getString("pref.ClearDirectories.title"),
                                                       JOptionPane.YES_NO_OPTION,
                                                       JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.YES_OPTION) {
                // The history is cleared at once, independent of savePrefs and of whether the
                // preferences are later saved or cancelled; the history-length field is not
                // changed.
                CwdDisplay.clearCwdDisplays();
            }
        }
    }

    /**
     * Returns two strings: the map file name that MLHelpServices gives for "matlab" and
     * "matlab_env", followed by the topic id for this page.
     */
    public static String[] getHelpInfo() {
        String helpInfo[] = {MLHelpServices.getMapfileName("matlab", "matlab_env"),
                             "matlab_env_currentdirectory_prefs"};
        return helpInfo;
    }
}
