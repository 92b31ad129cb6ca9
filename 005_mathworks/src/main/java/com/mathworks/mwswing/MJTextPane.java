package com.mathworks.mwswing;

import com.mathworks.mwswing.text.TextContextMenu;
import com.mathworks.mwswing.text.TextDragRecognizer;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.StyledDocument;

/**
 * Text pane with the shared text context menu, optional no-wrap layout, and a TextDragRecognizer
 * that sees mouse events before the registered listeners.
 */
public class MJTextPane extends JTextPane {
  
  protected ContextMenuListener fContextListener;
  protected TextDragRecognizer fDragRecognizer;
  
  // when turned off, do particular work to prevent horizontal scrolling
  protected boolean fWrapEnabled = true;

  public MJTextPane() {
    initialize();
  }
    
  public MJTextPane(StyledDocument document) {
    super(document);
    initialize();
  }
  
  private void initialize() {
    MJUtilities.updateInputMap(this);
    addContextMenu(TextContextMenu.getSharedInstance());
  }

  /**
   * Binds the keys that the manager gives the context's actions which this pane holds; a
   * subclass adds its context menu here.
   */
  public void registerWithKeyBindingManager(com.mathworks.mwswing.binding.KeyBindingManager manager, String context) {
    MJUtilities.registerWithKeyBindingManager(this, manager, context);
  }

  /**
   * No revalidation is done here, so the change shows at the next layout.
   */
  public void setWrapping(boolean on) {
    fWrapEnabled = on;
  }

  /**
   * Turn off the scrollable tracks width if wrapping is off to prevent
   * horizontal scrolling.
   */
  public boolean getScrollableTracksViewportWidth() {
    // Example with a 400-wide parent and wrapping off: a preferred width of 300 returns true and
    // the pane is stretched to 400. A preferred width of 500 returns false and the pane stays 500
    // wide. With no parent, this returns true.
    Component parent = getParent();
    ComponentUI ui = getUI();
      
    // without wrapping, track the width only while the preferred width fits the parent
    return fWrapEnabled || parent == null || ui.getPreferredSize(this).width <= parent.getSize().width;
  }
  
  /**
   * Add a context menu to the pane. There is only one context menu per pane.
   * If a non-null menu is passed in, it replaces any existing menu.
   * If the menu is null, any existing menu is removed.
   */
  public void addContextMenu(JPopupMenu theMenu) {
    if (fContextListener != null) {
      if (theMenu == null) {
        removeContextMenu();
      }
      else {
        fContextListener.setMenu(theMenu);
      }
    }
    else {
      if (theMenu != null) {
        fContextListener = new ContextMenuListener(theMenu);
        addMouseListener(fContextListener);
      }
    }
  }
  
  /**
  * Remove any context menu from the pane.
  */
  public void removeContextMenu() {
    if (fContextListener != null)
      removeMouseListener(fContextListener);
    fContextListener = null;
  }
  
  
  /**
   * A TextDragRecognizer is kept in fDragRecognizer, not registered. A second one replaces the
   * first.
   */
  public void addMouseListener(MouseListener l) {
    if (l instanceof TextDragRecognizer)
      fDragRecognizer = (TextDragRecognizer)l;
    else
      super.addMouseListener(l);
  }
  
  public void removeMouseListener(MouseListener l) {
    // Removing the held recognizer only clears the field.
    if (l == fDragRecognizer)
      fDragRecognizer = null;
    else
      super.removeMouseListener(l);
  }
  
  /**
   * On the press and release, give the TextDragRecognizer a chance to start a drag.
   */
  protected void processMouseEvent(MouseEvent e) {
    // The recognizer gets presses and releases first. If it consumes the event, neither the UI nor
    // the registered listeners, including the context menu, see it.
    if (fDragRecognizer != null) {
      int id = e.getID();
      if (id == MouseEvent.MOUSE_PRESSED) {
        fDragRecognizer.mousePressed(e);
      }
      else if (id == MouseEvent.MOUSE_RELEASED) {
        fDragRecognizer.mouseReleased(e);
      }

      if (e.isConsumed())
        return;        
    }
    
    super.processMouseEvent(e);
  }
  
  /**
   * Forward drag events to the TextDragRecognizer.
   */
  protected void processMouseMotionEvent(MouseEvent e) {
    if (fDragRecognizer != null) {
      int id = e.getID();
      // Only drags are forwarded. Plain moves always go straight to the superclass.
      if (id == MouseEvent.MOUSE_DRAGGED) {
        fDragRecognizer.mouseDragged(e);
        
        if (e.isConsumed())
          return;
      }
    }
    
    super.processMouseMotionEvent(e);
  }
    
  //
  // CLASS ContextMenuListener
  // 
  protected class ContextMenuListener extends MouseAdapter {
    JPopupMenu fMenu;
    
    public ContextMenuListener(JPopupMenu theMenu) {
      fMenu = theMenu;
    }
    
    public void setMenu(JPopupMenu theMenu) {
      fMenu = theMenu;
    }
    
    public void mousePressed(MouseEvent e) {
      // handled the same as a release, since the popup trigger may come on either
      mouseReleased(e);
    }
        
    public void mouseReleased(MouseEvent e) {    
      if (e.isPopupTrigger()) {
        requestFocus();
      
        fMenu.show(MJTextPane.this, e.getX(), e.getY());
      }
    }
  }
  //
  // END CLASS ContextMenuListener
  //
}
