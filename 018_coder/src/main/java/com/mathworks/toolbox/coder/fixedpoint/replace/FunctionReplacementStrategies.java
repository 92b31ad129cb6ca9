/*
 * Each strategy builds its property objects in initProperties and stores them by id in insertion
 * order. It listens to every one of them so that any value change is re-fired to the strategy's
 * own listeners. Values arrive in three ways: from table editors through setPropertyValue or
 * setValue, from saved maps through loadProperties, which parses each string with
 * deserializeValue, and from copyFrom during cloning. setValue swaps a null for the property's
 * default, so a failed parse falls back to that default. In the lookup-table strategy the input
 * min and max are linked, so setting either to Auto pulls the other to Auto.
 */
package com.mathworks.toolbox.coder.fixedpoint.replace;

import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.proj.table.AbstractComboBoxCellEditor;
import com.mathworks.toolbox.coder.proj.table.AbstractSimpleCellEditor;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditor;
import com.mathworks.util.ParameterRunnable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Contains implementations of FunctionReplacementStrategy and its constituent Property objects. These mutable objects are
 * designed to simplify FunctionReplacementStrategy creation, interaction (i.e. setting/getting Property values) and
 * serialization.
 */
final class FunctionReplacementStrategies {

    private static final String LEGACY_REPLACEMENT_NAME_ATTRIBUTE = "replacement"; //$NON-NLS$
    /**
     * Strategy ids that FunctionReplacementType hands to its constants.
     */
    static final String USER_DEFINED_STRATEGY_KEY = "user-defined"; //$NON-NLS$
    static final String LOOKUP_TABLE_STRATEGY_KEY = "lookup-table"; //$NON-NLS$

    /**
     * Only holds nested types and is never instantiated.
     */
    private FunctionReplacementStrategies() {
    }

    /**
     * Shared base for both strategies: keeps the property map, the replacement type and the
     * listener list, and provides lookup, loading, cloning and equality over those properties.
     */
    private static abstract class AbstractFunctionReplacementStrategy implements FunctionReplacementStrategy {

        /**
         * Keyed by property id; LinkedHashMap keeps the order returned by initProperties, which
         * getProperties and therefore any table listing reproduce.
         */
        private final Map<String, MutableProperty> fProperties;
        private final FunctionReplacementType      fType;
        private final PropertyChangeSupport        fChangeSupport;

        private AbstractFunctionReplacementStrategy(final FunctionReplacementType functionType) {
            fType = functionType;
            fProperties = new LinkedHashMap<>();
            fChangeSupport = new PropertyChangeSupport(this);
            // Relays each property change under the same property name and old and new values, so
            // code listening to the strategy does not need to subscribe to every property.
            final PropertyChangeListener propertyListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent evt) {
                    fChangeSupport.firePropertyChange(new PropertyChangeEvent(this, evt.getPropertyName(), evt.getOldValue(),
                            evt.getNewValue()));
                }
            };
            // initProperties runs inside this base constructor, before any subclass field
            // initializers; the shown implementations rely only on static constants and on this.
            for (final MutableProperty property : initProperties()) {
                // A repeated id trips the assertion only when assertions are enabled; otherwise
                // the later property replaces the earlier one in the map.
                final MutableProperty old = fProperties.put(property.getId(), property);
                assert old == null : String.format("Duplicate property key: strategy=%s, property=%s", fType, property.getId()); //$NON-NLS$
                property.addPropertyChangeListener(propertyListener);
            }
        }

        @Override
        public FunctionReplacementType getFunctionReplacementType() {
            return fType;
        }

        @Override
        public Object getPropertyValue(final String key) {
            // An unknown key gives null rather than an exception.
            return fProperties.containsKey(key) ? fProperties.get(key).getValue() : null;
        }

        @Override
        public Property getProperty(final String key) {
            return fProperties.containsKey(key) ? fProperties.get(key) : null;
        }

        @Override
        public String getPropertyDisplayValue(final String key) {
            // An unknown key gives an empty string.
            return fProperties.containsKey(key) ? fProperties.get(key).getStringValue() : ""; //$NON-NLS$
        }

        @Override
        public void loadProperties(final Map<String, String> properties) {
            for (final Map.Entry<String, String> entry : properties.entrySet()) {
                // Keys that this strategy does not define are skipped silently. A value that fails
                // to parse becomes null and is then reset to the property's default by setValue.
                if (fProperties.containsKey(entry.getKey())) {
                    final MutableProperty property = fProperties.get(entry.getKey());
                    property.setValue(property.deserializeValue(entry.getValue()));
                }
            }
        }

        @Override
        public List<? extends Property> getProperties() {
            // Returns a fresh list, so callers that add to it or remove from it do not change the
            // strategy's properties.
            return new LinkedList<>(fProperties.values());
        }

        @Override
        public void addPropertyChangeListener(final PropertyChangeListener listener) {
            fChangeSupport.addPropertyChangeListener(listener);
        }

        @Override
        public void removePropertyChangeListener(final PropertyChangeListener listener) {
            fChangeSupport.removePropertyChangeListener(listener);
        }

        /**
         * The key must be one of the ids from initProperties; get returns null for any other id,
         * so this call would fail.
         */
        void setPropertyValue(final String propertyKey, final Object value) {
            fProperties.get(propertyKey).setValue(value);
        }

        /**
         * Builds the fixed set of properties for a strategy; each id must be unique within the
         * list.
         */
        abstract List<? extends MutableProperty> initProperties();

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            // Comparing the runtime class keeps a UserDefined from ever equalling a LookupTable,
            // even when both maps compare equal.
            if ((o == null) || (getClass() != o.getClass())) {
                return false;
            }

            final AbstractFunctionReplacementStrategy strategy = (AbstractFunctionReplacementStrategy) o;

            if (!fProperties.equals(strategy.fProperties)) {
                return false;
            }

            if (fType != strategy.fType) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Combines the same two fields that equals compares, so equal strategies produce equal
            // hash codes.
            int result = fProperties.hashCode();
            result = 31 * result + fType.hashCode();
            return result;
        }

        @NotNull
        protected AbstractFunctionReplacementStrategy copyFrom(@NotNull final AbstractFunctionReplacementStrategy oldStrategy) {
            for (final Property property : oldStrategy.getProperties()) {
                assert fProperties.containsKey(property.getId());
                fProperties.get(property.getId()).setValue(property.getValue());
            }
            return this;
        }
    }

    /**
     * Replaces a call with a named function; its single "replacement" string property has no
     * default, so it stays null until set.
     */
    static final class UserDefined extends AbstractFunctionReplacementStrategy {

        private static final String REPLACEMENT_ATTRIBUTE = "replacement"; //$NON-NLS$

        UserDefined() {
            super(FunctionReplacementType.USER_DEFINED);
        }

        /**
         * Used by cloneStrategy and by callers that already know the target function name.
         */
        UserDefined(final String function) {
            this();

            setReplacement(function);
        }

        @Override
        List<? extends MutableProperty> initProperties() {
            return Arrays.asList(
                    // Replacement function name
                    new SimpleStringProperty(REPLACEMENT_ATTRIBUTE,
                                             CoderResources.getString("f2f.functionReplacement.property.functionName")));
        }

        public String getReplacement() {
            // Converts the stored value with toString, and returns null when no name has been set.
            return getPropertyValue(REPLACEMENT_ATTRIBUTE) != null
                    ? getPropertyValue(REPLACEMENT_ATTRIBUTE).toString()
                    : null;
        }

        public void setReplacement(final String replacement) {
            setPropertyValue(REPLACEMENT_ATTRIBUTE, replacement);
        }

        @Override
        public boolean isValid() {
            // For example, a name of "" or no name at all makes the strategy invalid, while
            // "mySin" makes it valid.
            return getReplacement() != null && !getReplacement().isEmpty();
        }

        @Override
        @NotNull
        public FunctionReplacementStrategy cloneStrategy() {
            // The constructor argument is overwritten by copyFrom anyway, which copies every
            // property value, including the replacement name.
            return new UserDefined(getReplacement()).copyFrom(this);
        }
    }

    /**
     * Replaces a function with a lookup table. It has an interpolation degree, an input range of
     * min and max that are each Auto or a number, and an integer resolution.
     */
    static final class LookupTable extends AbstractFunctionReplacementStrategy {

        private static final String INTERP_ATTRIBUTE = "degreeOfInterpolation"; //$NON-NLS$
        private static final String MIN_ATTRIBUTE = "inputMin"; //$NON-NLS$
        private static final String MAX_ATTRIBUTE = "inputMax"; //$NON-NLS$
        private static final String RESOLUTION_ATTRIBUTE = "resolution"; //$NON-NLS$
        private static final String AUTO_VALUE = "Auto"; //$NON-NLS$
        /**
         * AUTO_VALUE is the stored and serialized token, while AUTO_TEXT is the localized text
         * shown in place of that token.
         */
        private static final String AUTO_TEXT = CoderResources.getString("f2f.functionReplacement.property.autoValue"); //$NON-NLS$

        LookupTable() {
            super(FunctionReplacementType.LOOKUP_TABLE);
        }

        @Override
        List<? extends MutableProperty> initProperties() {
            // Defaults to LINEAR. The anonymous subclass serializes the mixed-case token of the
            // constant, not its name.
            final FunctionReplacementStrategies.EnumProperty<InterpolationDegree> interpolation =
                    new EnumProperty<InterpolationDegree>(this,
                                                          InterpolationDegree.class,
                                                          INTERP_ATTRIBUTE,
                                                          CoderResources.getString("f2f.functionReplacement.property.interp.label"), //$NON-NLS$
                                                          InterpolationDegree.LINEAR) {
                        @Override
                        public String getSerializationValue() {
                            // Looks the constant up by its name and returns its serialization
                            // value; for example LINEAR gives "Linear", which deserializeValue
                            // upper-cases back to LINEAR.
                            return ((InterpolationDegree) getValueMappings().get(((Enum<?>) getValue()).name()))
                                    .getSerializationValue();
                        }
                    };
            // Default 1000, bounded only by the full int range.
            final FunctionReplacementStrategies.IntegerProperty resolution = new IntegerProperty(this,
                                                                                                 RESOLUTION_ATTRIBUTE,
                                                                                                 CoderResources.getString("f2f.functionReplacement.property.resolution"), //$NON-NLS$
                                                                                                 1000);
            final MinMaxProperty minProperty = new MinMaxProperty(MIN_ATTRIBUTE,
                                                                                                CoderResources.getString("f2f.functionReplacement.property.min")); //$NON-NLS$
            final MinMaxProperty maxProperty = new MinMaxProperty(MAX_ATTRIBUTE,
                                                                                                CoderResources.getString("f2f.functionReplacement.property.max")); //$NON-NLS$

            // Keeps the Auto state of min and max in step. Whichever property changed is the
            // source, and the other one is adjusted to match.
            final PropertyChangeListener autoSyncListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent evt) {
                    final MinMaxProperty src;
                    final MinMaxProperty dest;
                    if (evt.getPropertyName().equals(minProperty.getId())) {
                        src = minProperty;
                        dest = maxProperty;
                    } else {
                        src = maxProperty;
                        dest = minProperty;
                    }
                    // Trace: min goes from Auto to 5, so max, still Auto, is set to the string
                    // "5". That change fires back here, but min is already not Auto, so nothing
                    // more happens. Setting max to Auto later forces min to Auto, and the echo
                    // stops the same way.
                    dest.setAutoForced(src.isAuto(), src.getStringValue());
                }
            };

            minProperty.addPropertyChangeListener(autoSyncListener);
            maxProperty.addPropertyChangeListener(autoSyncListener);
            // The list order is the order in which the properties are stored and listed:
            // interpolation, min, max, resolution.
            return Arrays.asList(interpolation, minProperty, maxProperty, resolution);
        }

        @Override
        public boolean isValid() {
            // Every property has a usable default, so a lookup table is always considered valid.
            return true;
        }

        public String getDegreeOfInterpolation() {
            // Returns the enum constant name, such as "LINEAR", not its serialization value
            // "Linear".
            return ((Enum<?>) getProperty(INTERP_ATTRIBUTE).getValue()).name();
        }

        public String getInputMin() {
            // Gives "Auto" or the number's string form, such as "12" or "2.5".
            return getProperty(MIN_ATTRIBUTE).getSerializationValue();
        }

        public String getInputMax() {
            return getProperty(MAX_ATTRIBUTE).getSerializationValue();
        }

        public int getResolutionAttribute() {
            // The stored value is an Integer; setValue replaces a null with the default 1000, so
            // the value is not null.
            return (int) getProperty(RESOLUTION_ATTRIBUTE).getValue();
        }

        @Override
        @NotNull
        public FunctionReplacementStrategy cloneStrategy() {
            return new LookupTable().copyFrom(this);
        }

        /**
         * Each constant carries a fixed serialization token and display text that is resolved from
         * resources once, when the enum is initialized.
         */
        static enum InterpolationDegree {
            NONE("None", "f2f.functionReplacement.property.interp.None"), //$NON-NLS$
            LINEAR("Linear", "f2f.functionReplacement.property.interp.Linear"), //$NON-NLS$
            QUADRATIC("Quadratic", "f2f.functionReplacement.property.interp.Quadratic"), //$NON-NLS$
            CUBIC("Cubic", "f2f.functionReplacement.property.interp.Cubic"), //$NON-NLS$
            FLAT("Flat", "f2f.functionReplacement.property.interp.Flat"); //$NON-NLS$

            private final String fSerializationValue;
            private final String fDisplayText;

            private InterpolationDegree(final @NotNull String serializationValue, final @NotNull String nameKey) {
                fSerializationValue = serializationValue;
                fDisplayText = CoderResources.getString(nameKey);
            }

            @Override
            public String toString() {
                // Anything that renders a constant with toString shows the localized text instead
                // of the constant name.
                return fDisplayText;
            }

            public String getSerializationValue() {
                return fSerializationValue;
            }
        }

        /**
         * This stores the min/max values that make up the input range options (inputMin/inputMax). Both values can be either "Auto"
         * or a number, and when one is set to "Auto", the other goes to "Auto" too. Note that both can be set to numbers.
         */
        private static class MinMaxProperty extends MutableProperty {

            /**
             * Holds the editor created most recently by createTableEditor.
             */
            private DesignMinMaxCellEditor fCellEditor;

            MinMaxProperty(final String id, final String name) {
                // Starts as Auto; because the default is non-null, setValue(null) also yields
                // Auto, so getValue never returns null.
                super(id, name, AUTO_VALUE);
            }

            boolean isAuto() {
                return getValue().equals(AUTO_VALUE);
            }

            /**
             * Changes the value only when the Auto state differs. Leaving Auto takes currentValue,
             * which is the other property's display string, so the value stored here is a String
             * rather than a number.
             */
            void setAutoForced(final boolean forceAuto, final String currentValue) {
                if (forceAuto && !isAuto()) {
                    setValue(AUTO_VALUE);
                } else if (!forceAuto && isAuto()) {
                    setValue(currentValue);
                }
            }

            @Override
            Object deserializeValue(final String value) {
                if (value != null) {
                    if (AUTO_VALUE.equalsIgnoreCase(value)) {
                        return AUTO_VALUE;
                    }
                    try {
                        return Integer.parseInt(value);
                    } catch (final NumberFormatException nfe) {
                        // Not an integer, try parsing as a double
                        try {
                            return Double.parseDouble(value);
                        } catch (final NumberFormatException nfe2) {
                            return AUTO_VALUE;
                        }
                    }
                }
                return AUTO_VALUE;
            }

            @Override
            public PropertyTableCellEditor<ReplacementKey> createTableEditor(final PropertyTable<ReplacementKey> table) {
                // The editor writes committed input straight into this property through setValue,
                // which fires the change that the min/max sync listener reacts to.
                fCellEditor = new DesignMinMaxCellEditor(table, AUTO_VALUE, this, new ParameterRunnable<Object>() {
                    @Override
                    public void run(final Object data) {
                        setValue(data);
                    }
                });
                // Names the editor from the property id, for example "editor.inputMin".
                fCellEditor.setName("editor." + getId());
                return fCellEditor;
            }

            @Override
            public String getStringValue() {
                // Shows the localized Auto text in place of the stored token; numbers use their
                // plain string form.
                return getValue().equals(AUTO_VALUE) ? AUTO_TEXT : super.getStringValue();
            }

            @Override
            public String getSerializationValue() {
                // Numbers serialize as their string form; "Auto" is written as is rather than as its display text.
                return getValue().toString();
            }
        }
    }

    /**
     * Base for every strategy property: holds the id, display name, default and current value, and
     * notifies its own listeners on each setValue.
     */
    private static abstract class MutableProperty implements FunctionReplacementStrategy.Property {

        private final PropertyChangeSupport fChangeSupport;
        private final String                fId;
        private final String                fName;
        private final Object                fDefaultValue;
        private       Object                fValue;

        MutableProperty(final String id, final String name, final Object defaultValue) {
            fId = id;
            fName = name;
            fDefaultValue = defaultValue;
            // The change support must exist before setValue runs, because setValue fires an event;
            // no listener is registered yet, so this first call reaches no one.
            fChangeSupport = new PropertyChangeSupport(this);
            setValue(fDefaultValue);
        }

        @Override
        public String getId() {
            return fId;
        }

        @Override
        public String getName() {
            return fName;
        }

        @Override
        public Object getValue() {
            return fValue;
        }

        @Override
        public String getStringValue() {
            // A null value is shown as an empty string.
            return getValue() != null ? getValue().toString() : "";
        }

        @Override
        public String getSerializationValue() {
            // By default the serialized form is the display string
            return getStringValue();
        }

        private void fireChange(final Object prevValue) {
            // PropertyChangeSupport fires nothing when the old and new values are equal and
            // non-null, which stops the min/max sync from looping.
            fChangeSupport.firePropertyChange(getId(), prevValue, getValue());
        }

        /**
         * A null becomes the default when there is a default; with a null default, as in
         * SimpleStringProperty, null is stored as given.
         */
        void setValue(final Object newValue) {
            final Object prevValue = fValue;
            fValue = newValue;
            if (newValue == null && fDefaultValue != null) {
                fValue = fDefaultValue;
            }
            fireChange(prevValue);
        }

        @Override
        public void addPropertyChangeListener(final PropertyChangeListener listener) {
            fChangeSupport.addPropertyChangeListener(listener);
        }

        @Override
        public void removePropertyChangeListener(final PropertyChangeListener listener) {
            fChangeSupport.removePropertyChangeListener(listener);
        }

        /**
         * Parses a saved string into this property's value type; returning null makes
         * loadProperties fall back to the default.
         */
        abstract Object deserializeValue(String value);
    }

    /**
     * Integer setting edited in a bounded text editor; the value is read and written through the
     * owning strategy by id.
     */
    private static class IntegerProperty extends MutableProperty {

        private final AbstractFunctionReplacementStrategy fBoundStrategy;
        private final int                                 fMin;
        private final int                                 fMax;

        IntegerProperty(final AbstractFunctionReplacementStrategy strategy, final String id, final String name,
                        final int defaultValue, final int min, final int max) {
            super(id, name, defaultValue);
            fBoundStrategy = strategy;
            fMin = min;
            fMax = max;
        }

        IntegerProperty(final AbstractFunctionReplacementStrategy strategy, final String id, final String name,
                        final int defaultValue) {
            // Without explicit bounds, the editor accepts the full int range.
            this(strategy, id, name, defaultValue, Integer.MIN_VALUE, Integer.MAX_VALUE);
        }

        @Override
        public PropertyTableCellEditor<ReplacementKey> createTableEditor(final PropertyTable<ReplacementKey> table) {
            return new AbstractSimpleCellEditor<ReplacementKey>(table, fMin, fMax) {
                @Override
                public void loadData(final Object designObject, final String locationIdPrefix) {
                    final Object o = fBoundStrategy.getPropertyValue(getId());
                    // Shows 0 if the strategy reports no value.
                    final Integer data = o != null ? (Integer) o : 0;
                    setData(data, data.toString());
                }

                @Override
                public void commitData() {
                    // Writing through the strategy reaches this same property, so listeners on
                    // both the property and the strategy are notified.
                    fBoundStrategy.setPropertyValue(getId(), getData());
                }
            };
        }

        @Override
        Object deserializeValue(final String value) {
            try {
                // A string that is not an integer, null included, makes parseInt throw, and this
                // returns null, which makes setValue use the default, for example 1000 for
                // resolution.
                return Integer.parseInt(value);
            } catch (final NumberFormatException nfe) {
                return null;
            }
        }
    }

    /**
     * True/false setting edited in a combo box and bound to its strategy by id.
     */
    private static class BooleanProperty extends MutableProperty {

        private final AbstractFunctionReplacementStrategy fBoundStrategy;

        BooleanProperty(final AbstractFunctionReplacementStrategy strategy, final String id, final String name,
                        final boolean defaultValue) {
            super(id, name, defaultValue);
            fBoundStrategy = strategy;
        }

        @Override
        public PropertyTableCellEditor<ReplacementKey> createTableEditor(final PropertyTable<ReplacementKey> table) {
            return new AbstractComboBoxCellEditor<ReplacementKey>(table) {
                @Override
                public void loadData(final Object designObject, final String locationIdPrefix) {
                    final Object o = fBoundStrategy.getPropertyValue(getId());
                    // A missing value is shown as false.
                    setData(o != null ? (Boolean) o : Boolean.FALSE);
                }

                @Override
                public void commitData() {
                    fBoundStrategy.setPropertyValue(getId(), getData());
                }
            };
        }

        @Override
        Object deserializeValue(final String value) {
            // Only "true", in any letter case, gives true; any other string, or null, gives false.
            return Boolean.valueOf(value);
        }
    }

    /**
     * Setting limited to the constants of one enum type and edited in a combo box over that type.
     */
    private static class EnumProperty<T extends Enum<?>> extends MutableProperty {

        private final AbstractFunctionReplacementStrategy fBoundStrategy;
        private final Class<? extends Enum<?>>            fValueType;
        private final Map<String, Object>                 fValueMappings;

        private EnumProperty(final AbstractFunctionReplacementStrategy strategy, final Class<T> inputMinMaxType, final String id,
                             final String name, final T defaultValue) {
            super(id, name, defaultValue);
            fBoundStrategy = strategy;

            fValueType = inputMinMaxType;
            // Maps each constant's name to the constant, for example "CUBIC" to CUBIC, for use in
            // parsing and serialization.
            fValueMappings = new HashMap<>();
            for (final Enum<?> enumConstant : fValueType.getEnumConstants()) {
                fValueMappings.put(enumConstant.name(), enumConstant);
            }
        }

        @Override
        public PropertyTableCellEditor<ReplacementKey> createTableEditor(final PropertyTable<ReplacementKey> table) {
            return new AbstractComboBoxCellEditor<ReplacementKey>(table, fValueType) {
                @Override
                public void loadData(final Object designObject, final String locationIdPrefix) {
                    setData(fBoundStrategy.getPropertyValue(getId()));
                }

                @Override
                public void commitData() {
                    fBoundStrategy.setPropertyValue(getId(), getData());
                }
            };
        }

        @Override
        Object deserializeValue(final String value) {
            // Upper-cases the saved token to match constant names, for example "Cubic" to CUBIC;
            // the fixed locale keeps this the same under any default locale. An unknown token
            // gives null, which falls back to the default.
            return fValueMappings.get(value.toUpperCase(Locale.ENGLISH)); // Use Locale.ENGLISH for enums
        }

        Map<String, Object> getValueMappings() {
            return fValueMappings;
        }
    }

    /**
     * Free-text string setting with no default, so its value may be null.
     */
    static class SimpleStringProperty extends MutableProperty {

        private SimpleStringProperty(final String id, final String name) {
            super(id, name, null);
        }

        @Override
        Object deserializeValue(final String value) {
            return value;
        }

        @Override
        public PropertyTableCellEditor<ReplacementKey> createTableEditor(final PropertyTable<ReplacementKey> table) {
            return new AbstractSimpleCellEditor<ReplacementKey>(table) {
                @Override
                public void loadData(final Object designObject, final String locationIdPrefix) {
                    final Object o = getValue();
                    // A null value is shown as an empty string.
                    setData(o, o != null ? o.toString() : ""); //$NON-NLS$
                }

                @Override
                public void commitData() {
                    // Commits directly to this property rather than through a strategy.
                    setValue(getData());
                }
            };
        }
    }

}
