package com.mathworks.toolbox.coder.screener;

/**
 * The kinds of problem the code screener reports. The order is the tie order of the report views;
 * each constant's text is looked up by its name (see {@link ScreenerTarget#getProblemTitle}).
 */
public enum ScreenerProblemType {
    SYNTAX_ERROR,
    UNSUPPORTED_FUNCTION,
    CELL_ARRAY,
    NESTED_FUNCTION,
    MISUSE_OF_EXTRINSIC,
    PERSISTENT,
    GLOBAL,
    UNSUPPORTED_HDL_CONTROL_FLOW,
    UNSUPPORTED_GPU_CONTROL_FLOW
}
