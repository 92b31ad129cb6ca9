/*
 * Builds the editor's auto-save preferences tab and moves its values between the Swing controls
 * and EditorOptions. The constructor seeds each control from the stored options and lays out five
 * bordered groups: master switch, interval and untitled options, cleanup, file naming and backup
 * location. Item listeners keep dependent controls enabled in step with the master checkbox and
 * the two radio-button pairs. createPrefsPanel stores the instance in a static field, and the
 * static validatePrefsPanel and commitPrefsChanges act on that stored instance, so they do nothing
 * useful until a panel has been created. Validation tests that a custom folder is absolute and can
 * be created or written to, and saving writes every option in one call, but only when at least one
 * value differs from what is stored.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.AdjacentButton;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.dialog.MJFolderChooser;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.SpinnerNumberModel;

/**
 * Editor-specific tab for MATLAB PreferencesManager dialog - auto save options
 */
public class EditorPrefsBackupPanel extends MJPanel {


   /* ** List of Editor buttons ** */
   private static EditorPrefsBackupPanel sPrefsPanel = null;

   // subpanel 1: enable auto save
   private MJCheckBox fAutoSaveOnCheckbox;

   // subpanel 2: saving options
   private MJCheckBox fSaveUntitledCheckbox;
   private MJLabel fSaveIntLabel;
   /**
    * Its SpinnerNumberModel limits the interval to 1..120 in steps of 1, so getValue always yields
    * an Integer in that range.
    */
   private MJSpinner fSaveIntSpinner;
   private MJLabel fSaveIntMinsLabel;

   // subpanel 3: file name
   private MJRadioButton fReplaceExtButton;
   private MJRadioButton fAppendExtButton;
   private MJTextField fReplaceTextField;
   private MJTextField fAppendTextField;

   // subpanel 4: file location
   private MJRadioButton fCurrentDirButton;
   private MJRadioButton fOtherDirButton;
   /**
    * Holds the custom backup folder path; it is checked only when the other-folder button and auto
    * save are both selected, but saveOptions stores its text either way.
    */
   private MJTextField fOtherDirTextField;
   private MJButton fOtherDirBrowseButton;

   // subpanel 5: automatic file cleanup
   private MJCheckBox fAutoDeleteFiles;


   /**
    * Builds the auto-save preferences panel.
    */
   private EditorPrefsBackupPanel() {
      // gaps between components
      final int VGAP = 5;
      // Shared by the grid gaps and the insets of every subpanel, so changing them respaces the
      // whole tab.
      final int HGAP = 6;


      /* create container panel with right layout */
      // grid layout panel with 5 rows and 1 column
      MJPanel uberPanel = new MJPanel(new MGridLayout(5, 1, HGAP, VGAP));  // rows, cols, hgap, vgap
      // Five equal rows; their order comes from the add calls at the end of the constructor, not
      // from the subpanel numbering.
      uberPanel.setName("AutoSave");

      // the five panels that go in the uberpanel
      MJPanel masterOnPanel = new MJPanel(new GridBagLayout());  // subpanel 1: enable auto save
      MJPanel msgOptionPanel = new MJPanel(new GridBagLayout());  // subpanel 2: saving options
      MJPanel msgCleanupPanel = new MJPanel(new GridBagLayout());   // subpanel 5: automatic file cleanup
      MJPanel msgNamePanel = new MJPanel(new GridBagLayout());  // subpanel 3: file name
      MJPanel msgLocPanel = new MJPanel(new GridBagLayout());   // subpanel 4: file location

      // constraints
      GridBagConstraints gbc = new GridBagConstraints();


      /* subpanel 1: enable master auto save */
      gbc.gridx = 0;    // column 0
      gbc.gridy = 0;    // row 0
      gbc.gridheight = 1;  // height of one row
      gbc.gridwidth = 1;   // width of one column
      gbc.weightx = 1;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.WEST;  // aligned in this direction
      gbc.fill = GridBagConstraints.HORIZONTAL;   // fill in horizontal direction
      // Each later subpanel reuses or rebuilds this constraint object, so any field not reset
      // below carries over to the next add.
      gbc.insets = new Insets(0, HGAP, VGAP, HGAP);   // Insets(top, left, bottom, right)

      fAutoSaveOnCheckbox = new MJCheckBox(EditorApplication.intlString("pref.backup.AutoSaveOn"));
      fAutoSaveOnCheckbox.setName("AutoSaveOnCheckbox");
      fAutoSaveOnCheckbox.setSelected(EditorOptions.isAutoSaveOn());
      // The listener is attached after setSelected, so no event fires during construction;
      // setCompsEnabled touches controls that are not created yet at this point and would throw on
      // them.
      fAutoSaveOnCheckbox.addItemListener
            (new java.awt.event.ItemListener() {
               public void itemStateChanged(java.awt.event.ItemEvent ie) {
                  setCompsEnabled();
               }
            });
      masterOnPanel.add(fAutoSaveOnCheckbox, gbc);  // add to master subpanel


      /* subpanel 2: set saving options */
      // group box label for the options panel 
      msgOptionPanel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(),
            EditorApplication.intlString("pref.backup.AutoSaveOptions")));
      msgOptionPanel.setName("SaveOptionsGroupbox");

      // label for saving interval
      fSaveIntLabel = new MJLabel(EditorApplication.intlString("pref.backup.AutoSaveInt"));
      fSaveIntLabel.setName("AutoSaveIntLabel");
      gbc.gridx = 0;
      // The gbc from subpanel 1 is reused, so gridy stays 0 and the anchor stays WEST; weightx 0
      // keeps the label at its natural width.
      gbc.weightx = 0;
      gbc.insets = new Insets(0, HGAP, VGAP, HGAP);
      msgOptionPanel.add(fSaveIntLabel, gbc);

      // spinner to change auto-save interval
      fSaveIntSpinner = new MJSpinner(new SpinnerNumberModel(EditorOptions.getAutoSaveInt(), 1, 120, 1));
      fSaveIntSpinner.setName("AutoSaveInt");
      gbc.gridx = 1;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      msgOptionPanel.add(fSaveIntSpinner, gbc);

      // label for number of minutes (to right of spinner)
      fSaveIntMinsLabel = new MJLabel(EditorApplication.intlString("pref.backup.AutoSaveMins"));
      fSaveIntMinsLabel.setName("AutoSaveMinsLabel");
      gbc.gridx = 2;
      gbc.fill = GridBagConstraints.NONE;
      gbc.anchor = GridBagConstraints.WEST;
      // The minutes label and the untitled checkbox both get weightx 1, so the extra row width is
      // split between them rather than given to the spinner.
      gbc.weightx = 1;
      msgOptionPanel.add(fSaveIntMinsLabel, gbc);

      // check box for option to auto save Untitled documents
      fSaveUntitledCheckbox = new MJCheckBox(
            EditorApplication.intlString("pref.backup.AutoSaveUntitled"),
            EditorOptions.isAutoSaveUntitledOn());
      fSaveUntitledCheckbox.setName("AutoSaveUntitled");
      gbc.gridx = 3;
      gbc.weightx = 1;
      // EAST anchoring with fill NONE pushes the untitled checkbox to the right edge of its cell.
      gbc.anchor = GridBagConstraints.EAST;
      msgOptionPanel.add(fSaveUntitledCheckbox, gbc);


      /* subpanel 3: set file name options */
      // bordered group box for file naming options
      msgNamePanel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(),
            EditorApplication.intlString("pref.backup.AutoSaveFilename")));
      msgNamePanel.setName("AutoSaveFilename");

      // additional gridbag constraints, same as before except to handle 2 rows
      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridheight = 1;
      gbc.gridwidth = 1;
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = new Insets(0, 0, VGAP, HGAP);
      // One flag seeds both radio buttons as complements, so exactly one of the pair starts
      // selected.
      boolean replace = EditorOptions.isAutoSaveExtensionReplaced();    // true = replace ext, false = append

      // radio buttons for the replace or append options
      ButtonGroup ext_group = new ButtonGroup();
      fReplaceExtButton = new MJRadioButton(EditorApplication.intlString("pref.backup.AutoSaveReplace"), replace);
      ext_group.add(fReplaceExtButton);
      fReplaceExtButton.setName("AutoSaveReplace");
      fReplaceExtButton.addItemListener
            (new java.awt.event.ItemListener() {
               public void itemStateChanged(java.awt.event.ItemEvent ie) {
                  // Only the text field that belongs to the selected option stays editable.
                  boolean replace = fReplaceExtButton.isSelected();
                  fReplaceTextField.setEnabled(replace);
                  fAppendTextField.setEnabled(!replace);
               }
            });
      msgNamePanel.add(fReplaceExtButton, gbc);
      fAppendExtButton = new MJRadioButton(EditorApplication.intlString("pref.backup.AutoSaveAppend"), !replace);
      ext_group.add(fAppendExtButton);
      fAppendExtButton.setName("AutoSaveAppend");
      fAppendExtButton.addItemListener
            (new java.awt.event.ItemListener() {
               public void itemStateChanged(java.awt.event.ItemEvent ie) {
                  boolean append = fAppendExtButton.isSelected();
                  fReplaceTextField.setEnabled(!append);
                  fAppendTextField.setEnabled(append);
               }
            });
      // Same column as the replace button, one row down; the other constraint values carry over
      // from above.
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.insets = new Insets(0, 0, VGAP, HGAP);
      msgNamePanel.add(fAppendExtButton, gbc);

      // text fields for the replace and append extension
      fReplaceTextField = new MJTextField(EditorOptions.getAutoSaveReplaceExt(), 5);
      fReplaceTextField.setName("AutoSaveReplaceText");
      fReplaceTextField.getAccessibleContext().setAccessibleName(EditorApplication.intlString("pref.backup.acc.AutoSaveReplace"));
      gbc.weightx = 1;
      gbc.gridx = 1;
      gbc.gridy = 0;
      // Zero right inset lets the field sit against the border, unlike the buttons at HGAP.
      gbc.insets = new Insets(0, 0, VGAP, 0);
      msgNamePanel.add(fReplaceTextField, gbc);
      fAppendTextField = new MJTextField(EditorOptions.getAutoSaveAppendExt(), 5);
      fAppendTextField.setName("AutoSaveAppendText");
      fAppendTextField.getAccessibleContext().setAccessibleName(EditorApplication.intlString("pref.backup.acc.AutoSaveAppend"));
      gbc.gridx = 1;
      gbc.gridy = 1;
      gbc.insets = new Insets(0, 0, VGAP, 0);
      msgNamePanel.add(fAppendTextField, gbc);


      /* subpanel 4: decide where to save */
      // bordered group box for file location options
      msgLocPanel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(),
            EditorApplication.intlString("pref.backup.AutoSaveLoc")));
      msgLocPanel.setName("AutoSaveLoc");

      // reset gridbag constraints to create 2 rows again, and span column by columns
      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridheight = 1;
      gbc.gridwidth = 2;
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = new Insets(0, 0, VGAP, HGAP);
      // As with the extension pair, one flag seeds both location buttons as complements.
      boolean curDir = EditorOptions.isAutoSaveSameDirectory();         // true if saved to current directory

      // radio buttons decide where to save:current directory or other directory
      ButtonGroup loc_group = new ButtonGroup();
      fCurrentDirButton = new MJRadioButton(EditorApplication.intlString("pref.backup.AutoSaveSourceLoc"), curDir);
      loc_group.add(fCurrentDirButton);
      fCurrentDirButton.setName("AutoSaveSourceLoc");
      fCurrentDirButton.addItemListener
            (new java.awt.event.ItemListener() {
               public void itemStateChanged(java.awt.event.ItemEvent ie) {
                  boolean curDir = fCurrentDirButton.isSelected();
                  fOtherDirTextField.setEnabled(!curDir);
                  fOtherDirBrowseButton.setEnabled(!curDir);
               }
            });
      msgLocPanel.add(fCurrentDirButton, gbc);   // put under bordered group box
      fOtherDirButton = new MJRadioButton(EditorApplication.intlString("pref.backup.AutoSaveSingleDir"), !curDir);
      loc_group.add(fOtherDirButton);
      fOtherDirButton.setName("AutoSaveOtherDir");
      fOtherDirButton.addItemListener
            (new java.awt.event.ItemListener() {
               public void itemStateChanged(java.awt.event.ItemEvent ie) {
                  boolean otherDir = fOtherDirButton.isSelected();
                  fOtherDirTextField.setEnabled(otherDir);
                  fOtherDirBrowseButton.setEnabled(otherDir);
                  // Choosing a custom folder moves focus straight to the path field.
                  if (otherDir) {
                     fOtherDirTextField.requestFocus();
                  }
               }
            });
      gbc.gridy = 1;
      gbc.gridwidth = 1;
      gbc.insets = new Insets(0, 0, VGAP, HGAP);
      msgLocPanel.add(fOtherDirButton, gbc);  // put under bordered group box

      // text field and browse button for selecting auto-save directory
      fOtherDirTextField = new MJTextField(EditorOptions.getAutoSaveDirectory(), 10);
      fOtherDirTextField.setName("AutoSaveOtherDirText");
      fOtherDirTextField.getAccessibleContext().setAccessibleName(EditorApplication.intlString("pref.codepad.acc.customOutputLoc"));
      gbc.gridx = 1;
      gbc.weightx = 1;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = new Insets(0, 0, VGAP, HGAP);
      msgLocPanel.add(fOtherDirTextField, gbc);
      fOtherDirBrowseButton = new AdjacentButton(EditorApplication.intlString("pref.backup.AutoSaveBrowse"),
            fOtherDirTextField);
      fOtherDirBrowseButton.getAccessibleContext().setAccessibleName(EditorApplication.intlString("pref.codepad.acc.browseLocation"));
      fOtherDirBrowseButton.setName("AutoSaveBrowse");
      // The same listener is passed to MJFolderChooser.browseForFolder as its callback: a click on
      // the browse button opens the chooser, and an event from any other source is taken as the
      // chooser's answer, with the path in the action command.
      fOtherDirBrowseButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            if (evt.getSource() == fOtherDirBrowseButton) {
               // EditorPrefsBackupPanel.this is the dialog's parent component, while the bare this
               // passes the listener itself.
               MJFolderChooser.browseForFolder(EditorPrefsBackupPanel.this,
                     EditorApplication.intlString("pref.backup.AutoSaveBrowseDialog"), this);
            } else {
               String cmd = evt.getActionCommand();
               // A null or empty command leaves the typed path unchanged.
               if (null != cmd && cmd.length() >= 1) {
                  fOtherDirTextField.setText(cmd);
               }
            }
         }
      });
      // weightx 0 keeps the button at natural width, so the path field in column 1 absorbs any
      // extra width.
      gbc.gridx = 2;
      gbc.weightx = 0;
      gbc.insets = new Insets(0, 0, VGAP, HGAP);
      msgLocPanel.add(fOtherDirBrowseButton, gbc);


      /* subpanel 5: automatic cleanup of auto-save files */
      // bordered group box for automatic cleanup of auto-save files 
      msgCleanupPanel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(),
            EditorApplication.intlString("pref.backup.fileCleanup")));
      msgCleanupPanel.setName("AutoSaveDeleteFiles");


      // check box to automatically delete when file is closed
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridheight = 1;
      gbc.gridwidth = 1;
      gbc.weightx = 1;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = new Insets(0, 0, VGAP, HGAP);
      fAutoDeleteFiles = new MJCheckBox(EditorApplication.intlString("pref.backup.autoDeleteFiles"));
      fAutoDeleteFiles.setName("AutoSaveDeleteFiles");
      fAutoDeleteFiles.setSelected(EditorOptions.isAutoSaveDeleteFilesOn());
      msgCleanupPanel.add(fAutoDeleteFiles, gbc);


      /* assemble all five components into the main panel */
      uberPanel.add(masterOnPanel);
      uberPanel.add(msgOptionPanel);
      uberPanel.add(msgCleanupPanel);
      uberPanel.add(msgNamePanel);
      uberPanel.add(msgLocPanel);

      /* the master panel that handles the layout */
      setLayout(new MGridLayout(1, 1, 0, 0, 131072));  // last argument: alignment flag
      add(uberPanel);

   }



   /*
    * Creates a new backup prefs panel and remembers it.
    */
   public static MJPanel createPrefsPanel() {
      if (sPrefsPanel != null) {
         sPrefsPanel = null;
      }

      // Each call builds a new panel and replaces the stored one, so later validate and commit
      // calls act on the most recently created panel.
      sPrefsPanel = new EditorPrefsBackupPanel();
      // The constructor never sets enabled states, so without this call every control would start
      // enabled even when auto save is stored as off.
      sPrefsPanel.setCompsEnabled();
      sPrefsPanel.setName("EditorPrefsBackupPanel");
      return sPrefsPanel;
   }


   /**
    * Helper to toggle enabled state of various components
    */
   private void setCompsEnabled() {

      // With the master switch off, every control except the master checkbox is disabled, whatever
      // the radio buttons select.
      if (!fAutoSaveOnCheckbox.isSelected()) {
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
      } else {
         fSaveIntLabel.setEnabled(true);
         fSaveIntSpinner.setEnabled(true);
         fSaveIntMinsLabel.setEnabled(true);
         // The untitled option stays disabled whenever EditorApplication.isStandalone() returns
         // true, even with auto save on.
         fSaveUntitledCheckbox.setEnabled(!EditorApplication.isStandalone());

         fReplaceExtButton.setEnabled(true);
         // As in the radio listeners, each text field is enabled only when its own radio button is
         // selected.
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

   /*
    * Commits changes to the preference
    */
   public static void commitPrefsChanges(boolean true_for_apply) {
      // A false argument discards the edits, and nothing happens if no panel has been created.
      if (true_for_apply) {
         if (sPrefsPanel != null) {
            sPrefsPanel.saveOptions();
         }
      }
   }

   /*
    * Validates prefs panel.
    */
   public static boolean validatePrefsPanel() {
      // With no panel built there is nothing to check, so validation passes and the dialog can
      // proceed.
      if (sPrefsPanel == null) {
         return true;
      }
      return sPrefsPanel.validateOptions();
   }


   /**
    * Validate the current file location, if using other dir
    */
   private boolean validateOptions() {
      String strMsg = null;

      // Only a custom folder with auto save on is checked; otherwise any text in the path field
      // passes.
      if (fOtherDirButton.isSelected() && fAutoSaveOnCheckbox.isSelected()) {
         if (fOtherDirTextField.getText() == null || fOtherDirTextField.getText().length() == 0) {
            strMsg = EditorApplication.intlString("pref.backup.invalidDirectory");
         } else {
            File tmpDir = new File(fOtherDirTextField.getText());

            // if user specified a relative path - ask for absolute
            if (!tmpDir.isAbsolute()) {
               strMsg = EditorApplication.intlString("pref.codepad.relativePath");
            } else {
               // A missing path, or one naming a file, is tested by trying to create it; mkdirs
               // returns false when a file already sits at that path, which leads to the make-dirs
               // message.
               if (!tmpDir.exists() || tmpDir.isFile()) {
                  // Starts true so that only a false result from mkdirs or an exception produces
                  // the error in the finally block.
                  boolean madeDirs = true;
                  try {
                     madeDirs = tmpDir.mkdirs();               // try to make all the directories in the path
                     if (madeDirs) {
                        try {
                           // The created folder is deleted again so that validation leaves no
                           // folder behind that the user did not save.
                           tmpDir.delete();               // revert changes - delete the created directory
                        } catch (Exception e) {
                        }
                     }
                  }
                  catch (Exception e) {
                     madeDirs = false;
                  }
                  finally {
                     if (!madeDirs) {
                        Object args[] = {fOtherDirTextField.getText()};
                        strMsg = MessageFormat.format(EditorApplication.intlString("msg.AutoSaveMakeDirs"), args);
                     }
                  }
               } else {
                  // An existing folder is tested for write access by creating a "temp*.asv" file
                  // in it and deleting it again.
                  if (tmpDir.isDirectory()) {
                     boolean createdFile = false;
                     try {
                        File tmpFile = File.createTempFile("temp", ".asv", tmpDir);
                        createdFile = tmpFile.exists();
                        if (createdFile) {
                           try {
                              tmpFile.delete();               // revert changes
                           } catch (Exception e) {
                           }
                        }
                     }
                     catch (Exception e) {
                        // An exception from createTempFile, such as an IOException for a folder
                        // that cannot be written, counts as a failed write test.
                        createdFile = false;
                     }
                     finally {
                        if (!createdFile) {
                           Object args[] = {fOtherDirTextField.getText()};
                           strMsg = MessageFormat.format(EditorApplication.intlString("msg.AutoSaveWriteDir"), args);
                        }
                     }
                  }
               }
            }
         }
      }

      // Any failure shows its message, returns focus to the path field and returns false, which
      // tells the caller to keep the dialog open.
      if (strMsg != null) {
         DialogFactory.showErrorMessage(this, strMsg);
         fOtherDirTextField.requestFocus();
         return false;
      }
      return true;
   }

   /**
    * Saves the options, but only if at least one of them changed.
    */
   private void saveOptions() {

      boolean onAutoSaves = fAutoSaveOnCheckbox.isSelected();
      String replaceExt = fReplaceTextField.getText();
      if (replaceExt == null) {
         replaceExt = "";
      } else {
         // One leading dot is removed: ".bak" becomes "bak", "." becomes "", and "..x" becomes
         // ".x".
         if (replaceExt.startsWith(".")) {
            if (replaceExt.length() == 1) {
               replaceExt = "";
            } else {
               replaceExt = replaceExt.substring(1);
            }
         }
      }

      // The append extension is kept exactly as typed, with no dot stripping.
      String appendExt = fAppendTextField.getText();
      if (appendExt == null) {
         appendExt = "";
      }

      // The cast holds because the spinner model was built from int values.
      int intVal = ((Integer) (fSaveIntSpinner.getValue())).intValue();


      // The comparison uses the dot-stripped replacement text, so typing ".asv" when "asv" is
      // stored counts as unchanged; the folder path is compared as raw text.
      if (EditorOptions.isAutoSaveOn() != onAutoSaves ||
            EditorOptions.getAutoSaveInt() != intVal ||
            EditorOptions.isAutoSaveUntitledOn() != fSaveUntitledCheckbox.isSelected() ||
            EditorOptions.isAutoSaveSameDirectory() != fCurrentDirButton.isSelected() ||
            !EditorOptions.getAutoSaveDirectory().equals(fOtherDirTextField.getText()) ||
            EditorOptions.isAutoSaveExtensionReplaced() != fReplaceExtButton.isSelected() ||
            !EditorOptions.getAutoSaveReplaceExt().equals(replaceExt) ||
            !EditorOptions.getAutoSaveAppendExt().equals(appendExt) ||
            EditorOptions.isAutoSaveDeleteFilesOn() != fAutoDeleteFiles.isSelected()) {

         // All nine values are written together, including unchanged ones, so the argument order
         // must match setAutoSaveOptions exactly.
         EditorOptions.setAutoSaveOptions(
               onAutoSaves,
               intVal,
               fSaveUntitledCheckbox.isSelected(),
               fCurrentDirButton.isSelected(),
               fOtherDirTextField.getText(),
               fReplaceExtButton.isSelected(),
               replaceExt,
               appendExt,
               fAutoDeleteFiles.isSelected());
      }
   }

   /**
    * Get map filename and map id, in an array of length 2.
    */
   public static String[] getHelpInfo() {
      // Index 0 holds the help map file and index 1 a fixed topic id for this tab.
      String[] helpInfo = new String[2];
      helpInfo[0] = MLHelpServices.getMapfileName("matlab", "matlab_env");
      helpInfo[1] = "matlab_env_editorautosave_prefs";
      return helpInfo;
   }

}
