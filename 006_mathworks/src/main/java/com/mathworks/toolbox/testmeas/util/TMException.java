/*
 * Checked exception whose message is the description given at construction; it also implements
 * MatlabErrorException.
 */
package com.mathworks.toolbox.testmeas.util;

import com.mathworks.jmi.MatlabErrorException;

/**
 * Generic TM Exception
 */
public class TMException extends java.lang.Exception implements MatlabErrorException {
private String	message;
	
	public TMException(String strDescription) {
		message = strDescription;
	}
	
	/**
	 * Returns the stored field, because the implicit super() call leaves Throwable's own message
	 * null.
	 */
	public String getMessage() {
		return message;
	}

}
