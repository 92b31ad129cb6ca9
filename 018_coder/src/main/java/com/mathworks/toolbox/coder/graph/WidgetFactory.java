package com.mathworks.toolbox.coder.graph;

/**
 * Creates widgets for the network
 */
public interface WidgetFactory {
  /**
   * Called once per component each time the panel lays out the network.
   */
  Widget createWidget(CircuitComponent component);
}
