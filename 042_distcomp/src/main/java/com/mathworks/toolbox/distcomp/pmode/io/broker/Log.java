/*
 * Provides one package-wide java.util.logging logger for the broker code, created when the class
 * loads and set to accept records at every level.
 */
package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.io.PackageInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class Log {
	public static final Logger LOGGER = initializeLogger();

	private static Logger initializeLogger() {
		// Makes sure the parent package logger is initialized first.
		Logger packageLogger = PackageInfo.LOGGER;
		Logger logger = Logger.getLogger(Log.class.getPackage().getName());
		logger.setLevel(Level.ALL);
		return logger;
	}
}
