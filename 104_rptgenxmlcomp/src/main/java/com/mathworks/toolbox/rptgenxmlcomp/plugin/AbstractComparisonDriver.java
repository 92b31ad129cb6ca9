/*
 * Runs an XML comparison of two sources in one of two ways: in the background on a single-thread
 * executor that feeds a GUI report (compareAndDisplay), or on the calling thread
 * (compareAndReturn, compareAndReturnHierarchicalResult). A run fires a started event and opens a
 * progress task. It then checks whether the files are byte-identical, builds the comparison
 * through the subclass's createComparison, attaches listeners and starts it. Every run ends by
 * closing the progress task and firing a finished event. The volatile fields fComparison,
 * fDecoration, fCurrentProgressTask, fInterrupted and fRunWithDisplay are shared between the
 * caller, the executor thread and the EDT. getDecorator must run on the EDT before
 * compareAndDisplay, and close tears down in a fixed order: decoration notice, executor,
 * comparison, subclass hook, then temporary directory.
 */
package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.compare.ComparisonEventSourceBase;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.compare.concr.BinaryComparison;
import com.mathworks.comparisons.compare.concr.ComparisonUtilities;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.event.ComparisonEvent;
import com.mathworks.comparisons.event.ComparisonEventAdapter;
import com.mathworks.comparisons.event.ComparisonEventData;
import com.mathworks.comparisons.event.data.CEventDataComparisonFinished;
import com.mathworks.comparisons.event.data.CEventDataComparisonStarted;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.exception.SwingExceptionHandler;
import com.mathworks.comparisons.filter.NullComparisonFilterState;
import com.mathworks.comparisons.gui.report.GUIUtil;
import com.mathworks.comparisons.gui.report.ReportCustomization;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.ComparisonSourcePropertyInfo;
import com.mathworks.comparisons.source.ComparisonSourceUtilities;
import com.mathworks.comparisons.source.property.CSPropertyAbsoluteName;
import com.mathworks.comparisons.util.ExceptionUtils;
import com.mathworks.comparisons.util.SettableAlwaysNotify;
import com.mathworks.comparisons.util.SetableChangeNotifier;
import com.mathworks.comparisons.util.UserCancellationException;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparisonEventAdapter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparisonTempDirManager;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.XMLCompConnectionException;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.filter.XMLComparisonFilterState;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.exception.XMLComparisonException;
import com.mathworks.toolbox.rptgenxmlcomp.gui.ResourceManager;
import com.mathworks.toolbox.rptgenxmlcomp.gui.XMLComparisonReportCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.gui.dialog.XmlComparisonDialog;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.ComparisonReportAdapter;
import com.mathworks.toolbox.rptgenxmlcomp.util.ComparisonsExecutorFactory;
import com.mathworks.toolbox.rptgenxmlcomp.util.EventBroadcastingMessageHandler;
import com.mathworks.toolbox.rptgenxmlcomp.util.LocalFormatter;
import com.mathworks.toolbox.rptgenxmlcomp.util.LocalResources;
import com.mathworks.toolbox.rptgenxmlcomp.util.LogFileMessageHandler;
import com.mathworks.toolbox.rptgenxmlcomp.util.StdOutMessageHandler;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.AnyThread;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.progress.DefinitionBuilder;
import com.mathworks.toolbox.shared.computils.progress.MutableProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskDefinition;
import com.mathworks.toolbox.shared.computils.threads.WrappingExecutorService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;

/**
 * Drives tree-viewer XML comparisons.
 * 
 * Cleans up its decoration, executor, comparison and temporary directory on close.
 * Threading issues are noted below.
 */
public abstract class AbstractComparisonDriver extends ComparisonEventSourceBase {
    // Executor service for running comparisons.
    private final WrappingExecutorService fExecutorService = ComparisonsExecutorFactory.createSingleThreadedExecutorService();

    private final ComparisonDataType fComparisonDataType;

    /**
     * Supplies the sources for the byte-identity check and for the source names in messages, the
     * parameters for the temporary directory, and the service set.
     */
    private final ComparisonData fComparisonData;

    // Signals the end of the comparison.
    private volatile CountDownLatch fComparisonFinished = new CountDownLatch(1);

    /**
     * Replaced by each fireComparisonStarted and closed by fireComparisonFinished or by the
     * fatalError listener; close uses its own separate task.
     */
    private volatile MutableProgressTask fCurrentProgressTask;

    // null until a comparison has been created.
    private volatile XMLComparison fComparison;

    // Null until getDecorator is queried.
    private volatile XMLComparisonReportCustomization fDecoration;

    /**
     * Set by close and dispose and never cleared; once true, connection and general failures in a
     * GUI run produce no error dialog.
     */
    private volatile boolean fInterrupted;

    /**
     * True only while a GUI run is active; the synchronous entry points set it false so that the
     * fatalError listener shows no dialog and errors reach the caller instead.
     */
    private volatile boolean fRunWithDisplay;

    /**
     * Not final because the constructor picks the log-file handler or, if the temporary directory
     * cannot be obtained, the standard-output fallback.
     */
    private EventBroadcastingMessageHandler fMessageHandler;

    /**
     * Owns this driver's temporary directory; its log.txt is copied into a failure directory when
     * a connection error occurs.
     */
    private final TempDirManager fTempDirManager;

    /**
     * Provides the progress controller and the logger used throughout the driver.
     */
    private final ComparisonServiceSet fComparisonServiceSet;

    /**
     * Starts with a null-object filter state and is set to the comparison's filters by each
     * doComparison; subclasses read it through getFilterNotifier.
     */
    private final SetableChangeNotifier<XMLComparisonFilterState> fFilterNotifier;


    /**
     * Instantiates a ComparisonDriver that compares the sources referenced in the comparison data.
     */
    protected AbstractComparisonDriver(ComparisonData comparisonData, ComparisonDataType comparisonDataType) {
        fComparisonData = comparisonData;
        fComparisonDataType = comparisonDataType;

        // A fresh random UUID gives each driver its own key for its temporary directory.
        final UUID uuid = UUID.randomUUID();
        fTempDirManager = new TempDirManager(uuid, fComparisonData.getComparisonParameters());

        try {
            // Logs to log.txt in the temporary directory; if the directory cannot be obtained,
            // messages go to standard output, starting with the failure itself.
            fMessageHandler = new LogFileMessageHandler(new File(fTempDirManager.getTempDir(),"log.txt"));
        } catch (XMLComparisonException e) {
            fMessageHandler = new StdOutMessageHandler();
            fMessageHandler.handle(ExceptionUtils.exceptionToString(e));
        }

        fComparisonServiceSet = ComparisonUtilities.getServiceSet(fComparisonData);
        fFilterNotifier = (SetableChangeNotifier) new SettableAlwaysNotify(new NullComparisonFilterState());
    }

    protected MutableProgressTask getCurrentProgressTask() {
        return fCurrentProgressTask;
    }

    protected ComparisonDataType getComparisonDataType() {
        return fComparisonDataType;
    }


    //NB: further initialization may take place in the constructor
    protected abstract XMLComparison createComparison() throws ComparisonException;

    /**
     * Called at most once, lazily from getDecorator, and given the driver's single-thread
     * executor.
     */
    protected abstract XMLComparisonReportCustomization buildDecorator(ExecutorService executorService);

    /** @return true if the comparison has signalled that it finished */
    public boolean isComparisonFinished() {
        // The latch is counted down only by the listener from addComparisonListeners, and
        // doComparison attaches that listener only when a decoration exists.
        return fComparisonFinished.getCount() == 0;
    }

    /**
     * Allows this comparison to be compared again.
     */
    public void resetIsFinished() {
        // Swaps in a fresh latch, so isComparisonFinished reports false until the next comparison
        // signals that it has finished.
        fComparisonFinished = new CountDownLatch(1);
    }


    /**
     * Closes the resources held by this.
     */
    @ThreadCheck(access = NotEDT.class)
    public void close() {

        // A separate foreground, indefinite progress task covers the whole teardown and is closed
        // at the end of close.
        MutableProgressTask task =
                getComparisonServiceSet().getProgressController().startTask(createTaskDefinition(ResourceManager.getString("xmlcomp.progress.closing")));

        // Set before any teardown, so failures raised while the comparison is torn down are not
        // turned into error dialogs.
        fInterrupted = true;

        //Notify the report that it is closing.
        disposeNonGuiDecorationItems();

        // Shutdown thread pool
        shutdownExecutorService();

        // Dispose of the kernel object
        disposeComparison();

        // Runs after the comparison is disposed but before the temporary directory is deleted, so
        // an override can still read files there.
        preTempDirCleanupCloseHook();

        // Remove the temporary directory.
        cleanUpTempDir ();

        task.close();
    }

    protected void preTempDirCleanupCloseHook() {
        //subclass override hook point
    }

    /**
     * Builds a foreground, indefinite (no percentage), reported task, as used for both closing and
     * comparing.
     */
    private static ProgressTaskDefinition createTaskDefinition(final String taskName) {
        return new DefinitionBuilder(taskName)
                .setBackground(false)
                .setIndefinite(true)
                .setReported(true)
                .create();
    }

    @ThreadCheck(access = AnyThread.class)
    public void compareAndDisplay() {
        // Requires getDecorator to have run first, because fDecoration is used directly here. When
        // decoration finishes, the controls are enabled and a dirty-status refresh is posted for
        // the comparison's sources, if a comparison exists.
        fDecoration.addListener(new ComparisonReportAdapter() {
            @Override
            public void finishedDecoration() {
                fDecoration.enableControls();
                refreshSourceDirtyStatuses();
            }

            private void refreshSourceDirtyStatuses() {
                if (fComparison != null) {
                    ComparisonSourceUtilities.postRefreshDirtyStatusTask(fComparison.getComparisonSources(), fComparisonServiceSet);
                }
            }
        });
        // Returns at once; the comparison itself runs on the executor thread.
        runGUIComparison();
    }

    @ThreadCheck(access = NotEDT.class)
    public void compareAndReturn() throws ComparisonException {
        // Cleared so that a fatal error is not shown as a dialog, since this path reports errors
        // by throwing.
        fRunWithDisplay = false;

        fireComparisonStarted();
        try {
            // A connection failure is written to a failure directory and rethrown as a
            // ComparisonException whose message points there, with the original as its cause.
            // Other ComparisonExceptions propagate unchanged, and the finished event fires in
            // every case.
            doComparison();
        } catch (XMLCompConnectionException e) {
            final File tempDir = writeConnectionExceptionToLog(e);
            final XMLComparisonException wrapped = wrapConnectionException(tempDir, e);

            throw new ComparisonException(wrapped.getMessage(), e);
        } finally {
            fireComparisonFinished();
        }
    }

    /**
     * Only marks the driver interrupted and disposes the decoration on the EDT; the comparison,
     * executor and temporary directory are released by close.
     */
    public void dispose() {
        fInterrupted = true;
        disposeGuiItems();
    }

    /**
     * Return a ReportCustomization object that wraps the comparison with
     * additional GUI elements.  The returned GUI elements are not thread-safe
     * and must only be accessed on the Event Dispatch Thread.
     */
    @ThreadCheck(access = OnlyEDT.class)
    public ReportCustomization getDecorator() {
    	// Lazily built on the first EDT call. That call also registers a listener that disposes
    	// both the comparison and the decoration when the view is refreshed or its sides are
    	// swapped.
    	if (fDecoration == null) {
    		//Dispose of the comparison and GUI items when refreshing or swapping sides
    		getEventDispatcher().addComparisonEventListener(new ComparisonEventAdapter() {
                public void refreshing() {
                    disposeComparison();
                    disposeGuiItems();
                }

                public void swappingSides() {
                    disposeComparison();
                    disposeGuiItems();
                }
            });

            fDecoration = buildDecorator(fExecutorService);
    	}
        return fDecoration;
    }


    /**
     * Unlike the other paths, this one skips the identity check, filter publishing and decoration;
     * it creates and starts the comparison on the caller's thread and returns it once it finishes
     * without error.
     */
    @ThreadCheck(access = NotEDT.class)
    public XMLComparison compareAndReturnHierarchicalResult() throws ComparisonException {
        fRunWithDisplay = false;

        // A mutable holder is needed because the anonymous listener cannot assign to a local
        // variable; whichever error is set last is the one thrown.
        final AtomicReference<ComparisonException> error = new AtomicReference<ComparisonException>(null);

        fireComparisonStarted();
        try {
            fComparison = createComparison();
            // These listeners also dispose the decoration and close the current progress task on a
            // fatal error.
            addComparisonListeners();

            fComparison.addListener(new XMLComparisonEventAdapter() {
                @Override
                public void fatalError(XMLComparisonException e) {
                    error.set(e);
                }
            });

            fComparison.startComparison();
        } catch (XMLCompConnectionException e) {
            error.set(wrapConnectionException(writeConnectionExceptionToLog(e), e));
        } catch (ComparisonException e) {
            error.set(e);
        } finally {
            fireComparisonFinished();
        }

        // Checked only after the finished event, so started and finished events always come in
        // pairs; on error, the comparison is disposed before the error is thrown.
        if (error.get() != null) {
            if (fComparison != null) {
                fComparison.dispose();
            }
            throw error.get();
        }

        return fComparison;
    }


    /**
     * Returns the temporary directory created for this comparison.
     *
     */
    protected File getTempDir() throws XMLComparisonException {
        return fTempDirManager.getTempDir();
    }

    protected SetableChangeNotifier<XMLComparisonFilterState> getFilterNotifier() {
        return fFilterNotifier;
    }

    /**
     * Synchronized so that calls from close (off the EDT) and from the refresh/swap listener do
     * not dispose at the same time.
     */
    private synchronized void disposeComparison() {
        if (fComparison != null) {
            fComparison.dispose();
        }
    }

    private void disposeGuiItems() {
        // The decoration holds Swing components, so its disposal is sent to the EDT; if dispose is
        // already called on the EDT, runOnEventDispatchThread is used rather than a direct call.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (fDecoration != null) {
                    fDecoration.dispose();
                }
            }
        });
    }

    /**
     * Unlike disposeGuiItems, this runs on the caller's thread, which during close is off the EDT.
     */
    private void disposeNonGuiDecorationItems() {
        if (fDecoration != null) {
            fDecoration.reportClosing();
        }
    }



    /**
     * An I/O failure while deleting the directory is logged as a warning rather than thrown, so
     * close still goes on to close its progress task.
     */
    private void cleanUpTempDir() {
        try {
            fTempDirManager.cleanUpTempDir();
        } catch (IOException e) {
            getComparisonServiceSet().getLogger().log(Level.WARNING, e);
        }
    }

    /**
     * shutdownNow interrupts a running comparison task, then waits up to 120 seconds; a timeout is
     * logged as a warning and an interrupted wait as severe.
     */
    private void shutdownExecutorService() {
        if (fExecutorService != null && !fExecutorService.isShutdown()) {
            fExecutorService.shutdownNow();
            try {
                if (!fExecutorService.awaitTermination(120, TimeUnit.SECONDS)) {
                    log(Level.WARNING, "Executor service did not shut down within the given time");
                }
            } catch (InterruptedException e) {
                log(Level.SEVERE, e);
            }
        }
    }

    private void log(final Level level, final String message) {
        getComparisonServiceSet().getLogger().log(level, message);
    }

    private void log(final Level level, final Throwable t) {
        getComparisonServiceSet().getLogger().log(level, t);
    }

    /**
     * Adds two handlers: comparisonFinished releases the latch, and fatalError disposes the
     * decoration and closes the current progress task, then shows the error on the EDT, but only
     * for a GUI run.
     */
    private void addComparisonListeners() {
        fComparison.addListener(
                new XMLComparisonEventAdapter() {
                    @Override
                    public void comparisonFinished() {
                        fComparisonFinished.countDown();
                        super.comparisonFinished();
                    }

                    @Override
                    public void fatalError(final XMLComparisonException exception) {
                        dispose();
                        fCurrentProgressTask.close();
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                // Read on the EDT when the runnable executes, not when the error
                                // was raised.
                                if (fRunWithDisplay) {
                                    SwingExceptionHandler.handle(exception, fDecoration.getCentralComponent());
                                }
                            }
                        });
                    }
                }
        );
    }

    /**
     * On the executor thread, this fires the started event, runs doComparison, maps any exception
     * to an EDT action, and fires finished before scheduling that action. The action runs first
     * and then the owning report is closed; a null action leaves the report open. For example,
     * identical files show an information dialog and then close the report.
     */
    private void runGUIComparison() {
        fExecutorService.submit(new Runnable() {
            public void run() {
                fireComparisonStarted();
                fRunWithDisplay = true;

                Runnable exceptionActionToUse = null;
                try {
                    doComparison();
                } catch (Exception e) {
                    exceptionActionToUse = getComparisonFailedSwingHandleAction(e);
                } finally {
                    fireComparisonFinished();
                }
                if (exceptionActionToUse != null) {
                    final Runnable exceptionAction = exceptionActionToUse;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            exceptionAction.run();
                            GUIUtil.getOwningComparisonReport(fDecoration.getCentralComponent()).close();
                        }
                    });
                }
            }
        } );
    }

    /**
     * Maps a failure to what the EDT should do. Identical files give an information dialog, and a
     * cancellation gives an empty action that only lets the report close. Connection and all other
     * errors give an error dialog, or null when the driver was interrupted.
     */
    private Runnable getComparisonFailedSwingHandleAction(final Exception toHandle) {
        if (toHandle instanceof IdenticalFilesException) {
            return new Runnable() { public void run() { showIdenticalFilesDialog(); } };
        } else if (toHandle instanceof XMLCompConnectionException) {
            if (fInterrupted) {
                return null;
            } else {
                // The diagnostics are written here on the executor thread, so the EDT action only
                // displays the message.
                final File tempDir = writeConnectionExceptionToLog((XMLCompConnectionException) toHandle);
                return new Runnable() {
                    public void run() {
                        SwingExceptionHandler.handle(wrapConnectionException(tempDir,toHandle),fDecoration.getCentralComponent());
                    }
                };
            }
        } else if(toHandle instanceof UserCancellationException){
            return new Runnable() { public void run() {}; };
        }
        else {
            final Runnable defaultAction = new Runnable() {
                public void run() {
                    SwingExceptionHandler.handle(toHandle, fDecoration.getCentralComponent());
                }
            };
            if (fInterrupted) {
                return null;
            } else {
                return defaultAction;
            }
        }
    }

    /**
     * Needs fCurrentProgressTask from fireComparisonStarted. Byte-identical sources stop the run
     * with an IdenticalFilesException that names them. The comparison's filters are published
     * before it starts, and it is wired to the decoration only when a decoration exists.
     */
    private void doComparison() throws ComparisonException {
        if (areFilesIdentical()) {
            throw new IdenticalFilesException(getSameFileMessage());
        }

        fCurrentProgressTask.setMessage(ResourceManager.format("xmlcomp.progress.preparing"));

        fComparison = createComparison();

        fFilterNotifier.set(fComparison.getFilters());

        if(fDecoration != null){
            addComparisonListeners();
            fDecoration.setXMLComparison(fComparison);
        }

        fCurrentProgressTask.setMessage(LocalFormatter.format("progress.comparing"));
        fComparison.startComparison();
    }

    /**
     * Get the Comparison that was constructed by this driver.
     * @return the Comparison that was constructed by this driver.
     */
    @Deprecated
    public XMLComparison getComparison() {
        return fComparison;
    }

    /**
     * Returns the same object as getComparison, typed through the generic Comparison interface.
     */
    public Comparison<DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>>> getBaseComparison() {
        return fComparison;
    }

    /**
     * Fires the event before creating the progress task; each call replaces the previous task in
     * fCurrentProgressTask.
     */
    private void fireComparisonStarted() {
        getEventDispatcher().fireComparisonEvent(new ComparisonEvent(this, (ComparisonEventData) CEventDataComparisonStarted.getInstance()));
        fCurrentProgressTask = getComparisonServiceSet().getProgressController().startTask(createTaskDefinition(LocalFormatter.format("progress.header")));
    }

    protected ComparisonServiceSet getComparisonServiceSet() {
        return fComparisonServiceSet;
    }


    /**
     * Closes the progress task before listeners hear that the comparison has finished.
     */
    private void fireComparisonFinished() {
        fCurrentProgressTask.close();

        getEventDispatcher().fireComparisonEvent(new ComparisonEvent(this, (ComparisonEventData) CEventDataComparisonFinished.getInstance()));
    }

    /**
     * Compares the sources byte-for-byte, and an IOException is rethrown wrapped in a
     * ComparisonException.
     */
    private boolean areFilesIdentical() throws ComparisonException {
        try {
            return BinaryComparison.compare(fComparisonData.getComparisonSources());
        } catch (IOException e) {
            // Wrap in ComparisonException and throw.
            throw new ComparisonException(e);
        }
    }

    private void showIdenticalFilesDialog() {
        XmlComparisonDialog.showInformationDialog(getSameFileMessage(), fDecoration.getCentralComponent());
    }

    private String getSameFileMessage() {
        return LocalResources.getMessageCatalogString("XMLComparison:report", "sameFileMessage", getComparisonSourceNames());
    }

    /**
     * Collects one absolute name per source, in iteration order, to use as format arguments for
     * the "same file" catalog message.
     */
    private String[] getComparisonSourceNames() {
        final String[] comparisonSourceNames = new String[fComparisonData.getComparisonSources().size()];
        int idx = 0;
        for (ComparisonSource comparisonSource : fComparisonData.getComparisonSources()) {
            comparisonSourceNames[idx] = getComparisonSourceName(comparisonSource);
            idx++;
        }
        return comparisonSourceNames;
    }

    /**
     * A source without the absolute-name property is a state error, raised as an
     * IllegalStateException.
     */
    private static String getComparisonSourceName(final ComparisonSource comparisonSource) {
        if (!comparisonSource.hasProperty(CSPropertyAbsoluteName.getInstance())) {
            throw new IllegalStateException("ComparisonSource must have name property");
        }
        return comparisonSource.getPropertyValue(CSPropertyAbsoluteName.getInstance(), new ComparisonSourcePropertyInfo[0]);
    }


    /**
     * With a failure directory, its path fills both arguments of the catalog message; with null
     * (when writing the logs failed), a generic message carrying the original exception's text is
     * used.
     */
    private static XMLComparisonException wrapConnectionException(final File tempDir, final Exception e) {
        final XMLComparisonException wrapped;
        if (tempDir != null) {
            final String messageCatalogString = LocalResources.getMessageCatalogString("XMLComparison:engine", "ConnectionFailure", tempDir.getAbsolutePath(), tempDir.getAbsolutePath());
            wrapped = new XMLComparisonException(messageCatalogString);
        } else {
            wrapped = new XMLComparisonException(ResourceManager.format("exception.connectionexception.dialog", e.getMessage()));
        }
        return wrapped;
    }


    public EventBroadcastingMessageHandler getMessageHandler() {
        return fMessageHandler;
    }

    /**
     * Creates a failure directory, copies log.txt into it and writes the connection message to
     * ConnectionLog.txt. Any failure is printed to standard error and swallowed, so the result may
     * be null (no directory was created) or a directory holding only part of these files.
     */
    private File writeConnectionExceptionToLog(XMLCompConnectionException connectionException) {
        File logDir = null;
        try {
            logDir = XMLComparisonTempDirManager.createFailureDir();
            copyLogFile(logDir);

            final File connectionLog = new File(logDir, "ConnectionLog.txt");
            // OutputStreamWriter without a charset argument uses the platform default encoding.
            try (final Writer writer = new OutputStreamWriter(new FileOutputStream(connectionLog))) {
                writer.write(connectionException.getMessage());
            }
        } catch (Exception e) {
            // On failure in printing to log, print the error to standard error so that it is not swallowed
            e.printStackTrace();
            // Fail silent here and let the caller figure out the situation
        }
        return logDir;
    }


    /**
     * Copies log.txt only when the temporary directory exists and already contains it; getTempDir
     * may throw, and that reaches writeConnectionExceptionToLog's catch.
     */
    private void copyLogFile(File logDir) throws XMLComparisonException, IOException {
        final File tempDir = fTempDirManager.getTempDir();

        if (tempDir != null) {
            final File tempLogFile = new File(tempDir + File.separator + "log.txt");
            if (tempLogFile.exists()) {
                FileUtils.copyFileToDirectory(tempLogFile, logDir);
            }
        }
    }
}
