package com.mathworks.mwswing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeListener;

/**
 * MJScrollStrip is a container providing a JAVA scroll strip facility.
 * <p>
 * To fit a component into a scroll strip, instantiate an MJScrollStrip setting
 * the orientation to be HORIZONTAL or VERTICAL and call setViewportView(...) on
 * it with the component to be displayed.
 * <p>
 * The strip is arranged so as to accomodate the view to be displayed in a
 * single dimension only. That is, if the MJScrollStrip is of HORIZONTAL
 * orientation, then the view is positioned such that it is always visible
 * vertically (scroll bars are disabled), etc.
 * <p>
 * When the view does not fit into the strip then scrolling handlers are added
 * at either end of the strip which set into action of the strip dragging the
 * visible area of the component over the view. The view drag handlers have two
 * modes of operation which can be selected by calling setScrollOnMouseOver(...)
 * with a true or false value.
 * <p>
 * Setting scrollOnMouseOver to true means that the view scrolls as soon as the
 * mouse enters one of the handles.
 * <p>
 * Setting scrollOnMouseOver to false causes the view to scroll only when the
 * mouse cursor is over the handle and this button is held down.
 */
@SuppressWarnings("serial")
public class MJScrollStrip extends MJComponent {

   protected int fOrientation;

   protected boolean fScrollOnMouseOver;

   // The main scroll pane displaying the view.
   protected MJScrollPane fScrollPane;

   // The two view drag buttons.
   protected MJToggleButton fAheadButton;

   protected MJToggleButton fBackButton;

   protected boolean fViewFits = true;

   // A listener for detecting when the view's size changes.
   protected ResizeListener fResizeListener;

   private static Icon sPointNorthIcon;
   private static Icon sPointSouthIcon;
   private static Icon sPointEastIcon;
   private static Icon sPointWestIcon;

   private static final Insets MINIMAL_INSETS = new Insets(1, 1, 1, 1);

   /**
    * Delay in milliseconds before scrolling starts on a handle.
    */
   private static final int SCROLL_START_DELAY = 150;

   /**
    * Milliseconds between scroll steps once scrolling runs.
    */
   private static final int SCROLL_REPEAT_INTERVAL = 30;

   /**
    * Pixels moved per tick while hovering. FAST_SCROLL_INCREMENT applies while a mouse button is
    * held.
    */
   private static final int SLOW_SCROLL_INCREMENT = 3;

   private static final int FAST_SCROLL_INCREMENT = 6;

   public MJScrollStrip(int orientation) {
      this(orientation, null, false);
   }

   public MJScrollStrip(int orientation, Component view) {
      this(orientation, view, false);
   }

   public MJScrollStrip(int orientation, Component view, boolean scrollOnMouseOver) {
      fResizeListener = new ResizeListener();
      fOrientation = orientation;
      fScrollOnMouseOver = scrollOnMouseOver;
      setLayout(new BorderLayout());

      fScrollPane = new MJScrollPane(view,
                                     ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
                                     ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      fScrollPane.setBorder(BorderFactory.createEmptyBorder());
      add(fScrollPane, BorderLayout.CENTER);

      // The strip's own resizes and hierarchy changes, including gaining a parent, trigger a new
      // fit check.
      addComponentListener(fResizeListener);
      addHierarchyListener(fResizeListener);

      if (view != null) {
         view.addComponentListener(fResizeListener);
         accommodateView();
      }
   }

   /**
    * Moves the resize listener from the old view to the new one. Setting the current view again
    * does nothing.
    */
   public void setViewportView(Component view) {
      JViewport vp = fScrollPane.getViewport();
      Component oldView = vp.getView();
      if (view != oldView) {
         vp.setView(view);
         if (oldView != null) {
            oldView.removeComponentListener(fResizeListener);
         }
         if (view != null) {
            view.addComponentListener(fResizeListener);
         }
         accommodateView();
      }
   }

   public void refreshView() {
     accommodateView();
   }

   public JViewport getViewport() {
      return fScrollPane.getViewport();
   }

   public Rectangle getViewRect() {
      return fScrollPane.getViewport().getViewRect();
   }

   public void setViewPosition(Point p) {
      fScrollPane.getViewport().setViewPosition(p);
      updateButtonVisibility();
   }

   public void setViewLeft(int x) {
      Point p = fScrollPane.getViewport().getViewPosition();
      p.x = x;
      setViewPosition(p);
   }

   /**
    * Scrolls so that x becomes the right edge of what is shown. The buttons already exist here
    * because fViewFits is false, and there is a view, because accommodateView treats a missing
    * view as fitting. The width taken by each button that will be showing is subtracted. Example:
    * strip 200 wide, 20-pixel buttons, view 500 wide, x=300: 200-20=180, and 300>180 so 160,
    * giving p.x=140.
    */
   public void setViewRight(int x) {
      accommodateView();
      if (!fViewFits) {
         JViewport vp = fScrollPane.getViewport();
         int vpw = getWidth();
         Component view = vp.getView();
         if (x < view.getWidth()) {
            vpw -= fAheadButton.getPreferredSize().width;
         }
         if (x > vpw) {
            vpw -= fBackButton.getPreferredSize().width;
         }
         Point p = vp.getViewPosition();
         p.x = x - vpw;
         if (p.x < 0) {
            p.x = 0;
         }
         fScrollPane.getViewport().setViewPosition(p);
         boolean wasVisible = fBackButton.isVisible();
         updateButtonVisibility();
         // Showing the back button changes the strip's layout, so the same position is applied a
         // second time once it has just appeared.
         if (!wasVisible && fBackButton.isVisible()) {
            fScrollPane.getViewport().setViewPosition(p);
         }
      }
   }

   public void setViewTop(int y) {
      Point p = fScrollPane.getViewport().getViewPosition();
      p.y = y;
      setViewPosition(p);
   }

   /**
    * Works like setViewRight on the vertical axis, with heights in place of widths.
    */
   public void setViewBottom(int y) {
      accommodateView();
      if (!fViewFits) {
         JViewport vp = fScrollPane.getViewport();
         int vph = getHeight();
         Component view = vp.getView();
         if (y < view.getHeight()) {
            vph -= fAheadButton.getPreferredSize().height;
         }
         if (y > vph) {
            vph -= fBackButton.getPreferredSize().height;
         }
         Point p = vp.getViewPosition();
         p.y = y - vph;
         if (p.y < 0) {
            p.y = 0;
         }
         fScrollPane.getViewport().setViewPosition(p);
         boolean wasVisible = fBackButton.isVisible();
         updateButtonVisibility();
         if (!wasVisible && fBackButton.isVisible()) {
            fScrollPane.getViewport().setViewPosition(p);
         }
      }
   }

   public void addViewportChangeListener(ChangeListener l) {
      fScrollPane.getViewport().addChangeListener(l);
   }

   public void removeViewportChangeListener(ChangeListener l) {
      fScrollPane.getViewport().removeChangeListener(l);
   }

   /**
    * Drops both buttons and marks the view as fitting, so the next accommodateView recreates them
    * with the icons and sides for the new orientation. Layout is not redone here.
    */
   public void setOrientation(int orientation) {
      if (orientation != fOrientation) {
         fOrientation = orientation;
         if (fAheadButton != null) {
            remove(fAheadButton);
            fAheadButton = null;
         }
         if (fBackButton != null) {
            remove(fBackButton);
            fBackButton = null;
         }
         fViewFits = true;
      }
   }

   public int getOrientation() {
      return fOrientation;
   }

   /**
    * Set if scrolling motion starts when the mouse just enters one of the
    * handle areas.
    */
   public void setScrollOnMouseOver(boolean scrollOnMouseOver) {
      fScrollOnMouseOver = scrollOnMouseOver;
   }

   /**
    * Return true if scrolling motion starts when the mouse just enters one of
    * the handle areas.
    */
   public boolean getScrollOnMouseOver() {
      return fScrollOnMouseOver;
   }

   /**
    * Ensure that a part of the full container (i.e., usually a descendant of
    * the actual view in the scroll pane) is positioned into view.
    */
   public void ensureVisible(Component fullAppearance) {
      Rectangle view = getViewRect();

      Component view2 = getViewport().getView();
      // Components outside the view cannot be scrolled to and are ignored.
      if (!SwingUtilities.isDescendingFrom(fullAppearance, view2)) {
         return;
      }

      Rectangle full = new Rectangle(0, 0,
                                     fullAppearance.getWidth(),
                                     fullAppearance.getHeight());
      // The bottom or right edge is handled first and the rect is then re-read. A part larger than
      // the strip therefore ends up with its top or left edge visible.
      full = SwingUtilities.convertRectangle(fullAppearance, full, view2);
      if (fOrientation == SwingConstants.VERTICAL) {
         int t = full.y + full.height;
         if (t > view.y + view.height) {
            setViewBottom(t);
            view = getViewRect();
         }
         if (full.y < view.y) {
            setViewTop(full.y);
         }
      } else {
         int r = full.x + full.width;
         if (r > view.x + view.width) {
            setViewRight(r);
            view = getViewRect();
         }
         if (full.x < view.x) {
            setViewLeft(full.x);
         }
      }
   }

   protected void accommodateView() {
      boolean viewFits;
      Component view = fScrollPane.getViewport().getView();
      // Without a view, or before the strip has a parent, sizes mean nothing, so the view counts
      // as fitting.
      if (view == null || getParent() == null) {
         viewFits = true;
      } else {
         if (fOrientation == SwingConstants.VERTICAL) {
            viewFits = view.getPreferredSize().height <= getHeight();
         } else {
            viewFits = view.getPreferredSize().width <= getWidth();
         }
      }
      // Buttons are created only on the first overflow. After that they are kept and only hidden
      // or shown.
      if (viewFits != fViewFits) {
         if (!viewFits && fAheadButton == null) {
            addButtons();
         }
         fViewFits = viewFits;
         if (fViewFits) {
            // When the view fits again it is moved back to the origin, so no part stays scrolled
            // out of sight.
            fScrollPane.getViewport().setViewPosition(new Point(0, 0));
         }
      }
      updateButtonVisibility();
   }

   protected void addButtons() {
      if (fOrientation == SwingConstants.VERTICAL) {
         // Button to drag view down.
         fAheadButton = new MJToggleButton(sPointSouthIcon);
         // Button to drag view up.
         fBackButton = new MJToggleButton(sPointNorthIcon);
         add(fAheadButton, BorderLayout.SOUTH);
         add(fBackButton, BorderLayout.NORTH);
      } else {
         // Button to drag view out right.
         fAheadButton = new MJToggleButton(sPointEastIcon);
         // Button to drag view out left.
         fBackButton = new MJToggleButton(sPointWestIcon);
         add(fAheadButton, BorderLayout.EAST);
         add(fBackButton, BorderLayout.WEST);
      }
      // A single listener, with a single timer, serves both handles.
      HoverListener myListener = new HoverListener();

      // An alpha of 0 together with being non-opaque leaves the button background transparent.
      // Buttons start hidden until updateButtonVisibility decides.
      fAheadButton.setBackground(new Color(0, 0, 0, 0));
      fAheadButton.setOpaque(false);
      fAheadButton.setMargin(MINIMAL_INSETS);
      fAheadButton.setFocusTraversable(false);
      fAheadButton.setFlyOverAppearance(true);
      fAheadButton.setVisible(false);
      fAheadButton.addMouseListener(myListener);

      fBackButton.setBackground(new Color(0, 0, 0, 0));
      fBackButton.setOpaque(false);
      fBackButton.setMargin(MINIMAL_INSETS);
      fBackButton.setFocusTraversable(false);
      fBackButton.setFlyOverAppearance(true);
      fBackButton.setVisible(false);
      fBackButton.addMouseListener(myListener);
   }

   protected void updateButtonVisibility() {
      boolean nextBtnVisble = false;
      boolean prevBtnVisible = false;
      if (!fViewFits) {
         JViewport vp = fScrollPane.getViewport();
         Rectangle vr = vp.getViewRect();
         Dimension vs = vp.getView().getSize();
         if (fOrientation == SwingConstants.VERTICAL) {
            // Ahead is shown while content remains past the far edge. Back is shown while the view
            // is scrolled away from 0.
            nextBtnVisble = vr.y + vr.height < vs.height;
            prevBtnVisible = vr.y > 0;
         } else {
            nextBtnVisble = vr.x + vr.width < vs.width;
            prevBtnVisible = vr.x > 0;
         }
      }
      // The null checks cover the state before buttons exist. In that state fViewFits is true and
      // both flags are false, so setVisible is never reached on a null button. A button is
      // deselected whenever its visibility changes, so it does not stay pressed.
      if (nextBtnVisble != (fAheadButton != null && fAheadButton.isVisible())) {
         fAheadButton.setSelected(false);
         fAheadButton.setVisible(nextBtnVisble);
      }
      if (prevBtnVisible != (fBackButton != null && fBackButton.isVisible())) {
         fBackButton.setSelected(false);
         fBackButton.setVisible(prevBtnVisible);
      }
   }

   static {
      sPointNorthIcon = new ContrastingIcon(MJScrollStrip.class.getResource("resources/whitepointnorth.gif"),
                                            MJScrollStrip.class.getResource("resources/pointnorth.gif"));
      sPointSouthIcon = new ContrastingIcon(MJScrollStrip.class.getResource("resources/whitepointsouth.gif"),
                                            MJScrollStrip.class.getResource("resources/pointsouth.gif"));
      sPointEastIcon = new ContrastingIcon(MJScrollStrip.class.getResource("resources/whitepointeast.gif"),
                                           MJScrollStrip.class.getResource("resources/pointeast.gif"));
      sPointWestIcon = new ContrastingIcon(MJScrollStrip.class.getResource("resources/whitepointwest.gif"),
                                           MJScrollStrip.class.getResource("resources/pointwest.gif"));
   }

   // Listens for view resize events and reacts on them.
   class ResizeListener extends ComponentAdapter implements HierarchyListener {

      public void componentResized(ComponentEvent ce) {
         accommodateView();
      }

      public void hierarchyChanged(HierarchyEvent e) {
         // Re-check whether the view fits when the strip's hierarchy changes.
         accommodateView();
      }
   }

   // Listens to mouse events from the two handles.
   class HoverListener extends MouseAdapter implements ActionListener {

      private boolean fIsButtonDown;

      // The direction (+1 or -1) of motion.
      private int fDirection;

      // The timer for starting and repeating scrolling motion as long as
      // mouse hovers over one of the handles.
      private Timer fScrollTimer;

      // True if the scroll timer fire has expired.
      private boolean fExpired;

      HoverListener() {
         fScrollTimer = new Timer(SCROLL_START_DELAY, this);
      }

      /**
       * In click mode, entering a handle is ignored unless a mouse button is held. A timer that is
       * already running is left alone, so its direction and delay are not reset.
       */
      public void mouseEntered(MouseEvent me) {
         if (!fScrollOnMouseOver && !fIsButtonDown) {
            return;
         }
         ((MJToggleButton) me.getSource()).setSelected(true);
         if (!fScrollTimer.isRunning()) {
            fDirection = me.getSource() == fAheadButton ? +1 : -1;
            fExpired = false;
            fScrollTimer.setDelay(SCROLL_START_DELAY);
            fScrollTimer.setRepeats(false);
            fScrollTimer.start();
         }
      }

      public void mouseExited(MouseEvent me) {
         if (!fScrollOnMouseOver && !fIsButtonDown) {
            return;
         }
         ((MJToggleButton) me.getSource()).setSelected(false);
         // A press shorter than SCROLL_START_DELAY stops the timer before it fires, so the view
         // does not move. Once it has fired, the view moves one extra unit increment, but only for
         // Scrollable views.
         if (fScrollTimer.isRunning()) {
            fScrollTimer.stop();
            if (!fExpired) {
               return;
            }

            // Scroll timer has expired, so drag the view a little further -
            // one unit of scrolling.

            JViewport vp = fScrollPane.getViewport();
            Rectangle vr = vp.getViewRect();
            Component view = vp.getView();
            if (view instanceof Scrollable) {
               int offs = fDirection * ((Scrollable) view).getScrollableUnitIncrement(vr,
                                                                         fOrientation,
                                                                         fDirection);
               Dimension vs = view.getSize();
               if (fOrientation == SwingConstants.VERTICAL) {
                  vr.y = Math.max(0, Math.min(vr.y + offs, vs.height - vr.height));
               } else {
                  vr.x = Math.max(0, Math.min(vr.x + offs, vs.width - vr.width));
               }
               vp.setViewPosition(vr.getLocation());
            }

            updateButtonVisibility();
         }
      }

      public void mousePressed(MouseEvent me) {
         fIsButtonDown = true;

         // Start tracking the mouse and responding to it.
         if (!fScrollOnMouseOver) {
            // Simulate a mouse entered.
            mouseEntered(me);
         }
      }

      /**
       * The exit is handled before fIsButtonDown is cleared. In click mode mouseExited returns
       * early when the flag is false.
       */
      public void mouseReleased(MouseEvent me) {
         // Stop tracking the mouse and responding to it.
         if (!fScrollOnMouseOver) {
            // Simulate a mouse exited.
            mouseExited(me);
         }
         fIsButtonDown = false;
      }

      /**
       * Invoked by the timer to move the view by one scroll increment while
       * the mouse is hovering over one of the handles.
       */
      public void actionPerformed(ActionEvent ae) {
         fExpired = true;
         int inc;
         // The first fire comes from the one-shot start delay. The timer is then switched to
         // repeat every SCROLL_REPEAT_INTERVAL, and it must be restarted for that to take effect.
         if (!fScrollTimer.isRepeats()) {
            // Keep the timer repeating at the shorter interval.
            fScrollTimer.setDelay(SCROLL_REPEAT_INTERVAL);
            fScrollTimer.setRepeats(true);
            fScrollTimer.start();
         }

         // Calculate the position of the view and check limits of scrolling.
         JViewport vp = fScrollPane.getViewport();
         Rectangle vr = vp.getViewRect();
         Dimension vs = vp.getView().getSize();
         boolean atEndOfRange = false;
         // Amount moved per tick, in pixels. Example: vertically, 3 pixels every 30 ms is about
         // 100 pixels per second, or about 200 with the button held.
         inc = fIsButtonDown ? FAST_SCROLL_INCREMENT : SLOW_SCROLL_INCREMENT;
         if (fOrientation == SwingConstants.VERTICAL) {
            if (fDirection > 0) {
               vr.y += inc;
               // Clamps at the far end and stops there. Example: view 400 high, visible 100,
               // y=297, inc 3: 300+100>=400, so y=300 and scrolling ends. Landing exactly on the
               // end also counts as the end.
               if (vr.y + vr.height >= vs.height) {
                  vr.y = vs.height - vr.height;
                  atEndOfRange = true;
               }
            } else {
               vr.y -= inc;
               if (vr.y <= 0) {
                  vr.y = 0;
                  atEndOfRange = true;
               }
            }
         } else {
            // Horizontal steps are 6 or 12 pixels instead of 3 or 6.
            inc += inc; // Scroll always faster in horizontal case!
            if (fDirection > 0) {
               vr.x += inc;
               if (vr.x + vr.width >= vs.width) {
                  vr.x = vs.width - vr.width;
                  atEndOfRange = true;
               }
            } else {
               vr.x -= inc;
               if (vr.x <= 0) {
                  vr.x = 0;
                  atEndOfRange = true;
               }
            }
         }

         vp.setViewPosition(vr.getLocation());

         // Stops the timer at either limit, and refreshes the buttons so the one pointing past the
         // end is hidden.
         if (atEndOfRange) {
            fScrollTimer.stop();
            updateButtonVisibility();
         }
      }
   }
}
