package com.mathworks.toolbox.coder.report.trace;

import java.util.LinkedList;
import java.util.List;

//-----------------------------------------------------------------------
public final class TraceLocation
//-----------------------------------------------------------------------
{
    // Which file id this location is in.
    private int fFileIndex;
    
    // Unique id for this location.
    private int fLocationId;
    
    // Character offset into the file of the start of the traceable chunk.
    private int fStart;
    
    // Character offset into the file of the end (i.e., first character
    // outside of the traceable chunk).
    private int fEnd;
    
    // Line on which the traceable chunk starts.
    private int fStartLine;
    
    // Line on which the traceable chunk ends.
    private int fEndLine;
    
    // Whether this location is visible to the user.
    private boolean fUserVisible;
    
    // List of trace ids associated with this location.
    private List<Integer> fTraces = new LinkedList<Integer>();
    
    // Text for reports.
    private String fText;
    
    //-----------------------------------------------------------------------
    public TraceLocation(int locationId)
    //-----------------------------------------------------------------------
    {
        // Only the id is set; other offsets and lines stay 0, visibility false, text null and the
        // trace list empty until the setters run.
        fLocationId = locationId;
    }

    //-----------------------------------------------------------------------
    public TraceLocation()
    //-----------------------------------------------------------------------
    {
    }
    
    /**
     * @return The fileIndex.
     */
    public int getFileIndex() {
        return fFileIndex;
    }
    
    /**
     * @param fileIndex The fileIndex to set.
     */
    public void setFileIndex(int fileIndex) {
        fFileIndex = fileIndex;
    }
    
    /**
     * @return The locationId.
     */
    public int getLocationId() {
        return fLocationId;
    }
    
    /**
     * @param locationId The locationId to set.
     */
    public void setLocationId(int locationId) {
        fLocationId = locationId;
    }
    
    /**
     * @return The start.
     */
    public int getStart() {
        return fStart;
    }
    
    /**
     * @param start The start to set.
     */
    public void setStart(int start) {
        fStart = start;
    }

    /**
     * @return The end.
     */
    public int getEnd() {
        return fEnd;
    }
    
    /**
     * @param end The end to set.
     */
    public void setEnd(int end) {
        // End is exclusive, so the chunk spans end - start characters: start 10, end 14 covers 4.
        // Nothing here checks that end is at least start.
        fEnd = end;
    }

    /**
     * @return the startLine
     */
    public int getStartLine() {
        return fStartLine;
    }

    /**
     * @param startLine the startLine to set
     */
    public void setStartLine(int startLine) {
        fStartLine = startLine;
    }

    /**
     * @return the endLine
     */
    public int getEndLine() {
        return fEndLine;
    }

    /**
     * @param endLine the endLine to set
     */
    public void setEndLine(int endLine) {
        fEndLine = endLine;
    }

    /**
     * @return the userVisible
     */
    public boolean isUserVisible() {
        return fUserVisible;
    }

    /**
     * @param userVisible the userVisible to set
     */
    public void setUserVisible(boolean userVisible) {
        fUserVisible = userVisible;
    }

    /**
     * @return The traces.
     */
    public List<Integer> getTraces() {
        // Returns the stored list itself, so adding or removing ids through it changes this
        // location.
        return fTraces;
    }
    
    /**
     * @param traces The traces to set.
     */
    public void setTraces(List<Integer> traces) {
        // Keeps the given list by reference; passing null makes getTraces return null instead of
        // an empty list.
        fTraces = traces;
    }
    
    public String getText() {
        return fText;
    }
    
    public void setText(String info) {
        fText = info;
    }

}
