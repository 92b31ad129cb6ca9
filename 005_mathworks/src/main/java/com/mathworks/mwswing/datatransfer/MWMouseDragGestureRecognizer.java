package com.mathworks.mwswing.datatransfer;

import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.MouseDragGestureRecognizer;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Holds back a mouse press that may start a drag and hands it to the original listeners if no drag
 * begins. Otherwise events are forwarded directly. Subclasses supply the selection hit test and
 * the word and line boundaries.
 */
public abstract class MWMouseDragGestureRecognizer extends MouseDragGestureRecognizer
{
	
	private MouseListener fMouseListener;
	private MouseMotionListener fMouseMotionListener;
	
	private boolean fDragging = false;
	private boolean fDragAndDropEnabled = true;
	
	private MouseEvent fLastMousePressedEvent = null;
	
	/**
	 * Threshold used to determine if drag actually started
	 */
	protected static final int motionThreshold = getMotionThreshold();
	private static int getMotionThreshold() {
		try {
			// A missing property (null) or one that is not an Integer throws, and both fall back
			// to 5 pixels.
			Integer threshold = (Integer) Toolkit.getDefaultToolkit().getDesktopProperty("DnD.gestureMotionThreshold");
			return threshold.intValue();
		} catch (Exception ex) {
			return  5; // 5 is the default
		}
	}

	/**
	 * Buttons that 'cause' a Drag to happen
	 */
   	protected static final int ButtonMask = InputEvent.BUTTON1_MASK
                                  | InputEvent.BUTTON2_MASK
                                  | InputEvent.BUTTON3_MASK;
	
	/**
	 * True if we are selecting in response to a doubleclick and drag
	 */
	private boolean fDoubleClickInProgress = false;

	/**
	 * True if we are selecting in response to a tripleclick and drag
	 */
	private boolean fTripleClickInProgress = false;
	
	/**
	 * Where the selection started before the doubleclick that is causing
	 * the word-wise selection
	 */
	private int fOriginalSelDot, fOriginalSelMark;
	
   /**
    * Creates a MWMouseDragGestureRecognizer.
    *
    * The forwarding listeners are removed from the component; events are
    * passed on to them when no drag is started.
    *
    * @param  ds  the DragSource object to be associated with this event recognizer
    * @param  c   the <code>Component</code> target for the DragGestureEvents
    * fired when it is recognized... and which will also be the source of the events
    * used in recognizing this DragGestureRecognizer
    * @param  sourceActions the actions permitted for this DnD operation
    * @param listener {@link DragGestureListener} to notify of drags
    * @param mouseL mouse listener which receives the events if the user does not start a drag and drop
    * @param mouseML mouse motion listener which receives the events if the user does not start a drag and drop
    */
   public MWMouseDragGestureRecognizer ( DragSource ds, Component c, int sourceActions,
   					DragGestureListener listener, MouseListener mouseL,MouseMotionListener mouseML)
   {
       super(ds, c, sourceActions, listener);
       // Set the forwarding listeners and remove them from the source.
       setForwardingListener(mouseL, mouseML, c);
   }
   
   /**
    * Sets the mouse listener and mouse adapter.
    */
	public void setForwardingListener(MouseListener mouseAdapter,
								      MouseMotionListener mouseMotionAdapter,
								      Component component)
	{
       fMouseListener = mouseAdapter;
       fMouseMotionListener = mouseMotionAdapter;
       // These listeners get events only through this recognizer. Left on the component, they
       // would receive each event twice.
       component.removeMouseListener(fMouseListener);
       component.removeMouseMotionListener(fMouseMotionListener);
	}
   
	/**
	 * Specify if text components that are being managed by this gesture
	 * recognizer can be copied to or dragged from.
	 *
	 * @param enable <CODE>true</CODE> to enable drag and drop
	 */
	public void enableDragAndDrop(boolean enable)
	{
		fDragAndDropEnabled = enable;
	}
	
	/**
	 * @return <CODE>true</CODE> if drag and drop is enabled.
	 * @see enableDragAndDrop
	 */
	public boolean isDragAndDropEnabled()
	{
		return fDragAndDropEnabled;
	}
	
	/**
	 * Returns the drag operation allowed given the mouse-event
	 * modifiers, or DnDConstants.ACTION_NONE if no drag operation
	 * should be applied. User should override this.
	 *
	 * @param e the mouse event
	 * @return the drag operation allowed
	 */
	protected int mapDragOperationFromModifiers(MouseEvent e)
	{
		// getModifiers mixes key and button bits. ButtonMask keeps only the button bits.
		int modifiers = e.getModifiers();
		int buttons = (modifiers & ButtonMask);
		if (!isDragAndDropEnabled())
			return DnDConstants.ACTION_NONE;

		if (buttons != InputEvent.BUTTON1_MASK
			&& buttons != InputEvent.BUTTON2_MASK
			&& buttons != InputEvent.BUTTON3_MASK)
		{
			// BUTTON2_MASK shares its bit with ALT_MASK. A left drag with Alt held therefore reads
			// as this combination.
			if (PlatformInfo.isMacintosh()
				 && buttons == (InputEvent.BUTTON1_MASK | InputEvent.BUTTON2_MASK))
			{
				//
				// This combination is also accepted on the Mac
				//
			}
			else
			{
				return DnDConstants.ACTION_NONE;				
			}
		}

		//
		// If this click occurred outside the selected area,
		// then allow default handling to occur
		//
		if (!isClickInSelection(e))
			return DnDConstants.ACTION_NONE;
		
		// Drag only from the left button
		if (!SwingUtilities.isLeftMouseButton(e) || e.isPopupTrigger())
		{
			return DnDConstants.ACTION_NONE;
		}

		// Don't drag from triple click
		if (e.getClickCount() == 3)
		{
			return DnDConstants.ACTION_NONE;
		}

		int dragAction = convertModifiersToDropAction(
								modifiers, getSourceActions());

		return dragAction;
	}
	/**
	 * Decodes a modifier specification to a DnD operation.
	 */
	public static int convertModifiersToDropAction(int modifiers,
						       int sourceActions)
	{
		int dragAction = DnDConstants.ACTION_NONE;
		// SHIFT_MASK is 1 and CTRL_MASK is 2, so the low two bits hold exactly shift and ctrl. For
		// example, shift with button 1 gives 17 & 3 = 1, which means move.
		switch (modifiers & 3)
		{
		case InputEvent.SHIFT_MASK:
			dragAction = DnDConstants.ACTION_MOVE;
			break;
		case InputEvent.CTRL_MASK:
			dragAction = DnDConstants.ACTION_COPY;
			break;
		case (InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK):
			dragAction = DnDConstants.ACTION_LINK;
			break;
		default:
			//
			// If no modifiers present, then use the
			// preferred drag-action for the source
			//
			if ((sourceActions & DnDConstants.ACTION_MOVE) != 0)
			{
				dragAction = DnDConstants.ACTION_MOVE;
			}
			else if ((sourceActions & DnDConstants.ACTION_COPY) != 0)
			{
				dragAction = DnDConstants.ACTION_COPY;
			}
			else if ((sourceActions & DnDConstants.ACTION_LINK) != 0)
			{
				dragAction = DnDConstants.ACTION_LINK;
			}
		}
		//
		// Only allow dropActions for which this component
		// is enabled as drag-source
		//
		dragAction = dragAction & sourceActions;

		return dragAction;
	}
	
	/**
	 * The user has clicked on a selected region
	 * and therefore we may be in the midst of a drag.
	 * return true if this is a click in a selected region
	 */
	public abstract boolean isClickInSelection(MouseEvent e);

	/**
	 * Select a word in response to a doubleclick, and prep for a drag if necessary.
	 * 
	 * @return true if selection was made.
	 */
	public abstract boolean doSelectWordAction(MouseEvent e);

	/**
	 * Select a line in response to a tripleclick, and prep for a drag if necessary.
	 * 
	 * @return true if selection was made.
	 */
	public abstract boolean doSelectLineAction(MouseEvent e);
	
	public abstract int getOffsetFromEvent(MouseEvent e);
	public abstract int getWordStart(Object source, int location);
	public abstract int getWordEnd(Object source, int location);
	public abstract int getLineStart(Object source, int location);
	public abstract int getLineEnd(Object source, int location);

	
	/**
	 * @see MouseListener#mouseClicked
	 */
	public void mouseClicked(MouseEvent e)
	{
			fMouseListener.mouseClicked(e);
	}

	/**
	 * @see MouseListener#mousePressed
	 */
	public void mousePressed(MouseEvent e)
	{
		fDragging = false;
		// Each press starts a new gesture. events is the recognizer's own list, and its first
		// entry is the trigger event.
		events.clear(); 
		
		if (mapDragOperationFromModifiers(e) != DnDConstants.ACTION_NONE)
		{
			// Save the event so we can flush it on a mouseRelease if no
			// drag occurs.
			fLastMousePressedEvent = e;
			// This press is not forwarded yet. mouseReleased replays it if no drag follows.
			appendEvent(e);
		}
		else
		{
			fLastMousePressedEvent = null;
			
			fMouseListener.mousePressed(e);

            // Word/Line selection
			//
			// At this point in the code, we know that a drag is not occuring, but a
			// double or triple click may be in progress so we invoke the record the
			// original selection and word that was clicked on for future use in a
			// word/line-wise drag.
			//
            if (SwingUtilities.isLeftMouseButton(e))
            {
                if (e.getClickCount() == 2)
                {
                    if (doSelectWordAction(e))
                    {
                        fDoubleClickInProgress = true;
                        // The source must be a JTextComponent here. Dot and mark are saved just
                        // after the word is selected, so mouseDragged can keep that word inside
                        // the selection.
                        fOriginalSelDot = ((JTextComponent)e.getSource()).getCaret().getDot();
                        fOriginalSelMark = ((JTextComponent)e.getSource()).getCaret().getMark();
                    }
                }
                else if (e.getClickCount() == 3)
                {
                    if (doSelectLineAction(e))
                    {
                        fTripleClickInProgress = true;
                        fOriginalSelDot = ((JTextComponent)e.getSource()).getCaret().getDot();
                        fOriginalSelMark = ((JTextComponent)e.getSource()).getCaret().getMark();
                    }
                }
            }		
        }
	}

	/**
	 * @see MouseListener#mouseReleased
	 */
	public void mouseReleased(MouseEvent e)
	{
		// No longer double clicking
		fDoubleClickInProgress = false;
	    fTripleClickInProgress = false;		

		// A non-empty list means a press was held back and no drag gesture fired, because firing
		// the gesture resets the list.
		if (!events.isEmpty())
		{
			// The MouseEvent is cached only when there is a possibility of 
			// drag gesture. So clear the cache
			// if the gesture has not started.
			events.clear();
			fDragging = false;
			
	    	// The held-back press and the release are replayed only for a release inside the
	    	// selection of a text component. Otherwise the listener sees neither of them.
	    	if (isClickInSelection(e) &&
					((Component) e.getSource() instanceof JTextComponent))
			{
				if (fLastMousePressedEvent != null)
				{
					// The original press is used so the caret lands where the button went down,
					// not where it came up.
					fMouseListener.mousePressed(fLastMousePressedEvent);
					fLastMousePressedEvent = null;
				}
				else
				{
					fMouseListener.mousePressed(e);
				}
					
				fMouseListener.mouseReleased(e);
			}
		}
		else
		{
			fMouseListener.mouseReleased(e);
		}

    }

    /**
	 * @see MouseListener#mouseEntered
	 */
	public void mouseEntered(MouseEvent e)
	{
    	// clear eventList
		events.clear();
		
		fMouseListener.mouseEntered(e);
	}

    /**
	 * @see MouseListener#mouseExited
	 */
	public void mouseExited(MouseEvent e)
	{
		fMouseListener.mouseExited(e);

    	// clear eventList if it does not begin with a mousedown
		if (!events.isEmpty()
			&& mapDragOperationFromModifiers(e) == DnDConstants.ACTION_NONE)
		{
    		events.clear();
		}
	}

    /**
	 * @see MouseMotionListener#mouseDragged
	 */
	public void mouseDragged(final MouseEvent e)
	{
		
		if (!events.isEmpty())
		{
			// Marks the gesture so that drags after the list is cleared are not forwarded at the
			// end of this method.
			fDragging = true;
			
			//
			// Here we monitor the motion of the mouse until it moves
			// more than 'motionThreshold' pixels from the mouse-button push
			// position.  If that is the case, we fire the drag-gesture
			//
			final int m = mapDragOperationFromModifiers((MouseEvent)events.get(0));
			final Point init = ((MouseEvent)events.get(0)).getPoint();
			final Point pt = e.getPoint();
			
			final int dx = Math.abs(init.x - pt.x);
			final int dy = Math.abs(init.y - pt.y);
			// Each axis is tested alone. With a threshold of 5, moving 6 pixels sideways fires the
			// gesture, but moving 5 pixels diagonally does not.
			if ((dx > motionThreshold || dy > motionThreshold))
			{
				if (m != DnDConstants.ACTION_NONE)
				{
					// The trigger event is the held press, so the drag origin is where the button
					// went down.
					fireDragGestureRecognized(m, ((MouseEvent)getTriggerEvent()).getPoint());
				}
			}
			else
				appendEvent(e);
		}
		else if (SwingUtilities.isLeftMouseButton(e) &&
				(fDoubleClickInProgress || fTripleClickInProgress) &&
 				(e.getSource() instanceof JTextComponent))
		{
			//
			// A double or triple-click is still in progress and we don't
			// have an active drag happening.  This motion may be a word/line
			// select that needs to be handled accordingly!
			//
			int dot = getOffsetFromEvent(e);
			// Negative offsets are clamped to the start of the document.
			if (dot<0) dot = 0;
			
			int start;
            int end;

            //                     
            // Extend the selection to begin/end on a word/line boundary (depending on whether
            // this is a triple/double click)
            //
            if (fDoubleClickInProgress)
	        	start = getWordStart(e.getSource(),dot);
	        else
	            start = getLineStart(e.getSource(),dot);
	        if (fDoubleClickInProgress)
	            end = getWordEnd(e.getSource(),dot);
	        else
	            end = getLineEnd(e.getSource(),dot);
	
            //
			// Now that we have the word/line ends, set the selection
			//
            
	        JTextComponent editor = (JTextComponent)e.getSource();
	        int mark = editor.getCaret().getMark();
	        int initialDot = editor.getCaret().getDot();
	        int newDot;
                              
              
            //
    	    // We need to avoid unselecting the initial double click because
    	    // of direction changes!
    	    //
    	    if (dot <= end && (dot <= mark))
    	        newDot = start;
        	else
        	    newDot = end;
        	
        	// When the drag crosses back over the original word, the anchor is reset to the saved
        	// dot or mark. Without this the first word would be deselected.
        	if (newDot < fOriginalSelDot && mark <= initialDot)
        	    editor.getCaret().setDot( fOriginalSelDot );
        	else if (newDot > fOriginalSelMark && initialDot <= mark)
        	    editor.getCaret().setDot( fOriginalSelMark );

        	editor.getCaret().moveDot( newDot );
        }
		else
			if (!fDragging)
				fMouseMotionListener.mouseDragged(e);
	}
	
    /**
	 * @see MouseMotionListener#mouseMoved
	 */
	public void mouseMoved(MouseEvent e)
	{
		fMouseMotionListener.mouseMoved(e);
	}

}
