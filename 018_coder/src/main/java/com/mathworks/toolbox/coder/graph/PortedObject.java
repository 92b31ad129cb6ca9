package com.mathworks.toolbox.coder.graph;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Abstraction of a GraphObject that has inputs and outputs.
 */
public class PortedObject extends GraphObject {

  /** Represents the signals that input into this PortedObject. */
  private final List<String> fInputs = new LinkedList<String>();
  /** Represents the signals that output from this PortedObject. */
  private final List<String> fOutputs = new LinkedList<String>();
  
  /**
   * Create a new PortedObject with the given parameter values. Both inputs and
   * outputs will be empty.
   */
  public PortedObject(String id, String name) {
    super(id, name);
  }

  /** Adds input to the input list of this object. */
  public void addInput(String in) {
    // Duplicates are kept; the index lookups below return the first occurrence.
    fInputs.add(in);
  }

  /** Adds output to the output list of this object.*/
  public void addOutput(String out) {
    fOutputs.add(out);
  }
  
  public List<String> getInputs() {
    // Returns a copy, so callers cannot change the inputs through it.
    return new ArrayList<String>(fInputs);
  }
  
  public List<String> getOutputs() {
    return new ArrayList<String>(fOutputs);
  }
  
  /**
   * get the number of inputs to this CircuitComponent
   */
  public int getInputCount() {
    return fInputs.size();
  }
  
  /**
   * get the number of outputs to this CircuitComponent
   */
  public int getOutputCount() {
    return fOutputs.size();
  }
  
  /**
   * get the index of the input signal we are connecting to. 
   */
  public int getInputIndex(Signal signal) {
    // Returns -1 when the signal is not an input of this object.
    return fInputs.indexOf(signal.getId());
  }
  
  /**
   * get the index of the output signal we are connecting to
   */
  public int getOutputIndex(Signal signal) {
    // Returns -1 when the signal is not an output of this object.
    return fOutputs.indexOf(signal.getId());
  }
}
