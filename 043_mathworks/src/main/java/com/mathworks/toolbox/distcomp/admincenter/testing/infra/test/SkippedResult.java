package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

/**
 * Status is SKIPPED from construction, and toString shows the reason.
 */
public class SkippedResult extends Result {
	
	/**
	 * Constructor
	 * @param reason The reason why the Test was skipped. This message is presented to the user in 
	 * the UI.
	 */
	public SkippedResult(String reason)
	{
		super();
		setSkipped(reason);
	}
	
}
