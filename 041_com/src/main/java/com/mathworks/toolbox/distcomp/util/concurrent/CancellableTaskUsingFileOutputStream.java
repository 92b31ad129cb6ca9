package com.mathworks.toolbox.distcomp.util.concurrent;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;

/**
 * Subclasses write through the given stream. Cancelling closes it and deletes the partly written
 * file.
 */
public abstract class CancellableTaskUsingFileOutputStream<T> implements CancellableTask<T> {

    private final OutputStream fOutputStream;
    private final File fFile;


    /**
     * Task that uses a file output stream.
     *
     * @param  outputStream Output stream to write
     * @param  file         Corresponding File object for the output stream
     */
    public CancellableTaskUsingFileOutputStream(OutputStream outputStream, File file) {
        fOutputStream = outputStream;
        fFile = file;
    }

    /**
     * Return the output stream
     *
     * @return  outputStream
     */
    protected OutputStream getOutputStream() {
        return fOutputStream;
    }

    /**
     * Return the File object backed by the output stream
     *
     * @return file
     */
    protected File getFile() {
        return fFile;
    }

    /**
     * Cancel the task.
     * This will close the output stream and try to delete the file
     */
    public void cancel() {
        try {
            // A failed close is ignored so that deleting the file is still attempted.
            fOutputStream.close();
        } catch (IOException ignored) {
        }
        fFile.delete();
    }


    /**
     * Create a new task that deletes the data being written when it is cancelled
     */
    public RunnableFuture<T> newTask() {
        // The returned future calls this task's cancel() when it is cancelled, so the file is
        // cleaned up.
        return new FutureTask<T>(this) {
            public boolean cancel(final boolean mayInterruptIfRunning) {
                // Cleanup runs only when the future was actually cancelled, so a completed
                // result's file is kept.
                boolean cancelled = super.cancel(mayInterruptIfRunning);
                if (cancelled) {
                    CancellableTaskUsingFileOutputStream.this.cancel();
                }
                return cancelled;
            }
        };
    }
}
