/*
 * Wraps another XML comparison report customization and forwards each interface method to it
 * unchanged. A subclass can therefore override only the calls it needs to alter, while the rest
 * keep the wrapped behaviour. Beside the wrapped object, it holds a settable boolean change
 * notifier for whether actions are enabled. It never reads or sets that notifier itself and hands
 * it out only through a protected getter.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui;

import com.mathworks.comparisons.gui.report.LegendType;
import com.mathworks.comparisons.gui.report.ReportListener;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.util.ChangeNotifier;
import com.mathworks.comparisons.util.SettableChangeNotifier;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.TreeComparison;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.ComparisonReportListener;

import java.awt.Component;

import javax.swing.JComponent;

public class ReportCustomizationDecorator<C extends TreeComparison<?>>
    implements XMLComparisonReportCustomization<C> {

    /**
     * Every forwarded call goes to this object. It is not null-checked, so a null passed in fails
     * on the first forwarded call rather than at construction.
     */
    private final XMLComparisonReportCustomization<C> fReportCustomization;
    private final SettableChangeNotifier<Boolean> fActionsEnabledNotifier;

    public ReportCustomizationDecorator(XMLComparisonReportCustomization<C> reportCustomization,
                                        SettableChangeNotifier<Boolean> actionsEnabledNotifier) {
        this.fReportCustomization = reportCustomization;
        this.fActionsEnabledNotifier = actionsEnabledNotifier;
    }

    @Override
    public JComponent getCentralComponent() {
        return fReportCustomization.getCentralComponent();
    }

    @Override
    public void setXMLComparison(C xmlComparison) {
        fReportCustomization.setXMLComparison(xmlComparison);
    }

    @Override
    public Component createCentralComponent() {
        return fReportCustomization.createCentralComponent(); 
    }

    @Override
    public ToolstripConfiguration getToolstripConfiguration(ToolstripConfiguration configuration) {
        return fReportCustomization.getToolstripConfiguration(configuration);
    }

    @Override
    public ReportListener getReportListener() {
        return fReportCustomization.getReportListener();
    }

    @Override
    public ChangeNotifier<LegendType> getLegendType() {
        return fReportCustomization.getLegendType(); 
    }

    @Override
    public void disableControls() {
        fReportCustomization.disableControls();
    }

    @Override
    public void enableControls() {
        fReportCustomization.enableControls();
    }

    @Override
    public void dispose() {
        // Disposal is only forwarded; the decorator releases nothing of its own, and the notifier
        // stays as it was.
        fReportCustomization.dispose();
    }

    @Override
    public void addListener(ComparisonReportListener reportListener) {
        fReportCustomization.addListener(reportListener);
    }

    @Override
    public void reportClosing() {
        fReportCustomization.reportClosing();
    }
    
    /**
     * Returns the same instance given to the constructor. Being protected, it is reachable only
     * from subclasses and same-package code.
     */
    protected SettableChangeNotifier<Boolean> getActionsEnabledNotifier(){
        return fActionsEnabledNotifier;
    }

}
