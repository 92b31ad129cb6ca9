/*
 * Holds the outcome of one code generation run: whether it succeeded, the log text and the main
 * HTML value, all fixed at construction.
 */
package com.mathworks.toolbox.coder.plugin;

public class CodeGenResult {
  private boolean fSucceeded;
  private String fLog;
  private String fMainHtml;

  public CodeGenResult(boolean succeeded, String log, String mainHtml)
  {
    fSucceeded = succeeded;
    fLog = log;
    fMainHtml = mainHtml;
  }

    public String getLog()
    {
        return fLog;
    }

    public String getMainHtml()
    {
        return fMainHtml;
    }

  public boolean isSucceeded()
  {
    return fSucceeded;
  }
}
