/*
 * Binds a PropertyInfo descriptor to a PropertyStorage that holds the actual value, exposing get,
 * set, unset and a display string for the UI. Events from the storage are relayed as this object's
 * own property-change events through a listener registered in the constructor, and destroy must be
 * called to detach it. An unset value is a DefaultValue instance in storage; getDisplayString
 * turns that, or a stored value, into text chosen by the constraint type. Sorting follows the
 * descriptor's priority.
 */
package com.mathworks.toolbox.distcomp.ui.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;

public final class Property extends PropertyChangeSupportAdaptor implements Comparable<Property>, Destroyable {
    
    private final PropertyStorage fPropertyStorage;
    private final PropertyInfo fPropertyInfo;
    
    /**
     * Kept so destroy can remove the same instance it registered; as an anonymous inner class it
     * also keeps this Property reachable from the storage until then.
     */
    private PropertyChangeListener fPropertyListener;

    private static final String INF = "inf";
    public static final String EMPTY_MATLAB_STRING = "''";
    public static final String EMPTY_MATLAB_STRING_VALUE = "";
    private static final String CARRIAGE_RETURN = "\n";

    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");

    public Property(PropertyStorage propertyStorage, PropertyInfo propertyInfo) {
        
        fPropertyInfo = propertyInfo;
        fPropertyStorage = propertyStorage;
                
        fPropertyListener = new PropertyChangeListener() {
                @Override public void propertyChange(PropertyChangeEvent evt) {
                    // Fire PropertyChangeEvent received from linked property storage.
                    firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
                }
            };
        
        fPropertyStorage.addPropertyChangeListener(fPropertyListener);
    }
    
    public Object getValue() {
        return fPropertyStorage.get();        
    }

    public boolean isDefaultValue() {
        return (fPropertyStorage.get() instanceof DefaultValue);
    }

    /**
     * Stores a fresh DefaultValue marker rather than null; isDefaultValue and getDisplayString
     * recognise it by type.
     */
    public void unsetValue() {
        fPropertyStorage.set(new DefaultValue());
    }

    /**
     * The read-only check is an assert, so it runs only with assertions enabled; otherwise a
     * non-configurable property is written like any other.
     */
    public void setValue(Object value) {
        assert(fPropertyInfo.isConfigurable()) : 
            "This property " + fPropertyInfo.getName() + " is defined as read only.";
        
        final Object oldVal = fPropertyStorage.get();
        
        fPropertyStorage.set(value);
        
        // If old value == Infinity and new value == Infinity, then we do not fire a PropertyChangeEvent.
        // So we fire one manually here.
        if (oldVal.equals(Double.POSITIVE_INFINITY) && value.equals(Double.POSITIVE_INFINITY)) {
            // Fired on the storage, so the constructor's listener relays it to this Property's
            // listeners as well.
            fPropertyStorage.firePropertyChange("ValueChanged", null, value);
        }
    }

    public PropertyInfo getPropertyInfo() {
        return fPropertyInfo;
    }

    @Override public int compareTo(Property o) {
        return fPropertyInfo.compareTo(o.getPropertyInfo());
    }

    /**
     * Removes the relay listener before destroying the storage, so events raised during storage
     * teardown are not passed on by this Property.
     */
    @Override public void destroy() {
        fPropertyStorage.removePropertyChangeListener(fPropertyListener);
        
        if (fPropertyStorage instanceof Destroyable) {
            ((Destroyable)fPropertyStorage).destroy();
        }
    }

    @Override public String toString() {
        return "Property for " + fPropertyInfo.getName() + " using a " + fPropertyStorage.getClass().getSimpleName();
    }

    public String getDisplayString() {
        final Object value = fPropertyStorage.get();
        // Unset values show resource text, with the descriptor's default string filled in when
        // there is one and the 'None' text otherwise.
        if ((value instanceof DefaultValue) && fPropertyInfo.hasDefaultString()) {
            return MessageFormat.format(sRes.getString("Property.DisplayString.Default"), fPropertyInfo.getDefaultString());
        }
        if (value instanceof DefaultValue) {
            return sRes.getString("Property.DisplayString.None");
        }
        
        // Precondition: the stored value has the type that its constraint check accepts, since
        // each branch casts to that type.
        String propertyValue = "";
        switch (fPropertyInfo.getConstraint().getConstraintType()) {
            case DATALOCATION:
                propertyValue = (String)value;
                break;
            case POSITIVEINTSCALAR:
                assert(value instanceof Double) : "Positive int scalar is stored as double. Type is " + value.getClass();
                propertyValue = convertIntegerString((Double)value);
                break;
            case STRING:
                // An empty value is shown as '' instead of blank text.
                if (value.equals(EMPTY_MATLAB_STRING_VALUE)) {
                    propertyValue = EMPTY_MATLAB_STRING;
                } else {
                    propertyValue = (String)value;
                }
                break;
            case NONEMPTYSTRING:
                propertyValue = (String)value;
                break;
            case CELLSTR:
                // A cell array of strings appears as one entry per line.
                propertyValue = StringUtils.join((Object[])value, CARRIAGE_RETURN);
                break;
            case LOGICALSCALAR:
                propertyValue = value.toString();
                break;
            case CALLBACK:
                if (value.equals(EMPTY_MATLAB_STRING_VALUE)) {
                    propertyValue = EMPTY_MATLAB_STRING;
                } else {
                    propertyValue = (String)value;
                }
                break;
            case WORKERLIMITS: {
                if (value instanceof Double) {
                    propertyValue = convertIntegerString((Double)value);
                } else if (value instanceof Double[]) {
                    // For {1.0, Inf} the builder holds "1 inf ", and dropping the trailing space
                    // gives "[1 inf]".
                    final Double[] values = (Double[])value;
                    final StringBuilder stringVal = new StringBuilder();
                    for (Double val : values) {
                        stringVal.append(convertIntegerString(val));
                        stringVal.append(" ");
                    }
                    stringVal.substring(0, stringVal.length()-1);
                    propertyValue = "[" + stringVal.substring(0, stringVal.length()-1) + "]";
                } else {
                    assert (false) : "Unsupported type " + value.getClass().getSimpleName();
                    propertyValue = "";
                }
                break;
            }
            case ENUM:
                propertyValue = (String)value;
                break;
            default:
                break;
        }
        return propertyValue;
    }

    /**
     * Positive infinity becomes "inf"; other values go through a default-locale NumberFormat with
     * grouping off, so 12000.0 prints as "12000". setParseIntegerOnly affects parsing only, so a
     * fractional value still prints its fraction digits, up to the format's default of three.
     */
    private static String convertIntegerString(Double doubleValue) {
        String integerString = "";
        if (doubleValue.equals(Double.POSITIVE_INFINITY)) {
            integerString = INF;
        } else {
            // we basically care about integers. Let us format the double as an integer
            final NumberFormat integerInstance = NumberFormat.getNumberInstance();
            integerInstance.setParseIntegerOnly(true);
            integerInstance.setGroupingUsed(false);
            integerString = integerInstance.format(doubleValue);
        }
        return integerString;
    }

}
