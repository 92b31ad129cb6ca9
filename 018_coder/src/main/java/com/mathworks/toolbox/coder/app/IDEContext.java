package com.mathworks.toolbox.coder.app;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.impl.logui.BufferedLogSource;
import com.mathworks.toolbox.coder.fixedpoint.CodePopupController;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.CodeCoverageModel;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.wfa.files.FileSetSidebar;
import com.mathworks.util.Predicate;
import com.mathworks.widgets.SyntaxTextPane;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

/**
 * A context for the output pane, editor and file set sidebar of the IDE.
 *
 * Changes requested while the context is inactive are queued and replayed
 * into the display when the context is activated.
 */
public abstract class IDEContext implements TabbedOutputContext
{
    /**
     * These sets record what this context made visible, so activate can rebuild the pane for
     * whichever display it is given.
     */
    private final Set<String> fVisibleTabKeys = new HashSet<String>();
    private final Set<String> fVisibleTaskKeys = new HashSet<String>();
    private final Queue<Runnable> fWhenActiveQueue = new LinkedList<Runnable>();

    private OutputPane fOutputPane;
    private EditorView fEditor;
    private FileSetSidebar fSidebar;

    private String fActiveTabKey;
    private Component fBanner;
    private boolean fActive;
    private CodeCoverageModel fCoverageModel;
    /**
     * Null means no keys were ever set, and activate then shows every file set in the sidebar.
     */
    private Set<String> fVisibleFileSetKeys;

    /**
     * Activate this context by displaying the current set of tabs.
     *
     * @param sidebar    The file set sidebar to sync with.
     * @param outputPane The output pane to sync with.
     * @param editor     The editor to sync with.
     */
    public void activate(FileSetSidebar sidebar,
                         OutputPane outputPane,
                         EditorView editor)
    {
        // The references and the flag are set first, so requests arriving after this point run
        // directly instead of being queued.
        fSidebar = sidebar;
        fOutputPane = outputPane;
        fEditor = editor;
        fActive = true;

        // Set the visibility of tabs.
        if (outputPane.getTabbedPane() != null) {
            // Tabs whose keys this context never added are hidden, including tabs added through
            // another context.
            for (String tabKey : outputPane.getTabbedPane().getKeys()) {
                outputPane.setTabVisible(tabKey, fVisibleTabKeys.contains(tabKey));
            }
        }

        // Set the visibility of tasks.
        outputPane.setVisibleTaskKeys(fVisibleTaskKeys);

        // Activate the specified (or most recent) tab.
        if (fActiveTabKey != null) {
            fOutputPane.activateTab(fActiveTabKey);
        }

        // Display the specified (or most recent) banner.
        if (fBanner != null) {
            outputPane.showBanner(fBanner);
        } else {
            fOutputPane.clearBanner();
        }

        // Current code coverage metrics.
        fEditor.setCoverageModel(fCoverageModel);

        // Clear any build errors shown in the editor.
        fEditor.setBuildErrors(new ArrayList<BuildError>(0), true);

        // Update the set of visible file sets.
        if (fVisibleFileSetKeys == null) {
            fSidebar.setVisibleFileSets(new HashSet<String>(fSidebar.getFileSetKeys()));
        } else {
            fSidebar.setVisibleFileSets(fVisibleFileSetKeys);
        }

        // Replay any changes requested while this context was inactive.
        final List<Runnable> queued = new ArrayList<Runnable>(fWhenActiveQueue);
        fWhenActiveQueue.clear();
        for (Runnable runnable : queued) {
            runnable.run();
        }
    }

    /**
     * Marks this context as inactive; later changes are queued until the
     * next call to {@link #activate}.
     */
    public void deactivate()
    {
        // The pane, editor and sidebar references are kept. Only the flag changes, so later
        // requests are queued.
        fActive = false;
    }

    public abstract CodePopupController createCodePopupController(Window owner,
                                                                  EditorView editor,
                                                                  SyntaxTextPane view,
                                                                  Function function);

    public void setCoverageModel(final CodeCoverageModel model)
    {
        whenActive(new Runnable() {
            @Override
            public void run() {
                // Stored state changes only when the runnable runs. While the context is inactive,
                // a new model is not remembered until activation.
                fCoverageModel = model;
                fEditor.setCoverageModel(model);
            }
        });
    }

    public void showBanner(final Component component)
    {
        whenActive(new Runnable() {
            @Override
            public void run() {
                fBanner = component;
                fOutputPane.showBanner(component);
            }
        });
    }

    public void clearBanner()
    {
        whenActive(new Runnable() {
            @Override
            public void run() {
                fBanner = null;
                fOutputPane.clearBanner();
            }
        });
    }

    public void addTab(final String key,
                       final String title,
                       final Component component)
    {
        whenActive(new Runnable() {
            @Override
            public void run() {
                // Recording the key keeps the tab visible on the next activation.
                fVisibleTabKeys.add(key);
                fOutputPane.getTabbedPane().addTab(key, title, component);
            }
        });
    }

    /**
     * Runs the given task in the output pane without a log.
     *
     * @param process The task to run.
     */
    public void runWithoutLog(final DeploymentProcess process)
    {
        whenActive(new Runnable() {
            @Override
            public void run() {
                fOutputPane.runWithoutLog(process);
            }
        });
    }

    public void runWithLog(final String buttonKey,
                           final String logName,
                           final DeploymentProcess process)
    {
        whenActive(new Runnable() {
            @Override
            public void run() {
                fVisibleTaskKeys.add(buttonKey);
                // This overload always makes the "output" tab visible.
                fVisibleTabKeys.add("output");
                fOutputPane.runWithLog(buttonKey, logName, process);
            }
        });
    }

    public void runWithLog(final String key,
                           final String logName,
                           final DeploymentProcess process,
                           final Runnable retryAction,
                           final String retryText,
                           final Predicate<BufferedLogSource> removeLogWhenFinished)
    {
        whenActive(new Runnable() {
            @Override
            public void run() {
                // Unlike the three-argument overload, this one does not add the "output" tab to
                // the visible tabs.
                fVisibleTaskKeys.add(key);
                fOutputPane.runWithLog(key, logName, process, retryAction, retryText, removeLogWhenFinished);
            }
        });
    }

    public void activateTab(final String key)
    {
        whenActive(new Runnable() {
            @Override
            public void run() {
                fOutputPane.activateTab(key);
                // Remembered so that activate reopens this tab.
                fActiveTabKey = key;
            }
        });
    }

    public void showErrors(final String buttonKey,
                           final String tabKey,
                           final String title,
                           final boolean strict,
                           final boolean showFirstWarningIfNoErrors,
                           final Component message,
                           final List<BuildError> errors)
    {
        whenActive(new Runnable() {
            @Override
            public void run() {
                fVisibleTabKeys.add("output");
                fVisibleTaskKeys.add(buttonKey);
                fOutputPane.showErrors(buttonKey, tabKey, title, strict, showFirstWarningIfNoErrors, message, errors);
            }
        });
    }

    public void setVisibleFileSetKeys(final String... keys)
    {
        whenActive(new Runnable() {
            @Override
            public void run() {
                fVisibleFileSetKeys = new HashSet<String>(Arrays.asList(keys));
                fSidebar.setVisibleFileSets(fVisibleFileSetKeys);
            }
        });
    }

    /**
     * Run the given code while the context is active; if the context is already
     * active, then run it immediately, otherwise wait until it is activated.
     */
    private void whenActive(final Runnable code)
    {
        // The flag is checked when the runnable runs on the event dispatch thread, not when the
        // request is made. The flag and the queue are read there.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                if (fActive) {
                    code.run();
                } else {
                    fWhenActiveQueue.offer(code);
                }
            }
        });
    }

    /**
     * This base class returns null. Subclasses may override it.
     */
    public Predicate<File> getOutputFileSetFilter()
    {
        return null;
    }
}
