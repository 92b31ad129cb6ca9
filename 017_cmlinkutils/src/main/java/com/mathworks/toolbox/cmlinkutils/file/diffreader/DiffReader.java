package com.mathworks.toolbox.cmlinkutils.file.diffreader;

import com.mathworks.toolbox.cmlinkutils.file.diffreader.states.DiffReaderState;
import com.mathworks.toolbox.cmlinkutils.file.diffreader.states.MineStartState;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads diffs in the conventional format produced by <code>git diff</code>, e.g.:
 * <pre>
 * <<<<<<< mine.txt
 * Changes from orig
 * =======
 * Changes from orig to origprime
 * ||||||| base_1.txt
 * Original line 
 * >>>>>>> origprime.txt
 * </pre>
 *
 * And gathers out the text from the various parts of the diff file (mine/theirs/base). The diff reader can be
 * queried to return any single version of the text that it discovers.
 *
 * Usage: push in each character as read from a stream of any diff file via 
 * {@link #add(int)} and when it returns true, <code>#getMineData()</code> (etc) contain the data
 * from the most recent conflict.
 */
public class DiffReader
{
    /**
     * Every byte added, in order; getters fall back to it when no complete conflict was parsed.
     */
    private final List<Integer> fDataRead = new ArrayList<>();
    private final List<Integer> fMineData = new ArrayList<>();
    private final List<Integer> fTheirsData = new ArrayList<>();
    private final List<Integer> fBaseData = new ArrayList<>();

    /**
     * Parsing always begins by expecting the mine marker.
     */
    private DiffReaderState fDiffReaderState = new MineStartState(this);

    /** Any subsequent usage of this instance is undefined **/
    public boolean add(int value) 
    {
        // -1 is end of stream. It is not buffered, and true makes the caller take whatever has
        // been gathered so far.
        if(value == -1)
        {
            // Returning true here is a hack to avoid residual characters being glommed onto the "tail" of the buffer.
            return true;
        }
        // Buffered before the state sees it, so the raw data includes the byte that ends a chunk.
        addReadValueToBuffer(value);

        // The state decides whether this byte completes a chunk.
        return fDiffReaderState.read(value);
    }

    /**
     * Protected so subclasses can skip raw buffering.
     */
    protected void addReadValueToBuffer(int value) 
    {
        fDataRead.add(value);
    }

    public void setBaseData(List<Integer> data) 
    {
        // Setters replace the contents by copying; the caller's list is not kept.
        fBaseData.clear();
        fBaseData.addAll(data);
    }

    public void setMineData(List<Integer> data) 
    {
        fMineData.clear();
        fMineData.addAll(data);
    }

    public void setTheirsData(List<Integer> data) 
    {
        fTheirsData.clear();
        fTheirsData.addAll(data);
    }

    public void setState(DiffReaderState diffReaderState) 
    { 
        fDiffReaderState = diffReaderState;
    }

    public List<Integer> getBaseData() 
    {
        // With a valid conflict, only that section is returned; otherwise the raw bytes pass
        // through unchanged. Either way the caller gets a copy.
        if (isDataValid())
        {
            return new ArrayList<Integer>(fBaseData);
        }
        
        return new ArrayList<Integer>(fDataRead);
    }

    public List<Integer> getMineData() 
    {
        if (isDataValid())
        {
            return new ArrayList<Integer>(fMineData);
        }
        
        return new ArrayList<Integer>(fDataRead);
    }

    public List<Integer> getTheirsData() 
    {
        if (isDataValid())
        {
            return new ArrayList<Integer>(fTheirsData);
        }

        return new ArrayList<Integer>(fDataRead);
    }

    protected boolean isDataValid() 
    {
        // Validity belongs to the current state, so it changes as states replace one another.
        return fDiffReaderState.isValid();
    }
}
