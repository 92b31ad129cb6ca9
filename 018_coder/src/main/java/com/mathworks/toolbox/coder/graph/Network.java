package com.mathworks.toolbox.coder.graph;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Model of a network of PortedObjects. Contains both Signals and
 * CircuitComponents.
 */
public class Network extends PortedObject {

  private final Map<String, CircuitComponent> fComponents =
    new LinkedHashMap<String, CircuitComponent>();
  private final Map<String, Signal> fSignals =
    new LinkedHashMap<String, Signal>();
  
  /**
   * Create a new Network with the given parameter values
   */
  public Network(String id, String name) {
    super(id, name);
  }

  /**
   * Adds this CircuitComponent to the Network. The key value for the 
   * CircuitComponents is it's unique id.
   */
  public void add(CircuitComponent component) {
    // A component with an existing id replaces the earlier one but keeps the earlier insertion
    // position.
    fComponents.put(component.getId(), component);
  }

  /**
   * Adds this Signal to the Network. The key value for the Signals is 
   * it's unique id.
   */
  public void add(Signal signal) {
    fSignals.put(signal.getId(), signal);
  }
  
  public Signal getSignal(String id) {
    return fSignals.get(id);
  }
  
  public List<CircuitComponent> getComponents() {
    // Returns a copy in insertion order, so changing the list does not change the network.
    return new ArrayList<CircuitComponent>(fComponents.values());
  }
  
  public CircuitComponent getComponent(String id) {
    // Returns null for an unknown id.
    return fComponents.get(id);
  }
  
  public List<Signal> getSignals() {
    return new ArrayList<Signal>(fSignals.values());
  }
}
