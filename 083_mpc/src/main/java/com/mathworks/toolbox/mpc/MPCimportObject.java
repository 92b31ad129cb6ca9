/*
 * Declares the callback that receives the import dialog's string messages.
 */
package com.mathworks.toolbox.mpc;

import com.mathworks.jmi.bean.UDDObject;

public interface MPCimportObject {

	public void javasend(String in0, String in1, UDDObject in2);
	
}
