/*
 * Finds the bean-style properties of an object by reflection and remembers the last value seen for
 * each one. A property is a public one-argument void setX paired with a getX, or an isX returning
 * boolean, where both are declared in the same class and the setter's parameter type equals the
 * getter's return type. update polls every getter and fires a PropertyChangeEvent for each value
 * that differs from the stored baseline. Events fired directly also move the baseline, so the same
 * change is not reported twice. Per-property default values can be recorded, and primitive types
 * fall back to their zero value.
 */
package com.mathworks.toolbox.coder.fixedpoint.config;

import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.util.Predicate;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * This class is not thread-safe.
 */
public final class PropertyChangeTrackingSupport extends PropertyChangeSupport {
    /**
     * Holds the zero or false value of each of the eight primitive types. getSafeValue uses it
     * when a primitive property has no default.
     */
    private static final Map<Class<?>, Object> BOXED_DEFAULTS;
    /**
     * Maps each primitive class to its wrapper class and is used by getBoxedType.
     */
    private static final Map<Class<?>, Class<?>> BOXED_TYPES;

    static {
        // The order here must match the two value arrays below index by index, because toMap pairs
        // keys and values by position.
        final Class<?>[] PRIMITIVES = new Class<?>[] {
                boolean.class, char.class, byte.class, short.class,
                int.class, long.class, float.class, double.class
        };
        BOXED_DEFAULTS = Collections.unmodifiableMap(toMap(
                new HashMap<Class<?>, Object>(),
                PRIMITIVES,
                new Object[] {
                        false, (char)0, (byte)0, (short)0,
                        0, 0L, 0f, 0d
                }));
        BOXED_TYPES = Collections.unmodifiableMap(toMap(
                new HashMap<Class<?>, Class<?>>(),
                PRIMITIVES,
                new Class<?>[] {
                        Boolean.class, Character.class, Byte.class, Short.class,
                        Integer.class, Long.class, Float.class, Double.class
                }));
    }

    private final Object fBean;
    /**
     * Keyed by property name without its prefix, e.g. both setTestNumerics and isTestNumerics map
     * to "TestNumerics".
     */
    private final Map<String, PropertyContext> fProperties;

    public PropertyChangeTrackingSupport(Object bean) {
        this(bean, null);
    }

    public PropertyChangeTrackingSupport(Object bean, @Nullable Predicate<PropertyDefinition> filter) {
        super(bean);
        fBean = bean;
        // The filter is applied to each accessor separately; a null filter keeps every accessor.
        fProperties = readProperties(fBean.getClass(), filter);
        // Taking a baseline here means the first update reports only changes made after
        // construction.
        updateBaseline();
    }

    public boolean hasProperty(String propertyName) {
        return fProperties.containsKey(propertyName);
    }

    public void setDefaultValue(String propertyName, Object defaultValue) {
        // An unknown name makes get return null, and this call then throws NullPointerException.
        // hasProperty can be used to check a name first.
        fProperties.get(propertyName).setDefaultValue(defaultValue);
    }

    public void setDefaultValue(String propertyName) {
        // Records the value the getter returns right now as the default.
        setDefaultValue(propertyName, getCurrentValue(propertyName));
    }

    public Set<String> propertyNames() {
        return Collections.unmodifiableSet(fProperties.keySet());
    }

    public Object getDefaultValue(String propertyName) {
        final PropertyContext context = fProperties.get(propertyName);
        // When the stored default is null and the property type is primitive, the type's zero is
        // returned, e.g. an int property with no default gives 0. A reference-typed property gives
        // null.
        return getSafeValue(context.getDefaultValue(), context);
    }

    public void updateBaseline() {
        for (final PropertyContext context : fProperties.values()) {
            try {
                // If the getter throws, the baseline is cleared. A RuntimeException is rethrown,
                // which leaves later properties without a fresh baseline, while checked exceptions
                // and errors are swallowed.
                context.setPreviousValue(unwrappedInvoke(context.getGetter(), fBean));
            } catch (Throwable ignored) {
                context.setPreviousValue(null);
                if (ignored instanceof RuntimeException) {
                    throw (RuntimeException)ignored;
                }
            }
        }
    }

    public void update() {
        for (final PropertyContext context : fProperties.values()) {
            try {
                final Object currentValue = unwrappedInvoke(context.getGetter(), fBean);
                // The baseline is moved to the new value before firing, so a listener that calls
                // update again does not see the same change a second time.
                if (Utilities.areValuesDifferent(currentValue, context.getPreviousValue())) {
                    final Object previousValue = context.getPreviousValue();
                    context.setPreviousValue(currentValue);
                    firePropertyChange(context.getName(), previousValue, currentValue);
                }
            } catch (Throwable ignored) {
                // Failures follow the same rule as in updateBaseline: the baseline is nulled and
                // only runtime exceptions escape.
                context.setPreviousValue(null);
                if (ignored instanceof RuntimeException) {
                    throw (RuntimeException)ignored;
                }
            }
        }
    }

    @Override
    public void firePropertyChange(PropertyChangeEvent event) {
        // Keeps the baseline in step with events fired by callers, so a later update does not fire
        // them again. Events for untracked names pass straight through.
        if (fProperties.containsKey(event.getPropertyName())) {
            fProperties.get(event.getPropertyName()).setPreviousValue(event.getNewValue());
        }
        // The JDK's name/old/new overloads build an event and pass it to this method, so they
        // update the baseline too.
        super.firePropertyChange(event);
    }

    private Object getCurrentValue(String name) {
        try {
            return unwrappedInvoke(fProperties.get(name).getGetter(), fBean);
        } catch (Throwable ignored) {
            if (ignored instanceof RuntimeException) {
                throw (RuntimeException)ignored;
            }
        }
        // Reached only when the getter threw a checked exception or an error.
        return null;
    }

    /**
     * getMethods lists public methods, including inherited ones, so accessors from superclasses
     * are considered too.
     */
    public static Map<String, PropertyContext> readProperties(Class<?> type, @Nullable Predicate<PropertyDefinition> filter) {
        final Map<String, PropertyContext> properties = new HashMap<String, PropertyContext>();
        for (final Method method : type.getMethods()) {
            final boolean isSetter;
            final String name;

            if (isSetter(method)) {
                isSetter = true;
                // e.g. setTestNumerics gives "TestNumerics".
                name = method.getName().substring(3);
            } else if (isGetter(method)) {
                isSetter = false;
                // A "get" prefix strips three characters and an "is" prefix strips two, so
                // isTestNumerics also gives "TestNumerics".
                final int prefixLength = (method.getName().startsWith("get") ? 3 : 2);
                name = method.getName().substring(prefixLength);
            } else {
                continue;
            }

            // The filter sees the getter and the setter separately. Dropping only one of them
            // leaves a half-filled context that isValid then removes.
            if (filter != null && !filter.accept(new PropertyDefinition(name, method.getDeclaringClass()))) {
                // Skip property if filtered out.
                continue;
            }

            // The first accessor seen for a name creates its context; the second one joins it.
            PropertyContext context = properties.get(name);
            if (context == null) {
                context = new PropertyContext(name);
                properties.put(name, context);
            }
            if (isSetter) {
                context.setSetter(method);
            } else {
                context.setGetter(method);
            }
        }

        // Invalid entries are removed through the iterator, because removing from the map inside a
        // for-each would throw ConcurrentModificationException.
        for (final Iterator<Map.Entry<String, PropertyContext>> iterator = properties.entrySet().iterator(); iterator.hasNext();) {
            final Map.Entry<String, PropertyContext> entry = iterator.next();
            if (!isValid(entry.getValue())) {
                iterator.remove();
            }
        }
        return properties;
    }

    private static boolean isSetter(Method method) {
        // Only void methods named set* that take exactly one parameter count as setters.
        return method.getReturnType().equals(void.class)
                && method.getName().startsWith("set")
                && method.getParameterTypes().length == 1;
    }

    private static boolean isGetter(Method method) {
        // A get* method of any return type counts as a getter, but an is* method counts only if it
        // returns primitive boolean, so isX returning Boolean is ignored.
        return method.getReturnType() != null && (
                method.getName().startsWith("get") || (
                        method.getName().startsWith("is")
                                && method.getReturnType().equals(boolean.class)
                )
        );
    }

    private static boolean isValid(PropertyContext context) {
        // Both accessors must exist and share a declaring class, e.g. a getter inherited from a
        // superclass paired with a setter overridden in a subclass is dropped.
        if (context.getSetter() == null || context.getGetter() == null
                || !context.getSetter().getDeclaringClass().equals(context.getGetter().getDeclaringClass())) {
            return false;
        }

        final Class<?>[] setterParameters = context.getSetter().getParameterTypes();
        final Class<?> getterReturn = context.getGetter().getReturnType();

        // The types must be exactly equal, with no boxing, so setX(Integer) with int getX() is
        // rejected.
        return setterParameters.length == 1
                && getterReturn != null
                && setterParameters[0].equals(getterReturn);
    }

    /**
     * The getter's own exception is unwrapped from InvocationTargetException so callers see its
     * real type. Reflection's own exceptions pass through unchanged.
     */
    private static Object unwrappedInvoke(Method method, Object bean, Object... params) throws Throwable {
        try {
            return method.invoke(bean, params);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static Object getSafeValue(Object defaultValue, PropertyContext context) {
        // A default explicitly set to null on a primitive property also yields the type's zero.
        return defaultValue == null && BOXED_DEFAULTS.containsKey(context.getType())
                ? BOXED_DEFAULTS.get(context.getType())
                : defaultValue;
    }

    /**
     * Fills the given map and returns it, so the call can be used as an expression in the static
     * initializer.
     */
    private static <K, V> Map<K, V> toMap(Map<K, V> map, K[] keys, V[] values) {
        if (keys == null || values == null || keys.length != values.length) {
            throw new IllegalArgumentException("key array must be same length as value array");
        } else {
            for (int index = 0; index < keys.length; ++index) {
                map.put(keys[index], values[index]);
            }
        }
        return map;
    }

    /**
     * Handed to the filter for each accessor, carrying the property name and the class that
     * declares that accessor.
     */
    public static final class PropertyDefinition {
        private final String fPropertyName;
        private final Class<?> fDeclaringClass;

        private PropertyDefinition(String propertyName, Class<?> declaringClass) {
            fPropertyName = propertyName;
            fDeclaringClass = declaringClass;
        }

        public String getPropertyName() {
            return fPropertyName;
        }

        public Class<?> getDeclaringClass() {
            return fDeclaringClass;
        }
    }

    /**
     * Per-property state: the accessor pair, the type, the default and the last value seen.
     */
    public static final class PropertyContext {
        private final String fName;
        private Class<?> fType;
        private Method fGetter;
        private Method fSetter;
        private Object fDefaultValue;
        private Object fPreviousValue;
        /**
         * Set on any setDefaultValue call, including one with null, so an explicit null default
         * differs from no default.
         */
        private boolean fHasDefault;

        private PropertyContext(String name) {
            fName = name;
        }

        public String getName() {
            return fName;
        }

        public Method getGetter() {
            return fGetter;
        }

        void setGetter(Method getter) {
            assert (fGetter == null);
            fGetter = getter;
            // The property type comes from the getter's return type; isValid ensures the setter's
            // parameter type is the same.
            fType = fGetter.getReturnType();
        }

        public Method getSetter() {
            return fSetter;
        }

        void setSetter(Method setter) {
            assert (fSetter == null);
            fSetter = setter;
        }

        @Nullable Object getPreviousValue() {
            return fPreviousValue;
        }

        void setPreviousValue(Object value) {
            fPreviousValue = value;
        }

        boolean hasDefaultValue() {
            return fHasDefault;
        }

        Object getDefaultValue() {
            return fDefaultValue;
        }

        void setDefaultValue(@Nullable Object defaultValue) {
            fDefaultValue = defaultValue;
            fHasDefault = true;
        }

        public Class<?> getType() {
            return fType;
        }

        Class<?> getBoxedType() {
            // e.g. int gives Integer, while reference types are returned unchanged.
            return BOXED_TYPES.containsKey(getType()) ? BOXED_TYPES.get(getType()) : getType();
        }
    }
}
