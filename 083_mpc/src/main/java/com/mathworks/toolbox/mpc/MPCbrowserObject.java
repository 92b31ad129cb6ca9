package com.mathworks.toolbox.mpc;

/**
 * interface for the MPC browser object
 */
public interface MPCbrowserObject {

	/**
	 * Send two strings to the browser object.
	 * @param str1 first string
	 * @param str2 second string
	 */
	public void javasend(String str1, String str2);
	   
}
