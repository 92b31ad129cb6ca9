package com.mathworks.toolbox.rptgenxmlcomp.template;

import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.compare.Score;
import com.mathworks.comparisons.difference.DifferenceGenerator;
import com.mathworks.comparisons.difference.DifferenceGraphModelGenerator;
import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;
import com.mathworks.comparisons.difference.SideUtil;
import com.mathworks.comparisons.difference.TreeModel;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.filter.IncludeFilter;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.param.impl.ComparisonParameterSetImpl;
import com.mathworks.comparisons.param.parameter.CParameterServiceSet;
import com.mathworks.comparisons.param.parameter.ComparisonParameterParentTempDir;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.DifferenceChecker;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparisonController;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparisonDifferenceChecker;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparisonEventListener;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparisonStatus;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.TwoSourceDifferenceUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node.PartnerIDRetriever;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.filter.XMLCompFilterState;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.filter.XMLComparisonFilterState;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.tree.Tree;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.undo.Undoable;
import com.mathworks.toolbox.rptgenxmlcomp.opc.OPCComparisonAssembly;
import com.mathworks.toolbox.rptgenxmlcomp.opc.OPCComparisonBuilder;
import com.mathworks.toolbox.rptgenxmlcomp.opc.OPCSourceHandler;
import com.mathworks.toolbox.rptgenxmlcomp.opc.PartComparison;
import com.mathworks.toolbox.rptgenxmlcomp.opc.TwoOPCDifferenceGenerator;
import com.mathworks.toolbox.shared.computils.FallibleRunnable;
import com.mathworks.toolbox.shared.computils.types.Retriever;
import com.mathworks.util.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.Validate;

/**
 * This class provides a comparison between two template packages, built from the comparisons of their parts.
 */
public class TemplateComparison implements XMLComparison {

    /**
     * The handler of the OPC sources being compared
     */
    private final OPCSourceHandler fSourceHandler;
    /**
     * Starting the controller runs compareAndWait. That runs the sub-comparisons, builds the
     * trees, completes the result future and registers the data types, in that order.
     */
    private final XMLComparisonController fController = new XMLComparisonController(
            new FallibleRunnable< ComparisonException >() {
                @Override
                public void run() throws ComparisonException {
                    compareAndWait();
                }
            } );

    /** Generated customization handler. */
    private final CustomizationHandler< TwoSourceDifference< LightweightNode > > fCustomizationHandler;
    /** Comparison tree builder. */
    private final OPCComparisonAssembly fComparisonBuilder;
    /**
     * Holds the part comparisons, the builder and the controller, in that order; dispose releases
     * them in the same order.
     */
    private final Collection< Disposable > fDisposables;
    /** Temporary directory for work files. */
    private final File fTempDir;
    /** ListenableFutureTask run once the result has been generated. */
    private final ListenableFutureTask< DiffResult< LightweightNode, TwoSourceDifference< LightweightNode > > > fResultFuture;
    /**
     * Exposed directly through the result's getSubComparisons, so callers see this live map rather
     * than a copy.
     */
    private final Map< TwoSourceDifference< LightweightNode >, Comparison< ? > > fNodeSubComparisons = new ConcurrentHashMap<>();
    private final TypeFactory fTypeFactory;
    /**
     * A fresh filter state per comparison; performFiltering rejects all calls, so this state is
     * only returned, never applied here.
     */
    private final XMLComparisonFilterState fFilterState;
    /** Difference set generated by the comparison. */
    private volatile DifferenceSet< LightweightNode, TwoSourceDifference< LightweightNode > > fDifferences;
    /** Difference model generated from the differences. */
    private volatile HierarchicalSideGraphModel< TwoSourceDifference< LightweightNode > > fGraphModel;

    /**
     * Create a template comparison of two sources.
     *
     * @param leftSource             Left source being compared.
     * @param rightSource            Right source being compared.
     * @param partComparisons        Collection of all sub comparisons.
     * @param tempDir                Base temporary directory to use.
     * @param filters                Comparison parameters.
     * @param customizationHandler   Customization handler from the top-level builder.
     * @param typeFactory            Factory producing the comparison type.
     */
    public TemplateComparison( final ComparisonSource leftSource, final ComparisonSource rightSource,
                               final Collection< PartComparison > partComparisons, final File tempDir,
                               final ComparisonParameterSet filters, final CustomizationHandler< TwoSourceDifference< LightweightNode > > customizationHandler,
                               final TypeFactory typeFactory ) {

        // The sources are validated before anything else is built, so bad sources fail the
        // constructor early.
        fSourceHandler = OPCSourceHandler.validateAndCreate( leftSource, rightSource );
        Validate.notNull( partComparisons );

        fTempDir = tempDir;

        // Work on a copy of the caller's parameters, so setting the temp dir below leaves the
        // caller's set unchanged.
        final ComparisonParameterSet parameters = new ComparisonParameterSetImpl();
        parameters.addAll( filters );

        fCustomizationHandler = customizationHandler;
        fTypeFactory = typeFactory;
        // The temp dir must be in the parameters before the builder and its service set are
        // created from them.
        parameters.setValue( ComparisonParameterParentTempDir.getInstance(), tempDir );
        fFilterState = new XMLCompFilterState();
        // The builder gets a read-only view, so it cannot add or remove part comparisons.
        fComparisonBuilder = new OPCComparisonBuilder( fCustomizationHandler,
                                                       Collections.unmodifiableCollection( partComparisons ),
                                                       parameters, fSourceHandler, CParameterServiceSet
                .get( parameters ) );

        // Created up front so getResult can be handed out before the comparison runs; it completes
        // only when generateResult runs the task.
        fResultFuture = createResultFuture();

        fDisposables = new CopyOnWriteArrayList<>();
        fDisposables.addAll( partComparisons );
        fDisposables.add( fComparisonBuilder );
        fDisposables.add( fController );
    }

    /**
     * Get the {@link com.mathworks.toolbox.rptgenxmlcomp.comparison.DifferenceChecker DifferenceChecker} for
     * the {@link XMLComparison}.
     *
     * @return {@link com.mathworks.toolbox.rptgenxmlcomp.comparison.DifferenceChecker DifferenceChecker} for
     * the {@link XMLComparison}.
     */
    @Override
    public DifferenceChecker getDifferenceChecker() {
        return new XMLComparisonDifferenceChecker();
    }

    /**
     * Add a listener to the {@link XMLComparison}.
     *
     * @param listener Listener to add.
     */
    @Override
    public void addListener( final XMLComparisonEventListener listener ) {
        fController.addListener( listener );
    }

    /**
     * Remove a listener from the {@link XMLComparison}.
     *
     * @param listener Listener to remove.
     */
    @Override
    public void removeListener( final XMLComparisonEventListener listener ) {
        fController.removeListener( listener );
    }

    /**
     * Get the status of the {@link XMLComparison}.
     *
     * @return Status of the {@link XMLComparison}.
     */
    @Override
    public XMLComparisonStatus getComparisonStatus() {
        return fController.getStatus();
    }

    @Override
    public XMLComparisonFilterState getFilters() {
        return fFilterState;
    }

    /**
     * Retrieve the difference customization handler for the XML comparison.
     *
     * @return Customization handler for the XML comparison.
     */
    @Override
    public CustomizationHandler< TwoSourceDifference< LightweightNode > > getCustomizationHandler() {
        return fCustomizationHandler;
    }

    /**
     * Retrieve the left side of the {@link XMLComparison} in form of a {@link ComparisonSource}.
     *
     * @return Left side of the {@link XMLComparison}.
     */
    @Override
    public ComparisonSource getLeftSource() {
        return fSourceHandler.getLeftSource();
    }

    /**
     * Retrieve the left side of the comparison as a file.
     *
     * @return Left side of the {@link XMLComparison}.
     */
    @Override
    public File getLeftFile() {
        return fSourceHandler.getLeftFile();
    }

    /**
     * Retrieve the left file hierarchy as a tree.
     *
     * @return Tree representation of the left files.
     */
    @Override
    public Tree getLeftTree() {
        return fComparisonBuilder.getLeftTree();
    }

    /**
     * Retrieve the right side of the {@link XMLComparison} in form of a {@link ComparisonSource}.
     *
     * @return Right side of the {@link XMLComparison}.
     */
    @Override
    public ComparisonSource getRightSource() {
        return fSourceHandler.getRightSource();
    }

    /**
     * Retrieve the right side of the comparison as a file.
     *
     * @return Right side of the {@link XMLComparison}.
     */
    @Override
    public File getRightFile() {
        return fSourceHandler.getRightFile();
    }

    /**
     * Retrieve the right file hierarchy as a tree.
     *
     * @return Tree representation of the right files.
     */
    @Override
    public Tree getRightTree() {
        return fComparisonBuilder.getRightTree();
    }

    @Override
    public Undoable getUndoable() {
        return fController.getUndoable();
    }

    @Override
    public void performFiltering( final XMLComparisonFilterState filter ) {
        throw new UnsupportedOperationException(
                "Comparison filtering is now handled by the FilteredComparison & FilterDefinition infrastructure." );
    }

    @Override
    public void reset() throws ComparisonException {
        fComparisonBuilder.reset();
        fController.reset();
    }

    /**
     * Start the {@link XMLComparison}.
     *
     * @throws ComparisonException Exception thrown when the comparison cannot run.
     */
    @Override
    public void startComparison() throws ComparisonException {
        fController.start();
    }

    /**
     * Dispose of all held disposables and clear them.
     */
    @Override
    public void dispose() {
        // Each held disposable is disposed, then the list is cleared, so a second call does
        // nothing. An exception from one dispose skips the rest and the clear.
        for ( final Disposable disposable : fDisposables ) {
            disposable.dispose();
        }
        fDisposables.clear();
    }

    /**
     * Get a string representation of the {@link XMLComparison}.
     *
     * @return String version of the left and right sources.
     */
    @Override
    public String toString() {
        return "SLX Comparison: " + fSourceHandler.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ListenableFuture< DiffResult< LightweightNode, TwoSourceDifference< LightweightNode > > > getResult() {
        return fResultFuture;
    }

    /**
     * Creates the result future for this comparison.
     */
    private ListenableFutureTask< DiffResult< LightweightNode, TwoSourceDifference< LightweightNode > > > createResultFuture() {
        // The getters read the volatile fields at call time rather than a snapshot. They are null
        // until generateResult assigns them, and the future completes only after both are set.
        final DiffResult< LightweightNode, TwoSourceDifference< LightweightNode > > diffResult =
                new DiffResult< LightweightNode, TwoSourceDifference< LightweightNode > >() {

            @Override
            public DifferenceSet< LightweightNode, TwoSourceDifference< LightweightNode > > getDifferences() {
                return fDifferences;
            }

            @Override
            public HierarchicalSideGraphModel< TwoSourceDifference< LightweightNode > > getDifferenceGraphModel() {
                return fGraphModel;
            }

            @Override
            public Map< TwoSourceDifference< LightweightNode >, ? extends Comparison< ? > > getSubComparisons() {
                return fNodeSubComparisons;
            }

            // The score is recomputed on every call from the current model, differences and
            // sub-comparisons.
            public Score getScore() {
                return Score.hasTwoWayDifferences( fGraphModel, fDifferences, fNodeSubComparisons );
            }
        };

        // The task only returns the prebuilt result object; running it just marks the future as
        // done.
        return ListenableFutureTask.create( new Callable< DiffResult< LightweightNode, TwoSourceDifference< LightweightNode > > >() {
            @Override
            public DiffResult< LightweightNode, TwoSourceDifference< LightweightNode > > call() {
                return diffResult;
            }
        } );
    }

    /**
     * Get the temporary directory used to hold comparison files during the comparison.
     *
     * @return File representing the base temporary directory.
     */
    public File getTempDir() {
        return fTempDir;
    }

    @Override
    public PartnerIDRetriever getPartnerIDRetriever() {
        return fComparisonBuilder.getRetriever();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection< ComparisonSource > getComparisonSources() {
        // A new list on each call, always holding the left source first and the right source
        // second.
        final Collection< ComparisonSource > sources = new ArrayList<>( 2 );
        sources.add( getLeftSource() );
        sources.add( getRightSource() );
        return sources;
    }

    /**
     * Create the differences for this comparison.
     *
     * @param differenceGenerator The OPC comparison assembly.
     * @return The set of two source differences.
     */
    private DifferenceSet< LightweightNode, TwoSourceDifference< LightweightNode > > createDifferenceSet(
            final OPCComparisonAssembly differenceGenerator ) {

        // Two stages: the OPC generator produces the raw differences, then
        // TemplateDifferenceGenerator prunes the unchanged ones.
        final DifferenceGenerator< LightweightNode, TwoSourceDifference< LightweightNode > > tdg
                = new TwoOPCDifferenceGenerator( differenceGenerator );
        return new TemplateDifferenceGenerator( differenceGenerator, tdg ).generateDifferences();
    }

    /**
     * Generate and populate the difference and graphical models to repesent the changes between the left and
     * right sides of the {@link XMLComparison}.
     */
    private void generateResult() {
        // fDifferences must be assigned before the model generator is built, because the generator
        // is given this set.
        fDifferences = createDifferenceSet( fComparisonBuilder );
        final TreeModel< LightweightNode > treeModel = new TreeModel< LightweightNode >() {

            @Override
            public List< LightweightNode > getChildren( final LightweightNode node ) {
                // An absent side is passed as null, so null yields no children instead of failing.
                return node == null ? Collections. < LightweightNode > emptyList() : node.getChildren();
            }
        };

        final DifferenceGraphModelGenerator< LightweightNode > modelGenerator =
                new DifferenceGraphModelGenerator< LightweightNode >(
                fDifferences, treeModel, new IncludeFilter< LightweightNode >() {

            // Every node is included; no filtering happens at the model level.
            @Override
            public boolean include( final LightweightNode obj ) {
                return true;
            }
        }, SideUtil.allOf( Side.class ) );

        // Both fields are assigned before the task runs, so anyone waiting on the future sees a
        // complete result.
        fGraphModel = modelGenerator.generateModel();

        fResultFuture.run();
    }

    private void updateHandler() {
        // This runs after the future has completed, so listeners on the result can run before
        // these data types are added.
        fCustomizationHandler.addDataTypes( fComparisonBuilder.getDataTypes() );
    }

    /**
     * Run a comparison of this {@link XMLComparison} and waits for the result.
     *
     * @throws ComparisonException When the comparison fails to successfully run.
     */
    private void compareAndWait() throws ComparisonException {
        // The sub-comparisons must finish first, because buildResults assembles the trees from
        // their output.
        fComparisonBuilder.performSubComparisons();
        buildTrees();
    }

    /**
     * Build the partial tree structure for the results and any subtrees.
     */
    private void buildTrees() throws ComparisonException {
        fComparisonBuilder.buildResults();
        generateResult();
        updateHandler();
    }

    @Override
    public ComparisonType getType() {
        // The handler is passed through a Retriever, so the factory decides whether and when to
        // read it.
        return fTypeFactory.produceType( new Retriever< CustomizationHandler< ? > >() {
            @Override
            public CustomizationHandler< ? > get() {
                return fCustomizationHandler;
            }
        } );
    }

    public interface TypeFactory {
        ComparisonType produceType( final Retriever< CustomizationHandler< ? > > customizationHandlerFactory );
    }

    /**
     * Wraps another generator and removes non-root differences whose two sides are both unchanged
     * leaves.
     */
    private static class TemplateDifferenceGenerator
            implements DifferenceGenerator< LightweightNode, TwoSourceDifference< LightweightNode > > {

        private final DifferenceGenerator< LightweightNode, TwoSourceDifference< LightweightNode > > fDelegate;
        private final OPCComparisonAssembly fOPCComparisonAssembly;

        public TemplateDifferenceGenerator( final OPCComparisonAssembly differenceGenerator,
                                            final DifferenceGenerator< LightweightNode, TwoSourceDifference< LightweightNode > > differenceGenerator1 ) {
            fOPCComparisonAssembly = differenceGenerator;
            fDelegate = differenceGenerator1;
        }

        @Override
        public DifferenceSet< LightweightNode, TwoSourceDifference< LightweightNode > > generateDifferences() {
            final DifferenceSet< LightweightNode, TwoSourceDifference< LightweightNode > > set =
                    fDelegate.generateDifferences();

            postProcessDifferences( set );

            return set;
        }

        public void postProcessDifferences( final DifferenceSet< LightweightNode, TwoSourceDifference< LightweightNode > > set ) {
            for ( final Iterator< TwoSourceDifference< LightweightNode > > iterator = set.iterator(); iterator.hasNext(); ) {
                final TwoSourceDifference< LightweightNode > tsd = iterator.next();
                // Null when this difference has no entry in the builder's map, which means it has
                // no sub-comparison result.
                final DiffResult< LightweightNode, TwoSourceDifference< LightweightNode > > result = fOPCComparisonAssembly.getDifferenceToResultMap().get( tsd );
                // Roots are never pruned, so the difference hierarchy always keeps its top node.
                if ( ( !isRoot( tsd ) ) && ( isUnchanged( tsd, result ) ) ) {
                    // The difference is detached from the hierarchy before it is dropped from the
                    // set.
                    TwoSourceDifferenceUtils.removeFromHierarchy( tsd );
                    set.remove( tsd );
                }
            }
        }

        /**
         * Unchanged means a present leaf that is not matched, not edited and has no edited
         * parameters. Null counts as changed, so a difference missing one side is never pruned.
         */
        private static boolean isUnchanged( final LightweightNode node ) {
            return ( node != null )
                    && ( node.getChildren().size() <= 0 )
                    && ( !LightweightNodeUtils.isMatched( node ) ) && ( !node.isEdited() )
                    && ( !LightweightNodeUtils.hasEditedParameters( node ) );
        }

        @SuppressWarnings( "OverlyComplexBooleanExpression" )
        private static boolean isUnchanged(
                final TwoSourceDifference< LightweightNode > difference,
                final DiffResult< LightweightNode, TwoSourceDifference< LightweightNode > > result ) {

            // Both sides must be unchanged leaves before the sub-comparison result is consulted.
            if ( ( isUnchanged( difference.getSnippet( Side.LEFT ) ) ) && ( isUnchanged( difference.getSnippet( Side.RIGHT ) ) ) ) {
                if ( result != null ) {
                    final Collection< TwoSourceDifference< LightweightNode > > differences =
                            Lists.newArrayList( result.getDifferences() );

                    // With a sub-result, the difference is dropped only if that result holds
                    // exactly one difference, itself unchanged. For example, zero or two
                    // differences keep it. Passing null checks just one nested level.
                    return ( differences.size() == 1 ) && ( isUnchanged( differences.iterator().next(),
                                                                         null ) );
                }

                return true;
            }

            return false;
        }

        /**
         * A root has both sides present and both without a parent; a one-sided top-level
         * difference does not count as a root.
         */
        private static boolean isRoot( final TwoSourceDifference< LightweightNode > difference ) {
            return ( difference.getSnippet( Side.LEFT ) != null )
                    && ( difference.getSnippet( Side.LEFT ).getParent() == null )
                    && ( difference.getSnippet( Side.RIGHT ) != null )
                    && ( difference.getSnippet( Side.RIGHT ).getParent() == null );
        }
    }
}
