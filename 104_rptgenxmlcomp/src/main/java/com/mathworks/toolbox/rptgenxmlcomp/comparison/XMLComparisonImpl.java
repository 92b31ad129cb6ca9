/*
 * Wraps one two-source XML comparison whose heavy work is done by a ComparisonAlgorithm client.
 * The nested Builder checks the required inputs and passes itself to the private constructor. The
 * constructor copies parameters, adds per-side ID prefix arguments and picks the client from a
 * file-size decision. startComparison and performFiltering hand work to the client and block the
 * calling thread on a latch until a client event reports completion or a server error. They then
 * rebuild the left and right trees from the client's node maps and regenerate the volatile
 * difference set and graph model that getResult exposes. The volatile status field moves to
 * COMPARING or FILTERING for a run and back to READY once it succeeds.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.compare.Score;
import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.DifferenceGraphModelGenerator;
import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;
import com.mathworks.comparisons.difference.SideUtil;
import com.mathworks.comparisons.difference.SnippetTreeModel;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.filter.ComparisonFilterState;
import com.mathworks.comparisons.filter.FilterDefinition;
import com.mathworks.comparisons.filter.IncludeFilter;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.param.impl.ComparisonParameterSetImpl;
import com.mathworks.comparisons.param.parameter.CParameterServiceSet;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.impl.ZipEntrySource;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArgument;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArguments;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.SideIDPrefixArgument;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.ClientComparisonAdapter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.ClientEventListener;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.ClientEventListenerCollection;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.ComparisonAlgorithm;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.EmptyClientEventListener;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.XMLCompClient;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node.CompoundPartnerIDRetriever;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node.PartnerIDRetriever;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node.TwoTreeNodeDifferenceGenerator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node.XMLComparisonPartnerIDRetriever;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.filter.XMLCompFilterState;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.filter.XMLComparisonFilterState;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightGenericNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeFactory;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightXMLNodeFactory;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.remote.RemoteComparisonCustomizer;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.remote.RemoteXMLComparisonCustomizer;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.tree.ComparisonBuilder;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.tree.Tree;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.tree.XMLComparisonBuilder;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.undo.UndoRedoStack;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.undo.Undoable;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.util.ComparisonSourceFile;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.util.ComparisonSourceFileWrapper;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.util.ComparisonSourceFileZipEntry;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.util.FileSizeRemoteJVMDecision;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.util.RemoteJVMDecisionWithOverride;
import com.mathworks.toolbox.rptgenxmlcomp.exception.XMLComparisonException;
import com.mathworks.toolbox.rptgenxmlcomp.parameters.CParameterSideIDPrefixUtil;
import com.mathworks.toolbox.rptgenxmlcomp.parameters.ComparisonParameterFilterState;
import com.mathworks.toolbox.rptgenxmlcomp.util.EventBroadcastingMessageHandler;
import com.mathworks.toolbox.rptgenxmlcomp.util.StdOutMessageHandler;
import com.mathworks.util.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang.Validate;

/**
 * Instances of this class represent a comparison between two File references.
 * Internally, the Comparison wraps a {@link ComparisonAlgorithm} instance.
 * Access is provided to the left and right Trees of the comparison.
 */
public final class XMLComparisonImpl implements XMLComparison {

    /**
     * Chosen once in the constructor. It supplies the left and right node maps that buildTrees
     * reads, runs comparison and filtering, and is disposed with the other disposables.
     */
    private final ComparisonAlgorithm fClient;

    // This MUST be a Map as it preserves a relationship between ID <-> Node that is not otherwise
    // available as Swing TreePaths can change.
    // The Map is always populated by a background thread and NEVER altered on the EDT.
    private final ComparisonBuilder<Map<UUID, LightweightGenericNode<UUID>>> fComparisonBuilder;

    /**
     * The builder's own object, not a copy: decorateIDPrefix appends one side ID prefix argument
     * per side to it before the client is connected or asked to compare.
     */
    private final ComparisonArguments fComparisonArguments;

    /**
     * Synchronized so listeners can be added and removed from any thread. Each notification method
     * iterates over an ArrayList snapshot, so a listener that adds or removes listeners during a
     * callback does not change the loop in progress.
     */
    private final Collection<XMLComparisonEventListener> fComparisonEventListeners;

    private final ComparisonSource fLeftSource;
    private final ComparisonSource fRightSource;
    private final DifferenceChecker fDifferenceChecker;
    private final ComparisonSourceFile fLeftFile;
    private final ComparisonSourceFile fRightFile;
    private final CustomizationHandler fCustomizationHandler;
    /**
     * Copy-on-write because latch listeners are added and removed on the calling thread while
     * client events may iterate on other threads. This same collection is wrapped by the
     * ClientEventListenerCollection built in the constructor.
     */
    private final Collection<ClientEventListener> fClientEventListeners = new CopyOnWriteArrayList<ClientEventListener>();
    /**
     * A fresh set filled from the comparison data, so the side ID prefixes written by
     * decorateIDPrefix go into this set. Filtering builds its own copy from it.
     */
    private final ComparisonParameterSet fComparisonParameters;
    /**
     * Disposed in insertion order by dispose. Each generateDifferences call appends its difference
     * generator here, so the collection grows by one on every tree rebuild.
     */
    private final Collection<Disposable> fDisposables = new CopyOnWriteArrayList<Disposable>();
    /**
     * READY once construction finishes. Changed only through updateStatus and volatile so
     * getComparisonStatus sees the latest value from any thread.
     */
    private volatile XMLComparisonStatus fStatus;
    private final XMLComparisonFilterState fFilters;
    /**
     * Replaced on every generateDifferences call. Volatile because result objects from getResult
     * read it whenever their getDifferences is called, possibly on another thread.
     */
    private volatile DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>> fDifferences;
    /**
     * Replaced together with fDifferences, after it, in generateDifferences.
     */
    private volatile HierarchicalSideGraphModel<TwoSourceDifference<LightweightNode>> fGraphModel;
    private final Undoable fUndoable;
    /**
     * Holds a single retriever backed by the client. It is handed to every
     * TwoTreeNodeDifferenceGenerator to pair nodes across the two trees.
     */
    private final CompoundPartnerIDRetriever fPartnerIDRetriever;


    /**
     * Order matters here: parameters and arguments must exist before decorateIDPrefixes writes to
     * them. The prefixes must be added before connectClient receives the arguments, and the client
     * must exist before it is attached to the node factory.
     */
    private XMLComparisonImpl(final Builder builder) throws XMLComparisonException {
        // Index 0 of the comparison data's sources is always treated as the left side and index 1
        // as the right.
        fLeftSource = builder.fComparisonData.getComparisonSources().get(0);
        fRightSource = builder.fComparisonData.getComparisonSources().get(1);
        fComparisonParameters = new ComparisonParameterSetImpl();
        fComparisonParameters.addAll(builder.fComparisonData.getComparisonParameters());
        fFilters = builder.fFilterState;
        // Zip entry sources get a dedicated file wrapper; every other source uses the generic
        // wrapper (see createFileFromComparisonSource).
        fLeftFile = createFileFromComparisonSource(fLeftSource);
        fRightFile = createFileFromComparisonSource(fRightSource);
        // Built from the builder's comparison data type. It is shared by the tree builder and
        // every difference generator, and disposed with the comparison.
        fCustomizationHandler = new TwoSourceCustomizationHandler(builder.fComparisonType);
        fUndoable = new UndoRedoStack();
        fComparisonArguments = builder.fComparisonArguments;
        // Runs after fComparisonParameters and fComparisonArguments are assigned, because
        // decorateIDPrefix writes to both.
        decorateIDPrefixes(fLeftSource, fRightSource);
        fComparisonBuilder = new XMLComparisonBuilder(builder.fNodeFactory, fCustomizationHandler);
        fComparisonEventListeners = Collections.synchronizedCollection(new ArrayList<XMLComparisonEventListener>());
        // Registered first so that any server error reported to the client listeners notifies
        // fatalError listeners and disposes this comparison.
        fClientEventListeners.add(new FailureEventListener());
        ClientEventListenerCollection clientEventListenerList = new ClientEventListenerCollection(fClientEventListeners);
        final EventBroadcastingMessageHandler failureListener = builder.getMessageHandler();
        // Messages broadcast by the builder's handler (standard-output handler by default) now
        // reach every listener in fClientEventListeners, including latch listeners added later.
        failureListener.addListener(clientEventListenerList);
        // The decision is computed from the two wrapped files and can be overridden by
        // RemoteJVMDecisionWithOverride. Its answer picks which client class is built below.
        final RemoteJVMDecisionWithOverride remoteJVMDecision = new RemoteJVMDecisionWithOverride(new FileSizeRemoteJVMDecision(fLeftFile, fRightFile));
        if (remoteJVMDecision.useRemoteJVM()) {
            // Only this branch calls connectClient, passing the arguments that now carry both side
            // prefixes and the builder's temp dir.
            fClient = new XMLCompClient(builder.fRemoteComparisonCustomizer, clientEventListenerList);
            ((XMLCompClient) fClient).connectClient(fComparisonArguments, builder.fTempDir);
        } else {
            // Wraps a comparison created by the customizer's factory; no connect step is made on
            // this path.
            fClient = new ClientComparisonAdapter(builder.fRemoteComparisonCustomizer.getComparisonFactory().createRemoteComparison(), clientEventListenerList);
        }
        // The node factory is tied to whichever client was chosen. A builder reused for a second
        // comparison attaches the same factory again.
        builder.fNodeFactory.attachClient(fClient);
        fDifferenceChecker = builder.fDifferenceChecker;
        fStatus = XMLComparisonStatus.READY;
        // Added in this order, so dispose runs the undo stack first, then the client, then the
        // customization handler, then any difference generators.
        fDisposables.add(fUndoable);
        fDisposables.add(fClient);
        fDisposables.add(fCustomizationHandler);
        fPartnerIDRetriever = new CompoundPartnerIDRetriever();
        // The compound retriever is created empty; this is its only retriever.
        fPartnerIDRetriever.addRetriever(new XMLComparisonPartnerIDRetriever(fClient));
    }

    public ComparisonType getType() {
        return null;
    }

    /**
     * LEFT is decorated before RIGHT, so the left prefix argument is appended to
     * fComparisonArguments first.
     */
    private void decorateIDPrefixes(ComparisonSource left, ComparisonSource right) {
        decorateIDPrefix(left, Side.LEFT);
        decorateIDPrefix(right, Side.RIGHT);
    }

    private void decorateIDPrefix(ComparisonSource source, ComparisonSide side) {
        // updateSideIDPrefix records the prefix for this source and side in fComparisonParameters
        // and returns it. The side's transformer then turns that string into a ComparisonArgument.
        String prefix = CParameterSideIDPrefixUtil.updateSideIDPrefix(fComparisonParameters, source, side);
        fComparisonArguments.addArgument((ComparisonArgument) SideIDPrefixArgument.getTransformer(side).transform(prefix));
    }

    public DifferenceChecker getDifferenceChecker() {
        return fDifferenceChecker;
    }

    // This is thread-safe.
    public void addListener(final XMLComparisonEventListener listener) {
        // Relies on the synchronized collection; no other locking is used.
        fComparisonEventListeners.add(listener);
    }

    // This is thread-safe.
    public void dispose() {
        // Runs on any thread, including a client event thread through FailureEventListener. After
        // the disposables run, both listener lists are cleared so no further events reach any
        // listener.
        for (Disposable d : fDisposables) {
            d.dispose();
        }
        fClientEventListeners.clear();
        fComparisonEventListeners.clear();
    }

    // This is thread-safe.
    public XMLComparisonStatus getComparisonStatus() {
        return fStatus;
    }

    public XMLComparisonFilterState getFilters() {
        return fFilters;
    }

    public ComparisonSource getLeftSource() {
        return fLeftSource;
    }

    public File getLeftFile() {
        return fLeftFile;
    }

    public Tree getLeftTree() {
        return fComparisonBuilder.getLeftTree();
    }

    public CustomizationHandler getCustomizationHandler() {
        return fCustomizationHandler;
    }

    public PartnerIDRetriever getPartnerIDRetriever() {
        return fPartnerIDRetriever;
    }

    public ComparisonSource getRightSource() {
        return fRightSource;
    }

    public File getRightFile() {
        return fRightFile;
    }

    public Tree getRightTree() {
        return fComparisonBuilder.getRightTree();
    }

    public Undoable getUndoable() {
        return fUndoable;
    }

    // This is not thread-safe.
    public void performFiltering(final XMLComparisonFilterState filters) throws ComparisonException {
        // If filterAndWait throws, filteringFinished is never sent, so listeners see started
        // without finished.
        filteringStartedNotification();
        filterAndWait(filters);
        filteringFinishedNotification();
    }

    // This is thread-safe.
    public void removeListener(final XMLComparisonEventListener listener) {
        fComparisonEventListeners.remove(listener);
    }

    // This is not thread-safe.
    public void reset() throws ComparisonException {
        // Clears the undo history and the trees, then rebuilds both from the client's current node
        // maps and the base parameters without contacting the client. Any filter parameters from
        // an earlier performFiltering are not reused.
        clearData();
        buildTrees(fComparisonParameters);
    }

    // This is not thread-safe.
    public void startComparison() throws ComparisonException {
        // Blocks until the client reports completion. If compareAndWait throws, comparisonFinished
        // is not sent.
        comparisonStartedNotification();
        compareAndWait();
        comparisonFinishedNotification();
    }

    @Override
    public String toString() {
        return "XMLComparison: " + fLeftFile.getAbsolutePath() + " vs. " + fRightFile.getAbsolutePath();
    }

    /**
     * Builds the result on every call. The returned future is already complete because its task is
     * run on the calling thread before being returned.
     */
    public ListenableFuture<DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>>> getResult() {
        final DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>> comparisonResult = new DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>>() {
            // Reads the volatile field at call time, so it reflects any later rebuild rather than
            // the state when getResult ran.
            public DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>> getDifferences() {
                return fDifferences;
            }

            public HierarchicalSideGraphModel<TwoSourceDifference<LightweightNode>> getDifferenceGraphModel() {
                return fGraphModel;
            }

            public Map<TwoSourceDifference<LightweightNode>, ? extends Comparison<?>> getSubComparisons() {
                return Collections.emptyMap();
            }

            // Unlike the getters, the score is computed once, when this anonymous object is
            // created, from the graph model and differences current at that moment and the empty
            // sub-comparison map.
            private final Score fScore = Score.hasTwoWayDifferences(fGraphModel, fDifferences, getSubComparisons());

            public Score getScore() {
                return fScore;
            }
        };
        ListenableFutureTask<DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>>> diffResult = ListenableFutureTask.create(new Callable<DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>>>() {
            @Override
            public DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>> call() throws Exception {
                return comparisonResult;
            }
        });
        // run() executes the callable immediately, so get() on the returned future does not block.
        diffResult.run();
        return diffResult;
    }

    public Collection<ComparisonSource> getComparisonSources() {
        // A new two-element list on every call, left first and right second; changing it does not
        // affect this comparison.
        Collection<ComparisonSource> result = new ArrayList<ComparisonSource>(2);
        result.add(getLeftSource());
        result.add(getRightSource());
        return result;
    }

    /**
     * Builder class that is used to construct an instance of XMLComparisonImpl.
     * All required arguments are passed in using the public methods of this class, and are validated in <code>build()</code>.
     */
    public static class Builder {
        /**
         * Required, checked first in build; index 0 and 1 of its sources become the left and right
         * sides.
         */
        private ComparisonData fComparisonData;
        /**
         * Required; passed to connectClient only when the remote client is chosen.
         */
        private File fTempDir;
        private ComparisonDataType fComparisonType;
        /**
         * Required. The built comparison appends side prefix arguments to this very object.
         */
        private ComparisonArguments fComparisonArguments;
        
        /**
         * Optional fields below start with these defaults and are used unless a setter replaces
         * them.
         */
        private LightweightNodeFactory fNodeFactory = new LightweightXMLNodeFactory();
        
        private RemoteComparisonCustomizer fRemoteComparisonCustomizer = new RemoteXMLComparisonCustomizer();
        
        private XMLComparisonFilterState fFilterState = new XMLCompFilterState();
        
        private DifferenceChecker fDifferenceChecker = new XMLComparisonDifferenceChecker();
        
        private EventBroadcastingMessageHandler fMessageHandler = new StdOutMessageHandler();

        /**
         * This will construct a instance of the XMLComparison class.
         *
         * @return instance of XMLComparison class.
         * @throws XMLComparisonException
         * @throws IllegalArgumentException if the ComparisonData argument has not been set.
         * @throws IllegalStateException    if the TempDir, ComparisonType or ComparisonArguments argument has not been set.
         */
        public XMLComparisonImpl build() throws XMLComparisonException {
            
            // A null comparison data gives IllegalArgumentException from Validate. The three
            // checks below give IllegalStateException instead, and are reached only when this one
            // passes.
            Validate.notNull(fComparisonData);
            
            if (fTempDir == null) {
                throw new IllegalStateException("Temp dir argument was not set");
            }
            
            if (fComparisonType == null) {
                throw new IllegalStateException("Comparison type argument was not set");
            }

            if (fComparisonArguments == null) {
                throw new IllegalStateException("ComparisonArguments argument was not set");
            }

            // The constructor can still throw XMLComparisonException, which propagates to the
            // caller of build.
            return new XMLComparisonImpl(this);
        }

        /**
         * Gets the current Message Handler that will be attached to the Comparison
         * @return  the Message Handler.
         */
        public EventBroadcastingMessageHandler getMessageHandler() {
            // Read by the constructor, which registers the comparison's client listener collection
            // on the returned handler.
            return fMessageHandler;
        }

        /**
         * Sets the Message Handler to be attached to the Comparison
         * @param messageHandler
         * @return instance of this Builder class.
         */
        public Builder setMessageHandler(final EventBroadcastingMessageHandler messageHandler) {
            fMessageHandler = messageHandler;
            return this;
        }

        /**
         * Sets the required ComparisonArguments attribute for the built instance of the XMLComparison class.
         *
         * @param comparisonArguments The ComparisonArguments that will be set for the built XMLComparison instance.
         * @return instance of this Builder class.
         */
        public Builder setComparisonArguments(final ComparisonArguments comparisonArguments) {
            fComparisonArguments = comparisonArguments;
            return this;
        }

        /**
         * Sets the ComparisonDataType instance that will be set for the built XMLComparison instance.
         *
         * @param comparisonDataType The ComparisonDataType being compared.
         * @return instance of this Builder class.
         */
        public Builder setComparisonDataType(final ComparisonDataType comparisonDataType) {
            fComparisonType = comparisonDataType;
            return this;
        }

        /**
         * Set the DifferenceChecker that will be set for the built XMLComparison instance.
         * @param differenceChecker The DifferenceChecker to check for any differences between the Left/Right Comparison Sources
         * @return a reference to this instance of Builder
         */
        public Builder setDifferenceChecker(final DifferenceChecker differenceChecker) {
            this.fDifferenceChecker = differenceChecker;
            return this;
        }

        /**
         * Sets the ComparisonData instance for the built XMLComparison instance.
         *
         * @param comparisonData The ComparisonData being compared.
         * @return instance of this Builder class.
         */
        public Builder setComparisonData(final ComparisonData comparisonData) {
            fComparisonData = comparisonData;
            return this;
        }

        /**
         * Sets the node factory for the built instance of the XMLComparison class.
         * By default a {@link LightweightXMLNodeFactory} is used.
         *
         * @param nodeFactory The LightweightNode factory.
         * @return instance of this Builder class.
         */
        public Builder setNodeFactory(final LightweightNodeFactory nodeFactory) {
            fNodeFactory = nodeFactory;
            return this;
        }

        /**
         * Sets the RemoteComparisonCustomizer for the built XMLComparison generation.
         *
         * @param remoteComparisonCustomizer The remote comparison customizer.
         * @return instance of this Builder class.
         */
        public Builder setRemoteComparisonCustomizer(final RemoteComparisonCustomizer remoteComparisonCustomizer) {
            fRemoteComparisonCustomizer = remoteComparisonCustomizer;
            return this;
        }

        /**
         * Sets the TempDir attribute for the built instance of the XMLComparison class.
         *
         * @param tempDir The file describing the temp dir location.
         * @return instance of this Builder class.
         */
        public Builder setTempDir(final File tempDir) {
            fTempDir = tempDir;
            return this;
        }

        /**
         * Sets the FilterState attribute for the XMLComparison class.
         *
         * @param xmlComparisonFilterState The XMLComparisonFilterState object to use for the built instance of the XMLComparison class.
         * @return instance of this Builder class.
         */
        public Builder setFilterState(final XMLComparisonFilterState xmlComparisonFilterState) {
            fFilterState = xmlComparisonFilterState;
            return this;
        }

        public ComparisonArguments getComparisonArguments() {
            return fComparisonArguments;
        }

        public ComparisonDataType getComparisonDataType() {
            return fComparisonType;
        }

        public DifferenceChecker getDifferenceChecker() {
            return fDifferenceChecker;
        }

        public LightweightNodeFactory getNodeFactory()  {
            return fNodeFactory;
        }

        public RemoteComparisonCustomizer getRemoteComparisonCustomizer() {
            return fRemoteComparisonCustomizer;
        }

        public File getTempDir() {
            return fTempDir;
        }
        public ComparisonServiceSet getComparisonServiceSet() {
            // Requires setComparisonData first, since the data is dereferenced. The value stored
            // under the service-set parameter is cast to ComparisonServiceSet.
            return (ComparisonServiceSet) fComparisonData.getComparisonParameters().getValue(CParameterServiceSet.getInstance());
        }

        public ComparisonData getComparisonData() {
            return fComparisonData;
        }
    }

    /**
     * Only local state is cleared here; the client's node maps are left untouched, which is what
     * lets reset rebuild without comparing again.
     */
    private void clearData() {
        fUndoable.reset();
        fComparisonBuilder.reset();
    }

    /**
     * Trees must be built before generateDifferences, which reads them from fComparisonBuilder.
     * The caller picks the parameter set: base for comparison and reset, filtered for filtering.
     */
    private void buildTrees(final ComparisonParameterSet comparisonParameters) throws ComparisonException {
        fComparisonBuilder.build(fClient.getLeftNodeMap(), fClient.getRightNodeMap());
        generateDifferences(comparisonParameters);
    }

    private void generateDifferences(final ComparisonParameterSet comparisonParameters) {
        // A new generator per rebuild, fed the fresh trees, both sources, the given parameters and
        // the shared customization handler and partner retriever.
        final TwoTreeNodeDifferenceGenerator differenceGenerator = new TwoTreeNodeDifferenceGenerator(
                fComparisonBuilder.getLeftTree(),
                fComparisonBuilder.getRightTree(),
                fLeftSource,
                fRightSource,
                comparisonParameters,
                fCustomizationHandler,
                fPartnerIDRetriever);
        // Kept so dispose releases it; earlier generators stay in the list as well.
        fDisposables.add(differenceGenerator);
        fDifferences = differenceGenerator.generateDifferences();
        final SnippetTreeModel<LightweightNode> snippetModel = new SnippetTreeModel<LightweightNode>() {
            public Iterable<LightweightNode> getChildren(LightweightNode node) {
                // A null node yields an empty list instead of calling getChildren on null.
                return (null == node) ? Collections.<LightweightNode>emptyList() : node.getChildren();
            }
        };
        // The graph model spans every difference, with all nodes included and every Side value
        // passed as a side to model.
        DifferenceGraphModelGenerator graphModelGenerator =
                new DifferenceGraphModelGenerator(fDifferences, snippetModel,
                        new IncludeFilter<LightweightNode>() {
                            public boolean include(final LightweightNode o) {
                                // Consider all nodes, filtered or not.
                                return true;
                            }
                        },
                        SideUtil.allOf(Side.class));
        // Assigned after fDifferences, so a reader may briefly see new differences with the
        // previous graph model.
        fGraphModel = graphModelGenerator.generateModel();
    }

    /**
     * Status becomes COMPARING before any client work and returns to READY only after the trees
     * are rebuilt successfully.
     */
    private void compareAndWait() throws ComparisonException {
        updateStatus(XMLComparisonStatus.COMPARING);
        //This method works by latching onto events that fire from the client event listener.  When a comparison is
        //finished, we can continue and neatly clean up.
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<XMLComparisonException> failureException = new AtomicReference<XMLComparisonException>();
        // Either completion or a server error releases the latch once; a server error also records
        // its exception for the waiting thread.
        final ClientEventListener completionListener = new EmptyClientEventListener() {
            public void comparisonFinished() {
                latch.countDown();
            }

            public void serverError(final XMLComparisonException exception) {
                latch.countDown();
                failureException.set(exception);
            }
        };
        // Registered before performComparison so that a completion event fired during that call is
        // not missed.
        fClientEventListeners.add(completionListener);
        fClient.performComparison(fComparisonArguments);
        try {
            latch.await();
        } catch (final InterruptedException e) {
            // An interrupt while waiting is rethrown unchecked, wrapping the InterruptedException.
            throw new IllegalStateException(e);
        }
        // A server error reported during the wait is rethrown here, and the trees are not rebuilt.
        final XMLComparisonException exception = failureException.get();
        if (null != exception) {
            throw exception;
        }
        // Rebuilt with the base parameters, not any filter set from an earlier performFiltering.
        buildTrees(fComparisonParameters);
        fClientEventListeners.remove(completionListener);
        updateStatus(XMLComparisonStatus.READY);
    }

    private void comparisonFinishedNotification() {
        // Iterates over a snapshot of the listeners, so listeners added or removed during a
        // callback take effect only from the next notification.
        for (final XMLComparisonEventListener listener : new ArrayList<XMLComparisonEventListener>(fComparisonEventListeners)) {
            listener.comparisonFinished();
        }
    }

    private void comparisonStartedNotification() {
        for (final XMLComparisonEventListener listener : new ArrayList<XMLComparisonEventListener>(fComparisonEventListeners)) {
            listener.comparisonStarted();
        }
    }

    private static ComparisonSourceFile createFileFromComparisonSource(final ComparisonSource comparisonSource) {
        // Zip entries need their own wrapper; any other source type falls through to the generic
        // wrapper.
        if (comparisonSource instanceof ZipEntrySource) {
            return new ComparisonSourceFileZipEntry(comparisonSource);
        }
        return new ComparisonSourceFileWrapper(comparisonSource);
    }

    /**
     * The client receives the filter state itself, while the local rebuild uses a parameter set
     * derived from it. Status is FILTERING until the rebuild succeeds.
     */
    private void filterAndWait(final XMLComparisonFilterState filters) throws ComparisonException {
        updateStatus(XMLComparisonStatus.FILTERING);
        // Computed before the client call from the same filters object, so both sides see the same
        // enabled flags.
        final ComparisonParameterSet filterParameters = createComparisonParametersWithFilters(filters);
        //This method works by latching onto events that fire from the client event listener.  When a filtering operation is
        //finished, we can continue and neatly clean up.
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<XMLComparisonException> failureException = new AtomicReference<XMLComparisonException>();
        final ClientEventListener filterListener = new EmptyClientEventListener() {
            public void filteringFinished() {
                latch.countDown();
            }

            public void serverError(final XMLComparisonException exception) {
                latch.countDown();
                failureException.set(exception);
            }
        };
        fClientEventListeners.add(filterListener);
        fClient.performFiltering(filters);
        try {
            latch.await();
        } catch (final InterruptedException e) {
            throw new IllegalStateException(e);
        }
        final XMLComparisonException exception = failureException.get();
        if (null != exception) {
            throw exception;
        }
        // Here the latch listener is removed before the rebuild, whereas compareAndWait removes it
        // after.
        fClientEventListeners.remove(filterListener);
        buildTrees(filterParameters);
        updateStatus(XMLComparisonStatus.READY);
    }

    /**
     * Copies the base parameters and stores a filter-ID to enabled map under the filter-state
     * parameter; fComparisonParameters is left unchanged. For example, filter "a" enabled and "b"
     * disabled give {"a"=true, "b"=false}. A repeated ID keeps the flag of its last occurrence.
     */
    private ComparisonParameterSet createComparisonParametersWithFilters(final ComparisonFilterState filters) {
        final ComparisonParameterSet returnSet = new ComparisonParameterSetImpl();
        returnSet.addAll(fComparisonParameters);
        final Map<String, Boolean> parameterFilters = new HashMap<String, Boolean>();
        for (final FilterDefinition f : filters.getFilters()) {
            parameterFilters.put(f.getID(), filters.isEnabled(f));
        }
        returnSet.setValue(ComparisonParameterFilterState.getInstance(), parameterFilters);
        return returnSet;
    }

    private void filteringFinishedNotification() {
        for (final XMLComparisonEventListener listener : new ArrayList<XMLComparisonEventListener>(fComparisonEventListeners)) {
            listener.filteringFinished();
        }
    }

    private void filteringStartedNotification() {
        for (final XMLComparisonEventListener listener : new ArrayList<XMLComparisonEventListener>(fComparisonEventListeners)) {
            listener.filteringStarted();
        }
    }

    /**
     * A plain volatile write with no check of the previous state.
     */
    private void updateStatus(final XMLComparisonStatus newStatus) {
        fStatus = newStatus;
    }

    /**
     * Handles severe errors by stopping further processing.
     */
    private class FailureEventListener extends EmptyClientEventListener {
        /**
         * Notifies every listener of the fatal error first, then disposes the whole comparison,
         * which also clears both listener lists, so later events reach no one.
         */
        public void serverError(final XMLComparisonException exception) {
            fatalErrorNotification(exception);
            XMLComparisonImpl.this.dispose();
        }

        private void fatalErrorNotification(XMLComparisonException exception) {
            for (XMLComparisonEventListener listener : new ArrayList<XMLComparisonEventListener>(fComparisonEventListeners)) {
                listener.fatalError(exception);
            }
        }

    }

}
