package com.mathworks.toolbox.ecoder.canlib.vector;

/**
 * This class represents the MasterPort data type from the vector_can API. 
 *
 */
public class MasterPort {
	/**
	 * Address of the native port. It is 0 after delete().
	 */
	private long swigCPtr;

	/**
	 * Whether this wrapper owns the underlying C++ object and deletes it
	 * when {@link #delete()} or finalize is called.
	 */
	protected boolean swigCMemOwn;

	protected MasterPort(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected MasterPort() {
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
			VectorCANJNI.delete_MasterPort(this.swigCPtr);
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
	protected static long getCPtr(MasterPort obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	
	
	public String toString() {
		return "MasterPort : " + this.getID();
	}
	

/************************************************************************
 * Generated wrapper methods.
 ************************************************************************
 */

  public MasterPort(int access, String masterPortID) {
    // A port built here owns its native object.
    this(VectorCANJNI.new_MasterPort(access, masterPortID), true);
  }

  public int isValid() {
    return VectorCANJNI.MasterPort_isValid(swigCPtr);
  }

  public int getInitAccess() {
    return VectorCANJNI.MasterPort_getInitAccess(swigCPtr);
  }

  /**
   * This does not clear swigCPtr. Freeing the native object still happens only through delete() or
   * finalize.
   */
  public void ShutdownPort() {
    VectorCANJNI.MasterPort_ShutdownPort(swigCPtr);
  }

  public void sendData(CAN_FRAME frame) {
    // A null frame is passed as pointer 0.
    VectorCANJNI.MasterPort_sendData(swigCPtr, CAN_FRAME.getCPtr(frame));
  }

  public String getID() {
    return VectorCANJNI.MasterPort_getID(swigCPtr);
  }

}
