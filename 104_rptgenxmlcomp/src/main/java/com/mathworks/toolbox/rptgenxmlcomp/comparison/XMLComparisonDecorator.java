/*
 * Wraps an XMLComparison and forwards every XMLComparison method to it unchanged, so subclasses
 * override only what they add. Decorators can be stacked, and each layer records the outermost
 * decorator of its chain in fOuterDecorator. The constructor pushes the new layer down as the
 * outer decorator of every layer beneath it. getDecoratorByClass and isDecoratedByClass start from
 * that outermost layer and walk inward through getBaseNode, so a lookup from any layer sees the
 * whole chain.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison;

import com.google.common.util.concurrent.ListenableFuture;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.util.CheckNullArgument;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node.PartnerIDRetriever;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.filter.XMLComparisonFilterState;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.tree.Tree;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.undo.Undoable;

import java.io.File;
import java.util.Collection;

public abstract class XMLComparisonDecorator implements XMLComparison {

    /**
     * The wrapped comparison, which may itself be a decorator; non-null once CheckNullArgument
     * passes and fixed from then on.
     */
    private final XMLComparison fComparison;
    /**
     * Volatile, so a value written by setOuterDecorator on one thread is visible to getDecorator
     * on another.
     */
    private volatile XMLComparisonDecorator fOuterDecorator;

    protected XMLComparisonDecorator(final XMLComparison comparison) {
        CheckNullArgument.check(comparison, "comparison");

        fComparison = comparison;

        // Both branches leave every layer from here down recording this one as outermost. For
        // example, wrapping base B in A sets A's outer to A; wrapping A in C then sets A's outer
        // to C and C's outer to C.
        if (comparison instanceof XMLComparisonDecorator) {
            ((XMLComparisonDecorator)comparison).setOuterDecorator(this);
            fOuterDecorator = this;
        } else {
            setOuterDecorator(this);
        }
    }

    /*
     * Implement Decorator Pattern
     */

    @Override
    public void addListener(final XMLComparisonEventListener listener) {
        fComparison.addListener(listener);
    }

    @Override
    public void dispose() {
        fComparison.dispose();
    }

    @Override
    public XMLComparisonStatus getComparisonStatus() {
        return fComparison.getComparisonStatus();
    }

    @Override
    public XMLComparisonFilterState getFilters() {
        return fComparison.getFilters();
    }

    @Override
    public ComparisonSource getLeftSource() {
        return fComparison.getLeftSource();
    }

    @Override
    public File getLeftFile() {
        return fComparison.getLeftFile();
    }

    @Override
    public Tree getLeftTree() {
        return fComparison.getLeftTree();
    }

    @Override
    public CustomizationHandler getCustomizationHandler() {
        return fComparison.getCustomizationHandler();
    }

    @Override
    public PartnerIDRetriever getPartnerIDRetriever() {
        return fComparison.getPartnerIDRetriever();
    }

    @Override
    public ComparisonSource getRightSource() {
        return fComparison.getRightSource();
    }

    @Override
    public File getRightFile() {
        return fComparison.getRightFile();
    }

    @Override
    public Tree getRightTree() {
        return fComparison.getRightTree();
    }

    @Override
    public Undoable getUndoable() {
        return fComparison.getUndoable();
    }

    @Override
    public void performFiltering(final XMLComparisonFilterState filters) throws ComparisonException {
        fComparison.performFiltering(filters);
    }

    @Override
    public void removeListener(final XMLComparisonEventListener listener) {
        fComparison.removeListener(listener);
    }

    @Override
    public void reset() throws ComparisonException{
        fComparison.reset();
    }

    @Override
    public void startComparison() throws ComparisonException {
        fComparison.startComparison();
    }

    @Override
    public ListenableFuture<DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>>> getResult() {
        return fComparison.getResult();
    }

    @Override
    public Collection<ComparisonSource> getComparisonSources() {
        return fComparison.getComparisonSources();
    }

    @Override
    public DifferenceChecker getDifferenceChecker() {
        return fComparison.getDifferenceChecker();
    }

    /*
     * Public Decorator Methods
     */

    public XMLComparison getBaseNode() {
        return fComparison;
    }

    /**
     * Searches from the outermost decorator rather than from this layer, so it can return a
     * decorator that wraps this one.
     */
    public <T extends XMLComparisonDecorator> T getDecoratorByClass(final Class<T> decoratorClass) {
        return getDecorator(this, decoratorClass);
    }

    public XMLComparisonDecorator getOuterDecorator() {
        return fOuterDecorator;
    }

    /**
     * Returns false for a plain comparison, because getDecorator returns null whenever its
     * argument is not a decorator.
     */
    public static boolean isDecoratedByClass(final XMLComparison comparison, final Class<? extends XMLComparisonDecorator> decoratorClass) {
        return getDecorator(comparison, decoratorClass) != null;
    }

    /**
     * Recurses inward first, then sets this layer, so every decorator from here down to the base
     * reports the same outer decorator afterwards; layers above this one are left unchanged.
     */
    public void setOuterDecorator(final XMLComparisonDecorator outerDecorator) {
        if (fComparison instanceof XMLComparisonDecorator) {
            ((XMLComparisonDecorator) fComparison).setOuterDecorator(outerDecorator);
        }
        fOuterDecorator = outerDecorator;
    }

    /*
     * Private Methods
     */

    private static <T extends XMLComparisonDecorator> T getDecorator(final XMLComparison comparison, final Class<T> decoratorClass) {
        if (!(comparison instanceof XMLComparisonDecorator)) {
            return null;
        }

        // Begins at the recorded outermost layer, so where the starting comparison sits in the
        // chain does not change the result.
        XMLComparison current = ((XMLComparisonDecorator) comparison).getOuterDecorator();

        // The loop ends when getBaseNode yields the undecorated comparison, which is never tested
        // against decoratorClass. The first match counted from the outside wins: in the chain
        // C(A(B)), with C and A both of the requested type, C is returned.
        for (; current instanceof XMLComparisonDecorator; current = ((XMLComparisonDecorator)current).getBaseNode()) {
            // isAssignableFrom also accepts subclasses of decoratorClass, so asking for a parent
            // decorator type can return a subclass instance.
            if (decoratorClass.isAssignableFrom(current.getClass())) {
                return decoratorClass.cast(current);
            }
        }

        return null;
    }
}
