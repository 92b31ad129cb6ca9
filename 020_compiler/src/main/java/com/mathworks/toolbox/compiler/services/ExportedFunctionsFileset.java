package com.mathworks.toolbox.compiler.services;

import com.mathworks.project.impl.model.Configuration;

import java.io.File;
import java.util.Set;

/**
 * Edits a configuration's exported functions, kept in its "fileset.exports" file set. Each string
 * is taken as a file path.
 */
public interface ExportedFunctionsFileset {

	/**
	 * Adds a File to the "fileset.exports" file set
	 */
	public void addExportedFunction(final Configuration configuration, final String... functions);

	/**
	 * Removes a file from the "fileset.exports" file set
	 */
	public void removeExportedFunction(final Configuration configuration, final String... functions);

	/**
	 * Retrieves the files in the "fileset.exports" file list
	 */
	public Set<File> getExportedFunctions(final Configuration configuration);

}
