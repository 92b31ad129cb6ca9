/*
 * Builds a Swing panel with tabs for the analysis table, the function replacements table and an
 * output tab, whose sub-tabs hold per-task logs and build error tables. Deployment processes start
 * through runWithLog or runWithoutLog. Each shows a progress strip (busy indicator, status label,
 * optional cancel or retry button) and attaches a monitor whose callbacks move UI work onto the
 * event dispatch thread. fCurrentProcess marks the logged task that owns the strip, and teardown
 * happens only while the finishing process is still current. The tabbed pane and log maps are
 * created lazily by initializeTabbedPane, and methods that touch them rely on it having run.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.Command;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.engine.DeploymentEngine;
import com.mathworks.project.impl.engine.DeploymentProcessAdapter;
import com.mathworks.project.impl.logui.BufferedLogSource;
import com.mathworks.project.impl.logui.BuildProgressTextArea;
import com.mathworks.project.impl.logui.LogMessage;
import com.mathworks.project.impl.logui.LogMessageType;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;
import com.mathworks.widgets.BusyAffordance;
import com.mathworks.widgets.LightButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A component that contains the table, function replacements table, and
 * output tabs. 
 */
public final class OutputPane {

    /**
     * Supplies the configuration used for the "hdl" target checks and for creating the
     * proposed-types process.
     */
    private final FixedPointDataAdapter    fData;
    private final File                     fEntryPoint;
    private final CallTreeComboBox         fComboBox;
    private final PopupBarManager          fPopupBar;
    private final CodePane                 fCodePane;

    private final MJPanel                  fComponent;
    private final MJPanel                  fTaskProgressPanel;
    private final MJLabel                  fTaskLabel;
    /**
     * Keys of error sub-tabs currently under the output tab. The tab selection listener checks
     * this set before pushing errors to the code pane.
     */
    private final Set<String>              fErrorTabs;
    /**
     * Maps a task (log) key to the error key of the error tab last recorded for it, so the next
     * runWithLog for that task can remove that tab.
     */
    private final Map<String, String>      fErrorTabsByTask;
    /**
     * Errors shown by each error tab. hasBuildErrors reads only the "build-errors" entry.
     */
    private final Map<String, List<BuildError>> fErrorsByErrorKey;
    /**
     * Error keys whose errors were flagged as source code errors; fed back as the second argument
     * of setBuildErrors when such a tab is reselected.
     */
    private final Set<String>              fSourceCodeErrorKeys;

    private final BusyAffordance           fBusyAffordance;
    private final AnalysisTable            fTable;
    private final FunctionReplacementsTable fFunctionReplacementsTable;
    private final MJButton                 fCancelButton;
    private final MJButton                 fRetryButton;
    /**
     * Notified when a logged command starts, a task finishes, fails or is cancelled, and on reset.
     */
    private final MulticastChangeListener  fChangeListeners;
    /**
     * Plain list mutated by add/remove; the fire methods iterate a copy, so a listener may remove
     * itself during its callback.
     */
    private final List<TaskListener> fTaskListeners;

    public static final String TABLE_TAB_KEY                  = "table";
    public static final String FUNCTION_REPLACEMENTS_TAB_KEY  = "functionReplacements";
    public static final String OUTPUT_TAB_KEY                 = "output";

    /**
     * Null until initializeTabbedPane runs; the root panel's doLayout uses that null to fall back
     * to BorderLayout.
     */
    private TabbedPane                     fTabbedPane;
    /**
     * Created together with fTabbedPane. Both log maps share the task key, and each log source is
     * bound to the display of the text area under the same key.
     */
    private Map<String,BuildProgressTextArea> fLogs;
    private Map<String,BufferedLogSource>  fLogSources;
    /**
     * Generation counter for updateProposedTypes; only the result of the most recent request is
     * applied to the table.
     */
    private int                            fProposedTypesUpdateIndex;
    /**
     * Volatile because it is read by the cancel button and the getter while being written in
     * runWithLog, in cleanup on the event dispatch thread, and in reset.
     */
    private volatile DeploymentProcess               fCurrentProcess;
    /**
     * Action of the Retry button. It is cleared at the start of each runWithLog and on reset, so a
     * stale retry cannot be triggered.
     */
    private Runnable                       fCurrentRetry;

    /**
     * Stores collaborators, creates empty error bookkeeping, and builds the root panel, progress
     * strip and cancel/retry buttons. The tabbed pane is not built here.
     */
    public OutputPane(FixedPointDataAdapter  data,
                      final AnalysisTable table,
                      CallTreeComboBox comboBox,
                      PopupBarManager popupBar,
                      CodePane codePane,
                      FunctionReplacementsTable functionReplacementsTable,
                      File entryPoint) {
        fData = data;
        fTable = table;
        fComboBox = comboBox;
        fPopupBar = popupBar;
        fCodePane = codePane;
        fFunctionReplacementsTable = functionReplacementsTable;
        fEntryPoint = entryPoint;
        
        fErrorTabs           = new HashSet<String>();
        fErrorTabsByTask     = new HashMap<String,String>();
        fErrorsByErrorKey    = new HashMap<String,List<BuildError>>();
        fSourceCodeErrorKeys = new HashSet<String>();
        
        fChangeListeners = new MulticastChangeListener();
        fTaskListeners = new ArrayList<TaskListener>();
        fComponent = new MJPanel(new BorderLayout()) {

            // Once the tabbed pane exists, the panel's layout is null and this places the tabbed
            // pane directly. It is shifted down so the progress strip fits beside the tabs, and
            // starts after the left border inset so the border line stays visible.
            public void doLayout() {
                if (fTabbedPane != null) {
                    final int taskProgressPanelHeight = (int)fTaskProgressPanel.getPreferredSize().getHeight();
                    // Example: strip height 24 and tab height 22 give 24 + 4 - 22 = 6 pixels of
                    // offset; with tab height 30 the result is negative and is clamped to 0.
                    final int yOffset = Math.max(0, taskProgressPanelHeight + 4 - fTabbedPane.getTabHeight());
                    if (fTabbedPane != null) {
                        int left = 0;
                        if (getBorder() != null) {
                            left = getBorder().getBorderInsets(this).left;
                        }
                        fTabbedPane.getComponent().setBounds(left, yOffset, getWidth(), getHeight() - yOffset);
                    }
                } else {
                    super.doLayout();
                }
            }
            
        };
        
        // For targets whose key contains "hdl", except on Mac, a one-pixel gray line is drawn on
        // the left edge. The matching one-pixel left inset is what doLayout reads.
        if(data.getConfiguration().getTarget().getKey().contains("hdl") && !PlatformInfo.isMacintosh()) {
            fComponent.setBorder(new Border() {
                @Override
                public boolean isBorderOpaque() {
                    return true;
                }

                @Override
                public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int width, final int height) {
                    g.setColor(new Color(160,160,160));
                    g.drawLine(0, 0, 0, c.getHeight());
                }

                @Override
                public Insets getBorderInsets(final Component c) {
                    return new Insets(0, 1, 0, 0);
                }
            });
        }

        fBusyAffordance = new BusyAffordance(BusyAffordance.AffordanceSize.SIZE_16x16);
        fTaskLabel = new MJLabel();
        
        // Column 1 is a growing spacer that pushes content right. Column 2 holds the busy
        // indicator, column 4 the task label, and column 6 either the cancel or the retry button.
        // Mac uses narrower 1dlu gaps around column 6.
        fTaskProgressPanel = new MJPanel(new FormLayout("0dlu:grow, fill:d, 3dlu, fill:d, " + (PlatformInfo.isMacintosh() ? "1dlu, fill:d, 1dlu" : "3dlu, fill:d, 3dlu"), "fill:p"));
        if (PlatformInfo.isMacintosh()) {
            // Height is taken from a light button so both platforms look alike
            final LightButton prototype = new LightButton(BuiltInResources.getString("button.cancel"));
            // On Mac a standard button is used, but its height is borrowed from a prototype light
            // button plus 3 pixels.
            fCancelButton = new MJButton(BuiltInResources.getString("button.cancel")) {
                public Dimension getPreferredSize() {
                    return new Dimension((int)super.getPreferredSize().getWidth(), (int)prototype.getPreferredSize().getHeight() + 3);
                }
            };
            fCancelButton.putClientProperty("JButton.buttonType", "roundRect");
        } else {
            fCancelButton = new LightButton(BuiltInResources.getString("button.cancel")) {
                public Dimension getPreferredSize() {
                    // Elsewhere the light button keeps its own width and adds 3 pixels to its
                    // preferred height.
                    return new Dimension((int)super.getPreferredSize().getWidth(), (int)super.getPreferredSize().getHeight() + 3);
                }
            };
        }
        fCancelButton.setName("f2f.button.cancel");
        fCancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent e) {
                // The volatile field is copied to a local so the null check and the cancel call
                // use the same process, even if cleanup clears the field in between.
                final DeploymentProcess currentProcess = fCurrentProcess;
                if (currentProcess != null) {
                    currentProcess.cancel();
                }
            }
            
        });

        if (PlatformInfo.isMacintosh()) {
            // Height is taken from a light button so both platforms look alike
            final LightButton button = new LightButton(BuiltInResources.getString("button.cancel"));
            // Created without text; showRetry sets the label each time it is shown. The
            // cancel-labelled prototype only serves as the height reference.
            fRetryButton = new MJButton() {
                public Dimension getPreferredSize() {
                    return new Dimension((int)super.getPreferredSize().getWidth(), (int)button.getPreferredSize().getHeight() + 3);
                }
            };
            fRetryButton.putClientProperty("JButton.buttonType", "roundRect");
        } else {
            fRetryButton = new LightButton() {
                public Dimension getPreferredSize() {
                    return new Dimension((int)super.getPreferredSize().getWidth(), (int)super.getPreferredSize().getHeight() + 3);
                }
            };
        }
        fRetryButton.setName("f2f.button.retry");
        fRetryButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent e) {
                // Runs whatever showRetry last installed; it does nothing after runWithLog or
                // reset has cleared the field.
                if (fCurrentRetry != null) {
                    fCurrentRetry.run();
                }
            }
            
        });
    }
    
    /**
     * Returns {@code true} if there are any build errors.
     * @return {@code true} if there are any build errors
     */
    public boolean hasBuildErrors() {
        // Only errors registered under the error key "build-errors" count; error tabs under other
        // keys are ignored here.
        final List<BuildError> buildErrors = fErrorsByErrorKey.get("build-errors");
        return buildErrors != null && !buildErrors.isEmpty();
    }
    
    /**
     * Returns the current task.
     * @return the current task
     */
    public DeploymentProcess getCurrentProcess() {
        return fCurrentProcess;
    }
    
    /**
     * Returns the output pane component.
     * @return the output pane component
     */
    public JComponent getComponent() {
        return fComponent;
    }

    /**
     * Adds a change listener to the output pane.
     * @param listener
     *            The change listener.
     */
    public void addChangeListener(final ChangeListener listener) {
        fChangeListeners.addChangeListener(listener);
    }

    /**
     * Removes a change listener from the output pane.
     * @param listener
     *            The change listener.
     */
    public void removeChangeListener(final ChangeListener listener) {
        fChangeListeners.removeChangeListener(listener);
    }
        
    /**
     * Adds a task listener to the output pane.
     * @param listener
     *            The task listener.
     */
    public void addTaskListener(final TaskListener listener) {
        fTaskListeners.add(listener);
    }

    /**
     * Removes a task listener from the output pane.
     * @param listener
     *            The task listener.
     */
    public void removeTaskListener(final TaskListener listener) {
        fTaskListeners.remove(listener);
    }
    
    /**
     * Each fire method dispatches to the event dispatch thread and iterates a snapshot of the
     * listeners, passing the task key as given.
     */
    private void fireTaskStarted(final String errorKey) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    for (final TaskListener listener : new ArrayList<TaskListener>(fTaskListeners)) {
                        listener.taskStarted(errorKey);
                    }
                }
            });
    }
    
    private void fireTaskCanceled(final String errorKey) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    for (final TaskListener listener : new ArrayList<TaskListener>(fTaskListeners)) {
                        listener.taskCanceled(errorKey);
                    }
                }
            });
    }

    private void fireTaskSucceeded(final String errorKey) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    for (final TaskListener listener : new ArrayList<TaskListener>(fTaskListeners)) {
                        listener.taskSucceeded(errorKey);
                    }
                }
            });
    }

    private void fireTaskFailed(final String errorKey) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    for (final TaskListener listener : new ArrayList<TaskListener>(fTaskListeners)) {
                        listener.taskFailed(errorKey);
                    }
                }
            });
    }
    
    /**
     * Runs a deployment process and monitors its progress without showing its
     * output.
     * @param process
     *            The deployment process to run.
     */
    public void runWithoutLog(final DeploymentProcess process) {
        // No cancel button is shown and fCurrentProcess is not set, so isRunningTask stays false
        // and cancel or reset cannot reach this process.
        showTask(false);
        process.addMonitor(new DeploymentProcessAdapter() {
                public void finished()
                {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                            public void run() {
                                // The strip is torn down only if no logged task is current;
                                // otherwise that task owns the strip and keeps it.
                                if (fCurrentProcess == null) {
                                    fBusyAffordance.stop();
                                    fTaskProgressPanel.removeAll();
                                    fTaskProgressPanel.revalidate();
                                    fTaskProgressPanel.repaint();
                                    fChangeListeners.stateChanged(new ChangeEvent(OutputPane.this));
                                }
                            }
                        });
                }
                
                public void failed()
                {
                    // Failure and cancellation share the same teardown as normal completion.
                    finished();
                }
                
                public void canceled()
                {
                    finished();
                }
                
                public void commandStarted(final String message)
                {
                    SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                fTaskLabel.setText(message);
                            }
                        });
                }
            });
        // The monitor is added before start so no early callback is missed.
        process.start();
    }
    
    /**
     * Runs a deployment process and monitors its progress while displaying its
     * output in the specified tab.
     * @param key
     *            The key identifying the task and its log tab.
     * @param text
     *            The title of the log tab.
     * @param process
     *            The deployment process to run.
     */
    public void runWithLog(final String key, final String text, final DeploymentProcess process) {
        // Delegates with no log-removal predicate.
        runWithLog(key, text, process, null);
    }

    /**
     * Runs a deployment process and monitors its progress while displaying its
     * output in the specified tab.
     * @param key
     *            The key identifying the task and its log tab.
     * @param text
     *            The title of the log tab.
     * @param process
     *            The deployment process to run.
     */
    public void runWithLog(final String key, final String text, final DeploymentProcess process,
                           final Predicate<BufferedLogSource> removeLogWhenFinished) {
        // Delegates with no retry action or label, so no Retry button appears on failure or
        // cancellation.
        runWithLog(key, text, process, null, null, removeLogWhenFinished);
    }
    
    /**
     * Runs a deployment process and monitors its progress while displaying its
     * output in the specified tab.
     * @param key
     *            The key identifying the task and its log tab.
     * @param text
     *            The title of the log tab.
     * @param process
     *            The deployment process to run.
     * @param retry
     *            A Runnable to run when the Retry button is pressed, {@code null} otherwise
     */
    public void runWithLog(final String key, final String text, final DeploymentProcess process,
                           final Runnable retry, final String retryLabel,
                           final Predicate<BufferedLogSource> removeLogWhenFinished) {
        // Drops any earlier retry so the Retry button does nothing until this run fails or is
        // cancelled with its own retry.
        fCurrentRetry = null;
        // The popup bar stays blocked until cleanup or the cancel callback disposes this block.
        final PopupBarManager.Block popupBlock = fPopupBar.block();

        // The first run for a key creates the tabbed pane if needed, plus a log and its sub-tab
        // under the output tab. Later runs with the same key reuse the existing log.
        if (fLogs == null || !fLogs.containsKey(key)) {
            initializeTabbedPane();
            initializeLog(key);
            fTabbedPane.addSubElement(OUTPUT_TAB_KEY, key, text, createScrollPane(fLogs.get(key).getComponent()));
        }
        
        // If this task produced an error tab before, that tab is removed. Its error table, found
        // through the client property stored on the tab component, is disposed, and all four error
        // records for it are dropped. Code pane errors are cleared in both branches.
        String oldErrorKey = fErrorTabsByTask.get(key);
        if (oldErrorKey != null) {
            // we cause a rebuild, the old errors are removed
            final Component oldTabComponent = fTabbedPane.removeSubElement(OUTPUT_TAB_KEY, oldErrorKey);
            if (oldTabComponent != null) {
                final BuildErrorTable table = (BuildErrorTable)((JComponent)oldTabComponent).getClientProperty(BuildErrorTable.class.getName());
                table.dispose();
            }
            fCodePane.setBuildErrors(new LinkedList<BuildError>(), false);
            fErrorTabs.remove(oldErrorKey);
            fErrorTabsByTask.remove(key);
            fErrorsByErrorKey.remove(oldErrorKey);
            fSourceCodeErrorKeys.remove(oldErrorKey);
        } else {
            fCodePane.setBuildErrors(new LinkedList<BuildError>(), false);
        }
        
        // The key's buffered log source is given the new process before it starts.
        final BufferedLogSource log = fLogSources.get(key);
        log.setProcess(process);

        fTabbedPane.select(OUTPUT_TAB_KEY, key);

        showTask(true);

        // Set before the monitor is attached and the process started, so cleanup's identity check
        // matches this process.
        fCurrentProcess = process;
        process.addMonitor(new DeploymentProcessAdapter() {
            public void finished()
            {
                // Completion tears down the strip and then, if the predicate accepts the finished
                // log source, removes the log and its sub-tab. It always reports success to task
                // listeners.
                cleanup();
                if (removeLogWhenFinished != null) {
                    if (removeLogWhenFinished.accept(log)) {
                        MJUtilities.runOnEventDispatchThread(new Runnable() {
                            public void run() {
                                fLogs.remove(key);
                                fLogSources.remove(key);
                                fTabbedPane.removeSubElement(OUTPUT_TAB_KEY, key);
                            }
                        });
                    }
                }
                fireTaskSucceeded(key);
            }
            
            public void commandStarted(final String message)
            {
                // Change listeners are notified at each command start so dependents can refresh
                // while the task runs.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        fChangeListeners.stateChanged(new ChangeEvent(OutputPane.this));
                        fTaskLabel.setText(message);
                    }
                });
            }
            
            public void failed()
            {
                // Failure tears down the strip, then notifies change listeners, offers Retry when
                // one was supplied, and reports the failure.
                cleanup();
                SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            fChangeListeners.stateChanged(new ChangeEvent(OutputPane.this));
                            if (retry != null) {
                                showRetry(retry, retryLabel);
                            }
                            fireTaskFailed(key);
                        }
                    });
            }
            
            public void canceled()
            {
                // Cancellation releases the popup block, clears the log text, tears down the
                // strip, offers Retry when supplied, and reports the cancellation.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            popupBlock.dispose();
                            final BuildProgressTextArea textArea = fLogs.get(key);
                            if (textArea != null) {
                                textArea.clear();
                            }
                            cleanup();
                            if (retry != null) {
                                showRetry(retry, retryLabel);
                            }
                            fireTaskCanceled(key);
                        }
                    });
            }
            
            private void cleanup()
            {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run()
                        {
                            // The identity check stops a stale callback from tearing down a newer
                            // task. Example: process A runs, runWithLog starts B, then A finishes;
                            // fCurrentProcess is B, so A's cleanup leaves B's spinner and cancel
                            // button in place.
                            if (fCurrentProcess == process) {
                                popupBlock.dispose();
                                fCurrentProcess = null;
                                
                                fBusyAffordance.stop();
                                fTaskProgressPanel.removeAll();
                                fTaskProgressPanel.revalidate();
                                fTaskProgressPanel.repaint();
                                
                                fChangeListeners.stateChanged(new ChangeEvent(OutputPane.this));
                            }
                        }
                    });
            }
        });
        
        // Task listeners hear about the start before the process runs.
        fireTaskStarted(key);
        process.start();
    }
        
    /**
     * Returns {@code true} if the Retry button is showing
     * @return {@code true} if the Retry button is showing
     */
    public boolean isRetryShowing() {
        // Requires both an installed retry action and the button being attached; showTask's
        // removeAll detaches it even if fCurrentRetry is still set.
        return fCurrentRetry != null && fRetryButton.getParent() != null;
    }
    
    /**
     * Show the retry button to the user
     * @param retry
     *            A Runnable to run when the Retry button is pressed
     */
    private void showRetry(final Runnable retry, final String label) {
        // The Retry button goes into column 6, the same cell the cancel button uses in showTask.
        fCurrentRetry = retry;
        final CellConstraints cc = new CellConstraints();
        fRetryButton.setText(label);
        fTaskProgressPanel.add(fRetryButton, cc.xy(6, 1));
        fTaskProgressPanel.revalidate();
        fTaskProgressPanel.repaint();
    }

    /**
     * Cleans up resources.
     */
    public void dispose() {
        // Disposes every log text area, plus the error table of each tab still recorded in
        // fErrorTabsByTask.
        if (fLogs != null) {
            for (final BuildProgressTextArea textArea : fLogs.values()) {
                textArea.dispose();
            }
            fLogs.clear();
        }
        for (final String errorKey : fErrorTabsByTask.values()) {
            final Component tabComponent = fTabbedPane.removeSubElement(OUTPUT_TAB_KEY, errorKey);
            if (tabComponent != null) {
                final BuildErrorTable table = (BuildErrorTable)((JComponent)tabComponent).getClientProperty(BuildErrorTable.class.getName());
                table.dispose();
            }
        }
    }

    /**
     * Cancels the running task, removes the output tabs and logs, and selects
     * the table tab.
     */
    public void reset() {
        // The field is nulled right after cancelling, so the cancelled process's cleanup fails its
        // identity check and leaves the strip. reset clears the strip itself further down.
        fCurrentRetry = null;
        if (fCurrentProcess != null) {
            fCurrentProcess.cancel();
        }
        fCurrentProcess = null;
        // Each error table is disposed before the bookkeeping that names its tab is cleared.
        for (final String errorKey : fErrorTabs) {
            final Component tabComponent = fTabbedPane.removeSubElement(OUTPUT_TAB_KEY, errorKey);
            if (tabComponent != null) {
                final BuildErrorTable table = (BuildErrorTable)((JComponent)tabComponent).getClientProperty(BuildErrorTable.class.getName());
                table.dispose();
            }
        }
        fErrorTabs.clear();
        fErrorTabsByTask.clear();
        fErrorsByErrorKey.clear();
        fSourceCodeErrorKeys.clear();
        // Removes the remaining log sub-tabs and hides the output tab, leaving the table tab
        // selected.
        fTabbedPane.removeSubElements(OUTPUT_TAB_KEY);
        fTabbedPane.setVisible(OUTPUT_TAB_KEY, false);
        fTabbedPane.select(TABLE_TAB_KEY);
        
        fBusyAffordance.stop();
        fTaskProgressPanel.removeAll();
        fTaskProgressPanel.revalidate();
        fTaskProgressPanel.repaint();

        for (final BuildProgressTextArea log : fLogs.values()) {
            log.dispose();
        }
        fLogs.clear();
        fLogSources.clear();
        // Listeners are notified once, after all state is cleared.
        fChangeListeners.stateChanged(new ChangeEvent(this));
    }
    
    /**
     * Shows the table.
     */
    public void showTable() {
        fTabbedPane.select(TABLE_TAB_KEY);
    }
    
    /**
     * Rebuilds the strip from scratch, so any Retry button is dropped. The cancel button is added
     * only for cancelable tasks.
     */
    private void showTask(final boolean cancelable) {
        fTaskLabel.setText("");
        fBusyAffordance.start();
        
        final CellConstraints cc = new CellConstraints();
        fTaskProgressPanel.removeAll();
        fTaskProgressPanel.add(fBusyAffordance.getComponent(), cc.xy(2, 1));
        fTaskProgressPanel.add(fTaskLabel, cc.xy(4, 1));
        if (cancelable) {
            fTaskProgressPanel.add(fCancelButton, cc.xy(6, 1));
        }
        fTaskProgressPanel.revalidate();
        fTaskProgressPanel.repaint();
    }
    
    /**
     * Returns whether a task is running
     * @return whether a task is running
     */
    public boolean isRunningTask() {
        return fCurrentProcess != null;
    }
    
    /**
     * Initializes the tabbed pane first, so callers may set tab visibility before any task has
     * run.
     */
    public void setTabVisible(final String key, final boolean visible) {
        initializeTabbedPane();
        fTabbedPane.setVisible(key, visible);
    }
    
    public void activateTab(final String key) {
        fTabbedPane.select(key);
    }
    
    public void setMessage(final String message) {
        fTaskLabel.setText(message);
    }
    
    /**
     * Builds an error table for the given errors and adds it as a sub-tab of the output tab. It
     * records the errors under errorKey, pushes them to the code pane, selects the tab and scrolls
     * to the first error.
     */
    public void showErrors(final String task, final String errorKey, final String title, final boolean sourceCodeErrors, final Component overlay, List<BuildError> buildErrors) {
        final BuildErrorTable table = new BuildErrorTable(fEntryPoint, fTable.getConversionModel(), fCodePane, fComboBox, buildErrors);
        JComponent tabComponent = table.getComponent();

        if (overlay != null) {
            tabComponent = new MJPanel(new BorderLayout(0, 0));
            tabComponent.add(overlay, BorderLayout.NORTH);
            tabComponent.add(table.getComponent(), BorderLayout.CENTER);
            // The wrapper gets the same client property as the table component, so the removal
            // code in runWithLog, dispose and reset can find the table through the tab component.
            tabComponent.putClientProperty(BuildErrorTable.class.getName(), table.getComponent().getClientProperty(BuildErrorTable.class.getName()));
        }
        fTabbedPane.addSubElement(OUTPUT_TAB_KEY, errorKey, title, tabComponent);

        fErrorsByErrorKey.put(errorKey, buildErrors);
        if (sourceCodeErrors) {
            fSourceCodeErrorKeys.add(errorKey);
        }
        fCodePane.setBuildErrors(buildErrors, sourceCodeErrors);

        fTabbedPane.select(OUTPUT_TAB_KEY, errorKey);
        // Links the task to this error tab; the next runWithLog for the same task removes the tab
        // recorded here.
        fErrorTabsByTask.put(task, errorKey);
        fErrorTabs.add(errorKey);
        table.showFirstError();
    }
    
    public void updateProposedTypes() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    // Example: two calls give indexes 1 and 2. If the first result arrives after
                    // the second call, 1 no longer equals the counter 2 and that result is
                    // dropped.
                    final int index = ++fProposedTypesUpdateIndex;
                    // Nothing runs unless the conversion model already has computed proposed
                    // types.
                    if (fTable.getConversionModel().hasComputedProposedTypes()) {
                        final FevalCommand command = new FevalCommand(CoderResources.getString("f2f.status.updatingTypes"), "emlcprivate", "fpProposeTypes", fData) {
                                protected void handleResult(Object result) {
                                    final MetadataTree tree = ConversionUtils.convertTypes(result);
                                    if (fProposedTypesUpdateIndex == index) {
                                        fTable.setProposedTypes(tree);
                                    }
                                }
                            };
                        
                        // The command asks for two outputs; the first result is converted into a
                        // metadata tree for the table.
                        command.setOutputCount(2);
                        DeploymentProcess process = DeploymentEngine.createProcess(fData.getConfiguration(), new Command[] { command });
                        // Runs without a log tab and without a cancel button.
                        runWithoutLog(process);
                    }
                }
            });
    }
    
    private void initializeTabbedPane() {
        // Idempotent: only the first call builds the tabs. All tabs start hidden, and the root
        // panel switches to a null layout so its doLayout positions the tabbed pane. The progress
        // strip is handed to the tabbed pane.
        if (fTabbedPane == null) {
            fTabbedPane = new TabbedPane(fTaskProgressPanel);
            fTabbedPane.addTab(TABLE_TAB_KEY, CoderResources.getString("f2f.tab.table"), fTable.getComponent());
            fTabbedPane.addTab(FUNCTION_REPLACEMENTS_TAB_KEY, CoderResources.getString("f2f.tab.functionReplacements"), fFunctionReplacementsTable.getComponent());
            fTabbedPane.addTab(OUTPUT_TAB_KEY, CoderResources.getString("f2f.tab.output"));
            fTabbedPane.hideAll();
            fComponent.removeAll();
            fComponent.setLayout(null);
            fComponent.add(fTabbedPane.getComponent());
            fComponent.revalidate();
            fComponent.repaint();
            
            fLogs = new HashMap<String,BuildProgressTextArea>();
            fLogSources = new HashMap<String,BufferedLogSource>();
                        
            // Show errors for currently selected tab
            fTabbedPane.addChangeListener(new ChangeListener() {
                public void stateChanged(final ChangeEvent e) {
                    final String selectedTab = fTabbedPane.getSelectedSubElementKey();
                    // Only selecting an error tab updates the code pane; selecting a log tab
                    // leaves the errors shown before.
                    if (selectedTab != null && fErrorTabs.contains(selectedTab)) {
                        fCodePane.setBuildErrors(fErrorsByErrorKey.get(selectedTab), fSourceCodeErrorKeys.contains(selectedTab));
                    }
                }
            });
            
            // Stop editing cell when clicking on tabs
            fTabbedPane.addMouseListener(new MouseAdapter() {
                public void mousePressed(final MouseEvent e) {
                    // Ends any cell edit in the analysis table before the user switches tabs.
                    fTable.stopEditing();
                }
            });
        }
    }
    
    /**
     * Creates the text area with echo off and a log source filtered by StepHeadingFilter, then
     * binds the source to that text area's display. Keys that already have a log are skipped.
     */
    private void initializeLog(final String key) {
        if (!fLogs.containsKey(key)) {
            final BuildProgressTextArea textArea = new BuildProgressTextArea();
            textArea.setEcho(false);
            fLogs.put(key, textArea);
            fLogSources.put(key, new BufferedLogSource(new StepHeadingFilter()));
            fLogSources.get(key).bind(fLogs.get(key).getDisplay());
        }
    }
    
    private MJScrollPane createScrollPane(final Component component) {
        MJScrollPane scrollPane = new MJScrollPane(component);
        // For "hdl" targets off Mac, draws top, right and bottom gray lines with matching
        // one-pixel insets. The left side is left out because the root panel already draws a left
        // line.
        if (!PlatformInfo.isMacintosh() && fData.getConfiguration().getTarget().getKey().contains("hdl")) {
            scrollPane.setBorder(new Border() {
                @Override
                public boolean isBorderOpaque() {
                    return true;
                }

                @Override
                public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int width, final int height) {
                    g.setColor(new Color(160,160,160));
                    g.drawLine(0, 0, c.getWidth(), 0);
                    g.drawLine(c.getWidth()-1, 0, c.getWidth()-1, c.getHeight());
                    g.drawLine(0, c.getHeight()-1, c.getWidth(), c.getHeight()-1);
                }

                @Override
                public Insets getBorderInsets(final Component c) {
                    return new Insets(1, 0, 1, 1);
                }
            });
        }
        return scrollPane;
    }
    
    private class StepHeadingFilter implements Predicate<LogMessage> {
        public boolean accept(LogMessage message) {
            // Rejects output-type lines whose trimmed text starts with the step heading marker, so
            // "  ============= Step 2" is hidden. Messages of any other type always pass.
            return !(message.getType() == LogMessageType.OUTPUT && message.getLine().trim().startsWith("============= Step"));
        }
    }
}
