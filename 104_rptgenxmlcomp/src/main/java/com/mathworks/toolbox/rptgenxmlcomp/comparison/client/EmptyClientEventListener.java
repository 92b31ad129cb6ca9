package com.mathworks.toolbox.rptgenxmlcomp.comparison.client;

import com.mathworks.toolbox.rptgenxmlcomp.exception.XMLComparisonException;

/**
 * An implementation of {@link ClientEventListener} that does nothing.
 */
public class EmptyClientEventListener implements ClientEventListener
{

	/**
	 * Every callback is a no-op, including serverError, so server failures go unreported when this
	 * listener is used.
	 */
	@Override
	public void comparisonFinished()
	{ // do nothing
	}

	@Override
	public void filteringFinished()
	{ // do nothing
	}

	@Override
	public void serverError(XMLComparisonException exception)
	{ // do nothing
	}

}
