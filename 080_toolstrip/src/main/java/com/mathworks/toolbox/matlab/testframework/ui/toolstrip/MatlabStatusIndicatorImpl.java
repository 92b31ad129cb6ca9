package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

import com.mathworks.jmi.Matlab;

import java.io.File;

public class MatlabStatusIndicatorImpl implements MatlabStatusIndicator {
	
	/**
	 * Static, so the result is shared by every instance and computed at most once per class load.
	 */
	private static boolean fHasCheckedForPCT = false;
	private static boolean fIsPCTAvailable = false;
	
	/**
	 * Returns whether or not the Parallel Computing Toolbox is present.
	 * 
	 * @return true if the PCT is available.
	 */
	public boolean isPCTAvailable() {
		if (!fHasCheckedForPCT) {
			// While MATLAB is unavailable, this returns false without caching, so a later call
			// checks again.
			if(Matlab.isMatlabAvailable()) {
				fIsPCTAvailable = isPCTInstalled();
				fHasCheckedForPCT = true;
			}
		}
		return fIsPCTAvailable;
	}
	
	// checks if the PCT resources are present
	private static boolean isPCTInstalled() {
		// Presence of this file under the MATLAB root counts as installed. The check reads no file
		// contents.
		return new File(Matlab.matlabRoot(), "toolbox/parallel/parallel/Contents.m").exists();
	}
}
