/*
 * Connection failure whose message is the given text placed into the localized
 * exception.connectionexception resource string.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.client;

import com.mathworks.toolbox.rptgenxmlcomp.exception.XMLComparisonException;
import com.mathworks.toolbox.rptgenxmlcomp.gui.ResourceManager;

public class XMLCompConnectionException extends XMLComparisonException
{

	public XMLCompConnectionException(String message)
	{
		super(ResourceManager.format("exception.connectionexception", message));
	}

}
