/*
 * Identifies a function replacement by the function's name alone, passing the "function" key type
 * and null to the base key. getSerializeableProperties writes the name under "functionName", and
 * load reads it back, giving null when that attribute is absent. Equality and hash code use only
 * the name, so two keys built for the same function match each other in maps and sets.
 */
package com.mathworks.toolbox.coder.fixedpoint.replace;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class FunctionReplacementKey extends ReplacementKey {

    static final String FUNCTION_KEY_TYPE = "function"; //$NON-NLS$

    private static final String FUNCTION_NAME_ATTRIBUTE = "functionName"; //$NON-NLS$

    private final String fFunctionName;

    FunctionReplacementKey(@NotNull final String functionName) {
        super(FUNCTION_KEY_TYPE, null);
        fFunctionName = functionName;
    }

    @Override
    @NotNull
    public String getFunctionName() {
        return fFunctionName;
    }

    @Override
    Map<String, String> getSerializeableProperties() {
        final Map<String, String> properties = new HashMap<>();
        // When the name is null, the map is empty, and load on that map returns null rather than a
        // key.
        if (fFunctionName != null) {
            properties.put(FUNCTION_NAME_ATTRIBUTE, fFunctionName);
        }
        return properties;
    }

    @Override
    public String getDisplayString() {
        return getFunctionName();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FunctionReplacementKey)) {
            return false;
        }

        final FunctionReplacementKey that = (FunctionReplacementKey) o;

        if (!fFunctionName.equals(that.fFunctionName)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return fFunctionName.hashCode();
    }

    @Override
    public String toString() {
        return "FunctionReplacementKey{" + //$NON-NLS$
                "fFunctionName='" + fFunctionName + '\'' + //$NON-NLS$
                '}';
    }

    public static boolean isFunctionReplacement(final ReplacementKey key) {
        return key instanceof FunctionReplacementKey;
    }

    /**
     * Package-private reader for maps produced by getSerializeableProperties; for example
     * {functionName=sin} yields a key whose name is "sin".
     */
    static FunctionReplacementKey load(final Map<String, String> properties) {
        return properties.containsKey(FUNCTION_NAME_ATTRIBUTE)
                ? new FunctionReplacementKey(properties.get(FUNCTION_NAME_ATTRIBUTE))
                : null;
    }
}
