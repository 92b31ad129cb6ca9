/*
 * Tags a test run with a random integer hashed from a UUID; equality and hashing both use only
 * that integer.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import java.io.Serializable;
import java.util.UUID;

public class RunIdentifier implements Serializable
{
  private Integer fID;
  public RunIdentifier()
  {
    // Hashing folds the UUID's 128 bits into 32, so two identifiers may collide.
    fID = new Integer(UUID.randomUUID().hashCode()); 
  }
  
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o instanceof RunIdentifier)
    {
      return fID.equals(((RunIdentifier)o).fID);
    }
    return false;
  }
  
  public int hashCode()
  {
    return fID.hashCode();
  }
}
