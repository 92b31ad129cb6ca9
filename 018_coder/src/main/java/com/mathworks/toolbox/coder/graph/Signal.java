package com.mathworks.toolbox.coder.graph;

/**
 * Signals are used to connect the CircuitComponents to each other.
 */
public class Signal extends GraphObject {
    
  /**
   * The id is the key used by Network and SignalMap to find this signal.
   */
  public Signal(String id, String name) {
    super(id, name);
  }
}
