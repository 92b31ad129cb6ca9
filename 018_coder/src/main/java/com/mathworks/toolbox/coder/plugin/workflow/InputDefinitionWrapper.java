/*
 * Shows the single entry-point design file from the "fileset.entrypoints" set, a test bench
 * selector, and an editable table of that file's input types, whose XML is kept in IdpStorage.
 * Table edits write XML into storage. File-set property changes either push the stored XML back
 * into the table or rebuild the panel, and changes on disk rebuild it or notify the table. After
 * each change the workflow step is marked COMPLETED only when the table exists and no input is
 * undefined. Running the step can ask for a test file, then runs coder.internal.inferTestBench in
 * MATLAB and merges the inferred types with the user-defined ones.
 */
package com.mathworks.toolbox.coder.plugin.workflow;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.Command;
import com.mathworks.project.api.CommandExecutionException;
import com.mathworks.project.api.CommandStatus;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.api.XmlApi;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.api.XmlWriter;
import com.mathworks.project.impl.engine.DeploymentEngine;
import com.mathworks.project.impl.filesetui.FileChangeNotifier;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.project.impl.model.WorkflowStep;
import com.mathworks.project.impl.model.WorkflowStepResult;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointDataAdapter;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointDataAdapterFactory;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.EntryPointFileDataWidget;
import com.mathworks.toolbox.coder.plugin.TestBenchConfig;
import com.mathworks.toolbox.coder.plugin.TestBenchResult;
import com.mathworks.toolbox.coder.plugin.TestBenchRunMode;
import com.mathworks.toolbox.coder.plugin.TestFileSelectorPanel;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.plugin.inputtypes.IdpStorage;
import com.mathworks.toolbox.coder.plugin.inputtypes.InputDataProperty;
import com.mathworks.toolbox.coder.proj.workflowui.WorkflowDialog;
import com.mathworks.toolbox.coder.proj.workflowui.WorkflowStepWidget;
import com.mathworks.util.Holder;
import com.mathworks.util.ParameterRunnable;

import java.awt.Component;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.Nullable;

/**
 * The workflow dialog shows getComponent, runs the step through createStepRunProcess, calls reset
 * to drop inferred types, and calls dispose to detach the listeners added in the constructor.
 */
public class InputDefinitionWrapper implements WorkflowStepWidget {
    private final Configuration fConfiguration;
    private final Window fParent;

    // contains test file selection
    private final FixedPointDataAdapter fData;
    // workflow step whose result reflects whether all inputs are defined
    private final WorkflowStep fStep;
    // the design file set
    private final FileSetInstance fFileSet;

    private final MJPanel fComponent;
    private final TestFileSelectorPanel fSelector;

    private final PropertyChangeListener fExternalChangeListener;

    private final FileChangeNotifier fChangeNotifier;

	private final IdpStorage fIdpStorage;

    // the single entry point file
    private File fEntryPoint;
    /**
     * Null when there is no entry point or its file does not exist on disk; only rebuild creates
     * or replaces it.
     */
    private EntryPointFileDataWidget fTable;
    private ChangeListener fChangeListener;

    /**
     * True only while a table edit is being written into IdpStorage, so a custom-data change
     * arriving during that write is not loaded back into the table.
     */
    private boolean fSettingData = false;

    public InputDefinitionWrapper(final MJFrame parent, final Configuration configuration) {
        fConfiguration = configuration;

        fParent = parent;
        fData = FixedPointDataAdapterFactory.create(fConfiguration);
		fIdpStorage = IdpStorage.getInstance(configuration);

        fStep = configuration.getTarget().getWorkflow().getStepByKey("category.inputtypes");
        fFileSet = fConfiguration.getFileSet("fileset.entrypoints");

        fChangeNotifier = new FileChangeNotifier(fFileSet, new ParameterRunnable<File>() {
            @Override
            public void run(File file) {
                // The callback is moved to the event dispatch thread because it reads fTable and
                // may rebuild Swing components.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fTable != null) {
                            // If the entry point has disappeared from disk, rebuild drops the
                            // table; otherwise the existing table is told that its file changed.
                            if (!fEntryPoint.exists()) {
                                rebuild();
                            } else {
                                fTable.fileChanged();
                            }
                        } else {
                            // previously there was no entry point and we just created a new one
                            if (fEntryPoint != null && fEntryPoint.exists()) {
                                rebuild();
                            }
                        }
                    }
                });

            }
        });

        fSelector = new TestFileSelectorPanel(fConfiguration, false);

        fComponent = new MJPanel();
        rebuild();

        fExternalChangeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // update the table if we can, otherwise rebuild it
                if (fTable != null && fEntryPoint != null && !fSettingData
                        && FileSetInstance.isCustomDataChange(evt)) {
                    // Without stored XML for the file, the table keeps its current contents rather
                    // than being cleared.
                    if (fIdpStorage.getInputsXml(fEntryPoint) != null) {
                        fTable.setData(fIdpStorage.getInputsXml(fEntryPoint));
                    }
                    updateStepState();
                } else if (!FileSetInstance.isCustomDataChange(evt)) {
                    rebuild();
                }
            }
        };

        fFileSet.addPropertyChangeListener(fExternalChangeListener);

        // The initial step state is queued to run after the constructor returns, once the table
        // built by rebuild exists.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                updateStepState();
            }
        });
    }

    /**
     * The old table's listener is removed and the table disposed before a new one is made, so an
     * abandoned table cannot write into storage; a table is only created when the entry point
     * exists on disk.
     */
    private void rebuild() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                if (fTable != null) {
                    fTable.removeChangeListener(fChangeListener);
                    fTable.dispose();
                    fTable = null;
                }

                // If the set holds several files, only the first one returned by its iterator is
                // used.
                fEntryPoint = fFileSet.getFiles().isEmpty() ? null : fFileSet.getFiles().iterator().next();
                fComponent.removeAll();
                // Content sits in columns 2, 4 and 6 and in rows 2, 4, 6 and 8 (design name, test
                // bench, description, table); the xyw(2, row, 5) spans cover columns 2 through 6,
                // and the last row grows to absorb spare height.
                fComponent.setLayout(new FormLayout("2dlu, fill:d, 8dlu, fill:d, 0dlu, fill:d:grow, 3dlu",
                        "3dlu, fill:d, 3dlu, fill:d, 12dlu, fill:d, 3dlu, fill:d, 3dlu:grow"));
                if (fEntryPoint != null && fEntryPoint.getAbsoluteFile().exists()) {
                    fTable = new EntryPointFileDataWidget(fEntryPoint);
					if (fIdpStorage.getInputsXml(fEntryPoint) != null) {
						fTable.setData(fIdpStorage.getInputsXml(fEntryPoint));
					}

					// Each edit serializes the whole table to XML and stores it, then recomputes
					// whether the step is complete.
					fChangeListener = new ChangeListener() {
                        @Override
                        public void stateChanged(ChangeEvent e) {
                            fSettingData = true;
							fIdpStorage.setInputsXml(fEntryPoint,
									fTable.getData().getXML());
                            fSettingData = false;
                            updateStepState();
                        }
                    };
                    fTable.addChangeListener(fChangeListener);
                }

                final CellConstraints cc = new CellConstraints();
                fComponent.add(new MJLabel(CoderResources.getString("hdl.inputtypes.designName")), cc.xy(2, 2));
                // An empty label keeps the grid cell filled when there is no entry point.
                fComponent.add(new MJLabel(fEntryPoint == null ? "" : fEntryPoint.getName()), cc.xy(4, 2));
                fComponent.add(new MJLabel(CoderResources.getString("hdl.inputtypes.testBench")), cc.xy(2, 4));
                fComponent.add(fSelector.getComponent(), cc.xy(4, 4));
                if (fEntryPoint != null) {
                    fComponent.add(new MJLabel(MessageFormat.format(CoderResources.getString("hdl.inputtypes.desc"),
                            fEntryPoint.getName())), cc.xyw(2, 6, 5));
                    // fTable can be null here even with an entry point, when its file is missing
                    // on disk; then only the description is shown.
                    if (fTable != null) {
                        fComponent.add(fTable.getComponent(), cc.xyw(2, 8, 5));
                    }
                }
                // Needed after removeAll and add so Swing lays out and paints the new children.
                fComponent.revalidate();
                fComponent.repaint();
            }
        });
    }

    /**
     * The step result is null (not done) when there is no table, the table has no entry point, or
     * any input is undefined; for example, with three inputs and one undefined, the result is
     * null.
     */
    private void updateStepState() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                if (fTable == null || fTable.getEntryPoint() == null) {
                    WorkflowDialog.getInstance().getModel().setResult(fStep, null);
                } else {
                    for (InputDataProperty prop : fTable.getEntryPoint().getInputDataProperties()) {
                        if (prop.isUndefined()) {
                            WorkflowDialog.getInstance().getModel().setResult(fStep, null);
                            // Stops at the first undefined input so COMPLETED is never set below.
                            return;
                        }
                    }
                    WorkflowDialog.getInstance().getModel().setResult(fStep, WorkflowStepResult.COMPLETED);
                }
            }
        });
    }

    @Override
    public Component getComponent() {
        return fComponent;
    }

    @Override
    public void activate() {
    }

    @Override
    public void dispose() {
        // Detaching the notifier, the table listener and the file-set listener keeps any of them
        // from firing on a disposed widget.
        fChangeNotifier.dispose();
        if (fTable != null) {
            fTable.removeChangeListener(fChangeListener);
            fTable.dispose();
        }
        fFileSet.removePropertyChangeListener(fExternalChangeListener);
    }

    /**
     * True when there is any input that inference could fill, meaning one that is undefined or not
     * user-defined; false when there is no table, so the step runs as a no-op.
     */
    private boolean hasAutoDefinableInputs() {
        if (fTable != null && fTable.getEntryPoint() != null) {
            for (InputDataProperty prop : fTable.getEntryPoint().getInputDataProperties()) {
                if (prop.isUndefined() || !prop.isUserDefined()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public DeploymentProcess createStepRunProcess() {
        if (!hasAutoDefinableInputs()) {
            // The no-op command finishes at once, so running the step changes nothing when every
            // input is already user-defined.
            return DeploymentEngine.createProcess(fConfiguration, new DummyCommand());
        }

        // no test file configured yet: ask for one before autodefining
        if (Utilities.getTestFileSet(fConfiguration).getFiles().isEmpty()) {
            // The chooser stores the picked file as the default test file before AutodefineCommand
            // reads it in createTestBenchConfig.
            return DeploymentEngine.createProcess(fConfiguration, new ChooseTestFileCommand(),
                    new AutodefineCommand());
        }

        // Otherwise the file currently picked in the selector becomes the default test file.
        fData.setDefaultTestFile(fSelector.getSelectedFile());
        return DeploymentEngine.createProcess(fConfiguration, new AutodefineCommand());
    }

    /**
     * Rewrites the stored Inputs XML so it keeps the fileName and functionName attributes and only
     * the user-defined inputs, which drops every inferred type; nothing happens without stored XML
     * or a table.
     */
    @Override
    public void reset() {
        XmlWriter writer = XmlApi.getInstance().create("Inputs");
        XmlReader reader = fIdpStorage.getInputsXml(fEntryPoint);
        if (reader != null && fTable != null) {
            try {
                reader = XmlApi.getInstance().read(reader.getXML());
                writer.writeAttribute("fileName", reader.readAttribute("fileName"));
                writer.writeAttribute("functionName", reader.readAttribute("functionName"));
                for (String xml :getUserInputXml().values()) {
                    writer.writeXML(xml);
                }
            } catch (IOException e) {
                // XML read errors are rethrown unchecked, since reset cannot declare IOException.
                throw new IllegalStateException(e);
            }
			fIdpStorage.setInputsXml(fEntryPoint, writer.getXML());
        }
    }

    @Override
    public boolean hasIntegratedControlsAndOutput() {
        return false;
    }

    /**
     * Finishes the step at once; its toString returns a resource string.
     */
    private class DummyCommand implements Command {
        @Override
        public void execute(CommandStatus context) {
            context.finished();
        }

        @Override
        public void cancel() {}

        @Override
        public String toString() {
            return CoderResources.getString("hdl.inputtypes.noop");
        }
    }

    /**
     * Opens the test-file browser on the event dispatch thread; picking a file stores it as the
     * default test file and finishes, dismissing the browser cancels the status.
     */
    private class ChooseTestFileCommand implements Command {
        @Override
        public void execute(final CommandStatus context) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                @Override
                public void run() {
                    TestFileSelectorPanel.browseForTestFile(fParent, fConfiguration, new ParameterRunnable<File>() {
                        @Override
                        public void run(File file) {
                            fData.setDefaultTestFile(file);
                            context.finished();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            context.canceled();
                        }
                    });
                }
            });
        }

        @Override
        public void cancel() {}

        @Override
        public String toString() {
            return "";
        }
    }

    private TestBenchConfig createTestBenchConfig() {
        // A RUN_FORTYPES config for the default test file and a one-element set holding the entry
        // point.
        TestBenchConfig config = new TestBenchConfig(TestBenchRunMode.RUN_FORTYPES);
        config.setTestBenchFile(fData.getDefaultTestFile());
        config.setEntryPointFiles(new HashSet<File>(Arrays.asList(fEntryPoint)));
        return config;
    }

    /**
     * Maps each defined, user-defined input's name to the XML of its own element: the property
     * writes into a throwaway "temp" root, which is read back so that only its first child is
     * kept. For example, a user-defined input "u" yields "u" mapped to the XML of u's element.
     * Needs a non-null fTable.
     */
    private Map<String, String> getUserInputXml() {
        try {
            final Map<String, String> userInputs = new HashMap<String, String>();
            for (InputDataProperty prop : fTable.getEntryPoint().getInputDataProperties()) {
                if (!prop.isUndefined() && prop.isUserDefined()) {
                    final XmlWriter writer = XmlApi.getInstance().create("temp");
                    prop.getData(writer);
                    userInputs.put(prop.getName(),
                            XmlApi.getInstance().read(writer.getXML()).getChild().getXML());
                }
            }
            return userInputs;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Uses only the first entry point's type XML from the result, then rebuilds Inputs in the
     * inferred order, putting the user's XML in place of any inferred input with the same Name.
     * For example, inferred a and b with user-defined b gives inferred a and the user's b. User
     * inputs missing from the inferred XML are dropped.
     */
    private boolean applyTypes(TestBenchResult data, CommandStatus context) {
        if (!data.getEntryPointTypes().isEmpty()) {
            final String xml = data.getEntryPointTypes().entrySet().iterator().next().getValue();

            final XmlWriter writer = XmlApi.getInstance().create("Inputs");
            try {
                XmlReader reader = XmlApi.getInstance().read(xml);
                writer.writeAttribute("fileName", reader.readAttribute("fileName"));
                writer.writeAttribute("functionName", reader.readAttribute("functionName"));

                final Map<String, String> userInputs = getUserInputXml();
                XmlReader inputNode = reader.getChild();
                while (inputNode.isPresent()) {
                    final String userInput = userInputs.get(inputNode.readAttribute("Name"));
                    if (userInput != null) {
                        writer.writeXML(userInput);
                    } else {
                        writer.writeXML(inputNode.getXML());
                    }
                    inputNode = inputNode.next();
                }

				fIdpStorage.setInputsXml(fEntryPoint, writer.getXML());

                // After storing, any input that the table still reports as undefined turns the run
                // into a failure with an error line.
                for (InputDataProperty prop : fTable.getEntryPoint().getInputDataProperties()) {
                    if (prop.isUndefined()) {
                        context.printErrorLine(CoderResources.getString("hdl.inputtypes.notAllDefined"));
                        return false;
                    }
                }

                return true;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        } else {
            // An empty type map means nothing was inferred, which is reported the same way as
            // undefined inputs.
            context.printErrorLine(CoderResources.getString("hdl.inputtypes.notAllDefined"));
            return false;
        }
    }

    private class AutodefineCommand implements Command {
        /**
         * Volatile because cancel and the interrupt handler set it on one thread while
         * handleResult reads it on the event dispatch thread.
         */
        private volatile boolean fCanceled = false;

        @Override
        public void execute(final CommandStatus context) {
            WorkflowDialog.getInstance().getOutputModelForStep(fStep).getLogSource().clear();
            final CountDownLatch latch = new CountDownLatch(1);
            final Holder<TestBenchResult> resultHolder = new Holder<TestBenchResult>(null);
            // The evaluation is queued until MATLAB is at its prompt; the latch blocks this
            // command thread until it ends, and countDown sits in finally so a thrown error still
            // releases the wait.
            Matlab.whenAtPrompt(new Runnable() {
                @Override
                public void run() {
                    try {
                        Object result = Matlab.mtFeval("coder.internal.inferTestBench",
                                new Object[]{createTestBenchConfig()}, 1);
                        // Any other return type leaves the holder null, which handleResult treats
                        // as a failure with no message.
                        if (result instanceof TestBenchResult) {
                            resultHolder.set((TestBenchResult)result);
                        }
                    } catch (Exception e) {
                        // An exception without a message prints nothing, but still ends as a
                        // failure through the null result.
                        if (e.getMessage() != null) {
                            context.printErrorLine(e.getMessage());
                        }
                    } finally {
                        latch.countDown();
                    }
                }
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                // An interrupted wait counts as a cancel; handleResult runs in finally, so the
                // status is always settled.
                fCanceled = true;
            } finally {
                handleResult(resultHolder.get(), context);
            }
        }

        @Override
        public void cancel() {
            fCanceled = true;
            // Besides setting the flag, asks MATLAB to interrupt the pending evaluation so the
            // latch can be released.
            new Matlab().interrupt();
        }

        /**
         * Checks in this order: cancel wins over any result; a result with a non-empty message
         * fails with that message; an empty message applies the types; a null result fails with no
         * message. The step state is refreshed in every case.
         */
        private void handleResult(final TestBenchResult result, final CommandStatus context) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (fCanceled) {
                        handleCancellation(context);
                    } else if (result != null) {
                        if (result.getMessage().isEmpty()) {
                            if (applyTypes(result, context)) {
                                context.finished();
                            } else {
                                handleFailure(context, null);
                            }
                        } else {
                            handleFailure(context, result.getMessage());
                        }
                    } else {
                        handleFailure(context, null);
                    }
                    updateStepState();
                }
            });
        }

        private void handleFailure(final CommandStatus context, final @Nullable String message) {
            if (message != null) {
                context.printErrorLine(message);
            }
            // The failure is reported through an exception built from this command.
            context.failed(new CommandExecutionException(this));
        }

        private void handleCancellation(final CommandStatus context) {
            // Prints a generic cancel line before marking the status canceled.
            context.printErrorLine(CoderResources.getString("wfa.fixedpoint.cancel.generic"));
            context.canceled();
        }
    }
}
