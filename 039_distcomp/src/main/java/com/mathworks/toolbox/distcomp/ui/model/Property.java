package com.mathworks.toolbox.distcomp.ui.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;

/**
 * Property represents UI state of one property. It is a wrap around PropertyInfo. 
 * It does not allow instantiation with null PropertyStorage. Clients have responsibilities
 * to make sure all Property instances bind with valid, non-read-only PropertyStorage, before 
 * they call setValue().
 * 
 */
public final class Property extends PropertyChangeSupportAdaptor implements Comparable<Property>, Destroyable {

    // The storage for the value of this Property.
    private final PropertyStorage fPropertyStorage;
    
    private final PropertyInfo fPropertyInfo;
    
    private PropertyChangeListener fPropertyListener;

    static final private String INF = "inf";
    
    public static final String EMPTY_MATLAB_STRING = "''";
    public static final String EMPTY_MATLAB_STRING_VALUE = "";
    private static final String CARRIAGE_RETURN = "\n";
    
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources" 
                                                                        + ".RES_profile");
    /**
     * Construct an instance of Property.
     * @param storage
     * @param info
     */
    public Property(final PropertyStorage storage, final PropertyInfo info) {
        fPropertyInfo = info;
        fPropertyStorage = storage;
        
        // Listen out to any value changes made to the storage associated with this property.  We must firePropertyChange 
        // if the value changes somehow.
        fPropertyListener = new PropertyChangeListener() {
            
            /**
             * Simply re-route property change events.
             */
            @Override
            public void propertyChange(final PropertyChangeEvent propertyEvent) {
                // The name, old value and new value are passed on unchanged and re-fired from this
                // Property.
                firePropertyChange(propertyEvent.getPropertyName(), propertyEvent.getOldValue(), propertyEvent.getNewValue());
            }
        };
        // This listener stays registered until destroy removes it. Until then the storage keeps
        // this Property reachable and keeps forwarding events.
        fPropertyStorage.addPropertyChangeListener(fPropertyListener);
    }
    
    /**
     * Get the value of this property.
     */
    public Object getValue() {
        return fPropertyStorage.get();
    }
    
    public boolean isDefaultValue() {
        return fPropertyStorage.get() instanceof DefaultValue;
    }
    
    /**
     * Unset the value for this property. This will result in a <code>DefaultValue</code> object being set as the value 
     * of this property.
     */
    public void unsetValue() {
        // Each unset stores a new DefaultValue. The checks in this code test for it with
        // instanceof, not by identity.
        fPropertyStorage.set(new DefaultValue());
    }
    
    /**
     * Set the value of this property.
     * @param inputValue
     */
    public void setValue(final Object inputValue) {
        // The read-only check is an assert, so it only runs when assertions are enabled.
        assert fPropertyInfo.isConfigurable() : "This property " + fPropertyInfo.getName() + " is defined as read only."; 
        
        // The old value is read before set so the infinity comparison below sees the previous
        // value.
        final Object oldValue = fPropertyStorage.get();
        fPropertyStorage.set(inputValue);

        // Explicitly fire a change when infinity replaces infinity
        if (oldValue.equals(Double.POSITIVE_INFINITY) && inputValue.equals(Double.POSITIVE_INFINITY)) {
            // A null old value makes the event differ from the new one, so listeners are told even
            // though the value is unchanged.
            fPropertyStorage.firePropertyChange("ValueChanged", null, inputValue);
        }
    }
    
    /**
     * Get the PropertyInfo associated with this property.
     */
    public PropertyInfo getPropertyInfo() {
        return fPropertyInfo;
    }
    
    @Override
    public int compareTo(final Property property) {
        return fPropertyInfo.compareTo(property.getPropertyInfo());
    }
      
    @Override
    public void destroy() {
        fPropertyStorage.removePropertyChangeListener(fPropertyListener);
        // A Destroyable storage is destroyed with this Property, so it must not be shared with
        // another Property still in use.
        if (fPropertyStorage instanceof Destroyable) {
            ((Destroyable)fPropertyStorage).destroy();
        }
    }
    
    @Override 
    public String toString() {
        return "Property for " + fPropertyInfo.getName() + " using a " + fPropertyStorage.getClass().getSimpleName();
    }

    /**
     * @param stringValue - if it's does not refer to empty string, just return this value.
     */
    private static String toMatlabString(final Object stringValue) {
        // Only an exact empty String becomes the two quotes ''. Any other value is cast to String,
        // so "abc" stays "abc".
        if (stringValue.equals(EMPTY_MATLAB_STRING_VALUE)) {
            return EMPTY_MATLAB_STRING;
        } else {
            return (String)stringValue;
        }
    }
    
    /**
     * Returns the string shown for the value of this property.
     * 
     * Property responds differently when it is DefaultValue and it is not. 
     * If PropertyInfo has a default string, then return the formatted default string; 
     * otherwise return the "none" display string.
     */
    public String getDisplayString() {
        
        // DefaultValue is handled before the switch, so the switch only sees values that were set
        // explicitly.
        final Object value = fPropertyStorage.get();
        
        // If it is a default value, then we return different string
        if (value instanceof DefaultValue && fPropertyInfo.hasDefaultString()) {
            // get show default string
            return MessageFormat.format(sRes.getString("Property.DisplayString.Default"), fPropertyInfo.getDefaultString());
        } else if (value instanceof DefaultValue) {
            // default value is null
            return sRes.getString("Property.DisplayString.None");
        } 
        
        String returnString = "";
        // Each case casts the value to the type its constraint accepts. A value of another type
        // throws ClassCastException.
        final Constraint.PCTConstraint constraint = fPropertyInfo.getConstraint().getConstraintType();
        switch (constraint) {
            case DATALOCATION:
                returnString = (String)value;
                break;
            case POSITIVEINTSCALAR:
                assert (value instanceof Double) : "Positive int scalar is stored as double. Type is " + value.getClass();
                returnString = convertIntegerString((Double)value);
                break;
            case POSITIVENONZEROFINITEINTSCALAR:
                assert (value instanceof Double) : "Positive non-zero finite int scalar is stored as double. Type is " + value.getClass();
                returnString = convertIntegerString((Double)value);
                break;
            case HOSTNAME:
                returnString = toMatlabString(value);
                break;
            case STRING:
                returnString = toMatlabString(value);
                break;
            case NONEMPTYSTRING: 
                returnString = (String)value;
                break;
            case CELLSTR:
                // Elements are joined with newlines, so {"a", "b"} shows a and b on separate
                // lines.
                returnString = StringUtils.join((Object[])value, CARRIAGE_RETURN);
                break;
            case LOGICALSCALAR:
                // java.lang.Boolean does remapping for false to return "false"
                returnString = value.toString();
                break;
            case CALLBACK:
                // This is the same mapping as toMatlabString: an empty callback shows as ''.
                if (value.equals(EMPTY_MATLAB_STRING_VALUE)) {
                    returnString = EMPTY_MATLAB_STRING;
                } else {
                    returnString = (String)value;
                }
                
                break;
            case WORKERLIMITS:
                if (value instanceof Double) {
                    returnString = convertIntegerString((Double)value);
                } else if (value instanceof Double[]) {
                    final Double[] doubles = (Double[])value;
                    final StringBuilder stringBuilder = new StringBuilder();
                    for (final Double doubleValue : doubles) {
                        stringBuilder.append(convertIntegerString(doubleValue)).append(" ");
                    }
                    stringBuilder.substring(0, stringBuilder.length() - 1);
                    // Each number is followed by a space and the last space is cut off, so [2.0,
                    // Inf] shows as "[2 inf]".
                    returnString = "[" + stringBuilder.substring(0, stringBuilder.length() - 1) + "]";
                } else {
                    assert false : "Unsupported type " + value.getClass().getSimpleName();
                    returnString = "";
                }
                break;
            case ENUM:
                returnString = (String)value;
                break;
            case VARENUM:
                if (value instanceof Double) {
                    returnString = convertIntegerString((Double)value);
                } else {
                    assert false : "Unsupported type " + value.getClass().getSimpleName();
                    returnString = "";
                }
                break;
            default:
                break;
        }
        return returnString;
    }   
    
    /**
     * Convert Double to integer string. Infinity is converted to String "inf". 
     * @param inputValue
     */
    private static String convertIntegerString(final Double inputValue) {
        String returnString;
        // Only positive infinity becomes "inf". Negative infinity and NaN go through NumberFormat.
        if (inputValue.equals(Double.POSITIVE_INFINITY)) {
            returnString = INF;
        } else { 
            // get a NumberFormat
            final NumberFormat numberFormat = NumberFormat.getNumberInstance();
            // specify parse integer only
            numberFormat.setParseIntegerOnly(true);
            // specify grouping use set to false
            numberFormat.setGroupingUsed(false);
            // Grouping is off, so 12000.0 prints as "12000" rather than "12,000". The format
            // follows the default locale.
            returnString = numberFormat.format(inputValue);
        }
        return returnString;
    }
}
