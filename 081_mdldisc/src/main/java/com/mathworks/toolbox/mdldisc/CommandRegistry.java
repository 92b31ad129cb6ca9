/*
 * Keeps two static tables shared by the whole process: actions keyed by command string, and arrays
 * of UI tools keyed by an action's ACTION_NAME value. One shared listener is attached to every
 * registered action. When an action's enabled, state or Name property changes, that change is
 * copied to each tool filed under the action's name. Tools must be registered under that same
 * string, or updates never reach them.
 */
package com.mathworks.toolbox.mdldisc;

import com.mathworks.mwswing.MJMenuItem;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.Action;

class CommandRegistry implements PropertyChangeListener {
	/**
	 * Maps command string to Action; registering the same key again replaces the table entry.
	 */
	private static Hashtable cmds = new Hashtable();
	/**
	 * Maps action name to Object[] of tools; each registerTool copies the array one slot longer,
	 * so a tool registered twice appears twice.
	 */
	private static Hashtable tools = new Hashtable();


	private static CommandRegistry listener = new CommandRegistry();


	public static void registerAction(String cmd, Action act) {
		cmds.put(cmd, act);
		act.addPropertyChangeListener(listener);
	}

	public static DiscAction lookUp(String cmd) {
		return (DiscAction)cmds.get(cmd);
	}

	public static void registerTool(String actionName, Object tool) {
		Object[] oArray = lookUpTool(actionName);
		Object[] newArray;

		if (oArray == null) {
			newArray = new Object[1];
			newArray[0] = tool;
		} else {
			newArray = new Object[oArray.length + 1];
			System.arraycopy(oArray, 0, newArray, 0, oArray.length);
			newArray[oArray.length] = tool;
		}
		tools.put(actionName, newArray);
	}

	public static Object[] lookUpTool(String actionName) {
		Object o = tools.get(actionName);

		if (o == null) {
			return null;
		} else {
			return (Object[])o;
		}
	}

	public static Enumeration getToolKeys() {
		// Enumerates the keys of cmds, not of the tools table.
		return cmds.keys();
	}


	public void propertyChange(PropertyChangeEvent evt) {
		// based on action, perform various bookkeeping
		String property = evt.getPropertyName();
		// Every registered action must be a DiscAction holding an ACTION_NAME string, since the
		// event source is cast to both.
		String actionName = (String)((DiscAction)evt.getSource()).getValue(DiscAction.ACTION_NAME);
		Object value = evt.getNewValue();
		Object tool;
		Object[] toolArray = lookUpTool(actionName);

		if (toolArray == null) {
			return;
		}

		for (int i = 0; i < toolArray.length; i++) {
			tool = toolArray[i];

			// "enabled" casts every tool to Component and "state" casts to AbstractButton. Other
			// tool types throw ClassCastException here. "Name" only updates menu items.
			if (property.equals("enabled")) {
				((Component)tool).setEnabled(((Boolean)value).booleanValue());
			} else if (property.equals("state")) {
				((AbstractButton)tool).setSelected(((Boolean)value).booleanValue());
			} else if (property.equals("Name") && tool instanceof MJMenuItem) {
				((MJMenuItem)tool).setText((String)value);
			}
		}
	}

	/** getAction -- instantiate an action by class name */

	static public DiscAction getAction(String className) {
		DiscAction a = null;
		Object o;

		try {
			// Needs a public no-argument constructor. A missing class, an abstract class or an
			// inaccessible constructor prints a message and returns null. A class that is not a
			// DiscAction throws ClassCastException at the cast below.
			o = Class.forName(className).newInstance();
		} catch (ClassNotFoundException e) {
			System.err.println("No such class " + className);
			return a;
		} catch (InstantiationException e) {
			System.err.println("Error instantiating " + className);
			return a;
		} catch (IllegalAccessException e) {
			System.err.println("Error accessing " + className);
			return a;
		}
		a = (DiscAction)o;
		return a;
	}

}
