/*
 * Holds the server-assigned id of a comparison as a message; the no-argument constructor leaves
 * the id null until setID runs, and equality and hashing depend on the id alone.
 */
package com.mathworks.toolbox.difflink.util.messages;

public class MutableComparisonID implements ComparisonID{

	private volatile String fID;
	
	public MutableComparisonID() {
		//Default Constructor
	}
	
	public MutableComparisonID(String pID) {
		fID=pID;
	}
	
	@Override
	public String getID() {
		return fID;
	}
	
	@Override
	public void setID(String pID) {
		fID=pID;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null || getClass() != other.getClass()) {
			return false;
		}
		MutableComparisonID otherComparison = (MutableComparisonID) other;
		// Two instances whose ids are both null count as equal, which matches hashCode returning 0
		// for a null id.
		if (fID == null) {
		    return otherComparison.fID == null;
		} else {
			return fID.equals(otherComparison.fID);
		}
	}
	
	@Override
	public int hashCode() {
		return (fID != null) ? fID.hashCode() : 0;
	}
	
}
