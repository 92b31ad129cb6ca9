/*
 * Error event data: the absolute time array plus a message, held in public fields set by the
 * constructor.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;

public class IniErrorEvent extends IniEventDataField
  implements AutoConvertStringToMatlabChar
{
  public double[] AbsTime;
  public String Message;
  
  public IniErrorEvent(double[] absTime, String message)
  {
    this.AbsTime = absTime;
    this.Message = message;
  }
}
