package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * A BufferHelper separates the {@link ByteBufferHandle}s contained in a set of
 * serialised data from the rest of that data, so that the underlying
 * communications system can transfer them on their own, and puts them back in
 * their original places once they have been set again.
 */
public class BufferHelper implements Serializable {
  
  /**
   * Kept out of Java serialisation: the handles travel separately through getByteBuffers and
   * setByteBuffers. After deserialisation this stays null until setByteBuffers is called.
   */
  private transient ByteBufferHandle[] fBufferHandles;
  private Object[] fAllData;
  private Integer[] fBufCount;
  private Boolean[] fBufIsArray;

  /**
   * Construct a BufferHelper from serialised data.
   * @param serObj a single object or an array of objects (which may be null);
   * entries of type {@link ByteBufferHandle} or ByteBufferHandle[] are
   * separated out from the rest.
   */
  public BufferHelper(final Object serObj) {
    // The caller's array is used in place, not copied, so disentangling leaves null in that array
    // wherever a buffer was.
    if (serObj instanceof Object[]) {
      fAllData = (Object[]) serObj;
    } else {
      // A null or non-array argument is wrapped as a one-element array. A null entry counts as
      // zero buffers.
      fAllData = new Object[] {serObj};
    }
    disentangleByteBuffers();
  }
  
  /**
   * Obtain the array of {@link ByteBufferHandle}s extracted from the
   * serialised data. The returned array does not contain an
   * entanglement of the ByteBufferHandles.
   * 
   * @return the array of ByteBufferHandles for this object
   */
  public ByteBufferHandle[] getByteBuffers() { 
    // The defensive copy will protect this object from any further
    // change that might be made in other threads in MATLAB
    return Arrays.copyOf(fBufferHandles, fBufferHandles.length);
  }
  
  /**
   * Set the array of {@link ByteBufferHandle}s to this BufferHelper.
   * 
   * @param buffers the ByteBufferHandles for this object
   */
  public void setByteBuffers(ByteBufferHandle[] buffers) {
    assert fBufferHandles == null : "Appears we have already set the ByteBuffers for this helper";
    fBufferHandles = Arrays.copyOf(buffers, buffers.length); 
    reinstateByteBuffers();
  }
  
  /**
   * Get the Object representation of the serialised data with the
   * {@link ByteBufferHandle}s back in their places.
   * 
   * If the user gave an array the contents of that array will be returned.
   * Any values in this array which are not {@link ByteBufferHandle} instances
   * are returned as is.
   * 
   * @return the array of all serialisation data to deserialise on.
   */
  public Object[] getAll() { 
    // The defensive copy will protect this object from any further
    // change that might be made in other threads in MATLAB
    return Arrays.copyOf(fAllData, fAllData.length);
  }
  
  /**
   * Separate out each {@link ByteBufferHandle} from the rest of the data,
   * recording how many came from each entry and whether it was an array.
   */
  private void disentangleByteBuffers() {
    // One count and one flag per entry, so reinstateByteBuffers can hand the flat list back entry
    // by entry in the same order.
    fBufCount = new Integer[fAllData.length];
    fBufIsArray = new Boolean[fAllData.length];
    final LinkedList<ByteBufferHandle> tempBufs = new LinkedList<ByteBufferHandle>();
    for (int i = 0; i < fAllData.length; i++) {
      final Object interestingObject = fAllData[i];
      if (interestingObject instanceof ByteBufferHandle) {
        ByteBufferHandle singleBuffer = (ByteBufferHandle)interestingObject;
        tempBufs.add(singleBuffer);
        fBufCount[i] = 1;
        fBufIsArray[i] = false;
        // Nulled so that serialising fAllData does not also carry the buffer. The buffer goes only
        // through fBufferHandles.
        fAllData[i] = null;
      } else if (interestingObject instanceof ByteBufferHandle[]) {
        ByteBufferHandle[] bufferArray = (ByteBufferHandle[])interestingObject;
        // Array elements keep their order in the flat list, right after any buffers from earlier
        // entries. reinstateByteBuffers relies on this order.
        tempBufs.addAll(Arrays.asList(bufferArray));
        fBufCount[i] = bufferArray.length;
        fBufIsArray[i] = true;
        fAllData[i] = null;
      } else {
        fBufCount[i] = 0;
        fBufIsArray[i] = false;
      }

    }
    // dump the set of buffers in a single array that may be
    // sent across the wire in one go
    fBufferHandles = tempBufs.toArray(new ByteBufferHandle[tempBufs.size()]);
  }
  
  /**
   * Not all buffers which may have been returned from the serialised object
   * were arrays. Reinstate the buffers into the object of all data
   * using the fBufCount and fBufIsArray arrays to establish which data came
   * from which entry.
   */
  private void reinstateByteBuffers() {
    // Copied into a LinkedList because the list from Arrays.asList cannot shrink, and remove(0)
    // below must shrink it.
    List<ByteBufferHandle> allBuffers = new LinkedList<ByteBufferHandle>(Arrays.asList(fBufferHandles));
    for (int i = 0; i < fAllData.length; i++) {
      // An entry that held a zero-length array gets an empty array back, not null, because its
      // flag is true with a count of 0.
      if (fBufIsArray[i]) {
        int buffCount = fBufCount[i];
        assert allBuffers.size() >= buffCount;
        List<ByteBufferHandle> fullList = allBuffers.subList(0, buffCount);
        fAllData[i] = fullList.toArray(new ByteBufferHandle[buffCount]);
        // Moves the view past the buffers just taken, so the next entry starts at the first unused
        // buffer.
        allBuffers = allBuffers.subList(buffCount, allBuffers.size());
      } else {
        if (fBufCount[i] > 0) {
          assert fBufCount[i] == 1: "fBufCount for non-array should be 1";
          assert allBuffers.size() >= 1;
          // Takes the next buffer in the order disentangleByteBuffers put it in. For example,
          // entries [h1, x, {h2, h3}] give counts 1, 0, 2 and the list h1, h2, h3.
          ByteBufferHandle singleBuffer = allBuffers.remove(0);
          fAllData[i] = singleBuffer;
        }
      }
    }
  }
}
