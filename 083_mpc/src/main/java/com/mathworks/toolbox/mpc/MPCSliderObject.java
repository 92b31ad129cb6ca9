package com.mathworks.toolbox.mpc;

/**
 * 
 * Interface to MPC ascii string slider
 */
public interface MPCSliderObject {

	/**
	 * The value comes from the slider, in the range 0 to 100.
	 */
	public void setIntegerValue(Integer value);
	
	public void setStringValue(String value); 
	   
}
