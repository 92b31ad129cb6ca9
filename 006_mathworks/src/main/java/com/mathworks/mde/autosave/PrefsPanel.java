/*
 * Builds the Swing panel for the autosave preferences and links it to the stored settings read and
 * written through AutoSaveUtils. The constructor fills each control from the current preferences.
 * Listeners on the master checkbox and on the two radio-button pairs keep the enabled state of the
 * other controls in step with the choices. The static methods work on the panel most recently
 * returned by createPrefsPanel. Before one exists, validatePrefsPanel returns true and
 * commitPrefsChanges does nothing. validateOptions checks a custom autosave directory by creating
 * and removing a test directory or file. saveOptions normalizes the extensions and writes all
 * settings only when one of them differs from what is stored.
 */
package com.mathworks.mde.autosave;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.AdjacentButton;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.dialog.MJFolderChooser;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.SpinnerNumberModel;

/**
 * This class defines a panel for Auto Save preferences.
 */

public class PrefsPanel extends MJPanel
{
    /** The most recently created preference panel. */
    private static PrefsPanel sPrefsPanel = null;

    /**
     * Master switch: its listener calls setCompsEnabled, so clearing it disables every other
     * control in the panel.
     */
    private MJCheckBox     fAutoSaveOnCheckbox;    /** autosave on? */
    private MJCheckBox     fSaveUntitledCheckbox;  /** save Untitled files? */
    private MJLabel        fSaveIntLabel;          /** save timer interval */
    private MJSpinner      fSaveIntSpinner;        /** save timer interval */
    private MJLabel        fSaveIntMinsLabel;      /** save timer interval */
    /**
     * fReplaceExtButton and fAppendExtButton share one ButtonGroup and start with opposite states,
     * so one is selected; that one decides which of the two extension fields is editable.
     */
    private MJRadioButton  fReplaceExtButton;      /** replace orig ext */
    private MJRadioButton  fAppendExtButton;       /** append new ext */
    /**
     * The two location buttons also share a ButtonGroup. Selecting fOtherDirButton enables the
     * directory field and browse button, and it is the only case in which validateOptions checks
     * the directory.
     */
    private MJRadioButton  fCurrentDirButton;      /** source file dir */
    private MJRadioButton  fOtherDirButton;        /** specific dir */
    private MJTextField    fReplaceTextField;      /** replace ext text */
    private MJTextField    fAppendTextField;       /** append ext text */
    private MJTextField    fOtherDirTextField;     /** specify dir... */
    /**
     * Declared as MJButton but assigned an AdjacentButton built with fOtherDirTextField. Its
     * action listener also receives the folder chooser's result.
     */
    private MJButton       fOtherDirBrowseButton;  /** browse button */
    private MJCheckBox     fAutoDeleteFiles;       /** delete autosav files? */
    
    /** Private constructor; instances are made by createPrefsPanel. */
    private PrefsPanel()
    {
        // compY is the vertical gap and bottom inset, and hSpace the horizontal gap and side
        // inset. Every group's constraints reuse them, so the spacing matches across groups.
        int compY = 5, hSpace = 6;
        final MJPanel panel = new MJPanel(new MGridLayout(5, 1, hSpace, compY));
        panel.setName("AutoSave");

        // save on group
        final MJPanel saveOnGroup = new MJPanel(new GridBagLayout());
        // gbcSave serves both saveOnGroup and saveOptionsGroup and is changed in place before each
        // add. Fields that are never reset, such as gridy 0 and gridheight 1, carry over, which
        // puts all the interval and untitled controls in a single row.
        GridBagConstraints gbcSave = new GridBagConstraints();
        gbcSave.gridx      = 0;
        gbcSave.gridy      = 0;
        gbcSave.gridheight = 1;
        gbcSave.gridwidth  = 1;
        gbcSave.weightx    = 1;
        gbcSave.weighty    = 0;
        gbcSave.anchor     = GridBagConstraints.WEST;
        gbcSave.fill       = GridBagConstraints.HORIZONTAL;
        gbcSave.insets     = new Insets(0, hSpace, compY, hSpace);
        // check box
        fAutoSaveOnCheckbox = new MJCheckBox(AutoSaveUtils.intlString("pref.backup.AutoSaveOn"));
        fAutoSaveOnCheckbox.setName("AutoSaveOnCheckbox");
        // The initial state is set before the listener is added, so no item event fires during
        // construction. setCompsEnabled touches fields that are still unassigned at this point and
        // would hit null references if called now; createPrefsPanel calls it after construction
        // instead.
        fAutoSaveOnCheckbox.setSelected(AutoSaveUtils.isAutoSaveOn());
        fAutoSaveOnCheckbox.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    setCompsEnabled();
                }
            });
        saveOnGroup.add(fAutoSaveOnCheckbox, gbcSave);

        // save options group
        final MJPanel saveOptionsGroup = new MJPanel(new GridBagLayout());
        saveOptionsGroup.setBorder(BorderFactory.createTitledBorder(
                                       BorderFactory.createEtchedBorder(),
                                       AutoSaveUtils.intlString("pref.backup.AutoSaveOptions")));
        saveOptionsGroup.setName("SaveOptionsGroupbox");

        //Save intervals label
	    fSaveIntLabel = new MJLabel(AutoSaveUtils.intlString("pref.backup.AutoSaveInt"));
	    fSaveIntLabel.setName("AutoSaveIntLabel");
	    gbcSave.gridx   = 0;
	    gbcSave.weightx = 0;
	    gbcSave.insets  = new Insets(0, hSpace, compY, hSpace);
	    saveOptionsGroup.add(fSaveIntLabel, gbcSave);

	    // save interval spinner.
        fSaveIntSpinner = new MJSpinner(new SpinnerNumberModel(AutoSaveUtils.getAutoSaveInt(), 1, 120, 1));
        // The model above limits the interval to 1 through 120 minutes in steps of 1.
        // SpinnerNumberModel throws IllegalArgumentException when its initial value lies outside
        // that range, so construction depends on the stored interval being within it.
        fSaveIntSpinner.setName("AutoSaveInt");
        fSaveIntSpinner.setDefaultEditorAccessibleName("Autosave time interval spinner");
        gbcSave.gridx = 1;
        gbcSave.fill  = GridBagConstraints.HORIZONTAL;
        saveOptionsGroup.add(fSaveIntSpinner, gbcSave);

        // minutes label
	    fSaveIntMinsLabel = new MJLabel(AutoSaveUtils.intlString("pref.backup.AutoSaveMins"));
	    fSaveIntMinsLabel.setName("AutoSaveMinsLabel");
	    gbcSave.gridx   = 2;
	    gbcSave.fill    = GridBagConstraints.NONE;
	    gbcSave.anchor  = GridBagConstraints.WEST;
        // Column 2 takes spare width (weightx 1) with fill NONE, so the minutes label stays next
        // to the spinner and the extra space opens to its right.
        gbcSave.weightx = 1;
	    saveOptionsGroup.add(fSaveIntMinsLabel, gbcSave);

	    // save untitled flag.
	    fSaveUntitledCheckbox = new MJCheckBox(AutoSaveUtils.intlString("pref.backup.AutoSaveUntitled"), 
                                   AutoSaveUtils.isAutoSaveUntitledOn());
	    fSaveUntitledCheckbox.setName("AutoSaveUntitled");
	    
	    // The untitled checkbox also gets weightx 1 and is anchored EAST, which pushes it to the
	    // right end of the row. setCompsEnabled disables it in standalone mode.
	    gbcSave.gridx  = 3;
	    gbcSave.weightx = 1;
	    gbcSave.anchor = GridBagConstraints.EAST;
	    saveOptionsGroup.add(fSaveUntitledCheckbox, gbcSave);

	    // save name group
	    final MJPanel saveNameGroup = new MJPanel(new GridBagLayout());
        saveNameGroup.setBorder(BorderFactory.createTitledBorder(
                                    BorderFactory.createEtchedBorder(),
                                    AutoSaveUtils.intlString("pref.backup.AutoSaveFilename")));
        saveNameGroup.setName("AutoSaveFilename");

        // gbcSaveName lays out a two-by-two grid: the radio buttons go in column 0 of rows 0 and
        // 1, and their text fields go in column 1. From the first text field on, weightx stays 1,
        // so column 1 takes the extra width while fill NONE keeps each field at its 5-column size.
        GridBagConstraints gbcSaveName = new GridBagConstraints();
        gbcSaveName.gridx      = 0;
        gbcSaveName.gridy      = 0;
        gbcSaveName.gridheight = 1;
        gbcSaveName.gridwidth  = 1;
        gbcSaveName.weightx    = 0;
        gbcSaveName.weighty    = 0;
        gbcSaveName.anchor     = GridBagConstraints.WEST;
        gbcSaveName.fill       = GridBagConstraints.NONE;
        gbcSaveName.insets     = new Insets(0, 0, compY, hSpace);

        // replace existing extension and append to existing extension
        boolean isReplace = AutoSaveUtils.isAutoSaveExtensionReplaced();
        final ButtonGroup nameGroup = new ButtonGroup();
        fReplaceExtButton =  new MJRadioButton(AutoSaveUtils.intlString("pref.backup.AutoSaveReplace"), isReplace);
        nameGroup.add(fReplaceExtButton);
        fReplaceExtButton.setName("AutoSaveReplace");
        // Item events fire on both selection and deselection. The listener reads isSelected rather
        // than the event's state, so either button's listener leaves the two extension fields in
        // the same, matching enabled state.
        fReplaceExtButton.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    boolean ifSelected = fReplaceExtButton.isSelected();
                    fReplaceTextField.setEnabled(ifSelected);
                    fAppendTextField.setEnabled(!ifSelected);
                }
            });
        saveNameGroup.add(fReplaceExtButton, gbcSaveName);

        fAppendExtButton = new MJRadioButton(AutoSaveUtils.intlString("pref.backup.AutoSaveAppend"), !isReplace);
        nameGroup.add(fAppendExtButton);
        fAppendExtButton.setName("AutoSaveAppend");
        fAppendExtButton.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    boolean ifSelected = fAppendExtButton.isSelected();
                    fReplaceTextField.setEnabled(!ifSelected);
                    fAppendTextField.setEnabled(ifSelected);
                }
            });
        gbcSaveName.gridx  = 0;
        gbcSaveName.gridy  = 1;
        gbcSaveName.insets = new Insets(0, 0, compY, hSpace);
        saveNameGroup.add(fAppendExtButton, gbcSaveName);
        
        // extension text field
        fReplaceTextField  = new MJTextField(AutoSaveUtils.getAutoSaveReplaceExt(),  5);
        fReplaceTextField.setName("AutoSaveReplaceText");
        fReplaceTextField.getAccessibleContext().setAccessibleName(
            AutoSaveUtils.intlString("pref.backup.acc.AutoSaveReplace"));
        gbcSaveName.weightx = 1;
        gbcSaveName.gridx   = 1;
        gbcSaveName.gridy   = 0;
        gbcSaveName.insets  = new Insets(0, 0, compY, 0);
        saveNameGroup.add(fReplaceTextField, gbcSaveName);
        
        fAppendTextField    = new MJTextField(AutoSaveUtils.getAutoSaveAppendExt(), 5);
        fAppendTextField.setName("AutoSaveAppendText");
        fAppendTextField.getAccessibleContext().setAccessibleName(
            AutoSaveUtils.intlString("pref.backup.acc.AutoSaveAppend"));
        gbcSaveName.gridx  = 1;
        gbcSaveName.gridy  = 1;
        gbcSaveName.insets = new Insets(0, 0, compY, 0);
        saveNameGroup.add(fAppendTextField, gbcSaveName);
        
        // location group
        final MJPanel saveLocGroup = new MJPanel(new GridBagLayout());
        saveLocGroup.setBorder(BorderFactory.createTitledBorder(
                                   BorderFactory.createEtchedBorder(),
                                   AutoSaveUtils.intlString("pref.backup.AutoSaveLoc")));
        saveLocGroup.setName("AutoSaveLoc");

        GridBagConstraints gbcSaveLoc = new GridBagConstraints();
        gbcSaveLoc.gridx      = 0;
        gbcSaveLoc.gridy      = 0;
        gbcSaveLoc.gridheight = 1;
        // The source-directory button spans columns 0 and 1 of row 0. Row 1 drops gridwidth back
        // to 1 so the other-directory button, its text field and the browse button each get their
        // own column.
        gbcSaveLoc.gridwidth  = 2;
        gbcSaveLoc.weightx    = 0;
        gbcSaveLoc.weighty    = 0;
        gbcSaveLoc.anchor     = GridBagConstraints.WEST;
        gbcSaveLoc.fill       = GridBagConstraints.NONE;
        gbcSaveLoc.insets     = new Insets(0, 0, compY, hSpace);

        // source file location & single directory
        boolean isSource = AutoSaveUtils.isAutoSaveSameDirectory();
        final ButtonGroup locGroup = new ButtonGroup();
        fCurrentDirButton = new MJRadioButton(AutoSaveUtils.intlString("pref.backup.AutoSaveSourceLoc"), isSource);
        locGroup.add(fCurrentDirButton);
        fCurrentDirButton.setName("AutoSaveSourceLoc");
        fCurrentDirButton.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    boolean ifSelected = fCurrentDirButton.isSelected();
                    fOtherDirTextField.setEnabled(!ifSelected);
                    fOtherDirBrowseButton.setEnabled(!ifSelected);
                }
            });
        saveLocGroup.add(fCurrentDirButton, gbcSaveLoc);
        
        fOtherDirButton = new MJRadioButton(AutoSaveUtils.intlString("pref.backup.AutoSaveSingleDir"), !isSource);
        locGroup.add(fOtherDirButton);
        fOtherDirButton.setName("AutoSaveOtherDir");
        fOtherDirButton.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    boolean ifSelected = fOtherDirButton.isSelected();
                    fOtherDirTextField.setEnabled(ifSelected);
                    fOtherDirBrowseButton.setEnabled(ifSelected);
                    // Focus moves into the path field only when this option becomes selected, so
                    // the user can type a directory right after choosing it.
                    if(ifSelected)
                    {
                        fOtherDirTextField.requestFocus();
                    }
                }
            });
        gbcSaveLoc.gridy  = 1;
        gbcSaveLoc.gridwidth  = 1;
        gbcSaveLoc.insets = new Insets(0, 0, compY, hSpace);
        saveLocGroup.add(fOtherDirButton, gbcSaveLoc);
        
        // Specify Dir & Browse button
        fOtherDirTextField = new MJTextField(AutoSaveUtils.getAutoSaveDirectory(), 10);
        fOtherDirTextField.setName("AutoSaveOtherDirText");
        fOtherDirTextField.getAccessibleContext().setAccessibleName(
            AutoSaveUtils.intlString("pref.backup.acc.customOutputLoc"));
        gbcSaveLoc.gridx   = 1;
        gbcSaveLoc.weightx = 1;
        gbcSaveLoc.fill    = GridBagConstraints.HORIZONTAL;
        gbcSaveLoc.insets  = new Insets(0, 0, compY, hSpace);
        saveLocGroup.add(fOtherDirTextField, gbcSaveLoc);
        
        fOtherDirBrowseButton = new AdjacentButton(
                                    AutoSaveUtils.intlString("pref.backup.AutoSaveBrowse"),
                                    fOtherDirTextField);
        fOtherDirBrowseButton.getAccessibleContext().setAccessibleName(
            AutoSaveUtils.intlString("pref.backup.acc.browseLocation"));
        fOtherDirBrowseButton.setName("AutoSaveBrowse");
        fOtherDirBrowseButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    // The listener passes itself to browseForFolder, so one actionPerformed
                    // handles two kinds of event. A click on the browse button opens the chooser.
                    // An event from any other source is read as carrying the chosen path in its
                    // action command.
                    if (e.getSource() == fOtherDirBrowseButton)
                    {
                        MJFolderChooser.browseForFolder(PrefsPanel.this,
                                    AutoSaveUtils.intlString("pref.backup.AutoSaveBrowseDialog"),
                                    this);
                    }
                    else
                    {
                        String path = e.getActionCommand();
                        // A null or empty command leaves the field unchanged. A path such as
                        // /var/asv is copied in as given; it is checked only later, by
                        // validateOptions.
                        if (null != path && path.length() >= 1)
                        {
                            fOtherDirTextField.setText(path);
                        }                
                    }
                }
            });
            
        gbcSaveLoc.gridx   = 2;
        gbcSaveLoc.weightx = 0;
        gbcSaveLoc.insets  = new Insets(0, 0, compY, hSpace);
        saveLocGroup.add(fOtherDirBrowseButton, gbcSaveLoc);
        
        // Delete Files group
        final MJPanel deleteFilesGroup = new MJPanel(new GridBagLayout());
        deleteFilesGroup.setBorder(BorderFactory.createTitledBorder(
                                           BorderFactory.createEtchedBorder(),
                                           AutoSaveUtils.intlString("pref.backup.fileCleanup")));
        deleteFilesGroup.setName("AutoSaveDeleteFiles");
        // gbcSaveLoc is reused for deleteFilesGroup, so every field is reset here. Otherwise the
        // values left by the browse button, gridx 2 and weightx 0, would apply to the cleanup
        // checkbox.
        gbcSaveLoc.gridx      = 0;
        gbcSaveLoc.gridy      = 0;
        gbcSaveLoc.gridheight = 1;
        gbcSaveLoc.gridwidth  = 1;
        gbcSaveLoc.weightx    = 1;
        gbcSaveLoc.weighty    = 0;
        gbcSaveLoc.anchor     = GridBagConstraints.WEST;
        gbcSaveLoc.fill       = GridBagConstraints.HORIZONTAL;
        gbcSaveLoc.insets     = new Insets(0, 0, compY, hSpace);
        // check box
        fAutoDeleteFiles = new MJCheckBox(AutoSaveUtils.intlString("pref.backup.autoDeleteFiles"));
        fAutoDeleteFiles.setName("AutoSaveDeleteFiles");
        fAutoDeleteFiles.setSelected(AutoSaveUtils.isAutoSaveDeleteFilesOn());
        deleteFilesGroup.add(fAutoDeleteFiles, gbcSaveLoc);

        // add every together
        panel.add(saveOnGroup);
	    // Groups appear in add order, which differs from build order: cleanup is added before the
	    // filename and location groups.
	    panel.add(saveOptionsGroup);
	    panel.add(deleteFilesGroup);
	    panel.add(saveNameGroup);
	    panel.add(saveLocGroup);

	    setLayout(new MGridLayout(1, 1, 0, 0, 131072));
	    add(panel);
    }
    
    /** Creates a new prefs panel and makes it the current one. */
    public static MJPanel createPrefsPanel()
    {
	    // Create new prefs panel and return it.
	    if (null != sPrefsPanel) {
	        sPrefsPanel = null;
        }
        sPrefsPanel = new PrefsPanel();
        // Construction seeds the controls from the stored preferences without firing any listener,
        // so this call applies the enable rules once. For example, with autosave stored as off,
        // every control except the master checkbox starts disabled.
        sPrefsPanel.setCompsEnabled();
        sPrefsPanel.setName("PrefsPanel");
        return sPrefsPanel;
    }

    /** Enable or disable components. Called after construction, or
        when the Auto Save checkbox is selected/ */
    private void setCompsEnabled()
    {
        // With autosave off, every dependent control is disabled regardless of the radio
        // selections. Those selections are kept, so turning autosave back on restores them through
        // the else branch.
        if (!fAutoSaveOnCheckbox.isSelected())
        {
            fSaveIntLabel.setEnabled(false);
            fSaveIntSpinner.setEnabled(false);
            fSaveIntMinsLabel.setEnabled(false);
            fReplaceExtButton.setEnabled(false);
            fAppendExtButton.setEnabled(false);
            fCurrentDirButton.setEnabled(false);
            fOtherDirButton.setEnabled(false);
            fReplaceTextField.setEnabled(false);
            fAppendTextField.setEnabled(false);
            fOtherDirTextField.setEnabled(false);
            fOtherDirBrowseButton.setEnabled(false);
            fSaveUntitledCheckbox.setEnabled(false);
            fAutoDeleteFiles.setEnabled(false);
        }
        else
        {
            fSaveIntLabel.setEnabled(true);
            fSaveIntSpinner.setEnabled(true);
            fSaveIntMinsLabel.setEnabled(true);
            // The untitled option is enabled only outside standalone mode. Each text field follows
            // its radio button: with append selected, fAppendTextField is enabled and
            // fReplaceTextField is not. The directory field and browse button follow
            // fOtherDirButton the same way.
            fSaveUntitledCheckbox.setEnabled(!AutoSaveUtils.isStandalone());
            fReplaceExtButton.setEnabled(true);
            fReplaceTextField.setEnabled(fReplaceExtButton.isSelected());
            fAppendExtButton.setEnabled(true);
            fAppendTextField.setEnabled(fAppendExtButton.isSelected());
            fCurrentDirButton.setEnabled(true);
            fOtherDirButton.setEnabled(true);
            fOtherDirTextField.setEnabled(fOtherDirButton.isSelected());
            fOtherDirBrowseButton.setEnabled(fOtherDirButton.isSelected());
            fAutoDeleteFiles.setEnabled(true);
        }
    }

    /** Save the changes to prefs if apply is true. */
    public static void commitPrefsChanges(boolean apply)
    {
        // With apply false, or with no panel yet created, nothing is written. Even when called
        // with true, saveOptions writes only if some value differs from the stored one.
        if (apply && null != sPrefsPanel)
        {
            sPrefsPanel.saveOptions();
        }
        return;
    }
    
    /** Validate the users preference input is valid. */
    public static boolean validatePrefsPanel()
    {
        boolean result = true;          //assume success
        // With no panel created there is nothing to check, so validation reports success.
        if (null == sPrefsPanel)
        {
            result = true;
        }
        else
        {
            result = sPrefsPanel.validateOptions();
        }
        return result;
    }
        
    /** Test that the autosave directory is valid. */
    private boolean validateOptions()
    {
        boolean result = true;          //assume success
        String  msg    = null;
                
        // The directory is checked only when autosave is on and a specific directory is chosen. In
        // any other case the field's text, even empty or relative, passes and is saved as typed.
        if (fOtherDirButton.isSelected() && fAutoSaveOnCheckbox.isSelected())
        {
            if (fOtherDirTextField.getText() == null || fOtherDirTextField.getText().length() == 0)
            {
                msg = AutoSaveUtils.intlString("pref.backup.invalidDirectory");
            }
            else
            {
                File otherDir = new File(fOtherDirTextField.getText());
                // Relative paths are rejected before anything touches the file system. For
                // example, "backup" fails here while "/var/asv" goes on to the existence checks.
                if (otherDir.isAbsolute() == false)
                {
                    msg = AutoSaveUtils.intlString("pref.backup.relativePath");
                }
                else if (otherDir.exists()==false || otherDir.isFile()==true)
                {
                    // This branch covers a missing path or one naming a regular file. For an
                    // existing file, mkdirs returns false and the make-dirs message results. When
                    // mkdirs succeeds, the leaf directory it just made is deleted again, so the
                    // check only shows the directory can be created.
                    boolean success = true;
                    
                    try
                    {
                        success = otherDir.mkdirs();
                        
                        if (success == true)
                        {
                            try
                            {
                                otherDir.delete();
                            }
                            catch (Exception e) {};
                        }
                    }
                    catch (Exception e)
                    {
                        success = false;
                    }
                    finally
                    {
                        // The outer catch sets success to false before finally runs, so an
                        // exception and a false result from mkdirs both produce the same message,
                        // formatted with the typed path.
                        if (success == false)
                        {
                            msg = MessageFormat.format(AutoSaveUtils.intlString("msg.AutoSaveMakeDirs"), new Object[] { fOtherDirTextField.getText() });
                        }
                    }
                }
                else if (otherDir.isDirectory() == true)
                {
                    // For an existing directory, writability is tested by creating a temp file
                    // with prefix "temp" and suffix ".asv" inside it and then deleting it.
                    // createTempFile throws IOException when it cannot create the file, which
                    // leads to the unable-to-make-directory message.
                    boolean success = false;
                    
                    try
                    {
                        File aTmpFile = File.createTempFile("temp", ".asv", otherDir);
                        
                        success = aTmpFile.exists();
                        
                        if (success == true)
                        {
                            try
                            {
                                aTmpFile.delete();
                            }
                            catch (Exception e) {};
                        }
                    }
                    catch (Exception e)
                    {
                        success = false;
                    }
                    finally
                    {
                        if (success == false)
                        {
                            msg = MessageFormat.format(AutoSaveUtils.getUnableToMakeAutosaveDirMessage(), new Object[] { fOtherDirTextField.getText() });
                        }
                    }
                }
            }                
        }                
        
        // Every message concerns the directory field. So any message makes the result false, shows
        // an error dialog on the panel's frame, and returns focus to that field for correction.
        if (null != msg)
        {
            result = false;
            MJOptionPane.showMessageDialog(MJFrame.getFrame(this),
                                           msg,
                                           AutoSaveUtils.intlString("msg.errorTitle"),
                                           JOptionPane.ERROR_MESSAGE);
            fOtherDirTextField.requestFocus();
        }

        return result;
    }

    /** Save user preferences for Auto Save. */
    private void saveOptions()
    {
        // save current pref settings.
        boolean bSaveOn       = fAutoSaveOnCheckbox.isSelected();
        // One leading dot is stripped from the replacement extension: ".bak" becomes "bak", "."
        // becomes "", "..x" becomes ".x", and "bak" is unchanged.
        String  sReplaceExt   = fReplaceTextField.getText();
        if (sReplaceExt == null)
        {
            sReplaceExt = "";
        }
        else if (sReplaceExt.startsWith("."))
        {
            if (sReplaceExt.length() == 1)
            {
                sReplaceExt = "";
            }
            else
            {
                sReplaceExt = sReplaceExt.substring(1);
            }
        }
        
        // The appended extension is kept exactly as typed, dot included; only null is replaced by
        // "".
        String  sAppendExt = fAppendTextField.getText();
        if(sAppendExt == null)
        {
            sAppendExt = "";
        }
        // The model was built from int arguments, so its value is an Integer; the cast unboxes it
        // for the comparison and the save.
        int     iSaveInt = (Integer) fSaveIntSpinner.getValue();

        /** See if any preferences have changed ... */
        if (AutoSaveUtils.isAutoSaveOn()                                 != bSaveOn
            || AutoSaveUtils.getAutoSaveInt()                            != iSaveInt
            || AutoSaveUtils.isAutoSaveUntitledOn()                      != (fSaveUntitledCheckbox.isSelected())
            || AutoSaveUtils.isAutoSaveSameDirectory()                   != (fCurrentDirButton.isSelected())
            || !AutoSaveUtils.getAutoSaveDirectory().equals(fOtherDirTextField.getText())
            || AutoSaveUtils.isAutoSaveExtensionReplaced()               != (fReplaceExtButton.isSelected())
            || !AutoSaveUtils.getAutoSaveReplaceExt().equals(sReplaceExt)
            || !AutoSaveUtils.getAutoSaveAppendExt().equals(sAppendExt)
            || AutoSaveUtils.isAutoSaveDeleteFilesOn()                   != (fAutoDeleteFiles.isSelected()))
        {
            // All nine values are written together, and only when at least one differs from the
            // stored value. The comparison uses the normalized extensions, so typing ".bak" when
            // "bak" is stored counts as no change.
            AutoSaveUtils.setAutoSaveOptions(
                bSaveOn,
                iSaveInt,
                fSaveUntitledCheckbox.isSelected(),
                fCurrentDirButton.isSelected(),
                fOtherDirTextField.getText(),
                fReplaceExtButton.isSelected(),
                sReplaceExt,
                sAppendExt,
                fAutoDeleteFiles.isSelected());
        }
        return;
    }

     /** Returns the help map file and topic for the autosave preferences. */
    public static String [] getHelpInfo()
    {
        // Returns a two-element array: the help map file name for the environment docs, followed
        // by the autosave preferences topic id.
        return new String[] { MLHelpServices.getMapfileName("matlab", "matlab_env"),
                              "matlab_env_editorautosave_prefs" };
    }
}
