package com.mathworks.deployment.services;

import com.mathworks.deployment.filesetui.UIFileset;
import com.mathworks.deployment.filesetui.UIFilesetChangeListener;
import com.mathworks.deployment.model.FilesetChangedEvent;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.MessageHandler;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/* Stand-in for the host's deployment framework (not in any part): the analysis of a project's files for the files
 * they need. The files of the analysable sets go to the engine as the subclass's request asks; the subclass reads
 * the answer and hands the files found to the consumers. */
public abstract class FileAnalysisService {
    private final Configuration fConfiguration;
    private final MessageHandler fMessageHandler;
    private final List<UIFileset> fAnalyzable = new ArrayList<UIFileset>();
    private final List<FileConsumer> fConsumers = new ArrayList<FileConsumer>();
    private final List<Object> fEventListeners = new ArrayList<Object>();
    private final ExecutorService fWorker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "file analysis");
        thread.setDaemon(true);
        return thread;
    });
    private Future<?> fRunning;

    public FileAnalysisService(Configuration configuration, MessageHandler messageHandler) {
        fConfiguration = configuration;
        fMessageHandler = messageHandler;
    }

    protected Configuration getConfiguration() {
        return fConfiguration;
    }

    protected MessageHandler getMessageHandler() {
        return fMessageHandler;
    }

    /** Analyses the set's files from now on, again at each change of the set. */
    public void addAnalyzableFileset(UIFileset fileset) {
        fAnalyzable.add(fileset);
        fileset.addUIFilesetChangeListener(new UIFilesetChangeListener() {
            public void updateUIWithCurrentData(FilesetChangedEvent event) {
                analyzableFilesChanged();
            }
        });
    }

    public void addFileConsumer(FileConsumer consumer) {
        fConsumers.add(consumer);
    }

    public void addEventListener(com.mathworks.deployment.model.FileAnalysisServiceEventListener listener) {
        fEventListeners.add(listener);
    }

    public void addFileAnalysisServiceEventListener(com.mathworks.deployment.model.FileAnalysisServiceEventListener listener) {
        addEventListener(listener);
    }

    /** Runs the analysis of the configuration's files (the project tool's own run). */
    public void run(com.mathworks.project.api.WritableConfiguration configuration) {
        doFileAnalysisService();
    }

    /** Starts the analysis; the runnable runs when it has ended. */
    public synchronized void doFileAnalysisService(final Runnable whenDone) {
        fWhenDone.add(whenDone);
        doFileAnalysisService();
    }

    private final List<Runnable> fWhenDone = new java.util.concurrent.CopyOnWriteArrayList<Runnable>();

    /** The analysis found these; the listeners hear of it with what was found beside the files. */
    protected void fileAnalysisServiceCompleted(Set<File> files, java.util.Collection<? extends String> platforms,
                                                java.util.Collection<? extends String> products,
                                                java.util.Collection<? extends String> names,
                                                java.util.Collection<? extends String> ids) {
        com.mathworks.deployment.model.DepfunEvent event =
                new com.mathworks.deployment.model.DepfunEvent(new Object[] {platforms, products, names, ids});
        for (Object listener : new ArrayList<Object>(fEventListeners)) {
            ((com.mathworks.deployment.model.FileAnalysisServiceEventListener) listener).fileAnalysisServiceCompleted(event);
        }
    }

    private void analysisStarted() {
        for (Object listener : new ArrayList<Object>(fEventListeners)) {
            ((com.mathworks.deployment.model.FileAnalysisServiceEventListener) listener).fileAnalysisServiceStarted();
        }
    }

    private void analysisStopped() {
        for (Object listener : new ArrayList<Object>(fEventListeners)) {
            ((com.mathworks.deployment.model.FileAnalysisServiceEventListener) listener).fileAnalysisServiceStopped();
        }
        for (Runnable done : fWhenDone) {
            fWhenDone.remove(done);
            done.run();
        }
    }

    /** Stops a running analysis and the service's worker. */
    public void dispose() {
        cancel();
        fWorker.shutdownNow();
    }

    protected List<Object> getEventListeners() {
        return fEventListeners;
    }

    /** The files (and folders) of the analysable sets. */
    protected Set<File> getAllAnalyzableFiles() {
        Set<File> files = new LinkedHashSet<File>();
        for (UIFileset fileset : fAnalyzable) {
            files.addAll(fileset.getFiles());
        }
        return files;
    }

    /** Starts the analysis of the analysable files (none: the consumers get no files). */
    public synchronized void doFileAnalysisService() {
        cancel();
        Set<String> paths = new LinkedHashSet<String>();
        for (File file : getAllAnalyzableFiles()) {
            paths.add(file.getAbsolutePath());
        }
        if (paths.isEmpty()) {
            provideFilesToConsumers(new LinkedHashSet<File>());
            analysisStopped();
            return;
        }
        analysisStarted();
        final MatlabFevalRequest<Object[]> request = createDependencyRequest(paths.toArray(new String[paths.size()]));
        fRunning = fWorker.submit(() -> {
            Object[] output;
            try {
                FutureFevalResult<Object[]> result = MvmContext.get().getExecutor().submit(request);
                output = result.get();
            } catch (Exception e) {
                output = null;
            }
            if (!Thread.currentThread().isInterrupted()) {
                updateWithFileAnalysisServiceOutput(output);
            }
            analysisStopped();
        });
    }

    /** Stops an analysis that is still running. */
    public synchronized void cancel() {
        if (fRunning != null && !fRunning.isDone()) {
            fRunning.cancel(true);
        }
    }

    protected void provideFilesToConsumers(Set<File> files) {
        Set<File> found = files == null ? new LinkedHashSet<File>() : files;
        for (FileConsumer consumer : new ArrayList<FileConsumer>(fConsumers)) {
            consumer.provideFiles(found);
        }
    }

    /** Whether the engine answered "nothing" (an empty array or no value). */
    protected static boolean isMatlabNull(Object value) {
        return value == null || (value.getClass().isArray() && java.lang.reflect.Array.getLength(value) == 0);
    }

    public abstract boolean isGUIClosed();

    public abstract Component getClientInstance();

    public abstract void analyzableFilesChanged();

    protected abstract void updateWithFileAnalysisServiceOutput(Object[] output);

    protected abstract MatlabFevalRequest<Object[]> createDependencyRequest(String[] files);
}
