/*
 * Builds the scrollable panel for editing a project's startup files, shutdown files and
 * environment customizations. The constructor creates one shared command specification for both
 * the startup and shutdown lists, plus a customization specification. It joins both specifications
 * in one aggregate applyable, so a single apply commits every edit. It then lays out a description
 * followed by three labelled sections. newInstance must be used to create the panel: it queues the
 * loading of both specifications from the project on the project executor and returns without
 * waiting. dispose removes the listeners registered through the wrapped project manager and
 * disposes both list widgets.
 */
package com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.widgets.ScrollableJPanel;
import com.mathworks.toolbox.cmlinkutils.widgets.apply.BroadcastingApplyable;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.customization.ApplyableEnvironmentCustomizationSpecification;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.customization.EnvironmentCustomizationListWidget;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.specification.EntryPointCommandSpecification;
import com.mathworks.toolbox.slproject.project.GUI.widgets.AggregateApplyable;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiAlternativeDescriptionProvider;
import com.mathworks.toolbox.slproject.project.managers.ListenerLocalizedProjectManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class StartupShutdownEditingPanel implements DisposableComponent {
    private final JPanel fRoot;
    /**
     * Wraps the caller's project manager so the listeners added through it can all be removed at
     * once in dispose.
     */
    private final ListenerLocalizedProjectManager fProjectManager;
    private final TypedEntryPointListWidget fStartupView;
    private final TypedEntryPointListWidget fShutdownView;
    private final ViewContext fViewContext;
    /**
     * One specification is shared by the startup list, the shutdown list and their button
     * enclosures, so a change made through any of them is seen by all.
     */
    private final EntryPointCommandSpecification fEntryPointCommandSpecification;

    private final EnvironmentCustomizationListWidget fEnvironmentCustomizationsView;

    private final AggregateApplyable fApplyable;
    private final ApplyableEnvironmentCustomizationSpecification fEnvironmentCustomizationsSpecification;

    private StartupShutdownEditingPanel(ProjectManager projectManager, ViewContext viewContext) {
        /* Define services. */
        fProjectManager = new ListenerLocalizedProjectManager(projectManager);
        // The specifications and widgets are built in this order because each list widget takes
        // the command specification, and the customization view takes the customization
        // specification.
        fEntryPointCommandSpecification = EntryPointCommandSpecification.newInstance(fProjectManager,
                viewContext);
        fStartupView = TypedEntryPointListWidget.newStartupList(fEntryPointCommandSpecification,
                fProjectManager,
                viewContext);
        fShutdownView = TypedEntryPointListWidget.newShutdownList(fEntryPointCommandSpecification,
                fProjectManager,
                viewContext);
        fEnvironmentCustomizationsSpecification = ApplyableEnvironmentCustomizationSpecification.newInstance(fProjectManager);
        fEnvironmentCustomizationsView = new EnvironmentCustomizationListWidget(fEnvironmentCustomizationsSpecification);
        fViewContext = viewContext;

        /* Define main container. */
        fRoot = new ScrollableJPanel() {
            // The panel stretches to fill the viewport while the viewport is taller than its
            // preferred height. Once the viewport is shorter, the panel keeps its preferred height
            // and the scroll pane scrolls. With no parent yet, it tracks the viewport.
            @Override
            public boolean getScrollableTracksViewportHeight() {
                Component parent = getParent();
                return parent == null || parent.getHeight() > getPreferredSize().height;
            }
        };

        /* Define coordination element. */
        fApplyable = new AggregateApplyable();
        fApplyable.add(fEntryPointCommandSpecification);
        fApplyable.add(fEnvironmentCustomizationsSpecification);

        /* Assemble components into top-level panel. */
        layout();
    }

    public static StartupShutdownEditingPanel newInstance(final ProjectManager projectManager, final ViewContext viewContext) {
        final StartupShutdownEditingPanel editingPanel = new StartupShutdownEditingPanel(projectManager, viewContext);
        // Populate the specifications from the project on the project executor rather than the calling thread.
        ProjectExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The command specification loads before the customization one. If the first
                    // update throws, the second is skipped and the exception goes to the view
                    // context.
                    editingPanel.fEntryPointCommandSpecification.update();
                    editingPanel.fEnvironmentCustomizationsSpecification.update();
                } catch (ProjectException e) {
                    viewContext.handle(e);
                }
            }
        });
        // The panel comes back before the specifications are loaded; their contents show up when
        // the queued task runs.
        return editingPanel;
    }

    public BroadcastingApplyable<ProjectException> getApplyable() {
        return fApplyable;
    }

    private void layout() {
        GroupLayout layout = new GroupLayout(fRoot);
        layout.setAutoCreateGaps(true);
        fRoot.setLayout(layout);
        layout.setAutoCreateContainerGaps(true);

        /* Describe startup files. */
        MJMultilineLabel startupDescription = new MJMultilineLabel(OsgiAlternativeDescriptionProvider.getInstance().getStartupFileDescription(),true);

        /* Decorate each view sufficiently to make boundaries obvious. */
        JPanel startupSection = decorate(fStartupView, "startup.ui.manager.startup.description");
        JPanel shutdownSection = decorate(fShutdownView, "startup.ui.manager.shutdown.description");
        // With no customizations, an empty MJPanel stands in for the section, so the group layouts
        // below still take four components.
        final JPanel customSection = (fEnvironmentCustomizationsSpecification.getCustomizations().isEmpty()) ?
                new MJPanel() :
                createSection(fEnvironmentCustomizationsView.getComponent(), "startup.ui.manager.customizations.description");

        // The description may shrink to zero width and grow without limit, so it wraps to the
        // panel width instead of setting the panel's width.
        layout.setHorizontalGroup(
                layout.createParallelGroup()
                        .addComponent(startupDescription, 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
                        .addComponent(startupSection)
                        .addComponent(shutdownSection)
                        .addComponent(customSection)
        );
        // Vertically the description stays at its preferred height, and the three sections share
        // the remaining space.
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                        .addComponent(startupDescription, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(startupSection)
                        .addComponent(shutdownSection)
                        .addComponent(customSection)
        );
    }

    /**
     * Gives a list widget a gray line border, wraps it with its buttons in a
     * TypedEntryPointControlsEnclosure and labels the result with the description for the given
     * resource key.
     */
    private JPanel decorate(TypedEntryPointListWidget listWidget, String mainDescription) {
        /* Delineate the list. */
        listWidget.getComponent().setBorder(BorderFactory.createLineBorder(Color.GRAY));

        /* Let the enclosing layout determine the size of the list. */
        listWidget.getComponent().setPreferredSize(new Dimension(0, 0));
        TypedEntryPointControlsEnclosure enclosure = new TypedEntryPointControlsEnclosure(listWidget, fEntryPointCommandSpecification, fViewContext, fProjectManager);
        return createSection(enclosure.getComponent(), mainDescription);
    }

    /**
     * Puts a label above the inner component. The label text is the resource string for
     * descriptionKey followed by a colon.
     */
    private static JPanel createSection(JComponent inner, String descriptionKey) {
        /* Define description of section. */
        MJLabel description = new MJLabel(SlProjectResources.getString(descriptionKey) + ":");

        /* Create containing panel. */
        JPanel result = new MJPanel();
        GroupLayout layout = new GroupLayout(result);
        layout.setAutoCreateGaps(true);
        result.setLayout(layout);

        /* Layout components. */
        layout.setHorizontalGroup(
                layout.createParallelGroup()
                        .addComponent(description)
                        .addComponent(inner)
        );
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                        .addComponent(description)
                        .addComponent(inner)
        );

        return result;
    }

    /**
     * The customization view is not disposed here; only the localized listeners and the two list
     * widgets are.
     */
    public void dispose() {
        fProjectManager.removeLocalizedListeners();
        fStartupView.dispose();
        fShutdownView.dispose();
    }

    public JComponent getComponent() {
        return fRoot;
    }
}
