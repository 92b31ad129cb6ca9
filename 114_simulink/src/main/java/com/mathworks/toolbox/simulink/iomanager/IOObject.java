package com.mathworks.toolbox.simulink.iomanager;

import com.mathworks.mwt.table.LabeledImageResource;

import java.util.ResourceBundle;

// IOOBJECT
//*************************************************************************************************
// PUBLIC IOObject
//
// Description
// Defines a class of signal sources/viewers running in the model.
//*************************************************************************************************
public class IOObject {

	// VARIABLES
	private IOType fIOType = null; // type of IO object

	private String fName = null; // user-defined name

	private double fHandle = -1; // double representation of block handle

	private int fNumPorts = -1; // number of IO ports

	private boolean fNumPortsChangeable = false; // is number of ports changeable?

	/**
	 * Kept apart from the type's own flag. isGenerator and isViewer print an error on a mismatch
	 * but still return this value.
	 */
	private boolean fIsGenerator; // true if IO generator

	/**
	 * One icon shared by every object that has no IOType.
	 */
	private static LabeledImageResource fDefaultIcon = new LabeledImageResource(
			"/com/mathworks/toolbox/simulink/iomanager/resources/block.gif", "IOObject");

	/**
	 * Loaded when the class is initialised. A missing bundle makes class loading fail.
	 */
	private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.iomanager.resources.RES_IOManager");

	// Constructor
	public IOObject(IOType type, String name, double handle, int numPorts, boolean numPortsChangeable,
			boolean isGenerator) {
		fIOType = type;
		fName = name;
		fHandle = handle;
		fNumPorts = numPorts;
		fNumPortsChangeable = numPortsChangeable;
		fIsGenerator = isGenerator;
	}

	public IOType getIOType() {
		return fIOType;
	}

	public String getName() {
		return fName;
	}

	public void setName(String value) {
		fName = value;
	}

	public double getHandle() {
		return fHandle;
	}

	// The IO icon defined by the IOType if available, otherwise the default icon.
	public LabeledImageResource getIcon() {
		if (fIOType != null)
			return fIOType.getIcon();
		else
			return fDefaultIcon;
	}

	public int getNumPorts() {
		return fNumPorts;
	}

	public void setNumPorts(int value) {
		fNumPorts = value;
	}

	// The IO function defined by the IOType if available, otherwise "sigandscopemgr".
	public String getFunction() {
		if (fIOType != null)
			return fIOType.getFunction();
		else
			return "sigandscopemgr";
	}

	// The port prefix defined by the IOType if available, otherwise the default from the resource bundle.
	public String getPortPrefix() {
		if (fIOType != null)
			return fIOType.getPortPrefix();
		else
			return sRes.getString("default.portPrefix");
	}

	/**
	 * False when there is no IOType.
	 */
	public boolean isMultipleSelection() {
		boolean result = false;
		if (fIOType != null)
			result = fIOType.isMultipleSelection();
		return result;
	}

	public boolean isGenerator() {
		if (fIOType != null)
			if (fIOType.isGenerator() != fIsGenerator)
				System.out.println(sRes.getString("default.objectError"));
		return fIsGenerator;
	}

	public boolean isViewer() {
		if (fIOType != null)
			if (fIOType.isViewer() != !fIsGenerator)
				System.out.println(sRes.getString("default.objectError"));
		return !fIsGenerator;
	}

	public boolean isNumPortsChangeable() {
		return fNumPortsChangeable;
	}

} /* end class IOObject */
