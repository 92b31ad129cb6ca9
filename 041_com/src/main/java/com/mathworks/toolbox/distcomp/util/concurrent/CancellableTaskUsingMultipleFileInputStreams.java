package com.mathworks.toolbox.distcomp.util.concurrent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;

/**
 * Streams are owned by this task. They are closed after call() finishes, on cancel, or when the
 * constructor fails.
 */
public abstract class CancellableTaskUsingMultipleFileInputStreams<T> implements CancellableTask<T> {

    private final InputStream[] fInputStreams;

    /**
     * Task that uses a file input streams.
     *
     * @param file Array of Files of which to create input streams
     * @throws  FileNotFoundException  if one of the files do not exist
     */
    protected CancellableTaskUsingMultipleFileInputStreams(File[] file) throws FileNotFoundException {
        // Slots for files not yet opened stay null, and cleanUp skips them.
        fInputStreams = new InputStream[file.length];
        try {
            for (int i = 0; i < file.length; i++) {
                fInputStreams[i] = new BufferedInputStream(new FileInputStream(file[i]));
            }
        } catch (FileNotFoundException e) {
            // Streams opened before the failing file are closed before the exception is rethrown.
            cleanUp();
            throw e;
        }
    }

    /**
     * Return the input streams
     *
     * @return The Input streams
     */
    protected InputStream[] getInputStreams() {
        return fInputStreams;
    }


    /**
     * Cancel the task.
     * This will close the input streams
     */
    public void cancel() {
        cleanUp();
    }

    /**
     * Can run more than once, for example after call() and then cancel(), so it only closes and
     * never reopens.
     */
    private void cleanUp() {
        // Attempt to close all streams
        // If there is an exception closing one stream, still continue trying to all the others
        for (InputStream fInputStream : fInputStreams) {
            if (fInputStream != null) {
                try {
                    fInputStream.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
    }


    /**
     * Create a new task that closes all the input streams when it is cancelled
     */
    public RunnableFuture<T> newTask() {
        return new FutureTask<T>(this) {
            public boolean cancel(final boolean mayInterruptIfRunning) {
                boolean cancelled = false;
                // Cleanup is skipped for a finished task. super.cancel runs in finally so the
                // future is cancelled even if cleanup throws.
                if (!isDone()) {
                    try {
                        CancellableTaskUsingMultipleFileInputStreams.this.cancel();
                    } finally {
                        cancelled = super.cancel(mayInterruptIfRunning);
                    }
                }
                return cancelled;
            }
        };
    }


    public T call() throws Exception {
        try {
            // Streams are closed whether doCall returns or throws, so subclasses must not keep
            // using them afterwards.
            return doCall();
        } finally {
            cleanUp();
        }
    }

    protected abstract T doCall() throws Exception;
}
