/*
 * Creates PropertyBinder instances that read and write a property by reflection, calling setX and
 * getX (or isX) on an object obtained from IDPAttributes through a Converter.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.project.impl.settingsui.validation.ValidationRule;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.util.Converter;

import java.lang.reflect.Method;
import java.util.Locale;

final class PropertyBinderFactory {
    private PropertyBinderFactory() { }

    public static PropertyBinder createBinder(String name, String displayKey, Class type, Class containerType) {
        // Identity accessor: the property lives on the IDPAttributes object itself.
        return createBinder(name, displayKey, type, null, containerType, new Converter<IDPAttributes, Object>() {
            public Object convert(IDPAttributes input) {
                return input;
            }
        });
    }

    public static PropertyBinder createBinder(String name, Class type, ValidationRule rule, Class containerType, Converter<IDPAttributes,Object> accessor) {
        // The display key comes from the name, e.g. WordLength gives fxp.propname.wordlength; the
        // English locale makes the lowercasing the same under any default locale.
        return createBinder(name, "fxp.propname." + name.toLowerCase(Locale.ENGLISH), type, rule, containerType, accessor);
    }

    public static PropertyBinder createBinder(final String name, String displayKey, Class type, final ValidationRule rule, Class containerType, final Converter<IDPAttributes,Object> accessor) {
        try {
            // getMethod needs an exact public match: for name WordLength and type Integer.class
            // the setter must be setWordLength(Integer), and setWordLength(int) would not be
            // found.
            final Method setter = containerType.getMethod("set" + name, type);
            // Only primitive boolean uses the is prefix; Boolean.class still looks for getX.
            final Method getter = containerType.getMethod((type == boolean.class ? "is" : "get") + name);
            final String displayName = CoderResources.getString(displayKey);

            return new PropertyBinder(displayName, type, rule) {
                @Override
                protected void doSetData(IDPAttributes attributes, Object value) {
                    try {
                        // With a rule, a null value or one whose text fails validateCommit is
                        // silently not written; without a rule every value, null included, goes to
                        // the setter.
                        if (rule == null || (value != null && rule.validateCommit(value.toString()))) {
                            setter.invoke(accessor.convert(attributes), value);
                        }
                    } catch (Exception e) {
                        throw new IllegalStateException("Failed to set property " + name, e);
                    }
                }

                @Override
                public Object getData(IDPAttributes attributes) {
                    try {
                        return getter.invoke(accessor.convert(attributes));
                    } catch (Exception e) {
                        throw new IllegalStateException("Failed to get property " + name, e);
                    }
                }
            };
        } catch (NoSuchMethodException e) {
            // A missing accessor fails when the binder is created, not when it is first used.
            throw new IllegalStateException(e);
        }
    }
}
