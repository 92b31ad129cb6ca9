/*
 * Runs one instrument action callback in MATLAB. It is a Runnable built with an instrument, an
 * action index and an event struct. run does nothing if the instrument's enabledCallbacks entry
 * for that index is nonzero; otherwise it passes the event type name, instrument and struct to
 * "instrcb". If that call throws, run sets the entry to 1 so later runs of the same action return
 * early, and issues a MATLAB warning.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.jmi.Matlab;

public class ActionQueue implements Runnable
{
	  private static final int BREAK_INTERRUPT_ACTION = 0;
	 
	  private static final int BYTES_AVAILABLE_ACTION = 1;
	 
	  private static final int ERROR_ACTION = 2;
	 
	  private static final int INTERRUPT_ACTION = 3;
	 
	  private static final int OUTPUT_EMPTY_ACTION = 4;
	 
	  private static final int PINSTATUS_ACTION = 5;
	 
	  private static final int TIMER_ACTION = 6;
	 
	  private static final int TRIGGER_ACTION = 7;
	 
	  /**
	   * Indexed by the action constants above, so the order must match them: index 3 gives
	   * "InterruptAction".
	   */
	  private static final String[] EVENTTYPES = { "BreakInterruptAction", "BytesAvailableAction", "ErrorAction", "InterruptAction", "OutputEmptyAction", "PinStatusAction", "TimerAction", "TriggerAction" };
	  /**
	   * Static, so every ActionQueue shares this one array; run overwrites all three slots just
	   * before each call.
	   */
	  private static Object[] args = new Object[3];
	  private Instrument object;
	  private int actionType;
	  private Object eventStruct;
	  
public ActionQueue(Instrument object, int actionType, Object eventStruct)
  {
    this.object = object;
    this.actionType = actionType;
    this.eventStruct = eventStruct;
  }
  
  public void run()
  {
    try
    {
      // A nonzero entry marks the action as disabled; the catch below sets it to 1.
      if (this.object.enabledCallbacks[this.actionType] != 0) {
        return;
      }
      args[0] = EVENTTYPES[this.actionType];
      args[1] = this.object;
      args[2] = this.eventStruct;
      Matlab.mtFevalConsoleOutput("instrcb", args, 0);
    }
    catch (Exception e)
    {
      // The callback failed: disable it and tell the user how to re-enable it.
      this.object.enabledCallbacks[this.actionType] = 1;
      String eventType = EVENTTYPES[this.actionType];
      Object[] warningArgs = new Object[1];
      warningArgs[0] = new StringBuffer().append("The ").append(eventType).append(" is being disabled. To enable the action property").append(Instrument.LINESEP).append("either connect to the hardware with FOPEN or ").append("set the ").append(eventType).append(" property.").append(Instrument.LINESEP).toString();
      try
      {
        Matlab.mtFevalConsoleOutput("warning", warningArgs, 0);
      }
      catch (Exception e1) {}
    }
  }
}
