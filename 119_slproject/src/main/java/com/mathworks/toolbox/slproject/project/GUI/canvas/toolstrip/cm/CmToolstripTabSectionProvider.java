/*
 * Builds the source control section of the main project tool strip tab and keeps it in step with
 * source control state. When the project control set has a generic action set, the section holds
 * an info button, five fixed buttons and one button per custom widget; without one it holds only
 * the info button. Busy and free events from the control set's monitor dispatcher flip a shared
 * enabled flag and run the caller's update trigger, and widget model changes run the same trigger.
 * newInstance registers these listeners, and dispose removes them and disposes the button
 * generators.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.cm;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.customization.CoreAction;
import com.mathworks.cmlink.management.pool.shared.CMMonitorDispatcher;
import com.mathworks.cmlink.management.queue.CMQueue;
import com.mathworks.cmlink.util.interactor.CMMonitor;
import com.mathworks.toolbox.cmlinkutils.string.UniqueStringGenerator;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.cm.buttons.CMInfoButton;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.cm.buttons.CommitButton;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.cm.buttons.LogButton;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.cm.buttons.RefreshButton;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.cm.buttons.RevertButton;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.cm.buttons.UpdateButton;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.sourcecontrol.CMGenericActionSet;
import com.mathworks.toolbox.slproject.project.sourcecontrol.customization.CMLabelModel;
import com.mathworks.toolbox.slproject.project.sourcecontrol.customization.CMWidgetModel;
import com.mathworks.toolbox.slproject.project.sourcecontrol.customization.WidgetModelStore;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.util.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Icon;

/**
 * Populates the CM section of the main project canvas tool strip tab.
 * <p>
 * When the project has a {@link CMGenericActionSet}, the default CM buttons and the
 * custom widgets of that action set are added; otherwise only the CM info button is shown.
 */
public class CmToolstripTabSectionProvider implements Disposable
{
    /**
     * Runs whenever the enabled flag or the widget models change, and is also handed to the commit
     * button.
     */
    private final Runnable fUpdateToolstripTrigger;
    private final ProjectControlSet fProjectControlSet;
    /**
     * Read once from the control set; null means there are no source control actions, which leaves
     * only the info button.
     */
    private final CMGenericActionSet fCmGenericActionSet;
    private final ViewContext fViewContext;
    /**
     * Undo steps that dispose runs in insertion order: the button generators first, then the
     * monitor removal, then the listener removal.
     */
    private final Collection<Disposable> fOnDispose = new CopyOnWriteArrayList<>();

    /**
     * Starts true and is cleared while a source control operation is busy; volatile because
     * monitor callbacks write it while enabled conditions read it, possibly from another thread.
     */
    private volatile boolean fEnabled = true;

    /**
     * Empty when there is no action set; otherwise it holds the five fixed buttons in display
     * order, all sharing one enabled condition.
     */
    private final Collection<CmTsButtonGenerator> fButtonGenerators;

    private CmToolstripTabSectionProvider(final Runnable updateToolstripTrigger,
                                          final ProjectControlSet projectControlSet,
                                          final ViewContext viewContext)
    {
        fProjectControlSet = projectControlSet;
        fViewContext = viewContext;

        fCmGenericActionSet = fProjectControlSet.getCMGenericActionSet();
        fUpdateToolstripTrigger = updateToolstripTrigger;

        final EnabledCondition defaultEnablement = new DefaultEnabledCondition();

        if(fCmGenericActionSet == null)
        {
            fButtonGenerators = new ArrayList<>();
        }
        else
        {
            // Arrays.asList gives a fixed-size list, in the order the buttons follow the info
            // button.
            fButtonGenerators = Arrays.asList(
                    new RefreshButton(fViewContext, defaultEnablement, fProjectControlSet),
                    new CommitButton(fViewContext, defaultEnablement, fProjectControlSet, updateToolstripTrigger),
                    new UpdateButton(fViewContext, defaultEnablement, fProjectControlSet),
                    new LogButton(fViewContext, defaultEnablement, fProjectControlSet),
                    new RevertButton(fViewContext, defaultEnablement, fProjectControlSet)
            );
        }

        fOnDispose.addAll(fButtonGenerators);
    }

    public static CmToolstripTabSectionProvider newInstance(final Runnable updateToolstripTrigger,
                                                            final ProjectControlSet projectControlSet,
                                                            final ViewContext viewContext)
    {
        // The constructor only stores state; the monitor and the listener, which call back into
        // this object, are registered after it returns.
        final CmToolstripTabSectionProvider p = new CmToolstripTabSectionProvider(updateToolstripTrigger , projectControlSet, viewContext);
        p.setupEnableFlag();
        p.respondToGenericActionModelEvents();
        return p;
    }

    private void respondToGenericActionModelEvents()
    {
        if(fCmGenericActionSet != null)
        {
            final CMGenericActionSet.Listener listener = new CMGenericActionSet.Listener()
            {
                @Override
                public void widgetModelsChanged()
                {
                    // The trigger runs on every widget model change so that the custom buttons can
                    // be rebuilt from the new models.
                    fUpdateToolstripTrigger.run();
                }
            };

            fCmGenericActionSet.add(listener);

            fOnDispose.add(new Disposable()
            {
                @Override
                public void dispose()
                {
                    fCmGenericActionSet.remove(listener);
                }
            });
        }
    }

    @Override
    public void dispose()
    {
        for(final Disposable d : fOnDispose)
        {
            d.dispose();
        }
    }

    private void setupEnableFlag()
    {
        // CmTsButtonGenerator configures an action only if its condition is true when the button
        // is built, so each state change must also run the update trigger for the tool strip to
        // reflect it.
        final CMMonitor monitor = new CMMonitor()
        {
            public void sendCMBusyEvent(final String message)
            {
                fEnabled = false;
                fUpdateToolstripTrigger.run();
            }

            public void sendCMFreeEvent()
            {
                fEnabled = true;
                fUpdateToolstripTrigger.run();
            }
        };

        final CMMonitorDispatcher cmMonitorDispatcher = fProjectControlSet.getInteractor().getCMMonitorDispatcher();
        cmMonitorDispatcher.addMonitor(monitor);

        fOnDispose.add(new Disposable()
        {
            @Override
            public void dispose()
            {
                cmMonitorDispatcher.removeMonitor(monitor);
            }
        });
    }

    /**
     * Reads the shared flag at call time, so every default button follows busy and free events.
     */
    private class DefaultEnabledCondition implements EnabledCondition
    {
        @Override
        public boolean enabled()
        {
            return fEnabled;
        }
    }

    /**
     * Responsible for managing the main project tab of the CM tab,
     * in the tool strip.
     */
    public void modifyMainProjectTab(final TSTabConfiguration tabConfig,
                                     final TSToolSet tabToolSet,
                                     final ProjectUI projectUI) throws ProjectException
    {
        // Counts the items on the current tool strip line; each small button advances it and a
        // separator resets it.
        final AtomicInteger count = new AtomicInteger(0);
        final String sectionName = SlProjectResources.getString( "ui.cm.tab.default" );

        // Without an action set only the info button is added, because the fixed and generic
        // buttons need the action set.
        if(fCmGenericActionSet == null)
        {
            tabConfig.addSection(sectionName, sectionName, TSTabConfiguration.SectionLayoutType.FIXED);
            addCMInfoButton(projectUI, tabConfig, tabToolSet, sectionName, count);
            return;
        }

        tabConfig.addSection(sectionName, sectionName, TSTabConfiguration.SectionLayoutType.FIXED);
        addCMInfoButton(projectUI, tabConfig, tabToolSet, sectionName, count);

        for(final CmTsButtonGenerator b : fButtonGenerators)
        {
            b.buildInstance(tabConfig, tabToolSet, sectionName, count);
        }

        addGenericControls(tabConfig, tabToolSet, sectionName, count);
    }

    private void addCMInfoButton(final ProjectUI ui, final TSTabConfiguration configuration, final TSToolSet toolSet, final String sectionName, final AtomicInteger count)
    {
        // A separator goes before the info button only when more than one item already sits on the
        // current line.
        if(count.get() > 1)
        {
            configuration.addSeparator(sectionName);
        }

        new CMInfoButton(fViewContext, fProjectControlSet, ui).buildInstance(configuration, toolSet, sectionName, count);
    }

    // Adds a button for each custom widget of the action set; the actions run through a CM queue thread pool
    private void addGenericControls(final TSTabConfiguration tabConfig, final TSToolSet projectToolSet, final String sectionName, final AtomicInteger count)
    {
        // One queue is created per build, constructed with the interactor's CM monitor and shared
        // by every generic button from that build.
        final CMQueue cmQueue = new CMQueue(fProjectControlSet.getInteractor().getCMMonitor())
        {
            @Override
            public void executeInThreadPool(final CoreAction action) throws ConfigurationManagementException
            {
                super.executeInThreadPool(action);
            }
        };

        final AtomicBoolean state = new AtomicBoolean(true);

        final UniqueStringGenerator m = new UniqueStringGenerator();

        final int knownCount = count.get();
        // Projects the count after all widgets are added, ignoring separator resets. For example,
        // knownCount 1 and three widgets give 4, and 4 % 3 is 1, so the forced position is 2; five
        // widgets give 6 and leave the position at -1, which no count reaches.
        final int projectedFinalCount = knownCount + countGenericWidgets();

        // If the final count would leave a single widget on the last line,
        // a separator is forced two widgets before the end
        final int extraSpaceLocation = projectedFinalCount % 3 == 1 ? projectedFinalCount - 2 : -1;

        // Starts at the known count and, unlike count, is never reset by separators, so it can be
        // compared with the projected position.
        final AtomicInteger runningWidgetCount = new AtomicInteger(count.get());

        // Covers a forced position equal to the current count before any widget is added; for
        // example, knownCount 2 and two widgets project 4, which gives position 2.
        if(count.get() == extraSpaceLocation)
        {
            forceInsertSeparator(count, tabConfig, sectionName);
        }

        // Uses the same sort order and counts only the same widget models as countGenericWidgets,
        // so the projection matches the buttons actually added.
        fCmGenericActionSet.visitModels(WidgetModelStore.SortOrder.WIDGET_FIRST, new WidgetModelStore.ModelVisitor()
        {
            @Override
            public void visitLabel(final CMLabelModel model)
            {
                // labels are not shown
            }

            @Override
            public void visitModel(final CMWidgetModel model)
            {
                new GenericButton(model, cmQueue, m).buildInstance(tabConfig, projectToolSet, sectionName, count);

                // With knownCount 1 and three widgets, the first widget raises the running count
                // to 2, which equals the position, so a separator is forced and count resets to 1
                // before the second widget.
                if(runningWidgetCount.incrementAndGet() == extraSpaceLocation)
                {
                    forceInsertSeparator(count, tabConfig, sectionName);
                }
            }
        });
    }

    /**
     * Counts widget models only, skipping labels, to match the buttons that addGenericControls
     * creates.
     */
    private int countGenericWidgets()
    {
        final AtomicInteger count = new AtomicInteger(0);

        fCmGenericActionSet.visitModels(WidgetModelStore.SortOrder.WIDGET_FIRST, new WidgetModelStore.ModelVisitor()
        {
            @Override
            public void visitLabel(final CMLabelModel model)
            {
                // no-op
            }

            @Override
            public void visitModel(final CMWidgetModel model)
            {
                count.incrementAndGet();
            }
        });

        return count.get();
    }

    /**
     * Button for one custom widget; its text, icon and action come from the model, and it shares
     * the provider's enabled flag.
     */
    private class GenericButton extends CmTsButtonGenerator
    {
        private final CMWidgetModel iModel;
        private final CMQueue iQueue;
        private final String iId;

        GenericButton(final CMWidgetModel model, final CMQueue queue, final UniqueStringGenerator m)
        {
            super(fViewContext, new DefaultEnabledCondition());
            iModel = model;
            iQueue = queue;
            // The id is derived once from the model id, through the generator shared by every
            // button of one build pass.
            iId = m.transform(iModel.getID());
        }

        @Override
        protected EnabledCondition getEnabledCondition()
        {
            return new EnabledCondition()
            {
                @Override
                public boolean enabled()
                {
                    // Enabled only while source control is free and the widget model itself
                    // reports enabled; both are checked on each call.
                    return GenericButton.super.getEnabledCondition().enabled() && iModel.isEnabled();
                }
            };
        }

        @Override
        protected String getID()
        {
            return iId;
        }

        @Override
        protected String getLabel()
        {
            return iModel.getText();
        }

        @Override
        protected Icon getIcon()
        {
            return iModel.getIcon();
        }

        @Override
        public void run() throws ConfigurationManagementException
        {
            // Hands the model's action to the shared queue's thread pool instead of running it in
            // the caller.
            iQueue.executeInThreadPool(iModel.getAction());
        }
    }

    private void insertRequiredSeparators(final AtomicInteger count,
                                          final TSTabConfiguration tabConfig,
                                          final String sectionName)
    {
        // Start a new tool strip line once the count reaches 4
        if (count.incrementAndGet() == 4)
        {
            forceInsertSeparator(count, tabConfig, sectionName);
        }
    }

    /**
     * Places separators chosen by the projected layout, separately from the four-item rule in
     * CmTsButtonGenerator.
     */
    private void forceInsertSeparator(final AtomicInteger count, final TSTabConfiguration tabConfig, final String sectionName)
    {
        tabConfig.addSeparator(sectionName);

        //
        //  Reset the count of items in the current tool strip line
        //  after the separator that was just added
        //
        count.set(1);
    }
}
