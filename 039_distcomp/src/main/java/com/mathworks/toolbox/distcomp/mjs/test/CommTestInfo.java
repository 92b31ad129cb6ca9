package com.mathworks.toolbox.distcomp.mjs.test;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * Interface to the class that contains the data to be tested with the
 * testCommunication method once it arrives in the Java VM in the remote
 * collaborator.
 */
public interface CommTestInfo
    extends Serializable
{
    /**
     * Report success by returning or report failure by throwing an exception.
     *
     * @throws MJSException
     * @throws RemoteException
     */
    public void testCommunication()
        throws RemoteException, MJSException;
}
