/*
 * Stand-in for the host comparison tool's maker of a toolstrip tool set (com.mathworks.comparisons.report.toolstrip.ToolSetFactory).
 */
package com.mathworks.comparisons.report.toolstrip;

import com.mathworks.toolstrip.factory.TSToolSet;

public interface ToolSetFactory {
    TSToolSet createToolSet();
}
