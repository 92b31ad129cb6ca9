/*
 * Chooses once, at construction, between a caller-supplied argument factory and a stripped-down
 * one, based on how many source sides the CustomizationData reports. With exactly two sides, every
 * getter forwards to the supplied factory. With any other count, the getters return the supplied
 * factory's NodeCustomization together with a NullCustomComparisonExecutor,
 * NullMergeActionGenerator and FalseDifferenceComparator. The choice is fixed in fDelegate, so
 * later changes to the side collection have no effect.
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
 * Delegates to the given argument factory when exactly two source sides are present;
 * otherwise keeps only its customization and supplies null executors and generators.
 *
 * @param <T> {@link Difference} type to be compared
 * @param <U> {@link ComparisonSource} type to be compared
 *
 */
public class TwoSourceArgumentFactory<T extends Difference<LightweightNode>, U extends ComparisonSource>
        implements BasicDifferenceCustomization.ArgumentFactory<T, U> {
    /**
     * Either the constructor's delegate itself or a NullArgumentFactory built from it; never
     * reassigned.
     */
    private final BasicDifferenceCustomization.ArgumentFactory<T, U> fDelegate;

    public TwoSourceArgumentFactory(final CustomizationData customizationData,
                                    final BasicDifferenceCustomization.ArgumentFactory<T, U> delegate) {
        fDelegate = getArgumentFactory(customizationData, delegate);
    }

    private BasicDifferenceCustomization.ArgumentFactory<T, U> getArgumentFactory(
            final CustomizationData customizationData,
            final BasicDifferenceCustomization.ArgumentFactory<T, U> delegate) {
        // Only the number of sides matters, not which sides they are. For example, three sides
        // give 3 and select the null factory, and an empty collection gives 0 with the same
        // result.
        final int customizationDataMatchCount = customizationData.getSrcSides().size();
        if (customizationDataMatchCount == 2) {
            return delegate;
        } else {
            return new NullArgumentFactory<>(delegate);
        }
    }

    @Override
    public NodeCustomization getCustomization() {
        return fDelegate.getCustomization();
    }

    @Override
    public CustomComparisonExecutor<T> getCustomComparisonExecutor() {
        return fDelegate.getCustomComparisonExecutor();
    }

    @Override
    public MergeActionGenerator<T> getMergeActionGenerator() {
        return fDelegate.getMergeActionGenerator();
    }

    @Override
    public DifferenceComparator<T> getDifferenceComparator() {
        return fDelegate.getDifferenceComparator();
    }

    private static class NullArgumentFactory<T extends Difference<LightweightNode>, U extends ComparisonSource>
            extends BasicArgumentFactory<T, U> {
        /**
         * Reads the delegate's customization once, here; later getCustomization calls return this
         * captured value instead of asking the delegate again.
         */
        NullArgumentFactory(BasicDifferenceCustomization.ArgumentFactory<T, U> delegate) {
            super(delegate.getCustomization(),
                  new NullCustomComparisonExecutor(),
                  new NullMergeActionGenerator(),
                  new FalseDifferenceComparator());
        }
    }
}
