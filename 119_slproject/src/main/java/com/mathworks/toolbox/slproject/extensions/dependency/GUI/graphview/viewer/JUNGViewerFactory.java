/*
 * Builds the JUNG graph viewer for the dependency view and wires up its behaviour. The constructor
 * creates one component visualization viewer and wraps it in a base viewer and then a filtering
 * viewer. It then configures the mouse, zoom keys, tooltips, rendering transformers, drop handling
 * and edge paint decoration from the services of the view set. The raw viewer and the decorating
 * wrapper are both kept in fields, and the getters return those same instances on every call. The
 * class is marked for event dispatch thread access only.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.viewer;

import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.decorations.ReferenceTypeDecoration;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.menus.FileActionAdapter;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.transformers.ComponentLabelTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.transformers.ComponentTooltipTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.transformers.DependencyEdgeShapeFactory;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.transformers.DependencyEdgeTooltipTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.transformers.EdgeStrokeTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.transformers.VertexComponentTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.transformers.VertexIconTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.transformers.VertexLabelTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyComponent;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemManager;
import com.mathworks.toolbox.slproject.extensions.dependency.views.DependencyViewSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.graph.components.ComponentRenderContext;
import com.mathworks.toolbox.slproject.project.util.graph.components.ComponentVisualizationViewer;
import com.mathworks.toolbox.slproject.project.util.graph.decorations.BaseGraphViewer;
import com.mathworks.toolbox.slproject.project.util.graph.decorations.DecoratingGraphViewer;
import com.mathworks.toolbox.slproject.project.util.graph.decorations.FilteringGraphViewer;
import com.mathworks.toolbox.slproject.project.util.graph.mouse.DefaultGraphMouse;
import com.mathworks.toolbox.slproject.project.util.graph.mouse.ZoomActions;
import com.mathworks.toolbox.slproject.project.util.graph.util.CacheFactory;

import org.apache.commons.collections15.Transformer;

/**
 * Class for creating and constructing the views needed for a jung visualization.
 *
 */
@ThreadCheck(access = OnlyEDT.class)
public class JUNGViewerFactory {

    /**
     * The underlying viewer, which each setup step configures directly.
     */
    private final ComponentVisualizationViewer<DependencyVertex, DependencyEdge, DependencyComponent> fViewer;
    /**
     * Wrapper chain around the viewer: a filtering viewer that decorates a base viewer built on
     * the same component viewer.
     */
    private final DecoratingGraphViewer<DependencyVertex, DependencyEdge> fDecoratingViewer;

    /**
     * Creates a new {@link JUNGViewerFactory}.
     *
     * @param viewSet {@link DependencyViewSet}
     * @param transformerFactory {@link CacheFactory}
     */
    public JUNGViewerFactory(
            final DependencyViewSet viewSet,
            final CacheFactory<DependencyVertex> transformerFactory) {
        // The project manager, problem manager and view context are read once from the view set
        // and shared by the setup steps below.
        final ProjectManager projectManager = viewSet.getProjectManagementSet().getProjectManager();
        final ProblemManager problemManager = viewSet.getProblemManager();
        final ViewContext viewContext = viewSet.getContext();

        // Create a VisualizationViewer and extend it with features we need
        fViewer = new ComponentVisualizationViewer<DependencyVertex, DependencyEdge, DependencyComponent>();
        fViewer.setName("GraphView");
        final BaseGraphViewer<DependencyVertex, DependencyEdge> baseViewer = new BaseGraphViewer<DependencyVertex, DependencyEdge>(fViewer);
        // Built before the setup steps so that the edge paint decoration at the end has a target;
        // the setup methods themselves use only the raw viewer.
        fDecoratingViewer = new FilteringGraphViewer<DependencyVertex, DependencyEdge>(baseViewer);

        setupMouse(viewSet);
        setupKeyboardAccelerators();
        setupTooltips(projectManager);
        setupRenderContext(problemManager,
                transformerFactory);
        setupDragAndDrop(projectManager,
                viewContext);
        // Edge painting is decorated through the wrapper rather than the raw viewer, using the
        // dependency manager and the view context.
        fDecoratingViewer.setEdgePaintDecoration(new ReferenceTypeDecoration(viewSet.getDependencyManager(),
                viewContext));
    }

    /**
     * Returns the viewer created in the constructor; every call gives the same instance.
     */
    public ComponentVisualizationViewer<DependencyVertex, DependencyEdge, DependencyComponent> getComponentViewer() {
        return fViewer;
    }

    /**
     * Returns the filtering wrapper, through which decorations such as edge paint are applied.
     */
    public DecoratingGraphViewer<DependencyVertex, DependencyEdge> getDecoratingViewer() {
        return fDecoratingViewer;
    }

    private void setupMouse(final DependencyViewSet viewSet) {
        // One component viewer instance both drives the graph mouse and supplies the component
        // that the file action adapter is given, so the two share it.
        final DependencyComponentViewer viewer = new DependencyComponentViewer();
        fViewer.setGraphMouse(new DefaultGraphMouse<DependencyVertex, DependencyEdge, DependencyComponent>(fViewer, viewer));
        new FileActionAdapter(viewer.getComponent(),
                fViewer,
                viewSet);
    }

    private void setupKeyboardAccelerators() {
        // Zoom key bindings are added to the raw viewer.
        ZoomActions.addAccelerators(fViewer);
    }

    private void setupTooltips(final ProjectManager projectManager) {
        // Edge tooltips are built from the project manager and the viewer, while component
        // tooltips are given the project root.
        fViewer.setEdgeToolTipTransformer(new DependencyEdgeTooltipTransformer(projectManager,
                fViewer));
        fViewer.getRenderContext().setComponentTooltipTransformer(new ComponentTooltipTransformer(projectManager.getProjectRoot()));
    }

    private void setupRenderContext(
            final ProblemManager problemManager,
            final CacheFactory<DependencyVertex> transformerFactory) {

        final ComponentRenderContext<DependencyVertex, DependencyEdge, DependencyComponent> context = fViewer.getRenderContext();
        context.setVertexLabelTransformer(new VertexLabelTransformer());
        // The icon transformer, which uses the problem manager, goes through the cache factory
        // together with the generic document icon before it is installed.
        context.setVertexIconTransformer(transformerFactory.decorate(new VertexIconTransformer(problemManager),
                FileTypeIcon.DOCUMENT.getIcon()));
        // One label transformer instance serves both the component labels and the vertex component
        // transformer, so both use the same labelling.
        final ComponentLabelTransformer labelTransformer = new ComponentLabelTransformer();
        context.setComponentLabelTransformer(labelTransformer);
        context.setVertexComponentTransformer(new VertexComponentTransformer(labelTransformer));

        // These two transformers map an edge to its upstream and downstream component, the same
        // accessors the component viewer compares against when it opens dependencies.
        context.setUpstreamEdgeComponentTransformer(new Transformer<DependencyEdge, DependencyComponent>() {
            @Override
            public DependencyComponent transform(final DependencyEdge edge) {
                return edge.getUpstreamComponent();
            }
        });

        context.setDownstreamEdgeComponentTransformer(new Transformer<DependencyEdge, DependencyComponent>() {
            @Override
            public DependencyComponent transform(final DependencyEdge edge) {
                return edge.getDownstreamComponent();
            }
        });

        context.setEdgeStrokeTransformer(new EdgeStrokeTransformer());
        // The edge shape factory is set on the renderer's edge renderer, not on the render
        // context.
        fViewer.getRenderer().getEdgeRenderer().setEdgeShapeFactory(new DependencyEdgeShapeFactory<DependencyVertex>());
    }

    private void setupDragAndDrop(
            final ProjectManager projectManager,
            final ExceptionHandler handler) {
        // The view context is passed in as the exception handler for drops.
        fViewer.setTransferHandler(new JUNGViewerTransferHandler(projectManager,
                handler));
    }

}
