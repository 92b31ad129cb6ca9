/*
 * Spark accumulator that combines read-failure summaries. It counts as zero when the summary is
 * empty. Adding or merging replaces the held summary with the result of ReadFailureSummary.merge.
 */
package com.mathworks.toolbox.shared.bigdata.spark;

import com.mathworks.toolbox.shared.bigdata.ReadFailureSummary;
import com.mathworks.toolbox.shared.bigdata.spark.compatibility.AccumulatorInterface;

public class ReadFailureAccumulator implements AccumulatorInterface<ReadFailureSummary, ReadFailureSummary>
{
  private static final long serialVersionUID = 1L;

  ReadFailureAccumulator()
  {
    this.fReadFailureSummary = new ReadFailureSummary();
  }
  
  private ReadFailureAccumulator(ReadFailureSummary summary)
  {
    this.fReadFailureSummary = summary;
  }
  
  public boolean isZero()
  {
    return this.fReadFailureSummary.isEmpty();
  }
  
  public AccumulatorInterface<ReadFailureSummary, ReadFailureSummary> copy()
  {
    // The copy holds the same summary object, not a duplicate.
    return new ReadFailureAccumulator(this.fReadFailureSummary);
  }
  
  public void set(ReadFailureSummary readFailureSummary)
  {
    this.fReadFailureSummary = readFailureSummary;
  }
  
  public void reset()
  {
    this.fReadFailureSummary = new ReadFailureSummary();
  }
  
  public void add(ReadFailureSummary readFailureSummary)
  {
    this.fReadFailureSummary = this.fReadFailureSummary.merge(readFailureSummary);
  }
  
  public void merge(AccumulatorInterface<ReadFailureSummary, ReadFailureSummary> other)
  {
    // other must be a ReadFailureAccumulator; any other implementation fails the cast.
    add(((ReadFailureAccumulator)other).fReadFailureSummary);
  }
  
  public ReadFailureSummary value()
  {
    return this.fReadFailureSummary;
  }
  
  private ReadFailureSummary fReadFailureSummary;
}
