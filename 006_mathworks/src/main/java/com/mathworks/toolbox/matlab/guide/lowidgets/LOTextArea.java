/*
 * Text area with both scroll styles set to 1 and a replaceable LOEvents object.
 */
package com.mathworks.toolbox.matlab.guide.lowidgets;

import com.mathworks.mwt.MWTextArea;

public class LOTextArea extends MWTextArea {
	 private LOEvents fEvents;
	 
	 public LOTextArea(String text) {
	        super(text);
	        setHScrollStyle(1);
	        setVScrollStyle(1);
	        fEvents = new LOEvents(this);
	    }
	 
	 /**
	  * Unwires the current events before wiring the replacement; passing null leaves no events
	  * attached.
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
