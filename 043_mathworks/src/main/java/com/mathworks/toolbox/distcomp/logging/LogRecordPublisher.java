package com.mathworks.toolbox.distcomp.logging;

import com.mathworks.toolbox.distcomp.distcompobjects.Distcomp;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.logging.LogRecord;

/**
 * An interface to allow LogRecords to be transferred to the client to be
 * then published by the client JVM to the matlab Prompt via a
 * {@link java.util.logging.Handler}. This Class can be used either to log information to a parent logger
 * or to filter a log message record through a number of child loggers.
 */
public interface LogRecordPublisher extends Distcomp, Remote {
    
    /**
     * Must be called on the client side on the client JVM.
     * 
     * @param record
     * @exception RemoteException
     */
    public void publishLogRecord(LogRecord record) throws RemoteException;
    
}
