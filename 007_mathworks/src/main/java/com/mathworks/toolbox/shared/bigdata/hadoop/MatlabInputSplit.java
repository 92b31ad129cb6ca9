package com.mathworks.toolbox.shared.bigdata.hadoop;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.io.Writable;
import org.apache.hadoop.mapreduce.InputSplit;

/**
 * InputSplit implementation used by MATLAB to read a tall array.
 */
public class MatlabInputSplit extends InputSplit implements Writable {
    // Properties:
    private SplitInfo fSplitInfo = null;

    /**
     * Default constructor provided for instantiation by reflection.
     */
    public MatlabInputSplit() {}

    /**
     * Create a new MatlabInputSplit associated with the provided SplitInfo.
     *
     * @param splitInfo {@link com.mathworks.toolbox.shared.bigdata.hadoop.SplitInfo} associated with this split.
     */
    MatlabInputSplit(final SplitInfo splitInfo) {
        fSplitInfo = splitInfo;
    }

    /**
     * Get the {@link com.mathworks.toolbox.shared.bigdata.hadoop.SplitInfo} associated with this split.
     *
     * @return {@link com.mathworks.toolbox.shared.bigdata.hadoop.SplitInfo} associated with this split.
     */
    public SplitInfo getInfo() {
        return fSplitInfo;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public long getLength() {
        // Both delegates need fSplitInfo, set either by the constructor or by readFields.
        return fSplitInfo.getLength();
    }

    @Override
    public String[] getLocations() {
        return fSplitInfo.getLocations();
    }

    @Override
    public void write(final DataOutput out) throws IOException {
        // SplitInfo.write prefixes the type tag, which lets readFields rebuild the concrete
        // subclass.
        fSplitInfo.write(out);
    }

    @Override
    public void readFields(final DataInput in) throws IOException {
        // Replaces any existing info, so an instance created by reflection is fully populated
        // here.
        fSplitInfo = SplitInfo.read(in);
    }
}
