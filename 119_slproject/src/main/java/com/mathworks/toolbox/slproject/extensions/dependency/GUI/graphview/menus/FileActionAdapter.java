/*
 * Connects the vertices picked in a dependency graph viewer to the Files explorer action
 * framework, so that file actions and the context menu act on the files behind those vertices. The
 * constructor builds an ActionManager that reads its input from an ActionInputAdapter. Whenever
 * the selection is refreshed, that adapter replaces its current input with a VertexInput snapshot
 * of the picked file vertices. The snapshot is refreshed before a context menu is shown and on a
 * left double-click, which then runs the OPEN action if it is enabled. dispose releases the
 * manager and detaches the mouse listener that the constructor added.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.menus;

import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionInputSource;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileDecoration;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mlwidgets.explorer.model.actions.ActionManager;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.FileSystemEntryUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.extensions.DependencyExtensionRegistry;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.extensions.DependencyResultsExtensionRegistry;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.views.DependencyViewSet;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.Flattenable;
import com.mathworks.util.Disposable;

import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.picking.PickedState;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Adapter for interacting between the vertices of the dependency graph and the Files explorer context menu.
 */
@ThreadCheck( access = OnlyEDT.class )
public class FileActionAdapter implements Disposable
{
    private final JComponent fComponent;
    private final VisualizationViewer<DependencyVertex, DependencyEdge> fViewer;
    /**
     * Computed once from the project root; every VertexInput reports it as its location.
     */
    private final FileSystemEntry fRootEntry;
    private final ActionManager fActionManager;
    /**
     * Shared by the ActionManager and the mouse listener, so both see the same current input.
     */
    private final ActionInputAdapter fInputAdapter;
    private final MouseListener fListener;

    /**
     * Creates a new adapter for the selected vertices in the specified viewer.
     *
     * @param component component on which the file actions operate
     * @param viewer    viewer containing the vertices
     * @param viewSet   dependency view set
     */
    public FileActionAdapter( final JComponent component,
                       final VisualizationViewer<DependencyVertex, DependencyEdge> viewer,
                       final DependencyViewSet viewSet )
    {
        fComponent = component;
        fViewer = viewer;

        fRootEntry = FileSystemEntryUtils.getFileSystemEntry(
            viewSet.getProjectManagementSet().getProjectManager().getProjectRoot() );

        fInputAdapter = new ActionInputAdapter();

        // The registry gets a NullFlattenable, which always reports itself as flat and ignores
        // flatten and unflatten requests.
        final DependencyExtensionRegistry extensionRegistry =
            new DependencyResultsExtensionRegistry(
                viewSet,
                new NullFlattenable(),
                viewSet.getContext() );
        // The manager takes the input adapter as its input source, so its actions work on whatever
        // snapshot the adapter currently holds.
        fActionManager = new ActionManager(
            "GraphVertexMenu",
            fInputAdapter,
            extensionRegistry.createInstance().getActionProviders(),
            Boolean.TRUE,
            Boolean.TRUE,
            new Object[]{ } );

        fListener =  new MouseAdapter()
        {
            @Override
            public void mouseClicked( final MouseEvent event )
            {
                // Only a click count of exactly two counts; a third click in the same burst has
                // count 3 and is ignored.
                if ( event.getButton() == MouseEvent.BUTTON1 && event.getClickCount() == 2 )
                {
                    // Refreshes the snapshot first, because the held input may date from the last
                    // context menu and not match the current picking.
                    fInputAdapter.updatePickedVertices();

                    final Action openAction = fActionManager.getAction( CoreActionID.OPEN );
                    // OPEN runs only when the manager reports it enabled; the event passed to it
                    // is null.
                    if ( openAction.isEnabled() )
                    {
                        openAction.actionPerformed( null );
                    }
                }
            }
        };
        fComponent.addMouseListener( fListener );
    }



    @Override
    public void dispose()
    {
        // Releases the manager first and then stops listening, so no double-click can reach a
        // disposed manager.
        fActionManager.dispose();
        fComponent.removeMouseListener( fListener );
    }

    /**
     * Adapter for the selected vertices.
     */
    private class ActionInputAdapter implements ActionInputSource
    {
        /**
         * Notified each time fInput is replaced.
         */
        private final Collection<ChangeListener> fListeners;
        /**
         * Replaced on each refresh and never changed in place. It starts as an empty selection, so
         * getCurrentInput never returns null.
         */
        private ActionInput fInput;

        ActionInputAdapter()
        {
            fListeners = new ArrayList<ChangeListener>();
            fInput = createInput( new ArrayList<FileSystemEntry>() );
        }

        @Override
        public JComponent getDefaultComponent()
        {
            return fComponent;
        }

        @Override
        public ActionInput getCurrentInput()
        {
            return fInput;
        }

        /**
         * Creates the context menu input adapter for the specified entries.
         *
         * @param entries file system entries for which to create the adapter
         * @return context menu input adapter
         */
        public ActionInput createInput( final List<FileSystemEntry> entries )
        {
            return new VertexInput( entries );
        }

        @Override
        public void notifyActionPerformed( final ActionDefinition definition, final Status status )
        {
        }

        @Override
        public void addInputChangeListener( final ChangeListener listener )
        {
            fListeners.add( listener );
        }

        @Override
        public void removeInputChangeListener( final ChangeListener listener )
        {
            fListeners.remove( listener );
        }

        /**
         * Fires the currently registered change listeners.
         */
        private void fireChangeListeners()
        {
            // A new ChangeEvent, with fComponent as its source, is made for each listener.
            for ( final ChangeListener listener : fListeners )
            {
                listener.stateChanged( new ChangeEvent( fComponent ) );
            }
        }

        @Override
        public boolean prepareToShowContextMenu( final JComponent eventComponent, final MouseEvent event )
        {
            updatePickedVertices();
            // The menu is shown only if at least one picked vertex is a file; for example, picking
            // only non-file vertices gives an empty selection and returns false.
            return !fInput.getSelection().isEmpty();
        }

        public void updatePickedVertices()
        {
            final PickedState<DependencyVertex> pickedState = fViewer.getPickedVertexState();
            final Collection<DependencyVertex> picked = pickedState.getPicked();

            final List<FileSystemEntry> entries = new LinkedList<FileSystemEntry>();
            for ( final DependencyVertex vertex : picked )
            {
                // Non-file vertices are skipped; for example, three picked vertices of which two
                // are files give a selection of two entries.
                if ( vertex.isFile() )
                {
                    final FileSystemEntry entry = FileSystemEntryUtils.getFileSystemEntry( vertex.getFile() );
                    entries.add( entry );
                }
            }

            // The input is replaced before listeners fire, so a listener that calls
            // getCurrentInput sees the new selection.
            fInput = createInput( entries );
            fireChangeListeners();
        }
    }

    /**
     * Context menu input adapter for the selected vertices.
     */
    private class VertexInput implements ActionInput
    {
        private final Collection<FileSystemEntry> fEntries;

        /**
         * Creates a new context menu input adapter with the specified selected entries.
         *
         * @param entries entries which the adapter represents
         */
        VertexInput( final Collection<FileSystemEntry> entries )
        {
            // Copies the entries, so later changes to the caller's list do not alter this
            // snapshot.
            fEntries = new ArrayList<FileSystemEntry>( entries );
        }

        @Override
        public JComponent getComponent()
        {
            return fComponent;
        }

        @Override
        public boolean isSearching()
        {
            return false;
        }

        @Override
        public FileSystemEntry getLocation()
        {
            return fRootEntry;
        }

        @Override
        public List<FileSystemEntry> getSelection()
        {
            // Returns a fresh copy on each call, so callers may modify the returned list freely.
            return new ArrayList<FileSystemEntry>( fEntries );
        }

        @Override
        public FileSystemEntry[] getSelectionArray()
        {
            // The array follows the order of the copied entries, which is the order in which the
            // picked vertices were iterated.
            return fEntries.toArray( new FileSystemEntry[ fEntries.size() ] );
        }

        @Override
        public <T> T getDecoration( final FileSystemEntry entry, final FileDecoration<T> decoration )
        {
            // No file decorations are offered for graph vertices, so every lookup yields null.
            return null;
        }
    }

    /**
     * Placeholder Flattenable for the extension registry: it is permanently flat and its flatten
     * and unflatten do nothing.
     */
    private static class NullFlattenable implements Flattenable
    {
        @Override
        public void flatten()
        {
        }

        @Override
        public void unflatten()
        {
        }

        @Override
        public boolean isFlat()
        {
            return true;
        }
    }
}
