/*
 * Translates target-type strings such as "subtarget.java.package" into LanguageType values through
 * a static table built from the enum's own constants.
 */
package com.mathworks.toolbox.compiler.languagegeneration;

import com.mathworks.toolbox.compiler_examples.generation.LanguageType;

import java.util.HashMap;
import java.util.Map;

public enum LanguageTypeConverter {
    JAVA_CONVERT("subtarget.java.package", LanguageType.JAVA),
    NET_CONVERT("subtarget.net.component", LanguageType.NET),
    CPP_CONVERT("subtarget.library.cpp", LanguageType.CPP),
    PYTHON_CONVERT("subtarget.python.module", LanguageType.PYTHON);

    private final String fModule;
    private final LanguageType fType;

    LanguageTypeConverter(String module, LanguageType type) {
        fModule = module;
        fType = type;
    }

    /**
     * Enum constants are created before later static fields, so values() is complete when this
     * table is filled; it must stay declared after the constants.
     */
    private static final Map<String, LanguageType> LOOKUP_TABLE = createLookup();

    private static Map<String, LanguageType> createLookup() {
        Map<String, LanguageType> out = new HashMap<>();
        for (LanguageTypeConverter entry : LanguageTypeConverter.values()) {
            // Two constants with the same module string would collide, and the later one would
            // overwrite the earlier.
            out.put(entry.getModule(), entry.getType());
        }
        return out;
    }

    /**
     * Lets callers test a target before fromTargetString, which throws on unknown input.
     */
    public static boolean isTargetImplemented(String targetName) {
        return LOOKUP_TABLE.containsKey(targetName);
    }

    public static LanguageType fromTargetString(String targetName) {
        // A null target is absent from the HashMap, so it also reaches the exception.
        if (LOOKUP_TABLE.containsKey(targetName)) {
            return LOOKUP_TABLE.get(targetName);
        } else {
            throw new UnsupportedOperationException("Unimplemented language type");
        }
    }

    private String getModule() {
        return fModule;
    }

    private LanguageType getType() {
        return fType;
    }
}
