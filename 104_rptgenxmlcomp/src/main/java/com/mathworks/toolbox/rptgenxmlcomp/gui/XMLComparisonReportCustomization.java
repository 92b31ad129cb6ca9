package com.mathworks.toolbox.rptgenxmlcomp.gui;

import com.mathworks.comparisons.gui.report.ReportCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.TreeComparison;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.ComparisonReportListener;

import javax.swing.JComponent;

/**
 * Interface that must be implemented for each XML comparison report customization choice
 * (e.g. parent, child, content...)
 */
public interface XMLComparisonReportCustomization<C extends TreeComparison<?>> extends ReportCustomization
{
    
    /**
     * Set {@link TreeComparison}
     * @param xmlComparison - {@link TreeComparison}
     */
    public void setXMLComparison(final C xmlComparison);
    
    /**
     * Called when report is closing.
     */
    public void reportClosing();
    
    /**
     * Get central component. This may be an instance of java.awt.Component.
     * 
     * @return the central component
     */
    public JComponent getCentralComponent();
    
    /**
     * Call to add {@link ComparisonReportListener}
     * @param listener - {@link ComparisonReportListener} 
     */
    public void addListener(ComparisonReportListener listener);
}
