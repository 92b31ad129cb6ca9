package com.mathworks.toolbox.shared.computils.file.diffreader;

import com.mathworks.toolbox.shared.computils.file.diffreader.states.DiffReaderState;
import com.mathworks.toolbox.shared.computils.file.diffreader.states.MineStartState;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to Read the Diff Content from SVN
 */
public class DiffReader {
    /**
     * Every byte seen is kept here, so an invalid segment can be returned exactly as it was read.
     */
    private final List<Integer> fDataRead;
    private final List<Integer> fMineData;
    private final List<Integer> fTheirsData;
    private final List<Integer> fBaseData;
    private final List<Integer> fLData = new ArrayList<Integer>();
    private final List<Integer> fRData = new ArrayList<Integer>();

    private DiffReaderState fDiffReaderState;

    /**
     * Creates the Diff Reader objects
     */
    public DiffReader() {
        fDataRead = new ArrayList<Integer>();
        fMineData = new ArrayList<Integer>();
        fTheirsData = new ArrayList<Integer>();
        fBaseData = new ArrayList<Integer>();

        // Each reader starts in MineStartState. The states advance it through setState and fill
        // the version lists through the setters.
        fDiffReaderState = new MineStartState(this);
    }

    /**
     * Adds the current integer value read to the content
     *
     * @param value The integer value read from the diff
     * @return true if the end of the stream was reached, otherwise the result of the current state reading the value
     */
    public boolean add(int value) {
        // -1 marks the end of the delegate stream. It ends the segment and is never stored, so
        // every list holds byte values only.
        if (value == -1) {
            return true;
        }

        // Recorded before the state sees the value, so the raw copy keeps marker bytes too.
        addReadValueToBuffer(value);
        return fDiffReaderState.read(value);
    }

    /**
     * Adds the read value to the Buffer, this will be later used if this diff is not valid
     *
     * @param value The value read from the streams
     */
    protected void addReadValueToBuffer(int value) {
        fDataRead.add(value);
    }

    /**
     * Sets the Base Data
     *
     * @param data The data read
     */
    public void setBaseData(List<Integer> data) {
        // Replaces rather than appends, so setting the data again never duplicates it.
        fBaseData.clear();
        fBaseData.addAll(data);
    }

    /**
     * Sets the Mine Data
     *
     * @param data The data read
     */
    public void setMineData(List<Integer> data) {
        fMineData.clear();
        fMineData.addAll(data);
    }

    /**
     * Sets the Theirs Data
     *
     * @param data The data read
     */
    public void setTheirsData(List<Integer> data) {
        fTheirsData.clear();
        fTheirsData.addAll(data);
    }

    /**
     * Sets the Left Data (the side before "=======" in a two-way diff)
     *
     * @param data The data read
     */
    public void setLData(List<Integer> data) {
        fLData.clear();
        fLData.addAll(data);
    }

    /**
     * Sets the Right Data (the side after "=======" in a two-way diff)
     *
     * @param data The data read
     */
    public void setRData(List<Integer> data) {
        fRData.clear();
        fRData.addAll(data);
    }

    /**
     * Gets the Left Data, or the raw data read if it is not valid diff content
     *
     * @return The list of integers read
     */
    public List<Integer> getLData() {
        return new ArrayList<Integer>(isDataValid() ? fLData : fDataRead);
    }

    /**
     * Gets the Right Data, or the raw data read if it is not valid diff content
     *
     * @return The list of integers read
     */
    public List<Integer> getRData() {
        return new ArrayList<Integer>(isDataValid() ? fRData : fDataRead);
    }

    /**
     * Sets the State of the DiffReader
     *
     * @param state The state to set
     */
    public void setState(DiffReaderState state) {
        fDiffReaderState = state;
    }

    /**
     * Gets the Base Data
     * <p></p>
     * If the data read is not valid diff content, the raw data read is returned instead.
     *
     * @return The list of integers read
     */
    public List<Integer> getBaseData() {
        if (isDataValid()) {
            // Returns a copy, so the caller's list stays intact after this reader is discarded.
            return new ArrayList<Integer>(fBaseData);
        } else {
            return new ArrayList<Integer>(fDataRead);
        }
    }

    /**
     * Gets the Mine Data
     * <p></p>
     * If the data read is not valid diff content, the raw data read is returned instead.
     *
     * @return The list of integers read
     */
    public List<Integer> getMineData() {
        if (isDataValid()) {
            return new ArrayList<Integer>(fMineData);
        } else {
            return new ArrayList<Integer>(fDataRead);
        }
    }

    /**
     * Gets the Their Data
     * <p></p>
     * If the data read is not valid diff content, the raw data read is returned instead.
     *
     * @return The list of integers read
     */
    public List<Integer> getTheirsData() {
        if (isDataValid()) {
            return new ArrayList<Integer>(fTheirsData);
        } else {
            return new ArrayList<Integer>(fDataRead);
        }
    }

    /**
     * Gets whether or not the data is valid based on the diff state
     *
     * @return true if the current state considers the data valid
     */
    protected boolean isDataValid() {
        // Validity depends entirely on the state the reader ended in.
        return fDiffReaderState.isValid();
    }
}
