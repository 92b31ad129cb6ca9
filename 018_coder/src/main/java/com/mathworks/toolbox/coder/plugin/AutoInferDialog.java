/*
 * Runs a test bench against the configuration's entry-point files to infer their input types, then
 * lets the user review the types and save them. The dialog first shows PreRunPanel, where a test
 * file is picked and run; the result returns through a callback to processResult. If the result
 * holds any input definitions, showResult grows the dialog in steps on a Swing timer and then
 * swaps in PostRunPanel. PostRunPanel shows the inferred types in a table and highlights sizes at
 * or above two optional thresholds. Applying stores the size-adjusted XML per entry point. The
 * fRunning and fCanceled flags are shared by both panels and the cancel buttons, so a run
 * cancelled while in flight has its late result ignored.
 */
package com.mathworks.toolbox.coder.plugin;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJHelpButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.project.api.ReadableFileSet;
import com.mathworks.project.api.WritableConfiguration;
import com.mathworks.project.api.XmlApi;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.project.impl.plugin.PluginManager;
import com.mathworks.toolbox.coder.plugin.inputtypes.IDPUtils;
import com.mathworks.toolbox.coder.plugin.inputtypes.IdpStorage;
import com.mathworks.toolbox.coder.plugin.inputtypes.InputDataProperty;
import com.mathworks.toolbox.coder.plugin.inputtypes.TypePropertyTableUtils;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.PropertyTableHighlighter;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.util.Holder;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.BusyAffordance;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.font.TextAttribute;
import java.io.File;
import java.io.IOException;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Dialog to configure and handle the results of a "Test and Infer Types"
 */
public class AutoInferDialog extends MJDialog {
    /**
     * Project configuration read and written by both panels: the default test file, the threshold
     * options, the entry-point file set and, on apply, the stored input XML. The help button casts
     * it to Configuration, so it must be one.
     */
    private final WritableConfiguration fConfig;
    /**
     * A single busy indicator shared by every run; the run action adds its component to the status
     * panel and reset removes it again.
     */
    private final BusyAffordance fRunningAffordance;
    /**
     * True from the start of runTestFile until processResult is called; the cancel button only
     * interrupts the test bench while this is set.
     */
    private boolean fRunning;
    /**
     * Set once by cancelling during a run and never cleared, so processResult drops the late
     * result of a dialog that has already been disposed.
     */
    private boolean fCanceled;
    
    public AutoInferDialog(final Frame owner, final WritableConfiguration config) {
        super(owner, CoderResources.getString("title.autoPopulateTypes"), false);
        fConfig = config;
        fRunningAffordance = GuiDefaults.getBusyAffordance();

        // The dialog opens with the pre-run panel; showResult later replaces it with the review
        // panel.
        final PreRunPanel prerunPanel = new PreRunPanel();
        add(prerunPanel);
        pack();
        // Adds 34 pixels to the packed height and makes that the minimum size, so the user can't
        // shrink the dialog below its starting layout.
        setSize(getWidth(), getHeight() + 34);
        setMinimumSize(getSize());
        // Enter triggers the panel's Run button.
        getRootPane().setDefaultButton(prerunPanel.getDefaultButton());
        setLocationRelativeTo(owner);

        setName("entrypoint.infer.dialog");
    }

    /**
     * Called from processResult when the run produced at least one input definition; it replaces
     * the pre-run content and starts the size animation toward the review panel.
     */
    private void showResult(final TestBenchResult result) {
        // The empty filler keeps the dialog blank while it grows; the real panel is added only
        // once the target size is reached.
        getContentPane().removeAll();
        final MJPanel filler = new MJPanel();
        getContentPane().add(filler);

        final PostRunPanel postrunPanel = new PostRunPanel(result);
        // Target width is the panel's preferred width, but never below 400 pixels, or 450 on Mac.
        // Target height is the preferred height plus the window insets and 8 pixels, but never
        // below 250.
        final int width = Math.max((int)postrunPanel.getPreferredSize().getWidth(), PlatformInfo.isMacintosh() ? 450 : 400);
        final int height = Math.max((int)postrunPanel.getPreferredSize().getHeight() + getInsets().top + getInsets().bottom + 8, 250);

        // Find the minimum width needed to fit in the longest message
        final MJLabel label = new MJLabel();
        // Both highlight-label messages are measured here so the final width fits whichever one
        // updateHighlighter shows later, plus 20 pixels of margin. For example, with a 380-pixel
        // panel on Windows and a 430-pixel message, the width becomes 450.
        label.setText(CoderResources.getString("label.autoPopulateTypes.highlighted"));
        final int w2 = (int)label.getPreferredSize().getWidth() + 20;
        label.setText(CoderResources.getString("label.autoPopulateTypes.noHighlight"));
        final int w3 = (int)label.getPreferredSize().getWidth() + 20;

        // The widest of the three candidates wins. The dialog only grows toward this size and
        // never shrinks.
        doSizeTransition(filler, postrunPanel, Math.max(Math.max(width, w2), w3), height);
    }

    /**
     * Builds the cancel or close button for either panel. It always hides and disposes the dialog,
     * and first stops any test bench run that is in flight.
     */
    private MJButton createCancelButton(final String label) {
        final MJButton button = new MJButton(label);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // Setting fCanceled before interrupting makes the run's callback return early in
                // processResult, so it doesn't touch the disposed dialog.
                if (fRunning) {
                    fCanceled = true;
                    fRunningAffordance.stop();
                    TestBenchUtils.interruptTestBench();
                }
                AutoInferDialog.this.setVisible(false);
                AutoInferDialog.this.dispose();
            }
        });
        return button;
    }

    /**
     * Animates the dialog from its current size to finalWidth by finalHeight while keeping it
     * centered on where it started. It then installs panel as the content and makes that panel's
     * default button the dialog's default. The component argument isn't used inside the method.
     */
    private void doSizeTransition(final JComponent component,
                                  final ComponentWithDefaultButton panel,
                                  final int finalWidth,
                                  final int finalHeight) {
        final Point startingPoint = getLocation();
        final Dimension startingSize = getSize();

        // The Holder lets the timer's own listener stop the timer, since the Timer doesn't exist
        // yet when the listener is created.
        final Holder<Timer> timer = new Holder<Timer>();
        timer.set(new Timer(1, new ActionListener() {
            // Step size in pixels; it grows by 20% on every tick, so the animation speeds up: 2,
            // 2.4, 2.88 and so on.
            private double moveSize = 2;
            public void actionPerformed(final ActionEvent e) {
                // Once the final size is reached, swap in the new content
                if (getWidth() >= finalWidth && getHeight() >= finalHeight) {
                    timer.get().stop();
                    getContentPane().removeAll();
                    add(panel);
                    getRootPane().setDefaultButton(panel.getDefaultButton());
                    setResizable(true);
                    // The new position is computed from the size before pack, and pack may then
                    // change the size again.
                    final int x = (int)(startingPoint.getX() - (getWidth() - startingSize.getWidth()) / 2);
                    final int y = (int)(startingPoint.getY() - (getHeight() - startingSize.getHeight()) / 2);
                    pack();
                    setLocation(x, y);
                    setMinimumSize(getSize());
                    validate();
                    repaint();
                    return;
                }

                // Grow the dialog a step, keeping it centered on its starting position
                final int width = (int)Math.min(finalWidth, getWidth() + moveSize);
                final int height = (int)Math.min(finalHeight, getHeight() + moveSize);
                moveSize *= 1.2;
                // Shifts left and up by half of the total growth to stay centered. For example, a
                // dialog that started at x=100 with width 300 and is now 310 wide moves to x=95.
                final int x = (int)(startingPoint.getX() - (width - startingSize.getWidth()) / 2);
                final int y = (int)(startingPoint.getY() - (height - startingSize.getHeight()) / 2);
                setSize(width, height);
                setLocation(x, y);
                validate();
                repaint();
            }
        }));
        timer.get().start();
    }

    /**
     * Builds the help button shared by both panels; it opens a fixed topic ID within the help map
     * that the configuration's target names.
     */
    private MJHelpButton createHelpButton() {
        final MJHelpButton helpButton = new MJHelpButton();
        helpButton.setName("entrypoint.infer.dialog.helpButton");
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // Casting to Configuration requires fConfig to be that implementation, or this
                // throws ClassCastException on click.
                final String projectHelpMapPath = ((Configuration)fConfig).getTarget().getHelpMapPath();
                final String helpMapPath = PluginManager.resolveHelpMapPath(projectHelpMapPath);
                final String mapID = "help_button_autodefine_types";
                MLHelpServices.cshDisplayTopic(AutoInferDialog.this, helpMapPath, mapID);
            }
        });
        return helpButton;
    }

    /**
     * Common base that lets doSizeTransition and the constructor ask either panel for the button
     * the dialog should treat as default.
     */
    private static abstract class ComponentWithDefaultButton extends MJPanel {
        private JButton fDefaultButton;
        JButton getDefaultButton() {return fDefaultButton;}
        protected void setDefaultButton(final JButton button) {fDefaultButton = button;}
    }

    /**
     * First stage: pick a test file, run it, and show progress, the "nothing found" notice or the
     * error, depending on the result.
     */
    private class PreRunPanel extends ComponentWithDefaultButton {
        private final MJLabel fStatusLabel;
        private final MJPanel fStatusPanel;
        private final MJButton fCancelButton;
        private final MJButton fRunButton;
        private final TestFileSelectorPanel fTestFileSelector;
        private final MJCheckBox fSingleIterationCheckBox;
        /**
         * Stays false while the saved default file is loaded in the constructor. That stops the
         * item listener from writing the same file straight back to the configuration; only
         * selections made afterwards are saved.
         */
        private boolean fReloadedDefaultFile;

        PreRunPanel() {
            super();

            final MJHelpButton helpButton = createHelpButton();

            // pack() in this Runnable resolves to the enclosing dialog, since a panel has no pack,
            // so the whole dialog refits when the selector calls back.
            fTestFileSelector = new TestFileSelectorPanel(fConfig, false,
                    new Runnable() {
                        public void run() {
                            pack();
                        }
            });
            fTestFileSelector.setQeNamePrefix("testbenchfile");
            // Run is enabled only while a file is selected. The listener can fire during
            // setSelectedFile below, which is why fRunButton is created before that call.
            fTestFileSelector.addItemListener(new ItemListener() {
                public void itemStateChanged(final ItemEvent e) {
                    fRunButton.setEnabled(fTestFileSelector.getSelectedFile() != null);
                    if (fReloadedDefaultFile && fTestFileSelector.getSelectedFile() != null) {
                        fConfig.setParamAsFile("param.AutoInferDefaultFile", fTestFileSelector.getSelectedFile());
                    }
                }
            });
            // Starts enabled only if the selector already holds a file; the default-file load
            // below can enable it through the item listener.
            fRunButton = new MJButton(BuiltInResources.getString("button.run"));
            fRunButton.setEnabled(fTestFileSelector.getSelectedFile() != null);
            fRunButton.setName("entrypoint.infer.dialog.runButton");
            fSingleIterationCheckBox = new MJCheckBox(
                    CoderResources.getString("checkbox.autoinfer.single"));

            // The last chosen test file, if any, is restored from the configuration.
            final File defaultTestBench = fConfig.getParamAsFile("param.AutoInferDefaultFile");
            if (defaultTestBench != null) {
                fTestFileSelector.setSelectedFile(defaultTestBench);
            }
            fReloadedDefaultFile = true;

            // Cancel button to close the dialog
            fCancelButton = createCancelButton(BuiltInResources.getString("button.close"));

            // Busy notice feedback
            fStatusPanel = new MJPanel(new FlowLayout());
            // The status panel stays hidden until the first run. After that it stays visible,
            // because reset never hides it again.
            fStatusLabel = new MJLabel();
            fStatusPanel.add(fStatusLabel);
            fStatusPanel.setVisible(false);

            // Start the test bench application
            fRunButton.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    // Set the interface to be "busy"
                    fRunButton.setEnabled(false);
                    fTestFileSelector.setEnabled(false);
                    fRunningAffordance.start();
                    fStatusPanel.setVisible(true);
                    // The affordance component is added on each run and removed in reset, so
                    // repeated runs don't accumulate copies.
                    fStatusPanel.add(fRunningAffordance.getComponent());
                    fStatusLabel.setText(CoderResources.getString("progress.running"));
                    revalidate();
                    repaint();

                    // Kick off the test bench run
                    runTestFile(fTestFileSelector.getSelectedFile());
                }
            });

            // Lay out the components
            setLayout(new GridBagLayout());
            // The same constraints object is mutated and reused row by row, so the order of these
            // assignments matters: each add picks up whatever is currently set.
            final GridBagConstraints c = new GridBagConstraints();

            c.gridx = 0;
            c.gridy = 0;
            // The helper calls run in order: padding, banner, label and selector row, status row,
            // bottom padding, buttons. Each one moves the shared constraints forward.
            Utilities.addMacCenteringPadding(this, c);

            Utilities.addDialogBanner(this, c, CoderResources.getString("desc.autoPopulateTypes"));

            c.gridwidth = 1;
            c.gridy++;
            c.insets = Utilities.getDialogLabelInsets();
            c.insets.top = Utilities.getDialogTopInsets().top;
            c.anchor = Utilities.getDialogLabelAnchor();
            add(new MJLabel(CoderResources.getString("label.testbenchfile")), c);

            c.gridx++;
            if (!PlatformInfo.isMacintosh()) {
                c.fill = GridBagConstraints.HORIZONTAL;
            }
            c.anchor = Utilities.getDialogComponentAnchor();
            c.insets = Utilities.getDialogLabeledComponentInsets();
            c.insets.top = Utilities.getDialogTopInsets().top;
            add(fTestFileSelector.getComponent(), c);

            c.gridy++;
            c.gridwidth = 2;
            c.gridx--;
            c.insets = Utilities.getDialogDefaultInsets();
            c.anchor = Utilities.getDialogDefaultAnchor();
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1;
            add(fStatusPanel, c);

            Utilities.addBottomPadding(this, c, true);

            Utilities.addDialogButtons(this, c, helpButton, fRunButton, fCancelButton);

            setDefaultButton(fRunButton);
        }

        /**
         * Builds a types-inference test bench configuration from the chosen file and every file in
         * the entry-point file set, then starts it. The callback passes the result to
         * processResult.
         */
        private void runTestFile(final File file) {
            final TestBenchConfig tbConfig = new TestBenchConfig(TestBenchRunMode.RUN_FORTYPES);
            tbConfig.setTestBenchFile(file);
            final ReadableFileSet entryPointFiles = (ReadableFileSet)fConfig.getFileSet("fileset.entrypoints");
            tbConfig.setEntryPointFiles(entryPointFiles.getFiles());

            // Set before the run starts, so a cancel at any point after this interrupts the test
            // bench.
            fRunning = true;
            TestBenchUtils.runTestBench(tbConfig, new ParameterRunnable<TestBenchResult>() {
                public void run(final TestBenchResult result) {
                    processResult(result);
                }
            });
        }

        /**
         * Handles the run's outcome. An empty message means success: the review panel is shown if
         * any entry point produced input definitions, and otherwise the selector is re-enabled
         * with a notice. A non-empty message re-enables the selector and shows the error.
         */
        private void processResult(final TestBenchResult result) {
            fRunning = false;
            // A cancelled dialog is already disposed, so nothing is updated.
            if (fCanceled) {
                return;
            }

            // Stop the "busy" indicator
            fRunningAffordance.stop();

            // A run can succeed and still infer no inputs, so success alone doesn't decide whether
            // the review panel is shown.
            if (result.getMessage().isEmpty()) {
                // There *might* be types here, but not necessarily
                if (foundAnyTypes(result)) {
                    showResult(result);
                } else {
                    reset();
                    fStatusLabel.setText(CoderResources.getString("label.autoPopulateTypes.nothingFound"));
                }
            } else {
                // The status text is cleared because the error is reported in its own window
                // instead.
                reset();
                fStatusLabel.setText("");
                TestBenchUtils.showTestBenchError(AutoInferDialog.this,
                        CoderResources.getString("header.autoPopulateTypes"), result);
            }
        }

        /**
         * Returns the panel to its idle state after an unsuccessful or empty run, so the user can
         * pick another file and run again.
         */
        private void reset() {
            fCancelButton.setEnabled(true);
            fRunButton.setEnabled(true);
            fTestFileSelector.setEnabled(true);
            fStatusPanel.setVisible(true);
            // Removes the busy component that the run action added.
            fStatusPanel.remove(fRunningAffordance.getComponent());
        }

        /**
         * Checks whether any entry point's result string contains "</Input>". For example, a map
         * with one empty XML and one XML holding an input element returns true.
         */
        private boolean foundAnyTypes(final TestBenchResult result) {
            for (final String entryPointResult : result.getEntryPointTypes().values()) {
                if (entryPointResult.contains("</Input>")) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Second stage: shows the inferred types and lets the user mark dimensions at or above a
     * variable-size threshold and an unbounded-size threshold. Those changes are applied to the
     * XML that is saved. Threshold values and check states persist in the configuration.
     */
    private class PostRunPanel extends ComponentWithDefaultButton {
        private final PropertyTable<InputDataProperty> fTable;
        private final MJCheckBox fVariableSizeThresholdCheck, fUnboundedSizeThresholdCheck;
        private final MJTextField fVariableSizeThresholdField, fUnboundedSizeThresholdField;
        private final MJLabel fHighlightLabel;
        /**
         * Current table highlighter, or null when no property passes a threshold;
         * updateHighlighter swaps it out on every option change.
         */
        private PropertyTableHighlighter<InputDataProperty> fHighlighter;

        /**
         * The order here matters. Highlighter listeners are attached before bindToParam loads the
         * saved values, so loading produces the initial highlighting. Each save listener is
         * attached after the value is loaded, so loading doesn't write it back.
         */
        PostRunPanel(final TestBenchResult result) {
            super();

            setLayout(new GridBagLayout());
            fVariableSizeThresholdCheck =
                    new MJCheckBox(CoderResources.getString("option.autoPopulateTypes.varsize"));
            fVariableSizeThresholdCheck.setName("entrypoint.infer.dialog.varsizeCheckBox");
            fUnboundedSizeThresholdCheck =
                    new MJCheckBox(CoderResources.getString("option.autoPopulateTypes.unbounded"));
            fUnboundedSizeThresholdCheck.setName("entrypoint.infer.dialog.unboundedCheckBox");
            // Safe to attach before fTable exists, because the check boxes don't change state
            // until bindToParam runs at the end, after the table is built.
            updateHighlighterOnChange(fVariableSizeThresholdCheck);
            updateHighlighterOnChange(fUnboundedSizeThresholdCheck);
            fVariableSizeThresholdField = new MJTextField();
            fVariableSizeThresholdField.setName("entrypoint.infer.dialog.varsizeTextField");
            fUnboundedSizeThresholdField = new MJTextField();
            fUnboundedSizeThresholdField.setName("entrypoint.infer.dialog.unboundedTextField");
            // Actual defaults are read from the config during bindToParam
            fVariableSizeThresholdField.setText("1024");
            fUnboundedSizeThresholdField.setText("2048");
            fVariableSizeThresholdField.setColumns(6);
            fUnboundedSizeThresholdField.setColumns(6);
            fVariableSizeThresholdField.setEnabled(false);
            fUnboundedSizeThresholdField.setEnabled(false);
            Utilities.makeDependent(fVariableSizeThresholdField, fVariableSizeThresholdCheck);
            Utilities.makeDependent(fUnboundedSizeThresholdField, fUnboundedSizeThresholdCheck);
            // A single space rather than an empty string; updateHighlighter also resets to " "
            // when there is nothing to report.
            fHighlightLabel = new MJLabel(" ");

            // Macs need to use smaller fonts for the labels
            if (PlatformInfo.isMacintosh()) {
                fHighlightLabel.setFont(fHighlightLabel.getFont().deriveFont(
                        (float)(fHighlightLabel.getFont().getSize() - 2)));
            }

            // Buttons!
            final MJHelpButton helpButton = createHelpButton();

            final MJButton applyButton = new MJButton(
                    CoderResources.getString("button.autoPopulateTypes.apply"));
            applyButton.setName("entrypoint.infer.dialog.useTypesButton");
            final MJButton cancelButton = createCancelButton(
                    BuiltInResources.getString("button.cancel"));
            cancelButton.setName("entrypoint.infer.dialog.cancelButton");
            // Saves the adjusted types for every entry point with a result, then closes the
            // dialog.
            applyButton.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    applyTestBenchResult(result);
                    PostRunPanel.this.setVisible(false);
                    AutoInferDialog.this.dispose();
                }
            });

            final GridBagConstraints c = new GridBagConstraints();

            c.gridx = 0;
            c.gridy = 0;
            Utilities.addMacCenteringPadding(this, c);

            Utilities.addDialogBanner(this, c, CoderResources.getString("desc.autoPopulateTypes.review"));

            c.gridy++;
            // The table is filled from the result's types for the entry-point file set; row
            // selection is disabled since the table is only for review.
            fTable = TypePropertyTableUtils.createInputDataPropertyTable(
                    fConfig.getFileSet("fileset.entrypoints"), result);
            fTable.getSelectionModel().setAllowSelect(false);
            c.gridx = PlatformInfo.isMacintosh() ? 1 : 0;
            c.gridwidth = 2;
            c.anchor = Utilities.getDialogDefaultAnchor();
            c.fill = GridBagConstraints.BOTH;
            c.weighty = 1;
            add(fTable.getComponent(), c);
            c.fill = GridBagConstraints.NONE;
            c.weighty = 0;

            c.gridy++;
            c.gridwidth = 1;
            // With no rows, the highlight label and the threshold options are never added, though
            // their listeners and config bindings are still set up below.
            if (fTable.getModel().getRowCount() > 0) {
                c.insets = Utilities.getDialogDefaultInsets();
                if (!PlatformInfo.isMacintosh()) {
                    c.insets.top = 0;
                }
                // On non-Mac platforms the top inset is first set to 0, so this makes it -3 and
                // pulls the label up against the table.
                c.insets.top -= 3;
                add(fHighlightLabel, c);

                c.gridy++;
                if (PlatformInfo.isMacintosh()) {
                    c.insets = Utilities.getDialogTopInsets();
                }
                final MJPanel optionPanel = new MJPanel(new GridBagLayout());
                final GridBagConstraints optPanelC = new GridBagConstraints();
                optPanelC.fill = GridBagConstraints.HORIZONTAL;
                optPanelC.gridx = 0;
                optPanelC.gridy = 0;
                optPanelC.anchor = GridBagConstraints.WEST;
                optPanelC.weightx = .7;
                optionPanel.add(fVariableSizeThresholdCheck, optPanelC);
                optPanelC.gridx++;
                optPanelC.weightx = .3;
                optionPanel.add(fVariableSizeThresholdField, optPanelC);
                optPanelC.gridy++;
                optPanelC.gridx--;
                optPanelC.weightx = .7;
                optionPanel.add(fUnboundedSizeThresholdCheck, optPanelC);
                optPanelC.gridx++;
                optPanelC.weightx = .3;
                optionPanel.add(fUnboundedSizeThresholdField, optPanelC);
                c.anchor = Utilities.getDialogComponentAnchor();
                c.gridx = PlatformInfo.isMacintosh() ? 1 : 0;
                c.gridwidth = 2;
                c.fill = GridBagConstraints.HORIZONTAL;
                add(optionPanel, c);
            }

            Utilities.addBottomPadding(this, c, false);
            Utilities.addDialogButtons(this, c, helpButton, applyButton, cancelButton);

            setDefaultButton(applyButton);

            // Wire the highlighter to the various fields' changes now that all the
            // defaults have already been set
            updateHighlighterOnChange(fVariableSizeThresholdField);
            updateHighlighterOnChange(fUnboundedSizeThresholdField);

            // Defaults are read from and saved to the config
            bindToParam(fVariableSizeThresholdField, "param.AutoInferVariableSizeThreshold");
            bindToParam(fUnboundedSizeThresholdField, "param.AutoInferUnboundedSizeThreshold");
            bindToParam(fVariableSizeThresholdCheck, "param.AutoInferUseVariableSize");
            bindToParam(fUnboundedSizeThresholdCheck, "param.AutoInferUseUnboundedSize");
        }

        /**
         * Loads the field from an integer config parameter and then saves each edit back. Text
         * that doesn't parse, such as an empty field mid-edit, is skipped, so the config keeps the
         * last valid number.
         */
        private void bindToParam(final JTextField field, final String key) {
            field.setText(Integer.toString(fConfig.getParamAsInt(key)));
            field.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(final DocumentEvent documentEvent) {saveValue();}
                public void removeUpdate(final DocumentEvent documentEvent) {saveValue();}
                public void changedUpdate(final DocumentEvent documentEvent) {saveValue();}
                private void saveValue() {
                    try {
                        fConfig.setParamAsInt(key, Integer.parseInt(field.getText()));
                    }
                    catch (final NumberFormatException ignored) {}
                }
            });
        }

        /**
         * Loads the check box from a boolean config parameter; each later state change is written
         * back.
         */
        private void bindToParam(final JCheckBox check, final String key) {
            check.setSelected(fConfig.getParamAsBoolean(key));
            check.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent itemEvent) {
                    fConfig.setParamAsBoolean(key, check.isSelected());
                }
            });
        }

        /**
         * Any state change of the check box recomputes which rows are highlighted.
         */
        private void updateHighlighterOnChange(final JCheckBox check) {
            check.addItemListener(new ItemListener() {
                public void itemStateChanged(final ItemEvent e) {
                    updateHighlighter();
                }
            });
        }

        /**
         * Every insert, remove or attribute change in the field's document recomputes the
         * highlighting. setText fires a remove and then an insert, so highlighting runs once with
         * an empty field.
         */
        private void updateHighlighterOnChange(final JTextField field) {
            field.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(final DocumentEvent documentEvent) {updateHighlighter();}
                public void removeUpdate(final DocumentEvent documentEvent) {updateHighlighter();}
                public void changedUpdate(final DocumentEvent documentEvent) {updateHighlighter();}
            });
        }

        /**
         * Returns the field's number when the box is checked, and Integer.MAX_VALUE otherwise.
         * MAX_VALUE is also used when the text doesn't parse, so no realistic size reaches it. For
         * example, a checked box with "abc" or "" gives MAX_VALUE, and with "1024" gives 1024.
         */
        private int getThreshold(final JCheckBox check, final JTextField field) {
            try {
                return check.isSelected() ? Integer.parseInt(field.getText()) : Integer.MAX_VALUE;
            }
            catch (final NumberFormatException ignored) {
                return Integer.MAX_VALUE;
            }
        }

        private int getUnboundedSizeThreshold() {
            return getThreshold(fUnboundedSizeThresholdCheck, fUnboundedSizeThresholdField);
        }

        private int getVariableSizeThreshold() {
            return getThreshold(fVariableSizeThresholdCheck, fVariableSizeThresholdField);
        }

        /**
         * An unchecked option yields an empty list instead of scanning the table.
         */
        private List<InputDataProperty> getVariableSizeProperties() {
            return fVariableSizeThresholdCheck.isSelected() ?
                    getPropertiesOverThreshold(getVariableSizeThreshold()) :
                    new ArrayList<InputDataProperty>(0);
        }

        private List<InputDataProperty> getUnboundedSizeProperties() {
            return fUnboundedSizeThresholdCheck.isSelected() ?
                    getPropertiesOverThreshold(getUnboundedSizeThreshold()) :
                    new ArrayList<InputDataProperty>(0);
        }

        /**
         * Collects each table property with a size token at or above threshold. A property is
         * added once per matching token, so one with two large dimensions appears twice.
         */
        private List<InputDataProperty> getPropertiesOverThreshold(final int threshold) {
            final List<InputDataProperty> returnValue = new ArrayList<InputDataProperty>();
            for (final InputDataProperty prop : fTable.getModel().getAllData()) {
                // Splits on spaces, colons, 'x' and commas. For example, "1 x :2048" gives the
                // tokens "1" and "2048", and with a threshold of 1024 only "2048" matches. Tokens
                // that aren't integers are skipped.
                final StringTokenizer sizes = new StringTokenizer(prop.getSizeString(), " :x,");
                while (sizes.hasMoreTokens()) {
                    try {
                        if (Integer.parseInt(sizes.nextToken()) >= threshold) {
                            returnValue.add(prop);
                        }
                    }
                    catch (final NumberFormatException ignored) {}
                }
            }
            return returnValue;
        }

        /**
         * Renders a property's definition after the threshold changes, with the changed size spans
         * in bold dark blue. The table shows the text as it will be saved, not as it was inferred.
         */
        private AttributedString markSizesOverThresholds(final InputDataProperty prop, final Font baseFont) {
            // Find the size sub-sections in the definition string
            final List<int[]> indices = new ArrayList<int[]>();
            // applySizeChangesToSizeSpec fills indices with start and end offsets into the
            // returned string; these offsets are where the styling goes.
            final String processedXml = IDPUtils.applySizeChangesToSizeSpec(prop.getDefinition(),
                    false, getVariableSizeThreshold(), getUnboundedSizeThreshold(), indices);

            // Mark them up faithfully as they will be saved
            final AttributedString s = new AttributedString(processedXml);
            // The base font covers the whole string first, so unmarked text keeps the table's
            // normal look.
            s.addAttribute(TextAttribute.FONT, baseFont);
            // AttributedString ranges end exclusively, so each pair styles the characters from
            // index[0] up to but not including index[1].
            for (final int[] index : indices) {
                // The baseFont is the one from the *table*, not from this panel
                s.addAttribute(TextAttribute.FONT, baseFont.deriveFont(Font.BOLD),
                        index[0], index[1]);
                s.addAttribute(TextAttribute.FOREGROUND, new Color(0, 0, 150),
                        index[0], index[1]);
            }
            return s;
        }

        /**
         * Rebuilds the highlighter from the current options and picks the label message. Rows are
         * highlighted if they pass either threshold.
         */
        private void updateHighlighter() {
            final PropertyTableHighlighter<InputDataProperty> oldHighlighter = fHighlighter;
            final List<InputDataProperty> variableSizeProperties = getVariableSizeProperties();
            final List<InputDataProperty> unboundedSizeProperties = getUnboundedSizeProperties();

            final List<InputDataProperty> allProperties = new ArrayList<InputDataProperty>();
            allProperties.addAll(variableSizeProperties);
            allProperties.addAll(unboundedSizeProperties);
            // If any rows match, a new highlighter replaces the old one (which may be null) in a
            // single swap.
            if (!allProperties.isEmpty()) {
                fHighlighter = new PropertyTableHighlighter<InputDataProperty>(
                        new Color(249, 251, 206), Color.BLACK, allProperties) {
                    @Override
                    public AttributedString mark(final int column, final InputDataProperty element,
                                                 final AttributedString original, final Font font,
                                                 final double pixelsPerMm) {
                        // Column 0 keeps its original text; every other column shows the marked-up
                        // definition.
                        return column == 0 ? original : markSizesOverThresholds(element, font);
                    }
                };
                fTable.swapHighlighter(oldHighlighter, fHighlighter);
                fHighlightLabel.setText(CoderResources.getString("label.autoPopulateTypes.highlighted"));
            } else {
                // With no matches, the previous highlighter is removed and the field is cleared,
                // so the next match starts from null again.
                if (oldHighlighter != null) {
                    fTable.removeHighlighter(oldHighlighter);
                    fHighlighter = null;
                }
                // "No highlight" is shown only when at least one option is checked and every
                // checked option has non-blank text. For example, if variable size is checked with
                // "99999" and nothing matches, the message appears; if it is checked with an empty
                // field, the label is blanked instead.
                if ((fUnboundedSizeThresholdCheck.isSelected() || fVariableSizeThresholdCheck.isSelected()) &&
                        (fUnboundedSizeThresholdField.getText().trim().length() > 0 || !fUnboundedSizeThresholdCheck.isSelected()) &&
                        (fVariableSizeThresholdField.getText().trim().length() > 0 || !fVariableSizeThresholdCheck.isSelected())) {
                    fHighlightLabel.setText(CoderResources.getString("label.autoPopulateTypes.noHighlight"));
                } else {
                    fHighlightLabel.setText(" ");
                }
            }
        }

        /**
         * Copies the XML one character at a time. After each "<Size>" tag, the text up to the next
         * '<' is replaced with the threshold-adjusted size spec, and everything else passes
         * through unchanged.
         */
        private String applySizeChangesToXml(final String xml) {
            final StringBuilder newXmlBuilder = new StringBuilder();

            // Matching is by exact text, so a size tag written with attributes or different case
            // isn't adjusted.
            final String sizeToken = "<Size>";
            for (int i = 0; i < xml.length(); i++) {
                newXmlBuilder.append(xml.charAt(i));

                // Checks whether the output so far ends with the tag. For example, after
                // "<Input><Size>" the spec "1 x 4096" that follows is extracted.
                if (newXmlBuilder.length() > sizeToken.length() &&
                        newXmlBuilder.substring(newXmlBuilder.length() - sizeToken.length()).equals(sizeToken)) {
                    // Copy the size spec to update it as directed
                    final StringBuilder sizeSpecBuilder = new StringBuilder();
                    // The inner loop stops at the '<' that begins the closing tag, or at the end
                    // of the string.
                    for (++i; i < xml.length() && xml.charAt(i) != '<'; i++) {
                        sizeSpecBuilder.append(xml.charAt(i));
                    }
                    // The outer loop's i++ then lands on that '<', so the closing tag is copied
                    // unchanged.
                    i--; // Hop back the one character

                    // Apply the directed changes
                    newXmlBuilder.append(IDPUtils.applySizeChangesToSizeSpec(sizeSpecBuilder.toString(),
                            false, getVariableSizeThreshold(), getUnboundedSizeThreshold(),
                            new ArrayList<int[]>(0)));
                }
            }
            return newXmlBuilder.toString();
        }

        /**
         * Writes the adjusted inputs XML for each entry-point file that has a result, and
         * refreshes the open entry-point widget if it shows one of them.
         */
        private void applyTestBenchResult(final TestBenchResult result) {
            // Result XML is keyed by the value FileLocation.getNameBeforeDot gives for each
            // entry-point file; files with no entry are left untouched.
            final Map<String, String> resultsMap = result.getEntryPointTypes();

            final Set<File> entryPointFiles =
                    ((ReadableFileSet)fConfig.getFileSet("fileset.entrypoints")).getFiles();
            final EntryPointFileDataWidget widget = Utilities.getEntryPointFileDataWidget();

            final IdpStorage idpStorage = IdpStorage.getInstance((Configuration)fConfig);
            for (final File entryPointFile : entryPointFiles) {
                // The lookup uses the file name, not its path, so two entry points with the same
                // name get the same result.
                final String testBenchResult = resultsMap.get(new FileLocation(entryPointFile).getNameBeforeDot());
                if (testBenchResult != null) {
                    // The thresholds are read at apply time, so the saved XML matches what the
                    // table highlighted when Apply was clicked.
                    final String xmlDoc = applySizeChangesToXml(testBenchResult);
                    idpStorage.setInputsXml(entryPointFile, xmlDoc);

                    // Make sure to update the widget if this is the entry point that is open
                    if (widget != null && entryPointFile.getAbsoluteFile().equals(
                            widget.getEntryPointFile().getAbsoluteFile())) {
                        // The widget's data is replaced from the same adjusted XML so it doesn't
                        // show stale types. A read failure surfaces as an unchecked
                        // IllegalStateException.
                        try {
                            widget.setData(XmlApi.getInstance().read(xmlDoc), true, true);
                        }
                        catch (final IOException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
        }
    }
}
