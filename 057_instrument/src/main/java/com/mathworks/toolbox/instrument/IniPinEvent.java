/*
 * Pin event data: the absolute time, the pin name and the pin value, held in public fields set
 * once by the constructor.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;

public class IniPinEvent extends IniEventDataField
  implements AutoConvertStringToMatlabChar
{
  public double[] AbsTime;
  public String Pin;
  public String PinValue;
  
  public IniPinEvent(double[] absTime, String pin, String pinValue)
  {
    this.AbsTime = absTime;
    this.Pin = pin;
    this.PinValue = pinValue;
  }
}
