/*
 * Builds and runs a Swing frame for editing an S-function block. The frame has a parameter box on
 * top with the function name and the Build button, a split pane with a variables tree and seven
 * tabs (settings, ports, libraries, outputs, derivatives, discrete update, build info), and Cancel
 * and Help buttons at the bottom. The frame listens to its own widgets: edits raise an
 * unsaved-changes flag, while builds, closes and name edits go to MATLAB through feval calls to
 * set_param, get_param and sfunctionwizard, each keyed by the block handle. The constructor must
 * create the parameter box before the tabs, because the tabs reuse the SfunBuilderTreeTables
 * object the box creates. Setters called from MATLAB fill the widgets, and most checkbox and
 * button updates are posted to the event thread.
 */
package com.mathworks.toolbox.simulink.sfunbuilder;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWSplitter;
import com.mathworks.mwt.table.ValueEvent;
import com.mathworks.mwt.table.ValueListener;
import com.mathworks.toolbox.dastudio.diagView.MLStyledTextLabel;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;
import com.mathworks.widgets.SyntaxTextPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * One object is the listener for the buttons, the name field's document, the checkboxes and mouse
 * clicks on the tab strip. Each handler compares the event source with the stored component fields
 * to decide what to do.
 */
public class SFunctionBuilder extends MJFrame implements ActionListener,
        TextListener, ItemListener, ValueListener, MouseListener,
        FocusListener, DocumentListener {

    /**
     * Top-level splitter, with the parameter box first and the tree-plus-tabs splitter second.
     * Collapse removes the second part, and expand sets both parts again.
     */
    private MWSplitter fSplitPane;

    private MWSplitter fTabsPanelsAndTree;

    private MJScrollPane fJTreeList;

    private MJPanel fDynButtonPanel;

    private MJPanel fParameterGroupBox;

    private MJTabbedPane fGroupTabPanels;

    /**
     * Window size saved by the collapse branch, whose height the expand branch restores. The
     * expand button is only added to the panel by collapse, so this holds a value before expand
     * reads it.
     */
    private Dimension fTempWSize;

    private MJPanel fIncludeCardPanel;

    private JScrollPane fScrollPaneOutputs;

    private MJScrollPane fScrollPaneDerivatives;

    private MJScrollPane fScrollPaneUpdates;

    private JScrollPane fScrollpaneExtTextArea;

    private JScrollPane fScrollpaneIHTextArea;

    /**
     * Handle of the Simulink block being edited. It is -1 until setBlockHandle runs, and it is
     * passed as a Double in the first argument of every feval.
     */
    private double fBlockHandle = -1;

    /**
     * Passed as the fourth argument of each sfunctionwizard call (doBuild, doCancel, delete), next
     * to this frame.
     */
    private String fAppdataName;

    /**
     * MATLAB interface for every feval. Calls pass either a CompletionObserver, to act on the
     * result, or null to fire and forget.
     */
    private Matlab fMatlab = Simulink.getSimulinkInstance();

    /**
     * Tab index recorded just before a build. The getter widens it to double.
     */
    private int fPanelSelected = 0;

    /**
     * Becomes true once the name field is edited to a non-empty value. While it is true, window
     * deactivation installs an InitFcn that sets FunctionName, and restoreBlkParams later writes
     * the name and restores the saved InitFcn.
     */
    public boolean fUpdateSfunctionName = false;

    /**
     * InitFcn captured by saveInitFcn and written back by restoreBlkParams. It stays empty if
     * saveInitFcn never ran or returned null.
     */
    private String fOriginalInitFcn = new String("");

    private static double fDividerValue = 0.34;

    /**
     * Screen size, read once when the class loads. It is used to centre the window.
     */
    private static Dimension fScreenDim = new Dimension(Toolkit
            .getDefaultToolkit().getScreenSize());

    /**
     * sfunType values. Only C_SFUN_TYPE selects the build-info tab on Build and lets the private
     * doBuild call MATLAB.
     */
    private static final int C_SFUN_TYPE = 0;

    private static final int M_SFUN_TYPE = 1;

    /**
     * Stays -1 until the constructor calls setSfunType. It must be set before
     * makeParameterGroupBox, which passes it to SfunBuilderTreeTables.
     */
    private int fSfun_Type = -1;

    public MJButton fCloseButton;

    public MJButton fHelpButton;

    public MJButton fBuildButton;

    private MJButton fAdditionalMethodsButton;

    private MJDialog fAdditionalMethodsDialog;

    public MJTextField sfName;

    public MLStyledTextLabel fCompileStatsTextArea;

    public MJTabbedPane fBuilderTabPanel;

    /**
     * Placeholder label shown while the frame is built, then hidden by the deferred layout step.
     * Because it is static, each new frame replaces the shared reference.
     */
    public static MWLabel fNiceMessage;

    /**
     * Created in makeParameterGroupBox. It supplies the settings tab, the ports panel, the
     * variables tree, the collapse and expand buttons, and the parameter get and set logic.
     */
    public SfunBuilderTreeTables fSFunBuilderWidgets;

    public MJTextArea fExternTextArea;

    public MJTextArea fIncludeHeaders;

    public MJTextArea fIncludeLibraries;

    /**
     * C code editors for the outputs, derivatives and update tabs. Their document listeners raise
     * fSfunBuilderAlert on any insert or remove.
     */
    SyntaxTextPane mdlOutputsCSyntaxArea;

    SyntaxTextPane mdlDerivativeCSyntaxArea;

    SyntaxTextPane mdlUpdateCSyntaxArea;

    public MJCheckBox directFeed;

    public MJCheckBox generateTLCButton;

    public MJCheckBox donotCompileFlagButton;

    public MJCheckBox mexverboseButton;

    public MJCheckBox mexDebugFlagButton;

    private MJCheckBox fUseSimStructButton;

    /**
     * Stay null until the additional-methods dialog is first opened. Until then the flag getters
     * report "0".
     */
    MJCheckBox fMdlStart;

    MJCheckBox fMdlTerminate;

    /**
     * Unsaved-changes flag. Code edits, text events and name deletions raise it. setMethodsPanel
     * clears it, and so does emptying the name. doClose reads it to decide between cancel, prompt
     * or delete.
     */
    boolean fSfunBuilderAlert = false;

    public double getBlockHandle() {
        return fBlockHandle;
    }

    public void setBlockHandle(double theBlockHandle) {
        fBlockHandle = theBlockHandle;
    }

    public void setSelectedPanelValue(int thePanelSelected) {
        this.fPanelSelected = thePanelSelected;
    }

    /**
     * Returns the recorded int tab index widened to double.
     */
    public double getSelectedSfunBuilderPanel() {
        return fPanelSelected;
    }

    /**
     * Any exception from setSelectedIndex, for example an index outside 0..6, is caught and
     * ignored, so the selection stays as it was.
     */
    public void selectSfunBuilderPanel(final int panel) {
        try {
            fBuilderTabPanel.setSelectedIndex(panel);
        } catch (Exception e) {
        }
    }

    public void setAppDataName(String theName) {
        fAppdataName = theName;
    }

    public String getAppDataName() {
        return fAppdataName;
    }

    public int getSFunType() {
        return fSfun_Type;
    }

    public void setSfunType(int sfunType) {
        fSfun_Type = sfunType;
    }

    /**
     * The key is matched ignoring case. Output code is returned only for the C type, and any other
     * type gets an empty string. Update and derivative code are returned for any type, and an
     * unknown key gives "". Example: "TFMDLUPDATE" returns the update pane text.
     */
    public String getUserCode(String type) {
        String code = new String("");

        if (type.equalsIgnoreCase("tfmdlOutput")) {
            if (getSFunType() == C_SFUN_TYPE)
                code = mdlOutputsCSyntaxArea.getText();
        } else {
            if (type.equalsIgnoreCase("tfmdlUpdate")) {
                code = mdlUpdateCSyntaxArea.getText();
            } else if (type.equalsIgnoreCase("tfmdlDerivative")) {
                code = mdlDerivativeCSyntaxArea.getText();
            }
        }
        return code;
    }

    /**
     * Runs on the event thread. The null check covers calls made before the deferred constructor
     * step has created the buttons panel.
     */
    public void updateCloseButton(final String label) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (fCloseButton != null) {
                    fCloseButton.setLabel(label);
                    fCloseButton.repaint();
                }
            }
        });
    }

    /**
     * Deferred like updateCloseButton. Indices follow the tab order in makeTabsPanel, 0 for
     * settings through 6 for build info.
     */
    public void pickPanel(final int idx) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (fBuilderTabPanel != null) {
                    fBuilderTabPanel.setSelectedIndex(idx);
                }
            }
        });
    }

    /**
     * The text fields and combo box are set at once on the caller's thread. Only the sample-time
     * refresh is posted, so it runs after the selection set here.
     */
    public void setSettingsPanel(String discreteStates,
                                 String discreteStatesIC,
                                 String continuousStates,
                                 String continuousStatesIC,
                                 String sfunParams, final String sampleTime,
                                 String sampleTimeDiscrete) {
        fSFunBuilderWidgets.fDiscreteStatesValue.setText(discreteStates);
        fSFunBuilderWidgets.fDiscreteStatesICValue.setText(discreteStatesIC);
        fSFunBuilderWidgets.fContinuousStatesValue.setText(continuousStates);
        fSFunBuilderWidgets.fContinuousStatesICValue
                .setText(continuousStatesIC);
        fSFunBuilderWidgets.fSfunParamsValue.setText(sfunParams);
        fSFunBuilderWidgets.fSampleTime.setSelectedItem(sampleTime);
        fSFunBuilderWidgets.fSampleTimeDiscreteValue
                .setText(sampleTimeDiscrete);

        // Fakes selection of sampletime behavior
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fSFunBuilderWidgets.updateSampleTime(false);
            }
        });
    }

    /**
     * Fills the three library-tab text areas directly. Unlike setMethodsPanel, it leaves the
     * unsaved-changes flag as it is.
     */
    public void setLibraryPanel(String externText, String headers,
                                String libraries) {
        fExternTextArea.setText(externText);
        fIncludeHeaders.setText(headers);
        fIncludeLibraries.setText(libraries);
    }

    /**
     * Setting the code text fires the syntax panes' document listeners, which raise the alert
     * flag. Clearing it right after keeps loaded code from counting as an unsaved change. The
     * checkbox states are posted to the event thread, and TLC is disabled whenever SimStruct is
     * selected, the same rule actionPerformed applies.
     */
    public void setMethodsPanel(String outputsCode, String updateCode,
                                String derivativeCode, final boolean tlcValue,
                                final boolean dfeed,
                                final boolean simstructVal,
                                final boolean showCompileStepsVal,
                                final boolean createDebuMexVal,
                                final boolean saveCodeOnlyVal) {
        mdlOutputsCSyntaxArea.setText(outputsCode);
        mdlUpdateCSyntaxArea.setText(updateCode);
        mdlDerivativeCSyntaxArea.setText(derivativeCode);
        fSfunBuilderAlert = false;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                generateTLCButton.setSelected(tlcValue);
                directFeed.setSelected(dfeed);
                fUseSimStructButton.setSelected(simstructVal);
                generateTLCButton.setEnabled(!simstructVal);
                mexverboseButton.setSelected(showCompileStepsVal);
                mexDebugFlagButton.setSelected(createDebuMexVal);
                donotCompileFlagButton.setSelected(saveCodeOnlyVal);
            }
        });
    }

    public boolean isUseSimStructSelected() {
        return fUseSimStructButton.isSelected();
    }

    /**
     * Returns "0" whenever the TLC box is disabled, whatever its check state. With SimStruct
     * selected, a checked TLC box still reports "0".
     */
    public String getGeneratedTLCValue() {
        if (!generateTLCButton.isEnabled()) {
            return "0";
        } else {
            return (generateTLCButton.isSelected()) ? "1" : "0";
        }
    }

    /**
     * These getters turn checkbox states into "1" or "0" strings for the MATLAB side.
     */
    public String getSimStructValue() {
        return (fUseSimStructButton.isSelected()) ? "1" : "0";
    }

    public String getShowCompileStepsValue() {
        return (mexverboseButton.isSelected()) ? "1" : "0";
    }

    public String getMexDebugValue() {
        return (mexDebugFlagButton.isSelected()) ? "1" : "0";
    }

    public String getSaveCodeValue() {
        return (donotCompileFlagButton.isSelected()) ? "1" : "0";
    }

    public SfunBuilderTreeTables getBuilderPortsPanel() {
        return fSFunBuilderWidgets;
    }

    /**
     * Returns "0" when the dialog checkbox has not been created yet or is unchecked, and "1" only
     * when it exists and is selected.
     */
    private String getMDLStartFlag() {
        String startFlag = "0";
        if (fMdlStart == null) {
            return startFlag;
        }
        if (fMdlStart.isSelected()) {
            startFlag = "1";
        } else {
            startFlag = "0";
        }
        return startFlag;
    }

    private String getMLDTerminateFlag() {
        String terminateFlag = "0";
        if (fMdlTerminate == null) {
            return terminateFlag;
        }

        if (fMdlTerminate.isSelected()) {
            terminateFlag = "1";
        } else {
            terminateFlag = "0";
        }
        return terminateFlag;

    }

    /**
     * Element 0 is the start flag and element 1 is the terminate flag. Both are "0" if the
     * additional-methods dialog was never opened.
     */
    public String[] getMethodsFlag() {
        String flags[] = new String[2];
        flags[0] = getMDLStartFlag();
        flags[1] = getMLDTerminateFlag();
        return flags;
    }

    /**
     * The document listener is removed while the text is set. Otherwise setText would fire
     * removeUpdate and insertUpdate, pushing SfunBuilderFcnName, raising the alert and marking the
     * name updated for a change made by code. An empty name disables Build on the event thread.
     */
    public void updateBuildButton(final String sfunctionName) {
        sfName.getDocument().removeDocumentListener(this);
        sfName.setText(sfunctionName);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (sfunctionName.length() > 0) {
                    fBuildButton.setEnabled(true);
                } else
                    fBuildButton.setEnabled(false);
            }
        });

        sfName.getDocument().addDocumentListener(this);
    }

    /**
     * get_param runs asynchronously, and the observer stores the result only when it is non-null.
     * A close before it completes restores the earlier value, which is empty at first.
     */
    public void saveInitFcn() {
        Object args[] = new Object[2];
        args[0] = new Double(fBlockHandle);
        args[1] = "InitFcn";
        fMatlab.feval("get_param", args, new CompletionObserver() {
            public void completed(int status, Object result) {
                String initFcn = (String) result;
                if (initFcn != null)
                    fOriginalInitFcn = initFcn;
            }
        });
    }

    /**
     * Exceptions from the widgets object are swallowed, so the caller gets null in place of a
     * string.
     */
    public String getDelimitedParameterString() {
        String result = null;
        try {
            result = fSFunBuilderWidgets.getDelimitedParameterString();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Delegates to the widgets object. Exceptions are caught and dropped, so a failed set leaves
     * no trace here.
     */
    public void doSetParameters(boolean callSetParmsOnly) {
        try {
            fSFunBuilderWidgets.doJSetParameters(callSetParmsOnly);
        } catch (Exception e) {
        }
    }

    public void doSetParameters() {
        try {
            fSFunBuilderWidgets.doJSetParameters();
        } catch (Exception e) {
        }
    }

    /**
     * Drops references to the text areas, code panes and widgets object before asking for garbage
     * collection. Methods that use these fields, such as getUserCode, setLibraryPanel and doClose,
     * must not run after this.
     */
    public void SFbuilderTerminate() {
        fExternTextArea = null;
        fIncludeHeaders = null;
        fIncludeLibraries = null;
        fSFunBuilderWidgets = null;
        mdlOutputsCSyntaxArea = null;
        mdlDerivativeCSyntaxArea = null;
        mdlUpdateCSyntaxArea = null;
        System.gc();
    }

    /**
     * Runs only after the name was edited. It writes the name into FunctionName and puts back the
     * InitFcn saved earlier, undoing the InitFcn installed on window deactivation. Both set_param
     * calls are fire-and-forget.
     */
    public void restoreBlkParams() {
        if (fUpdateSfunctionName == true) {
            Object args[] = new Object[3];
            args[0] = new Double(fBlockHandle);
            args[1] = "FunctionName";
            args[2] = sfName.getText();
            fMatlab.feval("set_param", args, (CompletionObserver) null);
            Object initArgs[] = new Object[3];
            initArgs[0] = new Double(fBlockHandle);
            initArgs[1] = "InitFcn";
            initArgs[2] = fOriginalInitFcn;
            fMatlab.feval("set_param", initArgs, (CompletionObserver) null);
        }
    }

    /**
     * Three cases. With unsaved changes and a non-empty name (Build enabled), sfunctionwizard
     * doCancel is sent and the frame is not deleted here. With unsaved changes and no name, the
     * user is asked. With no unsaved changes, sfunctionwizard delete is sent at once. The mask
     * display is refreshed first in every case.
     */
    public void doClose() {

        restoreBlkParams();
        fSFunBuilderWidgets.doJMaskDisplay();

        boolean dodelete = false;
        if (fBuildButton.isEnabled() && this.getSfunBuilderAlertFlag()) {
            Object args[] = new Object[4];
            args[0] = new Double(fBlockHandle);
            args[1] = "doCancel";
            args[2] = this;
            args[3] = this.getAppDataName();
            fMatlab.feval("sfunctionwizard", args, (CompletionObserver) null);
        } else if (!fBuildButton.isEnabled() && getSfunBuilderAlertFlag()) {
            MJOptionPane pane = new MJOptionPane();
            Object[] options = {MJOptionPane.CANCEL_STRING,
                                MJOptionPane.DONT_SAVE_STRING};
            // The returned index follows the options array, so 1 is Don't Save and leads to
            // delete. Cancel (0) and closing the dialog (-1) both keep the frame open.
            int option =
                    MJOptionPane
                            .showOptionDialog(
                                    this,
                                    "There are unsaved changes in"
                                            + " the S-Function Builder.\n"
                                            + "These changes can either be "
                                            + "discarded or saved to the "
                                            + "S-function.\n"
                                            + "To save these changes you must "
                                            + "enter a valid "
                                            + " S-function name.",
                                    "Warning", MJOptionPane.YES_NO_OPTION,
                                    MJOptionPane.QUESTION_MESSAGE,
                                    null,
                                    options,
                                    options[0]);
            if (option == 1)
                dodelete = true;
            else
                dodelete = false;
        } else {
            dodelete = true;
        }

        if (dodelete) {
            Object args[] = new Object[4];
            args[0] = new Double(fBlockHandle);
            args[1] = "delete";
            args[2] = this;
            args[3] = this.getAppDataName();
            fMatlab.feval("sfunctionwizard", args, (CompletionObserver) null);
        }
    }

    // ----------------------------
    // Table event
    // ----------------------------
    public void valueChanged(ValueEvent event) {
        Object source = event.getSource();

    }

    // -------------------------
    // Textfield events
    // -------------------------
    public void insertUpdate(DocumentEvent de) {
        if (sfName.getText().length() > 0) {
            Object args[] = new Object[3];
            args[0] = new Double(fBlockHandle);
            args[1] = "SfunBuilderFcnName";
            args[2] = sfName.getText();
            fMatlab.feval("set_param", args, (CompletionObserver) null);
            fBuildButton.setEnabled(true);
            fUpdateSfunctionName = true;
        } else {
            fBuildButton.setEnabled(false);
        }
    }

    /**
     * Always pushes the current text, even when it is empty. Example: deleting the last character
     * leaves "", so Build is disabled, the alert flag is cleared and SfunBuilderFcnName is set to
     * ''. Setting text on a filled field fires this first and then insertUpdate.
     */
    public void removeUpdate(DocumentEvent de) {
        if (sfName.getText().length() > 0) {
            fBuildButton.setEnabled(true);
            fSfunBuilderAlert = true;
            fUpdateSfunctionName = true;
        } else {
            fBuildButton.setEnabled(false);
            fSfunBuilderAlert = false;
        }
        Object args[] = new Object[3];
        args[0] = new Double(fBlockHandle);
        args[1] = "SfunBuilderFcnName";
        args[2] = sfName.getText();
        fMatlab.feval("set_param", args, (CompletionObserver) null);
    }

    public void changedUpdate(DocumentEvent de) {
    }

    /**
     * The branches below are separate if-chains, each matching one stored component against the
     * event source, so one event triggers only the branch for its own source.
     */
    public void actionPerformed(ActionEvent event) {
        Dimension oldSize;

        Object source = event.getSource();
        if (source == fSFunBuilderWidgets.fCollapseButton) {
            // Collapse removes the tree-and-tabs part and moves the divider to 1.0, giving the
            // parameter box all the space. It then swaps in the expand button and shrinks the
            // window height to 300, keeping the width.
            fTempWSize = this.getSize();
            fSplitPane.remove(fTabsPanelsAndTree);
            fSplitPane.setDividerLocation(1.0);
            fDynButtonPanel.remove(fSFunBuilderWidgets.fCollapseButton);
            fDynButtonPanel.add(fSFunBuilderWidgets.fExpandButton);
            this.setSize(fTempWSize.width, 300);
            fBuilderTabPanel.repaint();
            this.validate();
        } else if (source == fSFunBuilderWidgets.fExpandButton) {
            oldSize = this.getSize();
            // Both components are set again because collapse detached the second one. The height
            // saved at collapse comes back with the current width, so any width change made while
            // collapsed is kept.
            fSplitPane.setFirstComponent(fParameterGroupBox);
            fSplitPane.setSecondComponent(fTabsPanelsAndTree);
            fSplitPane.setDividerLocation(.3);
            this.setSize(oldSize.width, fTempWSize.height);
            fDynButtonPanel.remove(fSFunBuilderWidgets.fExpandButton);
            fDynButtonPanel.add(fSFunBuilderWidgets.fCollapseButton);
            fBuilderTabPanel.repaint();
            this.validate();
        }

        // Build button action
        if (source == fBuildButton) {
            // Stops open table cell edits so that values typed but not yet committed are included
            // when the parameters are read for the build.
            fSFunBuilderWidgets.stopAllTableCellEditings();
            fSFunBuilderWidgets.stopFixptTableCellEditings();

            if (this.getSFunType() == M_SFUN_TYPE) {
                System.out.println("eML code generation not yet supported");
            } else {
                // show build info tab
                fBuilderTabPanel.setSelectedIndex(6);
            }
            // Set the selected panel param and call build
            this.setSelectedPanelValue(fBuilderTabPanel.getSelectedIndex());
            fBuilderTabPanel.repaint();
            Object args[] = new Object[4];
            args[0] = new Double(fBlockHandle);
            args[1] = "doBuild";
            args[2] = this;
            args[3] = this.getAppDataName();
            // The build request is asynchronous. The observer only casts the result to String and
            // takes no action on it.
            fMatlab.feval("sfunctionwizard", args,
                    new CompletionObserver() {
                        public void completed(int status, Object result) {
                            String err = (String) result;

                            if (err != null) {
                            } else {
                            }
                        }
                    });

            // The parameters are pushed right after the build request is issued, without waiting
            // for it to complete. Then PreSaveFcn is set so that saving the model reapplies the
            // name.
            doSetParameters();
            // Quotes are doubled so the name stays a single MATLAB string literal
            String preSaveFcn =
                    new StringBuffer().append(
                            "try, set_param(gcb,'FunctionName','").append(
                            sfName.getText().replace("'", "''")).append(
                            "'), end").toString();

            Object[] cmdArgs = new Object[3];
            cmdArgs[0] = new Double(getBlockHandle());
            cmdArgs[1] = "PreSaveFcn";
            cmdArgs[2] = preSaveFcn;
            fMatlab.feval("set_param", cmdArgs, (CompletionObserver) null);
        }

        if (source == fAdditionalMethodsButton) {
            OpenAdditionalMethodsDialog();
        }

        // Close button action
        if (source == fCloseButton) {
            // Cancel goes through the same doClose path as closing the window. Help opens the
            // sfunctionbuilder topic from the simulink map under the help doc root.
            doClose();

        } else if (source == fHelpButton) {
            MLHelpServices.displayTopic(HelpPrefs.getDocRoot()
                    + "/mapfiles/simulink.map", "sfunctionbuilder");

        } // Build options - Use Simstruct Check button
        // Selecting SimStruct disables the TLC box, and getGeneratedTLCValue then reports "0".
        if (source == fUseSimStructButton) {
            generateTLCButton.setEnabled(!fUseSimStructButton.isSelected());
        }
    }

    /**
     * Any text event from a component this is registered on marks the builder as having unsaved
     * changes.
     */
    public void textValueChanged(TextEvent event) {

        Object source = event.getSource();
        this.fSfunBuilderAlert = true;

    }

    public void focusGained(FocusEvent event) {

        Object source = event.getSource();
    }

    public void focusLost(FocusEvent event) {

        Object source = event.getSource();
    }

    // --------------------------
    // Mouse listeners
    // --------------------------
    public void mouseClicked(MouseEvent event) {

        // A click on the tab strip commits open table edits before another tab is shown.
        if (event.getSource() == fBuilderTabPanel) {
            fSFunBuilderWidgets.stopAllTableCellEditings();
        }
    }

    public void mouseMoved(MouseEvent event) {

    }

    public void mouseDragged(MouseEvent event) {
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {

    }

    public void mousePressed(MouseEvent event) {

    }

    public void mouseReleased(MouseEvent event) {

    }

    /**
     * Posted to the event thread. The selection change fires itemStateChanged, which relabels the
     * Build button.
     */
    public void selectDoNoCompileButton(final boolean bValue) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                donotCompileFlagButton.setSelected(bValue);
            }
        });
    }

    /**
     * Relabels Build as Save while the source-only box is checked and back to Build otherwise.
     * These labels lack the padding spaces the button gets in makeParameterGroupBox.
     */
    public void itemStateChanged(ItemEvent event) {
        if (event.getSource() == donotCompileFlagButton) {
            if (donotCompileFlagButton.isSelected()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        fBuildButton.setText(sRes
                                .getString("pGroupBox.Save"));
                        fBuildButton.repaint();
                    }
                });
            } else {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        fBuildButton.setText(sRes
                                .getString("pGroupBox.Build"));
                        fBuildButton.repaint();
                    }
                });

            }
        }
    }

    public void setAlertFlag(boolean alertFlag) {
        this.fSfunBuilderAlert = alertFlag;
    }

    public boolean getSfunBuilderAlertFlag() {
        return this.fSfunBuilderAlert;
    }

    /**
     * Loaded when the class initializes. A missing key makes getString throw
     * MissingResourceException while the panels are being built.
     */
    private static ResourceBundle sRes = ResourceBundle
            .getBundle("com.mathworks.toolbox.simulink.sfunbuilder.resources.RES_SfunBuilder");

    /**
     * Sends doBuild to sfunctionwizard with no completion observer, and only for the C type. Any
     * other type sends nothing.
     */
    private void doBuild(int sfunType) {
        Object args[] = new Object[4];
        args[0] = new Double(fBlockHandle);
        args[1] = "doBuild";
        args[2] = this;
        args[3] = this.getAppDataName();

        if (sfunType == C_SFUN_TYPE) {
            fMatlab.feval("sfunctionwizard", args, (CompletionObserver) null);
        }

    }

    /**
     * The modal dialog is built on first use and kept. Later calls re-show the same instance, so
     * the start and terminate check states last from one opening to the next. show blocks until
     * Close disposes the dialog.
     */
    private void OpenAdditionalMethodsDialog() {
        MJPanel selectPanel;
        MJPanel buttonPanel;
        MJButton closeButton;

        if (fAdditionalMethodsDialog == null) {
            fAdditionalMethodsDialog =
                    new MJDialog(this, this.getTitle(), true);
            fAdditionalMethodsDialog.setSize(300, 150);

            // Set up the middle panel for selections
            selectPanel = new MJPanel();
            selectPanel.setBorder(new TitledBorder(BorderFactory
                    .createLineBorder(SystemColor.controlText, 1), sRes
                    .getString("methodsDialog.Select")));

            selectPanel.setLayout(new GridLayout(2, 1));

            fMdlStart =
                    new MJCheckBox(sRes.getString("methodsDialog.StartFcn"));
            fMdlStart.setSelected(false);

            fMdlStart.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                }
            });

            fMdlTerminate =
                    new MJCheckBox(sRes
                            .getString("methodsDialog.TerminateFcn"));
            fMdlTerminate.setSelected(false);

            // Set up the button panel for close
            buttonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
            closeButton =
                    new MJButton(sRes.getString("methodsDialog.Close"));
            closeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fAdditionalMethodsDialog.dispose();
                }
            });
            buttonPanel.add(closeButton);

            // ****Set up the select panel***
            selectPanel.add(fMdlStart);
            selectPanel.add(fMdlTerminate);
            fAdditionalMethodsDialog.getContentPane().add(selectPanel,
                    BorderLayout.NORTH);
            fAdditionalMethodsDialog.getContentPane().add(buttonPanel,
                    BorderLayout.SOUTH);

            fAdditionalMethodsDialog.show();
        } else
            fAdditionalMethodsDialog.show();

    }

    /**
     * The container must already use a GridBagLayout, otherwise the cast throws
     * ClassCastException. The arguments map one-to-one onto a fresh GridBagConstraints.
     */
    private void addComponent(Container cont, Component comp, int gridx,
                              int gridy, double weightx, double weighty,
                              int gridwidth, int gridheight, int fill,
                              Insets ins, int anchor) {
        Container container = cont;
        GridBagLayout gridbag = (GridBagLayout) container.getLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = gridx;
        c.gridy = gridy;
        c.gridwidth = gridwidth;
        c.gridheight = gridheight;
        c.weightx = weightx;
        c.weighty = weighty;
        c.fill = fill;
        c.insets = ins;
        c.anchor = anchor;
        container.add(comp, c);
    }

    /**
     * Called only from the deferred constructor step, so fCloseButton and fHelpButton stay null
     * until that runs. The right-aligned flow puts Cancel before Help.
     */
    private MJPanel makeButtonsPanel() {
        MJPanel buttonsPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));

        String label = new StringBuffer().append("  ").append(
                sRes.getString("buttons.Help")).append("  ").toString();
        fHelpButton = new MJButton(label);
        fHelpButton.setHorizontalTextPosition(SwingConstants.CENTER);
        fHelpButton.addActionListener(this);
        label = new StringBuffer().append(" ").append(
                sRes.getString("buttons.Cancel")).append(" ").toString();
        fCloseButton = new MJButton(label);
        fCloseButton.addActionListener(this);
        buttonsPanel.add(fCloseButton);
        buttonsPanel.add(fHelpButton);

        return buttonsPanel;
    }

    /**
     * Creates fSFunBuilderWidgets from the current sfunType, so setSfunType must come first, and
     * registers this frame for its collapse and expand buttons. Build starts enabled even though
     * the name field starts empty.
     */
    private MJPanel makeParameterGroupBox(int sfunType) {
        MJPanel parameterGroupBox = new MJPanel();
        parameterGroupBox.setLayout(new BorderLayout(0, 0));

        parameterGroupBox.setBorder(new TitledBorder(BorderFactory
                .createLineBorder(SystemColor.controlText, 1), sRes
                .getString("pGroupBox.params")));

        MJPanel nameAndButtonPanel = new MJPanel();
        nameAndButtonPanel.setLayout(new GridLayout(1, 2));
        MJPanel namePanel = new MJPanel();
        namePanel.setLayout(new GridBagLayout());

        MJPanel b1 = new MJPanel(new GridLayout(1, 1));
        fBuildButton =
                new MJButton(new StringBuffer().append("  ").append(
                        sRes.getString("pGroupBox.Build")).append(" ")
                        .toString());
        fBuildButton.setEnabled(true);
        fBuildButton.setSize(100, 35);
        fBuildButton.addActionListener(this);

        MJLabel sfNameLabel =
                new MJLabel(sRes.getString("pGroupBox.sfname"));
        sfName = new MJTextField(17);
        sfName.getDocument().addDocumentListener(this);
        MJPanel b2 = new MJPanel();
        b2.setLayout(new FlowLayout(FlowLayout.RIGHT));
        b2.add(fBuildButton);

        fDynButtonPanel = new MJPanel();
        fDynButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        fSFunBuilderWidgets = new SfunBuilderTreeTables(getSFunType());
        fSFunBuilderWidgets.setSFunctionBuilderPanel(this);
        fSFunBuilderWidgets.fCollapseButton.addActionListener(this);
        fSFunBuilderWidgets.fExpandButton.addActionListener(this);
        fDynButtonPanel.add(fSFunBuilderWidgets.fCollapseButton);

        // The label keeps its natural size with a 35-pixel right inset. The text field has weightx
        // 1, so it takes all extra width.
        addComponent(namePanel, sfNameLabel, 0, 0, 0, 0, 1, 1,
                GridBagConstraints.NONE, new Insets(2, 2, 2, 35),
                GridBagConstraints.NORTHWEST);
        addComponent(namePanel, sfName, 1, 0, 1, 0, 1, 1,
                GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2),
                GridBagConstraints.NORTHWEST);

        b1.add(b2);

        nameAndButtonPanel.add(namePanel);
        nameAndButtonPanel.add(b1);
        nameAndButtonPanel.add(b1);
        parameterGroupBox.add(nameAndButtonPanel, BorderLayout.NORTH);
        parameterGroupBox.add(fSFunBuilderWidgets.fParametersDeployJPanel,
                BorderLayout.CENTER);

        parameterGroupBox.add(fDynButtonPanel, BorderLayout.SOUTH);

        return parameterGroupBox;
    }

    /**
     * Builds the library tab with the explanatory label on top, the libraries area on the left,
     * and on the right the headers area over the external-code area. All three text areas use
     * 13-point monospaced text.
     */
    private MJPanel createLibraryPanel() {
        MJPanel libraryPanel;
        MJPanel includeLibrariesPanel;
        MJPanel includeHeadersPanel;
        MJPanel externTextPanel;

        libraryPanel = new MJPanel();
        libraryPanel.setLayout(new GridLayout(1, 2));

        MJPanel ix = new MJPanel();
        ix.setLayout(new GridLayout(2, 1));
        ix
                .setBorder(new TitledBorder(BorderFactory.createLineBorder(
                        SystemColor.controlText, 1), sRes
                        .getString("tPanel.includeExternLabel")));

        includeLibrariesPanel = new MJPanel();
        includeLibrariesPanel.setLayout(new GridLayout(0, 1));
        includeLibrariesPanel.setBorder(new TitledBorder(BorderFactory
                .createLineBorder(SystemColor.controlText, 1), sRes
                .getString("tPanel.iHPanel")));
        fIncludeLibraries = new MJTextArea();
        fIncludeLibraries.setText("");

        String text;
        fIncludeLibraries.setFont(new Font("Monospaced", Font.PLAIN, 13));
        JScrollPane scrollPaneIncludeLibraries =
                new JScrollPane(fIncludeLibraries,
                        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        includeLibrariesPanel.add(scrollPaneIncludeLibraries);

        includeHeadersPanel = new MJPanel(new BorderLayout(0, 0));
        MJLabel includesLabel =
                new MJLabel(sRes.getString("tPanel.includesLabel"));
        fIncludeHeaders = new MJTextArea();
        fScrollpaneIHTextArea = new JScrollPane(fIncludeHeaders);
        fIncludeHeaders.setFont(new Font("Monospaced", Font.PLAIN, 13));
        includeHeadersPanel.add(includesLabel, BorderLayout.NORTH);
        includeHeadersPanel.add(fScrollpaneIHTextArea, BorderLayout.CENTER);

        externTextPanel = new MJPanel(new BorderLayout(0, 0));
        MJLabel externLabel =
                new MJLabel(sRes.getString("tPanel.externLabel"));
        text = new String(sRes.getString("tPanel.extmessage.line1")
                + sRes.getString("tPanel.extmessage.line2"));
        MWLabel externText = new MWLabel(text);

        MJPanel y = new MJPanel();
        y.setLayout(new GridLayout(1, 0));
        y.add(externText);
        y.setBorder(new TitledBorder(BorderFactory.createLineBorder(
                SystemColor.controlText, 1), ""));

        fExternTextArea = new MJTextArea();
        fExternTextArea.setText("");
        fScrollpaneExtTextArea =
                new JScrollPane(fExternTextArea,
                        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        fExternTextArea.setFont(new Font("Monospaced", Font.PLAIN, 13));
        externTextPanel.add(externLabel, BorderLayout.NORTH);
        externTextPanel.add(fScrollpaneExtTextArea, BorderLayout.CENTER);

        ix.add(includeHeadersPanel);
        ix.add(externTextPanel);
        libraryPanel.add(includeLibrariesPanel);
        libraryPanel.add(ix);
        fIncludeCardPanel = new MJPanel(new BorderLayout(0, 0));

        fIncludeCardPanel.add(y, BorderLayout.NORTH);
        fIncludeCardPanel.add(libraryPanel, BorderLayout.CENTER);
        return fIncludeCardPanel;
    }

    /**
     * Builds the outputs tab with a description, a C syntax pane in a scroll pane, and the
     * direct-feedthrough box, which starts checked.
     */
    private MJPanel createOutputPanel() {
        TitledBorder tBOutputs;
        TitledBorder tBUserSyntaxC;
        MJPanel descriptionPanel;

        // TAB4 - outputs - include description label
        MJPanel outputsPanel;
        MJPanel userCodeBox;
        descriptionPanel = new MJPanel();
        tBOutputs =
                new TitledBorder(BorderFactory.createLineBorder(
                        SystemColor.controlText, 1), sRes
                        .getString("tPanel.Codedescription"));
        descriptionPanel.setLayout(new GridLayout(0, 1));
        descriptionPanel.setBorder(tBOutputs);
        String text = new String(sRes.getString("tPanel.outputs.line1")
                + sRes.getString("tPanel.outputs.line2")
                + sRes.getString("tPanel.outputs.line3"));
        MWLabel outputLabel = new MWLabel(text);
        descriptionPanel.add(outputLabel, BorderLayout.CENTER);

        mdlOutputsCSyntaxArea = new SyntaxTextPane();
        // The kit is registered under the content type before that type is set, so setContentType
        // picks up the custom C kit. The same order is used in the derivative and update panes.
        mdlOutputsCSyntaxArea.registerEditorKit("text/c-MATLAB",
                new SfunBuilderDefaultCPPKit());
        mdlOutputsCSyntaxArea.setContentType("text/c-MATLAB");
        // Inserts and removals raise the unsaved-changes flag. Attribute-only changes are ignored.
        mdlOutputsCSyntaxArea.getDocument().addDocumentListener(
                new DocumentListener() {
                    public void insertUpdate(DocumentEvent de) {
                        fSfunBuilderAlert = true;
                    }

                    public void removeUpdate(DocumentEvent de) {
                        fSfunBuilderAlert = true;
                    }

                    public void changedUpdate(DocumentEvent de) {
                    }
                });
        tBUserSyntaxC =
                new TitledBorder(BorderFactory.createLineBorder(
                        SystemColor.controlText, 1), sRes
                        .getString("tPanel.CodemdlOutputs"));
        fScrollPaneOutputs = new JScrollPane(mdlOutputsCSyntaxArea);

        MJPanel b0 = new MJPanel(new FlowLayout(FlowLayout.LEFT));
        directFeed =
                new MJCheckBox(sRes.getString("tPanel.directFeed"));
        directFeed.setSelected(true);
        b0.add(directFeed);

        outputsPanel = new MJPanel(new BorderLayout(0, 0));
        outputsPanel.add(descriptionPanel, BorderLayout.NORTH);
        outputsPanel.add(fScrollPaneOutputs, BorderLayout.CENTER);
        outputsPanel.add(b0, BorderLayout.SOUTH);

        return outputsPanel;
    }

    /**
     * Builds the continuous-derivatives tab with a description over its C syntax pane. It has the
     * same kit and alert wiring as the outputs pane, but no extra checkbox.
     */
    private MJPanel createDerivativesPanel(int sfunType) {
        TitledBorder tBDerivatives;
        TitledBorder tBderivativeCSyntaxArea;
        MJPanel descriptionPanel;

        // TAB5 - derivatives
        MJPanel derivativesPanel;
        derivativesPanel = new MJPanel(new BorderLayout(0, 0));
        descriptionPanel = new MJPanel();
        tBDerivatives =
                new TitledBorder(BorderFactory.createLineBorder(
                        SystemColor.controlText, 1), sRes
                        .getString("tPanel.Codedescription"));
        descriptionPanel.setLayout(new GridLayout(0, 1));
        descriptionPanel.setBorder(tBDerivatives);
        String text = new String(sRes.getString("tPanel.derivatives.line1")
                + sRes.getString("tPanel.derivatives.line2")
                + sRes.getString("tPanel.derivatives.line3")
                + sRes.getString("tPanel.derivatives.line4"));
        MWLabel derivativeLabel = new MWLabel(text);
        descriptionPanel.add(derivativeLabel, BorderLayout.WEST);

        // Users code box
        tBderivativeCSyntaxArea =
                new TitledBorder(BorderFactory.createLineBorder(
                        SystemColor.controlText, 1), sRes
                        .getString("tPanel.userCodeDerivative"));
        mdlDerivativeCSyntaxArea = new SyntaxTextPane();
        mdlDerivativeCSyntaxArea.registerEditorKit("text/c-MATLAB",
                new SfunBuilderDefaultCPPKit());
        mdlDerivativeCSyntaxArea.setContentType("text/c-MATLAB");

        mdlDerivativeCSyntaxArea.getDocument().addDocumentListener(
                new DocumentListener() {
                    public void insertUpdate(DocumentEvent de) {
                        fSfunBuilderAlert = true;
                    }

                    public void removeUpdate(DocumentEvent de) {
                        fSfunBuilderAlert = true;
                    }

                    public void changedUpdate(DocumentEvent de) {
                    }
                });
        fScrollPaneDerivatives = new MJScrollPane(mdlDerivativeCSyntaxArea);

        derivativesPanel.add(descriptionPanel, BorderLayout.NORTH);
        derivativesPanel.add(fScrollPaneDerivatives, BorderLayout.CENTER);
        return derivativesPanel;
    }

    /**
     * Builds the discrete-update tab in the same shape as the derivatives tab, with its own pane
     * feeding getUserCode for tfmdlUpdate.
     */
    private MJPanel createUpdatePanel(int sfunType) {
        TitledBorder tBUpdate;
        TitledBorder tBupdateCSyntaxArea;
        MJPanel descriptionPanel;

        // TAB6 - discrete update
        MJPanel updatePanel;
        descriptionPanel = new MJPanel();
        tBUpdate =
                new TitledBorder(BorderFactory.createLineBorder(
                        SystemColor.controlText, 1), sRes
                        .getString("tPanel.Codedescription"));
        descriptionPanel.setLayout(new GridLayout(0, 1));
        descriptionPanel.setBorder(tBUpdate);
        String text = new String(sRes.getString("tPanel.updates.line1")
                + sRes.getString("tPanel.updates.line2")
                + sRes.getString("tPanel.updates.line3")
                + sRes.getString("tPanel.updates.line4"));
        MWLabel updateLabel = new MWLabel(text);
        descriptionPanel.add(updateLabel, BorderLayout.WEST);

        tBupdateCSyntaxArea =
                new TitledBorder(BorderFactory.createLineBorder(
                        SystemColor.controlText, 1), sRes
                        .getString("tPanel.userCodeUpdateBox"));

        mdlUpdateCSyntaxArea = new SyntaxTextPane();
        mdlUpdateCSyntaxArea.registerEditorKit("text/c-MATLAB",
                new SfunBuilderDefaultCPPKit());
        mdlUpdateCSyntaxArea.setContentType("text/c-MATLAB");

        mdlUpdateCSyntaxArea.getDocument().addDocumentListener(
                new DocumentListener() {

                    public void insertUpdate(DocumentEvent de) {
                        fSfunBuilderAlert = true;
                    }

                    public void removeUpdate(DocumentEvent de) {
                        fSfunBuilderAlert = true;
                    }

                    public void changedUpdate(DocumentEvent de) {
                    }
                });
        fScrollPaneUpdates = new MJScrollPane(mdlUpdateCSyntaxArea);

        updatePanel = new MJPanel(new BorderLayout(0, 0));
        updatePanel.add(descriptionPanel, BorderLayout.NORTH);
        updatePanel.add(fScrollPaneUpdates, BorderLayout.CENTER);

        return updatePanel;
    }

    /**
     * The order of addTab calls fixes the indices 0 to 6 that pickPanel, selectSfunBuilderPanel
     * and the Build branch rely on. fSFunBuilderWidgets must already exist, because the first two
     * tabs come from it. The settings tab starts with zeros and Inherited sample time.
     */
    private MJTabbedPane makeTabsPanel() {

        fBuilderTabPanel = new MJTabbedPane(SwingConstants.TOP);
        fBuilderTabPanel.setAutoscrolls(true);

        // TAB1 - init
        fBuilderTabPanel.addTab(sRes.getString("tPanel.init"),
                fSFunBuilderWidgets.CreateSettingsPanel("0", "0", "0", "0", "0", "Inherited", ""));

        // TAB2 - ds, cs, work, ptr
        fBuilderTabPanel.addTab(sRes.getString("tPanel.dataprops"),
                fSFunBuilderWidgets.fPortsConfigPanel);

        // TAB3 - library ext/int
        fBuilderTabPanel.addTab(sRes.getString("tPanel.libraries"),
                createLibraryPanel());

        // TAB4 - outputs
        fBuilderTabPanel.addTab(sRes.getString("tPanel.outputs"),
                createOutputPanel());

        // TAB5 - derivatives
        fBuilderTabPanel.addTab(sRes
                .getString("tPanel.ContinuousDerivatives"),
                createDerivativesPanel(this.getSFunType()));

        // TAB6 - discrete update
        fBuilderTabPanel.addTab(sRes.getString("tPanel.discupdate"),
                createUpdatePanel(this.getSFunType()));

        // TAB7 - build info
        MJPanel buildInfoPanel = new MJPanel(new BorderLayout(0, 0));

        MJPanel f = new MJPanel();
        f.setBorder(new TitledBorder(BorderFactory.createLineBorder(
                SystemColor.controlText, 1), sRes
                .getString("tPanel.Compilationdiagnostics")));
        f.setLayout(new GridLayout(0, 1));
        // Shows the click prompt from the resources until the public field is overwritten with
        // build diagnostics.
        fCompileStatsTextArea = new MLStyledTextLabel("");
        fCompileStatsTextArea.setText(sRes.getString("tPanel.clickText"));
        f.add(fCompileStatsTextArea);

        MJPanel a0 = new MJPanel();

        a0.setLayout(new GridLayout(2, 1));
        mexverboseButton =
                new MJCheckBox(sRes.getString("tPanel.ShowCompileSteps"));
        mexverboseButton.setName("ShowCompileSteps");

        a0.add(mexverboseButton);

        mexDebugFlagButton =
                new MJCheckBox(sRes.getString("tPanel.CreateDebuggaleMexFile"));
        mexDebugFlagButton.setName("CreateDebuggaleMexFile");
        mexDebugFlagButton.setSelected(false);
        a0.add(mexDebugFlagButton);

        MJPanel a1 = new MJPanel();

        a1.setLayout(new GridLayout(2, 1));
        generateTLCButton =
                new MJCheckBox(sRes.getString("tPanel.GenerateTLC"));
        generateTLCButton.setName("GenerateTLC");
        // TLC generation starts checked and the debug build unchecked. setMethodsPanel can later
        // change both.
        generateTLCButton.setSelected(true);
        a1.add(generateTLCButton);

        donotCompileFlagButton =
                new MJCheckBox(sRes
                        .getString("tPanel.GenerateSourceFileOnly"));
        // Only the source-only box uses an item listener, for the Save or Build relabel. The
        // SimStruct box reports through actionPerformed.
        donotCompileFlagButton.addItemListener(this);
        donotCompileFlagButton.setName("GenerateSourceFileOnly");
        a1.add(donotCompileFlagButton);

        MJPanel b0 = new MJPanel();
        b0.setLayout(new GridLayout(2, 1, 5, 5));
        fUseSimStructButton =
                new MJCheckBox(sRes.getString("tPanel.UseSimStruct"));
        fUseSimStructButton.addActionListener(this);
        b0.add(fUseSimStructButton);

        fAdditionalMethodsButton =
                new MJButton(sRes.getString("tPanel.AdditionalMethods"));
        fAdditionalMethodsButton.addActionListener(this);
        b0.add(fAdditionalMethodsButton);

        MJPanel b = new MJPanel();
        b.setBorder(new TitledBorder(BorderFactory.createLineBorder(
                SystemColor.controlText, 1), sRes
                .getString("tPanel.Buildoptions")));

        b.setLayout(new GridLayout(1, 3));
        b.add(a0);
        b.add(a1);
        b.add(b0);

        buildInfoPanel.add(f, BorderLayout.CENTER);
        buildInfoPanel.add(b, BorderLayout.SOUTH);
        fBuilderTabPanel.addTab(sRes.getString("tPanel.BuildInfo"),
                buildInfoPanel);

        // Lets mouseClicked commit table edits when the tab strip is clicked.
        fBuilderTabPanel.addMouseListener(this);

        return fBuilderTabPanel;
    }

    // -------------------------------------------
    // SFunctionBuilder Panel
    // -------------------------------------------

    class SfunBuilderWindowActivater extends WindowAdapter {
        public SfunBuilderWindowActivater(Component c) {

        }

        public void windowClosing(WindowEvent e) {
            doClose();
        }

        public void windowActivated(WindowEvent e) {
            super.windowActivated(e);
        }

        public void windowDeactivated(WindowEvent e) {
            // Once the name has been edited, an InitFcn is installed that sets FunctionName on the
            // current block, and the name is pushed to SfunBuilderFcnName. Example: the name abc
            // gives try, set_param(gcb,'FunctionName','abc'), end. restoreBlkParams puts back the
            // saved InitFcn on close.
            if (fUpdateSfunctionName == true) {
                // Quotes are doubled so the name stays a single MATLAB string literal
                String updateInitCmd =
                        new StringBuffer().append("try, set_param(gcb,'FunctionName','").append(
                                sfName.getText().replace("'", "''")).append("'), end").toString();
                Object[] cmd1Args = new Object[3];
                cmd1Args[0] = new Double(fBlockHandle);
                cmd1Args[1] = "InitFcn";
                cmd1Args[2] = updateInitCmd;
                fMatlab.feval("set_param", cmd1Args, (CompletionObserver) null);
                Object[] cmd2Args = new Object[3];
                cmd2Args[0] = new Double(fBlockHandle);
                cmd2Args[1] = "SfunBuilderFcnName";
                cmd2Args[2] = sfName.getText();
                fMatlab.feval("set_param", cmd2Args, (CompletionObserver) null);
            }
            super.windowDeactivated(e);
        }

    }

    /**
     * The two-argument form always builds a C-type builder.
     */
    public static SFunctionBuilder CreateSfunctionBuilder(String title,
                                                          int screenDim) {
        return new SFunctionBuilder(screenDim, title, C_SFUN_TYPE);
    }

    public static SFunctionBuilder CreateSfunctionBuilder(String title,
                                                          int screenDim, int sfunType) {
        return new SFunctionBuilder(screenDim, title, sfunType);
    }

    public static void main(String[] args) {
        // Builds a C-type frame titled t. It is not made visible here.
        SFunctionBuilder sf = CreateSfunctionBuilder("t", 0);
    }

    /**
     * The window is a fixed 850 by 725 pixels, centred on the screen. Example: on a 1920 by 1080
     * screen the corner is (960-425, 540-362) = (535, 178). On a smaller screen a negative corner
     * is clamped to 0.
     */
    public SFunctionBuilder(int screenDim, String title, int sfunType) {

        int screenWidth = 850;
        int screenHeight = 725;
        int width = 850;
        int height = 725;
        // Used for main window centering
        int cornerX = (fScreenDim.width / 2) - (screenWidth / 2);
        int cornerY = (fScreenDim.height / 2) - (screenHeight / 2);
        setTitle(title);
        fNiceMessage =
                new MWLabel("    Initializing S-Function Builder...");
        getContentPane().add(fNiceMessage, BorderLayout.CENTER);
        width = screenWidth;
        height = screenHeight;
        setSize(width, height);
        setLocation(new Point(Math.max(cornerX, 0), Math.max(cornerY, 0)));

        // The order matters: the type first, then the parameter box, which creates the widgets
        // object, then the tabs and the tree, both of which read that object.
        setSfunType(sfunType);
        fParameterGroupBox = makeParameterGroupBox(sfunType);
        fGroupTabPanels = makeTabsPanel();
        getContentPane().setLayout(new BorderLayout(5, 5));
        fJTreeList = fSFunBuilderWidgets.createJTreeVarsPanel();
        fTabsPanelsAndTree =
                new MWSplitter(fJTreeList, fGroupTabPanels, 0);
        fTabsPanelsAndTree.setDividerLocation(.18);
        fSplitPane =
                new MWSplitter(fParameterGroupBox, fTabsPanelsAndTree);
        fSplitPane.setDividerLocation(.3);

        // Closing from the title bar does nothing by itself. The window listener routes it to
        // doClose, which decides whether to cancel, prompt or delete.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new SfunBuilderWindowActivater(this));
        this.addFocusListener(this);
        // The split pane and the buttons panel are attached later on the event thread, and the
        // placeholder is hidden then. Until that runs, the close and help buttons are null.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                getContentPane().add(fSplitPane, BorderLayout.CENTER);
                getContentPane().add(makeButtonsPanel(), BorderLayout.SOUTH);
                fNiceMessage.setVisible(false);
            }
        });
        this.setSmallIconImage(null);
    }

    /**
     * Loads the Simulink icon gif from the class path on each call.
     */
    public Image getIconImage() {
        return Toolkit.getDefaultToolkit().getImage(
                getClass().getResource(
                        "/com/mathworks/mwswing/resources/simulinkicon.gif"));
    }

}
