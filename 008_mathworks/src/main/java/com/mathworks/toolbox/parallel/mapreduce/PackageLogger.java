package com.mathworks.toolbox.parallel.mapreduce;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.pctutil.logging.RootLog;

import java.util.logging.Logger;

public class PackageLogger {
	
	public final static Logger LOGGER = initializeLogger(); 
	
	
	private static Logger initializeLogger() {

		// Ensure root logging is sorted out
		RootLog.init();

		// Get and configure package logger
		final Logger local = Logger.getLogger("com.mathworks.toolbox.distcomp.mapreduce");
		local.setLevel(DistcompLevel.ALL);
		return local;
	}
	
	
	private PackageLogger() {
		// not instantiatable
	}


}
