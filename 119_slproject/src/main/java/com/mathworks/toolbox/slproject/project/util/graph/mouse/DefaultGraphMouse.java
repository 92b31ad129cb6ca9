package com.mathworks.toolbox.slproject.project.util.graph.mouse;

import com.mathworks.toolbox.slproject.project.util.graph.components.ComponentVisualizationViewer;
import com.mathworks.toolbox.slproject.project.util.graph.components.renderers.ComponentVertexRenderer;
import com.mathworks.toolbox.slproject.project.util.graph.components.renderers.DefaultComponentVertexViewer;
import com.mathworks.toolbox.slproject.project.util.graph.mouse.plugins.ComponentGraphMousePlugin;
import com.mathworks.toolbox.slproject.project.util.graph.mouse.plugins.TranslatingGraphMousePlugin;
import com.mathworks.toolbox.slproject.project.util.graph.mouse.plugins.VertexSelectionGraphMousePlugin;

import edu.uci.ics.jung.visualization.control.GraphMousePlugin;
import edu.uci.ics.jung.visualization.control.ScalingGraphMousePlugin;

/**
 * Default implementation of a graph mouse, adds a translating plugin, a selection plugin,
 * a scaling plugin and a component plugin.
 */
public class DefaultGraphMouse<V, E, C> extends SimpleGraphMouse<V, E>
{
   /**
    * Uses a DefaultComponentVertexViewer as the vertex renderer for the component plugin.
    */
   public DefaultGraphMouse(final ComponentVisualizationViewer<V, E, C> viewer)
   {
      this(viewer, new DefaultComponentVertexViewer());
   }
   
   /**
    * Constructs the default graph mouse that will translate the visualization viewers layout panel
    * and draw selection rectangles in response to different mouse inputs.
    * 
    * @param viewer The graph viewer.
    * @param vertexRenderer The renderer to use for vertexes on the graph.
    */
   public DefaultGraphMouse(final ComponentVisualizationViewer<V, E, C> viewer,
                            final ComponentVertexRenderer<V, E, C> vertexRenderer)
   {
      super(viewer);
      
      add(new TranslatingGraphMousePlugin<>(viewer), MouseMode.TRANSFORMING);
      add(new VertexSelectionGraphMousePlugin<>(viewer), MouseMode.PICKING);
      // One scaling plugin instance is shared by both modes, so the wheel zooms whether or not the
      // middle button is held.
      final GraphMousePlugin scalingPlugin = createScalingPlugin(viewer.getZoomControl());
      add(scalingPlugin, MouseMode.TRANSFORMING);
      add(scalingPlugin, MouseMode.PICKING);
      // Added last in PICKING, so it only receives events that the selection and scaling plugins
      // did not consume.
      add(new ComponentGraphMousePlugin<>(viewer, vertexRenderer), MouseMode.PICKING);
   }
   
   private GraphMousePlugin createScalingPlugin(final ZoomControl<V> zoomControl)
   {
      // The zoom control is the scaling control. The in and out factors are 1/speed and speed:
      // about 0.909 and 1.1 with ZoomScalingControl.
      return new ScalingGraphMousePlugin(zoomControl, 0, 1.0f / zoomControl.getZoomSpeed(), zoomControl.getZoomSpeed());
   }
}
