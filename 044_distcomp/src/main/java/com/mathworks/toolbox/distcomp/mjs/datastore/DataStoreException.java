package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

/**
 * Signals general error with the data store service,
 * either on the server side or locally.
 * 
 * 
 */
public class DataStoreException extends MJSException {
	
	/**
	 * Create new exception.
	 * @param message the exception message
	 */
	public DataStoreException(String message) {
		super(message);
	}
	
	/**
	 * Creates a new exception with the specified message and cause.
	 * @param message the exception message
	 * @param cause the cause for this exception
	 */
	public DataStoreException(String message, Throwable cause) {
		// Keeps the cause, so the underlying server-side or local failure stays visible with this
		// exception.
		super(message, cause);
	}
	
}
