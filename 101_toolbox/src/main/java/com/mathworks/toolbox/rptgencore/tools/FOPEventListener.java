/*
 * Forwards each event raised by the FOP formatter to GenerationDisplayClient as a message prefixed
 * with its severity name, translating FOP severities into the display client's numeric priority
 * scale.
 */
package com.mathworks.toolbox.rptgencore.tools;

import com.mathworks.toolbox.rptgencore.GenerationDisplayClient;

import org.apache.fop.events.Event;
import org.apache.fop.events.EventFormatter;
import org.apache.fop.events.EventListener;
import org.apache.fop.events.model.EventSeverity;

public class FOPEventListener implements EventListener {

  /**
   * Priorities on the display client's scale, where a lower number means a more severe message.
   */
  private static final int FATAL_ERROR = 1;
  private static final int ERROR = 2;
  private static final int WARNING = 3;
  private static final int INFO = 4;
  private static final int LOW_LEVEL = 5;
  private static final int ALL = 6;  
  

  public void processEvent(Event event) {
    String msg = EventFormatter.format(event);
    EventSeverity severity = event.getSeverity();
    // INFO is sent at 6, WARN and ERROR both at 5, and FATAL at 1.
    if (severity == EventSeverity.INFO) {
      GenerationDisplayClient.staticAddMessage("INFO: " + msg, ALL);
    } else if (severity == EventSeverity.WARN) {
      GenerationDisplayClient.staticAddMessage("WARN: " + msg, LOW_LEVEL);
    } else if (severity == EventSeverity.ERROR) {
      GenerationDisplayClient.staticAddMessage("ERROR: " + msg, LOW_LEVEL);
    } else if (severity == EventSeverity.FATAL) {
      GenerationDisplayClient.staticAddMessage("FATAL: " + msg, FATAL_ERROR);
    } else {
      assert false;
    }
  }
}
