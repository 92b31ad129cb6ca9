/*
 * Builds Swing actions and key bindings that drive the viewer's zoom control: zoom in and out, fit
 * the whole layout, fit the picked vertexes, arrow-key panning and Ctrl+A to pick every vertex.
 * The create methods return actions with an accelerator key set, ready for use elsewhere.
 * addAccelerators registers fresh instances on the viewer with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
 * so they fire while the viewer or a child of it has focus.
 */
package com.mathworks.toolbox.slproject.project.util.graph.mouse;

import static java.awt.event.KeyEvent.VK_DOWN;
import static java.awt.event.KeyEvent.VK_EQUALS;
import static java.awt.event.KeyEvent.VK_F;
import static java.awt.event.KeyEvent.VK_LEFT;
import static java.awt.event.KeyEvent.VK_MINUS;
import static java.awt.event.KeyEvent.VK_RIGHT;
import static java.awt.event.KeyEvent.VK_SPACE;
import static java.awt.event.KeyEvent.VK_UP;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.toolstrip.ToolStripUtils;
import com.mathworks.toolbox.slproject.project.util.graph.components.ComponentVisualizationViewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Produces accelerators for moving around and scaling a layout using a zoom control.
 */
public class ZoomActions<V>
{
   /**
    * Built from the character '+', this is a key-typed stroke, while the other three are
    * key-pressed strokes with no modifiers.
    */
   private static final KeyStroke ZOOM_IN = KeyStroke.getKeyStroke('+');
   private static final KeyStroke ZOOM_OUT = KeyStroke.getKeyStroke(VK_MINUS, 0);
   private static final KeyStroke ZOOM_ALL = KeyStroke.getKeyStroke(VK_SPACE, 0);
   private static final KeyStroke ZOOM_SELECTION = KeyStroke.getKeyStroke(VK_F, 0);
   
   private final ComponentVisualizationViewer<V, ?, ?> fViewer;
   /**
    * The zoom control is fetched once, at construction, and every action built by this instance
    * uses that same object.
    */
   private final ZoomControl<V> fZoomControl;
   
   public ZoomActions(final ComponentVisualizationViewer<V, ?, ?> viewer)
   {
      fViewer = viewer;
      fZoomControl = viewer.getZoomControl();
   }
   
   public Action createZoomInAction()
   {
      final Action action = new MJAbstractAction()
      {
         @Override
         public void actionPerformed(final ActionEvent event)
         {
            // Zoom in and zoom out pass true here, while the two fit actions pass false.
            ToolStripUtils.setMultiSelectEnabled(event, true);
            fZoomControl.zoomIn();
         }
      };
      action.putValue(Action.ACCELERATOR_KEY, ZOOM_IN);
      return action;
   }
   
   public Action createZoomOutAction()
   {
      final Action action = new MJAbstractAction()
      {
         @Override
         public void actionPerformed(final ActionEvent event)
         {
            ToolStripUtils.setMultiSelectEnabled(event, true);
            fZoomControl.zoomOut();
         }
      };
      action.putValue(Action.ACCELERATOR_KEY, ZOOM_OUT);
      return action;
   }
   
   public Action createZoomAllAction()
   {
      final Action action = new MJAbstractAction()
      {
         @Override
         public void actionPerformed(final ActionEvent event)
         {
            ToolStripUtils.setMultiSelectEnabled(event, false);
            fZoomControl.centerAndScale();
         }
      };
      action.putValue(Action.ACCELERATOR_KEY, ZOOM_ALL);
      return action;
   }
   
   public Action createZoomSelectionAction()
   {
      final Action action = new MJAbstractAction()
      {
         @Override
         public void actionPerformed(final ActionEvent event)
         {
            ToolStripUtils.setMultiSelectEnabled(event, false);
            final Collection<V> selection = fViewer.getPickedVertexState().getPicked();
            // With nothing picked, the action does nothing and the view stays as it is.
            if (!selection.isEmpty())
            {
               fZoomControl.centerAndScale(selection);
            }
         }
      };
      action.putValue(Action.ACCELERATOR_KEY, ZOOM_SELECTION);
      return action;
   }
   
   /**
    * Adds all the known zoom accelerators to the viewer.
    * 
    * @param viewer The viewer to add accelerators to.
    */
   public static <V> void addAccelerators(final ComponentVisualizationViewer<V, ?, ?> viewer)
   {
      // A new instance is made here, so these bindings hold their own action objects, separate
      // from any made for menus or toolbars.
      final ZoomActions<V> actions = new ZoomActions<V>(viewer);
      actions.addZoomAccelerators(viewer);
      actions.addTranslationAccelerators(viewer);
      actions.addSelectionAccelerators(viewer);
   }
   
   private void addZoomAccelerators(final JComponent component)
   {
      // Zoom in is bound to both plus and equals.
      registerKeyboardAction(component, createZoomInAction(), ZOOM_IN, KeyStroke.getKeyStroke(Character.valueOf('+'), InputEvent.CTRL_MASK),
                                                                       KeyStroke.getKeyStroke(VK_EQUALS, 0),
                                                                       KeyStroke.getKeyStroke(VK_EQUALS, InputEvent.CTRL_MASK));
      // Zoom out is bound to minus and to Ctrl+minus.
      registerKeyboardAction(component, createZoomOutAction(), ZOOM_OUT, KeyStroke.getKeyStroke(VK_MINUS, InputEvent.CTRL_MASK));
      // Space and F each have a single binding, with no Ctrl variant.
      component.registerKeyboardAction(createZoomAllAction(), ZOOM_ALL, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      component.registerKeyboardAction(createZoomSelectionAction(), ZOOM_SELECTION, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
   }
   
   private void addTranslationAccelerators(final JComponent component)
   {
      // The arrow keys with or without Shift call the same move method. The distance moved is
      // decided by the zoom control.
      registerKeyboardAction(component, new ActionListener()
      {
         @Override
         public void actionPerformed(final ActionEvent event)
         {
            fZoomControl.moveUp();
         }
      }, KeyStroke.getKeyStroke(VK_UP, 0), KeyStroke.getKeyStroke(VK_UP, InputEvent.SHIFT_MASK));
      
      registerKeyboardAction(component, new ActionListener()
      {
         @Override
         public void actionPerformed(final ActionEvent event)
         {
            fZoomControl.moveDown();
         }
      }, KeyStroke.getKeyStroke(VK_DOWN, 0), KeyStroke.getKeyStroke(VK_DOWN, InputEvent.SHIFT_MASK));
      
      registerKeyboardAction(component, new ActionListener()
      {
         @Override
         public void actionPerformed(final ActionEvent event)
         {
            fZoomControl.moveLeft();
         }
      }, KeyStroke.getKeyStroke(VK_LEFT, 0), KeyStroke.getKeyStroke(VK_LEFT, InputEvent.SHIFT_MASK));
      
      registerKeyboardAction(component, new ActionListener()
      {
         @Override
         public void actionPerformed(final ActionEvent event)
         {
            fZoomControl.moveRight();
         }
      }, KeyStroke.getKeyStroke(VK_RIGHT, 0), KeyStroke.getKeyStroke(VK_RIGHT, InputEvent.SHIFT_MASK));
   }
   
   private void addSelectionAccelerators(final JComponent component)
   {
      registerKeyboardAction(component, new ActionListener()
      {
         @Override
         public void actionPerformed(final ActionEvent event)
         {
            // Ctrl+A picks every vertex of the graph behind the current layout, replacing the
            // picked set through the render context's picked state.
            final Collection<V> vertexes = fViewer.getGraphLayout().getGraph().getVertices();
            fViewer.getRenderContext().getPickedVertexState().setPicked(vertexes);
         }
      }, KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK));
   }
   
   /**
    * The same listener is bound to each keystroke given, and with no keystrokes nothing is
    * registered. Binding a keystroke that is already registered on the component replaces the
    * earlier binding.
    */
   private static void registerKeyboardAction(final JComponent component, final ActionListener listener, final KeyStroke... keyStrokes)
   {
      for (final KeyStroke keyStroke : keyStrokes)
      {
         component.registerKeyboardAction(listener, keyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      }
   }
}
