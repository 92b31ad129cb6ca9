/*
 * Records an "EditValues" undo entry for one named node as an ordered list of fields, each with a
 * name, a type and a string-array value. Callers add fields with addField and read them back by
 * index, from 0 to size()-1, through the three field getters, which all use the same list order.
 */
package com.mathworks.toolbox.sl3d.editor.undo;

import java.util.ArrayList;
import java.util.List;

/**
 * A VRML undo item.
 * 
 */
public class UndoItemEditValues extends UndoItem {
	boolean fProtoField = false;
	String fNodeName;
	/**
	 * Kept in insertion order, so an index given to the getters matches the order of the addField
	 * calls.
	 */
	List<VrmlNodeFieldStore> fFields;

	/**
	 * Store the fields as a UndoItem
	 * 
	 * @param worldId
	 * @param nodeName
	 */
	public UndoItemEditValues(double worldId[], String nodeName) {
		super("EditValues", worldId);
		fNodeName = nodeName;
		fFields = new ArrayList<VrmlNodeFieldStore>();
	}

	/**
	 * Records the proto-field flag and a first field, so size() is 1 once this constructor
	 * returns.
	 */
	public UndoItemEditValues(double worldId[], boolean protoField,
			String nodeName, String fieldName, String fieldType,
			String fieldValue[]) {
		this(worldId, nodeName);
		fProtoField = protoField;
	    addField(fieldName, fieldType, fieldValue);
	}


	public void addField(String fieldName, String fieldType, String fieldValue[]) {
		fFields.add(new VrmlNodeFieldStore(fieldName, fieldType, fieldValue));
	}

	public boolean getProtoField() {
		return fProtoField;
	}

	public String getNodeName() {
		return fNodeName;
	}

	/**
	 * An index outside 0 to size()-1 makes the list throw IndexOutOfBoundsException.
	 */
	public String getFieldName(int index) {
		VrmlNodeFieldStore vrmlNodeFieldStore = fFields.get(index);
		return vrmlNodeFieldStore.getName();
	}

	public String getFieldType(int index) {
		VrmlNodeFieldStore vrmlNodeFieldStore = fFields.get(index);
		return vrmlNodeFieldStore.getType();
	}

	public String[] getFieldValue(int index) {
		VrmlNodeFieldStore vrmlNodeFieldStore = fFields.get(index);
		return vrmlNodeFieldStore.getValue();
	}

	public int size() {
		return fFields.size();
	}

	/**
	 * A simple class to hold the name, type and value of a single field.
	 */
	private class VrmlNodeFieldStore {
		String fName;
		String fType;
		String fValue[];

		public VrmlNodeFieldStore(String name, String type, String value[]) {
			fName = name;
			fType = type;
			fValue = value;
		}

		public String getName() {
			return fName;
		}

		public String getType() {
			return fType;
		}

		public String[] getValue() {
			return fValue;
		}
	}

}
