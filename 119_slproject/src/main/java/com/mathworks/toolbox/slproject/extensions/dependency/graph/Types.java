/*
 * Holds the shared dependency types, each created once during class initialization through
 * DependencyType.getType, in vertex and edge groups. Some types are built from earlier constants
 * rather than from strings alone. Static fields initialize in textual order, so every constant
 * passed to getType must be declared above the line that uses it. Reordering them would hand null
 * to getType.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.graph;

/**
 * Class which defines all DependencyTypes used by the dependency analysis tool.
 */
public final class Types {
    /**
     * A private constructor keeps this holder of constants from being instantiated.
     */
    private Types() {}

    // Vertex Types
    public static final DependencyType FILE = DependencyType.getType("File");
    public static final DependencyType PRODUCT = DependencyType.getType("Product");
    public static final DependencyType MISSING_PRODUCT = DependencyType.getType("MissingProduct");
    /**
     * ToolboxVertex.Factory compares getType's result with this constant using ==, so it relies on
     * getType returning this same instance for the same UUID.
     */
    public static final DependencyType TOOLBOX = DependencyType.getType("Toolbox");
    public static final DependencyType TEST_HARNESS_NODE_TYPE = DependencyType.getType("TestHarness");
    public static final DependencyType VARIABLE = DependencyType.getType("Variable");
    /**
     * BaseWorkspaceVertex uses this constant as its type, and its getUUID() doubles as that
     * vertex's path.
     */
    public static final DependencyType BASE_WORKSPACE = DependencyType.getType("BaseWorkspace");

    // Edge Types
    public static final DependencyType REMOTE = DependencyType.getType("Remote");
    /**
     * The edge types start here. The constants below are built the same way and carry no vertex or
     * edge marker of their own.
     */
    public static final DependencyType SOURCE = DependencyType.getType("Source");
    public static final DependencyType DERIVED = DependencyType.getType("Derived");
    public static final DependencyType RUNTIME = DependencyType.getType("Runtime");

    public static final DependencyType MATLAB_FILE = DependencyType.getType("MATLABFile");
    public static final DependencyType FUNCTION_CALL = DependencyType.getType("FunctionCall");
    public static final DependencyType FUNCTION_ARGUMENT = DependencyType.getType("FunctionArgument");
    public static final DependencyType INHERITANCE = DependencyType.getType("Inheritance");
    public static final DependencyType VARIABLE_TYPE = DependencyType.getType("VariableType");

    /**
     * MATLAB_FILE and FUNCTION_CALL must already be set here. If this line moved above them, both
     * arguments would still be null when it runs.
     */
    public static final DependencyType MATLAB_FUNCTION_CALL    = DependencyType.getType(MATLAB_FILE, FUNCTION_CALL);
    public static final DependencyType MATLAB_FUNCTION_ARGUMENT= DependencyType.getType(MATLAB_FILE, FUNCTION_ARGUMENT);
    public static final DependencyType MATLAB_INHERITANCE      = DependencyType.getType(MATLAB_FILE, INHERITANCE);

    public static final DependencyType C_SOURCE = DependencyType.getType("CSource");
    public static final DependencyType GENERATED_CODE = DependencyType.getType("GeneratedCode");

    public static final DependencyType REQUIREMENT_INFO = DependencyType.getType("RequirementInfo");
    /**
     * This mixes an existing type with a plain string, so REQUIREMENT_INFO has to stay declared
     * above it.
     */
    public static final DependencyType REQUIREMENT_INFO_SL = DependencyType.getType(REQUIREMENT_INFO, "Simulink");

    public static final DependencyType EXTERNAL_TEST_HARNESS = DependencyType.getType("ExternalTestHarness");
    public static final DependencyType TEST_HARNESS_INFO = DependencyType.getType("TestHarnessInfo");

    public static final DependencyType LIBRARY_LINK = DependencyType.getType("LibraryLink");
    /**
     * This depends on LIBRARY_LINK being initialized first, in the same way as the composite
     * MATLAB types.
     */
    public static final DependencyType FORWARDING_TABLE = DependencyType.getType(LIBRARY_LINK, "ForwardingTable");

    public static final DependencyType MODEL_REFERENCE = DependencyType.getType("ModelReference");
    public static final DependencyType MODEL_WORKSPACE = DependencyType.getType("ModelWorkspace");
    public static final DependencyType DATA_DICTIONARY = DependencyType.getType("DataDictionary");
    public static final DependencyType S_FUNCTION = DependencyType.getType("SFunction");

    /**
     * The callback types pass three plain strings and reference no other constants, so their
     * position does not matter.
     */
    public static final DependencyType MODEL_CALLBACK_PAUSE = DependencyType.getType("ModelCallback", "PauseFcn", "FunctionCall");
    public static final DependencyType MODEL_CALLBACK_CONTINUE = DependencyType.getType("ModelCallback", "ContinueFcn", "FunctionCall");
    public static final DependencyType BLOCK_CALLBACK_OPEN = DependencyType.getType("BlockCallback", "OpenFcn", "FunctionArgument");
}
