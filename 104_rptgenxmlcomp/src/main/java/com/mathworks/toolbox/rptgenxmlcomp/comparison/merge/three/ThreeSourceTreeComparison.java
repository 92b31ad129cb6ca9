/*
 * Builds a three-way merge comparison out of three pairwise XML comparisons (base to mine, base to
 * theirs, mine to theirs). startComparison runs the three pairwise comparisons in parallel and
 * waits for them. It then builds the three trees, generates the merge differences and their graph
 * model, and creates one sub-comparison per difference, with listener events before and after. The
 * DiffResult from getResult reads the shared volatile fields on every call, so what it returns
 * depends on how far startComparison has got. Instances are created only through the nested
 * Builder, which rejects a null value for most settings.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.three;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.mathworks.comparisons.combined.plugins.merge.CombinedMergeComparison;
import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.ComparisonUtils;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.compare.Score;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.DifferenceGraphModelGenerator;
import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;
import com.mathworks.comparisons.difference.SideUtil;
import com.mathworks.comparisons.difference.SubComparisonDispatcher;
import com.mathworks.comparisons.difference.TreeModel;
import com.mathworks.comparisons.difference.three.ThreeWayMapBackedDiffSet;
import com.mathworks.comparisons.difference.three.ThreeWayMergeCollection;
import com.mathworks.comparisons.difference.three.ThreeWayMergeDifference;
import com.mathworks.comparisons.difference.three.ThreeWaySourceChoice;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.gui.hierarchical.plugin.TreeUIPlugin;
import com.mathworks.comparisons.log.SingletonComparisonLogger;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.merge.MergeComparison;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.util.ConcurrentTaskExecutor;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.ThreeSourceCustomizationHandler;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.TreeComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparisonEventListener;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.FalseSubComparisonDispatcher;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node.PartnerIDRetriever;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node.TargetTreeNodeDifferenceGenerator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node.ThreeTreeNodeDifferenceGenerator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node.ThreeWayMergeNodeDifference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.compare.ThreeParameterMergeSetFactory;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.compare.ThreeWayMergeNodeComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.tree.ThreeSourceTreeBuilder;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.tree.Tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import org.apache.commons.collections15.Factory;
import org.apache.commons.collections15.Predicate;
import org.apache.commons.collections15.Transformer;
import org.apache.commons.lang.Validate;

public class ThreeSourceTreeComparison implements TreeComparison<ThreeWayMergeDifference<LightweightNode>> {
    /**
     * A plain ArrayList, so listeners must not be added or removed while dispatch is looping over
     * it.
     */
    private final Collection<XMLComparisonEventListener> fComparisonEventListeners = new ArrayList<>();
    private final XMLComparison fBaseToMineComparison;
    private final XMLComparison fBaseToTheirsComparison;
    private final XMLComparison fMineToTheirsComparison;
    private final ThreeSourceTreeBuilder fBuilder = new ThreeSourceTreeBuilder();
    private final CustomizationHandler fCustomizationHandler;
    private final ThreeWayMergeCollection<? extends ComparisonSource> fComparisonSources;
    /**
     * Filled by runSubComparisons with one entry per difference. It is handed out directly by
     * getSubComparisons and by the DiffResult rather than copied. Because it is a
     * ConcurrentHashMap, it accepts no null key or value.
     */
    private final Map<ThreeWayMergeDifference<LightweightNode>, MergeComparison<?>> fSubComparisons;
    private final ComparisonServiceSet fComparisonServiceSet;
    private final Comparator<ThreeWayMergeDifference<LightweightNode>> fDifferenceComparator;
    private final Predicate<LightweightNode> fUseNodeEditedState;
    private final ComparisonType fComparisonType;
    private final ComparisonType fNodeComparisonType;
    private final ThreeParameterMergeSetFactory fParameterMergeSetFactory;
    private final Transformer<LightweightNode, LightweightNode> fTargetNodeProvider;
    private final ComparisonParameterSet fComparisonParameterSet;
    private final SubComparisonDispatcher<ThreeWayMergeDifference<LightweightNode>> fDispatcher;
    /**
     * Both fields are written by generateDifferences on the thread that runs startComparison and
     * may be read from other threads through the DiffResult; volatile makes the written references
     * visible there. Both are null until generateDifferences has run.
     */
    private volatile DifferenceSet<LightweightNode, ThreeWayMergeDifference<LightweightNode>> fDifferences;
    private volatile HierarchicalSideGraphModel<ThreeWayMergeDifference<LightweightNode>> fDifferenceGraphModel;

    /**
     * Reached only from Builder.build. The parameter merge set factory, target node provider and
     * comparison parameter set are not null-checked there, so they may arrive here as null.
     */
    private ThreeSourceTreeComparison(Builder builder){
        fCustomizationHandler = new ThreeSourceCustomizationHandler(builder.fDataType);
        fComparisonSources = builder.fComparisonSources;
        fSubComparisons = new ConcurrentHashMap<>();
        fComparisonServiceSet = builder.fComparisonServiceSet;
        fUseNodeEditedState = builder.fUseNodeEditedState;
        fDifferenceComparator = builder.fDifferenceComparator;
        fComparisonType = builder.fComparisonType;
        fNodeComparisonType = builder.fNodeComparisonType;
        fBaseToMineComparison = builder.fBaseToMineComparison;
        fBaseToTheirsComparison = builder.fBaseToTheirsComparison;
        fMineToTheirsComparison = builder.fMineToTheirsComparison;
        fParameterMergeSetFactory = builder.fParameterMergeSetFactory;
        fTargetNodeProvider = builder.fTargetNodeProvider;
        fComparisonParameterSet = builder.fComparisonParameterSet;
        fDispatcher = builder.fDispatcher;
    }

    /**
     * The task is run on the calling thread before it is returned, so the future is already
     * complete. The DiffResult it holds is not a snapshot: its getters read the fields each time,
     * so getDifferences called before startComparison finishes returns null.
     */
    public ListenableFuture<DiffResult<LightweightNode, ThreeWayMergeDifference<LightweightNode>>> getResult() {
        ListenableFutureTask<DiffResult<LightweightNode, ThreeWayMergeDifference<LightweightNode>>> task = ListenableFutureTask.create(new Callable<DiffResult<LightweightNode, ThreeWayMergeDifference<LightweightNode>>>(){
            public DiffResult<LightweightNode, ThreeWayMergeDifference<LightweightNode>> call() throws Exception {
                return new DiffResult<LightweightNode, ThreeWayMergeDifference<LightweightNode>>(){
                    public DifferenceSet<LightweightNode, ThreeWayMergeDifference<LightweightNode>> getDifferences() {
                        return fDifferences;
                    }
                    public HierarchicalSideGraphModel<ThreeWayMergeDifference<LightweightNode>> getDifferenceGraphModel() {
                        return fDifferenceGraphModel;
                    }
                    public Map<ThreeWayMergeDifference<LightweightNode>, ? extends Comparison<?>> getSubComparisons() {
                        return fSubComparisons;
                    }
                    public Score getScore() {
                        // The score is recomputed on each call from the current graph model,
                        // differences and sub-comparisons.
                        return Score.hasThreeWayDifferences(fDifferenceGraphModel, fDifferences, fSubComparisons);
                    }
                };
            }
        });
        task.run();
        return task;
    }

    public CustomizationHandler<ThreeWayMergeDifference<LightweightNode>> getCustomizationHandler() {
        return fCustomizationHandler;
    }

    public PartnerIDRetriever getPartnerIDRetriever() {
        // Always throws; a caller that needs a partner ID retriever cannot use this comparison.
        throw new UnsupportedOperationException();
    }

    public void addListener(XMLComparisonEventListener listener) {
        fComparisonEventListeners.add(listener);
    }

    public void removeListener(XMLComparisonEventListener listener) {
        fComparisonEventListeners.remove(listener);
    }

    /**
     * Disposes only the three pairwise comparisons; the sub-comparisons in fSubComparisons are not
     * touched here.
     */
    public void dispose() {
        fBaseToMineComparison.dispose();
        fBaseToTheirsComparison.dispose();
        fMineToTheirsComparison.dispose();
    }

    /**
     * Yields three sources in a fixed order: the left and right sources of the base-to-theirs
     * comparison, then the right source of the base-to-mine comparison. No source is taken from
     * the mine-to-theirs comparison.
     */
    public Collection<ComparisonSource> getComparisonSources() {
        Collection<ComparisonSource> collection = new ArrayList<>();
        collection.add(fBaseToTheirsComparison.getLeftSource());
        collection.add(fBaseToTheirsComparison.getRightSource());
        collection.add(fBaseToMineComparison.getRightSource());
        return collection;
    }

    public ComparisonType getType() {
        return fComparisonType;
    }

    /**
     * The order is fixed: comparisonStarted, the three pairwise comparisons, trees, differences,
     * then comparisonFinished. If any pairwise comparison fails, the later steps and the
     * comparisonFinished event are skipped.
     */
    public void startComparison() throws ComparisonException {
        dispatch(new EventDispatcher(){
            public void dispatch(XMLComparisonEventListener listener) {
                listener.comparisonStarted();
            }
        });
        Collection<Callable<Void>> collection = new ArrayList<>();
        collection.add(new Callable<Void>(){
            public Void call() throws ComparisonException {
                fBaseToMineComparison.startComparison();
                return null;
            }
        });
        collection.add(new Callable<Void>(){
            public Void call() throws ComparisonException {
                fBaseToTheirsComparison.startComparison();
                return null;
            }
        });
        collection.add(new Callable<Void>(){
            public Void call() throws ComparisonException {
                fMineToTheirsComparison.startComparison();
                return null;
            }
        });
        // executeAndWait blocks until all three tasks have finished, so the trees built next can
        // rely on every pairwise result.
        ConcurrentTaskExecutor executor = new ConcurrentTaskExecutor(fComparisonServiceSet.getExecutorService());
        try {
            executor.executeAndWait(collection);
        } catch (ExecutionException | InterruptedException e) {
            // A task failure and an interruption both surface to the caller as a
            // ComparisonException.
            throw new ComparisonException(e);
        }
        // Trees must be built before differences, because generateDifferences hands fBuilder to
        // the node difference generator.
        generateTrees();
        generateDifferences();
        dispatch(new EventDispatcher(){
            public void dispatch(XMLComparisonEventListener listener) {
                listener.comparisonFinished();
            }
        });
    }

    private void dispatch(EventDispatcher dispatcher) {
        for (XMLComparisonEventListener listener : fComparisonEventListeners) {
            dispatcher.dispatch(listener);
        }
    }

    private void generateTrees() {
        // The builder receives the base-to-theirs comparison first, ahead of base-to-mine and
        // mine-to-theirs.
        fBuilder.build(fBaseToTheirsComparison, fBaseToMineComparison, fMineToTheirsComparison);
        // Merges the data types known to each pairwise comparison into this comparison's
        // customization handler.
        fCustomizationHandler.addDataTypes(fBaseToMineComparison.getCustomizationHandler().getDataTypes());
        fCustomizationHandler.addDataTypes(fBaseToTheirsComparison.getCustomizationHandler().getDataTypes());
        fCustomizationHandler.addDataTypes(fMineToTheirsComparison.getCustomizationHandler().getDataTypes());
    }

    /**
     * The three tree getters read from fBuilder, so they reflect the trees only after
     * startComparison has run generateTrees.
     */
    public Tree getTheirsTree() {
        return fBuilder.getTheirsTree();
    }

    public Tree getBaseTree() {
        return fBuilder.getBaseTree();
    }

    public Tree getMineTree() {
        return fBuilder.getMineTree();
    }

    private void generateDifferences() {
        // Differences are produced in two stages. This generator finds node differences across the
        // three pairwise comparisons. The TargetTreeNodeDifferenceGenerator below then wraps each
        // one, stores the results in a new ThreeWayMapBackedDiffSet, and is also given MINE as the
        // source choice and the target node provider.
        ThreeTreeNodeDifferenceGenerator generator = new ThreeTreeNodeDifferenceGenerator(fBaseToMineComparison, fBaseToTheirsComparison, fMineToTheirsComparison, fBuilder, fUseNodeEditedState);
        fDifferences = (new TargetTreeNodeDifferenceGenerator(generator, new Factory<DifferenceSet<LightweightNode, ThreeWayMergeDifference<LightweightNode>>>(){
            public DifferenceSet<LightweightNode, ThreeWayMergeDifference<LightweightNode>> create() {
                return (DifferenceSet)(new ThreeWayMapBackedDiffSet());
            }
        }, new Transformer<Difference<LightweightNode>, ThreeWayMergeDifference<LightweightNode>>(){
            public ThreeWayMergeDifference<LightweightNode> transform(Difference<LightweightNode> difference) {
                // Each node difference becomes a merge difference bound to the target source of
                // the comparison sources.
                return new ThreeWayMergeNodeDifference(difference, (ComparisonSource)fComparisonSources.getTarget());
            }
        }, ThreeWaySourceChoice.MINE, fTargetNodeProvider)).generateDifferences();
        // A null node is treated as having no children, so the model can be asked about a side
        // where a node is absent.
        TreeModel<LightweightNode> treeModel = new TreeModel<LightweightNode>(){
            public List<LightweightNode> getChildren(LightweightNode node) {
                return node == null ? Collections.<LightweightNode>emptyList() : node.getChildren();
            }
        };
        // Every node is included; sibling differences are sorted with the configured comparator.
        fDifferenceGraphModel = (new DifferenceGraphModelGenerator<>(fDifferences, treeModel, node -> true, SideUtil.allOf(ThreeWaySourceChoice.class), list -> list.sort(fDifferenceComparator))).generateModel();
        // Must come after both fields are set, because runSubComparisons reads the differences
        // back through getResult.
        this.runSubComparisons(generator);
    }

    private void runSubComparisons(ThreeTreeNodeDifferenceGenerator generator) {
        // Goes through this object's getResult, so it sees the differences generateDifferences has
        // just stored.
        DiffResult result = ComparisonUtils.getResultOrEmpty(this);
        for (Object element : result.getDifferences()) {
            ThreeWayMergeDifference<LightweightNode> difference = (ThreeWayMergeDifference<LightweightNode>) element;
            // Each difference starts with a node-level merge comparison as its sub-comparison. If
            // the dispatcher can compare the difference, a delegate comparison is started. A
            // delegate whose type has a TreeUIPlugin replaces the node comparison; otherwise the
            // two are combined into a CombinedMergeComparison.
            MergeComparison<?> comparison = new ThreeWayMergeNodeComparison(difference, fComparisonServiceSet, generator, result, fParameterMergeSetFactory, fNodeComparisonType);
            if (fDispatcher.canCompare(difference, fComparisonParameterSet)) {
                try {
                    MergeComparison<?> delegateComparison = (MergeComparison)fDispatcher.start(difference, fComparisonParameterSet);
                    if (delegateComparison.getType().getPlugin(TreeUIPlugin.class) != null) {
                        comparison = delegateComparison;
                    } else {
                        comparison = new CombinedMergeComparison(Arrays.asList(comparison, delegateComparison));
                    }
                } catch (ComparisonException e) {
                    // If starting the delegate fails, the failure is only logged as a warning and
                    // the node comparison is kept.
                    SingletonComparisonLogger.getInstance().log(Level.WARNING, e);
                }
            }
            // Every difference gets exactly one entry, whichever branch was taken above.
            fSubComparisons.put(difference, comparison);
        }
    }

    public ThreeWayMergeCollection<? extends ComparisonSource> getSources() {
        return fComparisonSources;
    }

    public Map<ThreeWayMergeDifference<LightweightNode>, MergeComparison<?>> getSubComparisons() {
        return fSubComparisons;
    }

    /**
     * Lets dispatch send one event to every listener without repeating the loop for each event
     * type.
     */
    private interface EventDispatcher {
        void dispatch(XMLComparisonEventListener comparisonEventListener);
    }

    /**
     * Setters return the builder so calls can be chained; build is the only way to obtain a
     * ThreeSourceTreeComparison.
     */
    public static class Builder {
        private ThreeWayMergeCollection<? extends ComparisonSource> fComparisonSources;
        private ComparisonDataType fDataType;
        private ComparisonType fComparisonType;
        private ComparisonServiceSet fComparisonServiceSet;
        /**
         * Defaults to a predicate that returns false for every node, so setUseNodeEditedState is
         * optional.
         */
        private Predicate<LightweightNode> fUseNodeEditedState = this.createAlwaysFalsePredicate();
        private XMLComparison fBaseToMineComparison;
        private XMLComparison fBaseToTheirsComparison;
        private XMLComparison fMineToTheirsComparison;
        private Comparator<ThreeWayMergeDifference<LightweightNode>> fDifferenceComparator;
        private ThreeParameterMergeSetFactory fParameterMergeSetFactory;
        private ComparisonType fNodeComparisonType;
        private Transformer<LightweightNode, LightweightNode> fTargetNodeProvider;
        private ComparisonParameterSet fComparisonParameterSet;
        /**
         * A default dispatcher is supplied, so setSubComparisonDispatcher is optional.
         */
        private SubComparisonDispatcher<ThreeWayMergeDifference<LightweightNode>> fDispatcher = new FalseSubComparisonDispatcher<LightweightNode, ThreeWayMergeDifference<LightweightNode>>();

        public Builder setComparisonSources(ThreeWayMergeCollection<? extends ComparisonSource> comparisonSources) {
            fComparisonSources = comparisonSources;
            return this;
        }

        public Builder setDataType(ComparisonDataType type) {
            fDataType = type;
            return this;
        }

        public Builder setDifferenceComparator(Comparator<ThreeWayMergeDifference<LightweightNode>> differenceComparator) {
            fDifferenceComparator = differenceComparator;
            return this;
        }

        public Builder setComparisonType(ComparisonType type) {
            fComparisonType = type;
            return this;
        }

	public Builder setParameterMergeSetFactory(ThreeParameterMergeSetFactory factory) {
	    fParameterMergeSetFactory = factory;
	    return this;
	}

        public Builder setComparisonServiceSet(ComparisonServiceSet set) {
            fComparisonServiceSet = set;
            return this;
        }

        public Builder setUseNodeEditedState(Predicate<LightweightNode> useNodeEditedState) {
            fUseNodeEditedState = useNodeEditedState;
            return this;
        }

        public Builder setBaseToMineComparison(XMLComparison comparison) {
            fBaseToMineComparison = comparison;
            return this;
        }

        public Builder setBaseToTheirsComparison(XMLComparison comparison) {
            fBaseToTheirsComparison = comparison;
            return this;
        }

        public Builder setNodeComparisonType(ComparisonType comparisonType) {
            fNodeComparisonType = comparisonType;
            return this;
        }

        public Builder setMineToTheirsComparison(XMLComparison comparison) {
            fMineToTheirsComparison = comparison;
            return this;
        }

	public Builder setTargetNodeProvider(Transformer<LightweightNode, LightweightNode> targetNodeProvider) {
	    fTargetNodeProvider = targetNodeProvider;
	    return this;
	}

        public Builder setComparisonParameterSet(ComparisonParameterSet comparisonParameterSet) {
            this.fComparisonParameterSet = comparisonParameterSet;
            return this;
        }

        public Builder setSubComparisonDispatcher(SubComparisonDispatcher<ThreeWayMergeDifference<LightweightNode>> dispatcher) {
            fDispatcher = dispatcher;
            return this;
        }

        public ThreeSourceTreeComparison build() {
            // Validate.noNullElements throws IllegalArgumentException if any listed value is null.
            // The parameter merge set factory, target node provider, comparison parameter set and
            // dispatcher are not in this list.
            this.validateNotNull(fComparisonSources, fDataType, fComparisonType, fComparisonServiceSet, fUseNodeEditedState, fBaseToMineComparison, fBaseToTheirsComparison, fMineToTheirsComparison, fDifferenceComparator, fNodeComparisonType);
            return new ThreeSourceTreeComparison(this);
        }

        private void validateNotNull(Object... objects) {
            Validate.noNullElements(objects);
        }

        private Predicate<LightweightNode> createAlwaysFalsePredicate() {
            return new Predicate<LightweightNode>() {
                public boolean evaluate(LightweightNode ignored) {
                    return false;
                }
            };
        }
    }
}
