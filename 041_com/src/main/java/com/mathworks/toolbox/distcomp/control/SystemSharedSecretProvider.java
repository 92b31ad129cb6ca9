/*
 * Gives the shared secret keystore path found from system properties, plus a lookup of the default
 * path that can't throw.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.mjs.security.SharedSecret;

import java.util.logging.Level;

public final class SystemSharedSecretProvider extends SharedSecretProvider {
	String getKeyStorePath() {
		return getKeystorePathFromProperties();
	}

	private static String getKeystorePathFromProperties() {
		return SharedSecret.getKeystorePathFromProperties();
	}

	/**
	 * Any Throwable is logged as a warning and turns into an empty string, so callers get a value
	 * and never an exception.
	 */
	public static String getScriptSecretDefaultPath() {
		try {
			return getKeystorePathFromProperties();
		} catch (Throwable t) {
			Log.LOGGER.log(Level.WARNING, "Failed to get default shared secret path", t);
		}
		return "";
	}
}
