/*
 * Collects the files for a batch job, keeping only those that CanBeIncludedPredicate accepts for
 * the project, along with a command and options held in a DefinitionBuilder. run() copies and
 * sorts the file set, builds a BatchJobDefinition and passes it to a MatlabBatchJobRunner. A
 * listener registered on the runner at construction gathers the results. Each run start swaps in a
 * fresh BatchJobResultsBuilder, and each completed file is recorded into it, so getResults
 * reflects the latest run. Listeners added by callers go straight to the runner.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.managers;

import com.mathworks.toolbox.slproject.Exceptions.MatlabOperationCancelledException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.batchjob.BatchJobExtensionException;
import com.mathworks.toolbox.slproject.extensions.batchjob.BatchJobManager;
import com.mathworks.toolbox.slproject.extensions.batchjob.BatchJobManagerListener;
import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.BatchJobDefinition;
import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.BatchJobOption;
import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.BatchJobResults;
import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.BatchJobResultsBuilder;
import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.BatchJobRunner;
import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.BatchJobStatus;
import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.DefinitionBuilder;
import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.MatlabBatchJobRunner;
import com.mathworks.toolbox.slproject.extensions.batchjob.util.AbstractBatchJobManagerListener;
import com.mathworks.toolbox.slproject.extensions.batchjob.util.CanBeIncludedPredicate;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.termination.TriggerablePollTerminator;
import com.mathworks.util.Predicate;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Class that manages jobs submission and the output of batch job runs.
 *
 * This manager is a thin layer around {@link BatchJobRunner} and
 * {@link BatchJobDefinition} which manages the listeners for both these
 * entities.
 *
 * The class is thread-safe.
 *
 * @see BatchJobManager
 */
public class BatchJobManagerBase implements BatchJobManager {

    private final BatchJobRunner fRunner = new MatlabBatchJobRunner();
    private final DefinitionBuilder fDefinitionBuilder = new DefinitionBuilder();
    /**
     * Starts with a builder for the definition that the fresh DefinitionBuilder creates, so
     * getResults has something to build before any run. It is replaced atomically at the start of
     * each run.
     */
    private final AtomicReference<BatchJobResultsBuilder> fResultsBuilder = new AtomicReference<BatchJobResultsBuilder>(
            new BatchJobResultsBuilder(fDefinitionBuilder.create()));
    private final Predicate<File> fIncludePredicate;
    private final Collection<File> fFiles;


    /**
     * @param projectManager the project manager for the project the model manager is managing.
     */
    public BatchJobManagerBase(ProjectManager projectManager) {
        fIncludePredicate = new CanBeIncludedPredicate(projectManager);
        // A concurrent set view, so run() and getFiles can copy it while other threads add or
        // remove files without a ConcurrentModificationException.
        fFiles = Collections.newSetFromMap(new ConcurrentHashMap<File, Boolean>());
        registerBatchJobRunnerListener();
    }


    @Override
    public synchronized void run() throws ProjectException {
        // Sorting a copy gives the definition a fixed order whatever the set's iteration order:
        // files b.slx and a.slx are passed as [a.slx, b.slx].
        List<File> files = new ArrayList<>(fFiles);
        Collections.sort(files);
        // The method is synchronized so two runs cannot interleave their setFiles and create calls
        // on the shared builder.
        BatchJobDefinition definition = fDefinitionBuilder.setFiles(files).create();
        try {
            fRunner.run(definition);
        } catch (MatlabOperationCancelledException e) {
            throw new BatchJobExtensionException("exception.runInterrupted", e);
        } catch (ProjectException e) {
            throw new BatchJobExtensionException("exception.runError", e);
        }
    }


    @Override
    public BatchJobResults getResults() {
        // Builds on every call from whichever builder is current, so a call made during a run sees
        // only the files completed so far.
        return fResultsBuilder.get().build();
    }


    @Override
    public TriggerablePollTerminator getTerminator() {
        return fRunner.getTerminator();
    }


    @Override
    public String getCommand() {
        return fDefinitionBuilder.create().getCommand();
    }


    @Override
    public void setCommand(String command) {
        fDefinitionBuilder.setCommand(command);
    }


    @Override
    public Collection<File> getFiles() {
        // Returns a copy, so callers cannot change the included files by editing the result.
        return new HashSet<>(fFiles);
    }


    @Override
    public boolean isFileIncluded(File file) {
        return fFiles.contains(file);
    }


    @Override
    public void addFiles(Collection<File> files) {
        // Files the predicate rejects are dropped without any error.
        Collection<File> validFiles = getValidFiles(files);
        fFiles.addAll(validFiles);
    }


    @Override
    public void removeFiles(Collection<File> files) {
        fFiles.removeAll(files);
    }


    @Override
    public void setFiles(Collection<File> files) {
        // Filtering happens before clear, so the set is only ever rebuilt from accepted files.
        Collection<File> validFiles = getValidFiles(files);
        fFiles.clear();
        fFiles.addAll(validFiles);
    }


    @Override
    public String getOption(BatchJobOption key) {
        return fDefinitionBuilder.create().getOptions().get(key);
    }


    @Override
    public void setOption(BatchJobOption key, String value) {
        fDefinitionBuilder.setOption(key, value);
    }


    @Override
    public void addListener(BatchJobManagerListener listener) {
        // Caller listeners are attached to the runner, so they receive its run events alongside
        // the internal results listener.
        fRunner.addListener(listener);
    }


    @Override
    public void removeListener(BatchJobManagerListener listener) {
        fRunner.removeListener(listener);
    }


    private void registerBatchJobRunnerListener() {
        fRunner.addListener(new AbstractBatchJobManagerListener() {
            @Override
            public void starting(BatchJobDefinition definition) {
                // A new builder per run discards the previous run's results once the next run
                // starts.
                fResultsBuilder.set(new BatchJobResultsBuilder(definition));
            }


            @Override
            public void completed(File file, BatchJobStatus status,
                    String runInfo, String outputUrl) {
                // Recorded into the builder that starting set, so results land in the run that
                // produced them.
                fResultsBuilder.get().setResult(file, status, runInfo,
                        outputUrl);
            }
        });
    }


    private Collection<File> getValidFiles(Collection<File> files) {
        // A HashSet, so duplicate files in the input collapse to one.
        Collection<File> validFiles = new HashSet<>();
        for (File file : files) {
            if (fIncludePredicate.accept(file)) {
                validFiles.add(file);
            }
        }
        return validFiles;
    }
}
