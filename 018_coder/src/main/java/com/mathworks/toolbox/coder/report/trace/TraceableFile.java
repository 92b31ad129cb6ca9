package com.mathworks.toolbox.coder.report.trace;

import java.util.LinkedList;
import java.util.List;

//-----------------------------------------------------------------------
public final class TraceableFile
//-----------------------------------------------------------------------
{
    public static enum FileType {
        MODEL,
        CODE
    };
    
    // Unique id for this file.
    private int fFileId;
    
    // Path of this file.
    private String fPath;
    
    // Type of this file.
    private FileType fFileType;
    
    // List of location ids associated with this file.
    private List<Integer> fLocationIds = new LinkedList<Integer>();
    
    /**
     * The location id list starts empty; path and type are stored as given, with no null check.
     */
    public TraceableFile(int fileId, String path, FileType fileType) {
        this.fFileId = fileId;
        this.fPath = path;
        this.fFileType = fileType;
    }

    /**
     * Leaves the id 0 and path and type null until the setters run.
     */
    public TraceableFile() {
    }
    
    /**
     * @return The fileId.
     */
    public int getFileId() {
        return fFileId;
    }
    
    /**
     * @param fileId The fileId to set.
     */
    public void setFileId(int fileId) {
        fFileId = fileId;
    }
    
    /**
     * @return The file type.
     */
    public FileType getFileType() {
        return fFileType;
    }
    
    /**
     * @param fileType The fileType to set.
     */
    public void setFileType(FileType fileType) {
        fFileType = fileType;
    }

    /**
     * @return The location ids.
     */
    public List<Integer> getLocationIds() {
        // Returns the stored list itself, so callers' changes show up in this file.
        return fLocationIds;
    }
    
    /**
     * @param locationIds The locationIds to set.
     */
    public void setLocationIds(List<Integer> locationIds) {
        // Keeps the given list by reference; null here makes getLocationIds return null.
        fLocationIds = locationIds;
    }
    
    public String getPath() {
        return fPath;
    }
    
    public void setPath(String path) {
        fPath = path;
    }
}
