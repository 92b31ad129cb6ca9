/*
 * Builds the "impact" toolstrip section, which has three vertical tools: select, filter and
 * export. customize lays out the section and its separators. configure then wires actions to those
 * tools under the same string IDs, so any renamed constant must change in both places. When
 * enabled, each select or filter action is bound to the shared selection model, and two list
 * decorators fill the filter and export popups. When disabled, each of the three tools gets only a
 * DisabledToolDecorator.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.toolstrip;

import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.toolbox.shared.computils.widgets.filtering.FilterContainer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.analyzeview.ViewPanel;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.actions.VertexAnalysisAction;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.actions.VertexSelectionAction;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.actions.VertexTransferAction;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.impact.AllDependenciesAnalysisType;
import com.mathworks.toolbox.slproject.extensions.dependency.impact.AllFilesAnalysisType;
import com.mathworks.toolbox.slproject.extensions.dependency.impact.AnalysisType;
import com.mathworks.toolbox.slproject.extensions.dependency.impact.DownstreamAnalysisType;
import com.mathworks.toolbox.slproject.extensions.dependency.impact.ExternalFilesSelectionType;
import com.mathworks.toolbox.slproject.extensions.dependency.impact.ModifiedFilesSelectionType;
import com.mathworks.toolbox.slproject.extensions.dependency.impact.ProblemFilesSelectionType;
import com.mathworks.toolbox.slproject.extensions.dependency.impact.SelectedAnalysisType;
import com.mathworks.toolbox.slproject.extensions.dependency.impact.SelectionType;
import com.mathworks.toolbox.slproject.extensions.dependency.impact.UpstreamAnalysisType;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemManager;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.extensions.dependency.views.DependencyViewSet;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.DisabledToolDecorator;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.graph.management.SelectionModel;
import com.mathworks.toolbox.slproject.project.util.transfer.TransferRegistry;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Action;
import javax.swing.DefaultListModel;

public class ImpactAnalysisSection implements DependencyToolstripFactory.Section {
    private static final String SECTION = "impact";

    private static final String SELECT = "select";
    private static final String FILTER = "filter";
    private static final String EXPORT = "export";

    private static final String SELECT_MODIFIED = "select_modified";
    private static final String SELECT_PROBLEM = "select_problem";
    private static final String SELECT_EXTERNAL = "select_external";

    private static final String FILTER_ALL = "filter_all";
    private static final String FILTER_SELECTED = "filter_selected";
    private static final String FILTER_DEPENDENCIES = "filter_dependencies";
    private static final String FILTER_UPSTREAM = "filter_upstream";
    private static final String FILTER_DOWNSTREAM = "filter_downstream";

    /**
     * The view set supplies the dependency and problem managers, the CM status cache and the
     * transfer registry. The selection model is shared by every action this section creates and by
     * both popup decorators.
     */
    private final DependencyViewSet fViewSet;
    private final SelectionModel<DependencyVertex> fSelectionModel;
    private final FilterContainer<DependencyVertex, ProjectManager, ProjectException> fFilterContainer;

    public ImpactAnalysisSection(final DependencyViewSet viewSet,
                          final SelectionModel<DependencyVertex> selectionModel,
                          final FilterContainer<DependencyVertex, ProjectManager, ProjectException> filterContainer) {
        fViewSet = viewSet;
        fSelectionModel = selectionModel;
        fFilterContainer = filterContainer;
    }

    public void configure(final TSToolSet toolset,
                          final boolean enabled) {
        // Managers are fetched on each configure call and not cached in fields, so a later
        // reconfigure picks up whatever the view set then returns.
        if (enabled) {
            final DependencyManager dependencyManager = fViewSet.getDependencyManager();
            final ProblemManager problemManager = fViewSet.getProblemManager();
            final CmStatusCache statusCache = fViewSet.getProjectManagementSet().getProjectCMStatusCache();

            // The modified-files selection needs source-control status, so that entry is
            // registered only when a status cache is present. Without a cache the select tool has
            // one entry fewer.
            if (statusCache != null) {
                toolset.configureAndAdd(SELECT_MODIFIED, createSelectAction(new ModifiedFilesSelectionType(dependencyManager, statusCache)));
            }

            toolset.configureAndAdd(SELECT_PROBLEM, createSelectAction(new ProblemFilesSelectionType(dependencyManager, problemManager)));
            toolset.configureAndAdd(SELECT_EXTERNAL, createSelectAction(new ExternalFilesSelectionType(dependencyManager, problemManager)));

            toolset.configureAndAdd(FILTER_ALL, createAnalysisAction(new AllFilesAnalysisType()));
            toolset.configureAndAdd(FILTER_SELECTED, createAnalysisAction(new SelectedAnalysisType()));
            toolset.configureAndAdd(FILTER_DEPENDENCIES, createAnalysisAction(new AllDependenciesAnalysisType()));
            toolset.configureAndAdd(FILTER_UPSTREAM, createAnalysisAction(new UpstreamAnalysisType()));
            toolset.configureAndAdd(FILTER_DOWNSTREAM, createAnalysisAction(new DownstreamAnalysisType()));

            // These decorators run when a popup list is built, so counts and export targets come
            // from the selection at that moment, not from when configure ran.
            toolset.addListDecorator(FILTER, createFilterDisablingListDecorator());
            toolset.addListDecorator(EXPORT, createExportListDecorator());
        } else {
            // In the disabled branch only decorators are added and no actions are registered for
            // the entry IDs.
            toolset.addDecorator(SELECT, new DisabledToolDecorator());
            toolset.addDecorator(FILTER, new DisabledToolDecorator());
            toolset.addDecorator(EXPORT, new DisabledToolDecorator());
        }
    }

    public void customize(final TSTabConfiguration tabConfiguration) {
        // The FIXED layout type and the separators between the three tools set how the section is
        // laid out. The tool IDs must match those passed to the toolset in configure.
        tabConfiguration.addSection(SECTION, null, TSTabConfiguration.SectionLayoutType.FIXED);

        tabConfiguration.addTool(SECTION, new TSTabConfiguration.ToolParameters(SELECT).setOrientation(ButtonOrientation.VERTICAL));

        tabConfiguration.addSeparator(SECTION);

        tabConfiguration.addTool(SECTION, new TSTabConfiguration.ToolParameters(FILTER).setOrientation(ButtonOrientation.VERTICAL));

        tabConfiguration.addSeparator(SECTION);

        tabConfiguration.addTool(SECTION, new TSTabConfiguration.ToolParameters(EXPORT).setOrientation(ButtonOrientation.VERTICAL));
    }

    /**
     * Each call creates a new action that acts on the shared selection model according to the
     * given selection type.
     */
    private Action createSelectAction(final SelectionType type) {
        return new VertexSelectionAction(type, fSelectionModel);
    }

    /**
     * The dependency manager is read from the view set each time an action is created, and the
     * action also receives the selection model and the filter container it applies the analysis
     * to.
     */
    private Action createAnalysisAction(final AnalysisType type) {
        return new VertexAnalysisAction(fViewSet.getDependencyManager(), fSelectionModel, type, fFilterContainer);
    }

    private TSToolSet.ListDecorator createFilterDisablingListDecorator() {
        return new TSToolSet.ListDecorator() {
            public void decorateList(final PopupList list) {
                // The size of the selection is read when the popup opens. For example, 3 picked
                // vertices give a header counting 3 and enabled entries, while 0 picked vertices
                // give a header counting 0 and disabled entries.
                final int selectionCount = fSelectionModel.getSelected().size();

                final boolean isSelection = selectionCount > 0;

                final DefaultListModel model = (DefaultListModel) list.getModel();

                // The header is inserted at index 1, so the item already at index 0 stays first
                // and is not touched by the enabling loop below.
                model.add(1, ListItem.newHeader(DependencyResources.getString("export.files.selected", selectionCount)));

                // The loop starts at 2 to skip the existing first item and the header just
                // inserted. Every later entry is enabled only when at least one vertex is
                // selected.
                for (int i = 2; i < model.getSize(); i++) {
                    final ListItem item = (ListItem) model.getElementAt(i);
                    item.setAttribute(ListItem.ENABLED_STATE, isSelection);
                }
            }
        };
    }

    @SuppressWarnings({"unchecked"})
    private TSToolSet.ListDecorator createExportListDecorator() {
        return new TSToolSet.ListDecorator() {
            public void decorateList(final PopupList list) {
                String headerKey = "export.files.selected";

                // The selection is copied into a new list so that visible vertices can be added
                // when nothing is selected, without changing the selection model's own collection.
                final Collection<DependencyVertex> vertices = new CopyOnWriteArrayList<>(fSelectionModel.getSelected());

                // With no selection the export falls back to the visible vertices, and the header
                // key changes to say so. For example, 0 selected and 40 visible gives the view
                // header with a count of 40.
                if (vertices.isEmpty()) {
                    headerKey = "export.files.view";

                    vertices.addAll(fSelectionModel.getVisible());
                }

                final DefaultListModel model = (DefaultListModel) list.getModel();

                model.addElement(ListItem.newHeader(DependencyResources.getString(headerKey, vertices.size())));

                final TransferRegistry registry = fViewSet.getProjectManagementSet().getFileTransferRegistry();

                // The registry's keys are copied into a mutable list before the impact key is
                // removed and the list is sorted, so the registry itself is not changed.
                final List<TransferRegistry.Key> keys = new ArrayList<>(registry.getKeys());

                // The impact key is excluded from the export menu, so it never appears as an
                // export target.
                keys.remove(ViewPanel.IMPACT_KEY);

                // Sorting uses the keys' natural order, so the entries keep a stable order however
                // the registry returns them.
                Collections.sort(keys);

                for (final TransferRegistry.Key key : keys) {
                    // Every entry shares the same vertex collection, captured when the popup was
                    // built, so an export acts on the files counted in the header.
                    model.addElement(TSFactory.createListItemFromAction(new VertexTransferAction(registry, key, vertices), ListStyle.ICON_TEXT));
                }
            }
        };
    }
}
