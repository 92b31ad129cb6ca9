/*
 * Accepts drops onto a file vertex of the graph view and applies the dropped labels or entry point
 * groups to that file. A drop is accepted only if it is a real drop, carries one of the two
 * supported data flavours, targets a component visualization viewer, and lands on a vertex that is
 * a file. The same check backs both canImport and importData. The check also marks the vertex
 * under the pointer as picked, so the target is highlighted during the drag. The change itself
 * runs on the project executor, and errors go to the exception handler given at construction.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.viewer;

import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.draganddrop.ProjectFileTransferUtils;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.drag.EntryPointGroupLabelTransferProvider;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.drag.LabelTransferableProvider;
import com.mathworks.toolbox.slproject.project.util.graph.components.ComponentVisualizationViewer;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.visualization.VisualizationViewer;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.TransferHandler;

/**
 * {@link TransferHandler} implementation for the graph view.
 *
 * This class handles ACCEPTING drop events from compatible source. Labels are
 * the best example of a source which may be dropped onto the graph view.
 *
 */
class JUNGViewerTransferHandler extends TransferHandler {

    /**
     * Both fields are passed to the transfer utilities on the executor thread.
     */
    private final ProjectManager fProjectManager;
    private final ExceptionHandler fExceptionHandler;

    /**
     * Constructor.
     *
     * @param projectManager {@link ProjectManager}, must not return null
     * @param exceptionHandler {@link ExceptionHandler}, must not return null
     */
    JUNGViewerTransferHandler(
            final ProjectManager projectManager,
            final ExceptionHandler exceptionHandler) {
        fProjectManager = projectManager;
        fExceptionHandler = exceptionHandler;
    }

    @Override
    public boolean canImport(final TransferSupport support) {
        // Swing calls this repeatedly as a drag moves over the viewer, so the picked vertex
        // follows the pointer; any failed check rejects the drop.
        return validate(support) != null;
    }

    @Override
    public boolean importData(final TransferSupport support) {
        // Validation runs again here and yields the target vertex; a null result rejects the drop.
        final DependencyVertex vertex = validate(support);
        if (vertex == null) {
            return false;
        }
        // The target file and the transferable are captured on the calling thread before the work
        // is handed off.
        final File target = vertex.getFile();
        final Transferable data = support.getTransferable();

        // Apply the transfer on the project executor rather than the EDT
        ProjectExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // Label data is tried first, so if the transferable offers both flavours, only
                    // the labels are applied.
                    if (data.isDataFlavorSupported(LabelTransferableProvider.DATA_FLAVOUR)) {
                        ProjectFileTransferUtils.applyLabels(data,
                                target,
                                fProjectManager,
                                fExceptionHandler);
                    } else if (data.isDataFlavorSupported(EntryPointGroupLabelTransferProvider.DATA_FLAVOUR)) {
                        ProjectFileTransferUtils.applyGroups(data,
                                target,
                                fProjectManager,
                                fExceptionHandler);
                    }
                } catch (IOException | UnsupportedFlavorException e) {
                    // Only read and flavour errors are caught here; any other exception from the
                    // apply calls is not handled inside this task.
                    fExceptionHandler.handle(e);
                }
            }
        });

        // True is returned as soon as the work is queued, before the labels or groups are applied,
        // so it means the drop was accepted, not that it succeeded.
        return true;
    }

    private static DependencyVertex validate(final TransferSupport support) {
        // Clipboard pastes are rejected, because only a drop has a drop point from which to find
        // the vertex.
        if (!support.isDrop()) {
            return null;
        }
        // The flavour check uses the support object, while the apply step later asks the
        // transferable directly.
        if (!support.isDataFlavorSupported(LabelTransferableProvider.DATA_FLAVOUR)
                && !support.isDataFlavorSupported(EntryPointGroupLabelTransferProvider.DATA_FLAVOUR)) {
            return null;
        }

        // Ensure we have a viewer
        final ComponentVisualizationViewer<DependencyVertex, DependencyEdge, ?> viewer = getViewer(support);
        if (viewer == null) {
            return null;
        }

        // Ensure we have a vertex
        final DependencyVertex vertex = getVertex(viewer,
                support.getDropLocation());
        // Drops on empty space or on non-file vertices are rejected.
        if (vertex == null || !vertex.isFile()) {
            return null;
        }

        // Ensure the vertex is highlighted as part of the drag-event
        viewer.getRenderContext().getPickedVertexState().setPicked(Arrays.asList(vertex));

        // By this point the vertex is marked as picked, a side effect of every successful check.
        return vertex;
    }

    private static ComponentVisualizationViewer<DependencyVertex, DependencyEdge, ?> getViewer(final TransferSupport support) {
        final Component component = support.getComponent();
        // Only drops on a component visualization viewer are handled; the cast to dependency types
        // is unchecked, because generic arguments are not checked at run time.
        if (component instanceof ComponentVisualizationViewer<?, ?, ?>) {
            return (ComponentVisualizationViewer<DependencyVertex, DependencyEdge, ?>) component;
        } else {
            return null;
        }
    }

    private static DependencyVertex getVertex(
            final VisualizationViewer<DependencyVertex, DependencyEdge> viewer,
            final DropLocation location) {
        // The viewer's pick support finds the vertex at the drop point in the current layout; a
        // null result means there is no vertex at that point.
        final Layout<DependencyVertex, DependencyEdge> layout = viewer.getGraphLayout();
        final Point point = location.getDropPoint();
        return viewer.getPickSupport().getVertex(layout,
                point.getX(),
                point.getY());
    }
}
