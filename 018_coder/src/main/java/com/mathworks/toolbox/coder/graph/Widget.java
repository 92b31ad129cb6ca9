package com.mathworks.toolbox.coder.graph;

import java.awt.Component;
import java.awt.Rectangle;

/**
 * Interface for the widget that can be placed in this renderer
 */
public interface Widget {
  /**
   * Gets component of the widget.
   */
  Component getComponent();

  /**
   * Gets widget icon bounds for producing the routes between widgets.
   */
  Rectangle getIconBounds(Component relativeComponent);
}
