/*
 * Uses the Excel add-in command line: returning true makes the MccWrapper constructor call
 * generateCommandLineForExcelAddin instead of generateCommandLine.
 */
package com.mathworks.toolbox.compiler.plugin;

import com.mathworks.project.api.ReadableConfiguration;
import com.mathworks.project.api.XmlReader;

import java.io.File;

public class MccWrapperForExcelAddin extends MccWrapper {
	public MccWrapperForExcelAddin(File projectFile,
			ReadableConfiguration configuration, XmlReader data) {
		super(projectFile, configuration, data);
	}

	@Override
	protected boolean runningForExcelAddin() {
		return true;
	}	
}
