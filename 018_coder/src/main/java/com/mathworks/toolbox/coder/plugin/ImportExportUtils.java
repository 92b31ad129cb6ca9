/*
 * Moves settings between a project and a MATLAB coder config object by calling emlcprivate with an
 * operation name, the project and a variable name, through the private MatlabWorker subclass
 * Invoker. Invoker makes the call on the MATLAB thread. A MatlabException is caught and returned
 * as the result, then on the event thread either the error callback or the done callback runs.
 * Import also sets param.configImportActive to true before the worker starts and clears it on the
 * event thread before either callback runs.
 */
package com.mathworks.toolbox.coder.plugin;

import com.mathworks.jmi.MatlabException;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.model.Project;
import com.mathworks.util.ParameterRunnable;

public final class ImportExportUtils {

    /**
     * Static helpers only; never instantiated.
     */
    private ImportExportUtils() {
    }

    /**
     * Export of the current project with empty callbacks, so a MATLAB failure here is silently
     * dropped.
     */
    public static void exportCurrentProjectSettings(String name) {
        exportProjectSettings(ProjectGUI.getInstance().getCurrentProject(),
                              name,
                              new ParameterRunnable<MatlabException>() {
                                  @Override public void run(MatlabException ignore) { } },
                              new Runnable() {
                                  @Override public void run() { } });
    }

    public static void exportProjectSettings(Project project,
                                             String name,
                                             final ParameterRunnable<MatlabException> error,
                                             final Runnable done) {
        // Arguments reach emlcprivate in the order operation name, project, name.
        new Invoker(error, done, "exportProjectToConfigObject", project, name).start();
    }

    public static void importCurrentProjectSettings(String varName,
                                                    final ParameterRunnable<MatlabException> error,
                                                    final Runnable done) {
        importProjectSettings(ProjectGUI.getInstance().getCurrentProject(),
                              varName,
                              error,
                              done);
    }
    
    public static void importProjectSettings(final Project project,
                                             String varName,
                                             final ParameterRunnable<MatlabException> error,
                                             final Runnable done) {
        // Mark the import as active until the MATLAB call has completed.
        project.getConfiguration().setParamAsBoolean("param.configImportActive", true);
        new Invoker(error, done, "importProjectFromConfigObject", project, varName) {
            @Override
            public void runOnAWTEventDispatchThread(Object result) {
                // Cleared ahead of super, whose dispatch runs either callback, so the flag is
                // false on both the success and error paths, and callbacks already see it as
                // false.
                project.getConfiguration().setParamAsBoolean("param.configImportActive", false);
                super.runOnAWTEventDispatchThread(result);
            } }.start();
    }

    /**
     * Wraps one emlcprivate call; the MATLAB-thread step returns null on success or the
     * MatlabException, and the event-thread step picks the callback from that result.
     */
    private static class Invoker extends MatlabWorker {

        private final ParameterRunnable<MatlabException> fError;
        private final Runnable fFinish;
        private final Object[] fParameters;

        Invoker(ParameterRunnable<MatlabException> error,
                Runnable finish,
                Object ... parameters) {
            fError = error;
            fFinish = finish;
            fParameters = parameters;
        }

        @Override public Object runOnMatlabThread() throws Exception {
            try {
                // Called with nargout 0, so any MATLAB output value is discarded and a null result
                // means success.
                feval("emlcprivate", fParameters, 0, false);
                return null;
            } catch (MatlabException e) {
                // The exception is returned rather than thrown so it reaches the event-thread step
                // as the result; other exception types are not caught here.
                return e;
            }
        }

        @Override public void runOnAWTEventDispatchThread(Object result) {
            // Any non-MatlabException result, including null, counts as success and runs the
            // finish callback.
            if (result instanceof MatlabException) {
                fError.run((MatlabException)result);
            } else {
                fFinish.run();
            }
        }
    }
}
