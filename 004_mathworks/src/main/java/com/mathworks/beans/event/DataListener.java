package com.mathworks.beans.event;

import java.util.EventListener;

/**
 *  An <code>Event</code> "listener" which receives a
 *  <code>DataEvent</code> when the <i>data</i> changes.
 *
 *@see DataEvent
 */
public interface DataListener extends EventListener
{
    /**
     *  This method gets called when the <i>data</i> changes
     *  (a <code>DataEvent</code> specifies a new <code>double</code> value).
     *
     *@param event  a <code>DataEvent</code> object.
     */
    void dataChanged(DataEvent event);
}
