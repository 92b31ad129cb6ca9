/*
 * Exception holding its own message. The constructor removes one trailing period, so "Bad value.."
 * is stored as "Bad value.", and getMessage returns that stored text.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.jmi.MatlabErrorException;

public class IniException extends Exception
  implements MatlabErrorException
{
  private String message;
  
  public IniException(String message)
  {
    // Drop a trailing period from the message.
    if (message.endsWith("."))
      this.message = message.substring(0, message.length() - 1);
    else
      this.message = message;
  }
  
  public String getMessage()
  {
    return this.message;
  }
}
