/*
 * Customization that applies one NodeCustomization to a difference and supplies a fixed executor,
 * merge generator and comparator. Its decorate methods ignore what they are given and return the
 * stored objects, while decorating a difference returns it unchanged. The objects come either from
 * an ArgumentFactory read in the constructor or from a Builder, whose defaults are the null
 * executor, the null merge generator and a comparator that never compares.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.DifferenceComparator;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.custom.CustomComparisonExecutor;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.custom.NullCustomComparisonExecutor;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.MergeActionGenerator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.NullMergeActionGenerator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.NodeCustomization;

public class BasicDifferenceCustomization<T extends Difference<LightweightNode>, U extends ComparisonSource> implements DifferenceCustomization<T> {
    private final NodeCustomization fNodeCustomization;
    private final CustomComparisonExecutor<T> fCustomComparisonExecutor;
    private final MergeActionGenerator<T> fMergeActionGenerator;
    private final DifferenceComparator<T> fDifferenceComparator;


    /**
     * Each factory getter is called once here; later changes behind the factory are not seen.
     */
    public BasicDifferenceCustomization(ArgumentFactory<T, U> argumentFactory) {
        fNodeCustomization = argumentFactory.getCustomization();
        fCustomComparisonExecutor = argumentFactory.getCustomComparisonExecutor();
        fMergeActionGenerator = argumentFactory.getMergeActionGenerator();
        fDifferenceComparator = argumentFactory.getDifferenceComparator();
    }

    /**
     * Copies the builder's current fields, so further setter calls on the builder do not affect
     * this instance.
     */
    private BasicDifferenceCustomization(Builder<T, U> builder) {
        fNodeCustomization = builder.fNodeCustomization;
        fCustomComparisonExecutor = builder.fCustomComparisonExecutor;
        fMergeActionGenerator = builder.fMergeActionGenerator;
        fDifferenceComparator = builder.fDifferenceComparator;
    }

    @Override
    public boolean canHandle(T difference) {
        // Starts true and is ANDed with each non-null snippet's result, so a difference is handled
        // only if the node customization accepts every present side; with no non-null snippets the
        // answer is true.
        boolean canHandle = true;
        for (LightweightNode node : difference.getSnippets()) {
            if (node != null) {
                canHandle &= fNodeCustomization.canHandle(node);
            }
        }
        return canHandle;
    }

    @Override
    public T decorate(T difference) {
        return difference;
    }

    @Override
    public CustomComparisonExecutor<T> decorate(CustomComparisonExecutor<T> customComparisonExecutor) {
        // The passed executor is ignored; the stored one is returned whatever came before.
        return fCustomComparisonExecutor;
    }

    @Override
    public MergeActionGenerator<T> decorate(MergeActionGenerator<T> mergeActionGenerator) {
        return fMergeActionGenerator;
    }

    @Override
    public DifferenceComparator<T> decorate(DifferenceComparator<T> comparator) {
        return fDifferenceComparator;
    }

    @Override
    public int getPriority() {
        // Priority is taken from the node customization, so two customizations built on the same
        // NodeCustomization rank equally.
        return fNodeCustomization.getPriority();
    }

    public interface ArgumentFactory<T extends Difference<LightweightNode>, U extends ComparisonSource> {
        NodeCustomization getCustomization();

        CustomComparisonExecutor<T> getCustomComparisonExecutor();

        MergeActionGenerator<T> getMergeActionGenerator();

        DifferenceComparator<T> getDifferenceComparator();
    }

    public static class Builder<T extends Difference<LightweightNode>, U extends ComparisonSource> {
        private NodeCustomization fNodeCustomization;
        private CustomComparisonExecutor<T> fCustomComparisonExecutor;
        private MergeActionGenerator<T> fMergeActionGenerator;
        private DifferenceComparator<T> fDifferenceComparator;

        public Builder() {
            // With these defaults, a builder given only a node customization yields one that never
            // executes custom comparisons, uses NullMergeActionGenerator and never compares
            // differences.
            fCustomComparisonExecutor = new NullCustomComparisonExecutor<T>();
            fMergeActionGenerator = new NullMergeActionGenerator<T>();
            fDifferenceComparator = new FalseDifferenceComparator<LightweightNode, T>();
        }

        public BasicDifferenceCustomization<T, U> build() {
            // The node customization has no default and is needed by canHandle and getPriority, so
            // building without it fails with IllegalStateException.
            if (fNodeCustomization == null) {
                throw new IllegalStateException();
            }
            return new BasicDifferenceCustomization<T, U>(this);
        }

        public Builder<T, U> setNodeCustomization(NodeCustomization nodeCustomization) {
            fNodeCustomization = nodeCustomization;
            return this;
        }

        public Builder<T, U> setCustomComparisonExecutor(CustomComparisonExecutor<T> customComparisonExecutor) {
            // Setters accept null without checking; only the node customization is checked, at
            // build time.
            fCustomComparisonExecutor = customComparisonExecutor;
            return this;
        }

        public Builder<T, U> setMergeActionGenerator(MergeActionGenerator<T> mergeActionGenerator) {
            fMergeActionGenerator = mergeActionGenerator;
            return this;
        }

        public Builder<T, U> setDifferenceComparator(DifferenceComparator<T> differenceComparator) {
            fDifferenceComparator = differenceComparator;
            return this;
        }
    }
}
