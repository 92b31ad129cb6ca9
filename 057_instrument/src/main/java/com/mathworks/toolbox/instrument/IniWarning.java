/*
 * Runnable that issues a MATLAB warning with the given arguments when run, ignoring any exception
 * the call throws.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.jmi.Matlab;

public class IniWarning
  implements Runnable
{
  private Object[] args;
  
  public IniWarning(Object[] args)
  {
    this.args = args;
  }
  
  public void run()
  {
    try
    {
      Matlab.mtFevalConsoleOutput("warning", this.args, 0);
    }
    catch (Exception e)
    {
    }
  }
}
