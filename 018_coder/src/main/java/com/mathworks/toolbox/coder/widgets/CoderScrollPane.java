package com.mathworks.toolbox.coder.widgets;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.coder.app.CoderRegistry;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;

/**
 * Scroll pane for the MATLAB Coder App that only reacts to mouse wheel events
 * while the mouse is inside it, and on Windows redirects wheel events to the
 * managed scroll pane under the mouse.
 */
public class CoderScrollPane extends MJScrollPane {
  /**
   * One shared listener, registered only on Windows while a managed pane has a parent and the
   * registry's active count is above zero.
   */
  private static final AWTEventListener GLOBAL_LISTENER = new GlobalMouseWheelAwtListener();
  /**
   * Holds the redirected copies so the global listener lets them through when they come back. Each
   * entry is removed the first time it is seen.
   */
  private static final Set<MouseWheelEvent> REDIRECTED_EVENTS = new HashSet<>();

  /**
   * Keys are weak, so a pane dropped without a removal does not stay reachable through this set.
   */
  private static final Set<JScrollPane> ACTIVE_SCROLLPANES =
    Collections.newSetFromMap(new WeakHashMap<JScrollPane, Boolean>());
  /**
   * Tracks whether GLOBAL_LISTENER is registered, so each change of state adds or removes it
   * exactly once.
   */
  private static boolean sActive = false;

  static {
    // The registry's active count is part of the condition, so it is re-evaluated whenever the
    // registry changes.
    CoderRegistry.getInstance().addChangeObserver(new Runnable() {
      public void run() {
        enableOrDisableIfNecessary();
      }
    });

    enableOrDisableIfNecessary();
  }

  private Map<MouseWheelListener, MouseWheelListener> fListenerProxies;
  private Rectangle fAbsoluteBounds;


  public CoderScrollPane() {
    // Default constructor.
  }


  public CoderScrollPane(final Component view) {
    super(view);
  }


  public CoderScrollPane(final Component view,
                         final int vsbPolicy, final int hsbPolicy) {
    super(view, vsbPolicy, hsbPolicy);
  }


  public CoderScrollPane(final int vsbPolicy, final int hsbPolicy) {
    super(vsbPolicy, hsbPolicy);
  }


  /** Registers a plain scroll pane for mouse wheel redirection while it has a parent. */
  public static void manage(final JScrollPane scrollPane) {
    // CoderScrollPanes are already managed.
    if (scrollPane instanceof CoderScrollPane) {
      throw new IllegalArgumentException("CoderScrollPane scrollpanes are already managed.");
    }

    scrollPane.addHierarchyListener(new HierarchyListener() {
      public void hierarchyChanged(final HierarchyEvent e) {
        // Only parent changes of this pane itself count; changes further up the hierarchy are
        // ignored.
        if (((int) e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0
          && scrollPane.equals(e.getChanged())) {
          if (scrollPane.getParent() != null) {
            ACTIVE_SCROLLPANES.add(scrollPane);
          } else {
            ACTIVE_SCROLLPANES.remove(scrollPane);
          }
          enableOrDisableIfNecessary();
        }
      }
    });
  }


  @Override
  public final void removeNotify() {
    ACTIVE_SCROLLPANES.remove(this);
    enableOrDisableIfNecessary();
    super.removeNotify();
  }


  @Override
  public final void addNotify() {
    // A CoderScrollPane counts as active from addNotify until removeNotify.
    ACTIVE_SCROLLPANES.add(this);
    enableOrDisableIfNecessary();
    super.addNotify();
  }


  private static void enableOrDisableIfNecessary() {
    // This bug (or bugs) only affects Windows.
    if (!PlatformInfo.isWindows()) {
      return;
    }

    // We only need these global events when one of our CoderScrollPanes is visible.
    final boolean active = !ACTIVE_SCROLLPANES.isEmpty()
                           && CoderRegistry.getInstance().getActiveCount() > 0;

    if (sActive != active) {
      if (active) {
        Toolkit.getDefaultToolkit().addAWTEventListener(GLOBAL_LISTENER, AWTEvent.MOUSE_WHEEL_EVENT_MASK);
      } else {
        Toolkit.getDefaultToolkit().removeAWTEventListener(GLOBAL_LISTENER);
      }

      sActive = active;
    }
  }


  // This also excludes MATLAB windows.
  private static boolean isValidWindow(@Nullable final Window window) {
    // Only MJFrame or MJDialog windows qualify, and never the desktop's main frame.
    if (window == null
        || !(window instanceof MJFrame || window instanceof MJDialog)
        || window.equals(MLDesktop.getInstance()
                                  .getMainFrame())) {
      return false;
    }

    // If the window is an active Coder window, then it's valid.
    if (CoderRegistry.getInstance().isCoderWindow(window) && window.isActive()) {
      return true;
    }

    // Otherwise check if it's a dialog of an active MATLAB Coder app window, in which case it's
    // also OK.
    Component check = window;
    // The first ancestor that is an MJFrame, or an MJDialog registered as a Coder window, decides
    // the result. A dialog also qualifies when that ancestor is active.
    while (check != null) {
      check = check.getParent();
      if (check instanceof MJFrame
          || (check instanceof MJDialog
              && CoderRegistry.getInstance().isCoderWindow((Window) check))) {
        return window.isActive() || (window instanceof MJDialog && ((Window) check).isActive());
      }
    }

    return false;
  }


  @Override
  public final void setBounds(final int x, final int y, final int width, final int height) {
    super.setBounds(x, y, width, height);

    // Screen bounds are cached only while showing. When they are null, the proxies pass no events.
    if (isShowing()) {
      final Point screenLocation = getLocationOnScreen();
      this.fAbsoluteBounds = new Rectangle(screenLocation.x,
                                           screenLocation.y,
                                           getWidth(),
                                           getHeight());
    } else {
      this.fAbsoluteBounds = null;
    }
  }


  /**
   * Wraps the listener so that it is only notified when the mouse is
   * physically inside the scroll pane.
   */
  @Override
  public final void addMouseWheelListener(final MouseWheelListener listener) {
    final MouseWheelListener proxy = new MouseWheelListener() {
      public void mouseWheelMoved(final MouseWheelEvent e) {
        if (isValidWindow(SwingUtilities.windowForComponent((Component) e.getSource()))) {
          // We need to determine whether the mouse is inside or outside the scrollpane. The
          // isInside() method of the MouseEvent doesn't do it since we're actually listening
          // to all scroll events.
          final Point screenMouse = MouseInfo.getPointerInfo().getLocation();
          CoderScrollPane.this.fAbsoluteBounds = CoderScrollPane.this.isShowing()
            ? new Rectangle(CoderScrollPane.this.getLocationOnScreen(), CoderScrollPane.this.getSize())
            : null;
          if (CoderScrollPane.this.fAbsoluteBounds != null && CoderScrollPane.this
            .fAbsoluteBounds.contains(screenMouse)) {
            listener.mouseWheelMoved(e);
          }
        }
      }
    };

    // Track it, in case we need to remove it for some reason.
    if (this.fListenerProxies == null) {
      this.fListenerProxies = new HashMap<>();
    }
    // Maps the caller's listener to its proxy, so removeMouseWheelListener can find the proxy that
    // was actually added.
    this.fListenerProxies.put(listener, proxy);

    // Call the super method directly.
    super.addMouseWheelListener(proxy);
  }


  @Override
  public final void removeMouseWheelListener(final MouseWheelListener listener) {
    super.removeMouseWheelListener(this.fListenerProxies.remove(listener));
  }


  @Nullable
  private static JScrollPane findManagedScrollPane(final Component component) {
    Component candidate = component;
    while (candidate != null) {
      // The innermost CoderScrollPane, or managed pane with a parent, wins.
      if (candidate instanceof CoderScrollPane
          || (candidate instanceof JScrollPane && ACTIVE_SCROLLPANES
            .contains(candidate))) {
        return (JScrollPane) candidate;
      }
      candidate = candidate.getParent();
    }

    return null;
  }

  private static class GlobalMouseWheelAwtListener implements AWTEventListener {
    public void eventDispatched(final AWTEvent event) {
      // We specifically requested to only capture MouseWheelEvents.
      assert event instanceof MouseWheelEvent : "Proper event mask not passed on addAwtEventListener call";

      // We have to ensure we don't get an infinite loop of redirected events. And since there's
      // no event pass-through possible, we have to do it this way.
      if (!(event.getSource() instanceof Component)
          || CoderScrollPane.REDIRECTED_EVENTS.contains(event)) {
        // Forget about it; not needed anymore.
        CoderScrollPane.REDIRECTED_EVENTS.remove(event);
        return;
      }

      final Component comp = (Component) event.getSource();
      final Window window = SwingUtilities.getWindowAncestor(comp);
      if (isValidWindow(window)) {
        // Let's find the underlying scrollpane, if any, that the event is happening over.
        final MouseWheelEvent mouseEvent = (MouseWheelEvent) event;
        // The deepest component under the mouse, which may differ from the component that received
        // the event.
        final Point windowPoint =
          SwingUtilities.convertPoint(comp, mouseEvent.getPoint(), window);
        final Component underlyingComponent = SwingUtilities
          .getDeepestComponentAt(window, windowPoint.x, windowPoint.y);
        if (underlyingComponent != null) {
          final JScrollPane nestedScrollPane = findManagedScrollPane(underlyingComponent);

          if (nestedScrollPane != null) {
            // Unfortunately, we can't just redirect the event. We have to take the original,
            // consume it, and make a copy of it in the components' plane with the target
            // component as the source. But we also have to track that we're doing this so
            // we don't get in an infinite loop, so we keep that in mind above.

            // The event coordinate assumes the component is the origin. We need it to be with
            // respect to the target component.
            final Point scrollPoint =
              SwingUtilities.convertPoint(window, windowPoint, nestedScrollPane);

            // Now create a modified replacement, and dispatch that instead.
            final MouseWheelEvent replacement = new MouseWheelEvent(nestedScrollPane,
                                                                    MouseWheelEvent.MOUSE_WHEEL,
                                                                    mouseEvent.getWhen(),
                                                                    mouseEvent.getModifiers(),
                                                                    scrollPoint.x,
                                                                    scrollPoint.y,
                                                                    mouseEvent.getClickCount(),
                                                                    mouseEvent.isPopupTrigger(),
                                                                    mouseEvent.getScrollType(),
                                                                    mouseEvent.getScrollAmount(),
                                                                    mouseEvent.getWheelRotation());

            // If there are multiple CoderScrollPanes nested inside one another, the order
            // the listeners execute becomes indeterminate.
            CoderScrollPane.REDIRECTED_EVENTS.add(replacement);
            nestedScrollPane.dispatchEvent(replacement);

            // And now we consume that original event.
            mouseEvent.consume();
          }
        }
      }
    }
  }
}
