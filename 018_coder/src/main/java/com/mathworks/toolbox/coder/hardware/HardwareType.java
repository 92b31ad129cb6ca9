/*
 * Maps each hardware type to its configuration option string and back. The static map is built
 * once from every constant's option value, so fromOptionValue finds a type in one lookup and
 * returns null for any string that matches no constant.
 */
package com.mathworks.toolbox.coder.hardware;

import com.mathworks.toolbox.coder.target.CoderTargetUtils;
import com.mathworks.util.Converter;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum HardwareType {
    TARGET ("option.target.TargetType.Target"),
    MATLAB_HOST ("option.target.TargetType.MatlabHost"),
    CUSTOM_NONE ("option.target.TargetType.Custom"),
    UNSUPPORTED_TARGET ("option.target.TargetType.Unsupported");

    /**
     * Keyed by each constant's option value, so the lookup below needs no loop over values().
     */
    private static final Map<String, HardwareType> OPTIONS_TO_TYPES = CoderTargetUtils.mapEnum(HardwareType.class, new Converter<HardwareType, String>() {
        @Override
        public String convert(HardwareType type) {
            return type.getOptionValue();
        }
    });

    private final String fOptionValue;

    private HardwareType(String optionValue) {
        fOptionValue = optionValue;
    }

    @NotNull
    public String getOptionValue() {
        return fOptionValue;
    }

    @Nullable
    public static HardwareType fromOptionValue(String optionValue) {
        return OPTIONS_TO_TYPES.get(optionValue);
    }
}
