/*
 * Text field carrying a replaceable LOEvents object, built by the field initialiser after the
 * superclass constructor returns.
 */
package com.mathworks.toolbox.matlab.guide.lowidgets;

import com.mathworks.mwt.MWTextField;

public class LOTextField extends MWTextField {
	 private LOEvents fEvents = new LOEvents(this);
	public LOTextField(String text) {
		super(text);
	}
	 /**
	  * Unwires the old events before wiring the replacement; null detaches.
	  */
	 public void setEvents(LOEvents events) {
	        if (fEvents != null) { fEvents.unwireEvents(); }
	        fEvents = events;
	        if (fEvents != null) { fEvents.wireEvents(); }
	    }
	 public LOEvents getEvents() {
	        return fEvents;
	    }

}
