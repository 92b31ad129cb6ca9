package com.mathworks.toolbox.rptgenxmlcomp.comparison;

import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.filter.XMLComparisonFilterState;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.tree.Tree;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.undo.Undoable;

import java.io.File;

/**
 * Generic interface for an XML {@link Comparison}.
 *
 */
public interface XMLComparison extends TreeComparison<TwoSourceDifference<LightweightNode>> {
    /**
     * Attach an {@link XMLComparisonEventListener} to the comparison.
     *
     * @param listener The new {@link XMLComparisonEventListener}
     */
    void addListener(XMLComparisonEventListener listener);

    /**
     * Determine the {@link XMLComparisonStatus} of the comparison.
     *
     * @return The instance's current {@link XMLComparisonStatus}
     */
    XMLComparisonStatus getComparisonStatus();

    /**
     * The current filter state. performFiltering takes a state of this same type to apply new
     * filters.
     */
    XMLComparisonFilterState getFilters();

    /**
     * @return The instance's left {@link ComparisonSource}
     */
    ComparisonSource getLeftSource();

    /**
     * @return The {@link File} pointed to by the left side of the comparison
     */
    File getLeftFile();

    /**
     * @return The instance's left {@link Tree}.
     */
    Tree getLeftTree();

    /**
     * @return The instance's right {@link ComparisonSource}.
     */
    ComparisonSource getRightSource();

    /**
     * @return The {@link File} pointed to by the right side of the comparison
     */
    File getRightFile();

    /**
     * @return The instance's right {@link Tree}.
     */
    Tree getRightTree();

    /**
     * The Undoable belonging to this comparison. Decorators return the instance of the comparison
     * they wrap rather than their own.
     */
    Undoable getUndoable();

    /**
     * Apply some filters to the {@link Comparison}.
     *
     * @param filters The application filters to apply.
     * @throws ComparisonException If the filtering process fails.
     */
    void performFiltering(final XMLComparisonFilterState filters) throws ComparisonException;

    /**
     * Remove an {@link XMLComparisonEventListener} from the {@link Comparison}.
     *
     * @param listener The existing {@link XMLComparisonEventListener} to be removed.
     */
    void removeListener(XMLComparisonEventListener listener);

    /**
     * Reset this {@link Comparison}.
     *
     * @throws ComparisonException
     */
    void reset() throws ComparisonException;

    /**
     * Start the comparison.
     *
     * @throws ComparisonException if there are errors in the comparison process.
     */
    void startComparison() throws ComparisonException;

    /**
     * Decides whether the left and right trees count as identical and gives the message shown in
     * that case. XMLComparisonDifferenceChecker treats any child under either root as a change.
     */
    DifferenceChecker getDifferenceChecker();
}
