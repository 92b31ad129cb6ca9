package com.mathworks.toolbox.control.explorer;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * Registers an action built from a <code>ResourceBundle</code> and
 * returns the previously registered action for the same key. If no
 * action is registered yet, a <code>DefaultExplorerAction</code> is
 * created for this key.
 */
public class ActionRegistry {

    /** The utilities object for message reporting etc. **/
    private ExplorerUtilities utils = ExplorerUtilities.getInstance();

    /** The registry of actions. Each key is the action name and its
	resource id joined by a colon. **/
    private Hashtable registry = new Hashtable();

    /**
     * Gets the action registered under this key. This method is
     * <code>synchronized</code> to provide thread ownership by a
     * single thread.
     */
    public synchronized MJAbstractAction get(String instance) {
	// Looks up the string exactly as given. register stores entries under "name:id", so that full
	// key must be passed here.
	return (MJAbstractAction) registry.get(instance);
    }

    /**
     * Registers an action for this name.  Return the action that it
     * created or was previously registered.  This method is
     * <code>synchronized</code> to provide thread ownership by a
     * single thread.
     */
    public synchronized MJAbstractAction register(String instance, ResourceBundle bundle) {

	// Construct the registry key from the key attributes
	String action = DefaultExplorerAction.ID_SUFFIX;
	// The id is read from the name plus "Id". For example, name "open" reads "openId", and an id
	// of "file" gives the key "open:file".
	String id = ExplorerUtilities.getString(instance+action, bundle);
	String key = instance + ":" + id;

	// Do the actual registration
	if(!registry.containsKey(key)) {
	    // Created only for the first registration of a key. Later calls with the same name and id
	    // return that instance, even with another bundle.
	    MJAbstractAction explorerAction = new DefaultExplorerAction(instance, bundle);
	    ExplorerUtilities.println("Added new action to the registry:");
	    ExplorerUtilities.println("Key   : " + instance);
	    ExplorerUtilities.println("Reg   : " + key);
	    registry.put(key,explorerAction);
	    return explorerAction;
	} else {
	    ExplorerUtilities.println("Using the existing class: " + key);
	    return (MJAbstractAction) registry.get(key);
	}
    }

    /**
     * Unregisters an action from the action registry.  This method is
     * <code>synchronized</code> to provide thread ownership by a
     * single thread.
     */
    public synchronized MJAbstractAction unregister(String instance) {
	// Like get, this uses the string as given, so only a full "name:id" key removes an entry.
	return (MJAbstractAction) registry.remove(instance);
    }
}
