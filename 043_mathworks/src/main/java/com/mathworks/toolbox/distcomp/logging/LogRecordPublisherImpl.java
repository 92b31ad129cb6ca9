package com.mathworks.toolbox.distcomp.logging;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompUnique;
import com.mathworks.toolbox.distcomp.service.ServerExporter;

import java.rmi.server.ExportException;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.jini.export.Exporter;

/**
 * An implementation of <code>LogRecordPublisher</code> The purpose of the
 * <code>LogRecordPublisherImpl</code> is to
 * allow <code>LogRecord</code>s to be transferred from the client JVM to the
 * local JVM.
 * <p>
 */
public class LogRecordPublisherImpl extends DistcompUnique implements LogRecordPublisher {
    
    private final Logger fLogger;

    private LogRecordPublisher fProxy;

    private Exporter fExporter;

    /**
     * Constructor for <tt>LogRecordPublisherImpl</tt>
     * 
     * @param logger the logger to log too (a parent logger)
     * @throws DistcompException
     *             if there is an error during creation of jini components
     */
    public LogRecordPublisherImpl(Logger logger) throws DistcompException {

        // Records received remotely are logged to this logger, so its level and handlers in this
        // JVM decide where they go.
        fLogger = logger;
        try {
            // Exporting during construction means getProxy is usable as soon as the constructor
            // returns. Both export failures are wrapped in DistcompException.
            exportPublisher();
        } catch (ExportException theException) {
            throw new DistcompException(theException);
        } catch (DistcompProxy.SerializeProxyException theException) {
            throw new DistcompException(theException);
        }
    }

    /**
     * Export the <code>LogRecordPublisher</code>
     * 
     * @throws ExportException.
     * @throws SerializeProxyException.
     */
    private void exportPublisher() throws ExportException,
                                     DistcompProxy.SerializeProxyException {

        // Create a jrmp exporter to export this LogRecordPublisherImpl
        fExporter = ServerExporter.createJrmpExporter();
        // export returns the remote stub. That stub, not this object, is what the proxy wraps and
        // what other JVMs call.
        LogRecordPublisher rawRemote
                    = (LogRecordPublisher)fExporter.export(this);

        // Wrap the exported remote in a proxy
        fProxy = new LogRecordPublisherProxy(rawRemote, getID());

    }

    /**
     * Method that allows export of <tt>LogRecordPublisherImpl</tt> to be stopped when it is no
     * longer needed.
     */
    public void unexportPublisher() {
        // Passing true unexports even while calls are in progress. After this, calls through the
        // proxy fail with a RemoteException.
        fExporter.unexport(true);
    }

    /**
     * Return the <tt>Proxy</tt> of this object
     * 
     * @return a <tt>Proxy</tt> of this object
     */
    public LogRecordPublisher getProxy() {
        return fProxy;
    }
    
    /**
     * Publish a log record by logging to the logger.
     * <i>Note: See 
     * {@link com.mathworks.toolbox.distcomp.logging.LogRecordPublisher}
     * for more information </i>
     */
    public void publishLogRecord(final LogRecord record) {
        // Logger.log keeps the record's own level, message and thrown, and this logger's level
        // still filters it.
        fLogger.log(record);
    }

}
