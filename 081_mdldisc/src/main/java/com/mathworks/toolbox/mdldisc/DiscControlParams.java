/*
 * Carries one set of discretization settings from a dialog to DiscItem.setDiscControlParams. The
 * string defaults come from resource keys. The numeric defaults are sample time 1, offset 0 and
 * critical frequency 1.
 */
package com.mathworks.toolbox.mdldisc;

class DiscControlParams {
	public String method = new String(MdlDisc.getString("defaultMethod"));
	public double sampleTime = 1;
	public double offset = 0;
	public double criticalFrequency = 1;
	public String cfUnit = new String(MdlDisc.getString("defaultUnit"));
	public String replaceWith = new String(MdlDisc.getString("defaultReplaceWith"));
	public String putInto = new String(MdlDisc.getString("defaultPutInto"));

	// which dialog the data come from
	public int whichChoice = 0;

	// values given as strings instead of numbers
	public String strSampleTime = null;
	public String strOffset = null;
	public String strCf = null;

	public DiscControlParams(String method, double sampleTime, double offset, double cf, String cfUnit, String replaceWith, String putInto, int whichChoice) {
		this.method = method;
		this.sampleTime = sampleTime;
		this.offset = offset;
		this.criticalFrequency = cf;
		this.cfUnit = cfUnit;
		this.replaceWith = replaceWith;
		this.putInto = putInto;
		this.whichChoice = whichChoice;

		// The numeric constructor clears the string forms, so DiscItem reports the numbers.
		this.strSampleTime = null;
		this.strOffset = null;
		this.strCf = null;
	}

	/**
	 * Keeps the user's text in the str fields while the numeric fields stay at their defaults;
	 * DiscItem shows a non-null string in preference to its number.
	 */
	public DiscControlParams(String method, String sampleTime, String offset, String cf, String cfUnit, String replaceWith, String putInto, int whichChoice) {
		this.method = method;
		this.cfUnit = cfUnit;
		this.replaceWith = replaceWith;
		this.putInto = putInto;
		this.whichChoice = whichChoice;

		this.strSampleTime = sampleTime;
		this.strOffset = offset;
		this.strCf = cf;
	}
}
