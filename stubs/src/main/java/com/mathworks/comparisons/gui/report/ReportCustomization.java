/*
 * Stand-in for the host comparison tool's report customization (com.mathworks.comparisons.gui.report.ReportCustomization):
 * what a comparison hands the report window: its central component, its toolstrip tabs, and the
 * calls that enable, disable and dispose of its controls.
 */
package com.mathworks.comparisons.gui.report;

import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.util.ChangeNotifier;
import com.mathworks.comparisons.util.ImmutableChangeNotifier;

import java.awt.Component;

public interface ReportCustomization {
    Component createCentralComponent();

    ToolstripConfiguration getToolstripConfiguration(ToolstripConfiguration configuration);

    ReportListener getReportListener();

    void disableControls();

    void enableControls();

    void dispose();

    /** The legend the report shows; none unless the customization says. */
    default ChangeNotifier<LegendType> getLegendType() {
        return new ImmutableChangeNotifier<>(LegendType.NONE);
    }
}
