/*
 * Records output-pane requests such as tabs, banners, task runs, errors and auto-hide, and applies
 * them to the current OutputPane while the context is active; while inactive, each request is
 * queued. Every request goes through whenActive, which hands the check to
 * MJUtilities.runOnEventDispatchThread and then either runs the request or queues it. activate
 * stores the pane, reapplies the remembered tab keys, task keys, active tab and banner, and drains
 * the queue only when runQueued is true. deactivate only clears the flag, so requests pile up
 * until the queue is drained again.
 */
package com.mathworks.toolbox.coder.app.ide;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.toolbox.coder.app.OutputPane;
import com.mathworks.toolbox.coder.app.TabbedOutputContext;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.CodegenMessage;
import com.mathworks.toolbox.coder.proj.logui.SectionedLogDisplay;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IDEContextBase implements TabbedOutputContext {

    /**
     * Keys are only added, by addTab and showCodegenMessages, and never removed here, so every
     * later activation shows the same tabs on whatever pane is passed in.
     */
    private final Set<String> fVisibleTabKeys = new HashSet<String>();
    private final Set<String> fVisibleTaskKeys = new HashSet<String>();

    // Task queue
    private final Queue<Runnable> fWhenActiveQueue = new LinkedList<Runnable>();

    /**
     * Null until the first activate; after a deactivate it still points at the last pane.
     */
    private OutputPane fOutputPane;
    private String fActiveTabKey;
    private Component fBanner;

    /**
     * Read inside the runnable built by whenActive, so the flag's value when that runnable
     * executes decides between running and queuing, not its value at the time of the request.
     */
    private boolean fActive;

    public void activate(OutputPane output,
                         boolean runQueued) {
        // Must be assigned before activateOutputPane, which reaches the pane through this field as
        // well as through its parameter.
        fOutputPane = output;

        activateOutputPane(output);
        // Set after the pane is configured and before the queue is drained, so whenActive calls
        // made by queued tasks run at once instead of being queued again.
        fActive = true;

        if (runQueued)
            runQueued();
    }

    public void deactivate() {
        fActive = false;
    }

    protected final void runQueued() {
        // The queue is copied and cleared before any task runs, so tasks queued while these run
        // are kept for the next drain and are not added to the list being iterated. If a task
        // throws, the tasks after it are dropped, because the queue is already empty.
        List<Runnable> tasks = new ArrayList<Runnable>(fWhenActiveQueue);
        fWhenActiveQueue.clear();
        for (Runnable task : tasks)
            task.run();
    }

    public boolean isActive() {
        return fActive;
    }

    public void showBanner(final Component banner) {
        whenActive(new Runnable() {
            public void run() {
                // Remembered so activateOutputPane can show it again on a later activation.
                fBanner = banner;
                fOutputPane.showBanner(banner);
            }
        });
    }

    public void clearBanner() {
        whenActive(new Runnable() {
            public void run() {
                fBanner = null;
                fOutputPane.clearBanner();
            }
        });
    }

    private void activateOutputPane(OutputPane pane) {
        setVisibleKeys(pane, fVisibleTabKeys, fVisibleTaskKeys);
        // Restores the last key chosen through activateTab; stays null until one is chosen.
        if (fActiveTabKey != null)
            fOutputPane.activateTab(fActiveTabKey);

        // With no banner recorded, the pane is cleared, so a banner already on it is not left
        // showing for this context.
        if (fBanner != null)
            pane.showBanner(fBanner);
        else
            fOutputPane.clearBanner();
    }

    /**
     * Each key the tabbed pane knows is shown only if tabKeys contains it: with pane keys
     * {"output", "x"} and tabKeys {"output"}, "output" is shown and "x" hidden. With no tabbed
     * pane the tab step is skipped, but task keys are still set.
     */
    protected void setVisibleKeys(OutputPane pane, Set<String> tabKeys, Set<String> taskKeys) {
        if (pane.getTabbedPane() != null) {
            for (String key : pane.getTabbedPane().getKeys()) {
                pane.setTabVisible(key, tabKeys.contains(key));
            }
        }
        pane.setVisibleTaskKeys(taskKeys);
    }

    public void addTab(final String key, final String name,
                       final Component tabComponent, final boolean isScrolled) {
        whenActive(new Runnable() {
            public void run() {
                // Recorded before the tab is added, so a later activation keeps this tab visible.
                fVisibleTabKeys.add(key);
                fOutputPane.getTabbedPane().addTab(key, name, tabComponent, isScrolled);
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Deployment process
    //
    //////////////////////////////////////////////////////////////////////////

    public void runWithoutLog(final DeploymentProcess process) {
        whenActive(new Runnable() {
            public void run() {
                fOutputPane.runWithoutLog(process);
            }
        });
    }

    public void runWithLog(final String key, final String name,
                           final DeploymentProcess process) {
        whenActive(new Runnable() {
            public void run() {
                // Recorded so a later activation keeps this task's key visible.
                fVisibleTaskKeys.add(key);
                fOutputPane.runWithLog(key, name, process);
            }
        });
    }

    public void runWithLog(final String key, final String name,
                           final DeploymentProcess process,
                           Runnable task, String actionName) {
        whenActive(new Runnable() {
            public void run() {
                fVisibleTaskKeys.add(key);
                fOutputPane.runWithLog(key, name, process, task, actionName);
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Tabs
    //
    //////////////////////////////////////////////////////////////////////////

    public void activateTab(final String key) {
        whenActive(new Runnable() {
            public void run() {
                fOutputPane.activateTab(key);
                fActiveTabKey = key;
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Error/CodegenMessage display
    //
    //////////////////////////////////////////////////////////////////////////

    public void showErrors(final String taskKey,
                           final String resultKey,
                           final String logKey,
                           final boolean showFirstWarningIfNoErrors,
                           final Component head,
                           final List<BuildError> errors,
                           final boolean addPadding) {
        whenActive(new Runnable() {
            public void run() {
                fVisibleTaskKeys.add(taskKey);
                fOutputPane.showErrors(taskKey, resultKey, logKey,
                        showFirstWarningIfNoErrors, head, errors, addPadding);
            }
        });
    }

    public void showCodegenMessages(final String taskKey,
                                    final String resultKey,
                                    final String logKey,
                                    final List<? extends CodegenMessage> messages) {
        whenActive(new Runnable() {
            public void run() {
                // Codegen messages also force the "output" tab key into the visible set.
                fVisibleTabKeys.add("output");
                fVisibleTaskKeys.add(taskKey);
                fOutputPane.showCodegenMessages(taskKey, resultKey, logKey, messages);
            }
        });
    }

    public void setTaskColor(@NotNull final String key, @Nullable final Color color) {
        whenActive(new Runnable() {
            @Override
            public void run() {
                fOutputPane.setTaskColor(key, color);
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Auto-hide
    //
    //////////////////////////////////////////////////////////////////////////

    public void nap() {
        whenActive(new Runnable() {
            public void run() {
                fOutputPane.nap();
            }
        });
    }

    public void wake() {
        whenActive(new Runnable() {
            public void run() {
                fOutputPane.wake();
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Queuing
    //
    //////////////////////////////////////////////////////////////////////////

    protected final void whenActive(final Runnable code) {
        // Queued tasks keep their order, because offer appends to the LinkedList and runQueued
        // reads it from the front.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (fActive) {
                    code.run();
                } else {
                    fWhenActiveQueue.offer(code);
                }
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // getLogWidget
    //
    //////////////////////////////////////////////////////////////////////////

    public SectionedLogDisplay getLogWidget(String taskKey) {
        // Not queued: it reads the current pane directly, so activate must have run first.
        return fOutputPane.getLogWidget(taskKey);
    }
}
