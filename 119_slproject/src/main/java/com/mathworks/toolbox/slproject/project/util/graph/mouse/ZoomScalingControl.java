package com.mathworks.toolbox.slproject.project.util.graph.mouse;

import com.mathworks.toolbox.slproject.project.util.graph.algorithms.JungLayoutUtils;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.visualization.Layer;
import edu.uci.ics.jung.visualization.VisualizationServer;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.transform.MutableTransformer;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Zoom control that limits zooming out to a minimum scale and snaps zooming in to a scale
 * of 1, remembering whether that 'crossover' point has been passed.
 */
public class ZoomScalingControl<V, E> implements ZoomControl<V>
{
   /**
    * A zoom-in step that lands at or above 0.95 snaps to exactly 1.
    */
   private static final float SCALE_SNAP = 0.95f;
   /**
    * Each zoom step multiplies the scale by 1.1, or by 1/1.1 when zooming out.
    */
   private static final float SCALE_SPEED = 1.1f;
   /**
    * Screen pixels per arrow-key step. The move method divides by the scale to keep it constant on
    * screen.
    */
   private static final float MOVE_SPEED = 15.0f;
   
   private final VisualizationViewer<V, E> fViewer;
   private final AtomicBoolean fPastCrossover;
   //Zero until updateMinimumZoom is called, so zooming out is not limited.
   private volatile float fMinimumZoom = 0.0f;
      
   public ZoomScalingControl(final VisualizationViewer<V, E> viewer)
   {
      fViewer = viewer;
      fPastCrossover = new AtomicBoolean();
   }
   
   @Override
   public void zoomIn()
   {
      zoom(SCALE_SPEED);
   }

   @Override
   public void zoomOut()
   {
      zoom(1.0f / SCALE_SPEED);
   }
   
   @Override
   public float getZoomSpeed()
   {
      return SCALE_SPEED;
   }
   
   @Override
   public boolean isPastCrossover()
   {
      return fPastCrossover.get();
   }

   @Override
   public void scale(final VisualizationServer<?, ?> vv, final float amount,
                     final Point2D center)
   {
      MutableTransformer modelTransformer =
         vv.getRenderContext().getMultiLayerTransformer().getTransformer(Layer.VIEW);
      double scale = modelTransformer.getScale();
      double newScale = scale * amount;
      
      // Only for steps with amount >= 1. At scale 0.9, 0.9 * 1.1 = 0.99 >= 0.95, so the factor
      // 1/0.9 lands exactly on 1. At scale 1 the factor is 1, so zooming in never goes past 1.
      if ((amount >= 1) && (newScale >= SCALE_SNAP))
      {
         // Snap to a scale of 1.
         double factor = 1 / scale;
         modelTransformer.scale(factor, factor, center);
         fPastCrossover.set(true);
      }
      else if (newScale > fMinimumZoom)
      {
         // Reached when zooming out, or when zooming in to below 0.95. A step that would reach
         // fMinimumZoom or less is refused outright, not clamped.
         modelTransformer.scale(amount, amount, center);
         fPastCrossover.set(false);
      }
      else
      {
         //If we are scaling out past the minimum, then you can't judge
         //whether we passed crossover based on scaling speed, so say we have
         //if we are currently above the snap threshold.
         fPastCrossover.set(modelTransformer.getScale() > SCALE_SNAP);
      }
      // Repaints even when a refused step left the scale unchanged.
      vv.repaint();
   }

   private void zoom(final float amount)
   {
      final Dimension viewerSize = fViewer.getSize();
      // Keyboard zoom uses the viewer centre as the fixed point, e.g. (400, 300) for an 800x600
      // viewer.
      final Point2D cursor = new Point2D.Double(viewerSize.getWidth() / 2, viewerSize.getHeight() / 2);
      scale(fViewer, amount, cursor);
   }
   
   public void updateMinimumZoom()
   {
      //Estimate: the scale at which the whole layout fits in half the viewer, capped at 1.
      final Layout<V, ?> layout = fViewer.getGraphLayout();
      final Rectangle2D layoutArea = JungLayoutUtils.getLayoutArea(layout, layout.getGraph().getVertices());
      final Point2D layoutSize = new Point2D.Double(layoutArea.getWidth(), layoutArea.getHeight());
      final Point2D windowCenter = new Point2D.Double(fViewer.getWidth() / 2f, fViewer.getHeight() / 2f);
      // Example: an 800x600 viewer with a 2000x1000 layout gives min(400/2000, 300/1000) = 0.2.
      fMinimumZoom = Math.min(1, (float) Math.min(windowCenter.getX() / layoutSize.getX(),
                                                  windowCenter.getY() / layoutSize.getY()));
   }
   
   @Override
   public void moveUp()
   {
      // A positive y translation shifts the content down on screen, bringing what lies above into
      // view.
      move(0, MOVE_SPEED);
   }
   
   @Override
   public void moveDown()
   {
      move(0, -MOVE_SPEED);
   }
   
   @Override
   public void moveLeft()
   {
      move(MOVE_SPEED, 0);
   }
   
   @Override
   public void moveRight()
   {
      move(-MOVE_SPEED, 0);
   }
   
   @Override
   public float getMoveSpeed()
   {
      return MOVE_SPEED;
   }

   private void move(final float sx, final float sy)
   {
      final MutableTransformer viewTransformer =
         fViewer.getRenderContext().getMultiLayerTransformer().getTransformer(Layer.VIEW);
      // At scale 0.5 a 15 pixel step becomes a translation of 30, which the transform scales back
      // to 15 pixels.
      final float s = (float) viewTransformer.getScale();
      viewTransformer.translate(sx / s, sy / s);
   }
   
   /**
    * Set the current transformation to a zoom position that is sufficient to view
    * the entire layout's current arrangement.
    */
   @Override
   public void centerAndScale()
   {
      JungLayoutUtils.centerAndScale(fViewer, this);
   }
   
   @Override
   public void centerAndScale(final Collection<V> vertexes)
   {
      JungLayoutUtils.centerAndScale(fViewer, this, vertexes);
   }
}
