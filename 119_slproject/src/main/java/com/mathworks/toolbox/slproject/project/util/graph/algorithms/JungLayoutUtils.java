/*
 * Fits a JUNG graph view to its visible vertices and estimates layout sizes. The centring path
 * runs through getLayoutArea: centerAndScale takes the bounding box of the vertex locations, moves
 * the view so that box's centre sits at the view's centre, then zooms about that centre. The
 * estimate methods size a layout from the vertex count alone, so that each vertex gets about the
 * desired spacing.
 */
package com.mathworks.toolbox.slproject.project.util.graph.algorithms;

import com.mathworks.toolbox.slproject.project.util.graph.GraphConstants;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.algorithms.util.ConstantMap;
import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.visualization.Layer;
import edu.uci.ics.jung.visualization.MultiLayerTransformer;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.control.ScalingControl;
import edu.uci.ics.jung.visualization.transform.MutableTransformer;
import edu.uci.ics.jung.visualization.util.Caching;

import java.awt.Dimension;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Map;

public class JungLayoutUtils {

    /**
     * Upper limit on the zoom factor, so that centring can shrink a graph but never enlarge it
     * past its default size.
     */
    private static final double MAX_SCALE = 1.0d;

    private JungLayoutUtils(){
        //  Static utilities class only
    }

    /**
     * Vertex sizes are all zero here, so the result is the plain bounding box of the vertex
     * locations.
     */
    public static <V, E> Rectangle2D getLayoutArea(Layout<V, E> layout,
                                                   Collection<V> vertices){
        return getLayoutArea(layout, vertices, new ConstantMap<V, Dimension>(new Dimension(0, 0)));
    }

    /**
     * An empty collection gives a zero rectangle at the origin. The vertexSizes map must hold an
     * entry for every vertex.
     */
    public static <V, E> Rectangle2D getLayoutArea(Layout<V, E> layout,
                                                   Collection<V> vertices,
                                                   Map<V, Dimension> vertexSizes){
        if (vertices.isEmpty()){
            return new Rectangle2D.Double();
        } else {
            Point2D min = new Point2D.Double(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
            Point2D max = new Point2D.Double(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);

            // Only vertex heights are added, at the bottom edge; the right edge uses location x
            // alone. Example: (10,20) with height 5 and (30,0) with height 0 give min (10,0), max
            // (30,25) and the rectangle x 10, y 0, width 20, height 25.
            for(V vertex : vertices){
                Point2D location = layout.transform(vertex);
                Dimension vertexSize = vertexSizes.get(vertex);

                if(location.getX() < min.getX()){
                    min.setLocation(location.getX(), min.getY());
                }
                if(location.getY() < min.getY()){
                    min.setLocation(min.getX(), location.getY());
                }

                if(location.getX() > max.getX()){
                    max.setLocation(location.getX(), max.getY());
                }
                if(location.getY() + vertexSize.getHeight() > max.getY()){
                    max.setLocation(max.getX(), location.getY() + vertexSize.getHeight());
                }
            }

            return new Rectangle2D.Double(min.getX(), min.getY(), max.getX() - min.getX(), max.getY() - min.getY());
        }
    }

    public static <V, E> void centerAndScale(VisualizationViewer<V, E> viewer,
                                             ScalingControl scaler){
        centerAndScale(viewer, scaler, viewer.getGraphLayout().getGraph().getVertices());
    }

    public static <V, E> void centerAndScale(VisualizationViewer<V, E> viewer,
                                             ScalingControl scaler,
                                             Collection<V> visibleVertices){
        // The layout reports locations through transform, which a Caching layout may serve from
        // stale entries, so the cache is cleared before the bounds are read.
        final Layout<V, E> layout = viewer.getGraphLayout();
        //  Needed so that vertex location is up-to-date
        if (layout instanceof Caching){
            ((Caching) layout).clear();
        }

        final Rectangle2D layoutArea = getLayoutArea(layout, visibleVertices);
        final Dimension2D viewSize = viewer.getSize();
        // Moving the view by half the view size minus the area's centre puts that centre at the
        // middle of the view.
        final Point2D translateOffset = new Point2D.Double(viewSize.getWidth() / 2 - layoutArea.getCenterX(),
                viewSize.getHeight() / 2 - layoutArea.getCenterY());

        final MultiLayerTransformer multiLayerTransformer = viewer.getRenderContext().getMultiLayerTransformer();
        final MutableTransformer viewTransformer = multiLayerTransformer.getTransformer(Layer.VIEW);
        viewTransformer.setToIdentity();
        viewTransformer.translate(translateOffset.getX(), translateOffset.getY());

        // The X fit adds one vertex width, because getLayoutArea leaves vertex widths out. A
        // zero-height area makes the Y factor infinite when the view is taller than the padding,
        // so the X factor or MAX_SCALE then decides.
        final double scaleFactorX = (viewSize.getWidth() - GraphConstants.getLayoutPadding()) / (layoutArea.getWidth() + GraphConstants.getVertexWidth());
        final double scaleFactorY = ((viewSize.getHeight() - GraphConstants.getLayoutPadding()) / layoutArea.getHeight());
        //  Never scale to be larger than the default graph size.
        final double scaleFactor = Math.min(Math.min(scaleFactorX, scaleFactorY), MAX_SCALE);

        // The layout transform is reset, so the zoom starts from the layout's own coordinates.
        final MutableTransformer modelTransformer = multiLayerTransformer.getTransformer(Layer.LAYOUT);
        modelTransformer.setToIdentity();

        // Scaling about the view's centre keeps the centred area in place.
        scaler.scale(viewer,
                (float) scaleFactor,
                new Point2D.Double(viewSize.getWidth() / 2, viewSize.getHeight() / 2));
    }

    /**
     * Estimate the required size of a layout area, given an [x, y] ratio, the number of vertices,
     * and a preferred distance between vertices in the layout area.
     */
    public static <V, E> Dimension estimateRequiredLayoutSize(Dimension layoutSizeRatio,
                                                              Graph<V, E> graph,
                                                              int desiredVertexToVertexDistance){
        // The width and height keep the given ratio, and their product is n times d squared.
        // Example: 8 vertices, ratio 2:1, distance 10 give sqrt(16)*10 = 40 by sqrt(4)*10 = 20.
        double vertexCount = graph.getVertexCount();
        if (vertexCount == 0){
            return new Dimension();
        } else {
            int widthEst = (int) (Math.sqrt(vertexCount * layoutSizeRatio.width / layoutSizeRatio.height) * desiredVertexToVertexDistance);
            int heightEst = (int) (Math.sqrt(vertexCount * layoutSizeRatio.height / layoutSizeRatio.width) * desiredVertexToVertexDistance);
            return new Dimension(widthEst, heightEst);
        }
    }

    /**
     * Estimate the required size of a square layout area, given the number of vertices and a preferred distance between
     * vertices in the layout area.
     */
    public static <V, E> Dimension estimateRequiredLayoutSize(Graph<V, E> graph,
                                                              int desiredVertexToVertexDistance){
        int vertexCount = graph.getVertexCount();
        if (vertexCount == 0){
            return new Dimension();
        } else {
            // Example: 9 vertices and distance 10 give a 30 by 30 square.
            int estimate = (int) (Math.sqrt(vertexCount) * desiredVertexToVertexDistance);
            return new Dimension(estimate, estimate);
        }
    }
}
