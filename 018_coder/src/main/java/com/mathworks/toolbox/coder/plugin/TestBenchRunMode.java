package com.mathworks.toolbox.coder.plugin;

/**
 * Selects what running the test bench does.
 */
public enum TestBenchRunMode {
    RUN_FORTYPES, // run the testbench to figure out entry point types
    RUN_ORIGINAL, // run the actual testbench (MATLAB) code
    RUN_COMPILED  // run the actual testbench code on the compiled MEX
}
