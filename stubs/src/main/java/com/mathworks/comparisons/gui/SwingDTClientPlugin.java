/*
 * Stand-in for the host comparison tool's comparison as the report window drives it
 * (com.mathworks.comparisons.gui.SwingDTClientPlugin): it runs and shows its result in the report
 * that its customization draws, and is disposed of when the report goes.
 */
package com.mathworks.comparisons.gui;

import com.mathworks.comparisons.gui.report.ReportCustomization;

public interface SwingDTClientPlugin {
    void compareAndDisplay();

    ReportCustomization getDecorator();

    void dispose();
}
