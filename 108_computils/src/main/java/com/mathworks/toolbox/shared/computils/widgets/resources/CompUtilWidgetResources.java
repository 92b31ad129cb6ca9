package com.mathworks.toolbox.shared.computils.widgets.resources;

import java.util.ResourceBundle;

public class CompUtilWidgetResources {
	private CompUtilWidgetResources() {
		// static methods, no construction
	}
	
    private static ResourceBundle sResourceBundle = ResourceBundle.getBundle("com.mathworks.toolbox.shared.computils.widgets.resources.RES_COMPUTIL_WIDGETS");

    /**
     * Retrieve and format String resource with arguments provided as String arguments.
     * 
     * @param res string resource key
     * @param args format arguments
     * @return res string with String arguments replacing placeholder arguments in the String
     */
    public static String getString(String res, String... args) {
    	// A missing key throws MissingResourceException. The text always goes through
    	// String.format, even without arguments, so a literal percent sign must be written as
    	// '%%'.
    	return String.format(sResourceBundle.getString(res), (Object[])args);
    }
}
