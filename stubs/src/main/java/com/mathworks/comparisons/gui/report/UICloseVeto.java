/*
 * Stand-in for the host comparison tool's check before a report closes
 * (com.mathworks.comparisons.gui.report.UICloseVeto).
 */
package com.mathworks.comparisons.gui.report;

public interface UICloseVeto {
    boolean canClose();
}
