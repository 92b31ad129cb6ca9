package com.mathworks.toolbox.difflink.util.messages;

/**
 * A link message that contains a tuple of right and left diff file paths.
 */
public interface DiffArguments extends LinkMessage {

    /**
     * @return String representation of the left file path
     */
	String getLeftFile();

	/**
	 * @param pLeftFileName, the new left file path
	 */
	void setLeftFile(String pLeftFileName);
	
	/**
	 * @param pRightFileName, the new right file path
	 */
	void setRightFile(String pRightFileName);

	/**
	 * @return String representation of the right file path
	 */
	String getRightFile();
}
