package com.mathworks.toolbox.coder.model;

import com.mathworks.toolbox.coder.plugin.CoderResources;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Encapsulates the legal categories into which variables may be placed.
 */
public enum VariableKind {
    INPUT("inputVar"),
    OUTPUT("outputVar"),
    /**
     * Constants built without an argument have no inference node type, so mapFromInferenceNodeType
     * never returns them.
     */
    INPUT_OUTPUT(),
    PERSISTENT("persistentVar"),
    LOCAL(),
    TEMP(),
    INDEX("loopIdxVars"),
    GLOBAL("globalVar"),
    FIELD(),
    PROPERTY();

    private static final Map<String, VariableKind> INFERENCE_TYPE_MAPPINGS;

    static {
        // Built once at class load. Node types must be distinct, since a repeat would let the
        // later constant replace the earlier mapping.
        Map<String, VariableKind> mappings = new HashMap<String, VariableKind>();
        for (VariableKind variableKind : VariableKind.values()) {
            if (variableKind.getInferenceNodeType() != null) {
                mappings.put(variableKind.getInferenceNodeType(), variableKind);
            }
        }
        INFERENCE_TYPE_MAPPINGS = Collections.unmodifiableMap(mappings);
    }
    private final String fNodeType;

    private VariableKind(String nodeType) {
        fNodeType = nodeType;
    }

    private VariableKind() {
        this(null);
    }

    public String getLabel() {
        // The resource key comes from the constant name, e.g. INPUT_OUTPUT gives
        // "f2f.group.input_output". Renaming a constant needs a matching resource entry.
        return CoderResources.getString("f2f.group." + this.toString().toLowerCase(Locale.ENGLISH));
    }

    /**
     * @return true if this is a "real" input to the function, that is, a variable that is
     *         supplied by the function's client.
     */
    public boolean isInput() {
        // INPUT_OUTPUT counts as both an input and an output.
        return this == INPUT || this == INPUT_OUTPUT;
    }

    /**
     * @return true if this is a "real" output of the function, that is, a variable that is
     *         converted to an output of the generated code.
     */
    public boolean isOutput() {
        return this == OUTPUT || this == INPUT_OUTPUT;
    }

    /**
     * @return the string that identifies the inference node type that corresponds to this variable kind
     */
    public String getInferenceNodeType() {
        return fNodeType;
    }

    /**
     * @param inferenceNodeType the inference node type for which to return the mapped variable kind
     * @return the variable kind mapping to the provided inference node type or null if there is
     *         no variable kind mapping to the provided inference node type
     */
    public static VariableKind mapFromInferenceNodeType(String inferenceNodeType) {
        // Returns null for an unknown node type and for null, since no null key is ever stored.
        return INFERENCE_TYPE_MAPPINGS.get(inferenceNodeType);
    }
}
