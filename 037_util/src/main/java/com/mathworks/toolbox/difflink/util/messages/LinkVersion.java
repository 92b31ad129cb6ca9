package com.mathworks.toolbox.difflink.util.messages;

/**
 * A link message containing version information about the Diff-Link API.
 */
public interface LinkVersion extends LinkMessage {

    /**
     * @return The path to the root of the MATLAB installation
     */
	String getMatlabRoot();

	/**
	 * @param pMatlabRoot The MATLAB root path
	 */
	void setMatlabRoot(String pMatlabRoot);
	
	/**
	 * @return The current user as a string
	 */
	String getUser();
	
	/**
	 * @param pUser The current user
	 */
	void setUser(String pUser);
	
	/**
	 * @return The current display
	 */
	String getDisplay();
	
	/**
	 * @param pDisplay The current display
	 */
	void setDisplay(String pDisplay);

    /**
     * @return The major version of the Diff-Link API
     */
	String getMajorVersion();

	/**
	 * @param pMajorVersion The major version
	 *
	 * See: APIUtil.MAJOR_VERSION
	 */
	void setMajorVersion(String pMajorVersion);

    /**
     * @return The minor version of the Diff-Link API
     */
	String getMinorVersion();

	/**
	 * @param pMinorVersion The minor version
	 * 
	 * See: APIUtil.MINOR_VERSION
	 */
	void setMinorVersion(String pMinorVersion);

    /**
     * @return The instance ID of the running Diff-Link application
     */
    String getInstanceID();

    /**
     * @param pInstanceID The instance ID of the running Diff-Link application
     * 
     * See APIUtil.MATLAB_INSTANCE_ID
     */
    void setInstanceID(String pInstanceID);
}
