package com.mathworks.beans.editors;

import java.util.HashMap;
import java.util.Map;

/**
 * Constructs a class used to relate design-time GUI values. It consists of
 * an internal hashtable, and associated setting and getting methods.
 **/
public final class EditorContext {
	private final Map<String, Object> fValues = new HashMap<String, Object>();

	/** Set the value under the specified name */
	public synchronized void setValue(String name, Object value) {
		if (name == null) {
			throw new IllegalArgumentException("Argument name must not be null");
		}
		// Names are folded to lower case, so "Width" and "width" share one entry and the later
		// call replaces the earlier value; null values are stored.
		fValues.put(name.toLowerCase(), value);
	}

	/** Returns <code>true</code> if the context has the specified value. */
	public synchronized boolean hasValue(String name) {
		if (name == null) {
			return false;
		}
		return fValues.containsKey(name.toLowerCase());
	}

	/** Return the value for the specified name in this context. */
	public synchronized Object getValue(String name) {
		// A null name never matches, and a stored null also reads back as null, so only hasValue
		// tells them apart.
		if (name == null) {
			return null;
		}
		return fValues.get(name.toLowerCase());
	}

	/** Clear the context. */
	public synchronized void clear() {
		fValues.clear();
	}

	@Override
	public synchronized String toString() {
		return fValues.toString();
	}

}
