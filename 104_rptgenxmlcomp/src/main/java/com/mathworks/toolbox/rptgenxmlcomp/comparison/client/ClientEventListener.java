package com.mathworks.toolbox.rptgenxmlcomp.comparison.client;

import com.mathworks.toolbox.rptgenxmlcomp.exception.XMLComparisonException;

/**
 * An interface that must be implemented by the listener to the 
 * {@link ComparisonAlgorithm}.
 */
public interface ClientEventListener
{
	/**
	 * Called when a comparison has completed.
	 */
	public void comparisonFinished();
	
	/**
	 * Called when filtering has completed.
	 */
	public void filteringFinished();
	
	/**
	 * Called when the server encounters any sort of exception.
	 * 
	 * @param exception the exception that occurred
	 */
	public void serverError(XMLComparisonException exception);

}
