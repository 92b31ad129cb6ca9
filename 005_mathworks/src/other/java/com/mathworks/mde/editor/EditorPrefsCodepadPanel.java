/*
 * Builds the editor's publish (code pad) preferences panel: three execution checkboxes, a
 * default-format combo, and two radio pairs that choose a default or custom stylesheet and a
 * default or custom output folder, each custom choice with a text field and a browse button. The
 * constructor loads every widget from EditorOptions, and item listeners keep each text field and
 * browse button enabled only while its custom radio is selected. createPrefsPanel stores the
 * single current instance in a static field, and the static validatePrefsPanel and
 * commitPrefsChanges act on that instance. Validation checks that the custom folder exists or can
 * be created and that a custom stylesheet is named; saving writes every widget value back through
 * one EditorOptions call.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.dialog.MJFolderChooser;
import com.mathworks.util.PlatformInfo;

import java.awt.Dimension;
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
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel used for editor's code pad preferences.
 */
public class EditorPrefsCodepadPanel extends MJPanel
{
    // === static fields ===
    private static EditorPrefsCodepadPanel sPrefsPanel = null;

    // === instance fields ===
    private MJCheckBox fEvalCode;
    /**
     * Like fEvalCode, these checkboxes are set from stored options in the constructor and read
     * back only in saveOptions.
     */
    private MJCheckBox fCreateFigure;
    private MJCheckBox fDisplayCode;

    /**
     * Both output-location radios share one ButtonGroup, so exactly one is selected;
     * fCustomOutputDirText and its browse button are enabled only while fCustomOutputDir is
     * selected.
     */
    private MJRadioButton fDefaultDir;
    private MJRadioButton fCustomOutputDir;
    private MJTextField fCustomOutputDirText;

    /**
     * Same pairing as the output radios: fCustomStyleText and the stylesheet browse button are
     * enabled only while fCustomStyle is selected.
     */
    private MJRadioButton fDefaultStyle;
    private MJRadioButton fCustomStyle;
    /**
     * Besides the user's typing, the FileChooser inner class writes the chosen stylesheet path
     * into this field.
     */
    MJTextField fCustomStyleText;
    /**
     * The items are localized display strings, and saveOptions stores the selected string as-is,
     * so a stored format is preselected only if it equals one of these strings.
     */
    private MJComboBox fFormatCombo;

    /**
     * Private, so instances come only from createPrefsPanel, which also records the instance for
     * the static validate and commit methods.
     */
    private EditorPrefsCodepadPanel()
    {
        super();
        final int border = 5;
        final int innerGap = 6;
        final MGridLayout panelLayout = new MGridLayout(4, 1, 0, 0, 131072);
        // One constraints object is reused for every add; GridBagLayout copies the constraints
        // when a component is added, so later changes don't affect components already placed, but
        // every field not reset carries over to the next add.
        final GridBagConstraints constraints;

        // The panel gets two children: groupsPanel, which holds the execution group, and
        // outputPanel.
        setLayout(panelLayout);

        //=== Execution settings
        MJPanel groupsPanel = new MJPanel(new MGridLayout(2, 1, innerGap, border, 131072));
        // The execution group is a single column with one checkbox per row (gridy 0, 1, 2), each
        // stretched horizontally.
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0, 0, border, innerGap);

        //--- Operation checkboxes
        MJPanel executionPanel = new MJPanel(new GridBagLayout());
        executionPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                                                  EditorApplication.intlString("pref.codepad.Execution")));
        executionPanel.setName("CodepadCodeExecutionPanel");

        //- Execute the code
        fEvalCode = new MJCheckBox(EditorApplication.intlString("pref.codepad.EvalCode"));
        fEvalCode.setName("EvalCodeCheckbox");
        // Each checkbox starts from its stored option, so the panel always opens showing the saved
        // state.
        fEvalCode.setSelected(EditorOptions.isCodepadEvalCodeOn());
        executionPanel.add(fEvalCode, constraints);

        //- Use new figures
        constraints.gridy = 1;
        fCreateFigure = new MJCheckBox(EditorApplication.intlString("pref.codepad.UseNewFigure"));
        fCreateFigure.setName("UseNewFigureCheckbox");
        fCreateFigure.setSelected(EditorOptions.isCodepadNewFigureOn());
        executionPanel.add(fCreateFigure, constraints);

        //- Display the code in the published output
        constraints.gridy = 2;
        fDisplayCode = new MJCheckBox(EditorApplication.intlString("pref.codepad.DisplayCodeOutput"));
        fDisplayCode.setName("DisplayCodeCheckbox");
        fDisplayCode.setSelected(EditorOptions.isCodepadDisplayCodeOn());
        executionPanel.add(fDisplayCode, constraints);

        groupsPanel.add(executionPanel);
        add(groupsPanel);

        //=== Output directory settings
        MJPanel outputPanel = new MJPanel(new GridBagLayout());
        outputPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                                               EditorApplication.intlString("pref.codepad.PublishOutput")));
        outputPanel.setName("CodepadOutputLocationPanel");

        //- set up constraints for widgets to be layed out
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = new Insets(0, innerGap, border, innerGap);

        //- Choices for default format
        MJPanel formatPanel = new MJPanel(new GridBagLayout());
        formatPanel.setName("CodepadDefaultFormatPanel");
        String[] formatChoices;
        formatPanel.add(new MJLabel(EditorApplication.intlString("pref.codepad.DefaultFormat")), constraints);
        // Windows gets five format choices and other platforms three; on a non-Windows platform a
        // stored Word or PPT format matches no item.
        if (PlatformInfo.isWindows())
        {
            // Word and PPT formats are not supported on non-windows platforms
            formatChoices = new String[] {
                    EditorApplication.intlString("pref.codepad.FormatHTML"),
                            EditorApplication.intlString("pref.codepad.FormatXML"),
                            EditorApplication.intlString("pref.codepad.FormatLatex"),
                            EditorApplication.intlString("pref.codepad.FormatWord"),
                            EditorApplication.intlString("pref.codepad.FormatPPT")
            };
        }
        else
        {
            formatChoices = new String[] {
                    EditorApplication.intlString("pref.codepad.FormatHTML"),
                            EditorApplication.intlString("pref.codepad.FormatXML"),
                            EditorApplication.intlString("pref.codepad.FormatLatex")
            };
        }
        fFormatCombo = new MJComboBox(formatChoices);
        fFormatCombo.setName("CodepadFormatCombo");
        fFormatCombo.setSelectedItem(EditorOptions.getCodepadDefaultFormat());
        fFormatCombo.getAccessibleContext().setAccessibleName(EditorApplication.intlString("pref.codepad.acc.formatChoices"));
        // The combo sits in column 1 of formatPanel with weightx 1, so it takes any extra width
        // beside its label.
        constraints.gridx = 1;
        constraints.weightx = 1.0;
        formatPanel.add(fFormatCombo, constraints);

        // formatPanel spans three columns of outputPanel's grid: radio or label in column 0, text
        // field in column 1, browse button in column 2.
        constraints.gridx = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.0;
        constraints.gridwidth = 3;
        constraints.insets = new Insets(0, 0, 0, 0);
        outputPanel.add(formatPanel, constraints);

        //- Choices for stylesheet
        constraints.gridy = 1;
        constraints.gridwidth = 2;
        constraints.weightx = 0.0;
        constraints.insets = new Insets(border, innerGap, border, innerGap);
        constraints.fill = GridBagConstraints.NONE;
        outputPanel.add(new MJLabel(EditorApplication.intlString("pref.codepad.HTMLStylesheet")), constraints);

        // Row 2 holds the default-stylesheet radio; rows 3 and 6 put a custom radio, its text
        // field and its browse button side by side.
        constraints.gridy = 2;
        constraints.gridwidth = 2;             // leave space for browse
        constraints.insets = new Insets(0, 2*innerGap, 0, innerGap);

        //--- Use default stylesheet
        final boolean useDefaultStyle = EditorOptions.isCodepadDefaultStylesheetOn();

        //- Radio button group to sort out the choices
        ButtonGroup styleGroup = new ButtonGroup();
        fDefaultStyle = new MJRadioButton(EditorApplication.intlString("pref.codeapd.DefaultStylsheet"), useDefaultStyle);
        fDefaultStyle.setName("DefaultStylesheetButton");
        styleGroup.add(fDefaultStyle);

        //--- Use custom user supplied stylesheet
        //- Stylesheet pattern and browse button
        fCustomStyleText = new MJTextField(EditorOptions.getCodepadCustomStylesheet(), 10);
        fCustomStyleText.setEnabled(!useDefaultStyle);
        fCustomStyleText.setName("CustomStylesheetText");
        fCustomStyleText.getAccessibleContext().setAccessibleName(EditorApplication.intlString("pref.codepad.acc.CustomStylsheet"));

        // The browse button is final so the anonymous radio listeners below can enable and disable
        // it.
        final MJButton stylesheetBrowseButton = new EditorPrefsGeneralPanel.AdjacentButton(EditorApplication.intlString("pref.backup.AutoSaveBrowse"), fCustomStyleText, innerGap);
        stylesheetBrowseButton.setEnabled(!useDefaultStyle);
        stylesheetBrowseButton.setName("StylesheetBrowseButton");
        stylesheetBrowseButton.getAccessibleContext().setAccessibleName(EditorApplication.intlString("pref.codepad.acc.browseStylesheet"));
        // Selecting either radio deselects the other, so both listeners fire and both write the
        // same enabled state. Example: clicking the custom radio makes this listener see false and
        // enable the field, while the custom listener sees true, enables it too and moves focus
        // there.
        fDefaultStyle.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                boolean enabled = fDefaultStyle.isSelected();
                fCustomStyleText.setEnabled(!enabled);
                stylesheetBrowseButton.setEnabled(!enabled);
            }});
        outputPanel.add(fDefaultStyle, constraints);

        //--- Custom stylesheet selection
        fCustomStyle = new MJRadioButton(EditorApplication.intlString("pref.codepad.CustomStylsheet"), !useDefaultStyle);
        styleGroup.add(fCustomStyle);
        fCustomStyle.setName("CustomStylesheetButton");
        fCustomStyle.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                boolean enabled = fCustomStyle.isSelected();
                fCustomStyleText.setEnabled(enabled);
                stylesheetBrowseButton.setEnabled(enabled);
                // Focus moves only when the custom choice becomes selected, not on the deselect
                // event that the same listener also receives.
                if (enabled)
                {
                    fCustomStyleText.requestFocus();
                }
            }
        });
        constraints.gridy = 3;
        constraints.gridwidth = 1;
        constraints.insets = new Insets(0, 2*innerGap, border, innerGap);
        outputPanel.add(fCustomStyle, constraints);

        //- add custom pattern to the dialog
        constraints.gridx = 1;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0, 0, border, innerGap);
        outputPanel.add(fCustomStyleText, constraints);

        // Pressing this button opens a file chooser through the inner FileChooser class.
        stylesheetBrowseButton.addActionListener(new FileChooser());
        constraints.gridx = 2;
        constraints.weightx = 0.0;
        constraints.insets = new Insets(0, 0, border, innerGap);
        outputPanel.add(stylesheetBrowseButton, constraints);

        //--- Output location choices
        constraints.gridx = 0;
        constraints.gridy = 4;
        constraints.gridheight = 1;
        constraints.gridwidth = 2;             // leave space for browse
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = new Insets(border, innerGap, border, innerGap);
        outputPanel.add(new MJLabel(EditorApplication.intlString("pref.codepad.outputLocation")), constraints);

        //- Whether the default output location is used
        final boolean isDefaultLocation = EditorOptions.isCodepadDefaultOutputLocation();

        //- Output location custom text field
        fCustomOutputDirText = new MJTextField(EditorOptions.getCodepadCustomOutputLocation(), 10);
        fCustomOutputDirText.setEnabled(!isDefaultLocation);
        fCustomOutputDirText.setName("CodepadCustonOutputText");
        fCustomOutputDirText.getAccessibleContext().setAccessibleName(EditorApplication.intlString("pref.codepad.acc.customOutputLoc"));
        //- Outputlocation custom text browse button
        final MJButton locationBrowseButton = new EditorPrefsGeneralPanel.AdjacentButton(EditorApplication.intlString("pref.backup.AutoSaveBrowse"), fCustomOutputDirText, innerGap);
        locationBrowseButton.setEnabled(!isDefaultLocation);
        locationBrowseButton.setName("OutputLocationBrowseButton");
        locationBrowseButton.getAccessibleContext().setAccessibleName(EditorApplication.intlString("pref.codepad.acc.browseLocation"));

        //- Radio button group to sort out the choices
        ButtonGroup dirGroup = new ButtonGroup();
        //--- Default output directory
        fDefaultDir = new MJRadioButton(EditorApplication.intlString("pref.codepad.defaultOutputLoc"), isDefaultLocation);
        dirGroup.add(fDefaultDir);
        fDefaultDir.setName("DefaultOutputLocationButton");
        // As with the stylesheet radios, both folder listeners run on every switch and agree on
        // the enabled state; only the custom one moves focus.
        fDefaultDir.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                boolean enabled = fDefaultDir.isSelected();
                fCustomOutputDirText.setEnabled(!enabled);
                locationBrowseButton.setEnabled(!enabled);
            }
        });
        constraints.gridy = 5;
        constraints.gridwidth = 2;
        constraints.insets = new Insets(0, 2*innerGap, 0, innerGap);
        outputPanel.add(fDefaultDir, constraints);

        //--- Directory selection
        fCustomOutputDir = new MJRadioButton(EditorApplication.intlString("pref.codepad.customOutputLoc"), !isDefaultLocation);
        dirGroup.add(fCustomOutputDir);
        fCustomOutputDir.setName("CustonOutputLocationButton");
        fCustomOutputDir.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                boolean enabled = fCustomOutputDir.isSelected();
                fCustomOutputDirText.setEnabled(enabled);
                locationBrowseButton.setEnabled(enabled);
                if (enabled)
                {
                    fCustomOutputDirText.requestFocus();
                }
            }
        });
        constraints.gridy = 6;
        constraints.gridwidth = 1;
        constraints.insets = new Insets(0, 2*innerGap, border, innerGap);
        outputPanel.add(fCustomOutputDir, constraints);

        //--- add custom directory to the dialog
        constraints.gridx = 1;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0, 0, border, innerGap);
        outputPanel.add(fCustomOutputDirText, constraints);

        // The same listener opens the folder chooser and receives the chosen folder as action command
        locationBrowseButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // This listener is passed as the callback to browseForFolder, so a later event
                // comes from something other than the button and carries the chosen folder as its
                // action command.
                if (e.getSource() == locationBrowseButton)
                {
                    MJFolderChooser.browseForFolder(EditorPrefsCodepadPanel.this,
                            EditorApplication.intlString("pref.codepad.OutputDialog"), this);
                }
                else
                {
                    String folder = e.getActionCommand();
                    // A null or empty command leaves the text field unchanged.
                    if (null != folder && folder.length() >= 1)
                    {
                        fCustomOutputDirText.setText(folder);
                    }
                }
            }
        });
        constraints.gridx = 2;
        constraints.weightx = 0.0;
        constraints.insets = new Insets(0, 0, border, innerGap);
        outputPanel.add(locationBrowseButton, constraints);

        add(outputPanel);
    }

    /**
     * Apply any changes requested
     */
    public static void commitPrefsChanges(boolean contentChanged)
    {
        // Options are written only when the caller reports a change and a panel has been created;
        // otherwise nothing happens.
        if (contentChanged  &&  sPrefsPanel!=null)
        {
            sPrefsPanel.saveOptions();
        }
    }            

    /**
     * Save the new prefs
     */
    private void saveOptions()
    {
        // Both text fields are saved even when their default radio is selected, so the stored
        // custom paths survive while the defaults are in use.
        EditorOptions.setCodepadOptions(fEvalCode.isSelected(), fCreateFigure.isSelected(),
                fDisplayCode.isSelected(), 
                (String)fFormatCombo.getSelectedItem(),
                fDefaultStyle.isSelected(), fCustomStyleText.getText(),
                fDefaultDir.isSelected(), fCustomOutputDirText.getText());
    }


    /**
     * Check whether all selections are ok
     */
    public static boolean validatePrefsPanel()
    {
        // With no panel created there is nothing to check, so validation passes.
        if (sPrefsPanel==null)  {
            return true;
        } else {
            return sPrefsPanel.validateOptions();
        }
    }            

    
    /**
     * Check whether the output location has been specified properly
     */
    private boolean validateOptions()
    {
        // Two checks run in order, and the first failure shows its message and returns false, so
        // the stylesheet is checked only after the output folder passes.
        String errorMessage = null;
        // Valid directory name must be entered
        if (fCustomOutputDir.isSelected())
        {
            // An empty path with the custom folder chosen is rejected outright, without touching
            // the file system.
            if (fCustomOutputDirText.getText() != null && fCustomOutputDirText.getText().length() != 0)
            {
                // Try to create the directory, if it doesn't exist
                File newLoc = new File(fCustomOutputDirText.getText());
                // An existing directory passes at once. A missing path, or one naming a regular
                // file, goes through a create-and-delete probe; for an existing file mkdirs
                // returns false, so the check fails.
                if (!newLoc.exists() || newLoc.isFile())
                {
                    boolean makeSuccess = true;
                    try
                    {
                        // mkdirs creates any missing parents, and delete then removes only the
                        // deepest directory. Example: with C:\out absent, checking C:\out\pub
                        // creates both, deletes pub and leaves C:\out.
                        makeSuccess = newLoc.mkdirs();
                        if (makeSuccess)
                        {
                            try
                            {
                                newLoc.delete();
                            }
                            // failure to remove the test directory is ignored
                            catch (Exception e1)
                            {
                            }
                        }
                    }
                    catch(Exception dummy)
                    {
                        // Any exception from mkdirs, such as a SecurityException, counts as a
                        // failed creation.
                        makeSuccess = false;
                    }
                    finally
                    {
                        // Runs whether or not an exception was thrown, so every failed probe
                        // produces the message.
                        if (!makeSuccess)
                        {
                            Object[] msgArgs = { fCustomOutputDirText.getText() };
                            // The typed path is passed as the only format argument of the
                            // localized message.
                            errorMessage = MessageFormat.format(EditorApplication.intlString("msg.CodepadOutputMakeDirs"), msgArgs);
                        }
                    }
                }
            }
            else
            {
                errorMessage = EditorApplication.intlString("pref.codepad.invalidDirectory");
            }
        }
        if (errorMessage != null)
        {
            // After the error dialog, focus goes to the field that needs correcting.
            DialogFactory.showErrorMessage(this, errorMessage);
            fCustomOutputDirText.requestFocus();
            return false;
        }
        
        // Valid style sheet must be specified
        errorMessage = null;
        // The stylesheet text is only checked for being non-empty; the file is not looked up here.
        if (fCustomStyle.isSelected()  && 
                (fCustomStyleText.getText()==null  ||  fCustomStyleText.getText().length()==0))
        {
            errorMessage = EditorApplication.intlString("pref.codepad.invalidStylesheet");
        }
        if (errorMessage != null)
        {
            DialogFactory.showErrorMessage(this, errorMessage);
            fCustomStyleText.requestFocus();
            return false;
        }
        
        return true;
    }
    
    public static MJPanel createPrefsPanel(final Dimension borderDimension)
    {
        // Any earlier panel is dropped, so each call builds a fresh panel from the current
        // options, and the static validate and commit methods then act only on the newest one.
        if (sPrefsPanel!=null) {
            sPrefsPanel = null;
        }
        sPrefsPanel = new EditorPrefsCodepadPanel();
        sPrefsPanel.setName("EditorPrefsCodepadPanel");
        return sPrefsPanel;
    }

    /**
     * Help map topics for publish prefs.
     */
    public static String[] getHelpInfo()
    {
        return new String[] { MLHelpServices.getMapfileName("matlab", "matlab_env"), 
                "matab_env_editorpublish_prefs" };
    }



    /**
     * Browses for a stylesheet file.
     */
    class FileChooser implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform();
            fileChooser.setDialogTitle(EditorApplication.intlString("pref.codepad.StylesheetDialog"));
            // The chooser only accepts a file that already exists, so a typed name for a missing
            // file is not returned.
            fileChooser.setFileMustExist(true);

            // Prompt for a stylesheet and copy the selected path into the text field
            fileChooser.showOpenDialog(EditorPrefsCodepadPanel.this,
                new ChangeListener()
                {
                    public void stateChanged(final ChangeEvent event)
                    {
                        final MJFileChooserPerPlatform source = (MJFileChooserPerPlatform)event.getSource();
                        // The text field changes only when the chooser reports state 0 and a file
                        // is selected; for any other state it keeps its text.
                        if (source.getState()==0  && 
                            source.getSelectedFile()!=null)
                        {
                            // invokeLater posts the update to the Swing event queue, so the text
                            // field is changed on the event-dispatch thread whatever thread
                            // delivered the callback.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run()
                                {
                                    // The path is read from the chooser when the queued task runs,
                                    // not when the callback fires.
                                    fCustomStyleText.setText(source.getSelectedFile().getPath());
                                }
                            });
                        }
                    }
                }
            );
        }
    }

}
