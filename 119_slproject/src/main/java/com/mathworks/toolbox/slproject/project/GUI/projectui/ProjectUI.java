/*
 * Builds and owns the main project window content: a split pane with the view tree and a progress
 * strip on the left and the selected view's component on the right, wrapped in two overlay layers.
 * Construction must go through newInstance, which runs the private constructor and then wires the
 * toolstrip provider, issue listener, progress affordance, read-only metadata handler and project
 * event listener, in that order. Project events, view-node notifications and customization
 * requests are mostly posted to the Swing event thread before they fire toolstrip or title change
 * events. Widgets and view nodes created here are gathered in fDisposables and released in
 * dispose. Closing is gated by canClose, which checks for dirty files and running cancellable
 * tasks before removing the project from the singleton store.
 */
package com.mathworks.toolbox.slproject.project.GUI.projectui;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeListFilter;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionUtil;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.progress.ProgressTask;
import com.mathworks.toolbox.shared.computils.progress.widgets.ModalProgressAffordance;
import com.mathworks.toolbox.shared.computils.progress.widgets.ProgressOverviewPanel;
import com.mathworks.toolbox.shared.computils.widgets.ComponentManagingOverlayPanel;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.shared.computils.widgets.NarrowSplitPane;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.GUI.canvas.AbstractProjectCanvasChild;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasChild;
import com.mathworks.toolbox.slproject.project.GUI.canvas.factory.ProjectCanvasFactorySingleton;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.ProjectShortcutsToolStripFactory;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.ProjectToolStripFactory;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.ProjectToolstripToolSectionProvider;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.cm.CmToolstripTabSectionProvider;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.DirtyFileManagementDialog;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.ReadOnlyProjectMetadataHandlingDialog;
import com.mathworks.toolbox.slproject.project.GUI.fileviews.ProjectFilesView;
import com.mathworks.toolbox.slproject.project.GUI.projectstoreview.ProjectLifecycleWidget;
import com.mathworks.toolbox.slproject.project.GUI.references.project.ProjectReferenceView;
import com.mathworks.toolbox.slproject.project.GUI.util.UIConstants;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ConstantBorderScrollPane;
import com.mathworks.toolbox.slproject.project.GUI.widgets.enclosure.CFTSplitPaneHeader;
import com.mathworks.toolbox.slproject.project.GUI.widgets.enclosure.CFTSplitPaneLabel;
import com.mathworks.toolbox.slproject.project.GUI.widgets.enclosure.MinimizableEnclosure;
import com.mathworks.toolbox.slproject.project.GUI.widgets.filepalette.LabelsEnclosure;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.extensions.OsgiProjectExtensionProvider;
import com.mathworks.toolbox.slproject.project.extensions.customization.ProjectUICustomization;
import com.mathworks.toolbox.slproject.project.extensions.customization.ProjectUICustomizationFactory;
import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiProjectUICustomizationProvider;
import com.mathworks.toolbox.slproject.project.managers.writeprotection.PreferenceReadOnlyFileHandler;
import com.mathworks.toolbox.slproject.project.prefs.instance.LastSelectedViewPreference;
import com.mathworks.toolbox.slproject.project.sharing.ProjectFormManager;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension;
import com.mathworks.toolbox.slproject.project.undo.Undoable;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.util.Disposable;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * The main UI for the Project Manager
 * Provides access to all the view related to the currently open project.
 *
 * A ProjectUI must be created using the static factory function - it cannot be constructed directly.
 */
public final class ProjectUI extends AbstractProjectCanvasChild
{
    /**
     * Share of extra width given to the left pane on resize: widening the window by 100 pixels
     * gives the tree side 20 and the view side 80.
     */
    private static final double SPLIT_PANE_WEIGHT = 0.2;
    /**
     * Initial divider position of 220 pixels, scaled for the screen resolution.
     */
    private static final int SPLIT_PANE_LOCATION = ResolutionUtils.scaleSize(220);
    /**
     * Inset used by both the inner overlay manager and the outer overlay panel.
     */
    private static final int OVERLAY_BORDER_WIDTH = ResolutionUtils.scaleSize(30);

    /**
     * The wrapping ProjectUIControlSet, not the control set passed to the constructor; everything
     * in this class goes through this wrapper.
     */
    private final ProjectControlSet fProjectControlSet;
    /**
     * Lifecycle widget component placed inside the outer overlay by ShowReferenceInitPanel.
     */
    private final JComponent fReferenceLoadPanel;

    /**
     * Inner overlay layer wrapping the split pane; closing its overlay also hides the outer
     * overlay.
     */
    private final ProjectOverlayWindowManager fInnerPanel;
    /**
     * Outermost component returned by getComponent; hosts the startup and shutdown overlay.
     */
    private final ComponentManagingOverlayPanel fOuterPanel;
    private final ProjectViewTree fViewTree;
    private final LastSelectedViewPreference fViewPreference;

    /**
     * Reports exceptions against the UI; it is bound to the outer component only after that
     * component exists.
     */
    private final DeferredComponentExceptionHandler fComponentHandler;

    /**
     * Filled during construction and in newInstance, then emptied by dispose; the copy-on-write
     * list lets dispose iterate while other threads add.
     */
    private final Collection<Disposable> fDisposables = new CopyOnWriteArrayList<Disposable>();

    /**
     * Created once in the constructor from the OSGi factories; their order decides which
     * recommended tab wins in tryToGetARecommendedFirstTab.
     */
    private final Collection<ProjectUICustomization> fCustomizations = new CopyOnWriteArrayList<ProjectUICustomization>();
    /**
     * Not final because newInstance assigns it after the constructor returns; it is null until
     * then, and modifyMainProjectTab depends on it.
     */
    private ProjectToolstripToolSectionProvider fProjectToolstripToolSectionProvider;
    private final CmToolstripTabSectionProvider fCmToolstripTabSectionProvider;

    /**
     * Last toolstrip tab per view, stored under the view that was being left when
     * updateLastShownTab ran.
     */
    private Map<ProjectViewNode, String> fLastShownTab = new HashMap<ProjectViewNode, String>();
    /**
     * View that was deselected by the most recent non-null selection change; null before the first
     * change.
     */
    private AtomicReference<ProjectViewNode> fPreviousView = new AtomicReference<ProjectViewNode>(null);

    /**
     * Callback for the CM toolstrip provider; it fires the event on the calling thread without
     * posting to the event thread.
     */
    private class UpdateToolstripTrigger implements Runnable
    {
        public void run()
        {
            fireToolStripsChangedEvent(false);
        }
    }

    /**
     * Construct a new ProjectUI object with the given underlying ProjectManager
     *
     * @param projectControlSet the control set defining the project to show
     */
    private ProjectUI(ProjectControlSet projectControlSet) throws ProjectException
    {
        // Created first because the control set wrapper, the view factories and the reference view
        // all receive this handler.
        fComponentHandler = new DeferredComponentExceptionHandler();

        fProjectControlSet = new ProjectUIControlSet(projectControlSet, fComponentHandler);

        try
        {
            // Customizations must exist before the view tree is built, since createProjectViewTree
            // adds their view nodes.
            fCustomizations.addAll(createCustomizations());
            // Restores the last selected view for this project, with the files view path as the
            // default.
            fViewPreference = new LastSelectedViewPreference(fProjectControlSet.getProjectInstancePreferenceStorage(), ProjectFilesView.getProjectFilesViewNodePath());
            fViewTree = createProjectViewTree();

            JComponent projectViewComponent = createGUI();
            // The saved path is selected only after createGUI has attached its selection listener
            // to the tree.
            fViewTree.setSelectedPath(fViewPreference.getViewNodePath());

            // Dialogs from the interactor are parented to the split pane.
            fProjectControlSet.getInteractor().setParentComponent(projectViewComponent);

            // When the inner overlay closes, the outer overlay is hidden too and the toolstrip is
            // refreshed; this callback reads fOuterPanel, so it must not run before the next
            // assignment.
            fInnerPanel = new ProjectOverlayWindowManager(projectViewComponent, OVERLAY_BORDER_WIDTH, new Runnable()
            {
                public void run()
                {
                    fOuterPanel.hideOverlay();
                    fireToolStripsChangedEvent(false);
                }
            });

            fOuterPanel = new ComponentManagingOverlayPanel(fInnerPanel.getComponent(), OVERLAY_BORDER_WIDTH);
            // Name for locating the project view component.
            fOuterPanel.getComponent().setName("ProjectView");

            fComponentHandler.setComponent(fOuterPanel.getComponent());

            // Built after both overlay panels exist because its hide and show callbacks use
            // fOuterPanel.
            fReferenceLoadPanel = createStartupShutdownView();

            fCmToolstripTabSectionProvider = CmToolstripTabSectionProvider.newInstance(new UpdateToolstripTrigger(),
                                                                                       fProjectControlSet,
                                                                                       fComponentHandler);
        }
        catch (Exception e)
        {
            // Any exception from the build, runtime ones included, surfaces as a single
            // CoreProjectException carrying the user message.
            throw new CoreProjectException("ui.project.exception.build", ExceptionUtil.getUserMessage(e), e);
        }
    }

    /**
     * Kept out of construction so the caller chooses when to show startup problems; each non-fatal
     * issue is routed through the component handler.
     */
    public void showStartupExceptions()
    {
        for (Exception exception : fProjectControlSet.getNonFatalStartupIssues())
        {
            fComponentHandler.handle(exception);
        }
    }

    /**
     * Create a new instance of the UI.
     *
     * @param projectControlSet the control set defining the project to show
     * @return the newly created UI.
     */
    public static ProjectUI newInstance(final ProjectControlSet projectControlSet) throws ProjectException
    {
        // These steps run after construction because they need the fully built object: the
        // progress affordance and the read-only dialog use getComponent, which needs fOuterPanel.
        ProjectUI ui = new ProjectUI(projectControlSet);
        ui.addToolstripToolSectionProvider();
        ui.addIssueListener();
        ui.setupProgressAffordance();
        ui.attachReadOnlyProjectMetadataHandlingDialog();
        ui.handleToolStripUpdates();

        return ui;
    }

    public ProjectOverlayWindowManager getOverlayPanel()
    {
        return fInnerPanel;
    }

    public ViewContext getHandler()
    {
        return fComponentHandler;
    }

    private void handleToolStripUpdates()
    {
        // Relays project events to UI refreshes; each callback posts its event to the Swing event
        // thread.
        fProjectControlSet.getProjectManager().addListener(new AbstractProjectEventsListener()
        {
            public void nameChanged()
            {
                // A name change only updates the title; it does not rebuild the toolstrip.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        fireTitleChangedEvent();
                    }
                });
            }

            @Override
            public void entryPointsChanged()
            {
                fireToolStripChangedEventOnEDT();
            }

            @Override
            public void fileListUpdated(Collection<File> changedFiles)
            {
                fireToolStripChangedEventOnEDT();
            }

            @Override
            public void metadataChanged()
            {
                fireToolStripChangedEventOnEDT();
            }

            @Override
            public void referencesChanged()
            {
                fireToolStripChangedEventOnEDT();
            }

            @Override
            public void referenceSnapshotChanged()
            {
                fireToolStripChangedEventOnEDT();
            }

            private void fireToolStripChangedEventOnEDT()
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        fireToolStripsChangedEvent(false);
                    }
                });
            }
        });
    }

    private void attachReadOnlyProjectMetadataHandlingDialog()
    {
        // The dialog is parented to the outer component, so this must run after construction.
        ReadOnlyProjectMetadataHandlingDialog dialog = new ReadOnlyProjectMetadataHandlingDialog(fProjectControlSet,
                SlProjectResources.getString("file.readOnlyMetadata"), getComponent());

        // Installs the preference-based handler; the handler returned by this call is not kept.
        fProjectControlSet.getAndSetReadOnlyFileHandler(new PreferenceReadOnlyFileHandler(fProjectControlSet, dialog));
    }

    @ThreadCheck(access = OnlyEDT.class)
    private JComponent createStartupShutdownView()
    {
        // The widget gets Hide and Show callbacks that toggle its overlay, and it is disposed with
        // the UI.
        ProjectLifecycleWidget widget = ProjectLifecycleWidget.createInstanceFor(SingletonProjectStore.getInstance(), fProjectControlSet.getProjectManager(), new HideReferenceInitPanel(), new ShowReferenceInitPanel());
        // Only the width is fixed, to the large overlay constant; the height is given as -1.
        widget.getComponent().setPreferredSize(new Dimension(UIConstants.LARGE_OVERLAY_WIDTH, -1));
        fDisposables.add(widget);

        return widget.getComponent();
    }

    /**
     * Hides the lifecycle overlay; the hide is queued on the event thread, but the toolstrip event
     * fires right away on the calling thread.
     */
    private class HideReferenceInitPanel implements Runnable
    {
        public void run()
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    fOuterPanel.hideOverlay();
                }
            });
            fireToolStripsChangedEvent(false);
        }
    }

    /**
     * Shows the lifecycle widget in a titled skeleton window over the whole UI; it runs on the
     * calling thread without posting to the event thread.
     */
    private class ShowReferenceInitPanel implements Runnable
    {
        public void run()
        {
            final ProjectWindowSkeleton skeleton = new ProjectWindowSkeleton(null);
            skeleton.setTitle(SlProjectResources.getString("projectstore.runningEntryPoints"));
            skeleton.setContent(fReferenceLoadPanel);

            fOuterPanel.showOverlay(skeleton.getComponent(), null, false, true);
        }
    }

    /**
     * Every issue the control set reports is shown through the component handler.
     */
    private void addIssueListener()
    {
        fProjectControlSet.add(new ProjectControlSet.IssueListener()
        {
            public void issueEncountered(Exception exception)
            {
                fComponentHandler.handle(exception);
            }
        });
    }

    /**
     * Connects the control set's progress controller to the outer component using the project
     * executor; disposed with the UI.
     */
    private void setupProgressAffordance()
    {
        ModalProgressAffordance affordance =
                new ModalProgressAffordance(getComponent(), fProjectControlSet.getProgressController(),
                        ProjectExecutor.getInstance());

        fDisposables.add(affordance);
    }

    /**
     * @return the control set for this UI
     */
    public ProjectControlSet getProjectControlSet()
    {
        return fProjectControlSet;
    }

    public String getTitle()
    {
        return fProjectControlSet.getProjectManager().getName();
    }

    @ThreadCheck(access = OnlyEDT.class)
    public JComponent getComponent()
    {
        return fOuterPanel.getComponent();
    }

    /**
     * @return an Undoable for this object
     */
    public Undoable getUndoable()
    {
        return fProjectControlSet.getUndoable();
    }

    /**
     * Order of factories: shortcuts first, then each customization's factories in customization
     * order, then the selected view node's factories; if the shortcuts factory throws, it is
     * logged and left out while the rest are still returned.
     */
    @ThreadCheck(access = OnlyEDT.class)
    public Collection<ProjectToolStripFactory> getToolStripFactories()
    {
        Collection<ProjectToolStripFactory> factories = new LinkedList<ProjectToolStripFactory>();

        try
        {
            factories.add(new ProjectShortcutsToolStripFactory(this, fProjectControlSet, fComponentHandler));
        }
        catch (ProjectException e)
        {
            ProjectExceptionHandler.logException(e);
        }

        ListTransformer.accumulateInto(factories, fCustomizations, new SafeTransformer<ProjectUICustomization, Collection<ProjectToolStripFactory>>()
        {
            public Collection<ProjectToolStripFactory> transform(ProjectUICustomization projectUICustomization)
            {
                return projectUICustomization.getToolStripFactories();
            }
        });

        ProjectViewNode viewNode = fViewTree.getSelectedViewNode();
        if (viewNode != null)
        {
            factories.addAll(viewNode.getToolStripFactories());
        }

        return factories;
    }

    /**
     * Stores the tab under the view that was left, not the one now shown. After a change from view
     * A to view B, a call with "T" stores A→T. Nothing is stored before the first selection
     * change.
     */
    public void updateLastShownTab(String tabName)
    {
        // Remember the name of the active tab
        ProjectViewNode previousView = fPreviousView.get();
        if (previousView != null)
        {
            fLastShownTab.put(previousView, tabName);
        }
    }

    /**
     * Returns null when no view is selected; otherwise the selected view decides from its
     * remembered tab, or from a customization's recommendation when it has none.
     */
    @Override
    public String getDefaultToolStripTab()
    {
        ProjectViewNode viewNode = fViewTree.getSelectedViewNode();
        if (viewNode == null)
        {
            return null;
        }

        String tabName = fLastShownTab.get(viewNode);
        if (tabName == null)
        {
            // When first entering the project UI, offer the tab recommended by
            // the customizations (if any) to the selected node.
            tabName = tryToGetARecommendedFirstTab();
        }

        return viewNode.getDefaultToolStripTab(tabName);
    }

    /**
     * First non-null recommendation in customization order, or null when no customization
     * recommends a tab.
     */
    private String tryToGetARecommendedFirstTab()
    {
        for (ProjectUICustomization customization : fCustomizations)
        {
            String recommended = customization.getDefaultToolStripTab();
            if (recommended != null)
            {
                return recommended;
            }
        }

        return null;
    }

    @Override
    public void modifyMainProjectTab(final TSTabConfiguration configuration, final TSToolSet toolSet)
            throws ProjectException
    {
        // The CM sections are applied before the tool sections, and this needs newInstance to have
        // set the tool section provider.
        fCmToolstripTabSectionProvider.modifyMainProjectTab(configuration, toolSet, this);

        fProjectToolstripToolSectionProvider.configure(configuration, toolSet);
    }

    public Collection<ProjectUICustomization> getCustomizations()
    {
        // Read-only view over the live list, so later changes to the list are visible through it.
        return Collections.unmodifiableCollection(fCustomizations);
    }

    @ThreadCheck(access = OnlyEDT.class)
    public void dispose()
    {
        // Disposing the parent comes first; clearing afterwards means a second dispose call does
        // not dispose the same objects again.
        super.dispose();

        for (Disposable disposable : fDisposables)
        {
            disposable.dispose();
        }
        fDisposables.clear();
    }

    /**
     * Create the GUI for the Project View
     *
     * @return the split pane holding the view tree and the selected view
     */
    private JComponent createGUI()
    {
        // Right-hand container whose single child is replaced by the selection listener below.
        final MJPanel main = new MJPanel(new BorderLayout());

        JComponent tree = fViewTree.getComponent();
        // 5 scaled pixels of padding on the left and right of the tree.
        tree.setBorder(new EmptyBorder(0, ResolutionUtils.scaleSize(5), 0, ResolutionUtils.scaleSize(5)));

        final JComponent scrollpane = new ConstantBorderScrollPane(tree);
        
        JComponent label = new CFTSplitPaneLabel(SlProjectResources.getString("interface.project.views"));
        label.setBorder(new EmptyBorder(0, MinimizableEnclosure.getTitleInset(), 0, 0));
        JComponent labelHolder = new CFTSplitPaneHeader();
        labelHolder.setLayout(new BorderLayout());
        labelHolder.add(label, BorderLayout.WEST);

        JComponent treePanel = new MJPanel(new BorderLayout());
        treePanel.add(labelHolder, BorderLayout.NORTH);
        treePanel.add(scrollpane, BorderLayout.CENTER);

        // Nested enclosures: the labels enclosure wraps the tree panel, and the source control
        // enclosure wraps that, so source control is the outermost left component.
        JComponent leftPanel = addLabelsEnclosure(treePanel);
        leftPanel = addSourceControlStatusEnclosure(leftPanel);

        fViewTree.add(new ProjectViewSelector.Listener()
        {
            public void selectionChanged(ProjectViewNode oldNode, final ProjectViewNode newNode)
            {
                // A null selection is ignored completely: the previous view, the preference and
                // the toolstrip stay as they were.
                if (newNode != null)
                {
                    // Note the node we're leaving
                    fPreviousView.set(oldNode);

                    fViewPreference.setViewNodePath(newNode.getPath());

                    JComponent component = newNode.getComponent();
                    // A node without a component leaves the old content in place, but the
                    // toolstrip event still fires for the new node.
                    if (component != null)
                    {
                        main.removeAll();
                        main.add(component, BorderLayout.CENTER);
                        main.revalidate();
                        main.repaint();
                    }

                    // Selection changes pass true, while the other toolstrip refreshes in this
                    // class pass false.
                    fireToolStripsChangedEvent(true);
                }
            }
        });

        ProgressOverviewPanel progressOverviewPanel = ProgressOverviewPanel.newInstance(fProjectControlSet.getProgressController());
        // Height matches the split pane header so the strip lines up with it.
        progressOverviewPanel.getComponent().setPreferredSize(new Dimension(-1, CFTSplitPaneHeader.getPreferredHeight()));
        fDisposables.add(progressOverviewPanel);

        JComponent leftMostPanel = new MJPanel(new BorderLayout());

        leftMostPanel.add(leftPanel, BorderLayout.CENTER);
        leftMostPanel.add(progressOverviewPanel.getComponent(), BorderLayout.SOUTH);

        MJSplitPane splitPane = new NarrowSplitPane(MJSplitPane.HORIZONTAL_SPLIT,
                leftMostPanel, main);

        // With proportional resize off, the divider starts at the fixed location and later resizes
        // follow the resize weight.
        splitPane.setProportionalResizeEnabled(false);
        splitPane.setResizeWeight(SPLIT_PANE_WEIGHT);
        splitPane.setDividerLocation(SPLIT_PANE_LOCATION);

        return splitPane;
    }

    private JComponent addSourceControlStatusEnclosure(JComponent toEnclosure)
    {
        // Wraps the given component in the source control status panel and registers it for
        // disposal.
        DisposableComponent sourceControlStatus = SourceControlLabelsPanel.newInstance(fProjectControlSet, toEnclosure);
        fDisposables.add(sourceControlStatus);

        return sourceControlStatus.getComponent();
    }

    private JComponent addLabelsEnclosure(JComponent toEnclosure)
    {
        // Wraps the given component in the labels palette, which takes its state from the project
        // instance preferences; registered for disposal.
        LabelsEnclosure labelsEnclosure = new LabelsEnclosure(fProjectControlSet.getProjectManager(), toEnclosure,
                fProjectControlSet.getProjectInstancePreferenceStorage());
        fDisposables.add(labelsEnclosure);

        return labelsEnclosure.getComponent();
    }

    /**
     * Construct the ToolStripToolSectionProvider
     */
    private void addToolstripToolSectionProvider()
    {
        // Needs `this`, so newInstance calls it after construction and before the toolstrip is
        // configured.
        fProjectToolstripToolSectionProvider = new ProjectToolstripToolSectionProvider(fProjectControlSet, this);
    }

    /**
     * Creates the JTree with the relevant icons etc.
     *
     * @return the configured tree
     */
    private ProjectViewTree createProjectViewTree() throws ProjectException
    {
        // Views are added in this order: built-in views, then OSGi views, then customization
        // views, then the reference view last.
        final ProjectViewTree tree = ProjectViewTree.createInstance(ProjectFilesView.getProjectFilesViewNodePath());

        Collection<ProjectViewNodeFactory> viewFactories = new LinkedList<ProjectViewNodeFactory>();
        viewFactories.addAll(BuiltInViewNodeFactory.createChildFactories(this));
        viewFactories.addAll(OsgiProjectExtensionProvider.getInstance().getViewFactories());

        for (ProjectViewNodeFactory factory : viewFactories)
        {
            // Each factory gets its own notifier group, so notifications can be tied back to the
            // view it creates.
            ProjectViewNodeNotifierGroup notifierGroup = new ProjectViewNodeNotifierGroup(fComponentHandler);
            final ProjectViewNode view = factory.createView(fProjectControlSet, notifierGroup);

            // A factory may return null; in that case nothing is added, registered or disposed.
            if (view != null)
            {
                fDisposables.add(view);
                tree.addViewNode(view);
                registerNotifier(tree, view, notifierGroup);
            }
        }

        for (ProjectUICustomization customization : fCustomizations)
        {
            for (final ProjectViewNode viewNode : customization.getViewNodes())
            {
                fDisposables.add(viewNode);
                // Custom views are added without a registered notifier.
                tree.addViewNode(viewNode);
            }
        }

        addReferenceNode(tree);

        return tree;
    }

    private void registerNotifier(final ProjectViewTree tree, final ProjectViewNode view, ProjectViewNodeNotifierGroup notifierGroup)
    {
        // Maps a view's notifications to tree and toolstrip updates; each one except getContext is
        // posted to the Swing event thread.
        notifierGroup.addListener(new ProjectViewNode.Notifier()
        {
            public void pathChanged()
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        tree.update(view);
                    }
                });
            }

            public void visibilityChanged()
            {
                // Visibility and icon changes reuse pathChanged, which redraws the view's tree
                // node.
                pathChanged();
            }

            public void iconChanged()
            {
                pathChanged();
            }

            public void toolStripsChanged()
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // The check runs on the event thread at delivery time, so a view that has
                        // been deselected in the meantime causes no refresh.
                        if (fViewTree.getSelectedViewNode() == view)
                        {
                            fireToolStripsChangedEvent(false);
                        }
                    }
                });
            }

            public void requestDisplay()
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        tree.setSelectedPath(view.getPath());
                        // Selects the view and then brings the project canvas forward.
                        ProjectCanvasFactorySingleton.getInstance().show();
                    }
                });
            }

            public ViewContext getContext()
            {
                return fComponentHandler;
            }
        });
    }

    private void addReferenceNode(final ProjectViewTree tree)
    {
        final ProjectViewNodeNotifierGroup notifierGroup = new ProjectViewNodeNotifierGroup(fComponentHandler);
        ProjectControlSet projectControlSet = getProjectControlSet();
        // Tells the reference view whether it is the saved selection, comparing its generated path
        // with the stored preference path.
        boolean alreadySelected = ProjectReferenceView.generatePath().equals(fViewPreference.getViewNodePath());
        final ProjectReferenceView referenceView = ProjectReferenceView.provideInstanceUsingLiveProjectStore(projectControlSet.getProjectManager(),
                                                                                                             projectControlSet.getProgressController(),
                                                                                                             notifierGroup,
                                                                                                             alreadySelected);

        fDisposables.add(referenceView);
        tree.addViewNode(referenceView);
        registerNotifier(tree, referenceView, notifierGroup);

        // Update the visibility on the project executor thread.
        ProjectExecutor.getInstance().execute(new Runnable()
        {
            public void run()
            {
                referenceView.updateVisibility();
            }
        });

        fProjectControlSet.getProjectManager().addListener(new AbstractProjectEventsListener()
        {
            public void referencesChanged()
            {
                referenceView.updateVisibility();
            }

            public void metadataChanged()
            {
                referenceView.updateVisibility();
            }
        });
    }

    private Collection<ProjectUICustomization> createCustomizations()
    {
        // Each OSGi factory is given the wrapped control set and its own interactor, built from
        // the factory's class name.
        Collection<ProjectUICustomizationFactory> factories = OsgiProjectUICustomizationProvider.getInstance().getProviders();

        return ListTransformer.transform(factories, new SafeTransformer<ProjectUICustomizationFactory, ProjectUICustomization>()
        {
            public ProjectUICustomization transform(ProjectUICustomizationFactory factory)
            {
                ProjectUICustomization.Interactor interactor = createInterator(factory.getClass().getName());

                return factory.create(fProjectControlSet, interactor);
            }
        });
    }

    private ProjectUICustomization.Interactor createInterator(final String extensionMetadataPackageName)
    {
        // One form manager per customization, keyed by the factory class name that is passed in.
        final ProjectFormManager formManager = new ProjectFormManager(this, extensionMetadataPackageName);

        return new ProjectUICustomization.Interactor()
        {
            public void toolStripsChanged()
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        fireToolStripsChangedEvent(false);
                    }
                });
            }

            @Override
            public ShareExtension.FormManager getContext()
            {
                return formManager;
            }
        };
    }

    public boolean canClose()
    {
        try
        {
            // Returns true at once when the project is already closed. Otherwise the project is
            // removed from the store only after both checks pass. A ProjectException is reported
            // and the method still returns true.
            final ProjectControlSet controlSet = fProjectControlSet;

            if (controlSet.isProjectClosed())
            {
                return true;
            }

            if (!canClose(controlSet))
            {
                return false;
            }

            SingletonProjectStore.getInstance().removeTopLevelProject(controlSet.getProjectManager().getProjectRoot());
        }
        catch (ProjectException pe)
        {
            fComponentHandler.handle(pe);
        }

        return true;
    }

    private boolean canClose(ProjectControlSet controlSet) throws ProjectException
    {
        // Short-circuit order: the running-task prompt appears only if the dirty-file check did
        // not abort.
        return !DirtyFileManagementDialog.shouldAbortProjectCloseDueToDirtyFiles(controlSet, getComponent())
                && !hasCancellableTasks(controlSet.getProgressController(), getComponent());
    }

    public static boolean hasCancellableTasks(ProgressController controller, JComponent component)
    {
        // Returns true when closing should stop. With no cancellable tasks it returns false
        // without asking. If the user confirms, every cancellable task is cancelled and the method
        // returns false; it does not wait for them to finish. If the user declines, it returns
        // true.
        final Collection<ProgressTask> tasks = ListTransformer.transform(controller.getCurrentTasks(), new SafeListFilter<ProgressTask>()
        {
            public boolean accept(ProgressTask task)
            {
                return task.isCancellable();
            }
        });

        if (tasks.isEmpty())
        {
            return false;
        }

        // LinkedHashMap keeps the buttons in the order OK, then Cancel.
        final Map<String, Boolean> options = new LinkedHashMap<String, Boolean>();
        options.put(SlProjectResources.getString("ui.button.ok"), true);
        options.put(SlProjectResources.getString("ui.button.cancel"), false);

        Boolean ok = HTMLMessageDialog.showDialog(SlProjectResources.getString("project.close.runningtasks.title"),
                SlProjectResources.getString("project.close.runningtasks.description"),
                HTMLMessageDialog.Type.QUESTION,
                options,
                false,
                component);

        if (ok)
        {
            for (ProgressTask task : tasks)
            {
                task.cancel();
            }

            return false;
        }

        return true;
    }

    public static ProjectUI findProjectUI(ProjectManagementSet managementSet) throws ProjectException
    {
        // The canvas child is looked up by the project root's absolute path; if it is not a
        // ProjectUI, this throws a CoreProjectException.
        String name = managementSet.getProjectManager().getProjectRoot().getAbsolutePath();
        ProjectCanvasChild child = ProjectCanvasFactorySingleton.getInstance().provideFor(name).getChild();
        if (!(child instanceof ProjectUI))
        {
            throw new CoreProjectException("projectui.exception.notAvailable");
        }

        return (ProjectUI) child;
    }

}
