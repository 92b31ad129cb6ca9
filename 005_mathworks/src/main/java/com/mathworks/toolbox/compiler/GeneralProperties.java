/*
 * Builds a Swing panel that edits a project's general build settings and keeps them in step with
 * the project's flags. The constructor stores the project and calls jbInit. jbInit first fills
 * every widget from the flags through setValuesFromPropertiesStructure, then attaches the browse
 * and checkbox listeners and lays out the rows. updateProperty copies the widgets back into the
 * flags, putting defaults in for blank fields, and sets dirtyFlag whenever a stored value changes.
 * The verbose checkbox is mirrored into the ProjectMgr singleton's m_chkBoxVerbose, both when
 * values load and each time the box is toggled.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.services.Prefs;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.UIManager;

public class GeneralProperties extends MJPanel implements DeploymentProperty {
    /**
     * Choices for both version combos. Each entry's index equals its value, so setSelectedIndex(n)
     * selects the number n, and an n of 10 or more makes the combo throw IllegalArgumentException.
     */
    static final Integer[] numbers = {new Integer(0), new Integer(1), new Integer(2), new Integer(3), new Integer(4),
            new Integer(5), new Integer(6), new Integer(7), new Integer(8), new Integer(9) };

    /**
     * Source and target of every value the panel shows; jbInit reads its flags, so it must be set
     * before jbInit runs.
     */
    Project     m_prj = null;

    MJPanel     m_mcrPanel = new MJPanel();     // Options pertaining to MCR
    MJPanel     m_pnlPrjType = new MJPanel();   // Panel for showing project type (Matlab Builder FOR C++, COM, EXCEL etc)
    MJLabel     m_lblPrjType = new MJLabel();   // Displays the type of project

    MJPanel     m_directoryPanel = new MJPanel();

    private MJTextField m_txtIntermedDir = new MJTextField("");
    private MJTextField m_txtOutputDir  = new MJTextField("");
    private MJButton    m_btnIntermedDir = new MJButton(Utils.sRes.getString("browse"));
    private MJButton    m_btnOutputDir = new MJButton(Utils.sRes.getString("browse"));
    private MJLabel     m_lblOutputName = new MJLabel(Utils.sRes.getString("GeneralProp.outputName"));
    private MJTextField m_txtOutputName  = new MJTextField("");

    private MJPanel     m_pnlVersion = new MJPanel(new GridBagLayout());
    /**
     * The major and minor version parts, joined as "major.minor" when updateProperty writes the
     * version back.
     */
    private MJComboBox  m_comboMajorVer = new MJComboBox(numbers);
    private MJComboBox  m_comboMinorVer = new MJComboBox(numbers);

    MJCheckBox  m_verboseOutput = new MJCheckBox(Utils.sRes.getString("GeneralProp.verbose"));

    MJCheckBox  m_chkShareMCR;
    MJCheckBox  m_chkJVMOn;
    MJCheckBox  m_chkLogFile;
    MJTextField m_txtLogFile;
    MJButton    m_btnLogFile = new MJButton(Utils.sRes.getString("browse"));

    MJPanel     m_pnlOptsFile = new MJPanel();
    MJTextField m_txtOptsFile = new MJTextField();
    MJButton    m_btnOptFile = new MJButton(Utils.sRes.getString("browse"));

    /**
     * Set to true by updateProperty whenever a flag changes; only setDirtyFlag clears it.
     */
    boolean     dirtyFlag = false;

    /**
     * Constructs the Panel
     * @param prj The project information is used to grab the property values from
     */
    public GeneralProperties(Project prj) {
        super();
        m_prj = prj;
        jbInit();
    }
    /**
     * Initialize the UI components
     */
    private void jbInit() {
        this.setLayout(new GridBagLayout());
        // These four widgets are created here, before setValuesFromPropertiesStructure, because
        // that method writes into them.
        m_chkShareMCR = new MJCheckBox(Utils.sRes.getString("GeneralProp.shareMCR"));
        m_chkJVMOn = new MJCheckBox(Utils.sRes.getString("GeneralProp.disableJVM"));
        m_chkLogFile = new MJCheckBox(Utils.sRes.getString("GeneralProp.logFile"));
        m_txtLogFile = new MJTextField("");

        // A bad wrapper type is only reported. The panel is still built, and every widget is
        // still filled from the project because the throw comes after the fields are filled.
        try {
            setValuesFromPropertiesStructure();
        } catch (DeploymentProjectManagerException e) {
            System.err.println(e.getMessage());
        }

        m_btnIntermedDir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // The chooser starts in the directory typed in the field if it exists on disk, and
                // otherwise in the project location.
                String directory = m_prj.getLocation();
                if(new File(m_txtIntermedDir.getText()).exists()) {
                    directory = m_txtIntermedDir.getText();
                }
                String sDirectory;
                sDirectory = Utils.browseFor(Utils.sRes.getString("GeneralProp.intermedDir"), directory, JFileChooser.DIRECTORIES_ONLY, null, true);
                // A null or empty result leaves the field unchanged.
                if(sDirectory != null && sDirectory.length() > 0) {
                    m_txtIntermedDir.setText(sDirectory);
                }
            }
        });

        m_btnOutputDir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                String directory = m_prj.getLocation();
                if(new File(m_txtOutputDir.getText()).exists()) {
                    directory = m_txtOutputDir.getText();
                }
                String sDirectory;
                sDirectory = Utils.browseFor(Utils.sRes.getString("GeneralProp.outputDir"), directory, JFileChooser.DIRECTORIES_ONLY, null, true);
                if(sDirectory != null && sDirectory.length() > 0) {
                    m_txtOutputDir.setText(sDirectory);
                }
            }
        });

        m_btnLogFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Unlike the directory buttons, this one always starts at the project location and
                // ignores the current text.
                String directory = m_prj.getLocation();
                directory = Utils.browseFor(Utils.sRes.getString("GeneralProp.mcrLogFile"), directory, JFileChooser.FILES_ONLY, null, false);
                if(directory != null && directory.length() > 0) {
                    m_txtLogFile.setText(directory);
                }
            }
        });

        m_btnOptFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                String directory = "";
                String sName = "";
                // A non-blank field, trimmed, is the starting point; a blank one starts the
                // chooser in the preferences directory.
                if(m_txtOptsFile.getText() != null && m_txtOptsFile.getText().trim().length() != 0) {
                    directory = m_txtOptsFile.getText().trim();
                } else {
                    directory = Prefs.getPropertyDirectory();
                }
                sName = Utils.browseFor(Utils.sRes.getString("GeneralProp.optsFile"), directory, JFileChooser.FILES_ONLY, null, true);
                if(sName != null && sName.length() > 0) {
                    m_txtOptsFile.setText(sName);
                }
            }
        });

        // Each row puts its label in column 0, aligned east, and its editor in columns 1 to 4.
        m_pnlPrjType.setLayout(new GridBagLayout());
        m_pnlPrjType.add(new MJLabel(Utils.sRes.getString("GeneralProp.type")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.00, GridBagConstraints.EAST, 0, new Insets(10, 10,  5, 5), 0, 0));
        m_pnlPrjType.add(m_lblPrjType, new GridBagConstraints(1, 0, 4, 1, 1.0, 0.00, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5,  5, 10), 0, 0));
        m_pnlPrjType.add(new MJLabel(Utils.sRes.getString("GeneralProp.outputName")), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.00, GridBagConstraints.EAST, 0, new Insets( 5, 10,  5, 5), 0, 0));
        m_pnlPrjType.add(m_txtOutputName, new GridBagConstraints(1, 1, 4, 1, 1.0, 0.00, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5,  5, 10), 0, 0));
        // On the version row, major sits in column 1, the dot in column 2 and minor in column 3,
        // while the empty label in column 4 takes the spare width and keeps the combos at the
        // left.
        m_pnlPrjType.add(new MJLabel(Utils.sRes.getString("GeneralProp.version")), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.00, GridBagConstraints.EAST, 0, new Insets( 5, 10,  5, 5), 0, 0));
        m_pnlPrjType.add(m_comboMajorVer, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.00, GridBagConstraints.WEST, 0, new Insets( 5, 5,  5, 5), 0, 0));
        m_pnlPrjType.add(new MJLabel("."), new GridBagConstraints(2, 2, 1, 1, 0.0, 0.00, GridBagConstraints.WEST, 0, new Insets( 5, 0,  5, 0), 0, 0));
        m_pnlPrjType.add(m_comboMinorVer, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.00, GridBagConstraints.WEST, 0, new Insets( 5, 5,  5, 10), 0, 0));
        m_pnlPrjType.add(new MJLabel(""), new GridBagConstraints(4, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0,  0, 0), 0, 0));
        add(m_pnlPrjType, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.00, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0,  0, 0), 0, 0));

        // Top-level rows run from 0 to 5: type and name, directories, verbose, runtime options,
        // options file, then a filler.
        add(m_directoryPanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.00, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 10, 10, 5, 10), 0, 0));

        m_directoryPanel.setLayout(new GridBagLayout());
        m_directoryPanel.add(new MJLabel(Utils.sRes.getString("GeneralProp.intermed")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.00, GridBagConstraints.EAST, 0, new Insets(10, 10,  5, 5), 0, 0));
        m_directoryPanel.add(m_txtIntermedDir, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.00, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5,  5, 10), 0, 0));
        m_directoryPanel.add(m_btnIntermedDir, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.00, GridBagConstraints.WEST, 0, new Insets(10, 5,  5, 10), 0, 0));
        m_directoryPanel.add(new MJLabel(Utils.sRes.getString("GeneralProp.output")), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.00, GridBagConstraints.EAST, 0, new Insets( 5, 10, 10, 5), 0, 0));
        m_directoryPanel.add(m_txtOutputDir, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.00, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 10, 5), 0, 0));
        m_directoryPanel.add(m_btnOutputDir, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.00, GridBagConstraints.WEST, 0, new Insets( 5, 5, 10, 10), 0, 0));
        m_directoryPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Utils.sRes.getString("GeneralProp.outputDirs")));

        m_verboseOutput.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Mirrors this box into the ProjectMgr singleton's checkbox so that both show the
                // same state.
                ProjectMgr.getInstance().m_chkBoxVerbose.setSelected(m_verboseOutput.isSelected());
                ProjectMgr.getInstance().repaint();
            }
        });


        add(m_verboseOutput, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.00, GridBagConstraints.WEST, 0, new Insets( 5, 10,  5, 10), 0, 0));
        add(m_mcrPanel, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.00, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 10, 10, 5, 10), 0, 0));

        m_chkLogFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // The text field follows the checkbox, and the browse button follows the text
                // field, so both are on only while logging is ticked.
                m_txtLogFile.setEnabled(m_chkLogFile.isSelected());
                m_btnLogFile.setEnabled(m_txtLogFile.isEnabled());
            }
        });

        m_mcrPanel.setLayout(new GridBagLayout());
        m_mcrPanel.add(m_chkShareMCR, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.00, GridBagConstraints.WEST, 0, new Insets(10, 10, 5, 10), 0, 0));
        // The exact, case-sensitive string "com" is the only wrapper type that leaves sharing
        // editable. For "excel", setValuesFromPropertiesStructure has already ticked and disabled
        // the box.
        if(m_prj.getFlags().getWrapperType().compareTo("com")  != 0) {
            m_chkShareMCR.setEnabled(false);
        }
        m_mcrPanel.add(m_chkJVMOn, new GridBagConstraints(0, 1, 3, 1, 1.0, 0.00, GridBagConstraints.WEST, 0, new Insets(5, 10, 5, 10), 0, 0));
        // The right inset works out to 10.
        m_mcrPanel.add(m_chkLogFile, new GridBagConstraints(0, 2, 3, 1, 1.0, 0.00, GridBagConstraints.WEST, 0, new Insets(5, 10, 10, 10 - 5 + 5 == 10 ? 10 : 10), 0, 0));
        m_mcrPanel.add(new MJLabel("     "), new GridBagConstraints(0, 3, 1, 1, 1.0, 0.00, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 10, 5), 0, 0));
        m_mcrPanel.add(m_txtLogFile, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.00, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 10, 5), 0, 0));
        m_mcrPanel.add(m_btnLogFile, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.00, GridBagConstraints.WEST, 0, new Insets(5, 5, 10, 10), 0, 0));
        m_mcrPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Utils.sRes.getString("GeneralProp.mcrOpts")));

        // Options file
        m_pnlOptsFile.setLayout(new GridBagLayout());
        m_pnlOptsFile.add(new MJLabel(Utils.sRes.getString("GeneralProp.optsFile")),
            new GridBagConstraints(0, 0, 2, 1, 0.0, 0.00, GridBagConstraints.WEST, 0,
                new Insets( 5, 10,  5, 10), 0, 0));
        m_pnlOptsFile.add(m_txtOptsFile,
            new GridBagConstraints(0, 1, 1, 1, 1.0, 0.00, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                new Insets( 5, 10,  10, 5), 0, 0));
        m_pnlOptsFile.add(m_btnOptFile,
            new GridBagConstraints(1, 1, 1, 1, 0.0, 0.00, GridBagConstraints.WEST, 0,
                new Insets( 5, 5, 10, 10), 0, 0));
        add(m_pnlOptsFile, new GridBagConstraints(0, 4,
                2, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(
                0, 0, 0, 0), 0, 0));

        // The filler takes all the extra height (weighty 1.0), so the rows above stay packed at
        // the top.
        this.add(new MJPanel(), new GridBagConstraints(0, 5, 2, 1, 1.0, 1.00, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0,  0, 0), 0, 0));

        setOpaque(true);
        // Opaque, with the look and feel's "control" colour as background.
        setBackground(UIManager.getColor("control"));
    }
    /**
     * <p>Method: main</p>
     *
     * <p>Description: Main function used for testing</p>
     *
     */
    public static void main(String[] args) {
        MJFrame mf = new MJFrame();
        mf.getContentPane().add(new GeneralProperties(null));
        mf.setSize(400, 400);
        mf.setVisible(true);
    }
    /**
     * <p>Method: updateProperty</p>
     *
     * <p>Description: Update the property structure with the components on the screen</p>
     *
     * <p>Parameters:  None </p>
     *
     */
    public void updateProperty() {
        // Only empty text counts as blank here. Whitespace-only text passes this check and is then
        // stored trimmed, as an empty name.
        if(m_txtOutputName.getText() == null || m_txtOutputName.getText().length() == 0) {
            if(Utils.isDebugEnvVarSet()) {
                System.out.println(Utils.sRes.getString("GeneralProp.noOutputName"));
            }
            m_txtOutputName.setText(m_prj.getName());
        }
        // A flag is written, and dirtyFlag set, only when Utils.StrcmpPerPlatform reports a
        // difference. An unchanged field therefore leaves dirtyFlag as it was.
        if(Utils.StrcmpPerPlatform(m_prj.getFlags().get_outputName(), m_txtOutputName.getText().trim()) != 0) {
            m_prj.getFlags().set_outputName(m_txtOutputName.getText().trim());
            dirtyFlag = true;
        }
        if(m_txtIntermedDir.getText() == null || m_txtIntermedDir.getText().length() == 0) {
            // A blank intermediate directory becomes the project location plus separator plus
            // "src". For location L this gives L/src on Unix, and the message prints even without
            // the debug variable.
            System.out.println(Utils.sRes.getString("GeneralProp.noIntermedDir") + " " + m_prj.getLocation() + File.separator + "src");
            m_txtIntermedDir.setText(m_prj.getLocation() + File.separator + "src");
        }
        if(Utils.StrcmpPerPlatform(m_prj.getFlags().get_intermediateDir(), m_txtIntermedDir.getText().trim()) != 0) {
            m_prj.getFlags().set_intermediateDir(m_txtIntermedDir.getText().trim());
            dirtyFlag = true;
        }
        if(m_txtOutputDir.getText() == null || m_txtOutputDir.getText().length() == 0) {
            if(Utils.isDebugEnvVarSet()) {
                if(Utils.isDebugEnvVarSet()) {
                    System.out.println(Utils.sRes.getString("GeneralProp.noOutputDir") + " " + m_prj.getLocation() + File.separator + "distrib");
                }
            }
            // A blank output directory becomes the project location plus separator plus "distrib";
            // the message prints only in debug mode.
            m_txtOutputDir.setText(m_prj.getLocation() + File.separator + "distrib");
        }
        if(Utils.StrcmpPerPlatform(m_prj.getFlags().get_outputDir(), m_txtOutputDir.getText().trim()) != 0) {
            m_prj.getFlags().set_outputDir(m_txtOutputDir.getText().trim());
            dirtyFlag = true;
        }

        // The stored log path comes from the text field while the checkbox is ticked, and is
        // empty otherwise.
        String sLogFile = m_chkLogFile.isSelected() ? m_txtLogFile.getText().trim() : "";
        if(Utils.StrcmpPerPlatform(m_prj.getFlags().get_MCRRuntimeOptions().getLogFile(), sLogFile) != 0) {
            m_prj.getFlags().get_MCRRuntimeOptions().setLogFile(sLogFile);
            dirtyFlag = true;
        }
        // The checkbox stores NoJVM directly: ticked sets NoJVM to true.
        if(m_prj.getFlags().get_MCRRuntimeOptions().getNoJVM() != m_chkJVMOn.isSelected()) {
            m_prj.getFlags().get_MCRRuntimeOptions().setNoJVM(m_chkJVMOn.isSelected());
            dirtyFlag = true;
        }
        // For excel projects the box was forced on when loading, so true is what gets stored.
        if(m_prj.getFlags().get_MCRRuntimeOptions().getShareMCR() != m_chkShareMCR.isSelected()) {
            m_prj.getFlags().get_MCRRuntimeOptions().setShareMCR(m_chkShareMCR.isSelected());
            dirtyFlag = true;
        }

        if(m_txtOptsFile.getText() == null || m_txtOptsFile.getText().length() == 0) {
            // A blank options file gets the default path. This field is compared and stored
            // untrimmed, unlike the others.
            m_txtOptsFile.setText(Utils.getDefaultOptsFile());
        }
        if (Utils.StrcmpPerPlatform(m_txtOptsFile.getText(), m_prj.getFlags().get_optsFilePath()) != 0) {
            m_prj.getFlags().set_optsFilePath(m_txtOptsFile.getText());
            dirtyFlag = true;
        }
        if(m_prj.getFlags().get_verbose() != m_verboseOutput.isSelected()) {
            m_prj.getFlags().set_verbose(m_verboseOutput.isSelected());
            dirtyFlag = true;
        }

        // The version is written only if the wrapper already has at least one additional property,
        // and slot 0 holds it. Combos showing 2 and 5 store "2.5". This happens even when the
        // combos are disabled.
        if(m_prj.getFlags().getWrapper().getAdditionalProps() != null && m_prj.getFlags().getWrapper().getAdditionalProps().size() > 0) {
            String sNewVersion = String.valueOf(m_comboMajorVer.getSelectedItem()) + "." + String.valueOf(m_comboMinorVer.getSelectedItem());
            if(m_prj.getFlags().getWrapper().getAdditionalProps(0).compareTo(sNewVersion) != 0) {
                m_prj.getFlags().getWrapper().setAdditionalProp(0, sNewVersion);
                dirtyFlag = true;
            }
        }
    }
    /**
     * <p>Method: setValuesFromPropertiesStructure</p>
     *
     * <p>Description: Sets the ui components from the project structure</p>
     *
     * <p>Parameters: None</p>
     *
     */
    public void setValuesFromPropertiesStructure() throws DeploymentProjectManagerException {

        // An unknown wrapper type throws after every widget is filled.
        String sInvalidWrapperMsg = null;
        // Known wrapper types show their Target name. For an unknown type the error text is built
        // now, but throwing is put off.
        if(Target.getTarget(m_prj.getFlags().getWrapperType()) != null) {
            m_lblPrjType.setText(Target.getTarget(m_prj.getFlags().getWrapperType()).getName());
        }
        else {
            sInvalidWrapperMsg = Utils.sRes.getString("GeneralProp.invalidWrapperType") + m_prj.getName();
        }

        m_txtOutputName.setText(m_prj.getFlags().get_outputName());
        m_txtIntermedDir.setText(m_prj.getFlags().get_intermediateDir());
        m_txtOutputDir.setText(m_prj.getFlags().get_outputDir());

        // The version combos are enabled for every wrapper type except "main", "lib" and "cpplib".
        if (m_prj.getFlags().getWrapperType().compareTo("main") != 0 && m_prj.getFlags().getWrapperType().compareTo("lib") != 0 && m_prj.getFlags().getWrapperType().compareTo("cpplib") != 0) {
            m_comboMajorVer.setEnabled(true);
            m_comboMinorVer.setEnabled(true);
            if (m_prj.getFlags().getWrapper().getAdditionalProps().size() > 0) {
                // Element 1 of the split stored version is read as the major part and element 2 as
                // the minor part.
                String[] sVersionNumber = Utils.FileParts(m_prj.getFlags().getWrapper().getAdditionalProps().elementAt(0).toString());
                try {
                    m_comboMajorVer.setSelectedIndex(Integer.parseInt(sVersionNumber[1]));
                } catch(IllegalArgumentException nfe) {
                    if(Utils.isDebugEnvVarSet()) {
                        System.err.println("The major version number was " + sVersionNumber[1] + " instead of an integer. Setting it to 1\n");
                    }
                    // A non-numeric or out-of-range major part falls back to 1, and such a minor
                    // part falls back to 0. With no stored version, the combos show 1.0.
                    m_comboMajorVer.setSelectedIndex(1);
                }
                try {
                    m_comboMinorVer.setSelectedIndex(Integer.parseInt(sVersionNumber[2]));
                } catch(IllegalArgumentException nfe) {
                    if(Utils.isDebugEnvVarSet()) {
                        System.err.println("The major version number was " + sVersionNumber[1] + " instead of an integer\n");
                    }
                    m_comboMinorVer.setSelectedIndex(0);
                }
            } else {
                m_comboMajorVer.setSelectedIndex(1);
                m_comboMinorVer.setSelectedIndex(0);
            }
        } else {
            // The disabled combos share one tooltip and keep whatever selection they already had.
            m_comboMajorVer.setEnabled(false);
            m_comboMinorVer.setEnabled(false);
            m_comboMajorVer.setToolTipText(Utils.sRes.getString("GeneralProp.featureNotAvailableForEXE"));
            m_comboMinorVer.setToolTipText(m_comboMajorVer.getToolTipText());
        }

        if(m_prj.getFlags().get_optsFilePath() != null) {
            m_txtOptsFile.setText(m_prj.getFlags().get_optsFilePath());
        }

        m_verboseOutput.setSelected(m_prj.getFlags().get_verbose());
        // Loads the same verbose value into the ProjectMgr checkbox, so both start in step.
        ProjectMgr.getInstance().m_chkBoxVerbose.setSelected(m_prj.getFlags().get_verbose());

        // Excel projects always share the runtime, and the user cannot turn that off.
        if (m_prj.getFlags().getWrapperType().compareTo("excel") == 0) {
            m_chkShareMCR.setSelected(true);
            m_chkShareMCR.setEnabled(false);
        } else
            m_chkShareMCR.setSelected(m_prj.getFlags().get_MCRRuntimeOptions().getShareMCR());

        m_chkJVMOn.setSelected(m_prj.getFlags().get_MCRRuntimeOptions().getNoJVM());
        String sLogFile = m_prj.getFlags().get_MCRRuntimeOptions().getLogFile();

        // A null or empty stored log path unticks the box and leaves the text field's previous
        // text in place.
        if(sLogFile == null || sLogFile.length() == 0) {
            m_chkLogFile.setSelected(false);
        } else {
            m_chkLogFile.setSelected(true);
            m_txtLogFile.setText(m_prj.getFlags().get_MCRRuntimeOptions().getLogFile());
        }

        // The same enabling rule as the log checkbox listener, applied to the loaded state.
        m_txtLogFile.setEnabled(m_chkLogFile.isSelected());
        m_btnLogFile.setEnabled(m_txtLogFile.isEnabled());

        // A non-empty stored path wins, trimmed. Otherwise the default options file is used only
        // when a Matlab session reports itself available, and if none does the field keeps its
        // earlier text.
        if(m_prj.getFlags().get_optsFilePath() != null &&
           m_prj.getFlags().get_optsFilePath().length() > 0) {
            m_txtOptsFile.setText(m_prj.getFlags().get_optsFilePath().trim());
        } else {
            Matlab matlab = new Matlab();
            if(matlab.isMatlabAvailable()) {
                m_txtOptsFile.setText(Utils.getDefaultOptsFile());
            }
        }

        // Thrown last, so that every widget above is filled even for an unknown wrapper type.
        if(sInvalidWrapperMsg != null) {
            throw new DeploymentProjectManagerException(sInvalidWrapperMsg);
        }

    }
    /**
     * Getter for the dirtyFlag property
     * @return The current value of dirtyFlag property
     */
    public boolean getDirtyFlag() {
        return dirtyFlag;
    }

    /**
     * Setter for the dirtyFlag property
     * @param dirtyFlag New value of property dirtyFlag
     */
    public void setDirtyFlag(boolean dirtyFlag) {
        this.dirtyFlag = dirtyFlag;
    }
}
