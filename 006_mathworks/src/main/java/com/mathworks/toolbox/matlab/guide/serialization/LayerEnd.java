package com.mathworks.toolbox.matlab.guide.serialization;

//  LayerEnd -----------------------------------------------------------------

  // marks the end of a layer

class LayerEnd extends Marker {
  // no new members
}
