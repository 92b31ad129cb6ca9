/*
 * Connects a table of dependency edges to the explorer's action system, so that context-menu and
 * double-click actions work on the files at the upstream end of the selected edges. The
 * constructor builds an open-dependencies action that reads the table selection through a factory,
 * and adds it to a results registry whose providers go to an ActionManager fed by the inner input
 * source. Right-clicking or double-clicking first makes sure the row under the pointer is
 * selected. For a context menu, the selection is then mapped to upstream file entries, stored as a
 * new input, and listeners are told that the input changed. Instances must be made through
 * newInstance so the mouse listener gets attached, and dispose releases the ActionManager.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.tableview;

import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionInputSource;
import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileDecoration;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mlwidgets.explorer.model.actions.ActionManager;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.FileSystemEntryUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.extensions.DependencyExtensionRegistry;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.extensions.DependencyResultsExtensionRegistry;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.extensions.OpenDependencyComponent;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.views.DependencyViewSet;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.Flattenable;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.grouptable.GroupingTable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.collections15.Factory;

/**
 * {@link ActionManager} wrapper class for {@link DependencyEdge} table results.
 */
class DependencyEdgeActionAdapter implements Disposable {
    /**
     * The table whose selection drives every action; the inner classes read it as the input
     * component and the selection source.
     */
    private final GroupingTable<DependencyEdge> fTable;
    private final DependencyManager fDependencyManager;
    /**
     * Project root as an explorer entry, returned as the location of every VertexInput whatever is
     * selected.
     */
    private final FileSystemEntry fRootEntry;

    private final ActionManager fActionManager;
    /**
     * Shared by the double-click handler and the action registry, so both open the same current
     * selection.
     */
    private final OpenDependencyComponent fOpenDependenciesAction;

    /**
     * Private so that callers go through newInstance, which attaches the mouse listener after
     * construction finishes.
     */
    @ThreadCheck(access = OnlyEDT.class)
    private DependencyEdgeActionAdapter(final GroupingTable<DependencyEdge> table,
                                        final DependencyViewSet viewSet) {
        fTable = table;
        fDependencyManager = viewSet.getDependencyManager();
        fRootEntry = FileSystemEntryUtils.getFileSystemEntry(viewSet.getProjectManagementSet().getProjectManager().getProjectRoot());

        fOpenDependenciesAction = new OpenDependencyComponent(fDependencyManager,
                                                              new Factory<Collection<DependencyEdge>>() {
                                                                  @Override
                                                                  public Collection<DependencyEdge> create() {
                                                                      return fTable.getSelectedItems();
                                                                  }
                                                              },
                                                              ProjectExceptionHandler.generateCompUtilsHandler(fTable));

        // An anonymous subclass injects the open action. NullFlattenable always reports flat and
        // ignores flatten requests.
        final DependencyExtensionRegistry registry = new DependencyResultsExtensionRegistry(viewSet,
                                                                                  new NullFlattenable(),
                                                                                  new DeferredComponentExceptionHandler(table)) {
            @Override
            protected void populate(final ExtensionRegistry registry) {
                // The open action is added before the base registry populates its own providers.
                registry.addActionProvider(fOpenDependenciesAction);
                super.populate(registry);
            }
        };
        // The provider list is taken once from a fresh registry instance, so providers are fixed
        // for the life of this manager.
        fActionManager = new ActionManager("DependencyEdgeMenu",
                                           new ActionInputAdapter(),
                                           registry.createInstance().getActionProviders(),
                                           Boolean.TRUE,
                                           Boolean.TRUE,
                                           new Object[0]);
    }

    @ThreadCheck(access = OnlyEDT.class)
    public static DependencyEdgeActionAdapter newInstance(final GroupingTable<DependencyEdge> table,
                                                          final DependencyViewSet viewSet) {
        final DependencyEdgeActionAdapter adapter = new DependencyEdgeActionAdapter(table, viewSet);
        adapter.registerMouseListener();
        return adapter;
    }

    @Override
    @ThreadCheck(access = OnlyEDT.class)
    public void dispose() {
        fActionManager.dispose();
    }

    /**
     * Opens dependencies on a double-click over an edge row.
     */
    private void registerMouseListener() {
        fTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent event) {
                // Only left-button double clicks act; single clicks and other buttons are left to
                // the table's own handling.
                if (event.getButton() == MouseEvent.BUTTON1 && event.getClickCount() == 2) {
                    // handle may first change the selection to the clicked row, so the open
                    // action, which reads the selection, sees that row.
                    if (handle(event)) {
                        fOpenDependenciesAction.openDependencies();
                    }
                }
            }
        });
    }

    /**
     * Returns whether the point lies on an edge row. If that edge is not already selected, the
     * selection is replaced by that row alone; if it is, the existing multi-selection is kept. For
     * example, with rows 1–3 selected, right-clicking row 2 keeps all three, while right-clicking
     * row 5 selects only row 5.
     */
    private boolean handle(final MouseEvent event) {
        final int row = fTable.rowAtPoint(event.getPoint());
        final DependencyEdge edge = fTable.get(row);

        if (edge != null && !fTable.getSelectedItems().contains(edge)) {
            fTable.setSelectedRow(fTable.getRowAt(row));
        }
        return edge != null;
    }

    /**
     * Supplies the ActionManager with its input, starting empty and replaced each time a context
     * menu is prepared over an edge.
     */
    private class ActionInputAdapter implements ActionInputSource {
        private final Collection<ChangeListener> fListeners;
        /**
         * Replaced with a new VertexInput, never changed in place, so an input already handed out
         * stays as it was.
         */
        private ActionInput fInput;

        ActionInputAdapter() {
            fListeners = new ArrayList<ChangeListener>();
            fInput = createInput(new ArrayList<FileSystemEntry>());
        }

        @Override
        public JComponent getDefaultComponent() {
            return fTable;
        }

        @Override
        public ActionInput getCurrentInput() {
            return fInput;
        }

        @Override
        public ActionInput createInput(final List<FileSystemEntry> entries) {
            return new VertexInput(entries);
        }

        @Override
        public void notifyActionPerformed(final ActionDefinition action, final Status currentStatus) {

        }

        @Override
        public void addInputChangeListener(final ChangeListener listener) {
            fListeners.add(listener);
        }

        @Override
        public void removeInputChangeListener(final ChangeListener listener) {
            fListeners.remove(listener);
        }

        /**
         * Each listener gets a new ChangeEvent whose source is the table.
         */
        private void fireChangeListeners() {
            for (final ChangeListener listener : fListeners) {
                listener.stateChanged(new ChangeEvent(fTable));
            }
        }

        /**
         * Returns true only when the pointer is on an edge row, after syncing the selection and
         * rebuilding the input from it.
         */
        @Override
        public boolean prepareToShowContextMenu(final JComponent jComponent,
                                                final MouseEvent mouseEvent) {
            if (handle(mouseEvent)) {
                updatePickedVertices();
                return true;
            }
            return false;
        }

        /**
         * Maps each selected edge to its upstream vertex in the dependency graph and keeps only
         * vertices that are files. The input can therefore be shorter than the selection, or
         * empty. For example, two selected edges, one from a file and one from a non-file vertex,
         * give one entry.
         */
        public void updatePickedVertices() {
            final Collection<DependencyEdge> edges = fTable.getSelectedItems();
            final List<FileSystemEntry> entries = new LinkedList<FileSystemEntry>();
            for (final DependencyEdge edge : edges) {
                final DependencyVertex vertex = fDependencyManager.getDependencyGraph().getUpstreamVertex(edge);
                if (vertex.isFile()) {
                    entries.add(FileSystemEntryUtils.getFileSystemEntry(vertex.getFile()));
                }
            }
            // The input is replaced before listeners fire, so a listener calling getCurrentInput
            // sees the new entries.
            fInput = createInput(entries);
            fireChangeListeners();
        }
    }

    /**
     * A fixed snapshot of file entries offered to actions as the current selection.
     */
    private class VertexInput implements ActionInput {
        private final Collection<FileSystemEntry> fEntries;

        VertexInput(final Collection<FileSystemEntry> entries) {
            // Copied so that later changes to the caller's list do not alter this input.
            fEntries = new ArrayList<FileSystemEntry>(entries);
        }

        @Override
        public JComponent getComponent() {
            return fTable;
        }

        @Override
        public boolean isSearching() {
            return false;
        }

        @Override
        public FileSystemEntry getLocation() {
            return fRootEntry;
        }

        @Override
        public List<FileSystemEntry> getSelection() {
            // A new list on each call, so callers cannot change the stored entries.
            return new ArrayList<FileSystemEntry>(fEntries);
        }

        @Override
        public FileSystemEntry[] getSelectionArray() {
            return fEntries.toArray(new FileSystemEntry[fEntries.size()]);
        }

        @Override
        public <T> T getDecoration(final FileSystemEntry entry,
                                   final FileDecoration<T> decoration) {
            return null;
        }
    }

    /**
     * A Flattenable that always reports flat and does nothing when asked to flatten or unflatten.
     */
    private static class NullFlattenable implements Flattenable {
        @Override
        public void flatten() {
        }

        @Override
        public void unflatten() {
        }

        @Override
        public boolean isFlat() {
            return true;
        }
    }
}
