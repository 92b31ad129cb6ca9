/*
 * Exception thrown when peer messaging fails to start, carrying a message and cause.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

public final class CouldNotStartException
	extends PeerException {
		CouldNotStartException( 	final String message ,
							   		final Throwable cause ) {
			super( message , cause );
		}
}
