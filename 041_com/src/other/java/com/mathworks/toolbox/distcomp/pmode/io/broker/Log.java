package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Logger;

public final class Log {

	public static final Logger LOGGER = initializeLogger();

	private static Logger initializeLogger() {
		// The log object for this package; the root log is initialised first.
		RootLog.init();
		// Named after the package, so every class in this package shares one logger.
		return Logger.getLogger(Log.class.getPackage().getName());
	}
}
