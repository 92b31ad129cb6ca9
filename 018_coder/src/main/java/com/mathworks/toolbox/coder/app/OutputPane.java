/*
 * Hosts the output area of the code-generation tool: a lazily created tabbed pane holding a log
 * tab per mapped task key, an error-table tab per task that reported errors, and one
 * potential-differences tab. A strip at the right of the tabs shows a busy indicator, the current
 * command, a cancel or retry button and an optional workflow help button. runWithLog creates the
 * log for a key on first use, routes the process output into it, blocks the popup menu and adds a
 * monitor whose cleanup restores the strip only while that process is still current. showErrors
 * and clearErrorByKey keep three maps (task key to error-tab key, error-tab keys, error lists) in
 * step and pass the visible errors to an ErrorViewer. Process monitor callbacks post their UI
 * changes to the event dispatch thread.
 */
package com.mathworks.toolbox.coder.app;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.engine.DeploymentProcessAdapter;
import com.mathworks.project.impl.logui.BufferedLogSource;
import com.mathworks.project.impl.logui.LogMessage;
import com.mathworks.project.impl.logui.LogMessageType;
import com.mathworks.toolbox.coder.app.ide.EditorView;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.model.CodegenMessage;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.proj.logui.BuildProgressTextArea;
import com.mathworks.toolbox.coder.proj.logui.SectionedLogDisplay;
import com.mathworks.toolbox.coder.proj.workflowui.WorkflowDialog;
import com.mathworks.toolbox.coder.web.embed.WidgetFactory;
import com.mathworks.toolbox.coder.wfa.core.DescriptionLabel;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.toolbox.coder.widgets.Widgets;
import com.mathworks.util.Holder;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;
import com.mathworks.widgets.BusyAffordance;
import com.mathworks.widgets.HyperlinkTextLabel;
import com.mathworks.widgets.LightButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tabbed output pane for code-generation results.
 */
public class OutputPane implements TabbedOutputContext {

    /**
     * Supplies the block that runWithLog holds while a logged process runs; cleanup disposes it.
     */
    private final PopupBarManager fPopupBar;
    /**
     * Receives the errors eligible for navigation and the error clicked in a table; it is cleared
     * whenever an error tab is cleared.
     */
    private final ErrorViewer fErrorViewer;
    /**
     * Told which message is selected in the potential-differences table.
     */
    private final CodegenMessageViewer fMessageViewer;
    /**
     * Run once on the new tabbed pane in initializeTabbedPane, before all of its tabs are hidden.
     */
    private final ParameterRunnable<TabbedPane> fInitializer;
    /**
     * Root component: holds either the tabbed pane or a single banner, and its doLayout sizes
     * whichever is present.
     */
    private final MJPanel fComponent;

    /**
     * Null-layout strip handed to the tabbed pane. Its doLayout places children right to left by
     * identity, so the order in which they are added does not matter.
     */
    private final MJPanel fTaskProgressPanel;
    private final MJLabel fTaskLabel;
    /**
     * Error-tab keys now present; the tab change listener checks it to decide whether the
     * selection is an error table.
     */
    private final Set<String> fErrorTabs;
    /**
     * Maps a mapped task key to its error-tab key, for example build to build-errors.
     */
    private final Map<String, String> fErrorTabsByTask;
    /**
     * Errors shown in each error tab, keyed by error-tab key; hasBuildErrors reads the
     * build-errors entry.
     */
    private final Map<String, List<BuildError>> fErrorsByErrorKey;
    private final BusyAffordance fBusyAffordance;
    /**
     * Shown while a logged process runs; pressing it cancels fCurrentProcess.
     */
    private final MJButton fCancelButton;
    /**
     * Shown after a logged run fails or is canceled with a retry action given, or by
     * showCustomAction; it runs fCurrentRetry.
     */
    private final MJButton fRetryButton;

    /**
     * Notified when a logged command starts, when a run ends, and when an unlogged run finishes
     * with no logged process current.
     */
    private final MulticastChangeListener fChangeListeners;
    private final List<TaskListener> fTaskListeners;
    /**
     * TaskInfo per mapped key; when present, its names replace the tab names passed to runWithLog
     * and showErrors.
     */
    private final Map<String, TaskInfo> fTaskInfos;
    /**
     * Section heading colors, looked up by the nominal key first and then by the mapped key.
     */
    private final Map<String, Color> fTaskColors;

    /**
     * When true, the root draws a one-pixel gray line on its left, and log scroll panes draw top,
     * right and bottom lines to match.
     */
    private final boolean fUseBorder;
    private JComponent fWorkflowHelpButton;

    /**
     * Null until initializeTabbedPane runs.
     */
    private TabbedPane fTabbedPane;
    /**
     * Log display per mapped key, paired with fLogSources. Both maps are created together with the
     * tabbed pane, so methods that read them expect it to exist.
     */
    private Map<String, SectionedLogDisplay> fLogs;
    private Map<String, BufferedLogSource> fLogSources;

    private ParameterRunnable<BuildErrorTable> fErrorTableConfigurator;
    /**
     * Read by initializeLog; when null, each log is a plain BuildProgressTextArea.
     */
    private WidgetFactory fLogFactory;
    /**
     * Log whose section was begun by the last commandStarted; cleanup ends that section and then
     * clears this field.
     */
    private SectionedLogDisplay fOpenLog;

    /**
     * Together with fAutoShowWarnings, decides in showErrors whether the first error row is opened
     * automatically.
     */
    private boolean fAutoShowFirstError = true;
    /**
     * When false, showErrors makes a new error tab visible without taking the selection away from
     * the current tab.
     */
    private boolean fAutoSelectErrorTab = true;
    private boolean fAutoShowWarnings = false;

    /**
     * Action behind the retry button. While it is non-null, showErrorMessage returns early.
     */
    private Runnable fCurrentRetry;
    /**
     * Logged process now running, or null when idle. It is volatile because the cancel button and
     * process callbacks read it; cleanup tears down state only while it still equals the finishing
     * process.
     */
    private volatile DeploymentProcess fCurrentProcess;

    /**
     * Log key of the main build task; its error-tab key is BUILD_ERRORS_KEY.
     */
    public static final String BUILD_TASK_KEY = "build";
    /**
     * Equals taskKeyToErrorKey(BUILD_TASK_KEY), and is the only error list that hasBuildErrors
     * inspects.
     */
    public static final String BUILD_ERRORS_KEY = "build-errors";
    /**
     * Fixed key of the single potential-differences tab; showCodegenMessages replaces that tab and
     * runWithLog removes it.
     */
    public static final String POTENTIAL_DIFFERENCES = "potential-differences";
    public static final String OUTPUT_TAB_KEY = "output";

    /**
     * Create a new output pane.
     *
     * @param popupBar    popup manager for blocking use of menu items while we're busy
     * @param view        editor view in which we're being displayed
     * @param useBorder   {@code true} if we should always display a border on the left side
     * @param initializer initializes the tabbed pane when it is first displayed
     * @param showError   called when an error should be shown
     */
    public OutputPane(PopupBarManager popupBar,
                      final EditorView view,
                      boolean useBorder,
                      ParameterRunnable<TabbedPane> initializer,
                      final ParameterRunnable<ErrorContext> showError) {
        // Adapts the editor view to ErrorViewer. Clearing pushes an empty list rather than null
        // into the view, setting pushes the given list, and a clicked error is wrapped together
        // with its table in an ErrorContext for showError.
        this(popupBar, new ErrorViewer() {
                 public void clearAll() {
                     view.setBuildErrors(new LinkedList<>(), false);
                 }

                 public void setShowableErrors(List<BuildError> toShow) {
                     view.setBuildErrors(toShow, false);
                 }

                 public void showError(final BuildError error,
                                       final BuildErrorTable table) {
                     // Wraps the error and its table so the callback gets both through one
                     // ErrorContext.
                     showError.run(new ErrorContext() {
                         public BuildError getError() {
                             return error;
                         }

                         public BuildErrorTable getErrorTable() {
                             return table;
                         }
                     });
                 }
             },
             null,
             useBorder,
             initializer);
    }

    /**
     * Create a new output pane.
     *
     * @param popupBar    popup manager for blocking use of menu items while we're busy
     * @param errorViewer the component in which to display errors through
     *                    an abstraction.
     * @param useBorder   {@code true} if we should always display a border on the left side
     * @param initializer initializes the tabbed pane when it is first displayed
     */
    public OutputPane(PopupBarManager popupBar,
                      final ErrorViewer errorViewer,
                      boolean useBorder,
                      ParameterRunnable<TabbedPane> initializer) {
        // Supplies a message viewer that ignores selections, for callers with no place to show
        // codegen messages.
        this(popupBar, errorViewer, new CodegenMessageViewer() {
            public void showMessage(CodegenMessage message) {
            }
        }, useBorder, initializer);
    }

    /**
     * Stores the collaborators and builds the Swing parts of the strip; the tabbed pane, logs and
     * log sources are created later, by initializeTabbedPane.
     */
    public OutputPane(PopupBarManager popupBar,
                      final ErrorViewer errorViewer,
                      final CodegenMessageViewer messageViewer,
                      boolean useBorder,
                      ParameterRunnable<TabbedPane> initializer) {
        fPopupBar = popupBar;
        fErrorViewer = errorViewer;
        fMessageViewer = messageViewer;
        fInitializer = initializer;
        fErrorTabs = new HashSet<>();
        fErrorTabsByTask = new HashMap<>();
        fErrorsByErrorKey = new HashMap<>();

        fUseBorder = useBorder;
        fChangeListeners = new MulticastChangeListener();
        fTaskListeners = new ArrayList<>();
        fTaskInfos = new HashMap<>();
        fTaskColors = new HashMap<>();

        // Places children by hand because initializeTabbedPane sets a null layout. The tabbed pane
        // starts at the border's left inset so the one-pixel line stays visible; a banner, the
        // only child after showBanner, fills the whole panel.
        fComponent = new MJPanel() {
            public void doLayout() {
                super.doLayout();

                // The parent check tells the tabbed pane apart from a banner shown in its place.
                if (fTabbedPane != null && fTabbedPane.getComponent().getParent() == this) {
                    int x = 0;
                    if (getBorder() != null) {
                        x = getBorder().getBorderInsets(this).left;
                    }
                    fTabbedPane.getComponent().setBounds(x, 0, getWidth(), getHeight());
                } else if (getComponents().length == 1) {
                    getComponents()[0].setBounds(0, 0, getWidth(), getHeight());
                }
            }
        };
        if (fUseBorder) {
            // Draws one gray line down the left edge; the left inset of 1 reserves that pixel
            // column.
            fComponent.setBorder(new Border() {
                public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                    g.setColor(new Color(160, 160, 160));
                    g.drawLine(0, 0, 0, c.getHeight());
                }

                public Insets getBorderInsets(Component c) {
                    return new Insets(0, 1, 0, 0);
                }

                public boolean isBorderOpaque() {
                    return true;
                }
            });
        }

        fBusyAffordance = GuiDefaults.getBusyAffordance();
        fTaskLabel = new MJLabel();
        fTaskProgressPanel = new MJPanel() {
            private static final int SPACING = 6;

            public void doLayout() {
                super.doLayout();

                // The cursor x starts 3 pixels from the right edge and moves left past each placed
                // child plus SPACING. On a 300-pixel strip with a 20-pixel help button, the button
                // covers 277 to 297 and the next child ends at 271.
                int x = getWidth() - 3;

                // Position the workflow help button.
                if (fWorkflowHelpButton != null) {
                    Dimension prefSize = fWorkflowHelpButton.getPreferredSize();
                    // Centered vertically, with the height capped at the panel height minus one.
                    fWorkflowHelpButton.setBounds(x - prefSize.width,
                            getHeight() / 2 - prefSize.height / 2,
                            prefSize.width,
                            Math.min(getHeight() - 1, prefSize.height));
                    x -= prefSize.width + SPACING;
                }

                // Position the cancel/retry button.
                JButton button = null;
                // Cancel and retry share one slot; if both were present, cancel would be placed.
                if (fCancelButton.getParent() == this) {
                    button = fCancelButton;
                } else if (fRetryButton.getParent() == this) {
                    button = fRetryButton;
                }
                if (button != null) {
                    Dimension prefSize = button.getPreferredSize();
                    x -= prefSize.width;
                    button.setBounds(x,
                            getHeight() / 2 - prefSize.height / 2 - 1,
                            prefSize.width,
                            prefSize.height);
                    x -= SPACING;
                }

                // Position the task title label.
                if (fTaskLabel.getParent() == this) {
                    Dimension prefSize = fTaskLabel.getPreferredSize();
                    x -= prefSize.width;
                    fTaskLabel.setBounds(x,
                            getHeight() / 2 - prefSize.height / 2 - 1,
                            prefSize.width,
                            prefSize.height);
                    x -= SPACING;
                }

                // Position the busy affordance.
                if (fBusyAffordance.getComponent().getParent() == this) {
                    Dimension prefSize = fBusyAffordance.getComponent().getPreferredSize();
                    x -= prefSize.width;
                    fBusyAffordance.getComponent().setBounds(x,
                            getHeight() / 2 - prefSize.height / 2 - 1,
                            prefSize.width,
                            prefSize.height);
                    x -= SPACING;
                }
            }

            // Width is a leading SPACING plus each child's width and a trailing SPACING, so
            // children 20 and 50 wide give 6 + 26 + 56 = 88. Height is at least the tab height so
            // the strip lines up with the tabs; because it reads fTabbedPane, it must not be asked
            // for before initializeTabbedPane has run.
            public Dimension getPreferredSize() {
                Dimension size = new Dimension();
                size.width = SPACING;
                for (Component child : getComponents()) {
                    Dimension childSize = child.getPreferredSize();
                    size.width += childSize.width + SPACING;
                    size.height = Math.max(size.height, childSize.height);
                }
                size.height = Math.max(fTabbedPane.getTabHeight(), size.height);
                return size;
            }
        };
        // With a null layout, placement comes entirely from doLayout above.
        fTaskProgressPanel.setLayout(null);
        // On the Mac a standard button with the roundRect style is used; elsewhere a LightButton
        // is made 3 pixels taller than its natural height.
        if (PlatformInfo.isMacintosh()) {
            fCancelButton = new MJButton(BuiltInResources.getString("button.cancel"));
            fCancelButton.putClientProperty("JButton.buttonType", "roundRect");
        } else {
            fCancelButton = new LightButton(BuiltInResources.getString("button.cancel")) {
                public Dimension getPreferredSize() {
                    return new Dimension((int) super.getPreferredSize().getWidth(),
                            (int) super.getPreferredSize().getHeight() + 3);
                }
            };
        }
        fCancelButton.setName("f2f.button.cancel");
        fCancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Reads the volatile field once into a local so the null check and the cancel call
                // see the same process.
                DeploymentProcess process = fCurrentProcess;
                if (process != null) {
                    process.cancel();
                }
            }
        });
        if (PlatformInfo.isMacintosh()) {
            // The Mac retry button takes its height from a fixed LightButton prototype plus 3, so
            // the height does not change with the retry label text.
            final LightButton prototype = new LightButton(BuiltInResources.getString("button.cancel"));
            fRetryButton = new MJButton() {
                public Dimension getPreferredSize() {
                    return new Dimension((int) super.getPreferredSize().getWidth(),
                            (int) prototype.getPreferredSize().getHeight() + 3);
                }
            };
            fRetryButton.putClientProperty("JButton.buttonType", "roundRect");
        } else {
            fRetryButton = new LightButton() {
                public Dimension getPreferredSize() {
                    return new Dimension((int) super.getPreferredSize().getWidth(),
                            (int) super.getPreferredSize().getHeight() + 3);
                }
            };
        }
        fRetryButton.setName("f2f.button.retry");
        fRetryButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Does nothing when no retry action is set, for example after reset or at the
                // start of runWithLog.
                if (fCurrentRetry != null) {
                    fCurrentRetry.run();
                }
            }
        });
    }

    /**
     * Wrap the {@code BuildErrorTable} in a component for display, allowing
     * subclasses to add information related to the error table.
     *
     * @param errorTable to wrap
     * @return table wrapped in an appropriate UI element.
     */
    @NotNull
    protected JComponent wrapBuildErrorTable(final BuildErrorTable errorTable) {
        // Default wrapping returns the table's own component; overrides may add surrounding
        // content.
        return errorTable.getComponent();
    }

    /**
     * Get the key of the specified given task or log.  Subclasses can override this
     * method to allow multiple keys to map onto the same hosted log, task, or error
     * table.
     *
     * @param key the key to map
     * @return the mapped key.  If {@code null}, the key is unmapped.
     */
    @NotNull
    protected String getMappedLogKey(@NotNull String key) {
        // Identity by default. getLogWidget and activateTab still fall back to the original key if
        // an override returns null.
        return key;
    }

    //========================================================================
    // TabbedOutputContext Implementation
    //========================================================================

    @Override
    public void nap() {
        // Logs exist only after initializeTabbedPane, so nap and wake do nothing before then.
        if (fLogs != null) {
            for (SectionedLogDisplay log : fLogs.values()) {
                log.nap();
            }
        }
    }

    @Override
    public void wake() {
        if (fLogs != null) {
            for (SectionedLogDisplay log : fLogs.values()) {
                log.wake();
            }
        }
    }

    /**
     * Creates the tabbed pane on first request, running the initializer at that moment.
     */
    public TabbedPane getTabbedPane() {
        if (fTabbedPane == null) {
            initializeTabbedPane();
        }
        return fTabbedPane;
    }

    /**
     * Keyed by mapped key, since runWithLog and showErrors look the entry up after mapping; a null
     * info removes it so the passed names apply again.
     */
    public void setLogInfo(@NotNull String key, @Nullable TaskInfo info) {
        if (info != null) {
            fTaskInfos.put(key, info);
        } else {
            fTaskInfos.remove(key);
        }
    }

    @Override
    public void setTaskColor(@NotNull String key, @Nullable Color color) {
        // A null color removes the entry, falling back to GuiDefaults.CODER_TASK_COLOR unless the
        // other key form still has a color.
        if (color != null) {
            fTaskColors.put(key, color);
        } else {
            fTaskColors.remove(key);
        }
    }

    /**
     * Specify a factory that can create new log display widgets.
     *
     * @param factory factory that can create new log display widgets (possibly {@code null})
     */
    public void setLogFactory(@Nullable WidgetFactory factory) {
        // Consulted only when a log is first created in initializeLog, so existing logs keep their
        // widget type.
        fLogFactory = factory;
    }

    /**
     * Uses ERROR as the threshold: true only when the build error list holds an entry at or above
     * it.
     */
    public boolean hasBuildErrors() {
        return hasBuildErrors(BuildErrorSeverity.ERROR);
    }

    /**
     * Looks only at the list stored under BUILD_ERRORS_KEY, so errors of other tasks do not count.
     * The list is copied before filtering, leaving the stored list shown in the tab untouched. An
     * error is dropped when the threshold compares greater than its severity in enum order, so
     * entries ordered at or after the threshold remain; a null threshold means INFO. Returns false
     * when no build errors are stored or all were filtered out.
     */
    public boolean hasBuildErrors(@Nullable BuildErrorSeverity severity) {
        if (severity == null) {
            severity = BuildErrorSeverity.INFO;
        }

        List<BuildError> errors = fErrorsByErrorKey.get(BUILD_ERRORS_KEY);
        if (errors != null) {
            errors = new LinkedList<>(errors);
            for (Iterator<BuildError> iter = errors.iterator(); iter.hasNext(); ) {
                BuildError error = iter.next();
                if (severity.compareTo(error.getSeverity()) > 0) {
                    iter.remove();
                }
            }
        }

        return errors != null && !errors.isEmpty();
    }

    public DeploymentProcess getCurrentProcess() {
        return fCurrentProcess;
    }

    /**
     * Return the panel in which all of our output content appears.
     *
     * @return output panel
     */
    public JComponent getComponent() {
        return fComponent;
    }

    /**
     * Add a listener to be notified whenever output changes.
     *
     * @param listener change listener to add
     */
    public void addChangeListener(ChangeListener listener) {
        fChangeListeners.addChangeListener(listener);
    }

    /**
     * Remove a change listener.
     *
     * @param listener change listener to remove
     * @see #addChangeListener
     */
    public void removeChangeListener(ChangeListener listener) {
        fChangeListeners.removeChangeListener(listener);
    }

    /**
     * Add a listener to be notified whenever a task is started, canceled,
     * succeeds, or fails.
     *
     * @param listener listener for task lifecycle events
     * @see #removeTaskListener
     */
    public void addTaskListener(TaskListener listener) {
        fTaskListeners.add(listener);
    }

    /**
     * Remove a task listener.
     *
     * @param listener listener for task lifecycle events
     * @see #addTaskListener
     */
    public void removeTaskListener(TaskListener listener) {
        fTaskListeners.remove(listener);
    }

    /**
     * Set a hook that can configure any {@code BuildErrorTable} that we create.
     *
     * @param configurator hook that can configure any {@code BuildErrorTable} that we create
     */
    public void setErrorTableConfigurator(@Nullable ParameterRunnable<BuildErrorTable> configurator) {
        fErrorTableConfigurator = configurator;
    }

    /**
     * Show or hide the button that opens the workflow dialog.
     *
     * @param visible {@code true} if the help button should be visible
     */
    public void setWorkflowHelpButtonVisible(boolean visible) {
        // The button is created once and kept while visible; clearTaskProgressPanel adds it back
        // after every clear so it survives task changes.
        if (visible && fWorkflowHelpButton == null) {
            fWorkflowHelpButton = WorkflowDialog.createHelpButton();
            fTaskProgressPanel.add(fWorkflowHelpButton);
        } else if (!visible && fWorkflowHelpButton != null) {
            fTaskProgressPanel.remove(fWorkflowHelpButton);
            fWorkflowHelpButton = null;
        }
        fTaskProgressPanel.revalidate();
        fTaskProgressPanel.repaint();
    }

    /**
     * Dispose of any resources consumed by our output tabs.
     */
    public void dispose() {
        // Each log is disposed before the map is emptied, then each recorded error tab is removed
        // and its table disposed.
        if (fLogs != null) {
            for (SectionedLogDisplay log : fLogs.values()) {
                log.dispose();
            }
            fLogs.clear();
        }

        for (Iterator<String> iter = fErrorTabsByTask.values().iterator(); iter.hasNext(); ) {
            String errorKey = iter.next();
            removeErrorTableTab(errorKey);
        }
    }

    /**
     * removeTab returns the removed components. Each wrapper carries the table under the
     * BuildErrorTable class-name client property, copied there in showErrors, so the table can be
     * disposed even when a header panel wraps it.
     */
    private void removeErrorTableTab(String errorKey) {
        for (Component removed : fTabbedPane.removeTab(errorKey)) {
            BuildErrorTable table = (BuildErrorTable) ((JComponent) removed).getClientProperty(BuildErrorTable.class.getName());
            if (table != null) {
                table.dispose();
            }
        }
    }

    /**
     * Reset ourselves, cancelling any active process and clearing out
     * any hosted logs.
     */
    public void reset() {
        // Dropping the retry action first keeps the retry button from running anything after
        // reset.
        fCurrentRetry = null;
        // The process stays current until its own cleanup runs, so that cleanup releases the
        // popup block and ends the open log section.
        DeploymentProcess process = fCurrentProcess;
        if (process != null) {
            process.cancel();
        }
        // Leaves only the help button, if any, in the strip.
        clearTaskProgressPanel();
        fTaskProgressPanel.revalidate();
        fTaskProgressPanel.repaint();

        // Requires the tabbed pane to have been initialized, since fLogs and fLogSources are
        // created there.
        for (SectionedLogDisplay log : fLogs.values()) {
            log.dispose();
        }
        fLogs.clear();
        fLogSources.clear();
    }

    @Override
    public void runWithoutLog(final DeploymentProcess process) {
        // Display the busy affordance.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // No cancel button: this path never sets fCurrentProcess, so the cancel action
                // would have nothing to cancel.
                showTask(false);
            }
        });

        // When the process finishes, reset to its initial state.
        process.addMonitor(new DeploymentProcessAdapter() {
            public void finished() {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        // Tidies the strip only when no logged process is current; if a logged run
                        // started meanwhile, the strip belongs to it and its own cleanup will
                        // clear it.
                        if (fCurrentProcess == null) {
                            fBusyAffordance.stop();
                            clearTaskProgressPanel();
                            fTaskProgressPanel.revalidate();
                            fTaskProgressPanel.repaint();
                            fChangeListeners.stateChanged(new ChangeEvent(OutputPane.this));
                        }
                    }
                });
            }

            // Failure and cancellation end the same way as success.
            public void failed() {
                finished();
            }

            public void canceled() {
                finished();
            }

            public void commandStarted(final String command) {
                // Shows the running command next to the busy indicator.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        fTaskLabel.setText(command);
                    }
                });
            }
        });

        // Kick off the process.
        process.start();
    }

    /**
     * Return the log widget associated with the given key, after mapping the key.
     *
     * @param key key that is associated with the widget we want to get
     */
    @Override
    @Nullable
    public SectionedLogDisplay getLogWidget(String key) {
        // Looks up by the mapped key, falling back to the given key if the mapping returns null.
        // Expects fLogs to exist, meaning initializeTabbedPane has run.
        String mappedKey = getMappedLogKey(key);
        return fLogs.get(mappedKey != null ? mappedKey : key);
    }

    @Override
    public void runWithLog(String key, String name, DeploymentProcess process) {
        // Passes no retry action, so a failed or canceled run shows no retry button.
        runWithLog(key, name, process, null, null);
    }

    @Override
    public void runWithLog(final String nominalKey,
                           final String name,
                           final DeploymentProcess process,
                           @Nullable final Runnable retry,
                           @Nullable final String retryLabel) {
        // A new run discards any retry left from the previous one, which also makes isRetryShowing
        // false.
        fCurrentRetry = null;
        // Logs, tabs, error tabs and TaskInfo use the mapped key; task listeners and the first
        // color lookup get the nominal key.
        final String key = getMappedLogKey(nominalKey);
        // The log and its tab are created only the first time a mapped key runs; later runs reuse
        // them and add new sections.
        if (fLogs == null || !fLogs.containsKey(key)) {
            initializeTabbedPane();
            initializeLog(key);
            SectionedLogDisplay newDisplay = fLogs.get(key);
            JComponent logComponent;
            // The built-in text area is put in a scroll pane; a widget from the factory is added
            // as it is.
            if (newDisplay instanceof BuildProgressTextArea) {
                logComponent = createScrollPane(newDisplay.getComponent());
            } else {
                logComponent = newDisplay.getComponent();
            }
            // The tab title comes from TaskInfo when one is registered for the mapped key,
            // otherwise from name.
            fTabbedPane.addTab(key, fTaskInfos.containsKey(key) ? fTaskInfos.get(key).getLogTabName() : name, logComponent);
        }
        final SectionedLogDisplay log = fLogs.get(key);

        // Clear out any stale error tables.
        clearErrorByKey(key);
        // Before this, the previous run's error tab for the key is removed and the viewer cleared,
        // so old errors do not sit beside the new log; any potential-differences tab is also
        // removed.
        clearCodegenMessages();

        // Block the menu while this process is running.
        final PopupBarManager.Block popupBlock = fPopupBar.block();

        // Kick off the process.
        fLogSources.get(key).setProcess(process);
        // The log source was bound to this log in initializeLog, so the process output reaches the
        // tab through the step-heading filter. The log tab is then selected and the strip shows a
        // cancelable task.
        fTabbedPane.select(key);
        showTask(true);
        // Set before the monitor is added and before start, so cleanup's identity check matches
        // this process; the popup block taken above is disposed only by cleanup while this process
        // is still current.
        fCurrentProcess = process;

        // On completion, allow another build to run.  If the build fails or is canceled,
        // show the retry button when a retry action was given.
        process.addMonitor(new DeploymentProcessAdapter() {
            // Success cleans up first, then tells listeners using the nominal key.
            public void finished() {
                cleanup();
                fireTaskSucceeded(nominalKey);
            }

            // Each command opens a new log section with a timestamped heading; its color comes
            // from the nominal key, then the mapped key, then the default.
            public void commandStarted(final String command) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        Color color;
                        if (fTaskColors.containsKey(nominalKey)) {
                            color = fTaskColors.get(nominalKey);
                        } else if (fTaskColors.containsKey(key)) {
                            color = fTaskColors.get(key);
                        } else {
                            color = GuiDefaults.CODER_TASK_COLOR;
                        }
                        log.beginSection(GuiDefaults.appendTimestampToLogHeading(name), color);
                        // Remembered so cleanup can close this section when the process ends.
                        fOpenLog = log;
                    }
                });
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        fChangeListeners.stateChanged(new ChangeEvent(this));
                        fTaskLabel.setText(command);
                    }
                });
            }

            // A retry button appears only when the caller supplied a retry action; listeners
            // receive the nominal key.
            public void failed() {
                cleanup();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        fChangeListeners.stateChanged(new ChangeEvent(this));
                        if (retry != null) {
                            showRetry(retry, retryLabel);
                        }
                        fireTaskFailed(nominalKey);
                    }
                });
            }

            // Runs on the event dispatch thread; cleanup, the optional retry button and the cancel
            // event follow in that order.
            public void canceled() {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        cleanup();
                        if (retry != null) {
                            showRetry(retry, retryLabel);
                        }
                        fireTaskCanceled(nominalKey);
                    }
                });
            }

            /**
             * Restore ourselves to our initial state, now that our process has finished executing.
             */
            private void cleanup() {
                // Acts only if the finishing process is still current, so a late callback from an
                // old process cannot clear the strip, popup block or open section of a newer run.
                // reset depends on this: it cancels without clearing fCurrentProcess, so this code
                // still runs, releases the block and ends the section.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        if (fCurrentProcess == process) {
                            popupBlock.dispose();
                            fCurrentProcess = null;
                            fBusyAffordance.stop();
                            clearTaskProgressPanel();
                            fTaskProgressPanel.revalidate();
                            fTaskProgressPanel.repaint();
                            fChangeListeners.stateChanged(new ChangeEvent(OutputPane.this));
                            if (fOpenLog != null) {
                                fOpenLog.endSection();
                                fOpenLog = null;
                            }
                        }
                    }
                });
            }
        });

        fireTaskStarted(nominalKey);
        process.start();
    }

    /**
     * The retry action must be set and the button must sit in a container; hideCustomAction
     * removes the button and so makes this false.
     */
    public boolean isRetryShowing() {
        return fCurrentRetry != null && fRetryButton.getParent() != null;
    }

    public boolean isRunningTask() {
        return fCurrentProcess != null;
    }

    /**
     * Creates the tabbed pane first if needed, so it can be called before any task has run.
     */
    public void setTabVisible(String key, boolean visible) {
        initializeTabbedPane();
        fTabbedPane.setVisible(key, visible);
    }

    public boolean isAutoSelectErrorTab() {
        return fAutoSelectErrorTab;
    }

    public void setAutoSelectErrorTab(boolean value) {
        fAutoSelectErrorTab = value;
    }

    @Override
    public void activateTab(String key) {
        // A key that already names a tab is used directly; only unknown keys go through
        // getMappedLogKey, with the raw key as fallback when that returns null.
        String mappedKey = key;
        if (!fTabbedPane.getKeys().contains(key)) {
            mappedKey = getMappedLogKey(key);
        }
        fTabbedPane.select(mappedKey != null ? mappedKey : key);
    }

    //========================================================================
    // Banner Support
    //========================================================================

    /**
     * Show a banner in place of the output tabs.
     *
     * @param banner banner component to show
     */
    public void showBanner(Component banner) {
        // Takes the tabbed pane out of the root; the root's doLayout then stretches the banner,
        // its only child, over the whole area.
        fComponent.removeAll();
        fComponent.add(banner);
        fComponent.revalidate();
        fComponent.repaint();
    }

    /**
     * Clear any currently-displayed banner from our output area.
     */
    public void clearBanner() {
        // Puts the tabbed pane back if it was created; before then the root is left empty.
        fComponent.removeAll();
        if (fTabbedPane != null) {
            fComponent.add(fTabbedPane.getComponent());
        }
        fComponent.revalidate();
        fComponent.repaint();
    }

    /**
     * Show an error message in the task progress area, or clear it if the message is {@code null}.
     * Does nothing while a task is running or a retry is offered.
     *
     * @param message message to show
     */
    public void showErrorMessage(String message) {
        // An error message never replaces a running task or a pending retry in the strip.
        if (fCurrentProcess != null || fCurrentRetry != null) {
            return;
        }

        // A null message clears the label and leaves only the help button in the strip.
        if (message == null) {
            fTaskLabel.setText("");
            fTaskLabel.setForeground(Color.BLACK);
            clearTaskProgressPanel();
            fTaskProgressPanel.revalidate();
            fTaskProgressPanel.repaint();
        } else {
            fTaskLabel.setText(message);
            // Dark red text; showTask resets the color to black when the next task starts.
            fTaskLabel.setForeground(new Color(170, 0, 0));
            clearTaskProgressPanel();
            fTaskProgressPanel.add(fTaskLabel);
            fTaskProgressPanel.revalidate();
            fTaskProgressPanel.repaint();
        }
    }

    /**
     * Builds a BuildErrorTable for the errors and puts it in a tab whose key is derived from the
     * mapped task key, replacing any earlier error tab for that task, then records it in all three
     * error maps.
     */
    @Override
    public void showErrors(String task,
                           @Deprecated String logName,
                           String errorTabName,
                           boolean cancelled,
                           Component header,
                           List<BuildError> errors,
                           boolean maySuppressExceptions) {
        initializeTabbedPane();

        // Add a tab for the build error table.
        final String taskKey = getMappedLogKey(task);

        // A task mapped to build gets the tab key build-errors, which is the key hasBuildErrors
        // reads.
        final String errorKey = taskKeyToErrorKey(taskKey);
        // A registered TaskInfo overrides errorTabName; logName is not read.
        if (fTaskInfos.containsKey(taskKey)) {
            errorTabName = fTaskInfos.get(taskKey).getErrorTabName();
        }

        // The holder lets the click callback reach the table it is passed into: the callback is
        // created before the table exists and reads the table from the holder when a row is
        // clicked.
        final Holder<BuildErrorTable> table = new Holder<>();
        table.set(new BuildErrorTable(errors, new ParameterRunnable<BuildError>() {
            public void run(BuildError error) {
                fErrorViewer.showError(error, table.get());
            }
        }));
        // Lets the owner adjust every new table before it is wrapped and shown.
        if (fErrorTableConfigurator != null) {
            fErrorTableConfigurator.run(table.get());
        }

        JComponent errorTableWrapper;
        // With a header, the header sits above the wrapped table in a border layout.
        if (header != null) {
            errorTableWrapper = new MJPanel(new BorderLayout(0, 0));
            errorTableWrapper.add(header, BorderLayout.NORTH);
            errorTableWrapper.add(wrapBuildErrorTable(table.get()), BorderLayout.CENTER);
        } else {
            errorTableWrapper = wrapBuildErrorTable(table.get());
        }
        // Copies the table's marker client property onto the outermost component, because
        // removeErrorTableTab finds the table through the tab's component.
        errorTableWrapper.putClientProperty(BuildErrorTable.class.getName(),
                table.get().getComponent().getClientProperty(BuildErrorTable.class.getName()));

        // Remembered before the old tab goes and the new one arrives, so the selection can be
        // restored when auto-select is off.
        String currentTab = fTabbedPane.getSelectedKey();
        clearErrorByKey(taskKey);
        fTabbedPane.addTab(errorKey, errorTabName, errorTableWrapper);
        // Stored by error-tab key so the tab change listener and hasBuildErrors can find this list
        // again.
        fErrorsByErrorKey.put(errorKey, errors);

        // Show the new error table by default.
        fErrorViewer.setShowableErrors(errors);
        // The viewer first receives this list as the navigable set. Then, with auto-select on, the
        // error tab takes the selection; otherwise it is only made visible and the earlier tab is
        // selected again.
        if (isAutoSelectErrorTab()) {
            fTabbedPane.select(errorKey);
        } else {
            fTabbedPane.setVisible(errorKey, true);
            if (currentTab != null) {
                fTabbedPane.select(currentTab);
            }
        }
        fErrorTabsByTask.put(taskKey, errorKey);
        fErrorTabs.add(errorKey);
        // Opening the first error needs maySuppressExceptions, the auto-show flag, and either
        // warnings allowed or at least one real error in the list; cancelled is handed to
        // showFirstError.
        if (maySuppressExceptions) {
            if (isAutoShowFirstError() && (isAutoShowWarnings() || Utilities.isContainsErrors(errors))) {
                table.get().showFirstError(cancelled);
            }
        }
    }

    @Override
    public void showCodegenMessages(String id, String text, String name, List<? extends CodegenMessage> messages) {
        initializeTabbedPane();
        JComponent messageComponent = new MJPanel(new BorderLayout());

        // Picks the resource key for the banner text by whether there are any messages.
        String message = messages.isEmpty() ? "wfa.tab.noPotentialDifferences.description" : "wfa.tab.potentialDifferences.description";
        DescriptionLabel description = new DescriptionLabel(CoderResources.getString(message), "potentialDifferences.banner.label",
                new HyperlinkTextLabel.HyperlinkHandler() {
                    // Ignores the link text and always opens the same help topic.
                    public void processHyperlink(final String s) {
                        MLHelpServices.displayTopic(MLHelpServices.getMapfileName("coder", "helptargets"),
                                "msginfo_Coder_reportGen_potentialDifferencesBannerText");
                    }
                });
        description.getComponent().setBackground(new Color(203, 234, 255));
        description.getComponent().setOpaque(true);
        description.getComponent().setBorder(new EmptyBorder(5, 5, 5, 5));
        messageComponent.add(description.getComponent(), BorderLayout.NORTH);

        if (!messages.isEmpty()) {
            Icon icon = BuildErrorSeverity.INFO.getIcon();

            // Each row holds the shared icon in column 0 and the message object itself in column
            // 1, which getCellText and the selection hook cast back to CodegenMessage.
            Object[][] data = new Object[messages.size()][2];
            for (int i = 0; i < messages.size(); i++) {
                data[i][0] = icon;
                data[i][1] = messages.get(i);
            }

            DefaultTableModel model = new DefaultTableModel(data, new String[]{
                    "", CoderResources.getString("messageTable.column.message")}) {
                // No cell can be edited, so clicks only select.
                public boolean isCellEditable(int i, int i1) {
                    return false;
                }
            };

            final JTable table = new MessageTable(model, 1) {
                @Override
                public String getCellText(int row, int column) {
                    return ((CodegenMessage) getValueAt(row, column)).getText();
                }

                // Declaring ImageIcon for column 0 makes the table render the icon as an image.
                public Class<?> getColumnClass(int columnIndex) {
                    if (columnIndex == 0) {
                        return ImageIcon.class;
                    } else {
                        return CodegenMessage.class;
                    }
                }
            };

            TableColumnModel colModel = table.getColumnModel();
            // Column widths of 10 and 600 are scaled for screen DPI.
            colModel.getColumn(0).setPreferredWidth(GuiUtils.scaleForDPI(10));
            colModel.getColumn(1).setPreferredWidth(GuiUtils.scaleForDPI(600));

            // The selection model is replaced so each selection change passes that row's message
            // to the message viewer; an index of -1 means the selection was cleared and is
            // skipped.
            table.setSelectionModel(new DefaultListSelectionModel() {
                public void setSelectionInterval(int i, int i1) {
                    super.setSelectionInterval(i, i1);
                    if (i > -1) {
                        fMessageViewer.showMessage((CodegenMessage) table.getValueAt(i, 1));
                    }
                }
            });

            table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            messageComponent.add(new MJScrollPane(table));
        }

        // Removing first keeps exactly one potential-differences tab, and the new tab is made
        // visible explicitly.
        fTabbedPane.removeTab(POTENTIAL_DIFFERENCES);
        fTabbedPane.addTab(POTENTIAL_DIFFERENCES, CoderResources.getString("wfa.tab.potentialDifferences"), messageComponent);
        fTabbedPane.setVisible(POTENTIAL_DIFFERENCES, true);
    }

    @Deprecated
    public void setVisibleTaskKeys(Set<String> visibleKeys) {
        // Shows the error tab of each task key in visibleKeys and hides the rest; if none stay
        // shown, the error viewer is cleared so the editor stops offering their errors.
        boolean anyTabShowing = false;
        for (Map.Entry<String, String> entry : fErrorTabsByTask.entrySet()) {
            boolean tabShowing = visibleKeys.contains(entry.getKey());
            fTabbedPane.setVisible(entry.getValue(), tabShowing);
            anyTabShowing = anyTabShowing || tabShowing;
        }

        if (!anyTabShowing) {
            fErrorViewer.clearAll();
        }
    }

    //========================================================================
    // Internal Details
    //========================================================================

    public void initializeTabbedPane() {
        // Only the first call does anything. The initializer runs before hideAll, so the tabs it
        // adds start hidden until a task shows or selects them. The root switches to a null layout
        // and relies on its doLayout, and the log maps are created here, which is why log-related
        // methods need this call first.
        if (fTabbedPane == null) {
            fTabbedPane = new TabbedPane(fTaskProgressPanel);
            fInitializer.run(fTabbedPane);
            fTabbedPane.hideAll();
            fComponent.removeAll();
            fComponent.setLayout(null);
            fComponent.add(fTabbedPane.getComponent());
            fComponent.revalidate();
            fComponent.repaint();

            fLogs = new HashMap<>();
            fLogSources = new HashMap<>();

            // Update the build errors table when the selected tab changes.
            fTabbedPane.addChangeListener(new ChangeListener() {
                // When an error tab becomes the selected sub-element, its stored errors become the
                // viewer's navigable set, so navigation follows the table in view.
                public void stateChanged(ChangeEvent e) {
                    String key = fTabbedPane.getSelectedSubElementKey();
                    if (key != null && fErrorTabs.contains(key)) {
                        fErrorViewer.setShowableErrors(fErrorsByErrorKey.get(key));
                    }
                }
            });
        }
    }

    public void showCustomAction(Runnable action, String actionName, @Nullable String msg) {
        // Acts only when idle: no retry showing and no logged process running. The strip is
        // emptied, including the help button, and refilled with the optional message and a retry
        // button that runs the action.
        if (!isRetryShowing() && !isRunningTask()) {
            fTaskProgressPanel.removeAll();
            if (msg != null) {
                fTaskLabel.setText(msg);
                fTaskProgressPanel.add(fTaskLabel);
            }
            showRetry(action, actionName);

        }
    }

    /**
     * Empties the strip but leaves fCurrentRetry set, so showErrorMessage keeps returning early
     * until runWithLog or reset clears it.
     */
    public void hideCustomAction() {
        fTaskProgressPanel.removeAll();
    }

    public void clearAllErrors() {
        if (!fErrorTabsByTask.isEmpty()) {
            // Iterates a copy of the task keys because clearErrorByKey removes entries from the
            // map.
            for (String errorKey : new LinkedList<>(fErrorTabsByTask.keySet())) {
                clearErrorByKey(errorKey);
            }
        } else {
            // Clear out build errors from tasks that don't use their own error tabs.
            fErrorViewer.clearAll();
        }
    }

    /**
     * key is a mapped task key. When it owns an error tab, the tab and its table are disposed and
     * all three maps lose their entries; in either case the viewer is cleared.
     */
    private void clearErrorByKey(@NotNull String key) {
        String tabKey = fErrorTabsByTask.get(key);
        if (tabKey != null) {
            removeErrorTableTab(tabKey);
            fErrorViewer.clearAll();
            fErrorTabs.remove(tabKey);
            fErrorTabsByTask.remove(key);
            fErrorsByErrorKey.remove(tabKey);
        } else {
            // Clear out build errors from tasks that don't use their own error tabs.
            fErrorViewer.clearAll();
        }
    }


    /**
     * Safe to call before the tabbed pane exists; it then does nothing.
     */
    private void clearCodegenMessages() {
        if (fTabbedPane != null) {
            fTabbedPane.removeTab(POTENTIAL_DIFFERENCES);
        }
    }

    /**
     * Generate a key for an error with the given task.
     *
     * @param key intended to indicate which log/error will be generated
     * @return the unique error key
     */
    public static String taskKeyToErrorKey(String key) {
        // Appends a suffix, so build becomes build-errors; two tasks share an error tab only if
        // their mapped keys are equal.
        return key + "-errors";
    }

    private void showRetry(Runnable action, String name) {
        // The action is stored before the button is added, so isRetryShowing turns true together
        // with the button.
        fCurrentRetry = action;
        fRetryButton.setText(name);
        fTaskProgressPanel.add(fRetryButton);
        fTaskProgressPanel.revalidate();
        fTaskProgressPanel.repaint();
    }

    /**
     * Listeners are called on the event dispatch thread over a copy of the list, so a listener may
     * add or remove listeners during the call.
     */
    private void fireTaskStarted(final String key) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                for (TaskListener listener : new ArrayList<>(fTaskListeners)) {
                    listener.taskStarted(key);
                }
            }
        });
    }

    /**
     * Same copy-and-dispatch pattern, used when a logged run is canceled.
     */
    private void fireTaskCanceled(final String key) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                for (TaskListener listener : new ArrayList<>(fTaskListeners)) {
                    listener.taskCanceled(key);
                }
            }
        });
    }

    /**
     * Same copy-and-dispatch pattern, used after a logged run finishes.
     */
    private void fireTaskSucceeded(final String key) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                for (TaskListener listener : new ArrayList<>(fTaskListeners)) {
                    listener.taskSucceeded(key);
                }
            }
        });
    }

    /**
     * Same copy-and-dispatch pattern, used after a logged run fails.
     */
    private void fireTaskFailed(final String key) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                for (TaskListener listener : new ArrayList<>(fTaskListeners)) {
                    listener.taskFailed(key);
                }
            }
        });
    }

    private void clearTaskProgressPanel() {
        // Keeps the help button, so every clear leaves it in place while it is meant to be
        // visible.
        fTaskProgressPanel.removeAll();
        if (fWorkflowHelpButton != null) {
            fTaskProgressPanel.add(fWorkflowHelpButton);
        }
    }

    private void showTask(boolean cancelable) {
        // Resets the label to empty black text, undoing any red error message, starts the busy
        // animation and rebuilds the strip. cancelable is true only from runWithLog, which sets
        // fCurrentProcess for the cancel button to act on.
        fTaskLabel.setForeground(Color.BLACK);
        fTaskLabel.setText("");
        fBusyAffordance.start();
        clearTaskProgressPanel();
        fTaskProgressPanel.add(fBusyAffordance.getComponent());
        fTaskProgressPanel.add(fTaskLabel);
        if (cancelable) {
            fTaskProgressPanel.add(fCancelButton);
        }

        fTaskProgressPanel.revalidate();
        fTaskProgressPanel.repaint();
    }

    private void initializeLog(String key) {
        // Does nothing for a key that already has a log. Echo is turned off, and a
        // BufferedLogSource with the step-heading filter is bound to the log so runWithLog can
        // hand that source the process.
        if (!fLogs.containsKey(key)) {
            SectionedLogDisplay log;
            if (fLogFactory != null) {
                log = fLogFactory.createConsoleOutputWidget(null);
            } else {
                log = new BuildProgressTextArea();
            }
            log.setEcho(false);
            fLogs.put(key, log);

            fLogSources.put(key, new BufferedLogSource(new StepHeadingFilter(), false));
            fLogSources.get(key).bind(fLogs.get(key), false);
        }
    }

    private JScrollPane createScrollPane(Component c) {
        // With the border option the pane draws top, right and bottom gray lines and reserves
        // those pixels, complementing the root's left line; otherwise it draws lighter top and
        // left lines.
        JScrollPane pane = Widgets.createColorMatchedScrollPane(c);
        if (fUseBorder) {
            pane.setBorder(new Border() {
                public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                    g.setColor(new Color(160, 160, 160));
                    g.drawLine(0, 0, c.getWidth(), 0);
                    g.drawLine(c.getWidth() - 1, 0, c.getWidth() - 1, c.getHeight());
                    g.drawLine(0, c.getHeight() - 1, c.getWidth(), c.getHeight() - 1);
                }

                public Insets getBorderInsets(Component c) {
                    return new Insets(1, 0, 1, 1);
                }

                public boolean isBorderOpaque() {
                    return true;
                }
            });
        } else {
            pane.setBorder(new Border() {
                public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                    g.setColor(new Color(220, 220, 220));
                    g.drawLine(0, 0, c.getWidth(), 0);
                    g.drawLine(0, 0, 0, c.getHeight());
                }

                public Insets getBorderInsets(Component c) {
                    return new Insets(1, 1, 0, 0);
                }

                public boolean isBorderOpaque() {
                    return true;
                }
            });
        }
        return pane;
    }

    /**
     * Default true; read by showErrors.
     */
    public boolean isAutoShowFirstError() {
        return fAutoShowFirstError;
    }

    public void setAutoShowFirstError(boolean autoShowFirstError) {
        fAutoShowFirstError = autoShowFirstError;
    }

    /**
     * Default false, so by default a list with only warnings is not opened automatically.
     */
    public boolean isAutoShowWarnings() {
        return fAutoShowWarnings;
    }

    public void setAutoShowWarnings(boolean autoShowWarnings) {
        fAutoShowWarnings = autoShowWarnings;
    }

    /**
     * Predicate that hides step-heading separators.
     */
    private static class StepHeadingFilter implements Predicate<LogMessage> {
        /**
         * The run of equal signs that marks a step-heading separator line.
         */
        private static final String EQUAL_SIGNS = "=============";

        @Override
        public boolean accept(LogMessage message) {
            // Only OUTPUT messages are filtered; other message types always pass. A trimmed line
            // is dropped if it starts or ends with the run, so a separator with a title after it
            // is hidden while a line such as x = y stays.
            if (message.getType() != LogMessageType.OUTPUT) {
                return true;
            }
            String line = message.getLine().trim();
            return !line.startsWith(EQUAL_SIGNS) && !line.endsWith(EQUAL_SIGNS);
        }
    }

    //========================================================================
    // Data Types
    //========================================================================

    /**
     * Callback invoked when different build errors are displayed within the build error pane.
     */
    public interface ErrorViewer {
        /**
         * Clears all errors for this editor view.
         */
        public void clearAll();

        /**
         * Set all errors that should be considered when searching for the next error within a source file to
         * navigate to.
         *
         * @param errors the errors that are eligible for navigation.
         */
        public void setShowableErrors(List<BuildError> errors);

        /**
         * Show a build error within the editor.
         *
         * @param error      the error to show.
         * @param errorTable the table in which the error was shown.
         */
        public void showError(BuildError error, BuildErrorTable errorTable);
    }

    /**
     * Describes a build error to be shown and the table it was shown in.
     */
    @Deprecated
    public interface ErrorContext {
        /**
         * Return the build error that was clicked on.
         *
         * @return error
         */
        public BuildError getError();

        /**
         * Return the table in which the error was shown.
         *
         * @return build error table
         */
        public BuildErrorTable getErrorTable();
    }

    /**
     * Receives the codegen message selected in the potential-differences table.
     */
    public interface CodegenMessageViewer {

        public void showMessage(CodegenMessage message);

    }

    /**
     * Immutable pair of tab names registered per mapped key through setLogInfo: the log name
     * labels the tab created in runWithLog and the error name the tab created in showErrors.
     */
    public static final class TaskInfo {
        private final String fLogTabName;
        private final String fErrorTabName;

        public TaskInfo(@NotNull String logTabName, @NotNull String errorTabName) {
            fLogTabName = logTabName;
            fErrorTabName = errorTabName;
        }

        @NotNull
        public String getLogTabName() {
            return fLogTabName;
        }

        @NotNull
        public String getErrorTabName() {
            return fErrorTabName;
        }

    }
}
