/*
 * Signals that a remote host reports a different base port than the one expected locally; the
 * message names the remote port first, and both ports stay readable.
 */
package com.mathworks.toolbox.distcomp.control.serviceinfo;

public class BaseportMismatchException extends Exception {
    private int fLocalPort,fRemotePort;

    BaseportMismatchException(int localport, int remoteport) {
		super(String.format("The remote mdce service is configured to run on baseport %d\n" +
							"while we expect it to be on %d.",remoteport,localport));
		fLocalPort = localport;
		fRemotePort = remoteport;
	}

    public int getLocalPort() {
		return fLocalPort;
	}

    public int getRemotePort() {
		return fRemotePort;
	}
}
