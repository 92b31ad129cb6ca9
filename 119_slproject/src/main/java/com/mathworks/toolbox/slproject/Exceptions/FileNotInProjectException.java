/*
 * Project exception whose resource message names the file given to the constructor.
 */
package com.mathworks.toolbox.slproject.Exceptions;

import java.io.File;

public class FileNotInProjectException extends CoreProjectException
{
	public FileNotInProjectException(File file)
	{
		super("exception.file.notInProject", file);
	}
}
