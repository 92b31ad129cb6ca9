/*
 * Opens an overlay window in which the user edits project details and the project's working
 * folders, with OK, Cancel and Apply buttons below them. Each call to actionPerformed builds fresh
 * widgets. Each widget records its pending edits in one AggregateApplyable and adds itself to a
 * shared list of Disposables. The button factory applies that aggregate and closes the window
 * through a captured Runnable. The same aggregate backs the window's InteractiveApplyVeto.
 * Disposing the window's container disposes every widget in the list.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.actions;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.cmlinkutils.widgets.ScrollableJPanel;
import com.mathworks.toolbox.cmlinkutils.widgets.apply.ApplyableButtonFactory;
import com.mathworks.toolbox.shared.computils.widgets.ButtonLayouts;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.AggregateProjectException;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.projectui.InteractiveApplyVeto;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectOverlayWindow;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.GUI.references.workingfolder.WorkingFolderListWidget;
import com.mathworks.toolbox.slproject.project.GUI.util.UIConstants;
import com.mathworks.toolbox.slproject.project.GUI.widgets.AggregateApplyable;
import com.mathworks.toolbox.slproject.project.GUI.widgets.projectinfo.ProjectInfoPanel;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Disposable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A tool to show project info in an overlay window and provide confirm, cancel and apply buttons.
 *
 */
public class ProjectDetailsAction extends MJAbstractAction
{
    private final ProjectUI fProjectUI;
    /**
     * Replaced on every actionPerformed by the aggregate built for the newest window, and read in
     * the same call to build its veto.
     */
    private AggregateApplyable fUserChanges;

    public ProjectDetailsAction(final ProjectUI projectUI)
    {
        super(SlProjectResources.getString("Tool.projectDetails.Label"));
        fProjectUI = projectUI;
    }

    @Override
    public void actionPerformed(final ActionEvent e)
    {
        // Filled by createContentPanel with each widget made for this window; the container's
        // dispose below walks it to release them.
        final CopyOnWriteArrayList<Disposable> disposables = new CopyOnWriteArrayList<Disposable>();
        // When the collected applies fail, constructException wraps their exceptions into one
        // AggregateProjectException under the "project.details.apply.failure" key, so the user
        // gets a single report.
        final AggregateApplyable prefPanelAggregateUserChanges = new AggregateApplyable()
        {
            protected ProjectException constructException(final Collection<ProjectException> aggregateList)
            {
                return new AggregateProjectException("project.details.apply.failure", aggregateList);
            }
        };
        // As a side effect this call fills both disposables and the aggregate, so the buttons and
        // the veto built below work on the widgets' pending edits.
        final JComponent contentComponent = createContentPanel(disposables, prefPanelAggregateUserChanges);

        fUserChanges = prefPanelAggregateUserChanges;

        // The window must exist before the button factory because the close Runnable given to the
        // factory captures it.
        final ProjectOverlayWindow window = fProjectUI.getOverlayPanel().newWindow(getClass());
        // The factory gets the aggregate to apply, a handler that defers errors onto the project
        // UI component, the Runnable that closes this window, and the project executor.
        final JPanel topLevelPanel = createTopLevelPanel(contentComponent,
            createButtonPanel(new ApplyableButtonFactory(prefPanelAggregateUserChanges, new DeferredComponentExceptionHandler(fProjectUI.getComponent()), new Runnable()
            {
                public void run()
                {
                    window.close();
                }
            }, ProjectExecutor.getInstance())));
        // Only the width is pinned, to the large overlay width. Because setStretchX(false) is set
        // below, the window keeps this width instead of stretching sideways.
        topLevelPanel.setPreferredSize(new Dimension(UIConstants.LARGE_OVERLAY_WIDTH, -1));
        // The container handed to the window exposes the top-level panel, and its dispose releases
        // every widget collected in disposables.
        final DisposableComponent dialogContainer = new DisposableComponent()
        {
            public void dispose()
            {
                for (Disposable disposable : disposables)
                {
                    disposable.dispose();
                }
            }

            public JComponent getComponent()
            {
                return topLevelPanel;
            }
        };
        // The veto is built from the same aggregate and the project component, so a close request
        // is checked against edits that have not been applied yet.
        final InteractiveApplyVeto veto = new InteractiveApplyVeto(fUserChanges, fProjectUI.getComponent());
        window.setContent(dialogContainer).setVeto(veto).setTitle(getTitle()).setStretchX(false).show();
    }

    private static String getTitle()
    {
        return SlProjectResources.getString("Tool.projectDetails.title");
    }

    /**
     * Stacks the scrolling content above the button panel, with both spanning the full width. The
     * scroll pane's border is removed so only the content's own titled border shows.
     */
    private JPanel createTopLevelPanel(final JComponent contentComponent,
                                       final JPanel buttonPanel)
    {
        final JPanel newpane = new MJPanel();
        newpane.setName("projectDetailsPanel");
        final JScrollPane scrollPane = new MJScrollPane(contentComponent);
        scrollPane.setBorder(null);
        final GroupLayout layout = new GroupLayout(newpane);
        newpane.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup()
            .addComponent(scrollPane)
            .addComponent(buttonPanel));
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addComponent(scrollPane)
            .addComponent(buttonPanel));
        return newpane;
    }

    /**
     * A one-pixel gray line along the top divides the buttons from the content. The vertical group
     * fixes the buttons at their preferred height, so any extra height goes to the scroll pane
     * above.
     */
    private JPanel createButtonPanel(final ApplyableButtonFactory factory)
    {
        final JComponent contentComponent = createConfirmationButtons(factory);
        final JPanel newpane = new MJPanel();
        newpane.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));
        final GroupLayout layout = new GroupLayout(newpane);
        newpane.setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup()
            .addComponent(contentComponent));
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addComponent(contentComponent, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
        return newpane;
    }

    /**
     * The info panel's edits are added straight to the aggregate. The working-folder widget is
     * given the aggregate itself to register into. Both widgets are queued for disposal.
     */
    private JComponent createContentPanel(final Collection<Disposable> disposables,
                                          final AggregateApplyable prefPanelAggregateUserChanges)
    {
        final ProjectInfoPanel projectInfoPanel = new ProjectInfoPanel(fProjectUI.getProjectControlSet());
        disposables.add(projectInfoPanel);
        prefPanelAggregateUserChanges.add(projectInfoPanel.getUserChanges());
        projectInfoPanel.getComponent().setBorder(BorderFactory.createTitledBorder(SlProjectResources.getString("Tool.projectDetails.section.title")));

        final WorkingFolderListWidget workingFolderListWidget = WorkingFolderListWidget.newInstance(fProjectUI.getProjectControlSet(), prefPanelAggregateUserChanges);
        disposables.add(workingFolderListWidget);

        // Reports whether the panel should fill the viewport's height, so the enclosing scroll
        // pane shows a vertical scrollbar only when the content does not fit.
        final ScrollableJPanel prefPanel = new ScrollableJPanel()
        {
            // Adapted to scroll if there isn't enough vertical space.
            public boolean getScrollableTracksViewportHeight()
            {
                // With no parent yet it tracks the height. Otherwise it tracks only when the
                // parent is taller than the preferred height. For example, a parent 400 high and a
                // preferred height of 550 gives false, so the content scrolls.
                final Component parentComp = getParent();
                return (parentComp == null) || (parentComp.getHeight() > getPreferredSize().height);
            }
        };

        final GroupLayout layout = new GroupLayout(prefPanel);
        prefPanel.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        layout.setHorizontalGroup(layout.createParallelGroup()
            .addComponent(projectInfoPanel.getComponent())
            .addComponent(workingFolderListWidget.getComponent())
        );
        layout.setVerticalGroup(layout.createSequentialGroup()
            .addComponent(projectInfoPanel.getComponent())
            .addComponent(workingFolderListWidget.getComponent())
        );
        return prefPanel;

    }

    /**
     * Buttons are laid out in the order OK, Cancel, Apply.
     */
    private JComponent createConfirmationButtons(final ApplyableButtonFactory factory)
    {
        return ButtonLayouts.createPanelForDialogBottom(new JButton[] {
            factory.createOkButton(),
            factory.createCancelButton(),
            factory.createApplyButton()
        });
    }
}
