package com.mathworks.toolbox.matlab.guide.serialization;

//  LayoutEnd ----------------------------------------------------------------

  // marks the end of a layout description section

class LayoutEnd extends Marker {
  // no new members
}
