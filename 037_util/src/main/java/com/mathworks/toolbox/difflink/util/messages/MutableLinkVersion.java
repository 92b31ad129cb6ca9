/*
 * Stores the fields of a version message as strings: major and minor version, MATLAB root,
 * instance id, user and display. Each field has its own getter and setter, and each is set and
 * read independently. The no-argument constructor leaves every field null until its setter runs.
 * The fields are volatile, so a value set on one thread can be read on another without locking.
 */
package com.mathworks.toolbox.difflink.util.messages;

/**
 * A link message containing version information about the Diff-Link API.
 */
public class MutableLinkVersion implements LinkVersion {

	private volatile String fMajorVersion;
	private volatile String fMinorVersion;
	private volatile String fMatlabRoot;
	private volatile String fInstanceID;
	private volatile String fUser;
	private volatile String fDisplay;

	public MutableLinkVersion() {
		// default constructor
	}

	@Override
	public String getMatlabRoot() {
		return fMatlabRoot;
	}

	@Override
	public void setMatlabRoot(String pMatlabRoot) {
		fMatlabRoot = pMatlabRoot;
	}
	
	@Override
	public String getUser() {
		return fUser;
	}
	
	@Override
	public void setUser(String pUser) {
		fUser = pUser;
	}
	
	@Override
	public String getDisplay() {
		return fDisplay;
	}
	
	@Override
	public void setDisplay(String pDisplay) {
		fDisplay = pDisplay;
	}
	
	@Override
	public String getMajorVersion() {
		return fMajorVersion;
	}

	@Override
	public void setMajorVersion(String pMajorVersion) {
		fMajorVersion = pMajorVersion;
	}

	@Override
	public String getMinorVersion() {
		return fMinorVersion;
	}

	@Override
	public void setMinorVersion(String pMinorVersion) {
		fMinorVersion = pMinorVersion;
	}

    @Override
    public String getInstanceID() {
        return fInstanceID;
    }

    @Override
    public void setInstanceID(String pInstanceID) {
        fInstanceID = pInstanceID;
    }

}
