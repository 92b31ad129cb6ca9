package com.mathworks.ddux;

import com.mathworks.webservices.udc.model.Event;

import java.util.Date;

/**
 * QueueEntry is the entity that is placed in the processing queue.
 */
class QueueEntry {
  
    private Event eventToSend;
    /**
     * The Date is kept by reference, and the getter returns that same mutable object.
     */
    private Date currentDate;
    
    
    public QueueEntry(Event mts, Date cd) {
	super();
	this.eventToSend = mts;
	this.currentDate = cd;
    }
    
    public Event getEventToSend() {
        return eventToSend;
    }
    public Date getCurentDate() {
        return currentDate;
    }  
}
