package com.mathworks.toolbox.ecoder.canlib.vector;

/**
 * This class represents the VectorChannel data type from the vector_can API. 
 *
 */
public class VectorChannel {
	/**
	 * Address of the native channel. It is 0 after delete().
	 */
	private long swigCPtr;

	/**
	 * Whether this wrapper owns the underlying C++ object and deletes it
	 * when {@link #delete()} or finalize is called.
	 */
	protected boolean swigCMemOwn;

	protected VectorChannel(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected VectorChannel() {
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
			VectorCANJNI.delete_VectorChannel(this.swigCPtr);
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
	protected static long getCPtr(VectorChannel obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	
	/**
	 * This is a wrapping method that performs the following conversions on the arguments passed in:
	 * <p>
	 * If an acceptance array is null, an empty array is passed instead, resulting in
	 * a size of 0. Otherwise the length of the array is passed as its size.
	 */
	public ReadPort createReadPort(
	 		MasterPort aMasterPort,
	 		long[] aStandardAcceptanceArray,
	 		long[] anExtendedAcceptanceArray,
	 		String aMsgListenerID) {
		
		// A null list becomes an empty array, so native code always receives an array and a size
		// of 0.
		if (aStandardAcceptanceArray == null) {
			aStandardAcceptanceArray = new long[0];
		}
		
		if (anExtendedAcceptanceArray == null) {
			anExtendedAcceptanceArray = new long[0];
		}
		
		// Each size equals its array length. For example, {dto} gives size 1.
		return this._createReadPort(aMasterPort, 
				                    aStandardAcceptanceArray, aStandardAcceptanceArray == null ? 0 : aStandardAcceptanceArray.length, 
				                    anExtendedAcceptanceArray, anExtendedAcceptanceArray == null ? 0 : anExtendedAcceptanceArray.length, 
				                    aMsgListenerID);
		
	}
	
	/**
	 * String representation of this object.
	 */
	public String toString() {
		return "VectorChannel : " + this.getChannelName();
	}
	
/************************************************************************
 * Generated wrapper methods.
 ************************************************************************
 */

  public VectorChannel(int aChannelNumber) {
    // A channel built here owns its native object.
    this(VectorCANJNI.new_VectorChannel(aChannelNumber), true);
  }

  public void setBitTiming(int prescaler, int tseg1, int tseg2, int sjw, int sam) {
    // The argument order matches the BitTiming getters: presc, tseg1, tseg2, sjw, sam.
    VectorCANJNI.VectorChannel_setBitTiming(swigCPtr, prescaler, tseg1, tseg2, sjw, sam);
  }

  public MasterPort createMasterPort(String aMasterPortID) {
    long cPtr = VectorCANJNI.VectorChannel_createMasterPort(swigCPtr, aMasterPortID);
    // A native result of 0 is returned as null rather than as a wrapper.
    return (cPtr == 0) ? null : new MasterPort(cPtr, true);
  }

  protected ReadPort _createReadPort(MasterPort aMasterPort, long[] aStandardAcceptanceArray, int standardAcceptArraySize, long[] anExtendedAcceptanceArray, int extendedAcceptArraySize, String aMsgListenerID) {
    long cPtr = VectorCANJNI.VectorChannel__createReadPort(swigCPtr, MasterPort.getCPtr(aMasterPort), aStandardAcceptanceArray, standardAcceptArraySize, anExtendedAcceptanceArray, extendedAcceptArraySize, aMsgListenerID);
    // A native result of 0 is returned as null. A non-null port owns its native object.
    return (cPtr == 0) ? null : new ReadPort(cPtr, true);
  }

  public static void flushTransmitQueues() {
    VectorCANJNI.VectorChannel_flushTransmitQueues();
  }

  public static void displayPorts() {
    VectorCANJNI.VectorChannel_displayPorts();
  }

  public static void setVerbose(int verbose) {
    VectorCANJNI.VectorChannel_setVerbose(verbose);
  }

  public String getChannelName() {
    return VectorCANJNI.VectorChannel_getChannelName(swigCPtr);
  }

  public static String getChannelNameFromID(int id) {
    return VectorCANJNI.VectorChannel_getChannelNameFromID(id);
  }

}
