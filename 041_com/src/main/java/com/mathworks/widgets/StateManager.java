package com.mathworks.widgets;

import com.mathworks.widgets.text.STPInterface;

import org.w3c.dom.Node;

/*
 * This interface have the APIs for saving and loading state of a particular
 * module from External Storage and also from in-memory STP specific states.
 * This is the job of an implemented class to implement the methods of this interface
 * for their own implementation and persistence.
 * The Interface supports the following.
 *
 * Loading of the state to STP local memory from external sources.
 * Updating the state of current internal STP memory to external storage.
 * Clearing the current internal state of STP from memory.
 * Cleanup of state.
 *
 */
public interface StateManager {

	/**
	 * Loads State from external storage to in memory state.
	 * @param filePath the File for which the state needs to be loaded.
	 * @param stateNode the Node holding the state to load.
	 */
	void loadState(String filePath, Node stateNode);

	/**
	 * Saves the State of the STP modified since the last persistence of state.
	 * @param stpInterface the STP whose state is to be saved.
	 * @param parentNode the parent Node under which the State in generated in proper
     *                   format.
	 * @return the Node with state saved state of the module.
	 */
	Node saveState(STPInterface stpInterface, Node parentNode);

	/**
	 * Updates the current STP state to any other managers who might be referencing through
     * an external class or interface. The update of Document to local memory is upto the other
     * Managers not this base class.
	 * @param stpInterface the STP whose state is to be updated.
	 */
	void updateState(STPInterface stpInterface);


	/**
	 * Cleanup of the in-memory state which are dependent on the lifetime of an STP Instance.
	 * @param stpInterface the STP for which the cleanup needs to be done.
	 */
	void cleanup(STPInterface stpInterface);

	/**
	 * Clears the in-memory State stored by the managers for a file.
	 * @param filePath File for which the state needs to be cleared.
	 */
	void clearState(String filePath);

}
