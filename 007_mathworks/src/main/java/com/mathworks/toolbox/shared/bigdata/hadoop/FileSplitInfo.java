package com.mathworks.toolbox.shared.bigdata.hadoop;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Hadoop input split encapsulating a file split.
 */
public class FileSplitInfo extends SplitInfo {
    // Properties:
    private String fIri     = null;
    /**
     * -1 marks offset and length as unset until the constructor or readFields supplies them.
     */
    private long fOffset    = -1;
    private long fLength    = -1;
    private String[] fLocations = new String[0];

    /**
     * Default constructor provided for instantiation by reflection.
     */
    FileSplitInfo() {}

    /**
     * Create a FileSplitInfo referring to the IRI, offset, length and locations provided.
     *
     * @param iri       IRI to which this split refers.
     * @param offset    Offset within the underlying file.
     * @param length    Length of this split.
     * @param locations Locations in the filesystem where this split is physically located.
     */
    FileSplitInfo(String iri, long offset, long length, String[] locations) {
        fIri = iri;
        fOffset = offset;
        fLength = length;
        fLocations = locations;
    }

    /**
     * Get IRI associated with this split.
     *
     * @return IRI associated with this split.
     */
    public String getIri() {
        return fIri;
    }

    /**
     * Get offset of this split within the underlying file.
     *
     * @return Offset of this split within the underlying file.
     */
    public long getOffset() {
        return fOffset;
    }

    @Override
    public long getLength() {
        return fLength;
    }

    @Override
    public String[] getLocations() {
        return fLocations;
    }

    @Override
    public SplitType getType() {
        return SplitType.FILE;
    }

    @Override
    protected void readFields(DataInput in) throws IOException {
        // Must mirror writeFields field for field: IRI, offset, length, location count, then each
        // location. The type tag is written before these by SplitInfo.write, not here.
        fIri = in.readUTF();
        fOffset = in.readLong();
        fLength = in.readLong();

        final int numLocations = in.readInt();
        fLocations = new String[numLocations];

        for (int i = 0; i < numLocations; i++) {
            fLocations[i] = in.readUTF();
        }
    }

    @Override
    protected void writeFields(DataOutput out) throws IOException {
        // The IRI must be non-null, and its encoded form is limited to 65535 bytes by writeUTF.
        out.writeUTF(fIri);
        out.writeLong(fOffset);
        out.writeLong(fLength);

        // First write number of locations, then write each one.
        out.writeInt(fLocations.length);
        for (final String location : fLocations) {
            out.writeUTF(location);
        }
    }
}
