package com.mathworks.mde.editor;

import com.mathworks.jmi.Matlab;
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
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.DialogShell;
import com.mathworks.xml.XMLUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Panel for selecting Editor Options in the Preferences dialog
 */
public class EditorPrefsGeneralPanel extends MJPanel {
    /**
     * Codes returned by activeRadioButton. They are only compared, never stored.
     */
    private static final int BUILTIN_RADIO_ACTIVE = 1;
    private static final int UNREGISTERED_RADIO_ACTIVE = 2;
    private static final int REGISTERED_RADIO_ACTIVE = 3;

    public static MJPanel createPrefsPanel() {
        if (sPrefsPanel != null)
            sPrefsPanel = null;
        // Each call builds a new panel and replaces the static reference, so validation and commit
        // act on the most recent one.
        sPrefsPanel = new EditorPrefsGeneralPanel();
        sPrefsPanel.setName("EditorPrefsGeneralPanel");
        return sPrefsPanel;
    }

    /**
     * Save the changes on OK and reset the cached editor selection.
     */
    public static void commitPrefsChanges(boolean inSave) {
        if (inSave && sPrefsPanel != null) {
            sPrefsPanel.saveOptions();
        }

        // Cleared on both OK and cancel, so the next isBuiltInEditor call reads the stored option
        // again instead of a choice made in a dialog that may have been cancelled.
        sBuiltInEditor = null;
    }

    /**
     * Writes the options shown in this panel to the Editor options.
     */
    private void saveOptions() {
        // In standalone mode the editor choice widgets are never created and stay null.
        if (!EditorApplication.isStandalone()) {
            String otherEditorText = fUserDefinedEditorTextField.getText().trim();
            // The combobox exists only when at least one registered entry was found. Otherwise ""
            // is used for all the lookups below.
            String regEditorText = fUserDefinedRegEditorComboBox == null ? "" :
                    ((String)fUserDefinedRegEditorComboBox.getSelectedItem()).trim();

            switch (activeRadioButton()) {
                case BUILTIN_RADIO_ACTIVE:
                    EditorOptions.setBuiltinEditor(true);
                    EditorOptions.setRegisteredEditorBoolean(false);
                    EditorOptions.setOtherEditor("");
                    break;
                case UNREGISTERED_RADIO_ACTIVE:
                    EditorOptions.setBuiltinEditor(false);
                    EditorOptions.setRegisteredEditorBoolean(false);
                    EditorOptions.setOtherEditor(otherEditorText);
                    break;
                case REGISTERED_RADIO_ACTIVE:
                    EditorOptions.setBuiltinEditor(false);
                    EditorOptions.setRegisteredEditorBoolean(true);
                    // Saves the invocation string, for example "-eei a.B", not the menu name. A
                    // name missing from the table saves "".
                    EditorOptions.setOtherEditor(sEEITable.getEditorInvocationString(regEditorText));
                    break;
                default:
                    EditorOptions.setBuiltinEditor(true);
                    EditorOptions.setRegisteredEditorBoolean(false);
                    EditorOptions.setOtherEditor("");
            }

            // The combobox entry and the text field are saved whatever choice is active, so both
            // are shown again the next time the panel opens.
            EditorOptions.setRegEditorComboboxEntry(regEditorText);
            EditorOptions.setRegEditorOptionsPanelName(sEEITable.getOptionsPanelClassName(regEditorText));
            EditorOptions.setRegEditorImplementingClassName(sEEITable.getClassName(regEditorText));

            EditorOptions.setOtherEditorTextFieldEntry(otherEditorText);
        }

        // fReopenFiles exists only when not standalone.
        if (!EditorApplication.isStandalone()) {
            EditorOptions.setReopenFilesUponStart(fReopenFiles.isSelected());
        }
        
        EditorOptions.setMRUSize(((Integer)fMRUSize.getValue()).intValue());
        EditorOptions.setAutoReloadFilesFromDisc(fAutoReloadFromDisc.isSelected());
        EditorOptions.setAutoTerminateLastLine(fAutoTerminateFile.isSelected());
    }


    /**
     * True when no panel has been created, so nothing is validated.
     */
    public static boolean validatePrefsPanel() {
        if (sPrefsPanel == null) {
            return true;
        }

        return sPrefsPanel.validateOptions();
    }


    /**
     * Validate the Editor options in the Preferences dialog
     */
    private boolean validateOptions() {
        boolean valid = true;
        if (!EditorApplication.isStandalone()) {

            // Only an "other editor" choice with a blank command is rejected. The error dialog is
            // shown and false keeps the preferences from being committed.
            if ((activeRadioButton() == UNREGISTERED_RADIO_ACTIVE) &&
                    fUserDefinedEditorTextField.getText().trim().equals("")) {

                DialogFactory.showErrorMessage(this, EditorApplication.intlString("pref.general.OtherEditorErr"));
                valid = false;
            }
        }

        return valid;
    }

    /**
     *  Reports on which of the three radio buttons is active
     */
    private int activeRadioButton() {
        if (fUseBuiltinEditor.isSelected()) {
            return BUILTIN_RADIO_ACTIVE;
        } else if (fUseUnregisteredEditor.isSelected()) {
            return UNREGISTERED_RADIO_ACTIVE;
        } else if (fUseRegisteredEEIEditor != null && fUseRegisteredEEIEditor.isSelected()) {
            return REGISTERED_RADIO_ACTIVE;
        }

        // Reached when no radio button is selected. This is treated as the built-in editor,
        // matching the default case in saveOptions.
        return BUILTIN_RADIO_ACTIVE;
    }


    /**
     * Convenience method to allow other classes in this package to know which
     * editor type the user has selected. This a static method as the preferences
     * panel may change while the user is still in the dialog and we need to
     * know what it is.
     */
     static boolean isBuiltInEditor() {
         boolean retVal;

         // Filled from the stored option on first use. BuiltinItemListener overwrites it on every
         // radio change, so other classes see the choice before OK is pressed.
         if (sBuiltInEditor == null) {
             retVal = EditorOptions.getBuiltinEditor();
             sBuiltInEditor = new Boolean(retVal);
         } else {
             retVal = sBuiltInEditor.booleanValue();
         }

         return retVal;
     }

    /**
     * Enable or disable the "Options" button next to the combobox of registered external editor
     * interface implementations as there may or may not be an options page.
     */
    private void enableOptionsButton() {
        // The EEI File may not exist
        if (fUserDefinedRegEditorComboBox == null) {
            return;
        }

        String entryName = ((String)fUserDefinedRegEditorComboBox.getSelectedItem()).trim();
        String optionPanelMethod = sEEITable.getOptionsPanelClassName(entryName);

        // The options button is enabled only when DialogShell finds the preference methods for the
        // entry's options panel name. An unknown entry gives "".
        if (!DialogShell.prefsMethodsExist(optionPanelMethod)) {
            fUserDefinedEditorOptionsButton.setEnabled(false);
        } else {
            fUserDefinedEditorOptionsButton.setEnabled(true);
        }
    }

// --- Private Members ----------------------------------------- --- --- -

    private static EditorPrefsGeneralPanel sPrefsPanel = null;
    /** fully qualified name of the External Editor Interface class */
    private static final String EEI_INTERFACE_NAME = "com.mathworks.mde.editor.ExternalEditorInterface";
    /** The root of MATLAB where all the EEI files will be found */
    private static final String MATLAB_EEI_ROOT = Matlab.matlabRoot() + File.separator + "java" + File.separator + "extern";
    /** Path from the User's home directory where the EEIs are stored for Windows users */
    private static final String WIN_EEI_DIR = "\\Application Data\\MathWorks\\MATLAB";
    /** Path from the User's home directory where the EEIs are stored for UNIX users */
    private static final String UNIX_EEI_DIR = "/.matlab";

    private MJRadioButton fUseBuiltinEditor;    // built in radio button
    private MJRadioButton fUseUnregisteredEditor;    // other editor radio button
    private MJRadioButton fUseRegisteredEEIEditor = null; // registered EEI implementations

    private MJTextField fUserDefinedEditorTextField; // the area to type in the other editor
    private MJButton fUserDefinedEditorBrowseButton;   // the button to show the filechoosr
    private MJComboBox fUserDefinedRegEditorComboBox = null;  // the combobox containing registered eeis
    private MJButton fUserDefinedEditorOptionsButton = null; // the options button for the combobox

    private MJSpinner fMRUSize; // Most Recently Used size
    private MJCheckBox fReopenFiles; // Reopen files on start up
    private MJCheckBox fAutoReloadFromDisc; // Auto reload files changed on disc
    private MJCheckBox fAutoTerminateFile;   // Automatically terminate the last line of a file with a linebreak
    private MJLabel    fMostRecentlyUsedLabel;

    /**
     * Built once when the class is initialised. info.xml files added later are not seen until the
     * class is loaded again.
     */
    private static EEITable sEEITable = new EEITable(); // a list of EEI implementing classes

    /** Whether the user has selected the built in editor or not.  We can't rely on the EditorOptions
     * class here as the selection can be changed before the Preferences panel is closed. It's null
     * until reading from the preferences file */
    private static Boolean sBuiltInEditor = null;


    // --- Private methods ----------------------------------------- --- --- -
    /**
     * Create a general preferences panel for the Editor.
     */
    private EditorPrefsGeneralPanel() {
        final int vGap = 5;
        final int hGap = 6;

        /* Set all the panels of the preferences editor up */

        // Editor specific section 

        MJPanel pe = new MJPanel(new GridBagLayout());
        if (!EditorApplication.isStandalone()) {
            pe.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                EditorApplication.intlString("pref.general.Editor")));
            pe.setName("Editor");

            boolean isBuiltin = EditorOptions.getBuiltinEditor();
            boolean regEEI = false;
            // regEEI can only be true when a registered entry exists, so fUseRegisteredEEIEditor
            // is never null when regEEI is true. Line 387 depends on this.
            if (!isBuiltin && sEEITable.numRegMenuEntries() > 0) {
                regEEI = EditorOptions.getRegisteredEditorBoolean();
            }

            ButtonGroup bg = new ButtonGroup();
            fUseBuiltinEditor = new MJRadioButton(EditorApplication.intlString("pref.general.BuiltinEditor").trim(), isBuiltin);
            bg.add(fUseBuiltinEditor);
            fUseBuiltinEditor.setName("BuiltinEditor");

            String otherEditorString = new String(EditorApplication.intlString("pref.general.OtherEditor"));
            fUseUnregisteredEditor = new MJRadioButton(otherEditorString, !isBuiltin && !regEEI);
            bg.add(fUseUnregisteredEditor);
            fUseUnregisteredEditor.setName("OtherEditor");

            BuiltinItemListener builtinListener = new BuiltinItemListener();
            fUseBuiltinEditor.addItemListener(builtinListener);
            fUseUnregisteredEditor.addItemListener(builtinListener);

            /* The field allowing the user to type in the field for the other editor */
            fUserDefinedEditorTextField = new MJTextField(EditorOptions.getOtherEditorTextFieldEntry(), 10);
            fUserDefinedEditorTextField.setName("UserEditorTextField");
            fUserDefinedEditorTextField.getAccessibleContext().setAccessibleName(EditorApplication.intlString("pref.general.acc.OtherEditorText"));
            // Button that displays a file chooser
            fUserDefinedEditorBrowseButton = new AdjacentButton(EditorApplication.intlString("pref.Browse"),
                fUserDefinedEditorTextField);
            fUserDefinedEditorBrowseButton.addActionListener(new FileChooserButtonListener());
            fUserDefinedEditorBrowseButton.setName("OtherEditorBrowseButton");
            fUserDefinedEditorBrowseButton.getAccessibleContext().setAccessibleName(EditorApplication.intlString("pref.general.acc.OtherEditorBrowse"));

            // The command field and the Browse button are enabled only for the "other editor"
            // choice.
            if (isBuiltin || regEEI) {
                fUserDefinedEditorTextField.setEnabled(false);
                fUserDefinedEditorBrowseButton.setEnabled(false);
            }

            /* Set up the elements of the predefined external eeis */
            if (sEEITable.numRegMenuEntries() > 0) {
                String[] regMenuNames = sEEITable.getRegMenuNames();

                fUseRegisteredEEIEditor = new MJRadioButton(EditorApplication.intlString("pref.general.RegisteredEditor"),
                    regEEI);
                bg.add(fUseRegisteredEEIEditor);
                fUseRegisteredEEIEditor.setName("RegisteredEditor");
                fUseRegisteredEEIEditor.addItemListener(builtinListener);

                // Fall back to the first registered entry if no entry is stored in the prefs
                String regCombobox = EditorOptions.getRegEditorComboboxEntry().trim();
                // regMenuNames is not empty here, because this block runs only when
                // numRegMenuEntries() > 0.
                if (regCombobox.equals("")) {
                    regCombobox = regMenuNames[0];
                }

                fUserDefinedRegEditorComboBox = new MJComboBox(regMenuNames);
                fUserDefinedRegEditorComboBox.setSelectedItem(regCombobox);
                fUserDefinedRegEditorComboBox.setName("RegisteredEditorComboBox");
                fUserDefinedRegEditorComboBox.getAccessibleContext().setAccessibleName(EditorApplication.intlString("pref.general.acc.RegisteredEditorText"));
                fUserDefinedRegEditorComboBox.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent inE) {
                            enableOptionsButton();
                        }
                    });
                fUserDefinedRegEditorComboBox.setEditable(false);

                // Button that displays the options dialog
                fUserDefinedEditorOptionsButton = new AdjacentButton(EditorApplication.intlString("pref.general.OptionButton"), fUserDefinedRegEditorComboBox, false);
                // Caps the options button at the combobox's preferred size.
                fUserDefinedEditorOptionsButton.setMaximumSize(fUserDefinedRegEditorComboBox.getPreferredSize());
                fUserDefinedEditorOptionsButton.setName("UserEditorOptionsButton");

                /* Set up an actionListener that will pop up the option dialog for the extension implementation associated with this
                 * editor. It will only be called if the button is active */
                fUserDefinedEditorOptionsButton.addActionListener(new OptionButtonListener(this, fUserDefinedRegEditorComboBox));

                // The options button depends on the selected entry only while the registered
                // choice is active. Otherwise it and the combobox stay disabled.
                if (regEEI) {
                    enableOptionsButton();
                } else {
                    fUserDefinedRegEditorComboBox.setEnabled(false);
                    fUserDefinedEditorOptionsButton.setEnabled(false);
                }
            }

            // Row 0 holds the built-in button across three columns. Row 1 holds the "other"
            // button, the command field and Browse. Row 2 holds the registered button, the
            // combobox and Options.
            GridBagConstraints pc1 = new GridBagConstraints();
            pc1.gridx = 0;
            pc1.gridy = 0;
            pc1.anchor = GridBagConstraints.WEST;
            pc1.weightx = 0.0;
            pc1.gridheight = 1;
            pc1.gridwidth = 3;
            pc1.weightx = 0.0;
            pc1.insets = new Insets(0, 0, vGap, hGap);

            pe.add(fUseBuiltinEditor, pc1);
            pc1.gridy = 1;
            pc1.gridwidth = 1;
            pc1.weightx = 0.0;
            pc1.insets = new Insets(0, 0, vGap, hGap);
            pe.add(fUseUnregisteredEditor, pc1);
            pc1.gridx = 1;
            pc1.weightx = 1.0;
            pc1.fill = GridBagConstraints.HORIZONTAL;
            pe.add(fUserDefinedEditorTextField, pc1);
            pc1.gridx = 2;
            pc1.weightx = 0.0;
            pc1.fill = GridBagConstraints.NONE;
            pc1.insets = new Insets(0, 0, vGap, hGap);
            pe.add(fUserDefinedEditorBrowseButton, pc1);
            
            if (sEEITable.numRegMenuEntries() > 0) {
                pc1.gridx = 0;
                pc1.gridy = 2;
                pc1.insets = new Insets(0, 0, vGap, hGap);
                pe.add(fUseRegisteredEEIEditor,pc1);
                pc1.gridx = 1;
                pc1.weightx = 1.0;
                pc1.fill = GridBagConstraints.HORIZONTAL;
                pc1.insets = new Insets(0, 0, vGap, hGap);
                pe.add(fUserDefinedRegEditorComboBox, pc1);
                pc1.gridx = 2;
                pc1.weightx = 0.0;
                pc1.fill = GridBagConstraints.NONE;
                pc1.insets = new Insets(0, 0, vGap, hGap);
                pe.add(fUserDefinedEditorOptionsButton, pc1);
            }

            // Exactly one button already starts selected: isBuiltin excludes the other two, and
            // regEEI excludes "other". This block repeats that choice.
            if (isBuiltin) {
                fUseBuiltinEditor.setSelected(true);
            } else if (regEEI) {
                fUseRegisteredEEIEditor.setSelected(true);
            } else {
                fUseUnregisteredEditor.setSelected(true);
            }
        }

        // 'MRU' Section

        int mruVal = EditorOptions.getMRUSize();
        // SpinnerNumberModel throws IllegalArgumentException for a value outside its bounds, so a
        // stored size outside 0..9 is replaced by 4.
        if (mruVal < 0 || mruVal > 9) {
            mruVal = 4;
        }
        fMRUSize = new MJSpinner(new SpinnerNumberModel(mruVal, 0, 9, 1)) {
            @Override
            public Dimension getPreferredSize() {
                Dimension d = super.getPreferredSize();
                // Adds 4 pixels to the spinner's preferred width.
                d.width += 4;
                return d;
            }
        };
        fMRUSize.setDefaultEditorAccessibleName("Number of entries spinner");
        fMRUSize.setName("MRUSpinner");

        MJPanel pMr = new MJPanel(new GridBagLayout());
        pMr.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
            EditorApplication.intlString("pref.general.MRU")));
        pMr.setName("MRU");

        GridBagConstraints pc4 = new GridBagConstraints();
        pc4.gridx = 0;
        pc4.gridy = 0;
        pc4.gridheight = 1;
        pc4.gridwidth = 1;
        pc4.weightx = 0.0;
        pc4.weighty = 0.0;
        pc4.anchor = GridBagConstraints.WEST;
        pc4.fill = GridBagConstraints.NONE;
        pc4.insets = new Insets(0, hGap, vGap, hGap);

        fMostRecentlyUsedLabel = new MJLabel(EditorApplication.intlString("pref.general.MRUNumber"));
        fMostRecentlyUsedLabel.setName("NumEntriesLabel");
        pMr.add(fMostRecentlyUsedLabel, pc4);
        pc4.gridx = 1;
        pc4.weightx = 1.0;
        pMr.add(fMRUSize, pc4);

        MJPanel pf = new MJPanel(new GridBagLayout());
        pf.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
            EditorApplication.intlString("pref.general.OpeningFiles")));

        pc4.gridx = 0;
        pc4.gridy = 0;
        pc4.gridheight = 1;
        pc4.gridwidth = 1;
        pc4.weightx = 1.0;
        pc4.weighty = 0.0;
        pc4.anchor = GridBagConstraints.WEST;
        pc4.fill = GridBagConstraints.HORIZONTAL;
        pc4.insets = new Insets(0, 0, vGap, 0);
        if (!EditorApplication.isStandalone()) {
            fReopenFiles = new MJCheckBox(EditorApplication.intlString("pref.general.Reopen"),
                EditorOptions.isReopenFilesUponStart());
            fReopenFiles.setName("ReopenPreviousCheckbox");
            pf.add(fReopenFiles, pc4);
        }

        // automatic file changes
        
        MJPanel paf = new MJPanel(new GridBagLayout());
        paf.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
            EditorApplication.intlString("pref.general.AutomaticFileChanges")));

        fAutoReloadFromDisc = new MJCheckBox(EditorApplication.intlString("pref.general.AutoReloadFromDisc"),
            EditorOptions.isAutoReloadFilesFromDisc());
        fAutoReloadFromDisc.setName("AutoReloadFilesFromDisc");
        
        pc4.gridx = 0;
        pc4.gridy = 0;
        paf.add(fAutoReloadFromDisc, pc4);
        
        fAutoTerminateFile = new MJCheckBox(EditorApplication.intlString("pref.general.AutoTerminateFile"),
            EditorOptions.isAutoTerminateLastLine());
        fAutoTerminateFile.setName("AutoTerminateFile");
        
        pc4.gridy = 1;
        paf.add(fAutoTerminateFile, pc4);
 
        // Preferences GUI flow.
        setLayout(new MGridLayout(4, 1, hGap, vGap, 131072));

        if (!EditorApplication.isStandalone()) {
            add(pe);
        }
        add(pMr);
        if (!EditorApplication.isStandalone()) {
            add(pf);
        }
        add(paf);
    }


    /**
     * This class contains all the names of classes implementing the external editor interface,
     * read from info.xml files describing each external editor. The table associates each
     * Combobox name with its editor information.
     */

    static class EEITable {

        /**
         * Loads the registered info.xml entries and, if needed, the editor stored in the prefs.
         */
        EEITable() {
            // If there any entries from the file, add them in
            addRegEntries();

            // The current implementation may not be specified using -eei as it was subsequently deleted.
            String editorComboboxEntry = EditorOptions.getRegEditorComboboxEntry();

            // Re-adds the stored registered editor when no info.xml describes it any more. It is
            // rebuilt from the class and panel names saved by saveOptions, so the saved selection
            // still appears in the combobox.
            if (!editorComboboxEntry.trim().equals("") && EditorOptions.getRegisteredEditorBoolean()
                    && getEEI(editorComboboxEntry) == null) {
                String implementingClassName = EditorOptions.getRegEditorImplementingClassName();
                String optionsPanel = EditorOptions.getRegEditorOptionsPanelName();
                RegExtEditorInfo e = new RegExtEditorInfo(editorComboboxEntry, implementingClassName, optionsPanel);
                insertRegEditor(e);
            }
        }


        private void addRegEntries() {
            Vector fullFileNames = null; // full paths of all the info.xml files found

            // Find the default info.xml files, if available
            fullFileNames = findFiles(MATLAB_EEI_ROOT, "info.xml", null);

            // Now add the localised info.xml files in the user's home directory, if avialable
            String userEEIDir = getLocalMatlabDir();
            fullFileNames = findFiles(userEEIDir, "info.xml", fullFileNames);

            // Iterate through the complete vector of all the info.xml file locations
            for (Enumeration e = fullFileNames.elements(); e.hasMoreElements();) {
                // First create a RegEditorInfo object
                String xmlFile = (String)e.nextElement();
                RegExtEditorInfo thisExtEditor = new RegExtEditorInfo(xmlFile);
                addExtEditorInfo(thisExtEditor);
            }
        }


        /**
         * Return a string representing the local MATLAB directory on this machine, independent of
         * whether it exists or not.
         */
        private String getLocalMatlabDir() {
            if (PlatformInfo.isWindows()) {
                return System.getProperty("user.home") + WIN_EEI_DIR;
            } else {
                // Assume UNIX otherwise
                return System.getProperty("user.home") + UNIX_EEI_DIR;
            }
        }


        /**
         * Add the editor info under its MenuName if it has one (i.e. it implements the correct interface).
         * An existing entry with the same MenuName is replaced.
         */
        private void addExtEditorInfo(ExtEditorInfo extEditorInfo) {
            String menuName = extEditorInfo.getMenuName();

            // A null menuName means the XML could not be read or the class does not implement the
            // interface. Such entries are skipped.
            if (menuName != null) {
                // If there's already an entry with this one's menuname, replace it
                if (fInfoTable.get(menuName) != null) {
                    // A replacement keeps the name's existing position in fRegNamesVector, so the
                    // list never holds the same name twice.
                    fInfoTable.put(menuName,extEditorInfo);
                } else {
                    // Otherwise, insert it into the table and vector
                    fInfoTable.put(menuName,extEditorInfo);
                    fRegNamesVector.addElement(extEditorInfo.getMenuName());
                }
            }
        }


        private void insertRegEditor(RegExtEditorInfo extEEInfo) {
            fInfoTable.put(extEEInfo.getMenuName(), extEEInfo);
            // Goes first in the combobox list. The caller has checked that the name is not in the
            // table yet, so the vector gets no duplicate.
            fRegNamesVector.insertElementAt(extEEInfo.getMenuName(), 0);
        }


        /** Get the classname of the class associated with the inMenuName from the lookup table */
        String getClassName(String inMenuName) {
            ExtEditorInfo extEditorInfo = (ExtEditorInfo)fInfoTable.get(inMenuName);
            if (extEditorInfo == null) {
                return "";
            }
            return extEditorInfo.getImplementingClassName();
        }


        /** Get the options panel class name associated with the inMenuName from the lookup table */
        String getOptionsPanelClassName(String inMenuName) {
            ExtEditorInfo extEditorInfo = (ExtEditorInfo)fInfoTable.get(inMenuName);
            if (extEditorInfo == null) {
                return "";
            }
            return extEditorInfo.getOptionsPanel();
        }

        /** Get the ExtEditorInfo class associated with the inMenuName from the lookup table */
        ExtEditorInfo getEEI(String inMenuName) {
            // Hashtable.get throws on a null key, so null and "" are answered here without a
            // lookup.
            if(inMenuName == null || inMenuName.equals("")) {
                return null;
            }
            return (ExtEditorInfo)fInfoTable.get(inMenuName);
        }


        /** Get the editor invocation string associated with the inMenuName from the lookup table */
        String getEditorInvocationString(String inMenuName) {
            ExtEditorInfo extEditorInfo = (ExtEditorInfo)fInfoTable.get(inMenuName);
            if (extEditorInfo == null) {
                return "";
            }

            if (extEditorInfo instanceof RegExtEditorInfo) {
                // Registered entries are stored as an invocation switch. For example, class name
                // a.B becomes "-eei a.B". Other ExtEditorInfo kinds return the class name
                // unchanged.
                return new String("-eei " + extEditorInfo.getImplementingClassName());
            }
            else {
                return extEditorInfo.getImplementingClassName();
            }
        }


        int numRegMenuEntries() {
            return fRegNamesVector.size();
        }

        String[] getRegMenuNames() {
            return getOneVectorsMenuNames(fRegNamesVector);
        }


        /**
         * Returns the names in vector order. An empty vector gives an empty array.
         */
        private String[] getOneVectorsMenuNames(Vector regVector) {
            int which = 0;
            String toBeReturned[] = new String[regVector.size()];

            if (regVector.size() > 0) {
                // We have at least one element, so add it and iterate through the rest
                for (Enumeration e = regVector.elements(); e.hasMoreElements();) {
                    toBeReturned[which++] = (String)e.nextElement();
                }
            }

            return toBeReturned;
        }


        // Private members
        private Hashtable fInfoTable = new Hashtable();   // a lookup table associating the info name with the
                                                          // editor information
        private Vector fRegNamesVector = new Vector();    // A vector of the info names

    }


    /**
     * This class contains all the information about an external editor implementation
     */
    static abstract class ExtEditorInfo {
        void setMenuName(String inName) {
            fMenuName = inName;
        }
        String getMenuName() {
            return fMenuName;
        }
        void setImplementingClassName(String inImplClassName) {
            fImplementingClassName = inImplClassName;
        }
        String getImplementingClassName() {
            return fImplementingClassName;
        }
        void setOptionsPanel(String inOptionsPanel) {
            fOptionsPanel = inOptionsPanel;
        }
        String getOptionsPanel() {
            return fOptionsPanel;
        }

        @Override
        public String toString() {
            return "fMenuName: " + fMenuName + " fImplementingClassName: " +
                    fImplementingClassName + " " +  " fOptionsPanel: " +
                    fOptionsPanel;
        }

        String fMenuName;
        String fImplementingClassName; // fully qualified classname
        String fOptionsPanel;          // fully qualified OptionsPanel classname
    }


    /**
     * A class to contain all the information about a registered external editor.
     */
    static class RegExtEditorInfo extends ExtEditorInfo {
        RegExtEditorInfo(String infoFile) {
            // The results follow the tag order: 0 is the menu name, 1 the class name, 2 the
            // options panel.
            String[] values = findXMLValues(infoFile, new String[] {
                "registeredName", "className", "optionsPanel" });

            // Check whether the class actually implements the interface
            if (implementsInterface(values[1], EEI_INTERFACE_NAME)) {
                // It's a good'un, so populate the ExtEditorInfo object
                fMenuName = values[0];
                fImplementingClassName = values[1];
                fOptionsPanel = values[2];
            } else {
                // It's not a good editor
                fMenuName = null;
                fImplementingClassName = null;
                fOptionsPanel = null;
            }
        }


        RegExtEditorInfo(String menuName, String implementingClassName, String optionsPanelClassName) {
            fMenuName = menuName;
            fImplementingClassName = implementingClassName;
            fOptionsPanel = optionsPanelClassName;
        }
    }


// --- Miscellaneous static methods -----------------------------------------

    /**
     * Parse an XML file, and get the text values of the tagNames given in tagNames.
     * Returns an array of nulls if the file can't be read or a tag is missing.
     */
    static String[] findXMLValues(String fileName, String[] tagNames) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder db = dbf.newDocumentBuilder();

            // Ignore warnings, fail on errors
            db.setErrorHandler(new ErrorHandler() {
                public void warning(SAXParseException e) { /*ignore*/ }
                // Errors are rethrown so that findXMLValues returns nulls, while warnings are
                // ignored.
                public void error(SAXParseException e) throws SAXException {
                    throw e;
                }
                public void fatalError(SAXParseException e) throws SAXException {
                    throw e;
                }
            });

            File file = new File(fileName);
            Document doc = XMLUtils.parse(file, db);
            return findXMLValues(doc, tagNames);
        } catch (Exception exc) {
            // Any failure gives an array of nulls of length tagNames.length. Failures include an
            // unreadable file, a parse error, a missing tag or an empty element (a
            // NullPointerException at line 764). RegExtEditorInfo then rejects the entry, because
            // implementsInterface(null, ...) returns false.
            return new String[tagNames.length];
        }
    }


    /**
     * Retrieve from a Document all the text values of the nodeElement Tagnames
     */
    static String[] findXMLValues(Document doc, String[] tagNames) {
        String[] results = new String[tagNames.length];

        // Get the root element of the DOM tree
        Element rootElement = doc.getDocumentElement();

        for (int i = 0; i < tagNames.length; i++) {
            // Takes only the first element with this tag anywhere below the root, and the value of
            // its first child. When called directly, a missing or empty element throws
            // NullPointerException to the caller.
            Node node = rootElement.getElementsByTagName(tagNames[i]).item(0);
            results[i] = node.getFirstChild().getNodeValue();
        }

        return results;
    }


    /**
     * Check whether the named class directly implements the named interface.
     */
    static boolean implementsInterface(String className, String interfaceName) {
        try {
            // Loads and initialises the named class. Only interfaces declared directly on this
            // class count, not ones inherited from a superclass or a superinterface.
            Class cc = Class.forName(className);

            Class[] interfaces = cc.getInterfaces();
            int i = 0;
            for (i = 0; i < interfaces.length; i++) {
                if (interfaces[i].getName().equals(interfaceName)) {
                    return true;
                }
            }

            return false;
        } catch (Exception exc) {
            return false;
        }
    }


    /**
     * Find all the files named keyword below directory and add them to the vector of known files
     */
    static Vector findFiles(String directory, String keyword) {
        return findFiles(directory, keyword, null);
    }


    /**
     * Find all the files named keyword below directory and add them to the
     * vector of known files
     */
    static Vector findFiles(String directory, String keyword, Vector fileNames) {
        // Depth-first walk that collects every file named exactly keyword at any depth. Hits are
        // appended to the vector passed in, so several roots can be combined. A path that does not
        // exist adds nothing.
        if (fileNames == null) {
            fileNames = new Vector();
        }

        // An exception, such as list() returning null for an unreadable directory, drops only this
        // subtree. Results already in the vector are kept.
        try {
            File currentDir = new File(directory);

            if (currentDir.isDirectory()) {
                String children[] = currentDir.list();
                for (int i = 0; i < children.length; i++) {
                    // Each recursive call returns the same vector it was given.
                    fileNames = findFiles(directory + File.separator + children[i], keyword, fileNames);
                }
            } else {
                if (keyword.equals(currentDir.getName())) {
                    fileNames.addElement(directory);
                }
            }
        } catch (Exception e) {
        }

        return fileNames;
    }


    // --- Inner classes ------------------------------------- --- --- -
    /**
     * Whenever the state of the radio buttons for which editor is to be used
     * is changed, the GUI must be adjusted accordingly.
     */
    private class BuiltinItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            boolean builtIn = true;
            // The combobox and the options button are created together with this radio button, so
            // they are not null in this branch.
            if (fUseRegisteredEEIEditor != null && fUseRegisteredEEIEditor.isSelected()) {
                builtIn = false;
                fUserDefinedEditorTextField.setEnabled(false);
                fUserDefinedEditorBrowseButton.setEnabled(false);
                fUserDefinedRegEditorComboBox.setEnabled(true);
                enableOptionsButton();
            } else if (fUseUnregisteredEditor.isSelected()) {
                builtIn = false;
                fUserDefinedEditorTextField.setEnabled(true);
                fUserDefinedEditorBrowseButton.setEnabled(true);
                if (fUserDefinedRegEditorComboBox != null) {
                    fUserDefinedRegEditorComboBox.setEnabled(false);
                    fUserDefinedEditorOptionsButton.setEnabled(false);
                }
            } else {
                fUserDefinedEditorTextField.setEnabled(false);
                fUserDefinedEditorBrowseButton.setEnabled(false);
                if (fUserDefinedRegEditorComboBox != null) {
                    fUserDefinedRegEditorComboBox.setEnabled(false);
                    fUserDefinedEditorOptionsButton.setEnabled(false);
                }
            }
            // Both the "other" and the registered choices count as not built in.
            sBuiltInEditor = new Boolean(builtIn);
        }
    }


    /**
     * A file chooser button listener. 
     */
    private class FileChooserButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            MJFileChooserPerPlatform fc = new MJFileChooserPerPlatform();

            fc.setDialogTitle(EditorApplication.intlString("pref.general.FileChooserTitle"));
            fc.setFileMustExist(true);
            fc.showOpenDialog(EditorPrefsGeneralPanel.this,
                new ChangeListener() {
                    public void stateChanged(ChangeEvent inE) {
                        final MJFileChooserPerPlatform mfc =
                            ((MJFileChooserPerPlatform)inE.getSource());
                        // state 0: the selection was approved
                        if ((mfc.getState() == 0) &&
                            mfc.getSelectedFile() != null) {
                            // The chosen path is written to the text field later on the Swing
                            // event thread, not inside the chooser callback.
                            SwingUtilities.invokeLater(
                                new Runnable() {
                                    public void run() {
                                        fUserDefinedEditorTextField.setText(
                                            mfc.getSelectedFile().getPath());
                                    }
                                }
                                );
                        }
                    }
                });
        }
    }


    /**
     * Shows an options panel for an external editor interface implementation.
     * Uses the DialogShell class to display the dialog in an appropriate style.
     */
    private static class OptionButtonListener implements ActionListener {
        public OptionButtonListener(Component inParentComponent, MJComboBox inCombobox) {
            // One dialog shell per listener, reused on every click.
            fDialogShell = new DialogShell(inParentComponent, EditorApplication.intlString("pref.general.OptionDialogTitle"));
            fComboBox = inCombobox;
        }

        public void actionPerformed(ActionEvent inE) {
            String selectedClass = ((String)fComboBox.getSelectedItem()).trim();
            String methodAndOptionsPanel = sEEITable.getOptionsPanelClassName(selectedClass);

            // Receives "" when the selected entry is not in the table.
            fDialogShell.showDialog(methodAndOptionsPanel);
        }

        private DialogShell fDialogShell;
        private MJComboBox fComboBox;
    }


    /**
     * Setup the required help strings for this panel.
     */
    public static String[] getHelpInfo() {
        // The help map file name and the topic id for this panel.
        return new String[] {
            MLHelpServices.getMapfileName("matlab", "matlab_env"),
            "matlab_env__editor_prefs"};
    }

}
