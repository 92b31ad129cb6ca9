package com.mathworks.toolbox.fixedpoint;

/**
 * Interface generated code
 *
 */
public interface FixedPointFunctionInterface {

	/**
	 * Respond to onOK events.
	 * @param code containing the code generated from the selections in the GUI.
	 */
	public abstract void onOK(String code);
	
	/**
	 * Respond to onUpdate events.
	 * There is no code associated with an onUpdate event.
	 */
	public abstract void onUpdate();
	
};
