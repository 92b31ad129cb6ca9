package com.mathworks.toolbox.javabuilder.internal;

class MWMCRVersion {
  /** Designated location of MCR version nums. */
  public static int[] getMCRVersionNums() {
    // Returns a new array on each call, so callers may modify it.
    return (new int[]{ 7, 16, 0 });
  }
}
