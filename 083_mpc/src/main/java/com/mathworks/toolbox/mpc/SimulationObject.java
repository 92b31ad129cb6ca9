/*
 * Declares one no-argument method, runSimulation, for implementors to provide.
 */
package com.mathworks.toolbox.mpc;

public interface SimulationObject {

	public void runSimulation();
	
}
