package com.mathworks.toolbox.matlab.guide.serialization;

//  LayoutMarker -------------------------------------------------------------

  // marks the start of a layout description section

class LayoutMarker extends Marker {
  private int fVersion;

  /**
   * Stores the layout format version as given; it is not validated.
   */
  LayoutMarker(int aVersion) {
    fVersion = aVersion;
  }
  
  final int getVersion() {
    return fVersion;
  }
}
