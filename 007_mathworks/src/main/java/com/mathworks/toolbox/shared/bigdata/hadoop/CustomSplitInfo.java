package com.mathworks.toolbox.shared.bigdata.hadoop;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Hadoop input split encapsulating a custom split supplied by MATLAB.
 */
public class CustomSplitInfo extends SplitInfo {
    // Properties:
    private int fIndex          = -1;
    /**
     * Starts as an empty array, so writeFields on a default instance writes a count of zero.
     */
    private String[] fLocations = new String[0];
    /**
     * Not set by the constructor; the record reader fills it in from the job configuration at task
     * time.
     */
    private byte[] fSerializedLocationTable = null;

    /**
     * Default constructor provided for instantiation by reflection.
     */
    CustomSplitInfo() {}

    /**
     * Create a CustomSplitInfo referring to the index and locations provided.
     *
     * @param index     Index assigned to this split.
     * @param locations Locations assigned to this split.
     */
    CustomSplitInfo(int index, String[] locations) {
        fIndex = index;
        fLocations = locations;
    }

    /**
     * Get index assigned to this split.
     *
     * @return Index assigned to this split.
     */
    public int getIndex() {
        return fIndex;
    }

    /**
     * Get the serialised location table for all CustomSplitInfo of the tall array from which this split originated.
     *
     * @return The serialised location table
     */
    public byte[] getSerializedLocationTable() {
        return fSerializedLocationTable;
    }

    /**
     * Sets the serialised location table for this CustomSplitInfo.
     *
     * @param table The serialised location table for this CustomSplitInfo
     */
    void setSerializedLocationTable(byte[] table) {
        fSerializedLocationTable = table;
    }

    @Override
    public long getLength() {
        // Custom splits carry no byte length, so Hadoop sees every custom split as zero length.
        return 0;
    }

    @Override
    public String[] getLocations() {
        return fLocations;
    }

    @Override
    public SplitType getType() {
        return SplitType.CUSTOM;
    }

    @Override
    protected void readFields(DataInput in) throws IOException {
        // Must read in exactly the order writeFields writes: index, location count, each location,
        // table byte count, table bytes.
        fIndex = in.readInt();

        final int numLocations = in.readInt();
        fLocations = new String[numLocations];
        for (int i = 0; i < numLocations; i++) {
            fLocations[i] = in.readUTF();
        }

        final int numTableBytes = in.readInt();
        // A count of zero restores null, so an empty table and a missing table are the same after
        // a round trip.
        if (numTableBytes > 0) {
            fSerializedLocationTable = new byte[numTableBytes];
            in.readFully(fSerializedLocationTable);
        } else {
            fSerializedLocationTable = null;
        }
    }

    @Override
    protected void writeFields(DataOutput out) throws IOException {
        out.writeInt(fIndex);

        // First write number of locations, then write each one.
        out.writeInt(fLocations.length);
        for (final String location : fLocations) {
            // writeUTF rejects any location whose encoded form exceeds 65535 bytes.
            out.writeUTF(location);
        }

        // A null table is written as length 0 so that readFields can restore null.
        if (fSerializedLocationTable != null) {
            out.writeInt(fSerializedLocationTable.length);
            out.write(fSerializedLocationTable);
            }
        else {
            out.writeInt(0);
        }
    }
}
