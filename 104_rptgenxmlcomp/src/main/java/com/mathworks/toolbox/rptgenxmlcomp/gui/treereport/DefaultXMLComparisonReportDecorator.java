package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport;

import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.gui.report.ReportListener;
import com.mathworks.comparisons.gui.util.SetableUIChangeNotifier;
import com.mathworks.comparisons.report.ActionManager;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.gui.XMLComparisonReportCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.gui.node.NodePainter;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;

import java.awt.Component;
import java.util.Collection;
import java.util.concurrent.ExecutorService;

import javax.swing.JComponent;

/**
 * Base link of a decorator chain around a concrete report. Calls are forwarded to the wrapped
 * report, and every link keeps a reference to the outermost decorator. For example, if A wraps the
 * report, B wraps A and C wraps B, then after C is built, A, B and C all hold C.
 */
public abstract class DefaultXMLComparisonReportDecorator implements XMLComparisonReportDecoration<TwoSourceDifference<LightweightNode>> {

    //Here is where our tree report component is stored
    private final XMLComparisonReportDecoration<TwoSourceDifference<LightweightNode>> fComparisonReport;

    //Notifies listeners when the report controls are enabled or disabled.
    private final SetableUIChangeNotifier<Boolean> fActionsEnabledNotifier;

    //Hold a reference to the outermost decorator. Set on creation of any decorator.
    private DefaultXMLComparisonReportDecorator fOuterDecorator;
    //Whether destruction has been rejected.
    private boolean fDestructionRejected;


    protected DefaultXMLComparisonReportDecorator(XMLComparisonReportDecoration<TwoSourceDifference<LightweightNode>> comparisonReport) {
        fComparisonReport = comparisonReport;

        // When wrapping a decorator, this instance is pushed down the whole inner chain as the new
        // outermost link. Otherwise this instance is the innermost link and points at itself until
        // something wraps it.
        if (comparisonReport instanceof DefaultXMLComparisonReportDecorator) {
            ((DefaultXMLComparisonReportDecorator)comparisonReport).setOuterDecorator(this);
            fOuterDecorator = this;

        } else {
            setOuterDecorator(this);
        }
        // Controls start out enabled.
        fActionsEnabledNotifier = new SetableUIChangeNotifier<Boolean>(true);
    }

    public void addListener(ComparisonReportListener listener) {
        // Forwarded down the chain, so listeners land wherever the wrapped report keeps them.
        // getListeners reads from that same place.
        fComparisonReport.addListener(listener);
    }

    @Override
    @ThreadCheck(access = OnlyEDT.class)
    public ToolstripConfiguration getToolstripConfiguration(ToolstripConfiguration configuration) {
        return fComparisonReport.getToolstripConfiguration(configuration);
    }

    @Override
    @ThreadCheck(access = OnlyEDT.class)
    public Component createCentralComponent() {
        return fComparisonReport.createCentralComponent();
    }

    public void dispose() {
        fComparisonReport.dispose();
    }

    @Override
    @ThreadCheck(access = OnlyEDT.class)
    public void disableControls() {
        fComparisonReport.disableControls();
        // The wrapped report is disabled before this link's listeners are told.
        fActionsEnabledNotifier.set(false);
    }

    @Override
    @ThreadCheck(access = OnlyEDT.class)
    public void enableControls() {
        fComparisonReport.enableControls();
        fActionsEnabledNotifier.set(true);
    }

    @Override
    public JComponent getCentralComponent() {
        return fComparisonReport.getCentralComponent();
    }

    @Override
    public DeltaMJTree<TwoSourceDifference<LightweightNode>> getLeftTree() {
        return fComparisonReport.getLeftTree();
    }

    @Override
    public Collection<ComparisonReportListener> getListeners() {
        return fComparisonReport.getListeners();
    }

    @Override
    public DeltaMJTree<TwoSourceDifference<LightweightNode>> getRightTree() {
        return fComparisonReport.getRightTree();
    }

    @Override
    public DeltaMJTable getTable() {
        return fComparisonReport.getTable();
    }

    @Override
    public XMLComparison getXMLComparison() {
        return fComparisonReport.getXMLComparison();
    }

    @Override
    @ThreadCheck(access = NotEDT.class)
    public void reportClosing() {
        fComparisonReport.reportClosing();
    }

    @Override
    public void setNodePainter(NodePainter<TwoSourceDifference<LightweightNode>> painter) {
        fComparisonReport.setNodePainter(painter);
    }

    public void setTable(DeltaMJTable table) {
        fComparisonReport.setTable(table);
    }

    @Override
    public void setXMLComparison(XMLComparison xmlComparison) {
        fComparisonReport.setXMLComparison(xmlComparison);
    }

    @Override
    public ExecutorService getSingleThreadExecutor() {
        return fComparisonReport.getSingleThreadExecutor();
    }

    @Override
    public ActionManager getActionManager() {
        return fComparisonReport.getActionManager();
    }

    @Override
    public ChildComparisonManager<TwoSourceDifference<LightweightNode>> getChildComparisonManager() {
        return fComparisonReport.getChildComparisonManager();
    }

    //Not part of the XMLComparisonReportCustomization interface - returns the wrapped report so that
    //the chain of decorators can be walked.
    private XMLComparisonReportCustomization<XMLComparison> getBaseDecorator() {
        return fComparisonReport;
    }

    /**
     * Return first decorator found of the specified {@code classType} from the chain of decorators, or null if none found
     * Traversal starts at the outermost decorator.
     *
     * @param classType class of desired decorator
     * @return decorator of the specified class
     */
    public <T extends DefaultXMLComparisonReportDecorator> T getDecoratorByClass(Class<T> classType) {
        // The search starts from the outermost decorator, not from this one, so any link in the
        // chain returns the same match.
        return DefaultXMLComparisonReportDecorator.getDecorator(this, classType);
    }

    public DefaultXMLComparisonReportDecorator getOuterDecorator() {
        return fOuterDecorator;
    }

    //Used to set the outermost decorator instance, so that wrapped decorators hold a reference to it
    //rather than to themselves.
    //Push the decorator down the chain of wrapped decorators. If the wrapped object is not a decorator, that
    //means we have reached the concrete report. Do not push the decorator inside the concrete report.
    private void setOuterDecorator(DefaultXMLComparisonReportDecorator outerDecorator) {
        // Stops at the concrete report, which is never told about the outer decorator.
        if (fComparisonReport instanceof DefaultXMLComparisonReportDecorator) {
            ((DefaultXMLComparisonReportDecorator)fComparisonReport).setOuterDecorator(outerDecorator);
        }
        fOuterDecorator = outerDecorator;
    }

    /**
     * Resets the whole chain of the decoration by first propagating the message to the wrapped decoration
     */
    public void reset() {
        // Only propagates inward. An override that skips super.reset() stops the reset from
        // reaching inner decorators.
        if (fComparisonReport instanceof DefaultXMLComparisonReportDecorator) {
            ((DefaultXMLComparisonReportDecorator)fComparisonReport).reset();
        }
    }

    protected SetableUIChangeNotifier<Boolean> getActionsEnabledNotifier() {
        return fActionsEnabledNotifier;
    }

    //If we are wrapping a decorator ensure we are getting the value from the innermost decorator
    //of the chain.
    protected boolean isDestructionRejected() {
        // The innermost decorator's flag is the one that counts. The fields of the outer links are
        // never read while they wrap a decorator.
        if (fComparisonReport instanceof DefaultXMLComparisonReportDecorator) {
            return ((DefaultXMLComparisonReportDecorator)fComparisonReport).isDestructionRejected();
        }
        return fDestructionRejected;
    }

    //If wrapping a decorator ensure the value is set down the whole chain of decorators.
    protected void setDestructionRejected(boolean destructionRejected) {
        if (fComparisonReport instanceof DefaultXMLComparisonReportDecorator) {
            ((DefaultXMLComparisonReportDecorator)fComparisonReport).setDestructionRejected(destructionRejected);
        }
        // Every link stores the value, but reads always resolve to the innermost link.
        fDestructionRejected = destructionRejected;
    }

    /**
     * Get specific decorator in a chain of decorators
     *
     * @param decorator a decorator in the chain
     * @param classType class of desired decorator
     * @param <T> class extending DefaultXMLComparisonReportDecorator
     *
     * @return the generic decorator object of desired class, null if not found
     */
    @SuppressWarnings("unchecked")
    private static <T extends DefaultXMLComparisonReportDecorator> T getDecorator(XMLComparisonReportCustomization<XMLComparison> decorator, Class<T> classType) {
        T result = null;
        // Anything that is not a decorator gives null.
        if (!(decorator instanceof DefaultXMLComparisonReportDecorator)) return result;

        XMLComparisonReportCustomization<XMLComparison> currentDecorator = ((DefaultXMLComparisonReportDecorator) decorator).getOuterDecorator();
        while (currentDecorator instanceof DefaultXMLComparisonReportDecorator) {
            // isAssignableFrom also matches subclasses, so the first link that is a subtype of
            // classType wins.
            if (classType.isAssignableFrom(currentDecorator.getClass())) {
                result = classType.cast(currentDecorator);
                break;
            }
            // The loop ends at the concrete report; if nothing matched by then, null is returned.
            currentDecorator = ((DefaultXMLComparisonReportDecorator) currentDecorator).getBaseDecorator();
        }
        return result;
    }

    @Override
    public ReportListener getReportListener(){
        return fComparisonReport.getReportListener();
    }
}
