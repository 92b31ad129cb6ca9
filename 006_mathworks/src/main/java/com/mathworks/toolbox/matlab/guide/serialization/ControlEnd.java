package com.mathworks.toolbox.matlab.guide.serialization;

//  ControlEnd ---------------------------------------------------------------

  // marks the end of a control description section

class ControlEnd extends Marker {
  // no new members
}
