package com.mathworks.toolbox.testmeas.propertyeditor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A new Property has an empty name, STRING type, no constraint, is writable, and has an empty
 * string as both value and default.
 */
public class Property {

    private String fName = "";
    private PropertyType fType = PropertyType.STRING;
    private Constraint fConstraint = Constraint.NONE;
    private ConstraintValues fConstraintInfo = new ConstraintValues();
    private ReadStatus fReadStatus = ReadStatus.WRITABLE;
    private Object fValue = "";
    private Object fDefaultValue = "";
    private boolean isMatrix = false;
    private StringBuilder fHelp = new StringBuilder();
    private boolean fIsInfinityValid = false;
    /**
     * Events name this Property as their source.
     */
    private PropertyChangeSupport fPropertyChangeSupport = new PropertyChangeSupport(
            this);

    /**
     * The updated "value" will have attribute "name" equal to VALUE_PROP when
     * firing a property change.
     */
    final static public String VALUE_PROP = "value";

    public String getName() {
        return fName;
    }

    public void setName(final String name) {
        fName = name;
    }

    public PropertyType getType() {
        return fType;
    }

    public void setType(final PropertyType type) {
        fType = type;
    }

    public Constraint getConstraint() {
        return fConstraint;
    }

    public void setConstraint(final Constraint constraint) {
        fConstraint = constraint;
    }

    /**
     * Returns the read status, spelled as in the method name used by callers.
     */
    public ReadStatus getReadStauts() {
        return fReadStatus;
    }

    public void setReadStatus(final ReadStatus status) {
        fReadStatus = status;
    }

    public Object getValue() {
        return fValue;
    }

    // Stores the new value and fires a VALUE_PROP property change.
    public void setValue(Object value) {
        
        Object oldValue = fValue;
        fValue = value;
        
        fPropertyChangeSupport.firePropertyChange(VALUE_PROP, oldValue, fValue);
    }

    public Object getDefaultValue() {
        return fDefaultValue;
    }

    public void setDefaultValue(final Object value) {
        fDefaultValue = value;
    }

    public ConstraintValues getConstraintValues() {
        return fConstraintInfo;
    }

    public void setConstraintValues(final ConstraintValues constraintInfo) {
        fConstraintInfo = constraintInfo;
    }

    /**
     * Returns the live builder, not a copy. Edits by the caller change this property's help.
     */
    public StringBuilder getHelp() {
        return fHelp;
    }

    /**
     * Clears and refills the same builder, so references already taken from getHelp see the new
     * text. A null helpString appends the text "null".
     */
    public void setHelp(final String helpString) {
        if (fHelp.length() > 0) {
            fHelp.delete(0, fHelp.length());
        }
        fHelp.append(helpString);
    }

    public boolean isMatrix() {
        return isMatrix;
    }

    public void setMatrix(final boolean isMatrix) {
        this.isMatrix = isMatrix;
    }
    
    public boolean isInfinityValid() {
        return fIsInfinityValid;
    }

    public void setIsInfinityValid(final boolean isInfinityValid) {
        fIsInfinityValid = isInfinityValid;
    }    

    /**
     * Only DOUBLE and INTEGER count as numeric.
     */
    public boolean isNumeric() {
        return this.getType() == PropertyType.DOUBLE
                || this.getType() == PropertyType.INTEGER;
    }

    /**
     * Adds a <code>PropertyChangeListener</code> for all properties.
     * 
     * @param listener
     *            the <code>PropertyChangeListener</code> to be added
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        fPropertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Adds a <code>PropertyChangeListener</code> for a
     * specific property. The listener will be invoked only when a call on
     * <code>firePropertyChange</code> is made with a matching property name.
     * 
     * @param propertyName
     *            the name of the property to listen on
     * @param listener
     *            the <code>PropertyChangeListener</code> to be added
     */
    public void addPropertyChangeListener(String propertyName,
            PropertyChangeListener listener) {
        fPropertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Removes a Listener registered for all properties.
     * 
     * @see #addPropertyChangeListener(PropertyChangeListener)
     * @param listener
     *            the listener.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        fPropertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Removes a Listener for a specific property.
     * 
     * @see #addPropertyChangeListener(String, PropertyChangeListener)
     * @see #removePropertyChangeListener(PropertyChangeListener)
     * @param propertyName
     *            the name of the property to stop listening on.
     * @param listener
     *            the listener.
     */
    public void removePropertyChangeListener(String propertyName,
            PropertyChangeListener listener) {
        fPropertyChangeSupport
                .removePropertyChangeListener(propertyName, listener);
    }
}
