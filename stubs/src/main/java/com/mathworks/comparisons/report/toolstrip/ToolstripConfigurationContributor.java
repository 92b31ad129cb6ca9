/*
 * Stand-in for the host comparison tool's contributor of tools to a report's toolstrip
 * (com.mathworks.comparisons.report.toolstrip.ToolstripConfigurationContributor).
 */
package com.mathworks.comparisons.report.toolstrip;

public interface ToolstripConfigurationContributor {
    void contributeToConfiguration(ToolstripConfiguration configuration);
}
