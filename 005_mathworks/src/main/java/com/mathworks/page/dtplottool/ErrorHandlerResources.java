/*
 * Loads the error-handler resource bundle once, on the first request, and reuses it for all later
 * message and title lookups.
 */
package com.mathworks.page.dtplottool;

import java.util.ResourceBundle;

public class ErrorHandlerResources {
	private static ResourceBundle sRes;
	
	public static ResourceBundle getBundle() {
		if (sRes == null)
			sRes = ResourceBundle.getBundle(
                "com.mathworks.page.dtplottool.resources.RES_ErrorHandler");
		return sRes;
	}

}
