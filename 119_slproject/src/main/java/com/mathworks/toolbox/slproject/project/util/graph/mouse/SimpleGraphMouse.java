/*
 * Sends each AWT mouse event to the graph mouse plugins registered for the current mode, so that
 * one listener can be installed on the viewer while plugins are switched in and out by mode. A
 * press picks the mode: button 2 (the middle button) selects TRANSFORMING and any other press
 * selects PICKING. A release is dispatched before the mode goes back to PICKING. Within a mode,
 * listeners run in the order they were added, until one of them consumes the event.
 */
package com.mathworks.toolbox.slproject.project.util.graph.mouse;

import edu.uci.ics.jung.visualization.BasicVisualizationServer;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.control.GraphMousePlugin;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import org.apache.commons.collections15.Factory;
import org.apache.commons.collections15.map.LazyMap;

/**
 * A very simple implementation of the graph mouse with no automatic events.
 * A basic class that handles plugins into the mouse but does not provide
 * anything itself.
 */
public class SimpleGraphMouse<V, E> implements VisualizationViewer.GraphMouse
{
   /**
    * Each mode keys a separate set of listeners, and only the set for the current mode receives
    * events.
    */
   public enum MouseMode
   {
      TRANSFORMING,
      PICKING,
   }
   
   /**
    * These maps are lazy, so get returns an empty list for a mode with no plugins rather than
    * null, and the dispatch loops simply do nothing.
    */
   private final Map<MouseMode, Collection<MouseListener>> fMouseListeners =
      createModeMap();
   private final Map<MouseMode, Collection<MouseMotionListener>> fMouseMotionListeners =
      createModeMap();
   private final Map<MouseMode, Collection<MouseWheelListener>> fMouseWheelListeners =
      createModeMap();
   
   private final BasicVisualizationServer<V, E> fViewer;
   /**
    * The mode starts as PICKING, so moves and wheel events before any press go to the picking
    * plugins.
    */
   private MouseMode fMode = MouseMode.PICKING;
   
   public SimpleGraphMouse(final BasicVisualizationServer<V, E> viewer)
   {
      fViewer = viewer;
   }
   
   /**
    * A plugin is filed under every listener interface it implements, and one that implements none
    * is silently ignored. Adding the same plugin twice makes it run twice per event. Returns this,
    * so calls can be chained.
    */
   public SimpleGraphMouse<V, E> add(final GraphMousePlugin plugin, final MouseMode mode)
   {
      if (plugin instanceof MouseListener)
      {
         fMouseListeners.get(mode).add((MouseListener) plugin);
      }
      if (plugin instanceof MouseMotionListener)
      {
         fMouseMotionListeners.get(mode).add((MouseMotionListener) plugin);
      }
      if (plugin instanceof MouseWheelListener)
      {
         fMouseWheelListeners.get(mode).add((MouseWheelListener) plugin);
      }
      return this;
   }
   
   /**
    * The mode is read at call time, so the list returned follows the most recent press or release.
    */
   private Collection<MouseListener> getMouseListeners()
   {
      return fMouseListeners.get(fMode);
   }
   
   private Collection<MouseMotionListener> getMouseMotionListeners()
   {
      return fMouseMotionListeners.get(fMode);
   }
   
   private Collection<MouseWheelListener> getMouseWheelListeners()
   {
      return fMouseWheelListeners.get(fMode);
   }
   
   @Override
   public void mousePressed(final MouseEvent event)
   {
      // Taking focus on a press lets keyboard bindings on the viewer that need focus in its
      // hierarchy work after a click.
      fViewer.requestFocusInWindow();
      
      // For example, a middle-button drag sets TRANSFORMING, so the following drag events reach
      // the transforming plugins. A left-button press with button 2 not held sets PICKING.
      if ((event.getModifiersEx() & InputEvent.BUTTON2_DOWN_MASK) == InputEvent.BUTTON2_DOWN_MASK)
      {
         fMode = MouseMode.TRANSFORMING;
      }
      else
      {
         fMode = MouseMode.PICKING;
      }
      
      for (final MouseListener listener : getMouseListeners())
      {
         listener.mousePressed(event);
         if (event.isConsumed())
         {
            return;
         }
      }
   }
   
   @Override
   public void mouseReleased(final MouseEvent event)
   {
      for (final MouseListener listener : getMouseListeners())
      {
         listener.mouseReleased(event);
         if (event.isConsumed())
         {
            break;
         }
      }
      // The reset happens after dispatch, so the release reaches the same plugins that saw the
      // matching press.
      fMode = MouseMode.PICKING;
   }

   @Override
   public void mouseClicked(final MouseEvent event)
   {
      for (final MouseListener listener : getMouseListeners())
      {
         listener.mouseClicked(event);
         if (event.isConsumed())
         {
            break;
         }
      }
   }

   @Override
   public void mouseEntered(final MouseEvent event)
   {
      for (final MouseListener listener : getMouseListeners())
      {
         listener.mouseEntered(event);
         if (event.isConsumed())
         {
            break;
         }
      }
   }

   @Override
   public void mouseExited(final MouseEvent event)
   {
      for (final MouseListener listener : getMouseListeners())
      {
         listener.mouseExited(event);
         if (event.isConsumed())
         {
            break;
         }
      }
   }

   @Override
   public void mouseDragged(final MouseEvent event)
   {
      for (final MouseMotionListener listener : getMouseMotionListeners())
      {
         listener.mouseDragged(event);
         if (event.isConsumed())
         {
            break;
         }
      }
   }

   @Override
   public void mouseMoved(final MouseEvent event)
   {
      for (final MouseMotionListener listener : getMouseMotionListeners())
      {
         listener.mouseMoved(event);
         if (event.isConsumed())
         {
            break;
         }
      }
   }

   @Override
   public void mouseWheelMoved(final MouseWheelEvent event)
   {
      for (final MouseWheelListener listener : getMouseWheelListeners())
      {
         listener.mouseWheelMoved(event);
         if (event.isConsumed())
         {
            break;
         }
      }
   }
   
   /**
    * Wraps an EnumMap in a lazy map whose factory makes a new ArrayList, which gives each mode its
    * own list.
    */
   private static <T> Map<MouseMode, Collection<T>> createModeMap()
   {
      // Creates an empty list for a mode the first time that mode is looked up.
      return LazyMap.decorate(
         new EnumMap<MouseMode, Collection<T>>(MouseMode.class),
         new Factory<Collection<T>>()
         {
            @Override
            public Collection<T> create()
            {
               return new ArrayList<T>();
            }
         }
      );
   }
}
