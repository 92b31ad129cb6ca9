/*
 * Contract for building MATLAB-backed iterators from a worker, a function object, several input
 * iterators and extra inputs, with read failures reported through an accumulator; initialize
 * receives the Hadoop configuration.
 */
package com.mathworks.toolbox.shared.bigdata.spark;

import com.mathworks.toolbox.shared.bigdata.ReadFailureSummary;
import com.mathworks.toolbox.shared.bigdata.spark.compatibility.AccumulatorAdaptor;

import java.util.Iterator;
import java.util.List;

import org.apache.hadoop.conf.Configuration;

import scala.Tuple2;

public abstract interface MatlabIteratorFactory
{
  public abstract void initialize(Configuration configuration);
  
  public abstract MatlabIterator<Object> createMatlabIterator(MatlabWorker worker, Object function, List<Iterator<Object>> inputIterators, List<Object> additionalInputs, AccumulatorAdaptor<ReadFailureSummary, ReadFailureSummary> readFailureAccumulator) throws InterruptedException;
  
  /**
   * Takes the same inputs as createMatlabIterator, but yields its results as pairs keyed by an
   * Integer.
   */
  public abstract MatlabIterator<Tuple2<Integer, Object>> createMatlabIteratorToPair(MatlabWorker worker, Object function, List<Iterator<Object>> inputIterators, List<Object> additionalInputs, AccumulatorAdaptor<ReadFailureSummary, ReadFailureSummary> readFailureAccumulator) throws InterruptedException;
}
