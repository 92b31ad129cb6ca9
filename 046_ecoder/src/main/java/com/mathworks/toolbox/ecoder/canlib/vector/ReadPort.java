package com.mathworks.toolbox.ecoder.canlib.vector;

/**
 * This class represents the ReadPort data type from the vector_can API. 
 *
 */
public class ReadPort {
	/**
	 * Address of the native port. It is 0 after delete().
	 */
	private long swigCPtr;

	/**
	 * Whether this wrapper owns the underlying C++ object and deletes it
	 * when {@link #delete()} or finalize is called.
	 */
	protected boolean swigCMemOwn;

	protected ReadPort(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected ReadPort() {
		// Null pointer, not owned, so delete() does nothing.
		this(0, false);
	}

	/**
	 * Cause Java finalization to actually invoke finalize on this wrapping
	 * class (which will delete the underlying C++ object).
	 */
	protected void finalize() {
		delete();
	}

	/**
	 * This method will delete the underlying C++ object. It can be called prior
	 * to the call to finalize but the values stored in this wrapper class will
	 * no longer be accessible as a result of this call.
	 */
	public void delete() {
		// Only the owner frees. The pointer is cleared either way, so repeat calls are no-ops.
		if (swigCPtr != 0 && swigCMemOwn) {
			VectorCANJNI.delete_ReadPort(this.swigCPtr);
			swigCMemOwn = false;
		}
		swigCPtr = 0;
	}

	/**
	 * Get the pointer to the C++ object controlled by this wrapping class.
	 * 
	 * @param obj
	 *            The Java wrapper object.
	 * @return The pointer of the object controlled by this Java wrapper object.
	 */
	protected static long getCPtr(ReadPort obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	
	public String toString() {
		return "ReadPort : " + this.getID();
	}

/************************************************************************
 * Generated wrapper methods.
 ************************************************************************
 */

  public ReadPort(MasterPort aMasterPort, SWIGTYPE_p_unsigned_int aStandardAcceptanceArray, int standardResultSize, SWIGTYPE_p_unsigned_int anExtendedAcceptanceArray, int extendedResultSize, String aMsgListenerID) {
    // Each acceptance array is passed as a pointer plus an explicit size. Null wrappers become
    // pointer 0.
    this(VectorCANJNI.new_ReadPort(MasterPort.getCPtr(aMasterPort), SWIGTYPE_p_unsigned_int.getCPtr(aStandardAcceptanceArray), standardResultSize, SWIGTYPE_p_unsigned_int.getCPtr(anExtendedAcceptanceArray), extendedResultSize, aMsgListenerID), true);
  }

  public int isValid() {
    return VectorCANJNI.ReadPort_isValid(swigCPtr);
  }

  /**
   * The native port stays allocated until delete() or finalize.
   */
  public void ShutdownPort() {
    VectorCANJNI.ReadPort_ShutdownPort(swigCPtr);
  }

  public int readData(CAN_FRAME frame, long[] idList) {
    // The frame goes in by its native pointer, so a null or deleted frame passes 0.
    return VectorCANJNI.ReadPort_readData(swigCPtr, CAN_FRAME.getCPtr(frame), idList);
  }

  public String getID() {
    return VectorCANJNI.ReadPort_getID(swigCPtr);
  }

}
