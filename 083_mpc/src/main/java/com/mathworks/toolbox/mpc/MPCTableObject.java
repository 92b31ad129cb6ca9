/*
 * Receives cell edits and row selections, called by name through MLthread with one-based indices.
 */
package com.mathworks.toolbox.mpc;

/**
 * 
 * Interface to MPC table
 */
public interface MPCTableObject {

	public void setCellDataAt(Object data, Object trowIndex, Object tcolIndex);
	
	public void setSelectedRow(Object newSelectedRow);
	  
}
