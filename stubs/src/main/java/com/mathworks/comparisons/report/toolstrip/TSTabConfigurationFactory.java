/*
 * Stand-in for the host comparison tool's maker of a toolstrip tab layout
 * (com.mathworks.comparisons.report.toolstrip.TSTabConfigurationFactory).
 */
package com.mathworks.comparisons.report.toolstrip;

import com.mathworks.toolstrip.factory.TSTabConfiguration;

public interface TSTabConfigurationFactory {
    TSTabConfiguration createConfiguration();
}
