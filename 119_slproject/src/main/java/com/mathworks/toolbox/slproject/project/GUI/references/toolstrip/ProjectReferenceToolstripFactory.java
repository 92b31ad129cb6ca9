/*
 * Builds the toolstrip tab for the reference currently chosen in the reference list widget.
 * produceTab takes the first selected node, resolves its reference to a loaded project, reads the
 * tab layout and the tool pool from two XML resources, and then lets each add method put sections
 * into the layout and bind actions to tool names before the tab is created. A tool name given to
 * the tab configuration must match a name registered on the tool set, so every section writes into
 * both objects in step. Sections whose selection, loaded project or loaded base project is missing
 * are skipped, which leaves the tab with fewer controls instead of failing. Actions built here
 * catch ProjectException when clicked and pass it to the shared view context.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.toolstrip;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.ProjectToolStripFactory;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.ShortcutGalleryBuilder;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.entrypoint.EntryPointExecutionViewGenerator;
import com.mathworks.toolbox.slproject.project.GUI.references.list.ReferencedProjectNode;
import com.mathworks.toolbox.slproject.project.GUI.references.project.ProjectReferenceUISupport;
import com.mathworks.toolbox.slproject.project.GUI.references.project.ReferenceListWidget;
import com.mathworks.toolbox.slproject.project.GUI.references.project.access.ProjectReferenceOpener;
import com.mathworks.toolbox.slproject.project.GUI.references.project.link.ProjectReferenceLink;
import com.mathworks.toolbox.slproject.project.GUI.references.project.link.ReferenceLink;
import com.mathworks.toolbox.slproject.project.GUI.references.project.menu.AddNewReferenceAction;
import com.mathworks.toolbox.slproject.project.GUI.references.project.menu.AddNewReferenceMenu;
import com.mathworks.toolbox.slproject.project.GUI.references.project.menu.AddToolboxReferenceMenuItem;
import com.mathworks.toolbox.slproject.project.GUI.references.project.menu.RemoveProjectReferenceMenuItem;
import com.mathworks.toolbox.slproject.project.GUI.references.view.LoadedProjectResolver;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.actions.CompareReferenceSnapshotAction;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.actions.RemoveStoredSnapshotAction;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.actions.TakeReferenceSnapshotAction;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReferenceManager;
import com.mathworks.toolbox.slproject.project.references.toolbox.ToolboxReference;
import com.mathworks.toolbox.slproject.project.references.toolbox.ToolboxReferencingUtils;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.util.ResolutionUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;

///
// Create and populate the toolstrip tab for working with the selected project reference.
///
public class ProjectReferenceToolstripFactory implements ProjectToolStripFactory
{
    /**
     * Also used to build the resource key of the selected-section hint, giving
     * "Tab.SimulinkProjectReferences.Section.selected.hint.Label".
     */
    public static final String TAB_NAME = "SimulinkProjectReferences";

    /**
     * Project whose references are listed; used by the new-reference, remove and snapshot-lookup
     * actions.
     */
    private final ProjectManager fProjectManager;
    /**
     * Source of the selection; read once in produceTab and again when the remove control is built.
     */
    private final ReferenceListWidget fReferenceListWidget;
    private final LoadedProjectResolver fLoadedProjectResolver;

    /**
     * Receives every ProjectException raised by the actions created here; in this class it is set
     * only by the constructor.
     */
    private ViewContext fViewContext;

    ///
    // The Tab layout definition.
    ///
    private static final String TAB_CONFIGURATION_FILE = "ProjectReferencesTab.xml";

    ///
    // Toolset pool definition.
    ///
    private static final String TAB_TOOLSET_FILE = "ProjectReferencesToolSet.xml";

    /**
     * Fixed width for the selected-name label, computed once at class load by passing 140 through
     * ResolutionUtils.scaleSize; the label gets this width whether its text is shorter or longer.
     */
    private static final int MAX_SELECTED_SIZE = ResolutionUtils.scaleSize(140);

    /**
     * Only stores the collaborators; no toolstrip work happens until produceTab is called.
     */
    public ProjectReferenceToolstripFactory(ProjectManager    projectManager,
                                            ReferenceListWidget referenceJList,
                                            LoadedProjectResolver loadedProjectResolver,
                                            ViewContext viewContext)
    {
        fProjectManager = projectManager;
        fReferenceListWidget = referenceJList;
        fLoadedProjectResolver = loadedProjectResolver;
        fViewContext = viewContext;
    }
        
    /**
     * Each call reads both XML resources again and builds a new configuration and tool set, so a
     * tab reflects the selection and project state at the moment it is produced.
     */
    @Override
    public ToolstripTab produceTab() throws ProjectException
    {
        // Where are the user's currently selected entries?
        final HierarchicalNode selectedNode = getSelectedNode();
        // Null when nothing is selected or the node's contents are not a ReferenceLink; later
        // steps check for these cases themselves.
        final FolderReference reference = getReference(selectedNode);
        final LoadedProject loadedProject = fLoadedProjectResolver.lookup(reference);

        // Any failure while reading or parsing the XML, registering tools or building sections is
        // wrapped in CoreProjectException, so callers deal with one checked type.
        try
        {
            // Configuration from a file
            final TSTabConfiguration tsTabConfiguration =
                    new TSTabConfiguration(SimpleDOMUtils.read(SlProjectResources.class.getResource(TAB_CONFIGURATION_FILE)));
            
            // Loading toolbar definition
            final TSRegistry toolstripRegistry = MatlabDesktopServices.getDesktop().getToolstripRegistry();
            // The tool pool is parsed separately from the layout because the registry and the tool
            // set both need it.
            final TSToolSetContents toolSetContents =
                    new TSToolSetContents(SimpleDOMUtils.read(SlProjectResources.class.getResource(TAB_TOOLSET_FILE)));

            // Registered with the desktop's toolstrip registry before the TSToolSet is built on
            // the same contents.
            toolstripRegistry.addToolSetContents(toolSetContents);

            // Controller
            final TSToolSet simulinkTSToolSet = new TSToolSet(toolSetContents);

            // All actions
            addNewReferenceMenus(tsTabConfiguration, simulinkTSToolSet);
            // Sections are added in this order, selected reference first, then the shortcut
            // gallery, then checkpoints; each one receives the same configuration and tool set.
            addSelectedReferenceSection(selectedNode, loadedProject, tsTabConfiguration, simulinkTSToolSet);
            addShortcutGallery(loadedProject, tsTabConfiguration, simulinkTSToolSet);
            addCheckpointSection(selectedNode, tsTabConfiguration, simulinkTSToolSet);
            // Runs only after every section has registered its tools, so the layout can resolve
            // each tool name.
            return TSFactory.createTab(tsTabConfiguration, true, simulinkTSToolSet);
        }
        catch(Exception e)
        {
            // Also catches the ProjectException that addShortcutGallery may throw.
            throw new CoreProjectException(e);
        }
    }

    /**
     * Chooses between a drop-down menu with project and toolbox groups and a single vertical
     * button, depending on whether toolbox referencing is switched on.
     */
    private void addNewReferenceMenus(final TSTabConfiguration tsTabConfiguration, final TSToolSet simulinkTSToolSet)
    {
        if (ToolboxReferencingUtils.isOn()) {
            // The layout slot and the decorator below share the name "newReferenceMenu"; the
            // decorator fills the popup that the slot shows.
            tsTabConfiguration.addTool("manage", new TSTabConfiguration.ToolParameters("newReferenceMenu"));

            simulinkTSToolSet.addListDecorator("newReferenceMenu", new TSToolSet.ListDecorator() {
                @Override
                public void decorateList(final PopupList popupList) {
                    // The cast requires the popup list to be backed by a DefaultListModel; headers
                    // are added straight to it, while items go through TSFactory.addToPopupList.
                    final DefaultListModel listModel = (DefaultListModel)popupList.getModel();

                    listModel.addElement(ListItem.newHeader(SlProjectResources.getString("references.toolstrip.new.project.section")));

                    final List<Action> newProjectItems = new ArrayList<Action>();
                    // Each group holds one item, converted into a Swing Action so the popup list
                    // can show it with its icon.
                    newProjectItems.add(convert(new AddNewReferenceMenu(fProjectManager, fViewContext)));
                    TSFactory.addToPopupList(popupList, newProjectItems, ListStyle.ICON_TEXT);

                    listModel.addElement(ListItem.newHeader(SlProjectResources.getString("references.toolstrip.new.toolbox.section")));

                    final List<Action> toolboxItems = new ArrayList<Action>();
                    toolboxItems.add(convert(new AddToolboxReferenceMenuItem(fProjectManager, fViewContext)));
                    TSFactory.addToPopupList(popupList, toolboxItems, ListStyle.ICON_TEXT);
                }
            });
        } else {
            // Without toolbox referencing there is nothing to group, so a single action bound to
            // "newReference" replaces the menu.
            tsTabConfiguration.addTool("manage",
                                       new TSTabConfiguration.ToolParameters("newReference").setOrientation(ButtonOrientation.VERTICAL));

            simulinkTSToolSet.configureAndAdd("newReference", new AddNewReferenceAction(fProjectManager, fViewContext));
        }
    }

    /**
     * Adapts a hierarchical menu item into an Action named by getName and drawn with getIcon, and
     * sends any ProjectException from performAction to the view context.
     */
    private Action convert(final HierarchicalNodeMenuItem<?, ProjectException> nodeMenuItem) {
        final Action action = new MJAbstractAction(nodeMenuItem.getName()) {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // The item is run with a freshly built empty node list, so it acts without any
                    // selected nodes.
                    nodeMenuItem.performAction(new ArrayList<HierarchicalNode<?, ProjectException>>());
                }
                catch(ProjectException ex) {
                    fViewContext.handle(ex);
                }
            }
        };

        // SMALL_ICON is the key the list style ICON_TEXT needs in order to draw an icon next to
        // the name.
        action.putValue(Action.SMALL_ICON, nodeMenuItem.getIcon());

        return action;
    }

    /**
     * Adds compare, new and remove snapshot controls for a project reference; this needs the
     * referencing project and the referenced project both to be loaded.
     */
    private void addCheckpointSection(final HierarchicalNode<?, ProjectException> selectedNode,
                                      final TSTabConfiguration tsTabConfiguration,
                                      final TSToolSet simulinkTSToolSet) {

        if (!canHaveCheckpointSection(selectedNode)) {
            return;
        }

        // Only reference projects can create a "checkpoint" of their "base" references
        tsTabConfiguration.addSection("checkpoint", "checkpoint", TSTabConfiguration.SectionLayoutType.FIXED);

        // This cast is safe because canHaveCheckpointSection has already confirmed the node type.
        final ReferencedProjectNode node = (ReferencedProjectNode) selectedNode;
        final ProjectReference reference = node.getContents().getReference();
        // The parent root is the folder of the project that holds this reference; it is resolved
        // to a loaded project just below.
        final File driabeleRoot = node.getParentRoot();

        final LoadedProject derivableProject = fLoadedProjectResolver.lookup(driabeleRoot);
        // The section has already been added to the layout at this point, so returning here leaves
        // it in the tab with no tools.
        if (isNotLoaded(derivableProject)) {
            return;
        }

        final ProjectControlSet derivableProjectControlSet = derivableProject.getProjectControlSet();
        // The referenced (base) project is resolved from the reference itself, unlike the
        // referencing project above, which is resolved from its root folder.
        final LoadedProject baseProject = fLoadedProjectResolver.lookup(reference);

        if (isNotLoaded(baseProject)) {
            return;
        }

        final ProjectControlSet baseProjectControlSet = baseProject.getProjectControlSet();

        // Layout: one vertical compare button, a separator, then the new and remove tools side by
        // side.
        tsTabConfiguration.addTool("checkpoint",
                                   new TSTabConfiguration.ToolParameters("checkpointChanges").setOrientation(ButtonOrientation.VERTICAL));

        tsTabConfiguration.addSeparator("checkpoint");

        tsTabConfiguration.addTool("checkpoint",
                                   new TSTabConfiguration.ToolParameters("newCheckpoint"));
        tsTabConfiguration.addTool("checkpoint",
                                   new TSTabConfiguration.ToolParameters("removeCheckpoint"));

        // Computed once and handed to the compare and remove actions as a plain boolean, so they
        // see the snapshot state from when the tab was produced.
        final boolean hasSnapshot = hasSnapshot(reference);
        // The compare action gets the referencing project's manager, while the take and remove
        // actions get its whole control set.
        final CompareReferenceSnapshotAction compareFromSnapshot = 
                                              new CompareReferenceSnapshotAction(derivableProjectControlSet.getProjectManager(),
                                                                                 reference,
                                                                                 baseProjectControlSet,
                                                                                 fViewContext, hasSnapshot);
        
        final TakeReferenceSnapshotAction newCheckpoint = 
                                          new TakeReferenceSnapshotAction(derivableProjectControlSet,
                                                                          reference,
                                                                          baseProjectControlSet,
                                                                          fViewContext);

        final RemoveStoredSnapshotAction removeSnapshot = 
                                          new RemoveStoredSnapshotAction(derivableProjectControlSet,
                                                                         reference,
                                                                         baseProjectControlSet,
                                                                         fViewContext,
                                                                         hasSnapshot);

        // These three names match the addTool calls above; a name with no bound action would leave
        // an empty slot.
        simulinkTSToolSet.configureAndAdd("checkpointChanges", compareFromSnapshot);
        simulinkTSToolSet.configureAndAdd("newCheckpoint", newCheckpoint);
        simulinkTSToolSet.configureAndAdd("removeCheckpoint", removeSnapshot);
    }

    /**
     * Asks the reference manager of fProjectManager; if the query fails, the error is logged and
     * false is returned, so the actions act as if no snapshot exists.
     */
    private boolean hasSnapshot(final ProjectReference reference) {
        final ProjectReferenceManager projectReferenceManager = fProjectManager.getProjectReferenceManager();

        try {
            return projectReferenceManager.hasSnapshotFor(reference);
        }
        catch(ProjectException e) {
            ProjectExceptionHandler.logException(e);
        }
        return false;
    }

    /**
     * Covers both a failed lookup (null) and a project that was found but did not load
     * successfully.
     */
    private static boolean isNotLoaded(final LoadedProject baseProject) {
        return baseProject == null || !baseProject.successfullyLoaded();
    }

    /**
     * True only when the node is a ReferencedProjectNode and its type is ProjectReferenceLink or a
     * supertype of it.
     */
    private boolean canHaveCheckpointSection(final HierarchicalNode<?, ProjectException> selectedNode) {
        return selectedNode instanceof ReferencedProjectNode &&
               selectedNode.getType().isAssignableFrom(ProjectReferenceLink.class);
    }

    /**
     * Fills the "selected" section with a hint label and the reference name, then adds open and
     * remove controls to the "reference" section.
     */
    private void addSelectedReferenceSection(final HierarchicalNode<?, ProjectException> selectedNode,
                                             final LoadedProject            loadedProject,
                                             final TSTabConfiguration       tsTabConfiguration,
                                             final TSToolSet                simulinkTSToolSet)
    {
        final FolderReference reference = getReference(selectedNode);
        if (reference == null) {
            return; // Nothing selected...
        }
        // Uses the loaded project's name when it is available, and otherwise the reference
        // location's file name passed through FileUtil.getNameWithExtensionStripped.
        final String nodeName = getName(reference, loadedProject);
        Icon icon = ProjectReferenceUISupport.getIconFor(reference);
        // Toolbox references get their icon from the ToolboxReference overload; every other
        // reference keeps the general icon.
        if (reference instanceof ToolboxReference) {
            icon = ProjectReferenceUISupport.getIconFor((ToolboxReference)reference);
        }

        final String selectedLabel = "selected_label";
        // The hint label is defined on the tool set contents here, not in the XML pool, because
        // its text comes from a resource key built at run time.
        simulinkTSToolSet.getContents().addTool(new TSToolSetContents.ToolParameters(selectedLabel).
                                                setLabel(SlProjectResources.getString("Tab." +
                                                                                      TAB_NAME +
                                                                                      ".Section.selected.hint.Label")).
                                                setType(TSToolSetContents.ToolType.LABEL));
        tsTabConfiguration.addTool("selected", new TSTabConfiguration.ToolParameters(selectedLabel));

        // The display name serves as both the tool id and the label text, so the layout entry and
        // the decorator below look it up by that string.
        simulinkTSToolSet.getContents().addTool(new TSToolSetContents.ToolParameters(nodeName).
                                                setLabel(nodeName).
                                                setIcon(icon).
                                                setType(TSToolSetContents.ToolType.LABEL));
        tsTabConfiguration.addTool("selected", new TSTabConfiguration.ToolParameters(nodeName));
        simulinkTSToolSet.addDecorator(nodeName, new TSToolSet.ToolDecorator() {
            @Override
            public void decorateTool(JComponent jComponent, TSToolSet.ToolLocation toolLocation) {
                final Dimension preferredDimension = jComponent.getPreferredSize();
                // Only the width is replaced: a preferred size of 300x24 becomes MAX_SELECTED_SIZE
                // x 24, which is 140x24 when scaleSize leaves 140 unchanged.
                jComponent.setPreferredSize(new Dimension(MAX_SELECTED_SIZE, preferredDimension.height));
            }
        });
        // Open is added first and remove second, which sets their order within the "reference"
        // section.
        addOpenReferenceControl("reference", selectedNode, tsTabConfiguration, simulinkTSToolSet);
        addRemoveReferenceControl("reference", tsTabConfiguration, simulinkTSToolSet);
    }

    /**
     * Only ProjectReference selections get an open button; any other reference type returns
     * without adding a tool.
     */
    private void addOpenReferenceControl(final String section,
                                         final HierarchicalNode<?, ProjectException> selectedNode,
                                         final TSTabConfiguration       tsTabConfiguration,
                                         final TSToolSet simulinkTSToolSet) {
        final FolderReference reference = getReference(selectedNode);
        if (reference == null) {
            return; // Nothing selected.
        }
        if (reference instanceof ProjectReference) {
            tsTabConfiguration.addTool(section, new TSTabConfiguration.ToolParameters("openReference"));
            simulinkTSToolSet.configureAndAdd("openReference",
                                              new AbstractAction() {
                                                  @Override
                                                  public void actionPerformed(final ActionEvent e) {
                                                      try {
                                                          // Opens the reference captured when the tab was
                                                          // built, not whatever is selected at click time.
                                                          ProjectReferenceOpener.open(reference, fViewContext);
                                                      }
                                                      catch(ProjectException ex) {
                                                          fViewContext.handle(ex);
                                                      }
                                                  }
                                              });
        }
    }

    /**
     * The layout slot is always added, but the action is bound only when the menu item accepts the
     * current selection.
     */
    private void addRemoveReferenceControl(final String section,
                                           final TSTabConfiguration tsTabConfiguration,
                                           final TSToolSet simulinkTSToolSet)
    {
        tsTabConfiguration.addTool(section, new TSTabConfiguration.ToolParameters("removeReference"));

        final RemoveProjectReferenceMenuItem removeProjectReferenceMenuItem =
                new RemoveProjectReferenceMenuItem(fProjectManager,
                                                   fViewContext);

        // The selection is captured now; the bound action later removes these same nodes even if
        // the list selection has changed.
        final Collection<HierarchicalNode<?, ProjectException>> selectedNodes = fReferenceListWidget.getSelectedNodes();
        if (removeProjectReferenceMenuItem.canPerform(selectedNodes)) {
            simulinkTSToolSet.configureAndAdd("removeReference", new AbstractAction() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    try {
                        removeProjectReferenceMenuItem.performAction(selectedNodes);
                    }
                    catch(ProjectException ex) {
                        fViewContext.handle(ex);
                    }
                }
            });
        }
    }

    /**
     * A null project and a failed load both fall back to the location-based name.
     */
    private String getName(final FolderReference reference, final LoadedProject availableProject) {
        if (availableProject == null || !availableProject.successfullyLoaded()) {
            return FileUtil.getNameWithExtensionStripped(reference.getLocation());
        }
        else {
            return availableProject.getProjectControlSet().getProjectManager().getName();
        }
    }


    /**
     * Returns quietly at each missing link (project, control set, manager); otherwise the
     * entry-point generator drives a ShortcutGalleryBuilder that writes into the same
     * configuration and tool set.
     */
    private void addShortcutGallery(final LoadedProject availableProject,
                                    final TSTabConfiguration      tsTabConfiguration,
                                    final TSToolSet               toolSet) throws ProjectException {

        if (availableProject == null) {
            return;
        }

        final ProjectControlSet selectedTabContent = availableProject.getProjectControlSet();
        if (selectedTabContent == null) {
            return;
        }

        final ProjectManager projectManager = selectedTabContent.getProjectManager();
        if (projectManager == null) {
            return;
        }

        new EntryPointExecutionViewGenerator(projectManager).
                generateView(new ShortcutGalleryBuilder(selectedTabContent, tsTabConfiguration, toolSet, fViewContext));
    }

    /**
     * Only the first of possibly several selected nodes is used; returns null when the selection
     * is empty.
     */
    private HierarchicalNode<?, ProjectException> getSelectedNode() {
        final Iterator<HierarchicalNode<?, ProjectException>> selected = fReferenceListWidget.getSelectedNodes().iterator();

        if (selected.hasNext()) {
            return selected.next();
        }
        else {
            return null;
        }
    }

    /**
     * Returns null for a null node and for contents that are not a ReferenceLink, which is how
     * callers detect that there is no reference to show.
     */
    private FolderReference getReference(final HierarchicalNode<?, ProjectException> selectedNode) {
        if (selectedNode == null) {
            return null;
        }
        final Unique contents = selectedNode.getContents();
        if (contents instanceof ReferenceLink) {
            return ((ReferenceLink)contents).getReference();
        }
        else {
            return null;
        }
    }
}
