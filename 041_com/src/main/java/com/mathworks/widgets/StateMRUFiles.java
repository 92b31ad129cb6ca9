package com.mathworks.widgets;

import com.mathworks.widgets.text.EditorPrefsAccessor;

import java.util.EventListener;
import java.util.List;
import java.util.Vector;

/*
 * This singleton class maintains a list of the most recently updated or accessed
 * file paths used for loading and saving state.
 */

public class StateMRUFiles implements EventListener {
    /**
     * Created when the class loads, so the maximum count is read from the preferences only once.
     * Later changes to the preference are not picked up.
     */
    private static StateMRUFiles sMRUFilesInstance = new StateMRUFiles();
    // Stores the filePaths - in a most recently used order.
    private List<String> fMRUFilesForState = new Vector<String>();

    private int fMaxMRUFileCount;

    // Constructor - Private to ensure singleton-ness.
    private StateMRUFiles() {
        initMRUFileMaxCount();
    }

    public static StateMRUFiles getInstance() {
        return sMRUFilesInstance;
    }

    private void initMRUFileMaxCount() {
        fMaxMRUFileCount = EditorPrefsAccessor.getCodeFoldingStateMRUFileCount();
    }

    /**
     * Get the maximum number of files configured to be used for persistence of data.
     * @return max MRU files configured.
     */
    public int getMaxMRUFileCount() {
        return fMaxMRUFileCount;
    }


    /**
     * Adds the file to most recent used list of file paths.
     */
    public boolean addFile(String absFilePath) {
        boolean isAdded = false;
        // Null and duplicate paths are ignored. A path already present is not moved to the end;
        // updateFileAsMRU does that.
        if(absFilePath != null && !containsFile(absFilePath)) {
            // The newest path goes to the end, so the oldest is always at index 0.
            isAdded = fMRUFilesForState.add(absFilePath);
            // Check for LRU file path to be dropped.
            checkAndRemoveLRU();
        }
        return isAdded;
    }

    /**
     * Removes the file from most recent used list of file paths.
     */
    public boolean removeFile(String absFilePath) {
        boolean isRemoved = false;
        if(absFilePath != null) {
            isRemoved = fMRUFilesForState.remove(absFilePath);
        }
        return isRemoved;
    }

    /**
     * Check if the file is present in list of file paths.
     */
    public boolean containsFile(String absFilePath) {
        boolean containsFile = false;
        if(absFilePath != null) {
            containsFile = fMRUFilesForState.contains(absFilePath);
        }
        return containsFile;
    }


    public void updateFileAsMRU(String absFilePath) {
        if(absFilePath != null) {
            // Remove and then add moves the path to the end whether or not it was present.
            fMRUFilesForState.remove(absFilePath);
            fMRUFilesForState.add(absFilePath);
            checkAndRemoveLRU();
        }
    }

    private String checkAndRemoveLRU() {
        String removedPath = null;
        // Only one path is dropped per call, which holds because each change grows the list by at
        // most one. For example, a maximum of 3 with [a, b, c] plus d drops a.
        if(fMRUFilesForState.size() > fMaxMRUFileCount) {
            removedPath = fMRUFilesForState.remove(0);
        }
        return removedPath;
    }
}
