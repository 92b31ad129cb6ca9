package com.mathworks.toolbox.difflink.util.messages;

/**
 * A Link Message representing the id, which is assigned by the diff-link server, of a comparison
 * Such a message is used by a client to check the status of a given comparison
 */
public interface ComparisonID extends LinkMessage {

	/**
	 * @return the id of the comparison
	 */
	String getID();

    /**
     * @param pID the id of the comparison
     */
    void setID(String pID);
}
