package com.mathworks.toolbox.parallel.mapreduce;

import java.io.File;

/**
 * An address identifying a transport mechanism and a particular endpoint on that transport
 * mechanism.
 */
public final class Endpoint {
	
	/** String representation of the endpoint. */
	private final String fString;
	
	/** Base folder. */
	private final File fBaseFolder;
	
	public Endpoint(String string, File baseFolder) {
		assert string != null;
		fString = string;
		fBaseFolder = baseFolder;
	}
	
	@Override
	public String toString() {
		return fString;
	}
	
	public File getBaseFolder() {
		return fBaseFolder;
	}
	
	public String getBaseFolderAsString() {
		return fBaseFolder != null ? fBaseFolder.getAbsolutePath() : null;
	}
	
	
}
