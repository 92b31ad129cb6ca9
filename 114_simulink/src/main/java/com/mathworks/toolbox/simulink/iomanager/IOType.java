package com.mathworks.toolbox.simulink.iomanager;

import com.mathworks.mwt.table.LabeledImageResource;

import java.util.Vector;

// IOTYPE
//*************************************************************************************************
// PUBLIC IOType
//
// Description
// Defines a class of signal sources/viewers supported by the toolbox.
//*************************************************************************************************
public class IOType {

	// VARIABLES
	private String fType = null; // internal name of IO source/viewer

	private String fName = null; // user-friendly name of IO source/viewer

	private String fFullpath = null; // fullpath to IO source/viewer

	private String fFunction = null; // function to call

	private String fDescription = null; // description of IO source/viewer

	private String fIconString = null; // path to icon

	private String fMode = null; // selection mode (single or multiple)

	private String fPortPrefix = null; // prefix for port names

	private boolean fIsGenerator; // true if IO generator

	private LabeledImageResource fIcon = null; // the image resource used for display

	/**
	 * Registry shared by all instances. The first type created for an internal name is kept.
	 * Entries are never removed, and later duplicates are not added.
	 */
	private static Vector fAllIOTypes = new Vector(); // all supported IO types

	// IOTYPE CONSTRUCTORS
	//*********************************************************************************************
	// PUBLIC IOTYPE(String type, String name, String functionPath, String function,
	// String description, String iconPath, String selectionMode, String portPrefix,
	// boolean isGenerator)
	//
	// Inputs
	// type - The internal name of the type object
	// name - The user-friendly name of the type object
	// functionPath - The pathspec for the function
	// function - The name of the function to execute
	// description - The description of the type object
	// iconPath - The path to the icon of the type object
	// selectionMode - The selection mode ("single" or "multiple")
	// portPrefix - The prefix to use for port names
	// isGenerator - True if the type is an IO generator
	//
	// Description
	// Constructs an IOType object and adds it to an internal list of all types.
	//*********************************************************************************************
	public IOType(String type, String name, String functionPath, String function, String description, String iconPath,
			String selectionMode, String portPrefix, boolean isGenerator) {
		fType = type;
		fFullpath = functionPath;
		fFunction = function;
		// Replacement is non-overlapping: "a\n\nb" becomes "a\nb", but "\n\n\n" becomes "\n\n".
		// The description must not be null.
		fDescription = description.replaceAll("\n\n", "\n"); // collapse blank lines
		fIconString = iconPath;
		fMode = selectionMode;
		fPortPrefix = portPrefix;
		fIsGenerator = isGenerator;

		fName = name;
		fIcon = new LabeledImageResource(fIconString, fName);

		// Only add item if it is not already there.
		if (findIOType(type) == null)
			fAllIOTypes.addElement(this);
	}

	private String getType() {
		return fType;
	}

	public String getName() {
		return fName;
	}

	public String getDescription() {
		return fDescription;
	}

	public String getFunction() {
		return fFunction;
	}

	public String getFullpath() {
		return fFullpath;
	}

	public String getIconString() {
		return fIconString;
	}

	public String getPortPrefix() {
		return fPortPrefix;
	}

	public LabeledImageResource getIcon() {
		return fIcon;
	}

	/**
	 * Compared without case. A null mode throws. A mode other than "single" or "multiple" makes
	 * both this and isMultipleSelection false.
	 */
	public boolean isSingleSelection() {
		if (fMode.equalsIgnoreCase("single"))
			return true;
		else
			return false;
	}

	public boolean isMultipleSelection() {
		if (fMode.equalsIgnoreCase("multiple"))
			return true;
		else
			return false;
	}

	public boolean isGenerator() {
		return fIsGenerator;
	}

	public boolean isViewer() {
		return !fIsGenerator;
	}

	/**
	 * The live registry itself, so changes to it affect every lookup.
	 */
	public static Vector getIOTypes() {
		return fAllIOTypes;
	}

	/* return IOType (null if absent) */
	public static IOType findIOType(String type) {
		IOType result = null;
		int numTypes = fAllIOTypes.size();
		IOType curr;

		for (int i = 0; i < numTypes; i++) {
			curr = (IOType) fAllIOTypes.elementAt(i);
			if (type.compareTo(curr.getType()) == 0) {
				result = curr;
				break;
			}
		}
		return result;
	}

} /* end class IOType */
