/*
 * Runs a test that builds an XResult, sets its Z1 to null and marks it successful, recording any
 * exception as a failure instead.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

class X extends RunnableTest
{
  public X(Y1Type y1)
  {
    super();
    fY1 = y1;
  }
  
  private Y1Type fY1 = null;
  
  protected XResult createResult()
  {
    return new XResult();
  }

  protected void run()
  {
    XResult result = this.createResult();
    try
    {
        result.setZ1(null);
        result.setSuccess();
    }
    catch (Exception e)
    {
      result.setFailure(e);
    }
    finally
    {
      // Runs in finally, so the result is stored whether the steps succeed or throw.
      this.setResult(result); 
    }
  }
}
