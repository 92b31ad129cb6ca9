package com.mathworks.toolbox.ecoder.canlib.vector;

/**
 * An opaque native pointer to unsigned int, as the native wrapper passes it.
 */
public class SWIGTYPE_p_unsigned_int {
  private final long swigCPtr;

  protected SWIGTYPE_p_unsigned_int(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_unsigned_int() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_unsigned_int obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
