/*
 * Provides the logger for this package, named after the package and set to the ALL level. Reading
 * the parent PackageInfo.LOGGER first makes sure that logger exists before this one is created.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.logging.Logger;

public final class PackageInfo {

	public static final Logger LOGGER = initializeLogger();
	
	private static Logger initializeLogger() {
		// Make sure the parent package logger is initialised first
		final Logger parentLogger = com.mathworks.toolbox.distcomp.PackageInfo.LOGGER;
		
		final String packageName = PackageInfo.class.getPackage().getName();
		final Logger logger = Logger.getLogger(packageName);
		logger.setLevel(DistcompLevel.ALL);
		return logger;
	}
}
