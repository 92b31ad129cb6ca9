/*
 * Callback with no arguments, run to signal that a parameter was modified.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node;

public interface LightweightParameterListener {
    void parameterModified();
}
