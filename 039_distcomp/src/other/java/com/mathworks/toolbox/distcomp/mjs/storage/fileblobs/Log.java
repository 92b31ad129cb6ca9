/*
 * Supplies one package-wide logger, built once when the class loads: the root log is initialized
 * first, then the package logger is set to accept all levels.
 */
package com.mathworks.toolbox.distcomp.mjs.storage.fileblobs;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility logging
 */
public final class Log {

	public static final Logger LOGGER = initializeLogger();

	private static Logger initializeLogger() {
		RootLog.init();
		Logger logger = Logger.getLogger(Log.class.getPackage().getName());
		logger.setLevel(Level.ALL);

		return logger;
	}
}
