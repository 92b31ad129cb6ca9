package com.mathworks.toolbox.distcomp.mjs.cwo;

import java.io.InputStream;

/**
 * The TaskInputStreamHandler interface is responsible for regrouping all the Task InputStreams and expose operations to manage them by their
 * {@link com.mathworks.toolbox.distcomp.mjs.cwo.TaskCWOStreamIdentifier}.
 */
public interface TaskInputStreamHandler extends NotifiableTaskReader {

    /**
     * Registers the InputStream with the TaskInputStreamHandler
     * @param cwoStreamIdentifier used to regroup all the InputStream per job/task/identifier
     * @param inputStream the InputStream to register
     */
    void registerStreamForTask(final TaskCWOStreamIdentifier cwoStreamIdentifier, final InputStream inputStream);

    /**
     * Unregisters from the TaskInputStreamHandler. Will stop regular polling from the TaskInputStreamHandler
     * @param cwoStreamIdentifier used to identify the InputStream to unregister
     */
    void unregisterStreamForTask(final TaskCWOStreamIdentifier cwoStreamIdentifier);

    /**
     * Shuts down a CWOInputStreamHandler
     * @param cwoStreamHandlerTimeoutMillis is the timeout for the shutdown method
     * @throws InterruptedException if interrupted while waiting
     */
    void shutdown(final long cwoStreamHandlerTimeoutMillis) throws InterruptedException;
}
