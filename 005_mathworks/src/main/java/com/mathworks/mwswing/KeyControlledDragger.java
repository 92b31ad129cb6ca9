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

import javax.swing.SwingUtilities;

/**
 * Drives a mouse drag from the keyboard. A Robot presses button 1 at a start point, and arrow keys
 * then move the pointer. Enter, Escape, deactivating the window or a mouse release ends the drag.
 * Only one activation runs at a time: activate asserts fInvoker is null, and deactivate clears it.
 */
public class KeyControlledDragger {

	/**
	 * Called by <code>activate()</code>.  If this method is overridden, a
	 * subclass can provide a cursor to indicate the interactive mode.
	 * 
	 * @return The cursor to display during an interactive mode.
	 */
	protected Cursor getDragCursor() {
		return Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
	}

	/**
	 * Called by <code>activate()</code>, this method returns the point to which
	 * the mouse will first move before mouse button 1 is pressed.
	 * 
	 * @return  Place to put mouse before pressing button.
	 */
	protected Point getDragStartPoint() {
    // Centre of the invoker in its own coordinates, e.g. a 200x50 component gives (100, 25) before
    // conversion to screen coordinates. Reads fInvoker, so it is valid only once activate has set
    // it.
    Point theCenter = new Point(fInvoker.getWidth() / 2, 
                                fInvoker.getHeight() / 2);
    SwingUtilities.convertPointToScreen(theCenter, fInvoker);
    return theCenter;
	}

	/**
	 * Activate interactive drag mode.  This method places the mouse on the
	 * middle of the component specified by <code>invoker</code>, presses mouse
	 * button 1, starts listening to key events, and changes the cursor of the
	 * parent window to the drag cursor.
	 * <p>
	 * Pressing the up, right, down, or left arrow keys will move the mouse by
	 * the number of pixels specified by <code>setMoveIncrement()</code>.
	 * Pressing Enter or deactivating the parent window will release the
	 * mouse-down.  Pressing Escape will move the mouse back to the drag start
	 * point and release the mouse-down.
	 * 
	 * @param invoker The component representing the element being moved.
	 */
	public void activate(Component invoker) {
    assert (fInvoker == null);
    fInvoker = invoker;

    fKeyDispatcher = new KeyEventDispatcher() {
      public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Returning true for every key event, including releases and typed keys, stops all keys
        // from reaching components while the mode is active.
        if (keyEvent.getID() != KeyEvent.KEY_PRESSED) return true;

        // Directions passed to getNextPoint: 1 north, 3 east, 5 south, 7 west
        Point nextPoint = null;
        switch (keyEvent.getKeyCode()) {
              
        case KeyEvent.VK_KP_UP:
        case KeyEvent.VK_UP:
          nextPoint = getNextPoint(fDragPoint, 1);
          break;
              
        case KeyEvent.VK_KP_DOWN:
        case KeyEvent.VK_DOWN:
          nextPoint = getNextPoint(fDragPoint, 5);
          break;

        case KeyEvent.VK_KP_RIGHT:
        case KeyEvent.VK_RIGHT:
          nextPoint = getNextPoint(fDragPoint, 3);
          break;
              
        case KeyEvent.VK_KP_LEFT:
        case KeyEvent.VK_LEFT:
          nextPoint = getNextPoint(fDragPoint, 7);
          break;
              
        case KeyEvent.VK_ENTER:
          deactivate();
          break;
              
        case KeyEvent.VK_ESCAPE:
          // puts mouse back
          fRobot.mouseMove(fDragStartPoint.x, fDragStartPoint.y);
          deactivate();
          break;
        }

        // Keys other than arrows, Enter and Escape leave nextPoint null and are swallowed without
        // moving the pointer.
        if (nextPoint != null) {
          fDragPoint = nextPoint;
          fRobot.mouseMove(nextPoint.x, nextPoint.y);
        }
              
        return true;
      }
    };
    // The dispatcher is global to the focus manager, so keys are caught whichever component has
    // focus. Removed in deactivate.
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(fKeyDispatcher);

    Window theWindow = SwingUtilities.windowForComponent(invoker);

    fWindowListener = new WindowAdapter() {
      public void windowDeactivated(WindowEvent e) {
        deactivate();
      }
    };
    // Switching to another window ends the drag, with a robot button release.
    theWindow.addWindowListener(fWindowListener);
		
    // Install AWT mouse listener.  It remembers the component being dragged,
    // consumes repeated mouse presses, and on release ends the drag mode and
    // redispatches the release to the dragged component.
    //
    fMouseListener = new AWTEventListener() {
      public void eventDispatched(AWTEvent event) {

        // The first component to receive a drag event becomes the target of the redispatched
        // release below.
        if (event.getID() == MouseEvent.MOUSE_DRAGGED) {
          if (fDragComponent == null) {
            fDragComponent = (Component) event.getSource();
          }

        } else if (event.getID() == MouseEvent.MOUSE_PRESSED) {
          // The robot's own press goes through. Further presses while the button is held are
          // consumed.
          if (fIsMouseDown) {
            ((MouseEvent)event).consume();
          } else {
            fIsMouseDown = true;
          }
          
        } else if (event.getID() == MouseEvent.MOUSE_RELEASED) {
          // Captured here because deactivate clears fDragComponent.
          Component oldDragComponent = fDragComponent;
          // false because the button is already up, so no robot release is sent. This also
          // unregisters this listener before the redispatch below, so that release does not
          // re-enter it.
          deactivate(false);

          if (oldDragComponent != null) {
            MouseEvent mouseEvent = (MouseEvent) event;
            // Moves the release location from the component under the pointer into the dragged
            // component's coordinates.
            MouseEvent newEvent = SwingUtilities.convertMouseEvent(mouseEvent.getComponent(),
                                                                  mouseEvent,
                                                                  oldDragComponent);
            oldDragComponent.dispatchEvent(newEvent);
            newEvent.consume();
          }
        }
      }
    };
    // Sees mouse and motion events for the whole application, not only the invoker.
    Toolkit.getDefaultToolkit().addAWTEventListener(fMouseListener,
                                                    AWTEvent.MOUSE_EVENT_MASK
                                                    | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    
    Cursor theDragCursor = getDragCursor();
    // An override returning null leaves the window cursor unchanged.
    if (theDragCursor != null) MJUtilities.setGlobalCursor(theWindow, theDragCursor);

    // remember the mouse position before the button press, if available
    //
    fOriginalPoint = getOriginalPoint();

    // Must come after fInvoker is set, because getDragStartPoint reads it.
    fDragStartPoint = getDragStartPoint();
    fDragPoint = new Point(fDragStartPoint);
    // Reset so the robot press below counts as the first press.
    fIsMouseDown = false;
    prepareForMove();
    try {
      fRobot = RobotUtils.createRobot();
      fRobot.mouseMove(fDragStartPoint.x, fDragStartPoint.y);
      fRobot.mousePress(InputEvent.BUTTON1_MASK);
    } catch (AWTException ex) {
      // Without a Robot, isActive reports false, and deactivate only removes the listeners, since
      // no release can be sent.
      fRobot = null;
      deactivate();
    }
  }

	/**
	 * Called once before the pointer is moved to the drag start; subclasses hide what should not
	 * show during the move.
	 */
	protected void prepareForMove() {
	}

	/**
	 * Deactivate the interactive drag mode.
	 */
	public void deactivate() {
    deactivate(true);
	}

  /**
   * Deactivate the interactive drag mode.
   *
   * @param doMouseRelease If true, mouse release is done before deactivating
   */
  public void deactivate(boolean doMouseRelease) {
    // Does nothing when inactive, so a second call (Enter followed by window deactivation, or the
    // release handler) is harmless.
    if (fInvoker == null) return;

    if (fRobot != null) {
      if (doMouseRelease) {
        fRobot.mouseRelease(InputEvent.BUTTON1_MASK);
      }
      // Returns the pointer to where it was before activation when that position was known;
      // otherwise it stays at the drop point.
      if (fOriginalPoint != null) {
        fRobot.mouseMove(fOriginalPoint.x, fOriginalPoint.y);
      }
    }
    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(fKeyDispatcher);
    
    Window theWindow = SwingUtilities.windowForComponent(fInvoker);
    theWindow.removeWindowListener(fWindowListener);
    
    Toolkit.getDefaultToolkit().removeAWTEventListener(fMouseListener);
    MJUtilities.clearGlobalCursor(theWindow);
    
    // Clearing everything lets activate be called again, because its assertion requires fInvoker
    // to be null.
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
	 * Returns true if interactive drag mode is active.
   * 
   * @return True if drag mode is active, otherwise false.
	 */
	public boolean isActive() {
		// Active means a Robot exists. This is false after deactivate or when the Robot could not
		// be created.
		return (fRobot != null);
	}

	/**
	 * When interactive drag mode is active, moves the current drag point by
	 * <code>dragX</code> in the horizontal direction and <code>dragY</code> in
	 * the vertical direction and moves the mouse there.
   *
	 * @param dragX Horizontal delta
	 * @param dragY Vertical delta
	 */
	public void startDrag(int dragX, int dragY) {
		// No-op when inactive. Shifts fDragPoint in place by the deltas.
		if (fRobot != null && fDragPoint != null) {
			fDragPoint.x += dragX;
			fDragPoint.y += dragY;
			fRobot.mouseMove(fDragPoint.x, fDragPoint.y);
		}
	}

	/**
	 * Sets the number of pixels the mouse will be moved each time an
   * arrow key is pressed.
   *
	 * @param increment Number of pixels
	 */
	public void setMoveIncrement(int increment) {
		// No range check: a negative value reverses the arrow keys, and zero makes them move
		// nowhere.
		fMoveIncrement = increment;
	}

	/**
	 * Gets the number of pixels the mouse will be moved each time an
   * arrow key is pressed.
   *
	 * @return Number of pixels
	 */
	public int getMoveIncrement() {
		return fMoveIncrement;
	}
  
  /**
   * Calculates the next point from the previous point using the move 
   * increment.
   * @param prev The previous point
   * @param direction 1 north, 3 east, 5 south, 7 west; any other value
   * returns <code>prev</code>
   */
  protected Point getNextPoint(Point prev, int direction) {
    // Screen y grows downward, so north subtracts. E.g. prev (100, 40) with increment 5: direction
    // 1 gives (100, 35), direction 3 gives (105, 40).
    switch (direction) {
    case 1: return new Point(prev.x, prev.y - fMoveIncrement);
    case 5: return new Point(prev.x, prev.y + fMoveIncrement);
    case 3: return new Point(prev.x + fMoveIncrement, prev.y);
    case 7: return new Point(prev.x - fMoveIncrement, prev.y);
    }

    return prev;
  }

	private Point getOriginalPoint() {
		// Below version 6, as reported by PlatformInfo, no original point is kept, so deactivate
		// leaves the pointer where it is.
		if (PlatformInfo.getVersion() < 6) {
			return null;
		}
		try {
		  // MouseInfo and PointerInfo are reached by reflection, not linked directly. Any
		  // exception yields null, treated as an unknown original point.
		  Class mouseInfoClass = Class.forName("java.awt.MouseInfo");
      Method mouseInfoMethod = mouseInfoClass.getMethod("getPointerInfo",
                                                        null);

			Class pointerInfoClass = Class.forName("java.awt.PointerInfo");
			Method pointerInfoMethod = pointerInfoClass.getMethod("getLocation",
                                                            null);

			// The pointer location is looked up by reflection.
      //
			Object pointerInfoObj = mouseInfoMethod.invoke(null, null);
			Point point = (Point) pointerInfoMethod.invoke(pointerInfoObj, null);

			return point;
		} catch (Exception e) {
			return null;
		}
	}

  protected Component fInvoker;
  protected Component fDragComponent;
  private KeyEventDispatcher fKeyDispatcher;
  private WindowListener fWindowListener;
  private AWTEventListener fMouseListener;
  private Robot fRobot;
  /**
   * Same value as DEFAULT_INCREMENT.
   */
  private int fMoveIncrement = 5;
  private boolean fIsMouseDown;
  protected Point fOriginalPoint;
  protected Point fDragStartPoint;
  protected Point fDragPoint;

  public static final int DEFAULT_INCREMENT = 5;
}
