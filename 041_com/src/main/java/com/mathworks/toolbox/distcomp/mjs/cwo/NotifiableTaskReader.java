package com.mathworks.toolbox.distcomp.mjs.cwo;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.rmi.RemoteException;

/**
 * A reader of a task's command window output stream that is told when new bytes are there.
 */
public interface NotifiableTaskReader {

    void notifyBytesAvailable(TaskCWOStreamIdentifier taskCWOStreamIdentifier) throws MJSException, RemoteException;
}
