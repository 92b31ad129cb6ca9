package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.AWTException;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Method;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * <b>KeyControlledDragger</b> is a utility class that provides
 * keyboard-controlled dragging.
 * <p>
 * KeyControlledDragger can be used in accessibility mode to simulate
 * dragging operations with the arrow keys. The implementation here is
 * generic enough to be used in various contexts.
 * <p>
 * Once a component has been set up to accept keyboard-controlled dragging,
 * the user will be able to "pick up" the component by pressing RETURN. Once picked up,
 * the component can be "moved" with the arrow keys. A successive RETURN
 * will drop the component; pressing ESCAPE will cancel the operation caused by
 * the RETURN key
 * <p>
 * The following describes typical usage of
 * KeyControlledDragger, in the form of a sequence of
 * steps which a developer could follow in order to implement keyboard-controlled
 * dragging support in a class.
 *
 * <OL>
 * <LI>Extend KeyControlledDragger if needed, implementing/overriding relevant methods
 *     (i.e. {@link #getDragCursor()}, {@link #getDragStartPoint()}, {@link #getNextPoint(Point, int)})
 * <LI>Set up key input map (e.g {@link javax.swing.JComponent#getInputMap()}) and key (action) map
 *     (e.g {@link javax.swing.JComponent#getActionMap()}) to track focus and RETURN key strokes.
 * <LI>Upon RETURN key stroke:
 *     <UL>
 *     <LI>If not in 'dragging' state:
 *         <UL>
 *         <LI>Construct new instance of KeyControlledDragger
 *             (unless you are sure you have only one such instance)
 *         <LI>Call KeyControlledDragger.activate() with the parameter
 *             being the owning component.
 *         </UL>
 *     <LI>If in 'dragging' state:
 *         <UL>
 *         <LI>Call KeyControlledDragger.deactivate()
 *         </UL>
 *     </UL>
 * </OL>
 */
public class KeyControlledDragger {
    /** The invoker that owns this dragger */
    protected Component fInvoker;
    /** The component being dragged */
    protected Component fDragComponent;
    /** Keyboard dispatcher that tracks and processes arrow key strokes */
    private KeyEventDispatcher fKeyDispatcher;
    /** Window listener that listens to deactivation events */
    private WindowListener fWindowListener;
    /** Mouse listener to catch mouse events */
    private AWTEventListener fMouseListener;
    /** Robot for mouse control */
    private Robot fRobot;
    /** Original mouse location before activation */
    protected Point fOriginalPoint;
    /** The mouse location at which we started dragging */
    protected Point fDragStartPoint;
    /** The anchor point for processing the next arrow key stroke */
    protected Point fDragPoint;
    /** Increment for moving (in pixels) */
    private int fMoveIncrement = DEFAULT_INCREMENT;
    /** Current depressed state of mouse */
    private boolean fIsMouseDown;

    /** Default movement increment */
    public static final int DEFAULT_INCREMENT = 5;

    /**
     * <p>
     * The activate method should be called when the user wishes
     * to initiate dragging (i.e. in response to the user hitting
     * RETURN in response to focus being set to the owning component)
     * <p>
     * <b>This method should only be called when there is no active dragging
     * session. If you are unsure of the dragging state the use
     * {@link #isActive()} to test.</b></p>
     *
     * @param component The component to do dragging.
     */
    public void activate(final Component component) {
        // One session per instance. Check isActive or call deactivate before activating again.
        assert fInvoker == null;
        fInvoker = component;

        // Returns true for every key event, including releases and typed keys, so no key reaches
        // any component while dragging. Only presses are interpreted.
        fKeyDispatcher = new KeyEventDispatcher() {
            public boolean dispatchKeyEvent(final KeyEvent event) {
                if (event.getID() == KeyEvent.KEY_PRESSED) {
                    Point point = null;
                    switch (event.getKeyCode()) {
                        case KeyEvent.VK_ENTER:
                            // deactivate releases button 1 at the current pointer position, which
                            // drops there. It then moves the pointer back to where it was before
                            // activation.
                            deactivate();
                            break;
                        case KeyEvent.VK_ESCAPE:
                            // Move back to the drag start point before releasing
                            fRobot.mouseMove(fDragStartPoint.x, fDragStartPoint.y);
                            // The release inside deactivate therefore happens at the start point,
                            // so the drop lands where the drag began.
                            deactivate();
                            break;
                        case KeyEvent.VK_UP:
                        // These extra key codes move in the same direction as the arrow key just
                        // above them.
                        case 224:
                            point = getNextPoint(fDragPoint, SwingConstants.NORTH);
                            break;
                        case KeyEvent.VK_LEFT:
                        case 226:
                            point = getNextPoint(fDragPoint, SwingConstants.WEST);
                            break;
                        case KeyEvent.VK_RIGHT:
                        case 227:
                            point = getNextPoint(fDragPoint, SwingConstants.EAST);
                            break;
                        case KeyEvent.VK_DOWN:
                        case 225:
                            point = getNextPoint(fDragPoint, SwingConstants.SOUTH);
                            break;
                        default:
                            break;
                    }
                    // A move happens only if the point changed. Returning the same point, for an
                    // unknown direction or a limit in a subclass, skips both prepareForMove and
                    // the robot move. Example: increment 5 from (100,200) with UP gives (100,195).
                    if (point != null &&
                        (fDragPoint == null || point.x != fDragPoint.x || point.y != fDragPoint.y))
                    {
                        fDragPoint = point;
                        prepareForMove();
                        fRobot.mouseMove(point.x, point.y);
                    }
                }
                return true;
            }
        };
        // Set the global key dispatcher
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(fKeyDispatcher);

        // The component must be inside a Window, because the result is used without a null check.
        final Window window = SwingUtilities.windowForComponent(component);
        fWindowListener = new WindowAdapter() {
            public void windowDeactivated(final WindowEvent windowEvent) {
                deactivate();
            }
        };
        window.addWindowListener(fWindowListener);

        fMouseListener = new AWTEventListener() {
            public void eventDispatched(final AWTEvent event) {
                // The first MOUSE_DRAGGED source after activation becomes the drag component;
                // later drags don't change it.
                if (event.getID() == MouseEvent.MOUSE_DRAGGED) {
                    if (fDragComponent == null) {
                        fDragComponent = (Component) event.getSource();
                    }
                } else if (event.getID() == MouseEvent.MOUSE_PRESSED) {
                    // The first press is the robot's own press below, since fIsMouseDown is reset
                    // just before it. Any further press while dragging is consumed.
                    if (fIsMouseDown) {
                        // Prevent mouse press, but only after activate() is completed
                        ((MouseEvent) event).consume();
                    } else {
                        fIsMouseDown = true;
                    }
                } else if (event.getID() == MouseEvent.MOUSE_RELEASED) {
                    // Captured before deactivate clears fDragComponent. false is passed because
                    // this release already ended the press, so no robot release is sent.
                    final Component dragComponent = fDragComponent;
                    deactivate(false);
                    // Send mouse event to the drag component
                    // NOTE: this is to ensure that drag & drop works correctly.
                    // The third param to convertMouseEvent() being non-null will
                    // cause the mouse event to be distributed and thus handled
                    // even if the mouse is no longer over what was actually the
                    // drag component when the dragging started.
                    if (dragComponent != null)
                    {
                        final MouseEvent mouseEvent = (MouseEvent) event;
                        final MouseEvent mouseEventToDrag =
                           SwingUtilities.convertMouseEvent(mouseEvent.getComponent(), mouseEvent, dragComponent);
                        dragComponent.dispatchEvent(mouseEventToDrag);
                        mouseEventToDrag.consume();
                    }
                }
            }
        };
        // Sees mouse events across the whole application, not only in this window.
        Toolkit.getDefaultToolkit().addAWTEventListener(fMouseListener,
                AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        // Set on the whole window; deactivate clears it.
        final Cursor cursor = getDragCursor();
        if (cursor != null) {
            MJUtilities.setGlobalCursor(window, cursor);
        }

        // Remember the starting position so we can move mouse back to
        // the starting position when dragging finishes
        fOriginalPoint = getOriginalPoint();
        // Must be computed before the robot moves the pointer. The original pointer position is
        // read just before this, so it records where the user's pointer really was.
        fDragStartPoint = getDragStartPoint();
        fDragPoint = new Point(fDragStartPoint);
        fIsMouseDown = false;
        // If no Robot can be made, deactivate undoes all registration. With fRobot null it sends
        // no release or move, and isActive stays false.
        try {
            fRobot = RobotUtils.createRobot();
            fRobot.mouseMove(fDragStartPoint.x, fDragStartPoint.y);
            fRobot.mousePress(InputEvent.BUTTON1_MASK);
        } catch (AWTException aWTException) {
            fRobot = null;
            deactivate();
        }
    }    

    /**
     * <p>
     * The deactivate method should be called when the user wishes to
     * terminate dragging (i.e. in response to the user hitting RETURN
     * a second time)
     * <p>
     * <b>This method should only be called when there is an active dragging
     * session. If you are unsure of the dragging state the use
     * {@link #isActive()} to test. Unless for some reason you have deviated
     * from the usual flow methods dealing with mouse events should not be
     * called by users of this class</b>
     */
    public void deactivate() {
        this.deactivate(true);
    }

    /**
     * false is used when a real button release ended the drag, so that no second release is sent.
     */
    public void deactivate(final boolean releaseButton) {
        // Calls made when no session is active, such as window deactivation after Enter, return
        // here.
        if (fInvoker == null) {
            return;
        }

        if (fRobot != null) {
            if (releaseButton) {
                fRobot.mouseRelease(InputEvent.BUTTON1_MASK);
            }
            // null when the pointer position could not be read; the pointer then stays where the
            // drag ended.
            if (fOriginalPoint != null) {
                fRobot.mouseMove(fOriginalPoint.x, fOriginalPoint.y);
            }
        }

        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(fKeyDispatcher);

        final Window window = SwingUtilities.windowForComponent(fInvoker);
        window.removeWindowListener(fWindowListener);
        Toolkit.getDefaultToolkit().removeAWTEventListener(fMouseListener);
        MJUtilities.clearGlobalCursor(window);

        fKeyDispatcher = null;
        fWindowListener = null;
        fMouseListener = null;
        fInvoker = null;
        fDragComponent = null;
        fRobot = null;
        fOriginalPoint = null;
        fDragStartPoint = null;
        fDragPoint = null;
        fIsMouseDown = false;
    }

    /**
     * @return True if dragging is in progress, false if not.
     */
    public boolean isActive() {
        // fRobot is non-null only between successful robot creation and deactivate.
        return fRobot != null;
    }

    /**
     * Initiate a 'drag' (that is, moving with mouse button down)
     * by an incremental x/y delta.
     * @param dx Change in x
     * @param dy Change in y
     */
    public void startDrag(final int dx, final int dy) {
        // Mutates the anchor in place and does nothing when inactive. Example: anchor (100,100)
        // with startDrag(5,-5) moves the pointer to (105,95).
        if (fRobot != null && fDragPoint != null)
        {
            fDragPoint.x += dx;
            fDragPoint.y += dy;
            fRobot.mouseMove(fDragPoint.x, fDragPoint.y);
        }
    }

    /**
     * Set the pixel increment for the delta when initiating moves. The default is
     * {@link #DEFAULT_INCREMENT}.
     * @param increment Move increment in pixels
     */
    public void setMoveIncrement(final int increment) {
        fMoveIncrement = increment;
    }

    /**
     * @return The pixel increment for the delta when initiating moves.
     */
    public int getMoveIncrement() {
        return fMoveIncrement;
    }

    /**
     * Override this if you want something other than the default move cursor
     * @return The drag cursor.
     */
    protected Cursor getDragCursor() {
        return Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);    
    }

    /**
     * Override this if you want some other alternative starting point for your
     * drag location.
     * @return The initial starting point of the drag session.
     */
    protected Point getDragStartPoint() {
        // Converted to screen coordinates because Robot.mouseMove works in screen coordinates.
        // Example: a 200x100 component at screen (300,400) gives (400,450).
        final Point point = new Point(fInvoker.getWidth() / 2, fInvoker.getHeight() / 2);
        SwingUtilities.convertPointToScreen(point, fInvoker);
        return point;
    }

    /**
     * @param startPoint The current anchor point of the drag location.
     * @param direction A SwingConstants.NORTH, SOUTH, EAST, or WEST ordinal
     * specifying a direction to move from the start point. By default, these
     * are the four cardinal directions.
     * @return The new point based on the given anchor and direction.
     */
    protected Point getNextPoint(final Point startPoint, final int direction) {
        // Screen y grows downward, so NORTH subtracts. Example with increment 5 from (100,100):
        // NORTH gives (100,95), EAST gives (105,100).
        switch (direction) {
            case SwingConstants.NORTH:
                return new Point(startPoint.x, startPoint.y - fMoveIncrement);
            case SwingConstants.EAST:
                return new Point(startPoint.x + fMoveIncrement, startPoint.y);
            case SwingConstants.SOUTH:
                return new Point(startPoint.x, startPoint.y + fMoveIncrement);
            case SwingConstants.WEST:
                return new Point(startPoint.x - fMoveIncrement, startPoint.y);
            // Returns the same object, which the key dispatcher treats as no move.
            default:
                return startPoint;
        }
    }
    
    /**
     * A hook that derived classes can use to do processing before an anchored
     * point is translated to a new point. By default this method does nothing.
     */
    protected void prepareForMove() {
    }

    /**
     * Implementation does dynamic lookup for MouseInfo.
     * @return Returns original point before starting keyboard-controlled drag.
     */
    private Point getOriginalPoint() {
        // Below this platform version null is returned, so deactivate does not move the pointer
        // back.
        if (PlatformInfo.getVersion() < 6) {
            return null;
        }

        // Any failure of the reflective lookup yields null, with the same effect as the version
        // check.
        try {
            Method getPointerInfo = Class.forName("java.awt.MouseInfo").getMethod("getPointerInfo", null);
            Object pointerInfo = getPointerInfo.invoke(null, null);
            Method getLocation = Class.forName("java.awt.PointerInfo").getMethod("getLocation", null);
            return (Point) getLocation.invoke(pointerInfo, null);
        } catch (Exception e) {
            return null;
        }
    }
}
