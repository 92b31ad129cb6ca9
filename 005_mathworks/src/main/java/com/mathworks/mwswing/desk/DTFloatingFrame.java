package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MouseInputLatch;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

/**************************************************************
 * Internal module to handle the movement of the footprint of some client  that appears in a DTFloatingPane
 */

class DTFloatingFrame {

   private DTFloatingPane        fFloatingPane;
   private DTClient              fClient;
   private DTInternalFrame        fInternalFrame;
   private Panel                   fHeavyParent;
   private MouseInputListener     fTitleBarListener;
   private MouseInputListener     fBorderListener;
   private ItemListener          fSelectionListener;
   private ActionListener        fMaximizeListener;
   private boolean                fNeedsHeavyParent;

   /**
    * Listeners added here are kept in fields because dispose() has to remove the same instances.
    */
   DTFloatingFrame (DTFloatingPane floatingPane, DTClient client, ActionListener maximizeListener) {

      //store our pointer to the parent and construction parameters
      fFloatingPane        = floatingPane;
      fClient              = client;
      fInternalFrame       = client.getInternalFrame();
      fMaximizeListener    = maximizeListener;
      fNeedsHeavyParent    = fClient.mayHaveHeavyContent();

      //put us in the floating frame mode
      fInternalFrame.setBorderVisible(true);
      fInternalFrame.setMinimizeListener(new FrameMinimizer());
      fInternalFrame.setMaximizeListener(maximizeListener);

      //create a simple form of a latched moving & resizing
      fTitleBarListener    = new MouseInputLatch(new Mover());
      fInternalFrame.getTitleBar().addMouseListener(fTitleBarListener);
      fInternalFrame.getTitleBar().addMouseMotionListener(fTitleBarListener);
      fBorderListener      = new MouseInputLatch(new Resizer());
      fInternalFrame.addMouseListener(fBorderListener);
      fInternalFrame.addMouseMotionListener(fBorderListener);

      //bring the frame to the front when it becomes selected
      fSelectionListener = new ItemListener() {
         public void itemStateChanged(ItemEvent event) {
            if (event.getStateChange() == ItemEvent.SELECTED) toFront();
         }
      };
      fInternalFrame.addItemListener(fSelectionListener);
   }

   DTClient getClient() { return fClient; }

   DTInternalFrame getInternalFrame() { return fInternalFrame; }

   //return the DTInternalFrame wrapped in a heavyweight Component if needed for guaranteed Z-order
   Component getFloatingComponent() {

      // A heavy pane needs a heavyweight wrapper. The Panel is created once, reused, and removed
      // again when the pane stops being heavy.
      if (fFloatingPane.isHeavy()) {
         //note that care must be taken not to introduce an extra ClientFrame into the hierarchy
         if (fHeavyParent == null) {
            fHeavyParent = new Panel() {
               // The internal frame always fills the panel. update() paints without the default
               // background clear.
               public void doLayout()           {fInternalFrame.setBounds(0,0,getWidth(),getHeight());}
               public void update(Graphics g)   {paint(g);}
            };

            fHeavyParent.setBackground(fInternalFrame.getBackground());
            fHeavyParent.add(fInternalFrame);
         }
         return(fHeavyParent);
      } else {
         if (fHeavyParent != null) {
            fHeavyParent.remove(fInternalFrame);
            fHeavyParent = null;
         }
         return(fInternalFrame);
      }
   }

   /**
    * Accepts either a client frame directly, or a Panel wrapper whose first child is the client
    * frame.
    */
   static DTClient clientInFloatingComponent (Component component) {
      if (component instanceof DTClientFrame) {
         return((DTClientFrame)component).getClient();
      } else if (component instanceof Panel) {
         component = ((Panel)component).getComponent(0);
         if (component instanceof DTClientFrame) {
            return((DTClientFrame)component).getClient();
         } else {
            return(null);
         }
      } else {
         return(null);
      }
   }

   boolean needsHeavyParent() { return fNeedsHeavyParent; }

   //release the listeners and references held for the client
   void dispose() {
      //restore the internal frame to its non-floating state
      fInternalFrame.setBorderVisible(false);
      fInternalFrame.setMinimizeListener(null);
      fInternalFrame.setMaximizeListener(null);
      fInternalFrame.setVisible(true);
      fInternalFrame.getTitleBar().removeMouseListener(fTitleBarListener);
      fInternalFrame.getTitleBar().removeMouseMotionListener(fTitleBarListener);
      fInternalFrame.removeMouseListener(fBorderListener);
      fInternalFrame.removeMouseMotionListener(fBorderListener);
      fInternalFrame.removeItemListener(fSelectionListener);
      // The panel is dropped so that a later getFloatingComponent() builds a new wrapper if one is
      // needed.
      if (fHeavyParent != null) {
         fHeavyParent.remove(fInternalFrame);
         fHeavyParent = null;
      }
      // After dispose, the mouse handlers see a null frame and ignore presses.
      fInternalFrame = null;
      fClient        = null;
   }

   /** Bring this floating frame to the front of the stack. */
   public void toFront() {
      fFloatingPane.toFront(fClient, false);
   }

   /** Returns true if this floating frame is in front. */
   public boolean isInFront() {
      return(fFloatingPane.isInFront(fClient));
   }

   /**************************************************************************
    * Minimizes the floating frame
    */
   class FrameMinimizer implements ActionListener {

      public void actionPerformed(ActionEvent event) {
         // In a heavy pane this hides the Panel wrapper, not only the internal frame.
         getFloatingComponent().setVisible(false);
         fClient.setSelected(false);
         ((DTFloatingLocation)fClient.getLocation()).setMinimized(true);
         // Another frame is selected so that the hidden one is not left active.
         fFloatingPane.selectTopMost();
      }
   }

   /**************************************************************************
    * Moves the floating frame and records its new location
    */
   class Mover extends DTComponentMover {

      private AWTEventListener fRedirector;

      protected Component getComponentToMove() {
         return getFloatingComponent();
      }

      protected boolean performSmoothing() {
         // Smoothing is used only on X Windows with a heavy pane.
         return PlatformInfo.isXWindows() && fFloatingPane.isHeavy();
      }

      public void mousePressed(MouseEvent event) {
         if (fInternalFrame == null) return; //don't pass null pointers
         fInternalFrame.setSelected(true);
         super.mousePressed(event);

         /* On Unix with a heavy pane, mouse events arriving at other components
            during the move are redirected to this listener. */
         if (PlatformInfo.isUnix()&& fFloatingPane.isHeavy()) {
             // Added on press and removed on release, so drags that leave the title bar still
             // reach this mover.
             fRedirector = new MouseRedirector(event.getComponent(), this);
             Toolkit.getDefaultToolkit().addAWTEventListener(fRedirector,
                     AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
         }
      }

      public void mouseReleased(MouseEvent event) {
         super.mouseReleased(event);
         ((DTFloatingLocation)fClient.getLocation()).setFrameLocation(
            getComponentToMove().getX(), getComponentToMove().getY());
         /* Remove the mouse redirector. */
         if (fRedirector != null) {
             Toolkit.getDefaultToolkit().removeAWTEventListener(fRedirector);
             fRedirector = null;
         }
      }

      /**
       * newLoc is ignored. The recorded location is read back from the component after it has
       * moved.
       */
      protected void moveFrame(Point newLoc) {
         ((DTFloatingLocation)fClient.getLocation()).setFrameLocation(
            getComponentToMove().getX(), getComponentToMove().getY());
      }
   }

   /*************************************************************************
    * Allows resize of the floating frame, and updates the client's floating location
    */
   class Resizer extends DTComponentResizer {

      private AWTEventListener fRedirector;
      private Dimension        fMinimumSize;

      protected Component getComponentToResize() {
         return getFloatingComponent();
      }

      protected Insets getResizeInsets() {
         // A disposed frame reports zero insets.
         return(fInternalFrame == null ? new Insets(0,0,0,0) : fInternalFrame.getInsets());
      }

      protected Dimension getMinimumSize() {
         // Computed once and cached. Height is the title bar's preferred height plus the top and
         // bottom insets, and width is always 100. For example, 20 + 4 + 4 gives 100x28.
         if (fMinimumSize == null) {
            // title bar height plus insets, with a fixed minimum width
            Insets minInsets = fInternalFrame.getInsets();
            fMinimumSize = fInternalFrame.getTitleBar().getPreferredSize();
            fMinimumSize.height += minInsets.top + minInsets.bottom;
            fMinimumSize.width  = 100;
         }
         return fMinimumSize;
      }

      public void mousePressed(MouseEvent event) {
         if (fInternalFrame == null) return; //don't pass null pointers
         fInternalFrame.setSelected(true);
         super.mousePressed(event);

         /* On Unix with a heavy pane, mouse events arriving at other components
            during the resize are redirected to this listener. */
         if (PlatformInfo.isUnix()&& fFloatingPane.isHeavy()) {
             fRedirector = new MouseRedirector(event.getComponent(), this);
             Toolkit.getDefaultToolkit().addAWTEventListener(fRedirector,
                     AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
         }
      }

      public void mouseReleased(MouseEvent event) {
         super.mouseReleased(event);
         ((DTFloatingLocation)fClient.getLocation()).setFrameBounds(getComponentToResize().getBounds());
         /* Remove the mouse redirector. */
         if (fRedirector != null) {
             Toolkit.getDefaultToolkit().removeAWTEventListener(fRedirector);
             fRedirector = null;
         }
      }

      /**
       * Bounds are recorded on every drag step, not only when the mouse is released.
       */
      public void mouseDragged(MouseEvent event) {
         super.mouseDragged(event);
         ((DTFloatingLocation)fClient.getLocation()).setFrameBounds(getComponentToResize().getBounds());
      }
   }

   /* Redirects mouse events that are not aimed at the target component to the
      given listener, and consumes them. */
    class MouseRedirector implements AWTEventListener {

        Component fTargetComponent;
        MouseInputAdapter fListener;

        MouseRedirector(Component component, MouseInputAdapter listener) {
            /* Save the target component and the listener. */
            fTargetComponent = component;
            fListener = listener;
        }

        public void eventDispatched(AWTEvent e) {
            if (e instanceof MouseEvent) {
                MouseEvent mev = (MouseEvent) e;

                /* If the target component for the event is the moving frame, we
                   don't have to redirect an event. */
                if (mev.getComponent() == fTargetComponent)
                    return;

                switch (e.getID()) {

                    /* Pass release events on to the listener. */
                    case MouseEvent.MOUSE_RELEASED:
                        fListener.mouseReleased(mev);
                        break;

                    /* Pass drag events on to the listener. */
                    case MouseEvent.MOUSE_DRAGGED:
                        fListener.mouseDragged(mev);
                        break;
                }
                // Every mouse event on any other component is consumed, including presses and
                // moves that are not forwarded.
                mev.consume();
            }
        }
    }
}
