package com.mathworks.toolbox.distcomp.logging;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;

import java.rmi.RemoteException;
import java.util.logging.LogRecord;

import net.jini.id.Uuid;

/**
 * A proxy that forwards log records to the serialized remote <tt>LogRecordPublisher</tt>.
 * 
 */
public class LogRecordPublisherProxy extends DistcompProxy implements LogRecordPublisher {

    /**
     * Constructor the <tt>LogRecordPublisherProxy</tt>
     * 
     * @param proxyObject the exported <tt>LogRecordPublisher</tt>
     * @param uuid <tt>Uuid</tt> of the connected <tt>LogRecordPublisherImpl</tt>
     * @exception SerializeProxyException
     */
    public LogRecordPublisherProxy(LogRecordPublisher proxyObject, Uuid uuid)
                    throws SerializeProxyException {
        // proxyObject is the exported stub and uuid is the exporting LogRecordPublisherImpl's ID.
        // Every publishLogRecord call goes through that stub as a remote call and can throw
        // RemoteException.
        super(proxyObject, uuid);
    }

    /**
     * Method called to send a {@link LogRecord} to a <tt>LogRecordPublisherImpl</tt> to be published
     * elsewhere.
     * 
     * @param record {@link LogRecord}  to be logged out
     * @exception RemoteException
     */
    public void publishLogRecord(LogRecord record) throws RemoteException {
        ((LogRecordPublisher)getSerializedProxy()).publishLogRecord(record);
    }
}
