package com.mathworks.mde.editor;

import com.mathworks.services.FileListener;

/**
 * Keeps track of the FileListener registered and the EditorViewContainer
 */
class FileListenerInfo {

    private FileListener fFileListener;   // The FileListener 
    
    /**
     * Null until setEVC is called, so getEVC can return null.
     */
    private EditorViewContainer fEvc = null; // The EVC associated with this FileListener
    
    /**
     * Set only in the constructor; there is no setter.
     */
    private String fFilename = null;
    
    /**
     * Constructor.  Initialize the FileListener.
     * @param filename the file name
     * @param fileListener the FileListener
     */
    FileListenerInfo(String filename, FileListener fileListener) {
        fFilename = filename;
        fFileListener = fileListener;
    }
    
    /**
	 * @return Returns the fFilename.
	 */
	String getFilename() {
		return fFilename;
	}
	
    /**
     * Gets the EVC associated with this FileListener
     * @return the EVC associated with this FileListener
     */
    EditorViewContainer getEVC() {
        return fEvc;
    }

    /**
     * Gets the file listener
     * @return the FileListener
     */
    FileListener getFileListener() {
        return fFileListener;
    }
    
    
    /**
     * Sets the EVC associated with this FileListener
     * @param evc the EVC to associate with this FileListener
     */
    void setEVC(EditorViewContainer evc) {
        fEvc = evc;
    }
}
