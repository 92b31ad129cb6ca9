package com.mathworks.toolbox.distcomp.ui.widget;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * A simple LightBox effect glass pane.
 */
@SuppressWarnings("serial")
public class LightBoxGlassPane extends JComponent {

    /*
     * Implements AWTEventListener to change the enabled state of mouse events.
     */
    private AWTEventListener fAWTEventListener;

    /*
     * Boolean value to keep track whether this is visible or not.
     */
    private boolean fIsActive;

    /* Boolean value to keep track whether the mouse events are currently enabled or not. */
    private boolean fMouseEventsEnabled;

    /* Empty mouse event listeners used to disable the mouse behaviour. */
    private static final MouseListener EMPTY_MOUSE_LISTENER = new MouseAdapter() {};
    private static final MouseMotionListener EMPTY_MOUSE_MOTION_LISTENER = new MouseAdapter() {};

    /*
     * The component for which the LightBox should not be applied.
     */
    private JComponent fComponent;


    /**
     * Black at alpha 128 of 255, so the shading lets roughly half of what lies beneath show
     * through.
     */
    private static final Color BACKGROUND_COLOR = new Color(Color.BLACK.getRed(),
                                                            Color.BLACK.getGreen(),
                                                            Color.BLACK.getBlue(), 128);

    /**
     * Creates a new light box glass pane whose shading will be applied to
     * everything on screen other than the given component.
     *
     * @param component The component excluded from the shading.
     */
    public LightBoxGlassPane(JComponent component) {
        // This Swing setting is global and applies to every popup created afterwards. Heavyweight
        // popups open in their own window, so the shading never covers them.
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);
        // The pane is not opaque, so Swing still paints the window content beneath it;
        // paintComponent fills only the area outside fComponent.
        setOpaque(false);
        setBackground(BACKGROUND_COLOR);
        fComponent = component;

        fAWTEventListener = new AWTEventListener() {
            public void eventDispatched(AWTEvent event) {
                if (event instanceof MouseEvent) {
                    if (event.getSource() instanceof Component) {
                        // Convert the point located on the component generating the event to our component
                        Point p = SwingUtilities.convertPoint((Component)event.getSource(), ((MouseEvent)event).getPoint(), fComponent);
                        // The listener is registered only for mouse motion events, so the blocking
                        // state follows the pointer: events pass through inside fComponent and are
                        // swallowed outside it.
                        setMouseEventsEnabled(fComponent.contains(p));
                    }
                }
            }
        };

        fIsActive = false;
        fMouseEventsEnabled = true;
    }

    /*
     * Enable or disable the additional listeners to allow/stop mouse events to pass
     * through once we are no longer hovering over the fComponent.
     */
    private void setMouseEventsEnabled(boolean enabled) {
        // Returning early avoids adding the same empty listeners twice, which would need two
        // removals to undo.
        if (fMouseEventsEnabled == enabled) {
            return;
        }
        fMouseEventsEnabled = enabled;
        // While this pane has any mouse listener, Swing routes mouse events to it instead of to
        // the components beneath; with none, events fall through.
        if (fMouseEventsEnabled) {
            // Uninstall custom listeners.
            removeMouseListener(EMPTY_MOUSE_LISTENER);
            removeMouseMotionListener(EMPTY_MOUSE_MOTION_LISTENER);
        } else {
            // Install custom listeners to stop mouse events from propagating to the fComponent.
            addMouseListener(EMPTY_MOUSE_LISTENER);
            addMouseMotionListener(EMPTY_MOUSE_MOTION_LISTENER);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            revalidate();
        }
        setActive(visible);
    }

    private void setActive(boolean active) {
        if (fIsActive == active) {
            return;
        }
        fIsActive = active;
        if (fIsActive) {
            // setActive(true) is called before the component appears so we need
            // to determine whether the cursor is on the fComponent and
            // set fMouseEventsEnabled appropriately.
            PointerInfo pointerInfo = MouseInfo.getPointerInfo();
            Point p = pointerInfo == null ? null : pointerInfo.getLocation();
            // A missing pointer location counts as outside fComponent, so mouse events start out
            // blocked.
            if (p == null) {
                setMouseEventsEnabled(false);
            } else {
                // Convert the point to the fComponent.
                SwingUtilities.convertPointFromScreen(p, fComponent);
                setMouseEventsEnabled(fComponent.contains(p));
            }

        } else {
            // Revert mouse events to being enabled.
            setMouseEventsEnabled(true);
        }

        // setActive returns early when the state is unchanged, so the toolkit listener is always
        // added and removed in matching pairs.
        updateAWTEventListenersOnToolkit();
    }

    private void updateAWTEventListenersOnToolkit() {
        if (fIsActive) {
            // Listen for mouse motion events.
            Toolkit.getDefaultToolkit().addAWTEventListener(fAWTEventListener, AWTEvent.MOUSE_MOTION_EVENT_MASK);
        } else {
            Toolkit.getDefaultToolkit().removeAWTEventListener(fAWTEventListener);
        }
    }

    /**
     * Only the strips of this pane around fComponent's rectangle are filled, so fComponent itself
     * is never shaded.
     */
    @Override
    protected void paintComponent(Graphics g) {
        // Fill in the area around the visible component.
        Rectangle[] overhangs = SwingUtilities.computeDifference(new Rectangle(0, 0, getSize().width, getSize().height),
                                                                 getVisibleRectangle(fComponent));
        g.setColor(getBackground());
        for (Rectangle overhang : overhangs) {
            g.fillRect((int)overhang.getX(), (int)overhang.getY(), (int)overhang.getWidth(), (int)overhang.getHeight());
        }
    }

    private Rectangle getVisibleRectangle(JComponent component) {
        // Get the location relative to this pane.
        Point p = component.getLocationOnScreen();
        // getLocationOnScreen requires fComponent to be showing. The result is in this pane's
        // coordinates, as paintComponent expects.
        SwingUtilities.convertPointFromScreen(p, this);
        return new Rectangle((int)p.getX(), (int)p.getY(), component.getWidth(), component.getHeight());
    }

    @Override
    public boolean contains(int x, int y) {
        // Points within the main component are not covered by the glass pane.
        Point p = SwingUtilities.convertPoint(this, x, y, fComponent);
        // Returning false over fComponent lets clicks there reach fComponent even while this pane
        // is visible.
        return super.contains(x, y) && !fComponent.contains(p);
    }

    private Component getContentPane() {
        Container contentPane = null;
        Window w = SwingUtilities.windowForComponent(this);
        if (w instanceof JFrame || w instanceof JDialog) {
            contentPane = ((RootPaneContainer)w).getContentPane();
        } else {
            // Only JFrame and JDialog are handled; for any other window null is returned when
            // assertions are disabled.
            assert false : "Unknown window";
        }
        return contentPane;
    }
}
