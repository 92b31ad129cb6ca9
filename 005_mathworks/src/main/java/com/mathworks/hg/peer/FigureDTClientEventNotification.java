package com.mathworks.hg.peer;

import com.mathworks.mwswing.desk.DTClientEvent;

/**
* Notification class for Dock Vector Client Events.  Wraps a DTClientEvent
*
* @see FigureNotification
*/
public class FigureDTClientEventNotification extends FigureNotification {

	private DTClientEvent fEvent = null;

	/**
	* Constructor.
	* @param dtEvent_ The DTClientEvent to notify the Figure about
	*/
	public FigureDTClientEventNotification(DTClientEvent dtEvent_) {
		super();
		// Stored as given without inspection. A null event is returned by getEvent and printed as
		// "null" by toString.
		fEvent = dtEvent_;
	}

	/**
	* Get the wrapped DTClientEvent
	* @return The DTClientEvent passed into the constructor
	*/
	public DTClientEvent getEvent() {
		return fEvent;
	}

	/**
	* Overridden toString.
	* @return A string representing this notification.
	*/
	public String toString() {
		StringBuffer strBuff = new StringBuffer();

		strBuff.append(this.getClass().getName() + " {");
		strBuff.append(" DTClientEvent: ");
		strBuff.append(fEvent);
		strBuff.append(" }");

		return strBuff.toString();
	}

}
