/*
 * Abstract checked base for peer-messaging exceptions, built from a message and optional cause.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

public abstract class PeerException
	extends Exception {
		PeerException( final String message ) {
			super( message );
		}

		PeerException( final String message ,
				   	   final Throwable cause ) {
			super( message , cause );
		}
}
