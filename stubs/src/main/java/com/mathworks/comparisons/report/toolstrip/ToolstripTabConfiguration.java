/*
 * Stand-in for the host comparison tool's report tab (com.mathworks.comparisons.report.toolstrip.ToolstripTabConfiguration):
 * its name, its layout and the makers of the tool sets its tools come from.
 */
package com.mathworks.comparisons.report.toolstrip;

import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;

import java.util.List;

public interface ToolstripTabConfiguration {
    String getTabName();

    TSTabConfiguration createTSTabConfiguration();

    List<ToolSetFactory> getToolSetFactories();

    void addToolSetFactory(ToolSetFactory factory);

    /** @return the tool set of that name that one of the tab's makers makes, or null. */
    TSToolSet getTSToolSet(String toolSetName);
}
