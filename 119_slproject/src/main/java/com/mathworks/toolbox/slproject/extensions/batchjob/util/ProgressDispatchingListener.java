/*
 * Turns batch job events into one progress task shown by a ProgressController. starting opens a
 * background, determinate task whose cancel action terminates the batch job manager's terminator,
 * and records how many files the job holds; each running call advances a counter and shows the
 * file's path relative to the project root along with the fraction done; finished closes the task.
 * The current task is held in an atomic reference so that a new start or the finish closes exactly
 * the task it replaces, and the other events do nothing while no task is open.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.util;

import com.mathworks.toolbox.shared.computils.progress.Cancellable;
import com.mathworks.toolbox.shared.computils.progress.DefinitionBuilder;
import com.mathworks.toolbox.shared.computils.progress.MutableProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskDefinition;
import com.mathworks.toolbox.slproject.extensions.batchjob.BatchJobManager;
import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.BatchJobDefinition;
import com.mathworks.toolbox.slproject.extensions.batchjob.resources.BatchJobResources;
import com.mathworks.toolbox.slproject.project.util.file.PathUtils;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class ProgressDispatchingListener extends AbstractBatchJobManagerListener {
    /**
     * Holds the task opened by the latest starting call, or null before it and after finished.
     */
    private final AtomicReference<MutableProgressTask> fCurrentAnalysis = new AtomicReference<MutableProgressTask>();
    private final AtomicInteger fNumFiles = new AtomicInteger();
    /**
     * Counts running events since the latest start; it is incremented before use, so the first
     * file shows as 1.
     */
    private final AtomicInteger fCurrentFile = new AtomicInteger();
    private final ProgressController fController;
    private final Cancellable fCancellable;
    private final File fProjectRoot;

    public ProgressDispatchingListener(final BatchJobManager delegate,
                                        ProgressController progressController, File projectRoot) {
        fController = progressController;

        // Cancelling the progress task stops the job through the manager given to the constructor.
        fCancellable = new Cancellable() {
            @Override
            public void cancel() {
                delegate.getTerminator().terminate();
            }
        };
        fProjectRoot = projectRoot;
    }

    @Override
    public void starting(BatchJobDefinition definition) {
        final ProgressTaskDefinition progressDefinition =
            new DefinitionBuilder(BatchJobResources.getString("status.description"))
                .setBackground(true).setIndefinite(false).create();

        final MutableProgressTask startingStatus =
                fController.startTask(progressDefinition, fCancellable);

        // A task left open by an earlier start with no finish is closed here, so only one stays
        // visible.
        final MutableProgressTask previousStatus = fCurrentAnalysis.getAndSet(startingStatus);
        if (previousStatus != null) {
            previousStatus.close();
        }

        // Sets the total used as the denominator in running and restarts the file counter.
        fNumFiles.set(definition.getFiles().size());
        fCurrentFile.set(0);

        startingStatus.setMessage(SlProjectResources.getString("MATLAB.Waiting"));
    }

    @Override
    public void initializing() {
        final MutableProgressTask status = fCurrentAnalysis.get();

        if (status != null) {
            status.setMessage(BatchJobResources.getString("status.initializing"));
        }
    }

    @Override
    public void running(File file) {
        final MutableProgressTask status = fCurrentAnalysis.get();

        if (status != null) {
            final int numberOfFiles = fNumFiles.get();
            final int currentFileIndex = fCurrentFile.incrementAndGet();
            final String filePath = removeProjectRoot(file);
            final String message =
                    BatchJobResources.getString("status.running", currentFileIndex,
                                                numberOfFiles, filePath);
            // For the third of four files this is 3 / 4 = 0.75; the cast keeps integer division
            // from giving 0.
            final double fractionComplete = (double) currentFileIndex / numberOfFiles;

            status.setMessage(message);
            status.setProgress(fractionComplete);
        }
    }

    @Override
    public void finalizing() {
        final MutableProgressTask status = fCurrentAnalysis.get();

        if (status != null) {
            status.setMessage(BatchJobResources.getString("status.finalizing"));
        }
    }

    @Override
    public void finished() {
        // Clearing the reference in the same step as reading it means a second finished call finds
        // null and closes nothing.
        final MutableProgressTask finishingStatus = fCurrentAnalysis.getAndSet(null);

        if (finishingStatus != null) {
            finishingStatus.close();
        }
    }

    private String removeProjectRoot(File file) {
        try {
            return PathUtils.removeProjectRoot(fProjectRoot, file);
        } catch (IOException e) {
            return file.getPath(); // Fall back to the file's own path
        }
    }
}
