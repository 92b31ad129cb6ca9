/*
 * Reacts to a change of the main file by saving the project. It then either reruns file analysis
 * directly when the main fileset is empty, or first asks the engine asynchronously whether the
 * chosen main file is valid. A valid file leads to a path warning, file analysis and, when no app
 * name is set, a default name taken from the file name. An invalid file or a failed check shows an
 * error dialog and removes the file from the fileset. The registered counter is blocked at the
 * start and unblocked on every outcome; on the analysis paths this happens only when analysis
 * calls back.
 */
package com.mathworks.toolbox.apps.services;

import com.mathworks.deployment.model.FileAnalysisServiceStrategy;
import com.mathworks.deployment.services.FileAnalysisService;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MvmSwingWorker;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.project.api.ParamWidget;
import com.mathworks.project.impl.Utils;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.project.impl.settingsui.PathWarningDialog;
import com.mathworks.toolbox.apps.AppsResourceUtils;
import com.mathworks.toolbox.apps.desktop.FileManager;
import com.mathworks.toolbox.apps.model.ActionDisabler;
import com.mathworks.toolbox.apps.model.ActionEnableCounter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class MainFileAnalysisServiceStrategy extends FileAnalysisServiceStrategy implements ActionDisabler {
    FileManager fileManager;
    /**
     * Null until registerWithCounter is called; every use is guarded by a null check.
     */
    private ActionEnableCounter fCounter;

    public MainFileAnalysisServiceStrategy(FileManager fileManager, FileAnalysisService service) {
        super(service);
        this.fileManager = fileManager;
    }

    public PropertyChangeListener createPropertyChangeListener() {
        return new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent arg0) {
                if (fCounter != null)
                    fCounter.blockAction(MainFileAnalysisServiceStrategy.this, true);

                // Auto-save is installed and a save forced, so the project is written out before
                // any check or analysis starts.
                ProjectManager.installAutoSave(fileManager.getClient().getProject());
                ProjectManager.forceSave(fileManager.getClient().getProject());

                final Configuration configuration = fileManager.getClient().getProject()
                        .getConfiguration();
                // With no main file there is nothing to validate. Analysis still runs, and the
                // counter is released only from its completion callback.
                if (configuration.getFileSet("fileset.main").getFiles().isEmpty()) {
                    getFileAnalysisService().doFileAnalysisService(new Runnable() {
                        @Override
                        public void run() {
                            if (fCounter != null)
                                fCounter.blockAction(MainFileAnalysisServiceStrategy.this, false);
                        }
                    });
                } else {
                    // Both writers below append into this one buffer, so output and error text
                    // from the check are interleaved in call order. The buffer is shown only if
                    // the check fails with an exception.
                    final StringBuffer fileAnalysisServiceOutput = new StringBuffer();
                    PrintWriter output = new PrintWriter(new Writer() {

                        @Override
                        public void write(char[] cbuf, int off, int len) throws IOException {
                            fileAnalysisServiceOutput.append(String.copyValueOf(cbuf, off, len));

                        }

                        @Override
                        public void flush() throws IOException {
                        }

                        @Override
                        public void close() throws IOException {
                        }
                    });

                    PrintWriter error = new PrintWriter(new Writer() {

                        @Override
                        public void write(char[] cbuf, int off, int len) throws IOException {
                            fileAnalysisServiceOutput.append(String.copyValueOf(cbuf, off, len));

                        }

                        @Override
                        public void flush() throws IOException {
                        }

                        @Override
                        public void close() throws IOException {
                        }
                    });

                    // The validity check uses only the first file from the strategy's own fileset.
                    final Set<File> mainFile = fFileSetInstance.getFiles();

                    // Requests two outputs from the named function, passing the main file's
                    // absolute path. The request goes to the executor and its result arrives
                    // later.
                    FutureFevalResult mainFileCheckRequest = MvmContext.get().getExecutor()
                            .submit(new MatlabFevalRequest(
                                    "appcreate.internal.appbuilder.isValidMainFile", 2, error, output, new Object[] {
                                            (mainFile.iterator().next())
                                                    .getAbsolutePath() }));
                    // runWhenReady starts the wait, and done is invoked once the request finishes.
                    new MvmSwingWorker<Object[]>(mainFileCheckRequest) {

                        @SuppressWarnings("unchecked")
                        protected void done() {
                            try {
                                Object[] result = get();
                                // The first output is a logical array whose first element is the
                                // verdict. The second output is the text shown when that verdict
                                // is false.
                                boolean validFile = ((boolean[]) result[0])[0];
                                String errorMessage = (String) result[1];
                                if (!validFile) {
                                    MJOptionPane.showMessageDialog(fileManager.getClient(), errorMessage,
                                            AppsResourceUtils.getString("error.invalid.main.file.title"),
                                            MJOptionPane.ERROR_MESSAGE);
                                    // Every file of the main fileset is removed, leaving it empty.
                                    fFileSetInstance.remove(new ArrayList<File>(mainFile));
                                    if (fCounter != null)
                                        fCounter.blockAction(MainFileAnalysisServiceStrategy.this, false);
                                } else {
                                    PathWarningDialog.showPathWarningDialog(((File) mainFile.toArray()[0]),
                                            AppsResourceUtils.getString("warning.main.file.path.title"),
                                            fileManager.getClient(), configuration);
                                    // The counter stays blocked until analysis reports completion
                                    // through this callback.
                                    getFileAnalysisService().doFileAnalysisService(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (fCounter != null)
                                                fCounter.blockAction(MainFileAnalysisServiceStrategy.this, false);
                                        }
                                    });

                                    // if the user does not enter name while adding the main file, then just copy the name of the main file to
                                    // the appname text field
                                    ParamWidget appNameWidget = fileManager.getClient().getWidgetBinder()
                                            .get(configuration.getTarget().getParam("param.appname"));
                                    // Example: with no app name and main file myApp.mlapp, the
                                    // widget receives myApp, the text before the first dot.
                                    if (configuration.getParamAsString("param.appname") == null
                                            || configuration.getParamAsString("param.appname").isEmpty()) {
                                        String displayableAppName = mainFile.iterator().next().getName();
                                        appNameWidget.setData(displayableAppName.substring(0,
                                                displayableAppName.indexOf(".")));
                                    }
                                }

                            } catch (ExecutionException e) {
                                // A failed request appends its message and one link line per stack
                                // frame to the buffer; each link opens that frame's file at its
                                // line. The whole buffer is shown as HTML, so any output captured
                                // earlier appears first.
                                StackTraceElement[] stackTraceElements = e.getStackTrace();
                                fileAnalysisServiceOutput.append(e.getLocalizedMessage());
                                for (StackTraceElement sTE : stackTraceElements)
                                    fileAnalysisServiceOutput.append("\nError in <a href=\"matlab: opentoline('"
                                            + sTE.getFileName() + "'," + sTE.getLineNumber() + ",0)\">"
                                            + (sTE.getClassName().isEmpty() ? "" : sTE.getClassName() + ">")
                                            + sTE.getMethodName() + " at " + sTE.getLineNumber() + "</a>");
                                MJOptionPane.showMessageDialog(fileManager.getClient(),
                                        Utils.getHTMLStringForMessageDialog(fileAnalysisServiceOutput.toString()),
                                        AppsResourceUtils.getString("error.invalid.main.file.title"),
                                        MJOptionPane.ERROR_MESSAGE);
                                // As for an invalid file, the main file is removed and the counter
                                // released.
                                fFileSetInstance.remove(new ArrayList<File>(mainFile));
                                if (fCounter != null)
                                    fCounter.blockAction(MainFileAnalysisServiceStrategy.this, false);
                            }
                        }
                    }.runWhenReady();
                }
            }
        };
    }

    @Override
    public void registerWithCounter(ActionEnableCounter counter) {
        fCounter = counter;

    }

}
