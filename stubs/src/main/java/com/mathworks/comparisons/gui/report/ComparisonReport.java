/*
 * Stand-in for the host comparison tool's report view (com.mathworks.comparisons.gui.report.ComparisonReport).
 */
package com.mathworks.comparisons.gui.report;

import javax.swing.JPanel;

public class ComparisonReport extends JPanel {
}
