/*
 * Holds the four collaborators that a BasicDifferenceCustomization.ArgumentFactory must supply:
 * node customization, custom comparison executor, merge action generator and difference
 * comparator. They sit in final fields set once at construction, and each getter returns its
 * field. The three shorter constructors all chain down to the four-argument one. An omitted
 * argument is filled with a new NullCustomComparisonExecutor, NullMergeActionGenerator or
 * FalseDifferenceComparator. The class is abstract, so subclasses choose which constructor to
 * call.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.DifferenceComparator;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.custom.CustomComparisonExecutor;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.custom.NullCustomComparisonExecutor;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.BasicDifferenceCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.FalseDifferenceComparator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.MergeActionGenerator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.NullMergeActionGenerator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.NodeCustomization;

/**
 * Bean-style implementation of the {@link com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.BasicDifferenceCustomization.ArgumentFactory}.
 *
 * @param <T> {@link Difference} type to be compared
 * @param <U> {@link ComparisonSource} type to be compared
 */
public abstract class BasicArgumentFactory<T extends Difference<LightweightNode>, U extends ComparisonSource> implements BasicDifferenceCustomization.ArgumentFactory<T, U> {

    /**
     * Never reassigned after construction; each getter returns the same instance on every call, so
     * any state one of these objects keeps is shared by all callers.
     */
    private final NodeCustomization fNodeCustomization;
    private final CustomComparisonExecutor<T> fCustomComparisonExecutor;
    private final MergeActionGenerator<T> fMergeActionGenerator;
    private final DifferenceComparator<T> fDifferenceComparator;

    /**
     * Chains through the three-argument constructor, so a subclass that gives only an executor
     * also gets a NullMergeActionGenerator and, one level further down, a
     * FalseDifferenceComparator.
     */
    protected BasicArgumentFactory(final NodeCustomization nodeCustomization,
                                   final CustomComparisonExecutor<T> customComparisonExecutor) {
        this(nodeCustomization,
             customComparisonExecutor,
             new NullMergeActionGenerator());
    }

    /**
     * Mirror of the constructor above: the executor defaults to a NullCustomComparisonExecutor,
     * and the comparator is still defaulted by the next constructor in the chain.
     */
    protected BasicArgumentFactory(final NodeCustomization nodeCustomization,
                                   final MergeActionGenerator<T> mergeActionGenerator) {
        this(nodeCustomization, new NullCustomComparisonExecutor(), mergeActionGenerator);
    }

    /**
     * Defaults only the difference comparator; the other three arguments pass through unchanged.
     */
    protected BasicArgumentFactory(final NodeCustomization nodeCustomization,
                                   final CustomComparisonExecutor<T> customComparisonExecutor,
                                   final MergeActionGenerator<T> mergeActionGenerator) {
        this(nodeCustomization, customComparisonExecutor, mergeActionGenerator,
             new FalseDifferenceComparator());
    }

    /**
     * The only place the fields are assigned; no argument is null-checked, so a null passed here
     * is exactly what the matching getter later returns.
     */
    protected BasicArgumentFactory(final NodeCustomization nodeCustomization,
                                   final CustomComparisonExecutor<T> customComparisonExecutor,
                                   final MergeActionGenerator<T> mergeActionGenerator,
                                   final DifferenceComparator<T> differenceComparator) {
        fNodeCustomization = nodeCustomization;
        fCustomComparisonExecutor = customComparisonExecutor;
        fMergeActionGenerator = mergeActionGenerator;
        fDifferenceComparator = differenceComparator;
    }

    @Override
    public NodeCustomization getCustomization() {
        return fNodeCustomization;
    }

    @Override
    public CustomComparisonExecutor<T> getCustomComparisonExecutor() {
        return fCustomComparisonExecutor;
    }

    @Override
    public MergeActionGenerator<T> getMergeActionGenerator() {
        return fMergeActionGenerator;
    }

    @Override
    public DifferenceComparator<T> getDifferenceComparator() {
        return fDifferenceComparator;
    }
}
