/*
 * Reads and writes named string variables through native methods, loading the native library
 * lazily so each public call first makes sure it is present.
 */
package com.mathworks.toolbox.parallel.mapreduce;

public final class EnvironmentManipulation {
	
	
	private static boolean initialized = false;

	
	/**
	 * Synchronized so that concurrent first calls load the library only once.
	 */
	public synchronized static void initializeNativeLibrary() {
		if (! initialized) {
			System.loadLibrary("nativepairsocket");
			initialized = true;
		}
	}


	public static String getVariable(String name) {
		initializeNativeLibrary();
		return doGetVariable(name);
	}


	public static void setVariable(String name, String value) {
		initializeNativeLibrary();
		doSetVariable(name, value);
	}


	private static native String doGetVariable(String name);


	private static native void doSetVariable(String name, String value);


}
