/*
 * Runs a batch job by calling a MATLAB function in the user workspace, passing it the definition,
 * this runner's listener group and a terminator. The runner itself reports only the start and the
 * finish. Other progress callbacks reach the group from the MATLAB side, through the object passed
 * in the request. Output is discarded when suppression is set globally or requested by the
 * definition.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.batchjob;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MatlabRequest;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.matlab.MatlabUtils;
import com.mathworks.toolbox.slproject.project.util.termination.AnalysisTerminator;
import com.mathworks.toolbox.slproject.project.util.termination.TriggerablePollTerminator;

import java.io.Writer;

/**
 * {@code BatchJobRunner} that runs the job in the MATLAB user workspace.
 */
public class MatlabBatchJobRunner implements BatchJobRunner {

    private static final String COMMAND = "Simulink.ModelManagement.Project.BatchJob.JavaImpl.runBatchJob";

    /**
     * Passed to MATLAB as the job's progress listener, so every listener added here sees the
     * events that code reports.
     */
    private final BatchJobListenerGroup fProgressListener;

    private final AnalysisTerminator fTerminator;

    /**
     * Whether output from the job should be omitted.
     */
    private static volatile boolean sSuppressOutput = false;

    public MatlabBatchJobRunner() {

        fProgressListener = new BatchJobListenerGroup();
        // One terminator for the runner's lifetime; getTerminator exposes it so callers can
        // trigger cancellation of the running job.
        fTerminator = new AnalysisTerminator();
    }

    public static void setSuppressOutput(boolean suppressOutput) {
        // Static, so this setting applies to every runner instance, not just one.
        sSuppressOutput = suppressOutput;
    }

    @Override
    public void run(BatchJobDefinition definition) throws ProjectException {

        fProgressListener.starting(definition);

        try {
            // Reset at the start of each run, before the request is built.
            fTerminator.reset();

            Writer writer = null;

            // The option counts as set whenever it has any non-null value, even an empty string.
            // Without it and without the global flag, the writers stay null.
            if (sSuppressOutput || definition.getOptions().get(BatchJobOption.SUPPRESS_OUTPUT) != null) {
                writer = MatlabRequest.NULL_WRITER;
            }

            // Feval of COMMAND with no return values. The same writer is used for both output and
            // error streams.
            final MatlabFevalRequest request = new MatlabFevalRequest(COMMAND, 0, writer, writer, new Object[]{definition, fProgressListener, fTerminator});

            MatlabUtils.getUserMVMResult(MvmContext.get().getExecutor().submit((MatlabRequest) request));
        }
        finally {
            // In finally so listeners always get finished after starting, even when the MATLAB
            // call throws a ProjectException.
            fProgressListener.finished();
        }
    }

    @Override
    public void addListener(BatchJobListener listener) {
        fProgressListener.add(listener);
    }

    @Override
    public void removeListener(BatchJobListener listener) {
        fProgressListener.remove(listener);
    }

    @Override
    public TriggerablePollTerminator getTerminator() {
        return fTerminator;
    }
}
