package com.mathworks.toolbox.coder.graph;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps both the source and destination of a signal in a model.
 */
public class SignalMap {
  
  /** Map with the signal id as key, value as the component that outputs the
   * signal */
  private final Map<String, CircuitComponent> fSources =
    new HashMap<String, CircuitComponent>();
  /** Map with the signal id as key, value as the component that takes the
   * signal as input */
  private final Map<String, CircuitComponent> fDestinations =
    new HashMap<String, CircuitComponent>();

  /**
   * Create a SignalMap for given network.
   */
  public SignalMap(Network network) {
    // Each signal id maps to one source and one destination. If several components list the same
    // id, the last in network order wins.
    for (CircuitComponent component : network.getComponents()) {
      for (String in : component.getInputs()) {
        fDestinations.put(in, component);
      }
      for (String out : component.getOutputs()) {
        fSources.put(out, component);
      }
    }
  }

  /**
   * @returns either the CircuitComponent that creates the given signal. 
   * Otherwise, will return null
   */
  public CircuitComponent getSource(Signal signal) {
    // Returns null when no component outputs the signal.
    return fSources.get(signal.getId());
  }

  /**
   * @returns either CircuitComponent that consumes the given signal. Otherwise,
   *          will return null
   */
  public CircuitComponent getDestination(Signal signal) {
    // Returns null when no component takes the signal as input.
    return fDestinations.get(signal.getId());
  }
}
