package com.mathworks.toolbox.rptgenxmlcomp.gui.three;

import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.compare.ComparisonUtils;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.compare.concr.BinaryComparison;
import com.mathworks.comparisons.compare.concr.ComparisonUtilities;
import com.mathworks.comparisons.difference.ComparisonCollection;
import com.mathworks.comparisons.difference.three.ThreeWayMergeCollection;
import com.mathworks.comparisons.difference.three.ThreeWayMergeDifference;
import com.mathworks.comparisons.event.ComparisonEvent;
import com.mathworks.comparisons.event.ComparisonEventAdapter;
import com.mathworks.comparisons.event.ComparisonEventDispatcher;
import com.mathworks.comparisons.event.ComparisonEventListener;
import com.mathworks.comparisons.event.data.CEventDataComparisonFinished;
import com.mathworks.comparisons.event.data.CEventDataComparisonStarted;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.exception.SwingExceptionHandler;
import com.mathworks.comparisons.filter.definitions.FilterDefinition;
import com.mathworks.comparisons.gui.SwingDTClientPlugin;
import com.mathworks.comparisons.gui.actions.AcceptActions;
import com.mathworks.comparisons.gui.actions.AcceptActionsFactory;
import com.mathworks.comparisons.gui.dialogs.IdenticalFilesDialog;
import com.mathworks.comparisons.gui.hierarchical.find.EmptyFindAppSet;
import com.mathworks.comparisons.gui.hierarchical.find.EmptyLocation;
import com.mathworks.comparisons.gui.hierarchical.find.LocationPath;
import com.mathworks.comparisons.gui.hierarchical.util.SwingUIServiceSet;
import com.mathworks.comparisons.gui.report.DirtyStatusRefreshReportListener;
import com.mathworks.comparisons.gui.report.DoNothingUICloseVetoFactory;
import com.mathworks.comparisons.gui.report.GUIUtil;
import com.mathworks.comparisons.gui.report.ReportCustomization;
import com.mathworks.comparisons.gui.report.UICloseVeto;
import com.mathworks.comparisons.gui.resources.ThreeWayResources;
import com.mathworks.comparisons.gui.scrolling.LinkScrollBarsSetting;
import com.mathworks.comparisons.gui.util.ActionProgressTaskListener;
import com.mathworks.comparisons.gui.util.DirectChangeListener;
import com.mathworks.comparisons.gui.util.SettableDeferredChangeNotifier;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.merge.AutoResolvePredicate;
import com.mathworks.comparisons.merge.EmptyMergeDiffComparison;
import com.mathworks.comparisons.merge.MergeComparison;
import com.mathworks.comparisons.merge.MergeDiffComparison;
import com.mathworks.comparisons.merge.MergeUtils;
import com.mathworks.comparisons.merge.ThreeWayAutoMerge;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.param.parameter.CParameterUIExecutor;
import com.mathworks.comparisons.param.parameter.CParameterUserExceptionHandler;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.comparisons.scm.FileInformation;
import com.mathworks.comparisons.scm.SourceControlMergeData;
import com.mathworks.comparisons.scm.SourceControlMergeDataUtils;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.util.ChangeNotifier;
import com.mathworks.comparisons.util.CurrentMatlab;
import com.mathworks.comparisons.util.SettableAlwaysNotify;
import com.mathworks.comparisons.util.SettableChangeNotifier;
import com.mathworks.comparisons.util.SettableNotifyOnChange;
import com.mathworks.comparisons.util.threading.MoreFutures;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparisonEventAdapter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparisonTempDirManager;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.XMLCompConnectionException;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.three.MergeNotificationAdapter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.three.ThreeSourceTreeComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.three.ThreeWayMergeComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;
import com.mathworks.toolbox.rptgenxmlcomp.exception.XMLComparisonException;
import com.mathworks.toolbox.rptgenxmlcomp.filter.ShowHideFilterState;
import com.mathworks.toolbox.rptgenxmlcomp.filter.UIFilterStateListenerAdapter;
import com.mathworks.toolbox.rptgenxmlcomp.gui.ResourceManager;
import com.mathworks.toolbox.rptgenxmlcomp.gui.XMLComparisonReportCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.gui.nextprev.NextPreviousController;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.TempDirManager;
import com.mathworks.toolbox.rptgenxmlcomp.util.LocalFormatter;
import com.mathworks.toolbox.rptgenxmlcomp.util.LocalResources;
import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.progress.DefinitionBuilder;
import com.mathworks.toolbox.shared.computils.progress.MutableProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskDefinition;
import com.mathworks.toolbox.shared.computils.threads.EventDispatchExecutor;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.util.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.logging.Level;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.apache.commons.collections15.Closure;
import org.apache.commons.io.FileUtils;

/**
 * Three-way comparison driver for XML Comparison.
 */
public abstract class ThreeSourceComparisonDriver implements SwingDTClientPlugin {

    private final ComparisonData fComparisonData;
    private final Collection<Disposable> fDisposables = new CopyOnWriteArrayList<>();
    private final TempDirManager fTempDirManager;
    private final ComparisonServiceSet fComparisonServiceSet;
    private final SwingUIServiceSet fUIServiceSet;
    private final Collection<AutoCloseable> fCloseables = new CopyOnWriteArrayList<>();
    /**
     * Kept in an AtomicReference because the report customization is given the reference itself.
     * The close-report action swaps in a do-nothing veto, and the report then sees the new veto.
     */
    private final AtomicReference<UICloseVeto> fUICloseVeto = new AtomicReference<>();
    /**
     * Holds the comparison with every filter turned off. It starts as an empty comparison rather
     * than null, so get() has a value before any comparison finishes, and listeners are notified
     * through an EventDispatchExecutor.
     */
    private final SettableDeferredChangeNotifier<MergeDiffComparison<LightweightNode, ThreeWayMergeDifference<LightweightNode>>> fBaseComparisonNotifier;
    /**
     * Holds the base comparison filtered by the user's current filter definition; it is the
     * notifier the navigation controller and the report follow.
     */
    private final SettableDeferredChangeNotifier<MergeDiffComparison<LightweightNode, ThreeWayMergeDifference<LightweightNode>>> fFilteredComparisonNotifier;
    /**
     * Written on the comparison worker thread and read from other threads, hence volatile.
     */
    private volatile ThreeSourceTreeComparison fComparison;
    private final SettableChangeNotifier<FilterDefinition> fFilterDefNotifier;
    private final ShowHideFilterState fUIFilterState;
    private final MergeNotificationAdapter fMergeNotificationAdapter = new MergeNotificationAdapter();
    /**
     * Held for a whole comparison run and for close(), so close() waits for a run in progress to
     * leave the lock before releasing anything that run still uses.
     */
    private final Object fCompareCloseLock = new Object();

    private final ExceptionHandler fUserExceptionHandler;

    private volatile AcceptActions fAcceptActions;
    private volatile AcceptActionsFactory.CloseReport fCloseReportAction;
    private volatile MutableProgressTask fCurrentProgressTask;
    private final Action fHelpAction;
    private volatile XMLComparisonReportCustomization<ThreeSourceTreeComparison> fDecoration;
    /**
     * Volatile so that dispose(), which does not take fCompareCloseLock, is seen by a run at its
     * next interrupt check.
     */
    private volatile boolean fInterrupted;
    private volatile boolean fRunWithDisplay;
    private volatile ComparisonEventDispatcher fEventDispatcher;
    private volatile ThreeSourceReportCustomization fThreeSourceReportCustomization;

    /**
     * Starts out holding no sources; runGUIComparison publishes the comparison's sources here once
     * the comparison object exists, and the file information built from this notifier follows it.
     */
    private final SettableChangeNotifier fSourceNotifier = new SettableAlwaysNotify<>((ThreeWayMergeCollection<ComparisonSource>) null);

    /**
     * The three comparison sources.
     */
    protected volatile ThreeWayMergeCollection<ComparisonSource> fComparisonSources;

    /**
     * Create a new three-way comparison driver.
     *
     * @param comparisonData the comparison information for this driver
     */
    public ThreeSourceComparisonDriver(final ComparisonData comparisonData) {

        fComparisonData = comparisonData;

        fComparisonServiceSet = ComparisonUtilities.getServiceSet(comparisonData);
        fUIServiceSet = new SwingUIServiceSet(new EmptyFindAppSet(),
                                              fComparisonServiceSet,
                                              CParameterUIExecutor.getUIExecutor(comparisonData));

        fUserExceptionHandler = CParameterUserExceptionHandler.getExceptionHandler(comparisonData);

        fEventDispatcher = new ComparisonEventDispatcher();

        // Each driver gets a fresh UUID for its TempDirManager.
        final UUID uuid = UUID.randomUUID();
        fTempDirManager = new TempDirManager(uuid, comparisonData.getComparisonParameters());

        fHelpAction = createHelpAction();
        fBaseComparisonNotifier = new SettableDeferredChangeNotifier<>(
            new EmptyMergeDiffComparison<LightweightNode>(getComparisonType()),
            new EventDispatchExecutor());
        // This is an overridable method called from the constructor, like createHelpAction and
        // getComparisonType, so it runs before subclass field initializers. It must also run
        // before fFilterDefNotifier is built, because that notifier's first value is read from
        // this state.
        fUIFilterState = createInitialFilterState();
        fFilteredComparisonNotifier = new SettableDeferredChangeNotifier<>(
            new EmptyMergeDiffComparison<LightweightNode>(getComparisonType()),
            new EventDispatchExecutor());
        fFilterDefNotifier =
                        new SettableAlwaysNotify<>(
                                        ShowHideFilterState.toFilterDefinition(fUIFilterState));
        // Keeps the filter-definition notifier in step with the UI. Every change to the applied
        // filters becomes a new definition, which UpdateComparisonOnFilterChange then re-filters
        // with.
        fUIFilterState.addListener(new UIFilterStateListenerAdapter() {
            @Override public void appliedFiltersChanged() {
                fFilterDefNotifier.set(ShowHideFilterState
                                .toFilterDefinition(fUIFilterState));
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    public void compareAndDisplay() {
        // This returns at once. The started event also opens the progress task that the worker
        // uses; the worker closes it, and its finally block fires the finished event.
        fRunWithDisplay = true;
        fireComparisonStartedEvent();

        runGUIComparison();
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("WeakerAccess")
    public void compareAndReturn() {
        // Runs the whole comparison on the calling thread under the close lock, with no report;
        // fDecoration stays null on this path. A ComparisonException comes back as an
        // IllegalStateException, and the finished event fires even on failure.
        synchronized (fCompareCloseLock) {
            fRunWithDisplay = false;
            fireComparisonStartedEvent();

            try {
                // The result is discarded. The call only makes a failure to get the temporary
                // directory surface before the comparison is built.
                getTempDir();

                fComparison = createComparison();
                startComparison();
            } catch (final ComparisonException comparisonException) {
                fCurrentProgressTask.close();
                throw new IllegalStateException(comparisonException);
            } finally {
                fireComparisonFinishedEvent();
            }
        }
    }

    /**
     * Get the UI filter state.
     *
     * @return the UI filter state for this comparison
     */
    protected ShowHideFilterState getUIFilterState() {
        return fUIFilterState;
    }

    /**
     * Get the current progress task.
     *
     * @return the current progress task
     */
    private MutableProgressTask getCurrentProgressTask() {
        return fCurrentProgressTask;
    }

    /**
     * Get the merge notification adapter.
     *
     * @return the merge notification adapter
     */
    private MergeNotificationAdapter getMergeNotificationAdapter() {
        return fMergeNotificationAdapter;
    }

    /**
     * Get the intermediate target source.
     *
     * @return the intermediate target source
     */
    protected abstract ComparisonSource getIntermediateTargetSource();

    /**
     * Create a help action.
     *
     * @return a help action
     */
    protected abstract Action createHelpAction();

    /**
     * Create a new instance of the file information.
     *
     * @param sourceNotifier a notifier for the current comparison sources
     * @return a new instance of the file information
     */
    protected abstract ComparisonCollection<FileInformation> createFileInformation(ChangeNotifier<ComparisonCollection<ComparisonSource>> sourceNotifier);

    /**
     * Get the comparison type.
     *
     * @return the comparison type for this driver
     */
    protected abstract ComparisonType getComparisonType();

    /**
     * Create a new three-source comparison.
     *
     * @return a new ThreeSourceTreeComparison.
     * @throws ComparisonException
     *             if an error occurs while trying to
     *             create the comparison object
     */
    protected abstract ThreeSourceTreeComparison createComparison() throws ComparisonException;

    /**
     * Close any open documents associated with this driver.
     */
    protected abstract void closeDocuments();

    /**
     * Get a filter definition that turns off all available filters. Used as a
     * base before any other filters are applied.
     *
     * @return a turned-off filter definition
     */
    protected abstract FilterDefinition getTurnedOffFilterDefinition();

    /**
     * Check out any necessary licenses. Subclasses should throw an exception if
     * licenses cannot be checked out.
     *
     * @throws ComparisonException if the licenses cannot be checked out
     */
    protected abstract void checkoutLicenses() throws ComparisonException;

    /**
     * Add optional features to the report customization.
     *
     * @param actionsEnabledNotifier  the notifier for the actions enabled in
     *                                the three-way UI
     * @param overviewTabTargetedNotifier the notifier that keeps track
     *                                       of overview-tab-specific functionality
     * @param threeSourceNavigableReport      the underlying report customization
     * @return the decorated report customization
     */
    protected abstract XMLComparisonReportCustomization<ThreeSourceTreeComparison> addOptionalReportFeatures(
        final SettableChangeNotifier<Boolean> actionsEnabledNotifier,
        final SettableChangeNotifier<LocationPath> overviewTabTargetedNotifier,
        final ThreeSourceNavigableReport threeSourceNavigableReport);

    /**
     * Get the accept actions.
     *
     * @return the accept actions
     */
    protected abstract AcceptActions getAcceptActions();

    /**
     * Create the initial UI filter state for this type of comparison.
     *
     * @return the initial UI filter state
     */
    protected abstract ShowHideFilterState createInitialFilterState();

    /**
     * Run any pre-comparison actions.
     *
     * @param task a {@link MutableProgressTask} used to show progress while
     *             running these actions
     * @throws ComparisonException if an error occurs
     */
    protected abstract void runPreComparisonLoadActions(final MutableProgressTask task) throws ComparisonException;

    /**
     * Add a disposable object to the set of disposables for this driver. These
     * objects will be disposed of when this driver is closed.
     *
     * @param disposable an object to dispose of on close
     */
    protected void addDisposable(final Disposable disposable) {
        fDisposables.add(disposable);
    }

    /**
     * Add an object to the list of closeables.  These objects will be closed when
     * this driver is closed.
     *
     * @param closeable an object to close when the driver is closed
     */

    protected void addClosable(final AutoCloseable closeable) {
        fCloseables.add(closeable);
    }

    /**
     * Get the Swing UI service set for this driver.
     *
     * @return the Swing UI service set
     */
    protected SwingUIServiceSet getSwingUIServiceSet() {
        return fUIServiceSet;
    }

    /**
     * Get the close report action.
     *
     * @return the close report action
     */
    protected AcceptActionsFactory.CloseReport getCloseReportAction() {
        return fCloseReportAction;
    }

    /**
     * Get the customization handler from the comparison.
     *
     * @return the customization handler from the comparison
     */
    protected CustomizationHandler getCustomizationHandler() {
        return fComparison.getCustomizationHandler();
    }

    /**
     * Get the comparison parameter set from the comparison data used to create
     * this driver.
     *
     * @return the comparison parameter set
     */
    protected ComparisonParameterSet getComparisonParameters() {
        return fComparisonData.getComparisonParameters();
    }

    /**
     * Return the original comparison sources from the comparison data used to
     * create this driver.
     *
     * @return the original sources
     */
    protected List<ComparisonSource> getOriginalSources() {
        return fComparisonData.getComparisonSources();
    }

    /**
     * Get the source control merge data from the comparison data used to create
     * this driver.
     *
     * @return the source control merge data
     */
    protected SourceControlMergeData getSourceControlMergeData() {
        return SourceControlMergeDataUtils.getMergeData(fComparisonData.getComparisonParameters());
    }

    /**
     * Get the temporary directory for this driver.
     *
     * @return the temporary directory for this driver
     * @throws XMLComparisonException if an error occurs while trying to get
     *                                the temporary directory
     */
    protected File getTempDir() throws XMLComparisonException {
        return fTempDirManager.getTempDir();
    }

    /**
     * {@inheritDoc}
     */
    public ComparisonServiceSet getComparisonServiceSet() {
        return fComparisonServiceSet;
    }

    /**
     * {@inheritDoc}
     */
    public SettableDeferredChangeNotifier<MergeDiffComparison<LightweightNode, ThreeWayMergeDifference<LightweightNode>>> getFilteredComparisonNotifier() {
        return fFilteredComparisonNotifier;
    }

    /**
     * Get the notifier holding the base (unfiltered) merge comparison.
     *
     * @return the base comparison notifier
     */
    public SettableDeferredChangeNotifier<MergeDiffComparison<LightweightNode, ThreeWayMergeDifference<LightweightNode>>> getBaseComparisonNotifier() {
        return fBaseComparisonNotifier;
    }

    /**
     * Get the three sources being compared.
     *
     * @return the sources being compared
     */
    public ThreeWayMergeCollection<ComparisonSource> getSources() {
        return fComparisonSources;
    }

    /**
     * Fire a comparison started event.
     */
    private void fireComparisonStartedEvent() {
        // Besides notifying listeners, this replaces fCurrentProgressTask with a new foreground
        // task; later steps update and close that task through the field.
        fEventDispatcher.fireComparisonEvent(new ComparisonEvent(this,
            CEventDataComparisonStarted.getInstance()));
        //start the actual task
        fCurrentProgressTask = getComparisonServiceSet().getProgressController().startTask(
            createProgressTaskDefinition(ThreeWayResources.getString("progress.header")));
    }

    /**
     * Foreground, reported and indefinite: the progress shows no percentage.
     */
    private static ProgressTaskDefinition createProgressTaskDefinition(String message) {
        return new DefinitionBuilder(message)
            .setBackground(false)
            .setReported(true)
            .setIndefinite(true)
            .create();
    }

    /**
     * Fire a comparison finished event.
     */
    private void fireComparisonFinishedEvent() {
        fEventDispatcher.fireComparisonEvent(new ComparisonEvent(this,
            CEventDataComparisonFinished.getInstance()));
    }

    /**
     * Sets the comparison event dispatcher to the given implementation.
     *
     * @param dispatcher the dispatcher implementation to use
     */
    public void setComparisonEventDispatcher(final ComparisonEventDispatcher dispatcher) {
        fEventDispatcher = dispatcher;
    }

    /**
     * Check with the wrapped NavigableReport to see if it is safe to close.
     *
     * @return whether {@link #close()} can safely be called
     */
    public boolean canClose() {
        return fThreeSourceReportCustomization.canClose();
    }

    /**
     * Set a specified listener to be notified of comparison events while this report
     * customization is open.
     *
     * @param listener a listener to be notified of comparison start-finish events and other user interactions
     */
    public void addComparisonEventListener(final ComparisonEventListener listener) {
        fEventDispatcher.addComparisonEventListener(listener);
    }

    /**
     * Remove a specified listener such that it will no longer be notified when comparison events
     * occur.  If the specified listener was not a member of this object's listener set, this
     * operation will have no effect.
     *
     * @param listener the listener to remove from this object's set
     */
    public void removeComparisonEventListener(final ComparisonEventListener listener) {
        fEventDispatcher.removeComparisonEventListener(listener);
    }

    /**
     * Remove all listeners from the listener set.  After making this call,
     * no further comparison events will be fired to listeners that were
     * previously in the set.
     */
    public void removeAllComparisonEventListeners() {
        fEventDispatcher.removeAllComparisonEventListeners();
    }

    /**
     * Unlike the comparing and closing tasks, filtering runs as a background task.
     */
    private static ProgressTaskDefinition getFilteringProgressDefinition() {
        return new DefinitionBuilder(ThreeWayResources.getString("progress.filtering")).
            setBackground(true).
            setIndefinite(true).
            setReported(true).
            create();
    }

    /**
     * Create the base merge comparison for the given comparison and its
     * sub-comparisons, filtered with all filters turned off.
     *
     * @param newComparison the completed three-source comparison
     * @param mergeComparisons the sub-comparisons of the comparison, keyed by difference
     * @param mergeNotificationAdapter the adapter notified of merges
     * @param autoResolvePredicateFactory creates the predicate deciding which differences are auto-resolved
     * @return a new ThreeWayMergeComparison with the filter applied
     */
    private MergeDiffComparison<LightweightNode, ThreeWayMergeDifference<LightweightNode>> createBaseFilteredComparison(ThreeSourceTreeComparison newComparison,
                                                                                                                          Map<ThreeWayMergeDifference<LightweightNode>, ? extends MergeComparison<?>> mergeComparisons,
                                                                                                                          MergeNotificationAdapter mergeNotificationAdapter,
                                                                                                                          Function<DiffResult<LightweightNode, ThreeWayMergeDifference<LightweightNode>>, AutoResolvePredicate<ThreeWayMergeDifference<LightweightNode>>> autoResolvePredicateFactory) {
        final ThreeWayMergeComparison baseFilteredComparison =
                        new ThreeWayMergeComparison(newComparison, mergeComparisons,
                                        fComparison.getCustomizationHandler(),
                                        new ThreeWayAutoMerge(), mergeNotificationAdapter,
                                        fComparisonServiceSet.getLogger(),
                                        autoResolvePredicateFactory );
        // The base is filtered with all filters off, so it has the same form as the user-filtered
        // comparison and later filtering always starts from it.
        return MergeUtils.filter(baseFilteredComparison, getTurnedOffFilterDefinition(),
                        fComparisonServiceSet);
    }

    private XMLComparisonReportCustomization<ThreeSourceTreeComparison> createCustomization(
        SettableChangeNotifier<Boolean> actionsEnabledNotifier) {
        final SettableNotifyOnChange<LocationPath> overviewTabTargetedNotifier =
            new SettableNotifyOnChange<>(new EmptyLocation());

        final NextPreviousController controller = NextPreviousController.forThreeWay(
            fFilteredComparisonNotifier, overviewTabTargetedNotifier);
        final LinkScrollBarsSetting scrollBarSetting = new LinkScrollBarsSetting();

        fThreeSourceReportCustomization = new ThreeSourceReportCustomization(
            new DirtyStatusRefreshReportListener(() -> {
                // fComparisonSources may still be null before the sources are known; dirty-status
                // refresh then sees an empty list.
                if (fComparisonSources != null) {
                    return fComparisonSources;
                } else {
                    return Collections.emptyList();
                }
            }, fComparisonServiceSet),
            fUIServiceSet,
            overviewTabTargetedNotifier,
            fUICloseVeto,
            scrollBarSetting,
            this,
            createFileInformation(fSourceNotifier),
            fFilteredComparisonNotifier,
            fBaseComparisonNotifier,
            fSourceNotifier,
            fHelpAction);

        XMLComparisonReportCustomization<ThreeSourceTreeComparison> toReturn =
                addOptionalReportFeatures(actionsEnabledNotifier, overviewTabTargetedNotifier,
                    new ThreeSourceNavigableReport(
                        fThreeSourceReportCustomization,
                        overviewTabTargetedNotifier,
                        fFilteredComparisonNotifier,
                        scrollBarSetting,
                        actionsEnabledNotifier,
                        controller));

        // Swapping in a do-nothing veto first means a close made from code is not stopped by the
        // user veto. The close itself is posted to the EDT because this action is also run from
        // the worker thread.
        fCloseReportAction = () -> {
            fUICloseVeto.getAndSet(new DoNothingUICloseVetoFactory().create(fUIServiceSet,
                fThreeSourceReportCustomization::getCentralComponent));
            SwingUtilities.invokeLater(() -> GUIUtil.getOwningComparisonReport(
                fThreeSourceReportCustomization.getCentralComponent()).close());
        };

        // Must be set before a run reaches showIdenticalFilesDialog, which calls the accept
        // action.
        fAcceptActions = getAcceptActions();

        final ThreeSourceSaveableReport result =
            new ThreeSourceSaveableReport(
                toReturn,
                fAcceptActions,
                fComparisonData.getComparisonParameters(),
                () -> ComparisonUtils.getResultOrEmpty(fBaseComparisonNotifier.get()).getMergeMetrics(),
                actionsEnabledNotifier);

        // Actions are enabled again each time a new filtered comparison's result completes.
        enableToolstripOnComparisonCompletion(fFilteredComparisonNotifier, actionsEnabledNotifier);

        return result;
    }

    private void setupUICloseVeto() {
        // The veto supplier reads fThreeSourceReportCustomization lazily, because that field is
        // only assigned later, inside createCustomization.
        fUICloseVeto.set(
            ThreeSourceReportCustomization.getDefaultUserUICloseVeto(
                fUIServiceSet,
                () -> fThreeSourceReportCustomization.getCentralComponent(),
                fComparisonData.getComparisonParameters()));
    }

    private SettableChangeNotifier<Boolean> createActionsEnabledNotifier() {
        // Starts enabled. ActionProgressTaskListener drives this notifier from progress tasks, and
        // each change enables or disables the decorator's controls.
        final SettableChangeNotifier<Boolean> actionsEnabledNotifier = new SettableNotifyOnChange<>(true);

        actionsEnabledNotifier.addListener(() -> {
            if (actionsEnabledNotifier.get()) {
                getDecorator().enableControls();
            } else {
                getDecorator().disableControls();
            }
        });

        fComparisonServiceSet.getProgressController().addListener(new ActionProgressTaskListener(actionsEnabledNotifier));
        return actionsEnabledNotifier;
    }

    /**
     * Must not run on the EDT. It can block on fCompareCloseLock for as long as a comparison is
     * running.
     */
    @ThreadCheck(access = NotEDT.class)
    public void close() {
        try (final MutableProgressTask task =
                 getComparisonServiceSet().getProgressController().startTask(
                     createProgressTaskDefinition(ResourceManager.getString("xmlcomp.progress.closing")))) {
            fCurrentProgressTask = task;

            synchronized (fCompareCloseLock) {

                // Set first, so a run still queued on the user action executor returns at its
                // first interrupt check.
                fInterrupted = true;

                // Each closeable is closed on its own; a failure is passed to the user exception
                // handler, and the remaining closeables are still closed.
                fCloseables.forEach(closeable -> {
                    try {
                        closeable.close();
                    } catch (final Exception e) {
                        fUserExceptionHandler.handle(e);
                    }
                });

                closeDocuments();

                // Unlike the closeables, a disposable that throws ends close() here and skips the
                // steps below.
                fDisposables.forEach(Disposable::dispose);
                disposeComparison();
                cleanUpTempDir();
                fUIServiceSet.dispose();

                // Null when compareAndReturn was used or getDecorator was never called.
                if (fDecoration != null) {
                    fDecoration.reportClosing();
                }
            }
        }
    }

    /**
     * Takes no lock and only flags the interrupt and disposes the GUI. Closeables, documents and
     * the temporary directory are left for close().
     */
    public void dispose() {
        fInterrupted = true;
        disposeGuiItems();
    }

    /**
     * {@inheritDoc}
     */
    public ReportCustomization getDecorator() {
        // Built once, on first call. runGUIComparison relies on this having happened, because it
        // uses fDecoration, fCloseReportAction and fAcceptActions.
        if (fDecoration == null) {
            // A refresh throws away the current comparison and its GUI.
            fEventDispatcher.addComparisonEventListener(new ComparisonEventAdapter() {
                public void refreshing() {
                    disposeComparison();
                    disposeGuiItems();
                }
            });

            // Must come before createCustomization, which receives fUICloseVeto and expects it to
            // be set.
            setupUICloseVeto();
            fDecoration = createCustomization(createActionsEnabledNotifier());
        }
        return fDecoration;
    }

    /**
     * Dispose of the comparison, if one has been created.
     */
    private void disposeComparison() {
        if (fComparison != null) {
            fComparison.dispose();
        }
    }

    /**
     * Dispose of the GUI elements on the EDT.
     */
    private void disposeGuiItems() {
        MJUtilities.runOnEventDispatchThread(() -> {
            if (fDecoration != null) {
                fDecoration.dispose();
            }
        });
    }

    /**
     * Clean up the temporary directory of this driver.
     */
    private void cleanUpTempDir() {
        try {
            // Failure here is only logged, so close() carries on.
            fTempDirManager.cleanUpTempDir();
        } catch (final IOException e) {
            // Log the failure, but don't surface it to the user.
            getComparisonServiceSet().getLogger().log(Level.WARNING, e);
        }
    }

    /**
     * This method runs the comparison and creates a GUI.
     */
    private void runGUIComparison() {

        // The run holds the close lock from start to end. Between the long steps it returns early
        // if interrupted; the finally block still fires the finished event.
        final MutableProgressTask startedTask = fCurrentProgressTask;
        fUIServiceSet.getUserActionExecutor().submit(new Runnable() {
            @Override public void run() {
                synchronized (fCompareCloseLock) {
                    try {

                        if (isInterrupted()) {
                            startedTask.close();
                            return;
                        }

                        runPreComparisonLoadActions(fCurrentProgressTask);

                        if (isInterrupted()) {
                            return;
                        }

                        // Byte-identical sources skip the comparison entirely. The dialog then
                        // decides between accept and close, and the progress task is closed here
                        // because no later step will close it.
                        if (areFilesIdentical()) {
                            showIdenticalFilesDialog();
                            fCurrentProgressTask.close();
                            return;
                        }

                        if (isInterrupted()) {
                            return;
                        }

                        fCurrentProgressTask.setMessage(ResourceManager.format("xmlcomp.progress.preparing"));

                        initializeComparison();

                        //if we've been interrupted, don't run the final comparison
                        if (isInterrupted()) {
                            return;
                        }

                        // Requires getDecorator() to have been called; otherwise fDecoration is
                        // null here.
                        fDecoration.setXMLComparison(fComparison);

                        fSourceNotifier.set(fComparison.getSources());

                        fCurrentProgressTask.setMessage(LocalFormatter.format("progress.comparing"));

                        startComparison();
                    } catch (final XMLCompConnectionException xmlCompConnectionException) {

                        // Errors raised while the driver is being interrupted are dropped, so
                        // closing does not show a dialog or close the report a second time.
                        if (!fInterrupted) {
                            // The log is written once, but two separate exception objects are
                            // built from it: one for the MATLAB console and one for the dialog.
                            final File connectionLog = writeConnectionExceptionToLog(xmlCompConnectionException);
                            outputConnectionFailureToMatlab(
                               wrapConnectionException(connectionLog,
                                    xmlCompConnectionException));
                            SwingExceptionHandler.handle(
                                wrapConnectionException(connectionLog,
                                    xmlCompConnectionException));
                            cleanUpFailedComparison();
                        }
                    } catch (final XMLComparisonException xmlCompException) {
                        if (!fInterrupted) {
                            SwingExceptionHandler.handle(xmlCompException);
                            cleanUpFailedComparison();
                        }
                    } catch (final Exception otherException) {
                        if (!fInterrupted) {
                            SwingExceptionHandler.handle(new XMLComparisonException(otherException));
                            cleanUpFailedComparison();
                        }
                    } finally {
                        fireComparisonFinishedEvent();
                    }
                }
            }

            // Closes the report through fCloseReportAction, so the user is not prompted by the
            // close veto.
            private void cleanUpFailedComparison() {
                fCurrentProgressTask.close();
                fCloseReportAction.closeReport();
            }
        });
    }

    private boolean isInterrupted() {
        return fInterrupted;
    }

    /**
     * Check to see if all files are identical.
     *
     * @return true if all files are identical
     * @throws ComparisonException if an error occurs while checking file
     *                             equality
     */
    private boolean areFilesIdentical() throws ComparisonException {
        // Compares the sources as given in the comparison data; true only if they are all
        // identical.
        try {
            return BinaryComparison.compare(fComparisonData.getComparisonSources());
        } catch (final IOException e) {
            throw new ComparisonException(e);
        }
    }

    /**
     * Get the comparison.
     * @return the comparison.
     */
    public MergeDiffComparison<LightweightNode, ThreeWayMergeDifference<LightweightNode>> getComparison() {
        return fBaseComparisonNotifier.get();
    }

    /**
     * Get the Swing UI service set.
     *
     * @return the Swing UI service set.
     */
    public SwingUIServiceSet getUIServiceSet() {
        return fUIServiceSet;
    }

    /**
     * Shows the alert that files checked for comparison have identical content.
     */
    private void showIdenticalFilesDialog() {

        SwingUtilities.invokeLater(() -> {
            // A merge counts as in progress when the source control merge data carries a
            // post-merge action.
            final boolean mergeInProgress = getSourceControlMergeData().getPostMergeAction() != null;

            final IdenticalFilesDialog.RESULT result = IdenticalFilesDialog
                .showDialog(fThreeSourceReportCustomization::getCentralComponent, mergeInProgress);

            // ACCEPT and OK both run the accept action, with a null event; any other result, such
            // as dismissing the dialog, closes the report.
            if ((result == IdenticalFilesDialog.RESULT.ACCEPT) || (result == IdenticalFilesDialog.RESULT.OK)) {
                fAcceptActions.getAcceptAction().actionPerformed(null);
            } else {
                fCloseReportAction.closeReport();
            }
        });
    }

    /**
     * Initialize the comparison and listen for fatal errors raised by it.
     * @throws ComparisonException  if the comparison cannot be created
     */
    private void initializeComparison() throws ComparisonException {
        // Called so that a temporary-directory failure is raised before the comparison is created.
        getTempDir();

        fComparison = createComparison();

        fComparison.addListener(new XMLComparisonEventAdapter() {

            // A fatal error calls dispose(), not close(), so later interrupt checks stop the run.
            // The error dialog is only shown when a report is displayed.
            @Override public void fatalError(final XMLComparisonException e) {
                dispose();
                fireComparisonFinishedEvent();
                fCurrentProgressTask.close();
                SwingUtilities.invokeLater(() -> {
                    if (fRunWithDisplay) {
                        SwingExceptionHandler.handle(e);
                    }
                });
            }
        });
    }

    /**
     * These events fire in addition to the ones from fireComparisonStartedEvent and
     * fireComparisonFinishedEvent, so listeners see two started events and, on success, two
     * finished events per run. If startComparison throws, only the outer finished event fires.
     */
    private void startComparison() throws ComparisonException {
        fEventDispatcher.fireComparisonEvent(new ComparisonEvent(this,
            CEventDataComparisonStarted.getInstance()));

        fComparison.startComparison();

        fEventDispatcher.fireComparisonEvent(new ComparisonEvent(this,
            CEventDataComparisonFinished.getInstance()));
    }

    /**
     * report an error to console.
     *
     * @param xmlCompException
     *            the exception object
     */
    private static void outputConnectionFailureToMatlab(final XMLComparisonException xmlCompException) {

        try {
            // Blocks until MATLAB has printed the error. A ComparisonException from this call is
            // ignored, so the dialog is still shown.
            CurrentMatlab.invokeAndWait(new ExceptionThrowingRunnable() {
                public void run() throws Exception {
                    Matlab.mtFevalConsoleOutput("error",
                                                new Object[]{"XMLComparison:engine:ConnectionFailure",
                                                    "%s", xmlCompException.getMessage()},
                                                0);
                }
            });
        } catch (final ComparisonException e) {
            //NOP
        }
    }

    private static XMLComparisonException wrapConnectionException(final File connectionLog,
                                                                  final Exception xmlCompException) {
        final XMLComparisonException toReport;
        // connectionLog is null only when the failure folder could not be created; the message
        // then leaves out the log location.
        if (connectionLog != null) {
            final String errorMessage = LocalResources.getMessageCatalogString(
                "XMLComparison:engine", "ConnectionFailure", connectionLog.getAbsolutePath(),
                connectionLog.getAbsolutePath());
            toReport = new XMLComparisonException(errorMessage);
        } else {
            // if we failed to write to the log, use a simpler message without the log location
            toReport = new XMLComparisonException(ResourceManager.format(
                "exception.connectionexception.dialog", xmlCompException.getMessage()));
        }
        return toReport;
    }

    /**
     * Write the message of the given exception to a log file in a new failure
     * folder, and copy the comparison log file to that folder.
     *
     * @param e
     *            the connection exception to record
     * @return the failure folder, or null if it could not be created
     */
    private File writeConnectionExceptionToLog(final XMLCompConnectionException e) {
        // Once the folder exists it is returned, even if copying the log or writing the message
        // fails afterwards.
        File failureDir = null;

        try {
            failureDir = XMLComparisonTempDirManager.createFailureDir();
            copyLogFile(failureDir);

            final File f = new File(failureDir, "ConnectionLog.txt");

            // Written as UTF-8 whatever the platform's default encoding is.
            try (final Writer writer =
                         new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8)) {
                writer.write(e.getMessage());
            }

        } catch (final IOException | XMLComparisonException ex) {
            fComparisonServiceSet.getLogger().log(Level.WARNING, ex);
        }

        return failureDir;
    }

    private void copyLogFile(final File directoryFolder) throws XMLComparisonException, IOException {
        final File outboxDir = fTempDirManager.getTempDir();

        if (outboxDir != null) {
            // A missing log.txt is skipped without error.
            final File logFile = new File(outboxDir + File.separator + "log.txt");
            if (logFile.exists()) {
                FileUtils.copyFileToDirectory(logFile, directoryFolder);
            }
        }
    }

    /***
     * Enable the actions once the result of each comparison set on the given
     * notifier becomes available.
     *
     * @param baseFilteredComparisonNotifier - the notifier to listen to
     * @param enableActionsNotifier - the enable actions notifier to set when comparison complete
     */
    private void enableToolstripOnComparisonCompletion(final SettableDeferredChangeNotifier<MergeDiffComparison<LightweightNode, ThreeWayMergeDifference<LightweightNode>>> baseFilteredComparisonNotifier, final SettableChangeNotifier<Boolean> enableActionsNotifier) {
        baseFilteredComparisonNotifier.addListener(DirectChangeListener.from(new Closure<MergeDiffComparison<LightweightNode, ThreeWayMergeDifference<LightweightNode>>>() {

            @Override
            public void execute(MergeDiffComparison<LightweightNode, ThreeWayMergeDifference<LightweightNode>> mergeDiffComparison) {
                if (mergeDiffComparison != null) {
                    // Each time a new comparison is set, a listener is added to its result; it
                    // runs on the EDT once that result completes. A null comparison adds no
                    // listener.
                    mergeDiffComparison.getResult().addListener(new Runnable() {
                        @Override public void run() {
                            enableActionsNotifier.set(true);
                        }
                    }, new EventDispatchExecutor());
                }
            }
        }));
    }

    /**
     * Re-filters the base comparison whenever the filter definition changes.
     */
    protected class UpdateComparisonOnFilterChange implements ChangeNotifier.ChangeListener {
        private final UpdateExecutor fFilterUpdateExecutor;
        private final MergeDiffComparison<LightweightNode, ThreeWayMergeDifference<LightweightNode>> fBaseFilteredComparison;

        public UpdateComparisonOnFilterChange(
            MergeDiffComparison<LightweightNode, ThreeWayMergeDifference<LightweightNode>> baseFilteredComparison) {
            super();
            fBaseFilteredComparison = baseFilteredComparison;
            fFilterUpdateExecutor = new UpdateExecutor(fUIServiceSet.getUserActionExecutor());
        }

        @Override
        public void changed() {
            fFilterUpdateExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    filterAndNotify();
                }

                private void filterAndNotify() {
                    // The definition is read when the task runs, not when the change was reported,
                    // so the latest filters are applied. The progress task is closed even if
                    // filtering throws.
                    try (final MutableProgressTask task = getComparisonServiceSet().getProgressController().startTask(getFilteringProgressDefinition())) {
                        fFilteredComparisonNotifier.set(
                            MergeUtils.filter(fBaseFilteredComparison, fFilterDefNotifier.get(), fComparisonServiceSet));
                    }
                }
            });
        }
    }

    /**
     * Auto-merge everything on completion.
     */
    protected class AutomergeOnComparisonCompletion extends XMLComparisonEventAdapter {
        private final ThreeSourceTreeComparison fComparison;
        private final Closure<ThreeSourceTreeComparison> fConfigureComparisonOnCompletion;
        private final Function<DiffResult<LightweightNode, ThreeWayMergeDifference<LightweightNode>>, AutoResolvePredicate<ThreeWayMergeDifference<LightweightNode>>> fAutoResolvePredicateFactory;

        public AutomergeOnComparisonCompletion(ThreeSourceTreeComparison comparison,
            Closure<ThreeSourceTreeComparison> configureComparisonOnCompletion,
            Function<DiffResult<LightweightNode, ThreeWayMergeDifference<LightweightNode>>, AutoResolvePredicate<ThreeWayMergeDifference<LightweightNode>>> autoResolvePredicateFactory) {
            super();
            fComparison = comparison;
            fConfigureComparisonOnCompletion = configureComparisonOnCompletion;
            fAutoResolvePredicateFactory = autoResolvePredicateFactory;
        }

        @Override
        public void comparisonFinished() {

            // The caller's configuration runs before the base comparison is built from the
            // finished comparison.
            fConfigureComparisonOnCompletion.execute(fComparison);

            final MergeDiffComparison<LightweightNode, ThreeWayMergeDifference<LightweightNode>> baseFilteredComparison =
                createBaseFilteredComparison(fComparison, fComparison.getSubComparisons(), getMergeNotificationAdapter(),
                        fAutoResolvePredicateFactory);

            // Runs only if the base result succeeds. Auto-merge comes first, so the base
            // comparison is published already auto-merged.
            MoreFutures.onSuccess(baseFilteredComparison.getResult(), result -> {
                getCurrentProgressTask().setMessage(ThreeWayResources.getString("progress.automerge"));
                result.doAutoMerge();

                fBaseComparisonNotifier.set(baseFilteredComparison);
                com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.MergeUtils.addRefreshDirtyStateOnMergeListeners(
                    fBaseComparisonNotifier.get(),
                    ThreeSourceComparisonDriver.this::getIntermediateTargetSource);
                // Brings the intermediate target's dirty state up to date with the changes just
                // made by auto-merge.
                getIntermediateTargetSource().refreshDirtyStatus();
                final ChangeNotifier.ChangeListener toInstall =
                    new UpdateComparisonOnFilterChange(baseFilteredComparison);
                fFilterDefNotifier.addListener(toInstall);
                // Called once by hand to produce the first filtered comparison; otherwise the
                // filtered notifier would keep its empty comparison until the user changed a
                // filter.
                toInstall.changed();
            });
            // Runs right after the callback is registered, without waiting for the base result or
            // auto-merge.
            getCurrentProgressTask().close();
        }
    }
}
