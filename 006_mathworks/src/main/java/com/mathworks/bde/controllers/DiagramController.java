package com.mathworks.bde.controllers;

import com.mathworks.bde.components.DiagramView;
import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.mwswing.MJAbstractAction;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;

import javax.swing.KeyStroke;

/**
 *  DiagramController takes events from the associated
 *  DiagramView and delegates them to the appropriate
 *  elements of the Diagram contained within the view.
 */

public class DiagramController implements MouseListener,
                                           MouseMotionListener,
                                           KeyListener
{
    private DiagramView diagramView;

    private Point    mouseDownPoint;
    private Point    mouseCurrentPoint;

    private KeymapManager keymapManager = new KeymapManager();
    /**
     * Cache element that mouse is over.
     */
    private DiagramElement currentElement;

    private DiagramElement resizingElement;

    // There are several contexts in which DragHandlers are used
    // so the default DragHandler is a BaseDragHandler that does
    // nothing.
    
    private DragHandler nullDragHandler = new BaseDragHandler(); 
    private DragHandler backgroundDragHandler = nullDragHandler;
    private DragHandler elementDragHandler = nullDragHandler;
    // The current drag handler is either the elementDragHandler or the backgroundDragHandler
    private DragHandler currentDragHandler = nullDragHandler;
    private boolean mouseDownOnCornerGrip = false;

    /**
     * This class relays low-level events to the appropriate
     * component of the DiagramView to handle.
     *
     * @param aDiagramView - the DiagramView whose events are
     *                       to be handled.
     */
    public DiagramController(DiagramView aDiagramView)
    {
        diagramView = aDiagramView;
        diagramView.addMouseListener(this);
        diagramView.addMouseMotionListener(this);
        diagramView.addKeyListener(this);
    }

    /**
     * Called whenever the mouse is pressed.  Forwards
     * this on to the appropriate delegate.
     *
     * @param pMouseEvent
     */
    public void mousePressed(MouseEvent pMouseEvent)
    {
        // Logging runs before scaling, so the log holds raw view coordinates; playLog feeds them
        // back through these same handlers, which scale them again.
        if (logging) logMousePressed(pMouseEvent);
        // This must come before any use of the point, because hit testing, the selection rules and
        // the drag handlers all work in diagram coordinates. translatePoint changes the event
        // itself, so later listeners on it see the scaled point.
        scaleEventLocation(pMouseEvent);

        // This runs before adjustSelectionOnMouseDown, which reads currentElement.
        updateCurrentElement(pMouseEvent);
        // The view needs focus here so that keyPressed receives the bound key strokes.
        diagramView.requestFocusInWindow();
        mouseDownPoint = pMouseEvent.getPoint();
        // Both points start out equal, so a handler that reads them before any drag sees a zero
        // offset.
        mouseCurrentPoint = mouseDownPoint;

        adjustSelectionOnMouseDown(pMouseEvent);

        // An invisible element under the mouse counts as background.
        if ((currentElement != null) && currentElement.isVisible())
        {
            currentDragHandler = elementDragHandler;
        }
        else
        {
            currentDragHandler = backgroundDragHandler;
        }

        // This is decided once per press. For the rest of the drag, a press on the grip resizes
        // the diagram and the drag handler is never told.
        mouseDownOnCornerGrip = diagramView.isOnCornerGrip(mouseDownPoint);
        currentDragHandler.press(pMouseEvent, this);
    }

    /**
     * Called whenever the mouse is dragged.  Forwards
     * this on to the appropriate delegate.  This method
     * will not be called unless a mouse button is down.
     *
     * @param pMouseEvent
     */
    public void mouseDragged(MouseEvent pMouseEvent)
    {
        if (logging) logMouseDragged(pMouseEvent);
        scaleEventLocation(pMouseEvent);

        mouseCurrentPoint = pMouseEvent.getPoint();

        if (mouseDownOnCornerGrip)
        {
            // The size comes from the scaled event, so it is in diagram units.
            diagramView.getDiagram().setSize(pMouseEvent.getX(), pMouseEvent.getY());
        }
        else
        {
           currentDragHandler.drag(pMouseEvent, this);
        }
    }

    /**
     * Called whenever the mouse button is released.
     * Forwards this on to the appropriate delegate.
     *
     * @param pMouseEvent
     */
    public void mouseReleased(MouseEvent pMouseEvent)
    {
        if (logging) logMouseReleased(pMouseEvent);
        scaleEventLocation(pMouseEvent);

        currentDragHandler.release(pMouseEvent, this);
        // Going back to the null handler means paint after a release draws no leftover drag
        // graphics.
        currentDragHandler = nullDragHandler;
    }

    /**
     * Causes diagram elements to glow when the cursor passes over them.
     */
    public void mouseMoved(MouseEvent pMouseEvent)
    {
        if (logging) logMouseMoved(pMouseEvent);
        scaleEventLocation(pMouseEvent);

        updateCurrentElement(pMouseEvent);
        
        // The corner grip takes precedence over any element under the mouse.
        if (diagramView.isOnCornerGrip(pMouseEvent.getPoint()))
        {
            diagramView.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
        }
        else if (currentElement != null)
        {
        	// The element decides its own cursor. An element that is not a MouseMotionListener
        	// keeps whatever cursor was set last.
        	elementConsumedMouseMoved(pMouseEvent, currentElement);
        	
        }
        else
        {
            diagramView.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Hilite and enter/exit only change when the element under the mouse changes. The old element
     * gets exit before the new one gets enter, and both receive the same event.
     */
    private void updateCurrentElement(MouseEvent pMouseEvent) {
        Point  point = pMouseEvent.getPoint();
        DiagramElement element = diagramView.getDiagram().getElements().elementAt(point);

        // Is the diagram element, if anything, at the current point
        // under the mouse different than the element at the last point?
        // If so then update our cache and the hilite state
        if (element != currentElement)
        {
            if (currentElement != null)
            {
                currentElement.setHilited(false);
                elementConsumedMouseExited(pMouseEvent, currentElement);
            }
            currentElement = element;
            if (currentElement != null)
            {
                currentElement.setHilited(true);
                elementConsumedMouseEntered(pMouseEvent, currentElement);
            }
        }
    }

    /**
     * Called when the user presses and releases a mouse button without moving.
     * @param mouseEvent
     */
    public void mouseClicked(MouseEvent mouseEvent)
    {
        if (logging) logEvent("Clicked", mouseEvent);
        scaleEventLocation(mouseEvent);

        // currentElement may be null. In that case nothing is notified, and the result is false
        // unless the event was already consumed.
        if (elementConsumedMouseClicked(mouseEvent, currentElement))
        {
            return;
        }

        // Only a click count of exactly 2 is handled, so single and triple clicks do nothing here.
        if (2 == mouseEvent.getClickCount())
        {
            if ((currentElement != null) && currentElement.isVisible())
            {
                elementDragHandler.doubleClick(mouseEvent, this);
            }
            else
            {
                backgroundDragHandler.doubleClick(mouseEvent, this);
            }
        }
    }

    /**
     * Lets BlockDragHandler track the mouse entering this view.
     */
    public void mouseEntered(MouseEvent mouseEvent)
    {
        BlockDragHandler.mouseEntered(diagramView);
    }

    /**
     * Lets BlockDragHandler track the mouse leaving this view.
     */
    public void mouseExited(MouseEvent mouseEvent)
    {
        BlockDragHandler.mouseExited();
    }
    
    /**
     * Maps key strokes to their matching Action and executes them.
     */
    public void keyPressed(KeyEvent keyEvent)
    {
        KeyStroke keyStroke = KeyStroke.getKeyStrokeForEvent(keyEvent);
        MJAbstractAction action = keymapManager.getAction(keyStroke);
        
        if (action != null)
        {
            // The action is run with a null ActionEvent. Consuming the key marks it as handled.
            action.actionPerformed(null);
            keyEvent.consume();
        }
    }

    /**
     * Nothing to do, for interface compliance only.
     */
    public void keyReleased(KeyEvent keyEvent)
    {
    }

    /**
     * Nothing to do, for interface compliance only.
     */
    public void keyTyped(KeyEvent keyEvent)
    {
    }

    /**
     * Creates a new key stroke binding.
     */
    public void addKeyAction(int key, int modifiers, MJAbstractAction action) 
    {
        keymapManager.add(key, modifiers, action);
    }

    /**
     * This turns view pixels into diagram units in place, truncating toward zero. At scale 2.0,
     * (100, 50) becomes (50, 25).
     */
    private void scaleEventLocation(MouseEvent pMouseEvent) {
        int x = pMouseEvent.getX();
        int y = pMouseEvent.getY();
        double scale = diagramView.getScale();
        pMouseEvent.translatePoint((int)(x / scale) - x, (int)(y / scale) - y);
    }

    /**
     * This is the inverse of scaleEventLocation. It writes into point and leaves the event
     * unchanged: at scale 2.0, (50, 25) gives (100, 50).
     */
    public void unscaleEventLocation(MouseEvent mouseEvent, Point point) {
        int x = mouseEvent.getX();
        int y = mouseEvent.getY();
        double scale = diagramView.getScale();
        point.x = (int)(x * scale);
        point.y = (int)(y * scale);
    }

    /**
     * Event is handled by the element itself if it received it, otherwise its
     * the controllers job.
     */
    private static boolean elementConsumedMouseClicked(MouseEvent event, DiagramElement element)
    {
        // A null or non-listening element is never notified. The return value only reports whether
        // the event ended up consumed.
        if (element instanceof MouseListener)
        {
            ((MouseListener)element).mouseClicked(event);
        }
        return event.isConsumed();
    }

    /**
     * Event is handled by the element itself if it received it, otherwise its
     * the controllers job.
     */
    private static boolean elementConsumedMouseEntered(MouseEvent event, DiagramElement element)
    {
        if (element instanceof MouseListener)
        {
            ((MouseListener)element).mouseEntered(event);
        }
        return event.isConsumed();
    }

    /**
     * Event is handled by the element itself if it received it, otherwise its
     * the controllers job.
     */
    private static boolean elementConsumedMouseExited(MouseEvent event, DiagramElement element)
    {
        if (element instanceof MouseListener)
        {
            ((MouseListener)element).mouseExited(event);
        }
        return event.isConsumed();
    }

    
    /**
     * Event is handled by the element itself if it received it, otherwise its
     * the controllers job.
     */
    private static boolean elementConsumedMouseMoved(MouseEvent event, DiagramElement element)
    {
        if (element instanceof MouseMotionListener)
        {
            ((MouseMotionListener)element).mouseMoved(event);
        }
        return event.isConsumed();
    }
   
    
    /**
     * Lets the active drag handler draw drag related graphics.  For example, dragged blocks
     * or the marquee.
     *
     * @param g
     */
    public void paint(Graphics2D g)
    {
        // Dragged elements are painted first, so the current handler's graphics, such as a
        // marquee, land on top.
        BlockDragHandler.paintDraggedElements(g, diagramView);
        currentDragHandler.paint(g);
    }
    
    /**
     * Called when items have been dropped on the associated DiagramView.
     */
    public void contentsDropped(Point pt)
    {
        elementDragHandler.blocksDropped(pt, this);
    }

    /**
     * A shift-press toggles membership in the selection. A plain press on an element that is
     * already selected keeps the whole selection, so a multi-selection survives a press on one of
     * its members.
     */
    private void adjustSelectionOnMouseDown(MouseEvent pMouseEvent)
    {
        Diagram diagram = diagramView.getDiagram();

        // rules for mouse down on empty area
        //   if no shift = clear selection
        if (currentElement == null)
        {
            if (!pMouseEvent.isShiftDown())
            {
                diagram.getSelectionManager().clear();
            }
        }
        else
        // rules for mouse down on a diagram element
        {
            if (pMouseEvent.isShiftDown())
            {
                //   if we were selected then unselect us else make us selected
                if (currentElement.isSelected())
                {
                    // Deselecting leaves resizingElement unchanged.
                    diagram.getSelectionManager().remove(currentElement);
                }
                else
                {
                    diagram.getSelectionManager().add(currentElement);
                    // Adding to a selection by shift clears the resize marker, since more than one
                    // element may now be selected.
                    setResizingElement(null);
                }
            }
            else
            {
                //   if we weren't already selected then clear and make it selected
                if (!currentElement.isSelected())
                {
                    diagram.getSelectionManager().clear();
                    diagram.getSelectionManager().add(currentElement);
                }

                setResizingElement(currentElement);
            }
        }
    }

    /**
     * At most one element holds the resizing flag through this controller. The previous one is
     * cleared before the new one is set.
     */
    private void setResizingElement(DiagramElement element)
    {
        if (resizingElement != null)
        {
            resizingElement.setResizing(false);
        }
        resizingElement = element;
        if (resizingElement != null)
        {
            resizingElement.setResizing(true);
        }
    }

    public DiagramView getDiagramView()
    {
        return diagramView;
    }

    public Point getMouseDownPoint()
    {
        return mouseDownPoint;
    }

    public Point getMouseCurrentPoint()
    {
        return mouseCurrentPoint;
    }

    public DiagramElement getCurrentElement()
    {
        return currentElement;
    }

    /**
     * Unlike updateCurrentElement, this only repaints the old and new elements. It sends no
     * enter/exit events and does not change hilite.
     */
    public void setCurrentElement(DiagramElement element)
    {
        if (element != currentElement)
        {
            if (currentElement != null)
            {
                currentElement.repaint();
            }
            currentElement = element;
            if (currentElement != null)
            {
                currentElement.repaint();
            }
        }
    }

    public void setElementDragHandler(DragHandler handler)
    {
        elementDragHandler = handler;
    }

    public void setBackgroundDragHandler(DragHandler handler)
    {
        backgroundDragHandler = handler;
    }

    /**
     * Logging state is static, so it is shared by every controller.
     */
    private static PrintStream logStream = null;
    private static boolean logging = false;

    public static void startLoggingToFile(String outputFilename)
    {
        try
        {
            // If the file cannot be opened, logging stays false and the trace is printed.
            logStream = new PrintStream(new FileOutputStream(outputFilename));
            logging = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void stopLogging()
    {
        logging = false;
        try
        {
            // If logging was never started, the failed close is caught and printed.
            logStream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void logMousePressed(MouseEvent mousePressed)
    {
        logEvent("Pressed", mousePressed);
    }

    private void logMouseDragged(MouseEvent mouseDragged)
    {
        logEvent("Dragged", mouseDragged);
    }

    private void logMouseMoved(MouseEvent mouseMoved)
    {
        logEvent("Moved", mouseMoved);
    }

    private void logMouseReleased(MouseEvent mouseReleased)
    {
        logEvent("Released", mouseReleased);
    }

    private void logEvent(String prefix, MouseEvent mouseReleased)
    {
        // Each line reads: action x y modifiers button clickCount when, separated by spaces.
        // playLog parses exactly this order.
        logStream.println(prefix + " " + mouseReleased.getX() + " " + mouseReleased.getY() + " " +
                                   mouseReleased.getModifiers() + " " + mouseReleased.getButton() + " " +
                                   mouseReleased.getClickCount() + " " + mouseReleased.getWhen());
    }

    /**
     * Replays a log on the calling thread, sleeping between lines to keep the original spacing in
     * time.
     */
    public void playLog(String inputFilename)
    {
        long logStartTime = System.currentTimeMillis();
        // This holds 12321 until the first line is read. The first line's timestamp then replaces
        // it, so times are measured from the first logged event.
        long eventInitialTime = 12321;
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader(inputFilename));
            Object  line = null;
            while (null != (line = reader.readLine()))
            {
                String[] elements = ((String)line).split(" ");
                String action = elements[0];
                int x =                     Integer.parseInt(elements[1]);
                int y =                     Integer.parseInt(elements[2]);
                int modifiers =             Integer.parseInt(elements[3]);
                int button =                Integer.parseInt(elements[4]);
                int clickCount =            Integer.parseInt(elements[5]);
                long when =               Long.parseLong(elements[6]);

                if (eventInitialTime == 12321) eventInitialTime = when;
                // For example, an event logged 500 ms after the first one, with 200 ms of replay
                // already spent, sleeps 300 ms. A negative value means replay is behind, and the
                // event fires at once.
                long sleepTime = (when - eventInitialTime) - (System.currentTimeMillis() - logStartTime);
                if (sleepTime > 0) Thread.sleep(sleepTime);

                // Dispatch below goes by the logged action name. A line with an unknown name is
                // skipped, while a short or non-numeric line ends the replay with a printed trace.
                MouseEvent mouseEvent = new MouseEvent(diagramView, 3, 0L, modifiers, x, y, clickCount, false, button);
                if (action.equals("Pressed"))
                {
                    mousePressed(mouseEvent);
                }
                else if (action.equals("Dragged"))
                {
                    mouseDragged(mouseEvent);
                }
                else if (action.equals("Moved"))
                {
                    mouseMoved(mouseEvent);
                }
                else if (action.equals("Released"))
                {
                    mouseReleased(mouseEvent);
                }
                else if (action.equals("Clicked"))
                {
                    mouseClicked(mouseEvent);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

}
