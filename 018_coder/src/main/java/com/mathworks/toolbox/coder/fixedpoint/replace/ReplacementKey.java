/*
 * Serves as the base for keys that identify a replacement. Each key carries a type code and a type
 * name, and provides a function name, a display string and properties for serializing. Text parses
 * to a function key after trimming, and null or blank text parses to null.
 */
package com.mathworks.toolbox.coder.fixedpoint.replace;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Base class for function replacement keys.
 */
public abstract class ReplacementKey {

    private final String fKeyType;
    private final String fKeyTypeName;

    public static ReplacementKey parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        return new FunctionReplacementKey(text.trim());
    }

    public static ReplacementKey parse(String keyType, Map<String, String> properties) {
        // Only the "function" type is recognized, and other types give null. keyType must be
        // non-null.
        if (keyType.equals("function")) {
            return FunctionReplacementKey.load(properties);
        }
        return null;
    }

    ReplacementKey(String keyType, String keyTypeName) {
        fKeyType = keyType;
        fKeyTypeName = keyTypeName;
    }

    public String getKeyType() {
        return fKeyType;
    }

    public String getKeyTypeName() {
        return fKeyTypeName;
    }

    @Nullable
    public abstract String getFunctionName();

    public abstract String getDisplayString();

    abstract Map<String, String> getSerializeableProperties();

}
