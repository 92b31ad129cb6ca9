/*
 * Replays a synthetic mouse release onto one specific listener of a text component, for use when a
 * drag-and-drop ends.
 */
package com.mathworks.mwswing.datatransfer;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.text.JTextComponent;

public class DragAndDropUtilities{
	
	public static void dragDropEndSendEvent(JTextComponent theComponent){
		// Sends a mouse-released event to the text component's internal caret listener.
		
		MouseListener[] mouseListeners = theComponent.getMouseListeners();	
		for(int i =0; i != mouseListeners.length; i++){
			MouseListener listener = mouseListeners[i];
			// This is an exact class-name match, so subclasses and all other listeners are
			// skipped.
			if(listener.getClass().getName().equals("javax.swing.text.JTextComponent$MutableCaretEvent"))
				listener.mouseReleased(new MouseEvent(theComponent,  MouseEvent.MOUSE_RELEASED,  0,  0, 0, 0, 1, false));
			}
		}
		
}
