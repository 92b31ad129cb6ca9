package com.mathworks.toolbox.matlab.guide.serialization;

//  ControlMarker ------------------------------------------------------------

  // marks the start of a control description section

class ControlMarker extends Marker {
  private int fType;
  private int fVersion;

  /**
   * Stores the control type and format version as given; neither is validated.
   */
  ControlMarker(int tpe, int aVersion) {
    fType = tpe;
    fVersion = aVersion;
  }

  final int getControlType() {
    return fType;
  }

  final int getVersion() {
    return fVersion;
  }
}
