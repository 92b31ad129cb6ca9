/*
 * Holds the description of one editable property (its name, type, constraint and constraint
 * values, read status, current and default value, help text, label and flags) and reports value
 * changes to listeners through PropertyChangeSupport under the name "value". setValue moves the
 * update onto the Swing event thread before storing the value and firing the event. Most getters
 * hand out the stored field itself. getHelp returns the single StringBuilder that setHelp
 * overwrites in place.
 */
package com.mathworks.toolbox.testmeas.propertyeditor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.SwingUtilities;

public class Property {

  private String fName = ""; 
  private PropertyType fType = PropertyType.STRING;
  private Constraint fConstraint = Constraint.NONE;
  /**
   * Unless set otherwise, a property has no constraint, and its constraint values are a plain
   * ConstraintValues.
   */
  private ConstraintValues fConstraintInfo = new ConstraintValues();
  private ReadStatus fReadStatus = ReadStatus.WRITABLE;
  private Object fValue = "";
  private Object fDefaultValue = "";
  private boolean isMatrix = false;
  /**
   * setHelp reuses this one builder, so anyone holding the result of getHelp sees later help text.
   */
  private StringBuilder fHelp = new StringBuilder("");
  private boolean fIsInfinityValid = false;
  private String fUserFriendlyLabel = "";
  
  /**
   * The property itself is the source of every change event fired here.
   */
  private PropertyChangeSupport fPropertyChangeSupport = new PropertyChangeSupport(this);
  
  private boolean isBeingEdited = false;
  
  /**
   * Event name for value changes. Listeners that register with this name receive only those
   * events.
   */
  public static final String VALUE_PROP = "value";
  
  public String getName() {
    return fName;
  }
  public void setName(String fName) {
    this.fName = fName;
  }
  
  public PropertyType getType() {
    return fType;
  }
  
  public void setType(PropertyType fType) {
    this.fType = fType;
  }
  
  public Constraint getConstraint() {
    return fConstraint;
  }
  
  public void setConstraint(Constraint fConstraint) {
    this.fConstraint = fConstraint;
  }

  public ReadStatus getReadStauts() {
    return fReadStatus;
  }
  
  public void setReadStatus(ReadStatus fReadStatus) {
    this.fReadStatus = fReadStatus;
  }
  
  public Object getValue() {
    return fValue;
  }
  
  /**
   * Sets the value of this property.  The value is applied on the EDT.
   * 
   * @param value The new value.
   */
  public void setValue(final Object value) {
    
    // On the event thread the value is stored at once. From any other thread it is queued, so
    // getValue called right after setValue can still return the old value.
    if (SwingUtilities.isEventDispatchThread()) {
      setValueEDT(value);
    } else {
      SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            setValueEDT( value );
          }
        });
    }
  }
  
  /**
   * This must only be called on the EDT.
   * 
   * @param value The new value for this property.
   */
  private void setValueEDT(Object value) {
    
    assert(SwingUtilities.isEventDispatchThread()) : "set should be invoked on EDT!";
    
    // Old value differing from the new one so that the change event always fires
    Object old = "i";
    
    // PropertyChangeSupport fires nothing when the old and new values are equal and non-null. A
    // dummy old value is used instead of the real one, so every call notifies listeners. For
    // example, setValue("i") fires with old "I" and new "i".
    if (old.equals(value)) {
      old = "I";
    }
    // The field is written before the event fires, so a listener that calls getValue sees the new
    // value.
    fValue = value;
    
    fPropertyChangeSupport.firePropertyChange(VALUE_PROP, old, fValue);
  }
    
  /**
   * Returns the default value for this property.
   * 
   * @return the property's default value.
   */
  public Object getDefaultValue() {
    return fDefaultValue;
  }
  
  /**
   * Sets the default value for this property.
   * 
   * @param fDefaultValue The new default value.
   */
  public void setDefaultValue(Object fDefaultValue) {
    this.fDefaultValue = fDefaultValue;
  }
  
  public ConstraintValues getConstraintValues() {
    return fConstraintInfo;
  }
  
  public void setConstraintValues(ConstraintValues fConstraintInfo) {
    this.fConstraintInfo = fConstraintInfo;
  }
  
  public StringBuilder getHelp() {
    return fHelp;
  }
  
  public void setHelp(String help) {
    // Clears the old text first, so the new help replaces the old text rather than being added to
    // it.
    if(fHelp.length() > 0) {
      fHelp.delete(0,fHelp.length());
    }
    fHelp.append(help);
  }
  
  public String getUserFriendlyLabel() {
    return fUserFriendlyLabel;
  }
  
  public void setUserFriendlyLabel(String uFL) {
    fUserFriendlyLabel = uFL;
  }
  
  public boolean isMatrix() {
    return isMatrix;
  }

  public void setMatrix(boolean isMatrix) {
    this.isMatrix = isMatrix;
  }
  
  public boolean isInfinityValid() {
    return fIsInfinityValid;
  }

  public void setIsInfinityValid(boolean isInfinityValid) {
    fIsInfinityValid = isInfinityValid;
  }
  
  /**
   * @return true if the property is of type double or integer, false otherwise.
   */
  public boolean isNumeric() {
    // Only DOUBLE and INTEGER count as numeric. STRING and any other type return false.
    return getType() == PropertyType.DOUBLE || getType() == PropertyType.INTEGER;
  }
  
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    fPropertyChangeSupport.addPropertyChangeListener(listener);
  }
  
  public void addPropertyChangeListener(String propertyName, 
    PropertyChangeListener listener) {
    fPropertyChangeSupport.addPropertyChangeListener(propertyName, listener);
  }
  
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    fPropertyChangeSupport.removePropertyChangeListener(listener);
  }
  
  public void removePropertyChangeListener(String propertyName, 
    PropertyChangeListener listener) {
    fPropertyChangeSupport.removePropertyChangeListener(propertyName, listener);
  }
  
  public boolean isBeingEdited() {
    return isBeingEdited;
  }
  
  public void setBeingEdited(boolean isBeingEdited) {
    this.isBeingEdited = isBeingEdited;
  }
}
