/*
 * Trigger event data. The constructor maps a trigger line index to its name, so 0 gives "TTL0" and
 * 8 gives "ECL0". An index outside 0 to 9 throws ArrayIndexOutOfBoundsException.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;

public class IniTriggerEvent extends IniEventDataField
  implements AutoConvertStringToMatlabChar
{
  private static final String[] triggers = { "TTL0", "TTL1", "TTL2", "TTL3", "TTL4", "TTL5", "TTL6", "TTL7", "ECL0", "ECL1" };
  public double[] AbsTime;
  public String TriggerLine;
  
  public IniTriggerEvent(int triggerLine, double[] absTime)
  {
    this.AbsTime = absTime;
    this.TriggerLine = triggers[triggerLine];
  }
}
