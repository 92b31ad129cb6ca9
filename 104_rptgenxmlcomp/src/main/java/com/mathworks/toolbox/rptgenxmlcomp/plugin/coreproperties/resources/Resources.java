package com.mathworks.toolbox.rptgenxmlcomp.plugin.coreproperties.resources;

import java.net.URL;

/**
 * Helper class to load resources used by the core properties plug-in
 */
public class Resources {
	/**
	 * Constructor for the static Resources class
	 */
	private Resources() {
	}
	
	/**
	 * Returns a URL pointing to the resource with the given ID
	 * @param resourceID ID of the given resource
	 * @return URL pointing to unique resource with the given ID
	 */
	public static URL getResource(String resourceID) {
		// An ID without a leading '/' is resolved relative to this package. Returns null if no
		// resource is found.
		return Resources.class.getResource(resourceID);
	}
}
