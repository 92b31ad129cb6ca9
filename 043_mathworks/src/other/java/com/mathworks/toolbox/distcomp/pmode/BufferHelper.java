package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.io.Serializable;
import java.util.Vector;

/**
 * This class makes sure we only transmit the ByteBufferHandle objects in the data using
 * the BufferTransferrable transmission process.  The rest of the objects will be
 * transmitted normally along with its commands, however.  This class will go through the data
 * provided during its construction and identify/extract the ByteBufferHandle objects.
 * The BufferTransferrable interface can then get and set the byte buffers for the extracted
 * ByteBufferHandle objects to transmit them properly.  When the transmission has been completed,
 * the ByteBufferHandle objects will already have their byte buffers set, so this class simply
 * pieces the entire collection of byte buffers and other data back together by putting them
 * in their original locations in the data.
 */
class BufferHelper implements Serializable {
    /**
     * Transient, so the handles are not serialized with this object; they travel separately
     * through getByteBuffers and setByteBuffers.
     */
    private transient ByteBufferHandle[] fBufferHandles;
    /**
     * After construction this holds every element except the handles, whose slots are left null
     * until reinstateByteBuffers fills them.
     */
    private Object[] fAllData;
    /**
     * fBufIndices[i] is the slot in fAllData that fBufferHandles[i] came from; the two arrays stay
     * in the same order.
     */
    private Integer[] fBufIndices;

    /*
     * Go through the data, and disentangle the byte buffers from the rest of the
     * objects so we only transfer the byte buffers when setByteBuffers and getByteBuffers
     * is called upon this object that returns the list of byte buffers to transfer.
     */

    BufferHelper(Object data) {
        if(data instanceof Object[]) {
            // The caller's array is used as is, not copied, so the nulling in
            // disentangleByteBuffers changes the caller's array too.
            fAllData = (Object[])data;
        } else {
            // Any other value, including null, becomes a one-element array.
            fAllData = new Object[] {data};
        }
        disentangleByteBuffers();
    }

    ByteBufferHandle[] getByteBuffers() {
        return fBufferHandles;
    }

    void setByteBuffers(ByteBufferHandle[] byteBuffers) {
        fBufferHandles = byteBuffers;
        reinstateByteBuffers();
    }

    /**
     * get all the data that has been reassembled.
     */
    Object[] getAll() {
        return fAllData;
    }
    
    /**
     * Only top-level elements are examined. For example, {a, h1, b, h2} leaves fAllData as {a,
     * null, b, null}, handles {h1, h2} and indices {1, 3}.
     */
    private void disentangleByteBuffers() {
        Vector dbIndices = new Vector();
        Vector dBufs = new Vector(); 
        for(int i=0; i < fAllData.length; i++) {
            Object thisVar = fAllData[i];
            if(thisVar instanceof ByteBufferHandle) {
                dbIndices.addElement(i);
                dBufs.addElement((ByteBufferHandle)thisVar);
                fAllData[i]= null;
            }
        }
        fBufferHandles = new ByteBufferHandle[dBufs.size()];
        dBufs.copyInto(fBufferHandles);
        fBufIndices = new Integer[dbIndices.size()];
        dbIndices.copyInto(fBufIndices);
    }

    private void reinstateByteBuffers() {
        // Handle i goes back to slot fBufIndices[i], so setByteBuffers must get the handles in the
        // order getByteBuffers gave them.
        if(fBufferHandles.length > 0) {
            for(int i = 0; i < fBufIndices.length; i++) {
                assert fBufIndices[i].intValue() < fAllData.length :
                        "Invalid stored buffer index";
                fAllData[fBufIndices[i].intValue()] = fBufferHandles[i];
            }
        }
    }
}
