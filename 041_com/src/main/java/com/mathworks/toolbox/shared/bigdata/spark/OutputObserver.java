/*
 * Sink for values tagged by partition index, with calls to close a partition and to finish; each
 * may throw InterruptedException.
 */
package com.mathworks.toolbox.shared.bigdata.spark;

public abstract interface OutputObserver
{
  public abstract void add(int partitionIndex, Object value)
    throws InterruptedException;
  
  public abstract void markEndOfPartition(int partitionIndex)
    throws InterruptedException;

  public abstract void finish()
    throws InterruptedException;
}
