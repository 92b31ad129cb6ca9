/*
 * Fans each ClientEventListener callback out to every listener in a collection, in the
 * collection's iteration order.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.client;

import com.mathworks.toolbox.rptgenxmlcomp.exception.XMLComparisonException;

import java.util.Collection;

/**
 * An implementation of {@link ClientEventListener} which delegates all calls to all of the
 * listeners placed in a given list.
 */
public class ClientEventListenerCollection implements ClientEventListener
{
	private Collection<ClientEventListener> fClientEventListeners;
	
	public ClientEventListenerCollection(
			Collection<ClientEventListener> clientEventListeners)
	{
		// The collection is stored by reference, so later additions or removals by its owner
		// change who is notified.
		fClientEventListeners = clientEventListeners;
	}

	@Override
	public void comparisonFinished()
	{
		// If a listener throws, the exception ends the loop and the remaining listeners are not
		// called.
		for (ClientEventListener listener : fClientEventListeners)
		{
			listener.comparisonFinished();
		}
	}

	@Override
	public void filteringFinished()
	{
		for (ClientEventListener listener : fClientEventListeners)
		{
			listener.filteringFinished();
		}
	}

	@Override
	public void serverError(XMLComparisonException exception)
	{
		for (ClientEventListener listener : fClientEventListeners)
		{
			listener.serverError(exception);
		}
	}

}
