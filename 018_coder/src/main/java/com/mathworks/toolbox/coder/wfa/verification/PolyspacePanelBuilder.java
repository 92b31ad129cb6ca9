/*
 * Builds the Swing panel for Polyspace verification settings: verification mode, quick settings,
 * output folder, an advanced section with configuration and results options, and a run button.
 * Every component comes from a lazy getter that creates it once and returns the same instance
 * afterwards, so layouts and callers share one object per control. getPolyspacePane assembles the
 * whole tree on its first call. One ActionListener passed in by the caller receives events from
 * the buttons and from the custom project checkbox, and every label is looked up through
 * getPslinkMessage.
 */
package com.mathworks.toolbox.coder.wfa.verification;

import com.mathworks.common.icons.FolderIcon;
import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.core.ActionButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JFrame;
import javax.swing.SwingConstants;

/**
 * Extends JFrame, but the code here only builds panels from it; the frame itself is never laid out
 * or shown here.
 */
@SuppressWarnings("serial")
public class PolyspacePanelBuilder extends JFrame {

    /**
     * Shared by the flippy, custom project, browse, project configuration, run and preferences
     * controls, so the listener gets all their events and can tell them apart by event source or
     * component name.
     */
    private ActionListener actionListener;
    
    /**
     * Control fields start as null and are assigned only by their own getters, on first use.
     */
    private MJComboBox productMode;
    private MJComboBox quickConf;
    private MJComboBox checkConf;
    private MJTextField customPrjField;
    private MJTextField outputDirField;
    private MJButton customPrjBrowser;
    private MJButton projConf;
    private MJButton runVerif;
    private MJButton psPrefs;
    private MJButton flippyController;
    private MJCheckBox customPrj;
    private MJCheckBox uniqueOutputDir;
    private MJCheckBox openResults;

    /**
     * Panels are cached the same way, so each getter builds its subtree at most once.
     */
    private MJPanel psOptionsPane;
    private MJPanel footerPane;
    private MJPanel advancedPane;
    private MJPanel psConfigPane;
    private MJPanel psResultsPane;
    private MJPanel projectSelectorPane;
    private MJPanel flippyControllerPane;
    /**
     * Public; stays null until getPolyspacePane has been called.
     */
    public MJPanel contentPane;

    private static final String RESOURCE_BUNDLE = "polyspace:gui:pslink";
    /**
     * Loaded with the default locale on the first getPslinkMessage call and reused after that.
     */
    private ResourceBundle resourceBundle;
    /**
     * Selects the C or the C++ quick-settings list for getPSQuickConfCombo.
     */
    private boolean isCppLanguage;
    
    /**
     * Only stores the arguments; no component exists until a getter is called.
     */
    public PolyspacePanelBuilder(boolean isCppLanguage, ActionListener actionListener) {
        this.isCppLanguage = isCppLanguage;
        this.actionListener = actionListener;
    }

    /**
     * On the first call, stacks the options pane at the top, the advanced pane in the center and
     * the footer at the bottom, inside 50-pixel top and bottom and 200-pixel side margins. Later
     * calls return the same panel.
     */
    public MJPanel getPolyspacePane() {
        if (contentPane == null) {
            contentPane = new MJPanel(new BorderLayout(8, 4));
            contentPane.setBorder(BorderFactory.createEmptyBorder(50, 200, 50, 200));
            contentPane.add(getOptionsPane(), BorderLayout.NORTH);
            contentPane.add(getAdvancedPane(), BorderLayout.CENTER);
            contentPane.add(getFooterPane(), BorderLayout.SOUTH);
        }
        return contentPane;
    }

    /////////////////////////////////////////////////////////////////////////
    private MJPanel getOptionsPane() {

        // Two-column GroupLayout: the horizontal group puts the labels in one leading-aligned
        // column and the controls in the next, and the vertical group pairs each label with its
        // control on a shared baseline row. GroupLayout requires every component in both groups,
        // which holds only because each getter returns the same instance on both calls.
        if (psOptionsPane == null) {
            // Components and labels

            MJLabel modeLabel = new MJLabel(getPslinkMessage("GUIVerificationModeLbl"));
            MJLabel quickLabel = new MJLabel(getPslinkMessage("cgQuickSettingsLbl"));
            MJLabel outputDirLabel = new MJLabel(getPslinkMessage("GUIoutDirLbl"));

            // Layout

            psOptionsPane = new MJPanel();
            GroupLayout layout = new GroupLayout(psOptionsPane);
            psOptionsPane.setLayout(layout);
            layout.setAutoCreateGaps(true);
            layout.setAutoCreateContainerGaps(true);

            // Horizontal order gives three rows: mode label with mode combo, quick settings label
            // with its combo, and output folder label with its field.
            layout.setHorizontalGroup(
                    layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(modeLabel)
                            .addComponent(quickLabel)
                            .addComponent(outputDirLabel)
                            )
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(getPSProductModeCombo())
                                    .addComponent(getPSQuickConfCombo())
                                    .addComponent(getPSOutputDirField())
                                    )
            );

            layout.setVerticalGroup(
                    layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(modeLabel)
                            .addComponent(getPSProductModeCombo())
                    )
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(quickLabel)
                            .addComponent(getPSQuickConfCombo())
                    )
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(outputDirLabel)
                            .addComponent(getPSOutputDirField())
                    )
            );
        }
        return psOptionsPane;
    }

    /////////////////////////////////////////////////////////////////////////
    private MJPanel getAdvancedPane() {

        // The flippy row sits above the configuration and results panes, which start hidden, so
        // only the button shows until something makes them visible.
        if (advancedPane == null) {
            // Layout
            advancedPane = new MJPanel(new BorderLayout(8, 4));
            advancedPane.add(getFlippyControlPane(), BorderLayout.NORTH);
            advancedPane.add(getConfigPane(), BorderLayout.CENTER);
            advancedPane.add(getResultsPane(), BorderLayout.SOUTH);
            // this is the default
            getConfigPane().setVisible(false);
            getResultsPane().setVisible(false);
        }
        return advancedPane;
    }

    ////////////////////////////////////////////////////////////////////////
    // Flippy controller
    private MJPanel getFlippyControlPane() {
        // A 1 by 3 grid with 2-pixel gaps: the button takes the first cell and two empty labels
        // fill the rest, which keeps the button in the left third.
        if (flippyControllerPane == null) {
            flippyControllerPane = new MJPanel(new GridLayout(1, 3, 2, 2));
            flippyControllerPane.add(getPSFlippyButton());
            flippyControllerPane.add(new MJLabel(""));
            flippyControllerPane.add(new MJLabel(""));
        }
        return flippyControllerPane;
    }

    /**
     * A borderless, unfilled button with left-aligned icon and text, so it looks like a plain
     * label; its clicks go to the shared listener.
     */
    public MJButton getPSFlippyButton() {
        // Hide/expand advanced options
        if (flippyController == null) {
            flippyController = new MJButton(getPslinkMessage("cgHiddenSettingsPush"),
                    CoderResources.getIcon("polyspace_show_16.png"));
            flippyController.setHorizontalAlignment(SwingConstants.LEFT);
            flippyController.setBorder(BorderFactory.createEmptyBorder());
            flippyController.setContentAreaFilled(false);
            flippyController.setFocusPainted(false);
            flippyController.setName("wfa.polyspace.flippyController.button");
            flippyController.addActionListener(actionListener);
        }
        return flippyController;
    }


    ////////////////////////////////////////////////////////////////////////
    // Advanced settings

    // Configuration panel
    public MJPanel getConfigPane() {
        // Three columns (labels, fields, browse button) and four rows: the checkbox alone, then
        // the project file label with its field and browse button, the project configuration
        // button, and the checks combo. The project file label's leading spaces indent it under
        // the checkbox.
        if (psConfigPane == null) {
            // Components and labels
            MJLabel customPrjLabel = new MJLabel("      " + getPslinkMessage("cgCustomProjectFile"));
            MJLabel prjConfLabel = new MJLabel(getPslinkMessage("cgPrjConfLbl"));
            MJLabel checkConfLabel = new MJLabel(getPslinkMessage("cgCheckConfValue"));

            // Layout

            psConfigPane = new MJPanel();
            psConfigPane.setBorder(BorderFactory.createTitledBorder(
                    getPslinkMessage("cgCategoryConfig")));
            GroupLayout layout = new GroupLayout(psConfigPane);
            psConfigPane.setLayout(layout);
            layout.setAutoCreateGaps(true);
            layout.setAutoCreateContainerGaps(true);

            layout.setHorizontalGroup(
                    layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(getPSCustomPrjCheck())
                            .addComponent(customPrjLabel)
                            .addComponent(prjConfLabel)
                            .addComponent(checkConfLabel)
                            )
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(getPSCustomPrjField())
                                    .addComponent(getPSPrjConfButton())
                                    .addComponent(getPSCheckConfCombo())
                                    )
                                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                            .addComponent(getPSCustomPrjBrowser())
                                            )
            );

            // The checkbox gets a row to itself vertically, but horizontally it shares the first
            // column with the labels, so it lines up with them on the left.
            layout.setVerticalGroup(
                    layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(getPSCustomPrjCheck())
                    )
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(customPrjLabel)
                            .addComponent(getPSCustomPrjField())
                            .addComponent(getPSCustomPrjBrowser())
                    )
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(prjConfLabel)
                            .addComponent(getPSPrjConfButton())
                    )
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(checkConfLabel)
                            .addComponent(getPSCheckConfCombo())
                    )
            );
        }
        return psConfigPane;
    }

    // Results panel
    public MJPanel getResultsPane() {
        // A single column of two checkboxes, one per row; no listener is attached to either.
        if (psResultsPane == null) {
            // Layout
            psResultsPane = new MJPanel();
            psResultsPane.setBorder(BorderFactory.createTitledBorder(
                    getPslinkMessage("cgCategoryResults")));
            GroupLayout layout = new GroupLayout(psResultsPane);
            psResultsPane.setLayout(layout);
            layout.setAutoCreateGaps(true);
            layout.setAutoCreateContainerGaps(true);

            layout.setHorizontalGroup(
                    layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(getPSUniqueResFolderCheck())
                            .addComponent(getPSOpenResultsCheck())
                    )
            );

            layout.setVerticalGroup(
                    layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(getPSUniqueResFolderCheck())
                    )
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(getPSOpenResultsCheck())
                    )
            );
        }
        return psResultsPane;
    }

    ////////////////////////////////////////////////////////////////////////
    // Footer
    private MJPanel getFooterPane() {
        // Mirrors the flippy row: two empty cells come first, so the run button sits in the right
        // third.
        if (footerPane == null) {
            footerPane = new MJPanel(new GridLayout(1, 3, 2, 2));
            footerPane.add(new MJLabel(""));
            footerPane.add(new MJLabel(""));
            footerPane.add(getPSRunVerifButton());
        }
        return footerPane;
    }

    public MJComboBox getPSProductModeCombo() {
        // Verification mode
        if (productMode == null) {
            // Index 0 is Code Prover and index 1 is Bug Finder.
            final String[] modes = { getPslinkMessage("VerificationModeCodeProver"),
                    getPslinkMessage("VerificationModeBugFinder") };
            productMode = new MJComboBox(modes);
            productMode.setName("wfa.polyspace.productMode.combo");
        }
        return productMode;
    }

    /**
     * Builds both five-entry lists on every call and returns the C++ list when isCpp is true,
     * otherwise the C list. The arrays are new each time, so changing a result does not affect
     * later calls.
     */
    public String[] getPSQuickConfValues(boolean isCpp) {
        final String[] cValues = { getPslinkMessage("cgVerificationSettingsInheritDlg"),
                getPslinkMessage("cgVerificationSettingsInheritAndMisraAGCDlg"),
                getPslinkMessage("cgVerificationSettingsMisraAGCDlg"),
                getPslinkMessage("cgVerificationSettingsInheritAndMisra2012AGCDlg"),
                getPslinkMessage("cgVerificationSettingsMisra2012AGCDlg") };

        final String[] cppValues = { getPslinkMessage("cgCxxVerificationSettingsInheritDlg"),
                getPslinkMessage("cgCxxVerificationSettingsInheritAndMisraDlg"),
                getPslinkMessage("cgCxxVerificationSettingsInheritAndJsfDlg"),
                getPslinkMessage("cgCxxVerificationSettingsMisraDlg"),
                getPslinkMessage("cgCxxVerificationSettingsJsfDlg") };

        String[] result;
        if (isCpp) {
            result = cppValues;
        } else {
            result = cValues;
        }
        return result;
    }

    public MJComboBox getPSQuickConfCombo() {
        // Quick config
        if (quickConf == null) {
            // The language chosen in the constructor fixes the list; the combo is never refilled
            // here.
            quickConf = new MJComboBox(getPSQuickConfValues(isCppLanguage));
            quickConf.setName("wfa.polyspace.quickConf.combo");
        }
        return quickConf;
    }

    public MJCheckBox getPSCustomPrjCheck() {
        if (customPrj == null) {
            customPrj = new MJCheckBox(getPslinkMessage("cgConfigSelectorLbl"));
            customPrj.setName("wfa.polyspace.customPrj.check");
            // Unlike the project file field, the checkbox reports clicks to the shared listener.
            customPrj.addActionListener(actionListener);
        }
        return customPrj;
    }

    public MJTextField getPSCustomPrjField() {
        // Project file text field
        if (customPrjField == null) {
            customPrjField = new MJTextField();
            customPrjField.setHorizontalAlignment(SwingConstants.LEFT);
            customPrjField.setName("wfa.polyspace.customPrjField.field");
        }
        return customPrjField;
    }

    /**
     * Has no effect until getPSCustomPrjField has created the field.
     */
    public void setPSCustomPrjField(String value) {
        if (customPrjField != null) {
            customPrjField.setText(value);
        }
    }

    public MJButton getPSCustomPrjBrowser() {
        // Browser button for project file
        if (customPrjBrowser == null) {
            // Icon-only button, so its tooltip carries the label text.
            customPrjBrowser = new MJButton(FolderIcon.BROWSE.getIcon());
            customPrjBrowser.setAlignmentX(Component.CENTER_ALIGNMENT); // center the icon
            customPrjBrowser.setToolTipText(getPslinkMessage("configSelectorSelect"));
            customPrjBrowser.setFocusPainted(false);
            customPrjBrowser.setName("wfa.polyspace.customPrjBrowser.button");
            customPrjBrowser.addActionListener(actionListener);
        }
        return customPrjBrowser;
    }

    public MJButton getPSPrjConfButton() {
        // Project configuration button
        if (projConf == null) {
            projConf = new MJButton(getPslinkMessage("GUIprjConfPush"));
            projConf.setAlignmentX(Component.CENTER_ALIGNMENT); // center text
            projConf.setFocusPainted(false);
            projConf.addActionListener(actionListener);
        }
        return projConf;
    }

    public MJTextField getPSOutputDirField() {
        // Output folder
        if (outputDirField == null) {
            outputDirField = new MJTextField();
            outputDirField.setHorizontalAlignment(SwingConstants.LEFT);
            outputDirField.setName("wfa.polyspace.outputDir.field");
        }
        return outputDirField;
    }

    public MJCheckBox getPSUniqueResFolderCheck() {
        // Unique Results
        if (uniqueOutputDir == null) {
            uniqueOutputDir = new MJCheckBox(getPslinkMessage("cgUniqueOutPutState"));
            uniqueOutputDir.setName("wfa.polyspace.uniqueOutputDir.check");
        }
        return uniqueOutputDir;
    }

    public MJCheckBox getPSOpenResultsCheck() {
        // Open results
        if (openResults == null) {
            openResults = new MJCheckBox(getPslinkMessage("cgOpenResultsState"));
            openResults.setName("wfa.polyspace.openResults.check");
        }
        return openResults;
    }

    public MJComboBox getPSCheckConfCombo() {
        // checks configuration
        if (checkConf == null) {
            // Three entries in order: off, on with warning, on with halt.
            final String[] values = { getPslinkMessage("offCheckConfDlg"),
                    getPslinkMessage("onWarnCheckConfDlg"),
                    getPslinkMessage("onHaltCheckConfDlg") };
            checkConf = new MJComboBox(values);
            checkConf.setName("wfa.polyspace.checkConf.combo");
        }
        return checkConf;
    }

    /**
     * getFooterPane places it in the footer's right cell; its clicks go to the shared listener.
     */
    public MJButton getPSRunVerifButton() {
        if (runVerif == null) {
            runVerif = new MJButton(getPslinkMessage("cgGuistartPush"),
                    CoderResources.getIcon("polyspace_24.png"));
            runVerif.setAlignmentX(Component.RIGHT_ALIGNMENT);
            runVerif.setFocusPainted(false);
            runVerif.addActionListener(actionListener);
            runVerif.setName("wfa.polyspace.runVerif.button");
        }
        return runVerif;
    }

    /**
     * Built as an ActionButton with the generic more-settings text and icon from CoderResources
     * rather than the pslink catalog, and wired to the shared listener.
     */
    public MJButton getPSPrefsButton() {
        if (psPrefs == null) {
            psPrefs = new ActionButton(CoderResources.getString("wfa.generateCode.moreSettings"),
                    CoderResources.getIcon("settings.png"));
            psPrefs.setAlignmentX(Component.LEFT_ALIGNMENT);
            psPrefs.setFocusPainted(false);
            psPrefs.addActionListener(actionListener);
            psPrefs.setName("wfa.polyspace.psPrefs.button");
        }
        return psPrefs;
    }

    /**
     * Loads the bundle once, then returns the text for key. A missing key prints a warning naming
     * the catalog and key to standard error and returns null, which callers pass straight to the
     * component constructors.
     */
    public String getPslinkMessage(String key) {
        if (resourceBundle == null) {
            resourceBundle = XMLMessageSystem.getBundle(RESOURCE_BUNDLE, Locale.getDefault());
        }
        String message = null;
        if (resourceBundle.containsKey(key)) {
            message = resourceBundle.getString(key);
        } else {
            System.err.println(
                    "Warning: resource not found" + " - catalog: " + RESOURCE_BUNDLE + " key: " + key);
        }
        return message;
    }

}
