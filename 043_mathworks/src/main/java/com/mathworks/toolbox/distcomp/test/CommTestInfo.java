package com.mathworks.toolbox.distcomp.test;

import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * Used as the parameter for 2-way communication tests. Instances of this class
 * implementing the {@link #testCommunication} method will be created in the
 * client, and sent to a job manager, which will call their
 * {@code testCommunication} methods.
 *
 */
public interface CommTestInfo extends Serializable {

	/**
	 * When this method is called on this object in a remote process, it
	 * indicates that a communication test has succeeded.
	 *
	 * @throws RemoteException
	 *             if communication with the remote process fails.
	 */
	public void testCommunication() throws RemoteException;
}
