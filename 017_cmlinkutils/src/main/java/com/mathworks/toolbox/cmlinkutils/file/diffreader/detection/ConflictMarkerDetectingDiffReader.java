package com.mathworks.toolbox.cmlinkutils.file.diffreader.detection;

import com.mathworks.toolbox.cmlinkutils.file.diffreader.DiffReader;

import java.util.List;

/**
 * A {@link DiffReader} subclass capable of detecting the existence of a diff.
 */
public class ConflictMarkerDetectingDiffReader extends DiffReader
{
    /**
     * Set once a base section is seen and never reset for this instance.
     */
    private volatile boolean fIsBaseDataPresent = false;
    
    public ConflictMarkerDetectingDiffReader()
    {
        super();
    }

    /**
     * Nothing is buffered and the setters keep no data, so every getter on this reader returns an
     * empty list.
     */
    @Override
    protected void addReadValueToBuffer(int value)
    {
        // Do nothing, only give the state machine values
    }

    @Override
    public void setMineData(List<Integer> data)
    {
        // We're not concerned with the actual data, just that available
    }

    @Override
    public void setTheirsData(List<Integer> data)
    {
        // We're not concerned with the actual data, just that available
    }

    /**
     * Only the flag is kept; the base text itself is dropped.
     */
    @Override
    public void setBaseData(List<Integer> data)
    {
        /**
         * We're not concerned with the base data, just that it's available.  But we do want to flag
         * that it was seen. 
         */
        fIsBaseDataPresent = true;
    }
    
    /**
     * Exposes the method that decides if a "conflict" was present without leaking information about
     * the buffers themselves.
     */
    public boolean wasConflictDetected() 
    {
        // Delegates to the current state's validity.
        return isDataValid();
    }

    public boolean wasBaseDataDetected() 
    {
        return fIsBaseDataPresent;
    }
}
