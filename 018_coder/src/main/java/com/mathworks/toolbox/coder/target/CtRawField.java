/*
 * Lists the raw property keys that a parameter description may contain, each marked required or
 * optional. A static map from key string to constant backs fromString, and getRequiredFields
 * collects the required constants.
 */
package com.mathworks.toolbox.coder.target;

import com.mathworks.util.Converter;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public enum CtRawField {
    NAME("Name"),
    TYPE("Type"),
    TAG("Tag"),
    STORAGE("Storage"),
    SAVE_AS_STRING("SaveValueAsString"),
    DO_NOT_STORE("DoNotStore"),
    VALUE_TYPE("ValueType"),
    VALUE("Value"),
    CALLBACK("Callback"),
    /**
     * Constants from here to COL_SPAN pass false and are optional; the rest, ENTRIES included, use
     * the one-argument constructor and are required.
     */
    ENABLED("Enabled", false),
    VISIBLE("Visible", false),
    ALIGNMENT("Alignment", false),
    DIALOG_REFRESH("DialogRefresh", false),
    VALUE_RANGE("ValueRange", false),
    ECHO_MODE("EchoMode", false),
    DATA("Data", false),
    ROW_SPAN("RowSpan", false),
    COL_SPAN("ColSpan", false),
    ENTRIES("Entries");

    /**
     * Built once when the enum loads, keyed by each constant's getRawKey value, for example "Name"
     * for NAME.
     */
    private static final Map<String, CtRawField> CONSTANTS_BY_KEY =
            CoderTargetUtils.mapEnum(CtRawField.class, new Converter<CtRawField, String>() {
                @Override
                public String convert(CtRawField constant) {
                    return constant.getRawKey();
                }
            });

    private final String fKey;
    private final boolean fRequired;

    private CtRawField(String key) {
        this(key, true);
    }

    private CtRawField(String key, boolean required) {
        fKey = key;
        fRequired = required;
    }

    public String getRawKey() {
        return fKey;
    }

    public String toString() {
        return getRawKey();
    }

    public static @NotNull CtRawField fromString(String key) {
        // An unknown key throws IllegalArgumentException instead of returning null, so a returned
        // value is never null.
        if (CONSTANTS_BY_KEY.containsKey(key)) {
            return CONSTANTS_BY_KEY.get(key);
        } else {
            throw new IllegalArgumentException("Not valid field identifier: " + key);
        }
    }

    private boolean isRequired() {
        return fRequired;
    }

    public static @NotNull Set<CtRawField> getRequiredFields() {
        // Builds a new EnumSet on each call; with these constants it holds ten fields: NAME
        // through CALLBACK, plus ENTRIES.
        Set<CtRawField> set = EnumSet.noneOf(CtRawField.class);
        for (CtRawField field : CtRawField.values()) {
            if (field.isRequired()) {
                set.add(field);
            }
        }
        return set;
    }
}
