package com.mathworks.toolbox.ecoder.canlib.vector;

/**
 * This class represents the CAN_FRAME data type from the vector_can API. 
 */
public class CAN_FRAME {
	/**
	 * Address of the native frame. It is 0 once delete() has run or when no object exists.
	 */
	private long swigCPtr;

	/**
	 * Whether this wrapper owns the underlying C++ object and deletes it
	 * when {@link #delete()} or finalize is called.
	 */
	protected boolean swigCMemOwn;

	/**
	 * When cMemoryOwn is false, delete() never frees the native object.
	 */
	protected CAN_FRAME(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	/**
	 * Cause Java finalization to actually invoke finalize on this wrapping
	 * class (which will delete the underlying C++ object).
	 */
	protected void finalize() {
		// delete() clears the pointer, so a finalize after an explicit delete frees nothing twice.
		delete();
	}

	/**
	 * This method will delete the underlying C++ object. It can be called prior
	 * to the call to finalize but the values stored in this wrapper class will
	 * no longer be accessible as a result of this call.
	 */
	public void delete() {
		// Only an owning wrapper frees the native object. Clearing the flag keeps a later call
		// from freeing it again.
		if (swigCPtr != 0 && swigCMemOwn) {
			VectorCANJNI.delete_CAN_FRAME(this.swigCPtr);
			swigCMemOwn = false;
		}
		// The pointer is cleared even when not owned, so later accessors pass 0 to native code.
		swigCPtr = 0;
	}

	/**
	 * Get the pointer to the C++ object controlled by this wrapping class.
	 * 
	 * @param obj
	 *            The Java wrapper object.
	 * @return The pointer of the object controlled by this Java wrapper object.
	 */
	protected static long getCPtr(CAN_FRAME obj) {
		// A null wrapper is passed to native code as pointer 0.
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	
	/**
	 * A representation of the frame as <code>CAN_FRAME</code> is nasty. Convert it into a string here.
	 * 
	 * @return	The stringified version of this object.
	 */
	public String toString() {
		String ret = "";
		short[] data = getDATA();
		String dataString = ret + data[0];
		for (int i = 1; i < data.length; i++) {
			dataString = dataString + ", " + data[i];
		}
		return "CAN_FRAME : length = " + getLENGTH() + 
			   " : id = " + getID() + 
			   " : data = { " + dataString + " }" + 
			   " : type = " + getType();
	}
	
	/**
	 * Static factory method for creating an extended frame.
	 * The LENGTH field of the frame is set to 0.
	 * 
	 * @param id    The id of the new frame.
	 * @return  A new frame with <code>id</code> set.
	 */
	public static CAN_FRAME createXtd(int id) {
		// The int id is widened to the long taken by setID.
		CAN_FRAME ret = new CAN_FRAME();
		ret.setID(id);
		ret.setType(VectorCAN.CAN_MESSAGE_EXTENDED);
		ret.setLENGTH(0);
		return ret;
	}
	
	/**
	 * Static factory method for creating a standard frame.
	 * The LENGTH field of the frame is set to 0.
	 * 
	 * @param id    The id of the new frame.
	 * @return  A new frame with <code>id</code> set.
	 */
	public static CAN_FRAME createStd(int id) {
		// LENGTH stays 0 until one of the setDATA overloads sets it.
		CAN_FRAME ret = new CAN_FRAME();
		ret.setID(id);
		ret.setType(VectorCAN.CAN_MESSAGE_STANDARD);
		ret.setLENGTH(0);
		return ret;
	}
	
	/**
	 * Convenience method for setting the <code>DATA</code> field from an 
	 * type with a more intuitive type. 
	 * 
	 * @param data	The data.
	 */
	public void setDATA(int[] data) {
		short[] data16 = new short[data.length];
		for (int i = 0; i < data.length; i++) {
			// Only the low 16 bits are kept. For example, 65537 becomes 1.
			data16[i] = (short) data[i];
		}
		// LENGTH is set from the array length before the data, for every overload.
		this.setLENGTH(data.length);
		this.setDATA(data16);
	}

	/**
	 * Convenience method for setting the <code>DATA</code> field from an 
	 * type with a more intuitive type. 
	 * 
	 * @param data	The data.
	 */
	public void setDATA(char[] data) {
		short[] data16 = new short[data.length];
		for (int i = 0; i < data.length; i++) {
			data16[i] = (short) data[i];
		}
		this.setLENGTH(data.length);
		this.setDATA(data16);
	}
	
	/**
	 * Convenience method for setting the <code>DATA</code> field from an 
	 * type with a more intuitive type. 
	 * 
	 * @param data	The data.
	 */
	public void setDATA(byte[] data) {
		short[] data16 = new short[data.length];
		for (int i = 0; i < data.length; i++) {
			// For example, byte 0xF0 (-16) is stored as 240 rather than -16.
			data16[i] = (short) (data[i] & 0xFF); // Make unsigned.
		}
		this.setLENGTH(data.length);
		this.setDATA(data16);
	}
	
	
	
	
	
	
/* ----------------------------------------------------------------------------
 * Below are the generated wrapper methods.
 * ----------------------------------------------------------------------------
 */

  public void setLENGTH(int LENGTH) {
    // Every generated accessor passes swigCPtr, which is 0 after delete().
    VectorCANJNI.set_CAN_FRAME_LENGTH(swigCPtr, LENGTH);
  }

  public int getLENGTH() {
    return VectorCANJNI.get_CAN_FRAME_LENGTH(swigCPtr);
  }

  public void setRTR(int RTR) {
    VectorCANJNI.set_CAN_FRAME_RTR(swigCPtr, RTR);
  }

  public int getRTR() {
    return VectorCANJNI.get_CAN_FRAME_RTR(swigCPtr);
  }

  public void setType(int type) {
    VectorCANJNI.set_CAN_FRAME_type(swigCPtr, type);
  }

  public int getType() {
    return VectorCANJNI.get_CAN_FRAME_type(swigCPtr);
  }

  public void setID(long ID) {
    VectorCANJNI.set_CAN_FRAME_ID(swigCPtr, ID);
  }

  public long getID() {
    return VectorCANJNI.get_CAN_FRAME_ID(swigCPtr);
  }

  public void setDATA(short[] DATA) {
    VectorCANJNI.set_CAN_FRAME_DATA(swigCPtr, DATA);
  }

  public short[] getDATA() {
    return VectorCANJNI.get_CAN_FRAME_DATA(swigCPtr);
  }

  /**
   * A frame built here owns its native object, and delete() or finalize frees it.
   */
  public CAN_FRAME() {
    this(VectorCANJNI.new_CAN_FRAME(), true);
  }

}
