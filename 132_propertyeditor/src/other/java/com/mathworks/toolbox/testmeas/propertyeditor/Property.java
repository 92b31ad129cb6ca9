package com.mathworks.toolbox.testmeas.propertyeditor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.SwingUtilities;

/**
 * This class encapsulates all the information associated with a property in the form of an MJavaBean. 
 */
public class Property {
    /**
     * Every field starts non-null, so callers such as createWidgetLabel can call length() on an
     * unset label.
     */
    private String fName = ""; // name of the property
    private PropertyType fType = PropertyType.STRING; // property value type
    private Constraint fConstraint = Constraint.NONE; // property value constraint
    private ConstraintValues fConstraintInfo = new ConstraintValues(); // property value constraint values
    private ReadStatus fReadStatus = ReadStatus.WRITABLE; // property read/write status
    private Object fValue = ""; // property value
    private Object fDefaultValue = ""; // property default value
    private boolean isMatrix = false; // flag to indicate whether property value has multiple values
    private StringBuilder fHelp = new StringBuilder();
    private boolean fIsInfinityValid = false; // flag to indicate whether "infinity" is a valid property value
    private String fUserFriendlyLabel = ""; // user-friendly property name to be displayed on the property editor
    private PropertyChangeSupport fPropertyChangeSupport = new PropertyChangeSupport(this);
    private boolean isBeingEdited = false;
    
    public static final String VALUE_PROP = "value";
    
    public String getName() {
        return fName;
    }

    public void setName(String name) {
        fName = name;
    }

    public PropertyType getType() {
        return fType;
    }

    public void setType(PropertyType type) {
        fType = type;
    }

    public Constraint getConstraint() {
        return fConstraint;
    }

    public void setConstraint(Constraint constraint) {
        fConstraint = constraint;
    }  

    /**
     * Returns the read/write status of the property.
     */
    public ReadStatus getReadStauts() {
        return fReadStatus;
    }

    public void setReadStatus(ReadStatus readStatus) {
        fReadStatus = readStatus;
    }

    public Object getValue() {
        return fValue;
    }

    /**
     * Off the EDT, this returns before the value changes, so an immediate getValue() may still
     * return the old value.
     */
    public void setValue(final Object value) {
    	
    	// Apply the change on the EDT.
    	if (SwingUtilities.isEventDispatchThread()) {
    		setValueEDT(value);
    	} else {
    		SwingUtilities.invokeLater(
    				new Runnable() {
    					@Override
    					public void run() {
    						setValueEDT(value);
    					}
    				}
    		);
    	}
    }

    private void setValueEDT(Object value) {
        assert SwingUtilities.isEventDispatchThread() : "set should be invoked on EDT!";
        // PropertyChangeSupport drops an event when old and new values are equal and non-null. For
        // that reason a made-up old value is sent instead of the real one, so reassigning the same
        // value still notifies listeners. Listeners never receive the real previous value.
        String oldValue = "i";
        // Reflect different old value for different object to change to ensure the event is propagated.
        if (oldValue.equals(value)) {
        	oldValue = "I";
        }
        fValue = value;
        // Listeners are notified on the EDT, synchronously with the assignment.
        fPropertyChangeSupport.firePropertyChange(VALUE_PROP, oldValue, fValue);
    }
    
    public Object getDefaultValue() {
        return fDefaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        fDefaultValue = defaultValue;
    }

    public ConstraintValues getConstraintValues() {
        return fConstraintInfo;
    }

    public void setConstraintValues(ConstraintValues constraintInfo) {
        fConstraintInfo = constraintInfo;
    }

    /**
     * This returns the live builder, so edits made through it change this property's help text.
     */
    public StringBuilder getHelp() {
        return fHelp;
    }

    /**
     * The builder is reused rather than replaced, so references obtained earlier from getHelp()
     * see the new text. A null argument appends the text "null".
     */
    public void setHelp(String help) {
        if (fHelp.length() > 0) {
            fHelp.delete(0, fHelp.length());
        }
        fHelp.append(help);
    }

    public String getUserFriendlyLabel() {
        return fUserFriendlyLabel;
    }

    public void setUserFriendlyLabel(String userFriendlyLabel) {
        fUserFriendlyLabel = userFriendlyLabel;
    }

    /**
     * Indicates whether the property value corresponds to an array or not
     * @return true if property value is for a matrix, false otherwise
     */
    public boolean isMatrix() {
        return isMatrix;
    }

    public void setMatrix(boolean matrix) {
        isMatrix = matrix;
    }

    /**
     * Indicates whether the property value can be infinity or not
     * @return true if property value can be infinite, false otherwise
     */
    public boolean isInfinityValid() {
        return fIsInfinityValid;
    }

    public void setIsInfinityValid(boolean isInfinityValid) {
        fIsInfinityValid = isInfinityValid;
    }

    /**
     * Property contains numeric value(s) if property type is DOUBLE or INTEGER.
     * @return true if property type is DOUBLE or INTEGER
     */
    public boolean isNumeric() {
        // Only DOUBLE and INTEGER count as numeric. Every other type returns false.
        return ((this.getType() == PropertyType.DOUBLE) || (this.getType() == PropertyType.INTEGER));
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        fPropertyChangeSupport.addPropertyChangeListener(listener);
    }
    
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        fPropertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        fPropertyChangeSupport.removePropertyChangeListener(listener);
    }
    
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        fPropertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }
    
    public boolean isBeingEdited() {
    	return isBeingEdited;
    }
    
    public void setBeingEdited(boolean flag) {
    	isBeingEdited = flag;
    }
}
