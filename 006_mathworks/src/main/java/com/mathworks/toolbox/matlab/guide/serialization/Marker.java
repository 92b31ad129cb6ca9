package com.mathworks.toolbox.matlab.guide.serialization;

import java.io.Serializable;

//  Marker -------------------------------------------------------------------

  // superclass for objects marking various positions in serialization file

abstract class Marker implements Serializable {
  // no new members, no new methods
}
