package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceLocal;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;

/**
 * In-process view of a worker. It adds log retrieval and log-level reading to the remote Worker
 * interface.
 */
public interface WorkerLocal extends Worker, DistcompServiceLocal {
    /**
     * Get the logs associated with the worker itself and write them to
     * aOutputStream.
     * @param aOutputStream - Place where the logs are to be written.
     * @param aExporterFactory - The factory on which to export objects.
     * @throws IOException If the logs cannot be written.
     */
    public void getLogs(final OutputStream aOutputStream,
                        final ExporterFactory aExporterFactory) throws IOException;
    
    /**
     * Get the level of logging the worker performs.
     * @return The current log level.
     */
    public int getLogLevel() throws RemoteException, MJSException;

}
