/*
 * Keys under which a comparison configuration stores and looks up optional parameter values.
 */
package com.mathworks.toolbox.rptgenxmlcomp.config;

public enum ConfigurationParameter {
    DocumentImplementation,
    EvaluateAlignments,
    LeftFile,
    RightFile,
    SchemaDir
}
