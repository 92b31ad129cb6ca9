package com.mathworks.toolbox.shared.bigdata.hadoop;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Abstract representation of how to access data represented by a {@link org.apache.hadoop.mapreduce.InputSplit}
 * for MATLAB.
 */
public abstract class SplitInfo {
    public abstract long getLength();
    public abstract String[] getLocations();
    public abstract SplitType getType();

    protected abstract void readFields(final DataInput in) throws IOException;
    protected abstract void writeFields(final DataOutput out) throws IOException;

    /**
     * Factory method for building a SplitInfo from a DataInput. Instantiates the correct type of SplitInfo
     * based on the split type found in the DataInput and populates its state from the DataInput.
     *
     * @param in DataInput from which to read the SplitInfo.
     * @return   SplitInfo read from the DataInput.
     * @throws   IOException If an I/O error occurs.
     */
    public static SplitInfo read(final DataInput in) throws IOException {
        // The stream must begin with a SplitType name as written by write; an unknown name makes
        // valueOf throw IllegalArgumentException.
        final String splitTypeAsString = in.readUTF();
        final SplitType splitType = SplitType.valueOf(splitTypeAsString);
        final Class<? extends SplitInfo> infoClass = splitType.getInfoClass();

        final SplitInfo splitInfo;
        try {
            // Each SplitInfo subclass needs a no-argument constructor accessible from this
            // package.
            splitInfo = infoClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Illegal Split Type", e);
        }

        // The subclass consumes the rest of its record, so its readFields must match its
        // writeFields exactly.
        splitInfo.readFields(in);
        return splitInfo;
    }

    /**
     * Write this SplitInfo to the DataOutput provided.
     *
     * @param out DataOutput to which to write the SplitInfo.
     * @throws IOException If an I/O error occurs.
     */
    public void write(final DataOutput out) throws IOException {
        // The tag is the enum's toString value, which read parses back with valueOf; the two must
        // stay in agreement.
        out.writeUTF(getType().toString());
        writeFields(out);
    }

    /**
     * Factory method that wraps calling {@link #read(DataInput)} with a {@link java.io.ByteArrayInputStream}
     * and {@link java.io.DataInputStream}.
     *
     * @param bytes Bytes representing a SplitInfo.
     * @return SplitInfo read from the byte array provided.
     * @throws IOException If an I/O error occurs.
     */
    public static SplitInfo fromByteArray(final byte[] bytes) throws IOException {
        try (final ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
             final DataInputStream dis = new DataInputStream(bais)) {
            return read(dis);
        }
    }

    /**
     * Convert this SplitInfo to a byte array using {@link #write(DataOutput)} with a
     * {@link java.io.ByteArrayOutputStream} and {@link java.io.DataOutputStream}.
     *
     * @return Byte array representing this SplitInfo.
     * @throws IOException If an I/O error occurs.
     */
    public byte[] toByteArray() throws IOException {
        try (final ByteArrayOutputStream baos = new ByteArrayOutputStream();
             final DataOutputStream dos = new DataOutputStream(baos)) {
            write(dos);
            // DataOutputStream does not buffer, so baos already holds every written byte at this
            // point.
            return baos.toByteArray();
        }
    }
}
