package com.mathworks.toolbox.control.explorer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

/**
 * This class is the glass pane of the Explorer frame.
 * It is used for the wait cursor so the cursor can appear over
 * all the components of the Explorer because when the Explorer
 * is blocked, this glass pane is visible and only passes events
 * (mouse clicking, etc.) to the active components beyond it.
 * When the Explorer is not blocked, the glass pane is not visible
 * and cannot interfere with the Explorer.
 *
 * @see Explorer
 * @see javax.swing.JFrame
 * @see javax.swing.JComponent
 */
public class ExplorerGlassPane extends JComponent{      
    /**
     * contains compares by equals, so only the listed components themselves are matched, not their
     * children.
     */
    private final Vector activeComponents = new Vector();
    private Point point;

    /**
     * Constructor to create the glass pane with the frame's
     * content pane.
     * @param contentPane The frame's content pane.
     */
    public ExplorerGlassPane(Container contentPane){
		// Both listeners need the content pane to locate the component under an event.
		GPMouseListener listener = new GPMouseListener(this, contentPane);
		GPKeyListener keyListener = new GPKeyListener(this, contentPane);
        // Registering mouse listeners is what makes the visible pane take mouse events instead of
        // letting them fall through. The same listener serves both button events and motion
        // events.
        addMouseListener(listener);
		addMouseMotionListener(listener);
		addKeyListener(keyListener);
    }
	
	/**
	 * Places the components that will be able to get mouse events 
	 * and transfers events to when the pane is blocking.
	 * @param components The objects that will pass mouse events through 
	 * the blocking glass pane.
	 */
     public void setActiveComponents(JComponent[] components){
		// Each call replaces the whole list. A null array leaves the list empty, and null entries
		// are skipped.
		activeComponents.clear();
        if (components != null) {
            for(int index=0; index<components.length; index++){
                if (components[index] != null){
                    activeComponents.add(components[index]); 	
                }
            }
        }   
    }
  
    public void setPoint(Point point){
      this.point = point;
    }
  
    protected void paintComponent(Graphics g){
      super.paintComponent(g);
    }
  
    /*
     * Receives the mouse events being blocked by glass pane.
     * Dispatches them to the COMPONENT that is found where the event occurred.
     * The component must be on the active component list for the event to be dispatched.
     */
    private class GPMouseListener implements MouseInputListener {
        Container contentPane;
        ExplorerGlassPane glassPane;     

        public GPMouseListener(ExplorerGlassPane glassPane, Container contentPane){
            this.contentPane = contentPane;
            this.glassPane = glassPane;
        }
    
        public void mouseMoved(MouseEvent event) {
            redispatchMouseEvent(event, false);
        }

        public void mouseDragged(MouseEvent event) {
            redispatchMouseEvent(event, true);
        }

        public void mouseClicked(MouseEvent event) {
            redispatchMouseEvent(event, true);
        }

        public void mouseEntered(MouseEvent event) {
            redispatchMouseEvent(event, true);
        }

        public void mouseExited(MouseEvent event) {
            redispatchMouseEvent(event, true);
		}

        public void mousePressed(MouseEvent event) {
            redispatchMouseEvent(event, true);
		}

        public void mouseReleased(MouseEvent event) {
            redispatchMouseEvent(event, true);
        }    

        private void redispatchMouseEvent(MouseEvent event, boolean repaint){
            Point glassPanePoint = event.getPoint();
            Component component;
            Container container = contentPane;
            // The glass pane also covers the menu bar. Points over the menu bar therefore convert
            // to a negative y here.
            Point containerPoint = SwingUtilities.convertPoint(glassPane, glassPanePoint, contentPane);

            // Events above the content pane are not passed on
            if (containerPoint.y >= 0) {
                // The component matched is the innermost one. Listing a container does not pass
                // events on to the components inside it.
                component = SwingUtilities.getDeepestComponentAt(container, containerPoint.x, containerPoint.y);
                if (component != null) {
                    if (activeComponents.contains(component)){          
                        // The event is rebuilt with the target as its source and with coordinates
                        // relative to the target. It keeps the original id, time, modifiers and
                        // click count.
                        Point componentPoint = SwingUtilities.convertPoint(glassPane, glassPanePoint, component);
                        MouseEvent newEvent = new MouseEvent(component, event.getID(), event.getWhen(),            
                            event.getModifiers(), componentPoint.x, componentPoint.y, event.getClickCount(),   
                            event.isPopupTrigger());
                        component.dispatchEvent(newEvent);
                    }
                }
            }
        }  
    }
	
	private class GPKeyListener implements KeyListener {
		Container contentPane;
        ExplorerGlassPane glassPane;

        public GPKeyListener(ExplorerGlassPane glassPane, Container contentPane){
            this.contentPane = contentPane;
            this.glassPane = glassPane;
        }
		
		public void keyTyped(KeyEvent e){
			redispatchKeyEvent(e);
		}
		
		public void keyPressed(KeyEvent e){
			System.out.println("pressed");
			redispatchKeyEvent(e);
		}
		
		public void keyReleased(KeyEvent e){
			redispatchKeyEvent(e);
		}
		
		private void redispatchKeyEvent(KeyEvent e){
			// Key events that reach the glass pane are consumed and never forwarded, not even to
			// active components.
			e.consume();
		}
	}
}
