/*
 * Pairs an event type string with a data object. Each constructor picks the data subclass by its
 * parameters: time alone gives standard data, a message gives error data, pin and value give pin
 * data, and a leading int trigger line gives trigger data.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;

public class IniEvent
  implements AutoConvertStringToMatlabChar
{
  public String Type;
  public IniEventDataField Data;
  
  public IniEvent(String type, double[] absTime)
  {
    this.Type = type;
    this.Data = new IniStandardEvent(absTime);
  }
  
  public IniEvent(String type, double[] absTime, String message)
  {
    this.Type = type;
    this.Data = new IniErrorEvent(absTime, message);
  }
  
  public IniEvent(String type, double[] absTime, String pin, String pinValue)
  {
    this.Type = type;
    this.Data = new IniPinEvent(absTime, pin, pinValue);
  }
  
  public IniEvent(String type, int triggerLine, double[] absTime)
  {
    this.Type = type;
    this.Data = new IniTriggerEvent(triggerLine, absTime);
  }
}
