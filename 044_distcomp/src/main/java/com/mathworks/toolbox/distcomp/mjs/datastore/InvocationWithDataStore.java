package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.rmi.RemoteException;

/**
 * An invocation that may access the data store. This class should be extended
 * by a class that wants to give access to the data store from within its 
 * invoke method.
 * 
 * @param <T> the type of the object returned after calling the invoke method
 */
public abstract class InvocationWithDataStore<T> {

	// The local data store reference
	private DataStore fDataStore;
	
	
	public InvocationWithDataStore() {}
	
	/**
	 * Set the data store that this class can use.
	 * @param dataStore a reference to the data store.
	 */
	public void setDataStore(DataStore dataStore) {
		// Until this is called, getDataStore returns null.
		fDataStore = dataStore;
	}

	/**
	 * Returns the data store.
	 * @return a handle to the data store, may be null if there
	 * is no available data store
	 */
	public DataStore getDataStore() {
		// invoke implementations must handle null here when no data store has been set.
		return fDataStore;
	}

    /** 
     * Performs the invocation and returns its result.
     */
    public abstract T invoke() throws RemoteException, MJSException;
	

	
}
