package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MouseInputLatch;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * DTDragDetector listens for mouse presses and then drags larger than a
 * threshold size. When it detects such a drag, it calls startDrag to do the
 * actual work of starting the drag. Most subclasses will subclass startDrag,
 * doing whatever initiates a drag and then starting the drag with the real
 * object to be dragged. DTDragDetector uses getLoad(MouseEvent) to get this
 * object.
 */
class DTDragDetector extends MouseInputLatch
{
    //  Fields
    
    protected String fHint;
    protected Rectangle fStartRect;
    protected boolean fIsIn;
    protected Object fLoad;
    protected Dimension fDragThreshold = DEFAULT_THRESHOLD;
    private DeferredDragStarter fDeferredDragStarter;
    
    /**
     * Half-sizes. The start rectangle is twice this, 24x16, centred on the press.
     */
    static final Dimension DEFAULT_THRESHOLD = new Dimension(12, 8);

    /*
     *  Create a new DTDragDetector.
     */
    public DTDragDetector()
    {
        super(null);
        fWrappedListener = new WrappedListener();
    }
    
    private class WrappedListener extends MouseInputAdapter
    {
        //  Start tracking in preparation for a drag.
        
        public void mousePressed(MouseEvent e)
        {
            // A popup press starts no tracking, so no drag can follow it.
            if (e.isPopupTrigger() || MJUtilities.isPopupPrecursor(e))
            {
                clearHint(e);
            }
            else
            {
                fLoad = getLoad(e);

                Point p = e.getPoint();
                // Example: a press at (50,40) gives Rectangle(38,32,24,16). A drag point outside
                // it starts the drag.
                fStartRect = new Rectangle(p.x - fDragThreshold.width, p.y
                        - fDragThreshold.height, fDragThreshold.width << 1, fDragThreshold.height << 1);

                if (!DTDragUtilities.isDraggingWithKeys())
                {
                    fHint = Desktop.sRes.getString("status.BeginDrag");
                    DTDragUtilities.showHint(DTFrame.getFrame(e), fHint);
                }
            }
        }

        //  Cancel any pending drag and stop tracking.

        public void mouseReleased(MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                return;
            }

            // A release before the deferred start runs cancels it, so no drag begins.
            if (fDeferredDragStarter != null)
            {
                fDeferredDragStarter.cancel();
            }
            else if (fStartRect == null)
            {
                MJUtilities.clearGlobalCursor(DTFrame.getFrame(e));
            }
            
            fDeferredDragStarter = null;
            clearHint(e);
            fStartRect = null;
            fLoad = null;

            if (fIsIn)
            {
                showHint(e);
            }
        }

        //  Show the hint when the mouse enters with no left or right button down.
        
        public void mouseEntered(MouseEvent e)
        {
            fIsIn = true;
            
            // No hint while a left or right button is held, e.g. during a drag entering from
            // elsewhere.
            if (!SwingUtilities.isLeftMouseButton(e) && !SwingUtilities.isRightMouseButton(e))
            {
                showHint(e);
            }
        }

        //  Clear the hint when the mouse exits.
        
        public void mouseExited(MouseEvent e)
        {
            clearHint(e);
            fIsIn = false;
        }

        //  If we have not yet started a drag, and we have exceeded the
        //  threshold, start the drag

        public void mouseDragged(MouseEvent e)
        {
            if (fStartRect != null && !fStartRect.contains(e.getPoint()))
            {
                // Nulling the rectangle makes each press create at most one starter.
                fStartRect = null;
                fDeferredDragStarter = new DeferredDragStarter(e);
                SwingUtilities.invokeLater(fDeferredDragStarter);
            }
        }
    }
    
    class DeferredDragStarter extends DeferredRunnable
    {
        MouseEvent fStartingEvent;
        boolean fCanceled;
        
        DeferredDragStarter(MouseEvent startingEvent)
        {
            super(4);
            fStartingEvent = startingEvent;
        }

        void cancel()
        {
            fCanceled = true;
        }
        
        public void run()
        {
            // Skips the start if the button was released before this ran.
            if (!fCanceled)
            {
                super.run();
            }
        }
        
        public void doTask()
        {
            // Cleared first so a later release takes the branch that clears the global cursor.
            fDeferredDragStarter = null;

            if (!DTDragUtilities.isDraggingWithKeys())
            {
                clearHint(fStartingEvent);
            }

            DTFrame frame = DTFrame.getFrame(fStartingEvent);
            
            // Only sets a cursor if no global cursor is already set.
            if (MJUtilities.getGlobalCursor(frame) == null)
            {
                MJUtilities.setGlobalCursor(
                        frame, Cursor.getDefaultCursor());
            }

            startDrag(fStartingEvent);
        }
    }
    
    /*
     *  Show the hint.
     */
    protected void showHint(MouseEvent e)
    {
        String hint = getHint(e);
        
        if (hint != null)
        {
            DTDragUtilities.showHint(DTFrame.getFrame(e), hint);
            fHint = hint;
        }
    }
    
    /*
     *  Answer the hint to use for the current load.
     */
    protected String getHint(MouseEvent e)
    {
        // Between presses there is no load, so it is taken from the event.
        return DTDragUtilities.getToMoveThis(fLoad == null ? getLoad(e) : fLoad);
    }

    /*
     *  Begin the drag.
     */
    protected void startDrag(MouseEvent e)
    {
    }

    /*
     *  Clear the hint.
     */
    protected void clearHint(MouseEvent e)
    {
        if (fHint != null)
        {
            DTDragUtilities.showHint(DTFrame.getFrame(e), null);
            fHint = null;
        }
    }

    /**
     * Answer the object to be dragged. Subclasses override this to supply
     * a load.
     */
    protected Object getLoad(MouseEvent e)
    {
        return null;
    }
}
