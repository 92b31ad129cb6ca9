package com.mathworks.toolbox.coder.fixedpoint.replace;

import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditor;

import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Represents properties-based settings for function replacements
 *
 * Strategies are mutable :
 *  -- Property fields
 *  -- Listeners can be registered/deregistered
 *
 * Strategies maintain internal <code>Property</code> objects which have meta-data about a particular setting e.g. id, name, and
 * value type. These objects also handle editor creation
 * 
 * Strategies, properties, and property serialization form is:
 *    a. UserDefined
 *        --> 1.  "replacement" : property of type string 
 *    b. LookupTable
 *        --> 1.  "degreeOfInterpolation" : property of type enum InterpolationDegree - none, linear, quadratic, cubic, flat.
 *        --> 2.  "inputMin" : property "Auto" or number in string form
 *        --> 3.  "inputMax" : property "Auto" or number in string form
 *        --> 4.  "resolution" : property of type int
 */
public interface FunctionReplacementStrategy {

    /**
     * The type also creates fresh strategies of its kind through createStrategy().
     */
    FunctionReplacementType getFunctionReplacementType();

    /**
     * Returns true if an instance provides values for all of it's required Properties
     */
    boolean isValid();

    List<? extends Property> getProperties();

    /**
     * Retrieves an individual property (if it exists)
     */
    Property getProperty(String propertyKey);

    /**
     * Retrieves the value of a given property
     */
    Object getPropertyValue(String propertyKey);

    /**
     * Retrieves a Java display string for a given property
     */
    String getPropertyDisplayValue(String propertyKey);

    /**
     * Keys are property ids and values are serialized strings, as produced by
     * Property.getSerializationValue().
     */
    void loadProperties(Map<String, String> properties);

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    @NotNull
    FunctionReplacementStrategy cloneStrategy();

    /**
     * By default getSerializationValue() is the same as getStringValue(). Properties whose values have a distinct
     * serialized form (such as enums) override getSerializationValue() to provide it.
     */
    interface Property {
        String getId();

        String getName();

        Object getValue();

        /**
         * Text for display, which may be localized; getSerializationValue() is what is written to
         * storage.
         */
        String getStringValue();

        String getSerializationValue();

        PropertyTableCellEditor<ReplacementKey> createTableEditor(PropertyTable<ReplacementKey> table);

        void addPropertyChangeListener(PropertyChangeListener listener);

        void removePropertyChangeListener(PropertyChangeListener listener);
    }
}
