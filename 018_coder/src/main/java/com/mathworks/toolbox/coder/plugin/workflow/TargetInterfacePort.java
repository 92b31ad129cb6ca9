/*
 * Holds one port's target-interface settings: its name, port type, data type, a fixed list of
 * interface choices, the selected interface and a bit range. Listeners registered through
 * PropertyChangeSupport are told when the selection or bit range changes. getKey identifies a port
 * by its name and type together.
 */
package com.mathworks.toolbox.coder.plugin.workflow;

import com.mathworks.toolbox.coder.model.NumericType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * Target interface settings of a single port: its interface choices,
 * the selected interface and the bit range.
 */
public final class TargetInterfacePort {
  
  // Instance variable
  private final String fName;
  private final String fPortType;
  private final NumericType fDataType;
  private final List<String> fInterfaceChoices;
  
  private String fSelectedInterface;
  private String fBitRange;
  
  // Property names
  public final static String SELECTED_INTERFACE_PROPERTY = "SelectedInterface";
  public final static String BIT_RANGE_PROPERTY =  "BitRange";

  private final PropertyChangeSupport fPropertySupport;

  public TargetInterfacePort(String name, String portType, NumericType portdataType, List<String> interfaceChoices,
      String selectedInterface) {
    super();
    fName = name;
    fPortType = portType;
    fDataType = portdataType;
    // The choices are copied here and again in getInterfaceChoices, so callers can neither change
    // the list after construction nor through the getter.
    fInterfaceChoices = new ArrayList<String>(interfaceChoices);
    // Unlike setSelectedInterface, the initial selection is not checked against the choices.
    fSelectedInterface  = selectedInterface;
    fPropertySupport = new PropertyChangeSupport(this);
  }

  public String getName() {
    return fName;
  }
  
  public String getPortType() {
    return fPortType;
  }

  public String getKey() {
    return getKey(fName, fPortType);
  }
  
  public static String getKey(String name, String portType) {
    // Wraps both parts in braces, so name "x" with type "Outport" gives "{x}-{Outport}".
    return "{" + name + "}-{" + portType + "}";
  }
  
  public NumericType getDataType() {
    return fDataType;
  }


  public List<String> getInterfaceChoices() {
    return new ArrayList<String>(fInterfaceChoices);
  }

  public String getSelectedInterface() {
    return fSelectedInterface;
  }

  public void setSelectedInterface(final String newInterface) {
    // A value outside the choices is ignored, with no state change and no event.
    if (!fInterfaceChoices.contains(newInterface)) {
      return; 
    }
    final String oldValue = fSelectedInterface;
    fSelectedInterface = newInterface;
    // PropertyChangeSupport sends no event when the old and new values are equal and non-null.
    fPropertySupport.firePropertyChange(SELECTED_INTERFACE_PROPERTY, oldValue, newInterface);
    }

  public String getBitRange() {
    return fBitRange;
  }

  public void setBitRange(final String newRange) {
    final String oldRange = getBitRange();
    // Any value is accepted, including null, and the event fires through the same equality rule as
    // the selection.
    fBitRange = newRange;
    fPropertySupport.firePropertyChange(BIT_RANGE_PROPERTY, oldRange, getBitRange());
  }

  public void addPropertyChangeListener(final PropertyChangeListener l) {
    fPropertySupport.addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(final PropertyChangeListener l) {
    fPropertySupport.removePropertyChangeListener(l);
  }
}
