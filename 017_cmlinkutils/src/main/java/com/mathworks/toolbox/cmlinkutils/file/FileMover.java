/*
 * Moves a file from one location to another, throwing FileException when it cannot.
 */
package com.mathworks.toolbox.cmlinkutils.file;

import com.mathworks.toolbox.shared.computils.file.resources.FileException;

import java.io.File;

public interface FileMover {
	
	public void moveFile(final File originalLocation, final File newLocation) throws FileException;

}
