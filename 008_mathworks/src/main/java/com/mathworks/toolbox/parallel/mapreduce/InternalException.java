/*
 * Unchecked wrapper that carries a checked failure as its cause.
 */
package com.mathworks.toolbox.parallel.mapreduce;

public class InternalException extends RuntimeException {

	
	public InternalException(Throwable t) {
		super(t);
	}
	
	
}
