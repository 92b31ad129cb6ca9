package com.mathworks.toolbox.rptgenxmlcomp.dom.util;

import com.mathworks.toolbox.rptgenxmlcomp.util.LocalResources;

import java.text.MessageFormat;

import org.w3c.dom.DOMError;
import org.w3c.dom.DOMErrorHandler;
import org.w3c.dom.DOMLocator;

/**
 * Error handler for the DOM configuration parameter <code>"error-handler"</code>.
 * <p>
 * Errors reported for a document with a known URI are turned into an
 * <code>IllegalStateException</code> describing the document, the line and
 * column, and the error message.
 */
public class DOMErrorHandlerImpl implements DOMErrorHandler {

	// handle error at the location indicated
	public boolean handleError(DOMError error) {
		DOMLocator locator = error.getLocation();

		// Only errors tied to a document URI abort with an exception. Errors without a URI return
		// false, which under DOM Level 3 asks processing to stop.
		if (locator.getUri() != null) {
			// MessageFormat prints the line and column as locale numbers, so line 1234 may appear
			// as "1,234".
			String diag = MessageFormat.format(
					LocalResources.getString("exception.documentloaderror1"), //$NON-NLS-1$
					new Object[] { locator.getUri() } )
					+ "\n" + MessageFormat.format( //$NON-NLS-1$
							LocalResources.getString("exception.documentloaderror2"), //$NON-NLS-1$
							new Object[] { locator.getLineNumber(), locator.getColumnNumber() } 
						) + "\n" + error.getMessage(); //$NON-NLS-1$

			throw new IllegalStateException(diag);
		} else
			// return false to stop processing
			return false;
	}

}
