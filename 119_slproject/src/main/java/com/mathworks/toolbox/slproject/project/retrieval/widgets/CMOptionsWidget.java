/*
 * Builds a drop-down menu of the custom actions that a source control repository offers, and swaps
 * it whenever the SandboxCreator's repository changes. The repository's buildCustomActions calls
 * back into a factory that collects one CMWidgetModel for each action widget. Each model becomes a
 * JMenuItem, and clicking an item runs its action on a CMQueue, off the event thread.
 * createOptionsWidgetFor returns a holder panel that is refilled with a fresh drop-down on every
 * repository change. All drop-downs made by one createOptionsWidgetFor call share a single queue.
 */
package com.mathworks.toolbox.slproject.project.retrieval.widgets;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.customization.CMLabel;
import com.mathworks.cmlink.api.customization.CMWidget;
import com.mathworks.cmlink.api.customization.CoreAction;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.cmlink.management.queue.CMQueue;
import com.mathworks.cmlink.management.sandboxcreation.AbstractSandboxCreatorEventListener;
import com.mathworks.cmlink.management.sandboxcreation.SandboxCreatorEventListener;
import com.mathworks.cmlink.util.interactor.CMMonitor;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;
import com.mathworks.cmlink.util.resources.CMUtilResources;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.widgets.DropDownControl;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.retrieval.SandboxCreator;
import com.mathworks.toolbox.slproject.project.sourcecontrol.customization.CMWidgetModel;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;

/**
 * Builds a drop-down of tool-specific actions for the selected source control repository.
 */
public class CMOptionsWidget implements ComponentBuilder
{
    public static final String NAME = "CMOptionsDropDown";
    private final DropDownControl fRoot;

    /**
     * Only createOptionsWidgetFor calls this constructor, building one instance for each
     * repository it is given.
     */
    private CMOptionsWidget(InternalCMRepository activeTool, final CMQueue cmQueue)
    {
        final Collection<JMenuItem> items = generateCustomControls(activeTool, cmQueue);
        fRoot = new DropDownControl(items);
        fRoot.setName(NAME);
        fRoot.setHorizontalTextPosition(SwingConstants.LEFT);
        fRoot.setText(CMUtilResources.getString("sandbox.creation.tool.options"));
        // If the repository supplied no action widgets, the drop-down is hidden rather than shown
        // empty.
        fRoot.setVisible(!items.isEmpty());
    }

    private Collection<JMenuItem> generateCustomControls(InternalCMRepository activeTool, final CMQueue cmQueue)
    {
        final List<CMWidgetModel> widgetModels = new ArrayList<CMWidgetModel>();
        // Only action widgets reach the menu: label widgets get an inert CMLabel, and line breaks
        // are ignored.
        activeTool.buildCustomActions(new CustomizationWidgetFactory()
        {
            // Label widgets are not supported; an inert label is returned.
            public CMLabel createLabelWidget(String name)
            {
                return new CMLabel()
                {
                    public void changeText(String newText)
                    {
                    }
                };
            }

            public CMWidget createActionWidget(String buttonText, Icon icon, CoreAction wrappedAction)
            {
                // The Runnable handed to the model does nothing.
                final CMWidgetModel proxyActionWidget = new CMWidgetModel(buttonText, icon, wrappedAction, new Runnable()
                {
                    @Override public void run()
                    {
                        // Not supported.
                    }
                });
                // Menu order follows the order in which the repository calls createActionWidget.
                widgetModels.add(proxyActionWidget);
                return proxyActionWidget;
            }

            @Override public void createLineBreak()
            {
                // Not supported.
            }
        });

        // Each collected model becomes one menu item that shows the model's text and icon.
        Collection<JMenuItem> menuItems = ListTransformer.transform(widgetModels, new SafeTransformer<CMWidgetModel, JMenuItem>()
        {
            public JMenuItem transform(final CMWidgetModel value)
            {
                final JMenuItem button = new JMenuItem(value.getText(), value.getIcon());
                button.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // The click handler hands the work to ProjectExecutor, which then submits
                        // the action to the queue's thread pool.
                        ProjectExecutor.getInstance().execute(new Runnable()
                        {
                            public void run()
                            {
                                try {
                                    cmQueue.executeInThreadPool(value.getAction());
                                }
                                catch (ConfigurationManagementException ex) {
                                    // Failures are reported through ProjectExceptionHandler, with
                                    // the drop-down as the anchor component.
                                    ProjectExceptionHandler.handle(ex, fRoot);
                                }
                            }
                        });

                    }
                });
                return button;
            }
        });
        return menuItems;
    }

    public JComponent getComponent()
    {
        return fRoot;
    }

    public static JComponent createOptionsWidgetFor(final SandboxCreator sandboxCreator)
    {
        // This panel is the stable component returned to callers; only its single child is
        // replaced.
        final MJPanel widgetRoot = new MJPanel(new BorderLayout());
        final CMMonitor cmMonitor = sandboxCreator.getProjectCMControlSet().getProjectCMInteractor().getCMMonitor();
        // One queue is created here and captured by the listener, so every rebuilt drop-down uses
        // this same queue and monitor.
        final CMQueue cmQueue = new CMQueue(cmMonitor);
        SandboxCreatorEventListener listener = new AbstractSandboxCreatorEventListener()
        {
            @Override
            public void sourceControlRepositoryChanged(InternalCMRepository sourceControlRepository)
            {
                // A new widget is built for each change instead of updating the old one, so the
                // menu always reflects the new repository's actions.
                CMOptionsWidget options = new CMOptionsWidget(sourceControlRepository, cmQueue);
                widgetRoot.removeAll();
                widgetRoot.add(options.getComponent(), BorderLayout.CENTER);
                // Calling revalidate after replacing the child lets the layout account for the new
                // drop-down.
                widgetRoot.revalidate();
            }
        };
        // Calling the listener directly fills the panel for the current repository before any
        // change event arrives.
        listener.sourceControlRepositoryChanged(sandboxCreator.getCMRepository());
        sandboxCreator.addListener(listener);
        return widgetRoot;
    }
}
