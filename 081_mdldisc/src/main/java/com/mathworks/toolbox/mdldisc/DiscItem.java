/*
 * Per-block record for one tree node: identity (names, type, source block, handles), status flags
 * and the discretization settings last applied. Settings arrive through three setDiscControlParams
 * overloads that copy field by field. getDispMessage turns flags and settings into the tree label,
 * and getReportMessage turns them into an HTML fragment. Sample time, offset and critical
 * frequency each exist as a number and as a string, and a non-null string is shown instead of the
 * number.
 */
package com.mathworks.toolbox.mdldisc;

import java.util.Vector;

public class DiscItem {
	public String method = new String(MdlDisc.getString("defaultMethod"));
	public double sampleTime = 1;
	public double offset = 0;
	public double criticalFrequency = 1;
	public String strSampleTime = null;
	public String strOffset = null;
	public String strCf = null;
	public String cfUnit = new String(MdlDisc.getString("defaultUnit"));
	public String replaceWith = new String(MdlDisc.getString("defaultReplaceWith"));
	public String putInto = new String(MdlDisc.getString("defaultPutInto"));
	/**
	 * Handles start at -1; the full constructor sets only currentHandle.
	 */
	public double origHandle = -1;
	public double currentHandle = -1;
	public double previousHandle = -1;
	public double nextHandle = -1;
	/**
	 * Created only for blocks with continuous content and null otherwise.
	 */
	public Vector undoVector = null;
	public int undoIterator = 0;
	public boolean selected = false;
	public boolean isSubDiscretized = false;
	public boolean isDiscretized = false;
	public boolean hasContinuous = false;
	public boolean isDiscretizable = false;
	public boolean isPreset = false;
	public boolean isConfigurable = false;
	public boolean isInConfigurable = false;
	public String blockFullName = null;
	public String blockName = null;
	public String blockType = null;
	public String srcBlock = null;
	public int id;

	public String[] memberBlocks = null;

	// which dialog the data come from
	int whichChoice = 0;

	public DiscItem() {
	}

	public DiscItem(int id, boolean idisc, boolean cont, String blockFullName, double handle, String blockName, String blockType, String srcBlock, boolean isConfigurable, boolean isInConfigurable) {
		this.id = id;
		this.isDiscretizable = idisc;
		this.hasContinuous = cont;
		this.blockFullName = blockFullName;
		this.blockName = blockName;
		this.currentHandle = handle;
		this.blockType = blockType;
		this.srcBlock = srcBlock;
		this.isConfigurable = isConfigurable;
		this.isInConfigurable = isInConfigurable;
		// hasContinuous here is the field just assigned from cont.
		if (hasContinuous) undoVector = new Vector();
	}

	public void setDiscControlParams(String method, double sampleTime, double offset, double cf, String cfUnit, String replaceWith, String putInto, int whichChoice) {
		this.method = method;
		this.sampleTime = sampleTime;
		this.offset = offset;
		this.criticalFrequency = cf;
		this.cfUnit = cfUnit;
		this.replaceWith = replaceWith;
		this.putInto = putInto;
		this.whichChoice = whichChoice;

		this.strSampleTime = null;
		this.strOffset = null;
		this.strCf = null;
	}

	/**
	 * The numeric fields keep their previous values; the strings set here are what both messages
	 * show.
	 */
	public void setDiscControlParams(String method, String sampleTime, String offset, String cf, String cfUnit, String replaceWith, String putInto, int whichChoice) {
		this.method = method;
		this.cfUnit = cfUnit;
		this.replaceWith = replaceWith;
		this.putInto = putInto;
		this.whichChoice = whichChoice;

		this.strSampleTime = sampleTime;
		this.strOffset = offset;
		this.strCf = cf;
	}

	/**
	 * Copies every field, including null strings, so settings built by the numeric
	 * DiscControlParams constructor erase earlier string values.
	 */
	public void setDiscControlParams(DiscControlParams dcp) {
		this.method = dcp.method;
		this.sampleTime = dcp.sampleTime;
		this.offset = dcp.offset;
		this.criticalFrequency = dcp.criticalFrequency;
		this.cfUnit = dcp.cfUnit;
		this.replaceWith = dcp.replaceWith;
		this.putInto = dcp.putInto;
		this.whichChoice = dcp.whichChoice;

		this.strSampleTime = dcp.strSampleTime;
		this.strOffset = dcp.strOffset;
		this.strCf = dcp.strCf;
	}

	public String getMethod() {
		return method;
	}

	public double getSampleTime() {
		return sampleTime;
	}

	public double getOffset() {
		return offset;
	}

	public double getCriticalFrequency() {
		return criticalFrequency;
	}

	public String getCfUnit() {
		return cfUnit;
	}

	public String getReplaceWith() {
		return replaceWith;
	}


	public String getPutInto() {
		return putInto;
	}

	/**
	 * Checks run in this order. No continuous content gives "Undiscretizable" whatever the other
	 * flags say. Next comes discretized and discretizable, then sub-discretized (method and sample
	 * time without the "Discretized:" tag), then plain continuous. Otherwise the node contains
	 * continuous blocks. Example: method M, strSampleTime null and sampleTime 0.1 give "
	 * Discretized: M, 0.1".
	 */
	public String getDispMessage() {
		String prefix = " ";
		String mes;

		if (!hasContinuous) {
			mes = prefix + "Undiscretizable";
		}
		else if (isDiscretized && isDiscretizable) {
			mes = prefix + "Discretized: " + method + ", " + (strSampleTime != null ? strSampleTime : String.valueOf(sampleTime));
		}
		else if (isSubDiscretized) {
			mes = prefix + method + ", " + (strSampleTime != null ? strSampleTime : String.valueOf(sampleTime));
		}
		else if (isDiscretizable) {
			mes = prefix + "Continuous";
		}
		else {
			mes = prefix + "Contains continuous blocks";
		}
		return mes;
	}


	/**
	 * Returns null for blocks that are not discretizable, so callers must skip null. Lines are
	 * joined with "<br>" and a newline. Critical frequency and its unit are added only when the
	 * method equals "prewarp", ignoring case.
	 */
	public String getReportMessage() {
		String prefix = "";
		String mes;

		if (isDiscretizable) {
			if (isDiscretized) {
				mes = prefix + blockFullName + " was discretized using: <br>\n" +
						"Transform method: " + method + "<br>\n" +
						"Sample time: " + (strSampleTime != null ? strSampleTime : String.valueOf(sampleTime)) + "<br>\n" +
						"Offset: " + (strOffset != null ? strOffset : String.valueOf(offset));
				if (method.equalsIgnoreCase("prewarp")) mes += "<br>\n" + "Critical frequency: " + (strCf != null ? strCf : String.valueOf(criticalFrequency)) + " " + cfUnit;
			}
			else {
				mes = prefix + "Continuous block '" + blockFullName + "' was not discretized.";
			}
		}
		else {
			mes = null;
		}
		return mes;
	}
}
