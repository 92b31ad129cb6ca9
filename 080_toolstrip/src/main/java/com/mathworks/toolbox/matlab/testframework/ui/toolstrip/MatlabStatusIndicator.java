package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

/**
 * Callers depend on this interface for toolbox availability rather than on
 * MatlabStatusIndicatorImpl.
 */
public interface MatlabStatusIndicator {
	
	/**
	 * Returns true if the MATLAB Parallel Computing Toolbox is available.
	 * 
	 * @return true if the Parallel Computing Toolbox is available.
	 */
	boolean isPCTAvailable();
}
