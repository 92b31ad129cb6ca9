/*
 * Builds the references view of a project as a split pane, with a titled list of references on the
 * left and a detail widget for the chosen reference on the right. The static factories create it
 * on the event thread: they build the panel, attach the selection listener, and then show whatever
 * the list already has selected. Each selection change redraws the detail side and then asks the
 * host, through the notifier, to rebuild the toolstrips. Visibility here is not Swing visibility
 * but a flag that updateVisibility, run off the event thread, sets from whether the project
 * currently has any references.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.project;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.shared.computils.widgets.NarrowSplitPane;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.ProjectToolStripFactory;
import com.mathworks.toolbox.slproject.project.GUI.projectui.AbstractProjectViewNode;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ImmutableProjectViewNodePath;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectViewNode;
import com.mathworks.toolbox.slproject.project.GUI.references.list.ReferencedProjectNode;
import com.mathworks.toolbox.slproject.project.GUI.references.project.link.ProjectReferenceLink;
import com.mathworks.toolbox.slproject.project.GUI.references.project.link.ToolboxReferenceLink;
import com.mathworks.toolbox.slproject.project.GUI.references.toolbox.ReferencedToolboxNode;
import com.mathworks.toolbox.slproject.project.GUI.references.toolstrip.ProjectReferenceToolstripFactory;
import com.mathworks.toolbox.slproject.project.GUI.references.view.FileViewContainer;
import com.mathworks.toolbox.slproject.project.GUI.references.view.LoadedProjectResolver;
import com.mathworks.toolbox.slproject.project.GUI.references.view.SelectedReferenceWidget;
import com.mathworks.toolbox.slproject.project.GUI.widgets.enclosure.CFTSplitPaneHeader;
import com.mathworks.toolbox.slproject.project.GUI.widgets.enclosure.CFTSplitPaneLabel;
import com.mathworks.toolbox.slproject.project.GUI.widgets.enclosure.MinimizableEnclosure;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.ProjectStore;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.ProjectStoreManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.references.toolbox.ToolboxReference;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class ProjectReferenceView extends AbstractProjectViewNode implements DisposableComponent
{
    //===========================================================================
    private static final String NAME = "ReferencesView";
    
    //===========================================================================
    private final JComponent             fRoot;
    /**
     * The list widget is shared: the constructor lays it out, the selection listener reads from
     * it, and each toolstrip factory receives it.
     */
    private final ReferenceListWidget   fReferenceListWidget;
    private final SelectedReferenceWidget       fSelectedReferenceView;
    /**
     * The resolver is shared between the detail widget and every toolstrip factory, so both
     * resolve loaded projects through the same instance.
     */
    private final LoadedProjectResolver         fLoadedProjectResolver;
    private final ViewContext                               fViewContext;
    private final ProjectViewNode.Notifier                         fNotifier;
    private final ProjectManager                               fProjectManager;
    /**
     * Flag read by isVisible; it starts false and only updateVisibility changes it.
     */
    private final AtomicBoolean                               fIsVisible = new AtomicBoolean(false);
    private final FileViewContainer                    fFileViewContainer;
    private final AtomicBoolean                               fFirstUpdate;
    
    //===========================================================================
    @ThreadCheck(access = OnlyEDT.class)
    private ProjectReferenceView(final ProjectManager projectManager,
                                 final ProjectStore store,
                                 final ProgressController controller,
                                 final ProjectViewNode.Notifier notifier,
                                 final boolean isInitialProject)
    {
        // For a view not made for an initially loaded project this starts true, so the first
        // updateVisibility call can report a visibility change but cannot request display; for an
        // initial project it starts false, so even the first call may request display.
        fFirstUpdate = new AtomicBoolean(!isInitialProject);

        fProjectManager = projectManager;
        
        fReferenceListWidget = ReferenceListWidget.create(projectManager, store);
        
        fNotifier = notifier;
        
        fFileViewContainer = new FileViewContainer(controller);
        
        // The cast requires the store passed in to be a ProjectStoreManager; any other
        // ProjectStore fails here with a ClassCastException.
        fLoadedProjectResolver = new LoadedProjectResolver(
                (ProjectStoreManager) store);

        fSelectedReferenceView = new SelectedReferenceWidget(
                fLoadedProjectResolver, fFileViewContainer, notifier);

        /* Lay out the reference list on the left and the selected reference
         * view to the right, with a divider. */
        final JComponent containerPanel =
            createListContainer(fReferenceListWidget);
        
        final JSplitPane split = new NarrowSplitPane(
                SwingConstants.VERTICAL, containerPanel,
                fSelectedReferenceView.getComponent());
        split.setBorder(BorderFactory.createEmptyBorder());
        // The proportion 0.2 puts the divider at a fifth of the pane's width, for example at 160
        // pixels in an 800 pixel wide pane.
        split.setDividerLocation(0.2);
        // Applied again once the pane first has a size, since a proportion of zero width is ignored.
        split.addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentResized(final ComponentEvent e)
            {
                // Only a resize that gives a non-zero width applies the proportion; the listener
                // then removes itself, so later resizes by the user keep their divider position.
                if (split.getWidth() > 0) {
                    split.setDividerLocation(0.2);
                    split.removeComponentListener(this);
                }
            }
        });

        fRoot = split;
        fRoot.setOpaque(true);
        fRoot.setName(NAME);
        
        // Exceptions reported through this context go to a handler tied to the root component, and
        // the same context is given to every toolstrip factory.
        fViewContext = new DeferredComponentExceptionHandler(fRoot);
    }

    /**
     * Wraps the list in a panel with a title header above it, using GroupLayout so that the header
     * and the list both span the full width.
     */
    private JComponent createListContainer(
            final ComponentBuilder treeComponent)
    {
        final JComponent treeContainer = treeComponent.getComponent();
        
        /* Construct the header shown above the tree. */
        final JComponent titleLabel = new CFTSplitPaneLabel(SlProjectResources
                .getString("view.references"));
        
        /* Offset the text from the edge. */
        titleLabel.setBorder(new EmptyBorder(0, MinimizableEnclosure
                .getTitleInset(), 0, 0));
        
        final JComponent headerPanel = new CFTSplitPaneHeader();
        headerPanel.setLayout(new BorderLayout());
        headerPanel.add(titleLabel, BorderLayout.WEST);

        final JPanel containingPanel = new MJPanel();
        final GroupLayout layout = new GroupLayout(containingPanel);
        containingPanel.setLayout(layout);
        
        /* A parallel horizontal group lets the header and the tree span the
         * full width. */
        layout.setHorizontalGroup(layout
                .createParallelGroup()
                .addComponent(headerPanel)
                .addComponent(treeContainer));
        
        /* Stack the header above the tree, fixing the header at its preferred
         * height so the tree takes the remaining space. */
        layout.setVerticalGroup(layout
                .createSequentialGroup()
                .addComponent(headerPanel, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(treeContainer));

        return containingPanel;
    }

    /**
     * Reports the flag set by updateVisibility, which stays false until a check finds at least one
     * reference.
     */
    @Override
    public boolean isVisible()
    {
        return fIsVisible.get();
    }
    
    //===========================================================================
    private void handleReferenceSelections()
    {
        // On each selection change the detail side is updated before the notifier hears that the
        // toolstrips changed, so the toolstrip refresh comes after the detail view already shows
        // the new selection.
        fReferenceListWidget.addListener(new HierarchicalNodeTreeView.SelectionListener<ProjectException>()
                {
                    @Override
                    public void nodeSelected(
                            final Iterable<HierarchicalNode<?, ProjectException>> selection)
                    {
                        showSelection(selection);
                        fNotifier.toolStripsChanged();
                    }
                });
    }
    
    //===========================================================================
    private void showSelection(final Iterable<HierarchicalNode<?, ProjectException>> selection)
    {
        // Walks the selection in order and shows only the first node that is a project or toolbox
        // reference. Such a node must report a type that is the link class or one of its
        // supertypes, and must also be of the matching node class. An empty selection, or one with
        // no such node, falls through to clearing the detail view with null arguments.
        for (HierarchicalNode<?, ProjectException> candidate : selection) {
            final Class<?> type = candidate.getType();
            
            if (type.isAssignableFrom(ProjectReferenceLink.class)
                    && candidate instanceof ReferencedProjectNode) {
                final ReferencedProjectNode node = (ReferencedProjectNode) candidate;

                final ProjectReferenceLink reference = node.getContents();
                fSelectedReferenceView.showProjectReference(
                        reference.getReference(), node.getParentRoot());
                // Returning here skips the fallback below, which would otherwise clear the detail
                // view.
                return;
            }
            
            if (type.isAssignableFrom(ToolboxReferenceLink.class)
                    && candidate instanceof ReferencedToolboxNode) {
                final ReferencedToolboxNode node = (ReferencedToolboxNode) candidate;

                final ToolboxReferenceLink reference = (ToolboxReferenceLink) node.getContents();
                fSelectedReferenceView.showToolboxReference(
                        reference.getReference(), node.getParentRoot());
                return;
            }
        }
        
        // if we get here, we have not seen any good candidates
        fSelectedReferenceView.showProjectReference(null, null);
    }

    //===========================================================================
    @ThreadCheck(access = OnlyEDT.class)
    public static ProjectReferenceView provideInstanceFor(
            final ProjectManager projectManager, final ProjectStore projectStore,
            final ProgressController controller, final ProjectViewNode.Notifier notifier,
            final boolean isInitialProject)
    {
        // The listener is registered and the initial showSelection runs only after the constructor
        // finishes; the showSelection call makes the detail side match any selection that already
        // exists before a change event arrives.
        final ProjectReferenceView view = new ProjectReferenceView(projectManager,
                projectStore, controller, notifier, isInitialProject);
        view.handleReferenceSelections();
        view.showSelection(view.fReferenceListWidget.getSelectedNodes());
        return view;
    }
    
    //===========================================================================
    @ThreadCheck(access = NotEDT.class)
    public void updateVisibility()
    {
        // Example: a hidden view whose project gains two references sees hasReferences as true, so
        // the compare-and-set from false to true succeeds. The notifier then hears
        // visibilityChanged, followed by requestDisplay unless this is the suppressed first check.
        try {
            final boolean hasReferences = !fProjectManager
                    .getProjectReferenceManager().getReferences().isEmpty();

            final boolean isFirstCheck = fFirstUpdate.getAndSet(false);

            final boolean displayOnTransition = !isFirstCheck && hasReferences;
            
            // The compare-and-set succeeds only when the flag differs from hasReferences, so
            // notifications fire on transitions alone; a repeat call while the references stay
            // empty or non-empty does nothing.
            if (fIsVisible.compareAndSet(!hasReferences, hasReferences)) {
                fNotifier.visibilityChanged();

                if (displayOnTransition) {
                    // Display is requested only when references appear, never when they disappear.
                    fNotifier.requestDisplay();
                }
            }
         } catch (ProjectException e) {
            // If reading the references fails, the failure is logged and both the flag and the
            // notifier are left untouched.
            ProjectExceptionHandler.logException(e);
         }
    }

    //===========================================================================
    /** Provides a project reference view instance which is based on the live
     * project store.
     * @param projectManager
     * @param controller
     * @param notifier
     * @param isInitialProject an indication as to whether or not this view is
     * being created for an initially loaded project. */
    @ThreadCheck(access = OnlyEDT.class)
    public static ProjectReferenceView provideInstanceUsingLiveProjectStore(
            final ProjectManager projectManager,
            final ProgressController controller,
            final ProjectViewNode.Notifier notifier,
            final boolean isInitialProject)
    {
        // Behaves like provideInstanceFor, with the singleton store used as the project store.
        return provideInstanceFor(projectManager,
                SingletonProjectStore.getInstance(), controller, notifier,
                isInitialProject);
    }
    
    //===========================================================================
    @Override
    public ProjectViewNode.Path getPath()
    {
        // Every instance has the same path, because the path is built by the static generatePath.
        return generatePath();
    }
    
    //===========================================================================
    public static ProjectViewNode.Path generatePath()
    {
        // The path holds a single element, which is the same localized title shown above the list.
        final String title = SlProjectResources.getString("view.references");
        return new ImmutableProjectViewNodePath(
                2.0,
                new String[]{title});
    }
    
    //===========================================================================
    @Override
    public Icon getIcon()
    {
        return SlProjectIcons.getIcon("icon.project");
    }
    
    //===========================================================================
    @Override
    public Collection<ProjectToolStripFactory> getToolStripFactories()
    {
        // Builds a new factory on each call, wired to this view's manager, list widget, resolver
        // and exception context.
        return Collections.singleton((ProjectToolStripFactory)
            new ProjectReferenceToolstripFactory(
                fProjectManager, fReferenceListWidget,
                fLoadedProjectResolver, fViewContext));
    }
    
    //===========================================================================
    @Override
    public String getDefaultToolStripTab(final String context)
    {
        return "SimulinkProjectReferences";
    }
    
    //===========================================================================
    @Override
    public JComponent getComponent()
    {
        return fRoot;
    }

    @Override
    public void dispose()
    {
        // Releases the list widget and the file view container; the view should not be used after
        // this.
        fReferenceListWidget.dispose();
        fFileViewContainer.dispose();
    }
}
