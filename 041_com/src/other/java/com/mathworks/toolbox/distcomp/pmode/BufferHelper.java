package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Separates ByteBufferHandles from the rest of the data so that they can be transferred apart.
 * getByteBuffers() returns a flat array of all the handles, whereas getAll() returns the original
 * data with the handles put back in place.
 */
public class BufferHelper implements Serializable {
    private static final long serialVersionUID = 8566344428488947347L;

    /**
     * Can be null.
     */
    private transient ByteBufferHandle[] fBufferHandles;

    /**
     * All data, with the ByteBufferHandles removed. Null if the constructor was given null.
     */
    private Object[] fAllData;

    /**
     * For each field of fAllData, if it is a scalar ByteBufferHandle then this will contain a
     * Integer object of value 1, otherwise if it is an array of ByteBufferHandle then this will
     * contain a Integer object with value equal to the number of ByteBufferHandles in that array,
     * otherwise it will be 0.
     */
    private Integer[] fBufCount;

    /**
     * For each field of fAllData, if it is an array of ByteBufferHandle then this will contain
     * Boolean.TRUE, otherwise Boolean.FALSE.
     */
    private Boolean[] fBufIsArray;

    /**
     * Constructor that accepts a single data parameter.
     *
     * @param data the data to store.
     */
    public BufferHelper(final Object data) {
        // A non-array value is wrapped in a one-element array, so getAll always returns an
        // Object[]. An array argument is used as is, not copied, so disentangling nulls the handle
        // entries in the caller's array. A ByteBufferHandle[] argument is itself an Object[], so
        // each of its elements is treated as a scalar handle.
        this.fAllData = (data == null) ? null : (
                            (data instanceof Object[])
                            ? (Object[]) data
                            : (new Object[] {data}));

        // Must run before serialization. fBufferHandles is transient, so handles travel only
        // through getByteBuffers and setByteBuffers.
        disentangleByteBuffers();
    }

    public ByteBufferHandle[] getByteBuffers() {
        // A copy, so callers cannot reorder the stored handles.
        return Arrays.copyOf(fBufferHandles, fBufferHandles.length);
    }

    public void setByteBuffers(ByteBufferHandle[] buffers) {
        // The receiver must supply handles in the order getByteBuffers returned them, because
        // reentangling consumes them by position.
        this.fBufferHandles = Arrays.copyOf(buffers, buffers.length);
    }

    /**
     * @return the data that was provided with the ByteBufferHandles replaced where they were
     * removed.
     */
    public Object[] getAll() {
        // Null data gives null, not an empty array.
        return (fAllData == null) ? null : (reentangleByteBuffers());
    }

    /**
     * Disentangles the data delineating ByteBufferHandles from normal data.
     */
    private void disentangleByteBuffers() {
        // Inspect the data and find any bytebufferhandles
        final int allDataLen = (fAllData == null) ? (0) : (fAllData.length);
        fBufCount = new Integer[allDataLen];
        fBufIsArray = new Boolean[allDataLen];
        final LinkedList<ByteBufferHandle> allByteBuffers = new LinkedList<ByteBufferHandle>();
        for (int i = 0; i < allDataLen; ++i) {
            final Object curObj = fAllData[i];
            // Scalar byte buffer
            if (curObj instanceof ByteBufferHandle) {
                // Example: data {x, h1, [h2, h3], y} gives handles [h1, h2, h3], counts [0, 1, 2,
                // 0], array flags [F, F, T, F] and data {x, null, null, y}.
                allByteBuffers.add((ByteBufferHandle) curObj);
                fBufCount[i] = 1;
                fBufIsArray[i] = false;
                // Cleared so that the handle is not serialized along with the data.
                fAllData[i] = null;
            } else if (curObj instanceof ByteBufferHandle[]) {
                // Array of byte buffer
                final ByteBufferHandle[] curBufArr =
                    (ByteBufferHandle[]) curObj;
                allByteBuffers.addAll(Arrays.asList(curBufArr));
                fBufCount[i] = curBufArr.length;
                // The flag is kept apart from the count so that an empty handle array (count 0) is
                // restored as an empty array, not left null.
                fBufIsArray[i] = true;
                fAllData[i] = null;
            } else {
                // Is not a bytebuffer / bytebuffer array
                fBufCount[i] = 0;
                fBufIsArray[i] = false;
            }
        }

        fBufferHandles =
            allByteBuffers.toArray(new ByteBufferHandle[allByteBuffers.size()]);
    }

    /**
     * Re-entangles the byte buffers from the ByteBufferHandles array back into a copy of the
     * data array.
     *
     * @return the data supplied to the constructor (or an Object[] populated with whatever the
     * constructor was given if it was not an array) with the ByteBufferHandles put back in place
     */
    private Object[] reentangleByteBuffers() {
        assert (fAllData != null);
        final int allDataLen = fAllData.length;
        // A fresh copy on each call, so fAllData keeps its nulls and repeated calls give
        // independent arrays.
        final Object[] returnVal = Arrays.copyOf(fAllData, allDataLen);
        // Handles are consumed from the front, in the same order disentangleByteBuffers appended
        // them.
        List<ByteBufferHandle> bbhList = new LinkedList<ByteBufferHandle>(Arrays.asList(fBufferHandles));
        for (int i = 0; i < allDataLen; ++i) {
            if (fBufIsArray[i]) {
                final int len = fBufCount[i];
                assert bbhList.size() >= len;
                // toArray copies the view, so the returned array does not depend on the list.
                returnVal[i] = bbhList.subList(0, len).toArray(new ByteBufferHandle[len]);
                // Continues on a view of the remainder instead of removing the consumed handles
                // one by one.
                bbhList = bbhList.subList(len, bbhList.size());
            } else if (fBufCount[i] > 0) {
                assert fBufCount[i] == 1 : "fBufCount for non-array should be 1";
                assert bbhList.size() >= 1;
                // Removing through the view also removes from the backing list, so the next slot
                // starts at the following handle.
                returnVal[i] = bbhList.remove(0);
            }
        }

        return returnVal;
    }
}
