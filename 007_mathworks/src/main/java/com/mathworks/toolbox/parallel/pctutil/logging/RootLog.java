package com.mathworks.toolbox.parallel.pctutil.logging;

import java.util.logging.Logger;

/**
 * The root Mathworks.Compute log. Other components --- Scheduler, Worker, etc ---
 * should add appenders to it as appropriate.
 */
public final class RootLog {

	/**
	 * The root Mathworks.Compute log. Other components --- Scheduler, Worker,
	 * etc --- should add appenders to it as appropriate.
	 */
	public static final Logger LOG = initializeLogger();
	
	/**
	 * Force the initialization of this class and {@link #LOG}.
	 * @return the root Mathworks.Compute log.
	 */
	public static Logger init() {
		return LOG;
	}

	/** Never construct me. */
	private RootLog() {
	}

	/**
	 * @return The logger
	 */
	private static Logger initializeLogger() {
		final Logger log = Logger.getLogger("com.mathworks.toolbox.distcomp");
		// Records are not passed up to the parent handlers. Only the handlers added to this logger
		// receive them.
		log.setUseParentHandlers(false);
		// The logger lets everything through down to FINEST's value, so each handler's own level
		// does the filtering.
		log.setLevel( DistcompLevel.SIX );
		return log;
	}
}
