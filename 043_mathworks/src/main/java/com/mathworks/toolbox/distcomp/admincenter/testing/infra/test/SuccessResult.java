package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

//
//  Creates a successful result.
//
public class SuccessResult extends Result {
	
	/**
	 * Constructor
	 */
	public SuccessResult() 
	{
		super();
		// Starts as SUCCESS; later calls can only raise the status.
		setSuccess();
	}
	

}
