/*
 * Event data that carries only the absolute time array, with no other fields.
 */
package com.mathworks.toolbox.instrument;

public class IniStandardEvent extends IniEventDataField
{
  public double[] AbsTime;
  
  public IniStandardEvent(double[] absTime)
  {
    this.AbsTime = absTime;
  }
}
