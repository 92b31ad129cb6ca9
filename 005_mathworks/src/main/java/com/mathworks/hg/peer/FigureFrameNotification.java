package com.mathworks.hg.peer;

import java.awt.Component;

/**
* The class FigureFrameNotification provides support for broadcasting/receiving notification of events
* to/from Figure frame peers.
*
* Use this class as the type for the event data in FigureNotificationEvent events.
*
* The type for this event (FRAME_RESIZED) is declared in this class.
* @see FigureNotification
*/
public class FigureFrameNotification extends FigureNotification {
	Component fComponent = null;

	public static final int FRAME_NOOP = 0;
	public static final int FRAME_RESIZED = 1;

	/**
	* Constructor.
	* @param type_ The type of event to wrap in this class
	*/
	public FigureFrameNotification(int type_, Component component_) {
		super();
		// Any type other than FRAME_RESIZED becomes FRAME_NOOP and its component is dropped, so
		// getComponent returns null for it.
		fType = FRAME_NOOP;
		if (type_==FRAME_RESIZED){
			fType = type_;
			fComponent = component_;
		}
	}

	/**
	* Get the Java component associated with this notification.
	* @return the java component associated with this notification if defined, null otherwise.
	*/
	public Component getComponent(){
		// Non-null only for a FRAME_RESIZED notification that was built with a non-null component.
		return fComponent;
	}

	/**
	* Overridden toString.
	* @return A string representing this notification.
	*/
	public String toString() {
		StringBuffer strBuff = new StringBuffer();

		strBuff.append(this.getClass().getName() + " {");
		strBuff.append(" Type: ");
		strBuff.append(fType);
 		strBuff.append(", Component: ");
		strBuff.append(fComponent);
		strBuff.append(" }");

		return strBuff.toString();
	}

}
