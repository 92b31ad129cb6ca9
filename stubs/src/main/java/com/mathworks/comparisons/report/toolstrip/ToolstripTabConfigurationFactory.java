/*
 * Stand-in for the host comparison tool's maker of a report tab
 * (com.mathworks.comparisons.report.toolstrip.ToolstripTabConfigurationFactory).
 */
package com.mathworks.comparisons.report.toolstrip;

public interface ToolstripTabConfigurationFactory {
    ToolstripTabConfiguration createConfiguration();
}
