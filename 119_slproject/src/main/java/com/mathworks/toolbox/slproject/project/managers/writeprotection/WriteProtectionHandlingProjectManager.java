package com.mathworks.toolbox.slproject.project.managers.writeprotection;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.AbstractFileChangeRequestListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerRepetitiveDecorator;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Project manager wrapper that ensures any requested modifications to the model file set are permitted.
 * Returns when either the changed files can be modified, or an exception occurs.
 * Read-only files can be made writable automatically, or via checkout.
 */
public class WriteProtectionHandlingProjectManager extends ProjectManagerRepetitiveDecorator {
    /**
     * Serialises setters so the handler returned as old is the one actually replaced.
     */
    private final Object fReadOnlyFileHandlerWriteLock = new Object();
    private volatile ReadOnlyFileHandler fReadOnlyFileHandler;
    /**
     * Run after the chosen handler to check its result: any file still read-only raises
     * ReadOnlyMetadataException.
     */
    private final ReadOnlyFileHandler fErrorThrowingHandler = new ErrorReportingReadOnlyFileHandler();
    private final ProjectManager fProjectManager;
    private volatile boolean fIsUsingCM;

    /**
     * @param projectManager Project manager to be decorated.
     *                       The events emitted by this manager drive the file read-only status
     * @param readOnlyFileHandler The handler to use for making the files writable
     * @param isUsingCM Whether the project is under configuration management
     */
    public WriteProtectionHandlingProjectManager(final ProjectManager projectManager, final ReadOnlyFileHandler readOnlyFileHandler,
                                                 final boolean isUsingCM) {
        super(projectManager);
        fReadOnlyFileHandler = readOnlyFileHandler;
        fProjectManager = projectManager;
        fIsUsingCM = isUsingCM;
    }

    /**
     * Set the read only file handler strategy
     *
     * @param readOnlyFileHandler The new handler for making files writable
     * @param isUsingCM Whether the project is under configuration management
     * @return the previous handler
     */
    public ReadOnlyFileHandler getAndSetReadOnlyFileHandler(final ReadOnlyFileHandler readOnlyFileHandler, final boolean isUsingCM) {
        synchronized (fReadOnlyFileHandlerWriteLock) {
            final ReadOnlyFileHandler oldHandler = fReadOnlyFileHandler;
            fReadOnlyFileHandler = readOnlyFileHandler;
            fIsUsingCM = isUsingCM;
            return oldHandler;
        }
    }

    /**
     * Every decorated call goes through the retry loop.
     */
    @Override
    protected <T> T processCallable(final Callable<T> callable) throws ProjectException {
        return callWithWriteProtectionHandler(callable);
    }

    /**
     * Call the callable, restarting the call if the read-only handler was invoked to fix any read-only files.
     *
     * @param callable The callable to call.
     * @param <T> The return type of the callable.
     * @return The value returned by the callable when it returns normally.
     * @throws com.mathworks.toolbox.slproject.Exceptions.ProjectException If a ProjectException occurs, and the callable has not been interrupted.
     */
    private <T> T callWithWriteProtectionHandler(final Callable<T> callable) throws ProjectException {
        // Each attempt gets a fresh listener, so the interrupted flag and latch never carry over
        // from an earlier attempt.
        boolean repeat;
        do {
            repeat = false;
            final WriteProtectionHandlingFileChangeRequestListener listener = new WriteProtectionHandlingFileChangeRequestListener();
            this.subscribe(listener);
            try {
                return callable.call();
            } catch (ProjectException pe) {
                // A ProjectException is retried only if this attempt's listener met read-only
                // files; otherwise it reaches the caller.
                if (!listener.wasInterrupted()) {
                    throw pe;
                }
                repeat = true;
            } catch (Exception e) {
                throw new CoreProjectException(e);
            } finally {
                // Unsubscribe before waiting, so a finished attempt's listener sees no further
                // write events.
                this.unSubscribe(listener);
            }
            if (repeat) {
                try{
                    // Waits for the background handler; an error it recorded ends the loop instead
                    // of retrying.
                    listener.awaitHandlerCompletion();
                } catch(InterruptedException e) {
                    throw new CoreProjectException(e);
                } 
            }
        } while (repeat);
        // The loop only leaves by return or throw.
        throw new IllegalStateException("Should never get here.");
    }

    /**
     * Find read-only files from given files list.
     *
     * @param files A collection of files.
     * @return All files in 'files' that are read-only.
     */
    public static Collection<File> extractReadOnlyFiles(final Collection<File> files) {
        final Collection<File> readOnlyFiles = new ArrayList<>();
        for (final File file : files) {
            if (!file.canWrite()) {
                readOnlyFiles.add(file);
            }
        }
        return readOnlyFiles;
    }

    /**
     * Walks up to the nearest existing ancestor inside the project root; the set collapses shared
     * parents. With a/b existing, a/b/x.m and a/b/y.m give {a/b}; with a/b missing but a present,
     * they give {a}.
     */
    private Collection<File> getParents(final Collection<File> files) {
        final Collection<File> parents = new HashSet<>();
        for (File f1 : files) {
            final File f2 = f1.getParentFile();
            if (fProjectManager.isFileContainedWithinProjectRoot(f2)) {
                if (f2.exists()) {
                    parents.add(f2);
                } else {
                    parents.addAll(getParents(Arrays.asList(f2)));
                }
            }
        }
        return parents;
    }

    /**
     * Callback to handle read-only files.
     */
    private class WriteProtectionHandlingFileChangeRequestListener extends AbstractFileChangeRequestListener {
        private final AtomicBoolean fInterrupted = new AtomicBoolean(false);
        private final CountDownLatch fCompletionLatch = new CountDownLatch(1);
        private final AtomicReference<ProjectException> fWriteStatusHandlerError = new AtomicReference<>();

        WriteProtectionHandlingFileChangeRequestListener() {
        }

        public boolean wasInterrupted() {
            return fInterrupted.get();
        }

        /**
         * Waits for this listener's callback to complete.
         * @throws InterruptedException error occurred while waiting for this listener to complete.
         * @throws ProjectException error occurred in the callback.
         */
        public void awaitHandlerCompletion() throws InterruptedException, ProjectException{
            fCompletionLatch.await();
            throwAnyHandlerException();
        }

        /**
         * Throws an exception raised in the callback.
         * @throws ProjectException error occurred in the callback.
         */
        public void throwAnyHandlerException() throws ProjectException {
            final ProjectException e = fWriteStatusHandlerError.get();
            if (e != null) {
                throw e;
            }
        }

        @Override
        public void preWriteHook(final Collection<File> addedFileList,
                final Collection<File> differingFileList,
                Collection<File> identicalFileList) throws ProjectException {
            // When using configuration management, identical files are not
            // checked for the read-only bit.
            if (fIsUsingCM) {
                identicalFileList = new ArrayList<>();
            } 
            // Differing files are checked only through their parents; added and identical files
            // are checked themselves.
            final Collection<File> readOnlyFiles = new ArrayList<>();
            readOnlyFiles.addAll(extractReadOnlyFiles(identicalFileList));
            readOnlyFiles.addAll(extractReadOnlyFiles(getParents(identicalFileList)));
            readOnlyFiles.addAll(extractReadOnlyFiles(getParents(differingFileList)));
            readOnlyFiles.addAll(extractReadOnlyFiles(addedFileList));

            if (readOnlyFiles.isEmpty()) {
                // Nothing to fix, so release any waiter straight away.
                fCompletionLatch.countDown();
            } else {
                handleReadOnlyFiles(readOnlyFiles);
            }
        }
        
        private void handleReadOnlyFiles(final Collection<File> readOnlyFiles) throws ProjectException {
            // Captured once, so a concurrent getAndSetReadOnlyFileHandler cannot change the
            // handler mid-run.
            final ReadOnlyFileHandler readOnlyFileHandler = fReadOnlyFileHandler;

            ProjectExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        readOnlyFileHandler.makeWritable(readOnlyFiles);
                        fErrorThrowingHandler.makeWritable(readOnlyFiles);
                    } catch (ProjectException e) {
                        fWriteStatusHandlerError.set(e);
                    }
                    // Counted down on success and failure alike, so awaitHandlerCompletion always
                    // returns.
                    fCompletionLatch.countDown();
                }
            });

            // Read-only files interrupt the write; the attempt is retried once the handler has
            // finished.
            fInterrupted.set(true);
            throw new NonWritableMetadataException();
        }
        
        @Override
        public boolean isHighPriority() {
            return true;
        }
    }
}
