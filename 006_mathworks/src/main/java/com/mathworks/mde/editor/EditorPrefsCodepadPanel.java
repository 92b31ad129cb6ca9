/*
 * Builds a preferences panel for publishing options, reads every setting from EditorOptions when
 * it is constructed, and writes them all back in a single EditorOptions.setCodepadOptions call.
 * The panel has three execution checkboxes, a default format combo, a default or custom stylesheet
 * choice and a default or custom output location choice. Each custom choice has a text field and a
 * browse button that are enabled only while that choice is selected. The static methods work on
 * one shared instance: createPrefsPanel builds it, validatePrefsPanel checks it, and
 * commitPrefsChanges saves it, so creation must come before validation or saving has any effect.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.AdjacentButton;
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
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class EditorPrefsCodepadPanel extends MJPanel
{
    /**
     * The single live panel that the static validate and commit methods act on; it stays null
     * until createPrefsPanel runs, and while it is null those methods do nothing.
     */
    private static EditorPrefsCodepadPanel sPrefsPanel = null;

    /**
     * The three execution checkboxes start from the stored options and are read back only in
     * saveOptions.
     */
    private MJCheckBox fEvalCode;
    private MJCheckBox fCreateFigure;
    private MJCheckBox fDisplayCode;

    /**
     * These two radio buttons share a ButtonGroup, so exactly one is selected; the text field is
     * checked in validateOptions only while the custom button is selected, but saveOptions stores
     * its text either way.
     */
    private MJRadioButton fDefaultDir;
    private MJRadioButton fCustomOutputDir;
    private MJTextField fCustomOutputDirText;

    /**
     * The stylesheet radio pair works the same way as the output location pair, with its own
     * ButtonGroup and its own text field.
     */
    private MJRadioButton fDefaultStyle;
    private MJRadioButton fCustomStyle;
    private MJTextField fCustomStyleText;

    /**
     * The combo holds localized display strings, and saveOptions stores the selected one as a
     * String.
     */
    private MJComboBox fFormatCombo;

    /**
     * All state comes from EditorOptions here, so a newly built panel always shows the stored
     * values and not any earlier unsaved edits.
     */
    private EditorPrefsCodepadPanel()
    {
        int largeMargin = 6;
        int smallMargin = 5;

        setLayout(new MGridLayout(4, 1, 0, 0, 131072));

        MJPanel execPanel = new MJPanel(new MGridLayout(2, 1, largeMargin, smallMargin, 131072));

        //////////////////////////////////////////////////////////////////////////////////////////////////
        GridBagConstraints execConstraints = new GridBagConstraints();
        // This constraints object is reused for all three checkboxes, with only gridy changing,
        // which gives rows 0, 1 and 2. GridBagLayout keeps its own copy of the constraints at each
        // add, so changing the object afterwards does not move components already added.
        execConstraints.gridx = 0;
        execConstraints.gridy = 0;
        execConstraints.gridheight = 1;
        execConstraints.gridwidth = 1;
        execConstraints.weightx = 1.0;
        execConstraints.weighty = 0.0;
        execConstraints.anchor = GridBagConstraints.WEST;
        // weightx 1.0 together with HORIZONTAL fill stretches each checkbox across the titled
        // panel.
        execConstraints.fill = GridBagConstraints.HORIZONTAL;
        execConstraints.insets = new Insets(0, 0, smallMargin, largeMargin);

        // Execution options
        MJPanel codeExecution = new MJPanel(new GridBagLayout());
        codeExecution.setBorder(BorderFactory.createTitledBorder(
                                           BorderFactory.createEtchedBorder(),
                                           EditorApplication.intlString("pref.codepad.Execution")));
        codeExecution.setName("CodepadCodeExecutionPanel");

        // Eval Code During Export
        fEvalCode = new MJCheckBox( EditorApplication.intlString( "pref.codepad.EvalCode" ) );
        fEvalCode.setName("EvalCodeCheckbox");
        // Each checkbox starts from its stored option and is only read back in saveOptions.
        fEvalCode.setSelected( EditorOptions.isCodepadEvalCodeOn() );

        codeExecution.add(fEvalCode, execConstraints);

        // Create a New Figure
        execConstraints.gridy = 1;

        fCreateFigure = new MJCheckBox( EditorApplication.intlString( "pref.codepad.UseNewFigure" ) );
        fCreateFigure.setName("UseNewFigureCheckbox");
        fCreateFigure.setSelected( EditorOptions.isCodepadNewFigureOn() );

        codeExecution.add(fCreateFigure, execConstraints);

        // Display Code Output
        execConstraints.gridy = 2;
        fDisplayCode = new MJCheckBox( EditorApplication.intlString( "pref.codepad.DisplayCodeOutput" ) );
        fDisplayCode.setName("DisplayCodeCheckbox");
        fDisplayCode.setSelected( EditorOptions.isCodepadDisplayCodeOn() );
        codeExecution.add(fDisplayCode, execConstraints);

        execPanel.add(codeExecution);
        add(execPanel);

        //////////////////////////////////////////////////////////////////////////////////////////////////
        // Output options
        MJPanel outputPanel = new MJPanel( new GridBagLayout() );
        outputPanel.setBorder(BorderFactory.createTitledBorder(
                                           BorderFactory.createEtchedBorder(),
                                           EditorApplication.intlString("pref.codepad.PublishOutput")));
        outputPanel.setName("CodepadOutputLocationPanel");

        // This will be reused to constrain the components of the panel
        GridBagConstraints outputPanelGBC = new GridBagConstraints();
        // The output panel is a three-column grid: radio button or label, text field, browse
        // button. Rows 0 to 6 hold the format row, the stylesheet label, the default stylesheet
        // radio, the custom stylesheet row, the location label, the default location radio and the
        // custom location row.
        outputPanelGBC.gridx = 0;
        outputPanelGBC.gridy = 0;
        outputPanelGBC.gridheight = 1;
        outputPanelGBC.gridwidth = 1;
        outputPanelGBC.weightx = 0.0;
        outputPanelGBC.weighty = 0.0;
        outputPanelGBC.anchor = GridBagConstraints.WEST;
        outputPanelGBC.fill = GridBagConstraints.NONE;
        outputPanelGBC.insets = new Insets(0, largeMargin, smallMargin, largeMargin);

        // The default format combo panel
        MJPanel formatPanel = new MJPanel( new GridBagLayout() );
        formatPanel.setName("CodepadDefaultFormatPanel");
        // The label goes in column 0 of the nested format panel, with no weight, so it keeps its
        // preferred width.
        formatPanel.add( new MJLabel( EditorApplication.intlString( "pref.codepad.DefaultFormat" ) ), outputPanelGBC );

        // The Word and PowerPoint formats are offered on Windows only
        String[] formatArray;
        // The two extra Word and PowerPoint entries come after the three shared ones, so HTML, XML
        // and LaTeX keep the same positions on every platform.
        if (PlatformInfo.isWindows()) {
            formatArray = new String[] {
                EditorApplication.intlString( "pref.codepad.FormatHTML"  ),
                EditorApplication.intlString( "pref.codepad.FormatXML"   ),
                EditorApplication.intlString( "pref.codepad.FormatLatex" ),
                EditorApplication.intlString( "pref.codepad.FormatWord" ),
                EditorApplication.intlString( "pref.codepad.FormatPPT" ),
            };
        } else {
            formatArray =  new String[] {
                EditorApplication.intlString( "pref.codepad.FormatHTML"  ),
                EditorApplication.intlString( "pref.codepad.FormatXML"   ),
                EditorApplication.intlString( "pref.codepad.FormatLatex" ),
            };
        }
        fFormatCombo = new MJComboBox( formatArray );
        fFormatCombo.setName("CodepadFormatCombo");
        // Selection is by value, so the stored format must equal one of the localized strings
        // above to appear selected. On a non-Windows platform, a stored Word or PowerPoint value
        // matches no entry.
        fFormatCombo.setSelectedItem(EditorOptions.getCodepadDefaultFormat());
        fFormatCombo.getAccessibleContext().setAccessibleName(
                EditorApplication.intlString( "pref.codepad.acc.formatChoices" ) );

        // Column 1 takes all of the extra width in the nested format panel, so the combo sits
        // right after the label.
        outputPanelGBC.gridx = 1;
        outputPanelGBC.weightx = 1.0;
        formatPanel.add( fFormatCombo, outputPanelGBC );

        // Add the default format combo panel to the output panel
        outputPanelGBC.gridx = 0;
        outputPanelGBC.fill = GridBagConstraints.HORIZONTAL;
        outputPanelGBC.weightx = 0.0;
        // The nested format panel spans all three columns of row 0 with zero insets, because its
        // own components already carry the margins.
        outputPanelGBC.gridwidth = 3;
        outputPanelGBC.insets = new Insets(0, 0, 0, 0);
        outputPanel.add(formatPanel, outputPanelGBC );

        // The HTML Stylesheet options
        outputPanelGBC.gridy = 1;
        outputPanelGBC.gridwidth = 2;
        outputPanelGBC.weightx = 0.0;
        // The section label spans the radio and text columns of row 1, with a top inset of 5 to
        // separate it from the format row.
        outputPanelGBC.insets = new Insets(smallMargin, largeMargin, smallMargin, largeMargin);
        outputPanelGBC.fill = GridBagConstraints.NONE;
        outputPanel.add( new MJLabel( EditorApplication.intlString( "pref.codepad.HTMLStylesheet" ) ), outputPanelGBC );

        // The default stylesheet
        outputPanelGBC.gridy = 2;
        outputPanelGBC.gridwidth = 2;
        // The left inset of 12 (largeMargin * 2) against 6 for the label indents the radio buttons
        // under their heading.
        outputPanelGBC.insets = new Insets(0, largeMargin * 2, 0, largeMargin);

        // Determine which style option shall be selected
        boolean isStylesheetDefault = EditorOptions.isCodepadDefaultStylesheetOn();

        // The ButtonGroup keeps the two stylesheet radios mutually exclusive, so selecting one
        // deselects the other, and each button's item listener fires.
        ButtonGroup group = new ButtonGroup();
        fDefaultStyle = new MJRadioButton(EditorApplication.intlString( "pref.codeapd.DefaultStylsheet" ), isStylesheetDefault);
        fDefaultStyle.setName("DefaultStylesheetButton");
        group.add(fDefaultStyle);

        // The custom stylesheet
        fCustomStyleText = new MJTextField(EditorOptions.getCodepadCustomStylesheet(), 10);
        // The initial enabled state is set by hand because the item listeners are attached after
        // the buttons are created with their selection. No event fires for that starting state.
        fCustomStyleText.setEnabled(!isStylesheetDefault);
        fCustomStyleText.setName("CustomStylesheetText");
        fCustomStyleText.getAccessibleContext().setAccessibleName( EditorApplication.intlString( "pref.codepad.acc.CustomStylsheet" ) );
        // The browse button is created with its text field as the adjacent component.
        MJButton customStyleButton = new AdjacentButton(EditorApplication.intlString( "pref.Browse" ), fCustomStyleText);
        customStyleButton.setEnabled(!isStylesheetDefault);
        customStyleButton.setName("StylesheetBrowseButton");
        customStyleButton.getAccessibleContext().setAccessibleName( EditorApplication.intlString( "pref.codepad.acc.browseStylesheet" ) );


        // Item events fire on both selection and deselection. This listener and the one on
        // fCustomStyle therefore both run on each switch and set the same enabled state.
        fDefaultStyle.addItemListener( new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                boolean isDefault = fDefaultStyle.isSelected();
                fCustomStyleText.setEnabled( !isDefault );
                customStyleButton.setEnabled( !isDefault );
            }
        } );

        outputPanel.add( fDefaultStyle, outputPanelGBC );
        fCustomStyle = new MJRadioButton(EditorApplication.intlString( "pref.codepad.CustomStylsheet" ), !isStylesheetDefault);
        group.add(fCustomStyle);

        fCustomStyle.setName("CustomStylesheetButton");
        // Moving focus into the text field when the custom option is selected lets the user type a
        // path at once. Deselection only disables the field.
        fCustomStyle.addItemListener( new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                boolean isCustom = fCustomStyle.isSelected();
                fCustomStyleText.setEnabled( isCustom );
                customStyleButton.setEnabled( isCustom );
                if( isCustom )
                    fCustomStyleText.requestFocus();
            }
        } );

        // Row 3 puts the custom radio in column 0, with no growth, the text field in column 1,
        // which takes the extra width (weightx 1.0, HORIZONTAL), and the browse button in column
        // 2.
        outputPanelGBC.gridy = 3;
        outputPanelGBC.gridwidth = 1;
        outputPanelGBC.insets = new Insets(0, largeMargin * 2, smallMargin, largeMargin);
        outputPanel.add( fCustomStyle, outputPanelGBC );
        outputPanelGBC.gridx = 1;
        outputPanelGBC.weightx = 1.0;
        outputPanelGBC.fill = GridBagConstraints.HORIZONTAL;
        outputPanelGBC.insets = new Insets(0, 0, smallMargin, largeMargin);

        outputPanel.add(fCustomStyleText, outputPanelGBC);

        customStyleButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The chooser reports its result through the ChangeListener instead of a return
                // value. A new chooser is built on each click.
                MJFileChooserPerPlatform chooser = new MJFileChooserPerPlatform();
                chooser.setDialogTitle(EditorApplication.intlString( "pref.codepad.StylesheetDialog" ) );
                // Only existing files can be picked, so a path filled in from here names a file
                // that existed at the time it was chosen.
                chooser.setFileMustExist(true);
                chooser.showOpenDialog( EditorPrefsCodepadPanel.this,
                    new ChangeListener() {
                        public void stateChanged(ChangeEvent changeEvent) {
                            final MJFileChooserPerPlatform fc = ((MJFileChooserPerPlatform)changeEvent.getSource());
                            // The field is updated only when the dialog was approved and a file is
                            // present. Cancelling, or an approve with no selection, leaves the
                            // current text unchanged.
                            if (fc.getState() == JFileChooser.APPROVE_OPTION && fc.getSelectedFile() != null) {
                                // The text update is posted to the Swing event thread, because the
                                // chooser callback may run outside it.
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        fCustomStyleText.setText(fc.getSelectedFile().getPath());
                                    }
                                });
                            }
                        }
                });
            }
        });

        // The browse button sits in column 2 with no weight, so it keeps its preferred width at
        // the right edge.
        outputPanelGBC.gridx = 2;
        outputPanelGBC.weightx = 0.0;
        outputPanelGBC.insets = new Insets(0, 0, smallMargin, largeMargin);

        outputPanel.add( customStyleButton, outputPanelGBC );

        // Now start the Output Location stuff
        outputPanelGBC.gridx = 0;
        // Every constraint field is reset here because row 3 left gridx, weightx and fill set for
        // the browse button column.
        outputPanelGBC.gridy = 4;
        outputPanelGBC.gridheight = 1;
        outputPanelGBC.gridwidth = 2;
        outputPanelGBC.weightx = 0.0;
        outputPanelGBC.weighty = 0.0;
        outputPanelGBC.anchor = GridBagConstraints.WEST;
        outputPanelGBC.fill = GridBagConstraints.NONE;
        outputPanelGBC.insets = new Insets(smallMargin, largeMargin, smallMargin, largeMargin);
        outputPanel.add( new MJLabel( EditorApplication.intlString( "pref.codepad.outputLocation" ) ), outputPanelGBC );

        // Determine which output location will be selected
        boolean isLocationDefault = EditorOptions.isCodepadDefaultOutputLocation();

        // The custom output directory
        fCustomOutputDirText = new MJTextField(EditorOptions.getCodepadCustomOutputLocation(), 10);
        // As with the stylesheet, the initial enabled state comes from the stored option, since
        // the listeners are added after the buttons are created.
        fCustomOutputDirText.setEnabled(!isLocationDefault);
        fCustomOutputDirText.setName("CodepadCustonOutputText");
        fCustomOutputDirText.getAccessibleContext().setAccessibleName( EditorApplication.intlString( "pref.codepad.acc.customOutputLoc" ) );
        final MJButton locationBrowseButton = new AdjacentButton(EditorApplication.intlString( "pref.Browse" ), fCustomOutputDirText);
        locationBrowseButton.setEnabled( !isLocationDefault );
        locationBrowseButton.setName("OutputLocationBrowseButton");
        locationBrowseButton.getAccessibleContext().setAccessibleName( EditorApplication.intlString( "pref.codepad.acc.browseLocation" ) );

        ButtonGroup outputLocationGroup = new ButtonGroup();

        // The default output directory
        fDefaultDir = new MJRadioButton(EditorApplication.intlString( "pref.codepad.defaultOutputLoc" ),
                isLocationDefault);
        outputLocationGroup.add(fDefaultDir);
        fDefaultDir.setName("DefaultOutputLocationButton");
        // The output location radios follow the same enable and disable pattern as the stylesheet
        // pair, on their own ButtonGroup.
        fDefaultDir.addItemListener( new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                boolean isDefault = fDefaultDir.isSelected();
                fCustomOutputDirText.setEnabled(!isDefault);
                locationBrowseButton.setEnabled(!isDefault);
            }
        } );
        // Row 5 holds the default location radio, indented like the stylesheet radios.
        outputPanelGBC.gridy = 5;
        outputPanelGBC.gridwidth = 2;
        outputPanelGBC.insets = new Insets(0, largeMargin * 2, 0, largeMargin);

        outputPanel.add( fDefaultDir, outputPanelGBC );

        // The custom output location
        fCustomOutputDir = new MJRadioButton(EditorApplication.intlString( "pref.codepad.customOutputLoc" ),
                !isLocationDefault);
        outputLocationGroup.add(fCustomOutputDir);

        fCustomOutputDir.setName("CustonOutputLocationButton");
        fCustomOutputDir.addItemListener( new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                boolean isCustom = fCustomOutputDir.isSelected();
                fCustomOutputDirText.setEnabled(isCustom);
                locationBrowseButton.setEnabled(isCustom);
                if( isCustom )
                    fCustomOutputDirText.requestFocus();
            }
        } );

        // Row 6 repeats the custom stylesheet row layout for the output folder: radio, stretching
        // text field, browse button.
        outputPanelGBC.gridy = 6;
        outputPanelGBC.gridwidth = 1;
        outputPanelGBC.insets = new Insets(0, largeMargin * 2, smallMargin, largeMargin);
        outputPanel.add( fCustomOutputDir, outputPanelGBC );
        outputPanelGBC.gridx = 1;
        outputPanelGBC.weightx = 1.0;
        outputPanelGBC.fill = GridBagConstraints.HORIZONTAL;
        outputPanelGBC.insets = new Insets(0, 0, smallMargin, largeMargin);

        outputPanel.add(fCustomOutputDirText, outputPanelGBC);

        // Opens the folder chooser for the browse button and receives the chosen folder as action command
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // A click on the browse button opens the folder chooser with this same listener as
                // its callback.
                if (ae.getSource() == locationBrowseButton) {
                    MJFolderChooser.browseForFolder(EditorPrefsCodepadPanel.this,
                            EditorApplication.intlString( "pref.codepad.OutputDialog" ),
                            this);
                } else {
                    String dir = ae.getActionCommand();
                    // A null or empty action command leaves the field unchanged. Any other string,
                    // for example a chosen folder path, replaces the field's text.
                    if (null != dir && dir.length() >= 1) {
                        fCustomOutputDirText.setText(dir);
                    }
                }
            }
        };

        locationBrowseButton.addActionListener(listener);

        outputPanelGBC.gridx = 2;
        outputPanelGBC.weightx = 0.0;
        outputPanelGBC.insets = new Insets(0, 0, smallMargin, largeMargin);

        outputPanel.add( locationBrowseButton, outputPanelGBC );
        // The output panel becomes the second child of the outer layout, below the execution
        // panel.
        add(outputPanel);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    public static void commitPrefsChanges(boolean isOk)
    {
        // Options are saved only when isOk is true and a panel exists. In every other case the
        // panel's edits are dropped without touching EditorOptions.
        if (isOk && sPrefsPanel != null)
            sPrefsPanel.saveOptions();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    private void saveOptions() {
        // Every value is written in one call, including the text of the custom stylesheet and
        // output folder fields even when the default option is selected for them.
        EditorOptions.setCodepadOptions( fEvalCode.isSelected(),
                                         fCreateFigure.isSelected(),
                                         fDisplayCode.isSelected(),
                                         (String)fFormatCombo.getSelectedItem(),
                                         fDefaultStyle.isSelected(),
                                         fCustomStyleText.getText(),
                                         fDefaultDir.isSelected(),
                                         fCustomOutputDirText.getText());
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    public static boolean validatePrefsPanel()
    {
        // Without a panel there is nothing to check, so validation passes.
        if (sPrefsPanel == null)
        {
            return true;
        }
        else
        {
            return sPrefsPanel.validateOptions();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    private boolean validateOptions()
    {
        // Checks run in order: the output folder first, then the stylesheet. The first failure
        // shows an error, moves focus to the offending field and returns false, so at most one
        // message appears per call.
        String errorMessage = null;

        if ( fCustomOutputDir.isSelected() ) {
            // An empty custom folder path fails at once, with no file system check.
            if( fCustomOutputDirText.getText() == null || fCustomOutputDirText.getText().length() == 0 ) {
               errorMessage = EditorApplication.intlString( "pref.codepad.invalidDirectory" );
            }
            else {
                File outputDir = new File( fCustomOutputDirText.getText() );
                // An existing directory passes without any test. For a path that is missing or
                // names a file, mkdirs is tried. A path naming an existing file makes mkdirs
                // return false, so that case always reports the error.
                if( outputDir.exists() == false || outputDir.isFile() == true ) {
                    boolean success = true;
                    try
                    {
                        // If mkdirs succeeds, the directory is deleted again, so validation only
                        // tests that the path can be created and the save step stores the text
                        // without creating a folder.
                        success = outputDir.mkdirs();
                        if(success == true)
                        {
                            try
                            {
                               outputDir.delete();
                            }
                            catch(Exception ue)
                            {
                               // do nothing
                            }
                        }
                    }
                    catch(Exception u)
                    {
                        // An exception from mkdirs, such as a SecurityException, counts as a
                        // failure just like a false result.
                        success = false;
                    }
                    finally
                    {
                        if(!success)
                        {
                            Object[] messageArgs = {fCustomOutputDirText.getText()};
                            // The message pattern gets the typed path as argument 0.
                            errorMessage = MessageFormat.format(EditorApplication.intlString("msg.CodepadOutputMakeDirs"), messageArgs); 
                        }
                    }
                }
            }
        }

        if (errorMessage != null) {
            DialogFactory.showErrorMessage(this, errorMessage);
            fCustomOutputDirText.requestFocus();
            return false;
        }

        // Check if we have a custom stylesheet, and make sure we have some text
        errorMessage = null;
        // A selected custom stylesheet only needs non-empty text. The path is not checked against
        // the file system here.
        if ( fCustomStyle.isSelected() &&
                ( fCustomStyleText.getText() == null || fCustomStyleText.getText().length() == 0 ) )
        {
            errorMessage = EditorApplication.intlString( "pref.codepad.invalidStylesheet" );
        }

        if (errorMessage != null) {
            DialogFactory.showErrorMessage(this, errorMessage);
            fCustomStyleText.requestFocus();
            return false;
        }

        return true;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    public static MJPanel createPrefsPanel(Dimension size) {

        // Each call replaces the shared instance with a newly built panel, so later validate and
        // commit calls act on that panel only.
        if (sPrefsPanel != null)
        {
            sPrefsPanel = null;
        }

        sPrefsPanel = new EditorPrefsCodepadPanel();
        sPrefsPanel.setName("EditorPrefsCodepadPanel");
        return sPrefsPanel;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    public static String[] getHelpInfo() {
        // Returns a two-element array: the help map file name from MLHelpServices, then a topic
        // identifier string.
        return new String[] { MLHelpServices.getMapfileName( "matlab", "matlab_env" ), "matab_env_editorpublish_prefs" };
    }
}
