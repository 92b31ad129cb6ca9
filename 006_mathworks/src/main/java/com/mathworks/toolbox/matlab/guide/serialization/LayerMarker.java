package com.mathworks.toolbox.matlab.guide.serialization;

//  LayerMarker --------------------------------------------------------------

  // marks the start of a layer

class LayerMarker extends Marker {
  // no new members
}
