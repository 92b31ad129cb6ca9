/*
 * Table that carries a replaceable LOEvents object, created for the table itself when the field is
 * initialised.
 */
package com.mathworks.toolbox.matlab.guide.lowidgets;

import com.mathworks.mwt.MWTable;

public class LOTable extends MWTable {
	 private LOEvents fEvents = new LOEvents(this);
		    
		    public LOEvents getEvents() {
		        return fEvents;
		    }
		    
		    /**
		     * The old events are unwired before the new ones are wired; null detaches.
		     */
		    public void setEvents(LOEvents events) {
		        if (fEvents != null) { fEvents.unwireEvents(); }
		        fEvents = events;
		        if (fEvents != null) { fEvents.wireEvents(); }
		    }
}
