/*
 * Provides a file-data widget whose panel holds only a "Run Test Bench" button. Pressing it reads
 * the entry point files from the configuration, calls coder.internal.inferTestBench on the MATLAB
 * thread with the test bench file and those files, and then stores the result on the event
 * dispatch thread. An empty result message counts as success and leads to applyTestBenchResults;
 * any other message leads to reportTestBenchFailed. Applying writes each entry point's inferred
 * input XML into IdpStorage and pushes it into the entry point widget when that widget shows the
 * same file. The remaining FileDataWidget methods do nothing.
 */
package com.mathworks.toolbox.coder.plugin;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.project.api.FileDataWidget;
import com.mathworks.project.api.ReadableFileSet;
import com.mathworks.project.api.ValidationMessage;
import com.mathworks.project.api.WritableFileSet;
import com.mathworks.project.api.XmlApi;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.impl.DeployTool;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.plugin.inputtypes.IdpStorage;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

/**
 * TestBenchFileDataWidget configures the widget for a Test Bench file,
 * runs the test bench and applies the inferred entry point types.
 */
public class TestBenchFileDataWidget implements FileDataWidget {
    private File fTestBenchFile = null;

    private Configuration fConfig;
    private Component fComponent = null;
    private TestBenchResult fTestBenchResult;

    public TestBenchFileDataWidget(File testBenchFile) {
        // The configuration is read once from the DeployTool project current at construction, and
        // every later run uses it.
        fConfig = DeployTool.getInstance().getProject().getConfiguration();
        fTestBenchFile = testBenchFile;
        fComponent = configureComponent();
    }

    private Component configureComponent() {
        // "Run Test Bench" button.
        MJButton jButton = new MJButton(new MJAbstractAction(CoderResources.getString("action.testbench.Run")) {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                runTestBench();
            }
        });

        // Columns: a growing spacer pushes the button to the right, then the button, then a 1dlu
        // margin; rows: a 3dlu top gap, then the button at cell (2, 2).
        FormLayout layout = new FormLayout("p:grow, p, 1dlu", "3dlu, p");
        PanelBuilder builder = new PanelBuilder(layout);

        builder.add(jButton, new CellConstraints().xy(2, 2));

        JPanel component = builder.getPanel();
        component.setOpaque(true);
        component.setBackground(Utilities.BACKGROUND);

        return component;
    }

    private void runTestBench() {
        // The entry point set is read on the click, before the worker starts, and kept final so
        // the anonymous worker can use that snapshot.
        final Set<File> epFiles = ((ReadableFileSet)fConfig.getFileSet("fileset.entrypoints")).getFiles();
        MatlabWorker worker = new MatlabWorker<TestBenchResult>() {
            @Override
            public TestBenchResult runOnMatlabThread() throws Exception {
                // Invoke coder.internal.inferTestBench, which runs the test bench code
                return (TestBenchResult) feval("coder.internal.inferTestBench", new Object[]{fTestBenchFile, epFiles}, 1);
            }

            // Parse result and update gui with inferred values.
            @Override
            public void runOnAWTEventDispatchThread(TestBenchResult result) {
                // The result is stored before branching, so both paths and any later
                // getTestBenchResult caller see the latest run.
                fTestBenchResult = result;
                if (getTestBenchResult().getMessage().isEmpty())
                    applyTestBenchResults();
                else
                    reportTestBenchFailed();
            }
        };
        worker.start();
    }

    TestBenchResult getTestBenchResult() {
        return fTestBenchResult;
    }

    private void reportTestBenchFailed() {
    }

    private void applyTestBenchResults() {
        Map<String, String> fcnNamesToInputs = getTestBenchResult().getEntryPointTypes();

        Set<File> entrypointFiles = ((WritableFileSet) fConfig.getFileSet("fileset.entrypoints")).getFiles();
        EntryPointFileDataWidget ep = Utilities.getEntryPointFileDataWidget();
        IdpStorage idpStorage = IdpStorage.getInstance(fConfig);
        for (File epFile : entrypointFiles) {
            String fcnName = epFile.getName();
            // Drops the last two characters to turn a file name into a function name: "foo.m"
            // becomes "foo", which is then used as the map key.
            fcnName = fcnName.substring(0, fcnName.length() - ".m".length());
            String inputs = fcnNamesToInputs.get(fcnName);
            // Entry points with no inferred types are skipped, so their stored inputs stay as they
            // were.
            if (inputs != null) {
                idpStorage.setInputsXml(epFile, inputs);

                // Only the file the entry point widget currently shows is refreshed, and only if
                // that widget exists; absolute files are compared so relative and absolute paths
                // to the same file match.
                if (ep != null && epFile.getAbsoluteFile().equals(ep.getEntryPointFile().getAbsoluteFile())) {
                    try {
                        XmlReader reader = XmlApi.getInstance().read(inputs);
                        ep.setData(reader);
                    } catch (IOException e) {
                        // The XML was already written to IdpStorage, so a read failure leaves only
                        // the widget out of date.
                        System.out.println(e.getMessage());
                    }
                }
            }
        }
    }


    public void fileChanged() {
    }

    public void setData(XmlReader value) {
    }

    public XmlReader getData() {
        return null;
    }

    public void addChangeListener(ChangeListener listener) {
    }

    public void removeChangeListener(ChangeListener listener) {
    }

    public boolean showValidationMessage(ValidationMessage message) {
        return false;
    }

    public void clearValidationMessage() {
    }

    public Component getComponent() {
        return fComponent;
    }

    public void dispose() {
    }
}
