/*
 * Holds one undoable action: its action label, the world id array, and a map of string attributes
 * set and read by key.
 */
package com.mathworks.toolbox.sl3d.editor.undo;

import java.util.HashMap;

public class UndoItem {
	private String fAction;
	private double fWorldId[];

	private HashMap<String, String> map = new HashMap<String, String>();

	public UndoItem(String action, double worldId[]) {
		fAction = action;
		fWorldId = worldId;
	}

	public String getAction() {
		return fAction;
	}

	public double[] getWorldId() {
		return fWorldId;
	}

	/**
	 * Returns null for a key that was never set.
	 */
	public String getAttrib(String attrib) {
		return map.get(attrib);
	}

	public void setAttrib(String key, String value) {
		map.put(key, value);
	}

}
