/*
 * Lists the editable numeric-type properties and builds one PropertyBinder per constant, each
 * reading and writing through the IDPNumericType that IDPAttributes.getNumericType returns.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.project.impl.settingsui.validation.NumericRule;
import com.mathworks.project.impl.settingsui.validation.ValidationRule;
import com.mathworks.toolbox.fixedpoint.NumericTypePanel;
import com.mathworks.util.Converter;

import java.text.DecimalFormat;

enum NumericTypeProperty {
    DATA_TYPE_MODE(NumericTypePanel.DataTypeMode.class),
    SIGNEDNESS_MODE(CoderSignedMode.class, "SignedMode"),
    WORD_LENGTH(Integer.class, "WordLength",
            new NumericRule(1, Integer.MAX_VALUE, new DecimalFormat())),
    FRACTION_LENGTH(Integer.class, "FractionLength"),
    SLOPE(String.class, "Slope"),
    BIAS(String.class, "Bias");

    private final PropertyBinder fBinder;

    private <E extends Enum<E>> NumericTypeProperty(Class<E> enumClass) {
        // The property name comes from the enum's binary class name, e.g.
        // NumericTypePanel$DataTypeMode gives DataTypeMode, so the binder calls setDataTypeMode
        // and getDataTypeMode.
        this(enumClass, chop(enumClass.getName()));
    }

    private NumericTypeProperty(Class<?> type, String name) {
        this(type, name, null);
    }

    private NumericTypeProperty(Class<?> type, String name, ValidationRule rule) {
        fBinder = PropertyBinderFactory.createBinder(name, type, rule, IDPNumericType.class, new Converter<IDPAttributes,Object>() {
            @Override
            public Object convert(IDPAttributes source) {
                return source.getNumericType();
            }
        });
    }

    public PropertyBinder getBinder() {
        return fBinder;
    }

    private static String chop(String className) {
        // With no '$', lastIndexOf gives -1 and the whole class name is kept.
        return className.substring(className.lastIndexOf('$') + 1);
    }
}
