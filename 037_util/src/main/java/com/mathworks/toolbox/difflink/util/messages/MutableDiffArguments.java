package com.mathworks.toolbox.difflink.util.messages;

import java.io.File;

/**
 * A link message that contains a tuple of right and left diff file paths.
 */
public class MutableDiffArguments implements DiffArguments {
	
	private volatile File fLeftFile;
	private volatile File fRightFile;
	
	public MutableDiffArguments() {
		//Default Constructor
	}
	
	public MutableDiffArguments(File pLeftFile, File pRightFile) {
		fLeftFile = pLeftFile;
		fRightFile = pRightFile;
	}

	@Override
	public String getLeftFile() {
		// Throws NullPointerException until a left file is set. The path is made absolute here, so
		// an encoded message carries absolute paths, resolved against this process's working
		// directory.
		return fLeftFile.getAbsolutePath();
	}
	
	@Override
	public void setLeftFile(String pLeftFileName) {
		fLeftFile = new File(pLeftFileName);
	}
	
	@Override
	public void setRightFile(String pRightFileName) {
		fRightFile = new File(pRightFileName);
	}
	
	@Override
	public String getRightFile() {
		return fRightFile.getAbsolutePath();
	}
}
