package com.mathworks.toolbox.distcomp.util.concurrent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;

/**
 * Output files are kept only when doCall returns normally. On cancel or on any failure they are
 * deleted.
 */
public abstract class CancellableTaskUsingMultipleFileOutputStreams<T> implements CancellableTask<T> {

    private final OutputStream[] fOutputStreams;
    private final File[]         fFiles;  // keep reference so we can delete the file on error


    /**
     * Task that uses a file output streams.
     *
     * @param file Array of files of which to create output streams
     * @throws  FileNotFoundException should one of the streams not be able to be opened
     */
    protected CancellableTaskUsingMultipleFileOutputStreams(File[] file) throws FileNotFoundException {
        fOutputStreams = new OutputStream[file.length];
        fFiles = file;
        try {
            for (int i = 0; i < file.length; i++) {
                // If any file cannot be opened, every file in the array is deleted, including ones
                // not opened yet.
                fOutputStreams[i] = new BufferedOutputStream(new FileOutputStream(file[i]));
            }
        } catch (FileNotFoundException e) {
            cleanUp(true);
            throw e;
        }
    }

    /**
     * Return the outputs stream
     *
     * @return The output streams
     */
    protected OutputStream[] getOutputStreams() {
        return fOutputStreams;
    }

    /**
     * Cancel the task.
     * This will close the output streams and try to delete the files
     */
    public void cancel() {
        cleanUp(true);
    }

    /**
     * Closing flushes the buffered data. With deleteFiles false the files are left on disk.
     */
    private void cleanUp(boolean deleteFiles) {
        // Attempt to close all streams
        // If there is an exception closing one stream, still continue trying to all the others
        for (OutputStream fOutputStream : fOutputStreams) {
            if (fOutputStream != null) {
                try {
                    fOutputStream.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
        if (deleteFiles) {
            for (File fFile : fFiles) {
                fFile.delete();
            }
        }
    }


    /**
     * Create a new task that deletes the data being written when it is cancelled
     */
    public RunnableFuture<T> newTask() {
        return new FutureTask<T>(this) {
            public boolean cancel(final boolean mayInterruptIfRunning) {
                // A finished task keeps its files. super.cancel runs first so cleanup happens only
                // when the future was actually cancelled.
                boolean cancelled = super.cancel(mayInterruptIfRunning);
                if (cancelled) {
                    CancellableTaskUsingMultipleFileOutputStreams.this.cancel();
                }
                return cancelled;
            }
        };
    }


    public T call() throws Exception {
        // The flag is set only after doCall returns, so any exception or error leaves it false and
        // the files are deleted.
        boolean completedSuccessfully = false;
        try {
            T returnValue = doCall();
            for (OutputStream outputStream : fOutputStreams) {
                outputStream.flush();
            }
            completedSuccessfully = true;
            return returnValue;
        } finally {
            if (completedSuccessfully) {
                cleanUp(false);
            } else {
                cleanUp(true);
            }
        }
    }

    protected abstract T doCall() throws Exception;
}
