package com.mathworks.toolbox.coder.target;

import com.mathworks.util.Converter;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/** Describes how user-input is echoed through the GUI. */
public enum CtEchoMode {

    /** User input should be displayed as normal text. */
    DEFAULT(""),

    /** User input should be masked. */
    PASSWORD("password");

    private final String fDdgValue;
    /**
     * Enum constants are created before this static field, so mapEnum sees every constant. The
     * keys are the DDG attribute values.
     */
    private static final Map<String, CtEchoMode> VALUE_MAPPINGS = CoderTargetUtils.mapEnum(CtEchoMode.class,
            new Converter<CtEchoMode, String>() {
                @Override
                public String convert(CtEchoMode object) {
                    return object.fDdgValue;
                }
            });

    CtEchoMode(String ddgValue) {
        fDdgValue = ddgValue;
    }

    /**
     * @param ddgValue The attribute value.
     * @return The matching echo-mode.
     */
    @Nullable
    static CtEchoMode fromDdgValue(@Nullable String ddgValue) {
        // Returns null for an unrecognised value, and for null.
        return VALUE_MAPPINGS.get(ddgValue);
    }
}
