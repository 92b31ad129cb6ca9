/*
 * Declares the native entry points of the library vector_can_library_exports, which the static
 * block loads when the class is first initialised. Native objects are handled as long pointers:
 * the wrapper classes pass their stored pointer as the first argument and keep the pointers
 * returned by the new_ and create functions. The get_ functions return library constants: message
 * types, channel numbers, channel names and status codes. A failed load is only reported on
 * stderr, so the class still initialises and the first native call throws UnsatisfiedLinkError.
 */
package com.mathworks.toolbox.ecoder.canlib.vector;

class VectorCANJNI {
  /**
   * These values back the frame type that CAN_FRAME.createStd and createXtd store in a frame.
   */
  public final static native int get_CAN_MESSAGE_STANDARD();
  public final static native int get_CAN_MESSAGE_EXTENDED();
  public final static native int get_LEN();
  /**
   * Field accessors for a native CAN_FRAME; the first argument is the frame pointer taken from the
   * wrapper.
   */
  public final static native void set_CAN_FRAME_LENGTH(long jarg1, int jarg2);
  public final static native int get_CAN_FRAME_LENGTH(long jarg1);
  public final static native void set_CAN_FRAME_RTR(long jarg1, int jarg2);
  public final static native int get_CAN_FRAME_RTR(long jarg1);
  public final static native void set_CAN_FRAME_type(long jarg1, int jarg2);
  public final static native int get_CAN_FRAME_type(long jarg1);
  public final static native void set_CAN_FRAME_ID(long jarg1, long jarg2);
  public final static native long get_CAN_FRAME_ID(long jarg1);
  /**
   * DATA crosses the boundary as short[]; the CAN_FRAME setDATA overloads widen their input into
   * this form.
   */
  public final static native void set_CAN_FRAME_DATA(long jarg1, short[] jarg2);
  public final static native short[] get_CAN_FRAME_DATA(long jarg1);
  /**
   * Returns a pointer to a new native frame; CAN_FRAME's no-argument constructor marks it as
   * owned, so its delete frees it.
   */
  public final static native long new_CAN_FRAME();
  public final static native void delete_CAN_FRAME(long jarg1);
  public final static native long new_MasterPort(int jarg1, String jarg2);
  public final static native void delete_MasterPort(long jarg1);
  public final static native int MasterPort_isValid(long jarg1);
  public final static native int MasterPort_getInitAccess(long jarg1);
  public final static native void MasterPort_ShutdownPort(long jarg1);
  /**
   * Takes the master port pointer and the frame pointer; CAN_FRAME.getCPtr passes 0 for a null
   * frame.
   */
  public final static native void MasterPort_sendData(long jarg1, long jarg2);
  public final static native String MasterPort_getID(long jarg1);
  /**
   * Arguments are the master port pointer, the standard and extended acceptance-list pointers with
   * their sizes, and the listener id string.
   */
  public final static native long new_ReadPort(long jarg1, long jarg2, int jarg3, long jarg4, int jarg5, String jarg6);
  public final static native void delete_ReadPort(long jarg1);
  public final static native int ReadPort_isValid(long jarg1);
  public final static native void ReadPort_ShutdownPort(long jarg1);
  /**
   * Fills the native frame given by the second pointer and returns an int result to the caller.
   */
  public final static native int ReadPort_readData(long jarg1, long jarg2, long[] jarg3);
  public final static native String ReadPort_getID(long jarg1);
  public final static native long new_VectorChannel(int jarg1);
  public final static native void delete_VectorChannel(long jarg1);
  public final static native void VectorChannel_setBitTiming(long jarg1, int jarg2, int jarg3, int jarg4, int jarg5, int jarg6);
  public final static native long VectorChannel_createMasterPort(long jarg1, String jarg2);
  /**
   * Unlike new_ReadPort, this takes the acceptance lists as Java long[] arrays, each with an
   * explicit size; VectorChannel.createReadPort replaces null arrays with empty ones, giving a
   * size of 0.
   */
  public final static native long VectorChannel__createReadPort(long jarg1, long jarg2, long[] jarg3, int jarg4, long[] jarg5, int jarg6, String jarg7);
  /**
   * These static functions take no object pointer, so they act on no single channel instance.
   */
  public final static native void VectorChannel_flushTransmitQueues();
  public final static native void VectorChannel_displayPorts();
  public final static native void VectorChannel_setVerbose(int jarg1);
  public final static native String VectorChannel_getChannelName(long jarg1);
  public final static native String VectorChannel_getChannelNameFromID(int jarg1);
  /**
   * Channel numbers for the VectorChannel constructor; the _NAME functions below give the matching
   * display strings.
   */
  public final static native int get_VIRTUAL_1();
  public final static native int get_VIRTUAL_2();
  public final static native int get_CANAC2PCI_1();
  public final static native int get_CANAC2PCI_2();
  public final static native int get_CANAC2_1();
  public final static native int get_CANAC2_2();
  public final static native int get_CANCARDX_1();
  public final static native int get_CANCARDX_2();
  public final static native int get_CANPARI();
  public final static native int get_CANCARDXL_1();
  public final static native int get_CANCARDXL_2();
  public final static native int get_END_OF_CHANNELS();
  public final static native String get_VIRTUAL_1_NAME();
  public final static native String get_VIRTUAL_2_NAME();
  public final static native String get_CANAC2PCI_1_NAME();
  public final static native String get_CANAC2PCI_2_NAME();
  public final static native String get_CANAC2_1_NAME();
  public final static native String get_CANAC2_2_NAME();
  public final static native String get_CANCARDX_1_NAME();
  public final static native String get_CANCARDX_2_NAME();
  public final static native String get_CANPARI_NAME();
  public final static native String get_CANCARDXL_1_NAME();
  public final static native String get_CANCARDXL_2_NAME();
  /**
   * Status codes reported by the library.
   */
  public final static native int get_LIBRARY_SUCCESS();
  public final static native int get_VECTOR_API_ERROR();
  public final static native int get_ID_STRING_NOT_IN_MAP();
  public final static native int get_VPORTHANDLE_NOT_IN_MAP();
  public final static native int get_SHUTDOWN_PORT_FAILURE();
  public final static native int get_CHANNEL_PARAM_OUT_OF_RANGE();
  public final static native int get_ID_STRING_ALREADY_IN_MAP();
  public final static native int get_BIT_TIMING_NOT_SET();
  public final static native int get_VPORTHANDLE_ALREADY_IN_MAP();
  public final static native int get_GDRIVERCONFIG_NOT_NULL();
  public final static native int get_GDRIVERCONFIG_IS_NULL();
  public final static native int get_DESIRED_BIT_TIMING_NOT_SET();
  public final static native int get_VCAND32_NOT_LOADED();
  public final static native int get_VCAND32_NOT_UNLOADED();
  public final static native int get_CHANNEL_NOT_AVAILABLE();
  public final static native int get_APPLICATION_CHANNEL_NOT_AVAILABLE();
  public final static native int get_BAD_GET_CHANNEL_INDEX();

  static {
    // System.loadLibrary maps this base name to the platform file name, for example
    // vector_can_library_exports.dll on Windows, and searches java.library.path for it.
    String libname = "vector_can_library_exports";
    try {
        System.loadLibrary(libname);
    } catch (java.lang.SecurityException e) {
        // Neither catch rethrows, so the static initialiser completes even when the library is
        // missing.
        System.err.println("You security manager does not allow you to load " + 
                           libname + ". An exception was thrown. ");
    } catch (java.lang.UnsatisfiedLinkError e) {
        System.err.println("Error calling " + libname + ".dll: " +
                           "Check that this DLL is on the system path.");
    }
  }
}
