package com.mathworks.toolbox.softinstruments.daq.scope;

/** This interface is used for internal communication between ScopePane
 * objects and other objects within the DAQ Toolbox Soft Scope software.
 * It is intended that the ScopePane object is aware of the notifications
 * that take place when a ScopePane object is changed by the user through
 * the property editor, so that the object may respond as necessary.
 */

public interface ScopePanePropertyListener
{
	/**
	 * Called by ScopePane.setName after the name and header have changed, and only while the name
	 * is shown.
	 */
	public void scopePaneRenamed();
}
