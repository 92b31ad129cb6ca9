package com.mathworks.toolbox.matlab.guide.lowidgets;

import com.mathworks.mwt.MWButton;

/**
 * LOButton is simply a subclass of MWButton, adding in an LOEvents
 * instance, in order to provide ways of editing LO events
 */
public class LOButton extends MWButton {

  private LOEvents fEvents;

  public LOButton(String value) {
    super(value);
    fEvents = new LOEvents(this);
  }

  // -----------------------------------------------------------------------
  public LOEvents getEvents() {
    return fEvents;
  }
  public void setEvents(LOEvents events) {
    if(fEvents != null)
        fEvents.unwireEvents();
    fEvents = events;
    if(fEvents != null)
        fEvents.wireEvents();
  }
  // -----------------------------------------------------------------------

}
