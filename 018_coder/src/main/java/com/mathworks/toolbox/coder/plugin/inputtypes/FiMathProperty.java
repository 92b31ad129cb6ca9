/*
 * Enumerates the fimath settings for an input. Each constant owns a PropertyBinder, built once in
 * its constructor, that binds a named property on the IDPFimath object reached through
 * IDPAttributes.getFimath. The property's type is Boolean, Integer or one of FimathPanel's enums.
 * The two word-length settings also carry a rule limiting them to 1 through Integer.MAX_VALUE.
 * getByName maps a binder name back to its constant, or returns null when none matches.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.project.impl.settingsui.validation.NumericRule;
import com.mathworks.project.impl.settingsui.validation.ValidationRule;
import com.mathworks.toolbox.fixedpoint.FimathPanel;
import com.mathworks.util.Converter;

import java.text.DecimalFormat;

/**
 * Container for IDPFimath properties.
 *
 */
public enum FiMathProperty {

    LOCAL_FIMATH(Boolean.class, "FimathIsLocal"),
    ROUNDING_METHOD(FimathPanel.RoundingMethod.class),
    OVERFLOW_ACTION(FimathPanel.OverflowAction.class),
    PRODUCT_MODE(FimathPanel.PrecisionMode.class, "ProductMode"),
    SUM_MODE(FimathPanel.PrecisionMode.class, "SumMode"),
    CAST_BEFORE_SUM(Boolean.class, "CastBeforeSum"),
    PRODUCT_WORD_LENGTH(Integer.class, "ProductWordLength",
        new NumericRule(1, Integer.MAX_VALUE, new DecimalFormat())),
    PRODUCT_FRACTION_LENGTH(Integer.class, "ProductFractionLength"),
    SUM_WORD_LENGTH(Integer.class, "SumWordLength",
        new NumericRule(1, Integer.MAX_VALUE, new DecimalFormat())),
    SUM_FRACTION_LENGTH(Integer.class, "SumFractionLength");

    /**
     * @return Converter on IDPAttributes that provides the IDPFimath bound object.
     */
    private static Converter<IDPAttributes, Object> getBoundObjectAccessor() {
        return new Converter<IDPAttributes, Object>() {
            public Object convert(final IDPAttributes obj) {
                return obj.getFimath();
            }
        };
    }

    // Strip the outer class name from a nested class name.
    private static String chop(String enumName) {
        // The binary name of FimathPanel.RoundingMethod ends in "FimathPanel$RoundingMethod", so
        // the default name becomes "RoundingMethod". Without a '$', lastIndexOf returns -1 and the
        // whole name is kept.
        return enumName.substring(enumName.lastIndexOf('$') + 1);
    }

    private final PropertyBinder fBinder;
    private final String fName;

    /** Create instance of type, default name. */
    <E extends Enum<E>> FiMathProperty(Class<E> type) {
        // Only the enum-typed settings use this constructor, and each takes its property name from
        // the enum's simple name.
        this(type, chop(type.getName()));
    }

    /** Create instance of named type, no validation. */
    FiMathProperty(Class<?> type, String name) {
        this(type, name, null);
    }

    FiMathProperty(Class<?> type, String name, ValidationRule rule) {
        fName = name;
        fBinder = PropertyBinderFactory.createBinder(fName, type, rule,
                IDPFimath.class, getBoundObjectAccessor());
    }

    private String getName() { return fName; }

    public static FiMathProperty getByName(String name) {
        for (FiMathProperty property : values()) {
            if (property.getName().equals(name)) {
                return property;
            }
        }

        return null;
    }

    public PropertyBinder getBinder() {
        return fBinder;
    }
}
