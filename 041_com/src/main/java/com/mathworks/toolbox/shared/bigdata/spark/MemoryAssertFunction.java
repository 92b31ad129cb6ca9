/*
 * Guards a partition of (Integer, Object) pairs against outgrowing memory. The wrapping iterator
 * adds up the byte length of each value, and once the total passes a limit fixed at construction
 * it throws a MATLAB error naming the data size and the memory needed. The limit is the smaller of
 * a share of driver memory and a share of executor memory. The executor share shrinks when the
 * Spark context has persisted RDDs.
 */
package com.mathworks.toolbox.shared.bigdata.spark;

import com.mathworks.toolbox.shared.bigdata.spark.compatibility.PairFlatMapFunctionInterface;

import java.util.Arrays;
import java.util.Iterator;

import org.apache.hadoop.conf.Configuration;
import org.apache.spark.SparkConf;
import org.apache.spark.api.java.JavaSparkContext;

import scala.Tuple2;
import scala.collection.Map;

class MemoryAssertFunction implements PairFlatMapFunctionInterface<Iterator<Tuple2<Integer, Object>>, Integer, Object>
{
  MemoryAssertFunction(JavaSparkContext sparkContext)
  {
    final SparkConf sparkConf = sparkContext.getConf();
    final Configuration hadoopConf = sparkContext.hadoopConfiguration();
    this.fDriverMemorySize = sparkConf.getSizeAsBytes(DRIVER_MEMORY_SIZE_PROPERTY_NAME, DRIVER_MEMORY_SIZE_DEFAULT_VALUE);
    this.fExecutorMemorySize = sparkConf.getSizeAsBytes(EXECUTOR_MEMORY_SIZE_PROPERTY_NAME, EXECUTOR_MEMORY_SIZE_DEFAULT_VALUE);

    double executorMemoryStorageFraction = 0.0;
    final boolean adjustMemoryLimitForCache = hadoopConf.getBoolean(ADJUST_MEMORY_LIMIT_FOR_CACHE_PROPERTY_NAME, ADJUST_MEMORY_LIMIT_FOR_CACHE_DEFAULT_VALUE);
    // The storage fraction is taken out of the executor share only when cached RDDs exist;
    // otherwise the whole executor ratio applies.
    if (adjustMemoryLimitForCache && hasCacheEntries(sparkContext)) {
      executorMemoryStorageFraction = sparkConf.getDouble(EXECUTOR_MEMORY_STORAGE_FRACTION_PROPERTY_NAME, EXECUTOR_MEMORY_STORAGE_FRACTION_DEFAULT_VALUE);
    }
    this.fDriverMemoryRatio = hadoopConf.getDouble(DRIVER_MEMORY_RATIO_PROPERTY_NAME, DRIVER_MEMORY_RATIO_DEFAULT_VALUE);
    this.fExecutorMemoryRatio = (1.0D - executorMemoryStorageFraction) * hadoopConf.getDouble(EXECUTOR_MEMORY_RATIO_PROPERTY_NAME, EXECUTOR_MEMORY_RATIO_DEFAULT_VALUE);

    // With defaults and no cache, the limit is min(0.5 x 1073741824, 1073741824 / 6) =
    // min(536870912, 178956970) = 178956970 bytes, about 170m. With cache entries the executor
    // ratio halves to 1/12, giving 89478485 bytes.
    this.fMemoryLimit = Math.min((long) (this.fDriverMemoryRatio * this.fDriverMemorySize),
      (long) (this.fExecutorMemoryRatio * this.fExecutorMemorySize));
  }
  
  public Iterator<Tuple2<Integer, Object>> wrappedCall(final Iterator<Tuple2<Integer, Object>> iterator)
  {
      return new Iterator<Tuple2<Integer, Object>>()
    {
      private long fDataSize = 0L;
      
      public boolean hasNext()
      {
          return iterator.hasNext();
      }
      
      public Tuple2<Integer, Object> next()
      {
          final Tuple2<Integer, Object> nextValue = (Tuple2) iterator.next();
          addToSize(nextValue._2);
          // The check runs after the size is added, so the element that crosses the limit is never
          // returned.
          if (this.fDataSize > MemoryAssertFunction.this.fMemoryLimit) {
              issueOutOfMemoryError();
          }
          return nextValue;
      }
      
      public void remove()
      {
          iterator.remove();
      }
      
      private void issueOutOfMemoryError()
      {
          // Drains the rest of the partition only to measure it, so the reported size covers the
          // whole partition.
          while (iterator.hasNext())
          {
            final Tuple2<Integer, Object> nextValue = (Tuple2)iterator.next();
              addToSize(nextValue._2);
          }
        // The arguments are the identifier, the data size, driver memory, the driver memory that
        // would fit the data (size / driver ratio), executor memory, and the executor memory that
        // would fit (size / executor ratio). For example, 200m of data needs 400m of driver memory
        // at ratio 0.5.
        throw MatlabErrorException.createFromMessageArguments(OUT_OF_MEMORY_IDENTIFIER, 
          Arrays.asList(OUT_OF_MEMORY_IDENTIFIER, toMbSizeString(this.fDataSize), 
          toMbSizeString(MemoryAssertFunction.this.fDriverMemorySize), toMbSizeString((long)(this.fDataSize / MemoryAssertFunction.this.fDriverMemoryRatio)), toMbSizeString(MemoryAssertFunction.this.fExecutorMemorySize), 
          toMbSizeString((long)(this.fDataSize / MemoryAssertFunction.this.fExecutorMemoryRatio))));
      }
      
      private void addToSize(Object obj)
      {
          // Values may be wrapped in SerializedMatlabArray, in which case their byte data is
          // counted; anything else must already be a byte array.
          if ((obj instanceof SerializedMatlabArray)) {
              obj = ((SerializedMatlabArray)obj).getData();
          }
          assert ((obj instanceof byte[]));
        this.fDataSize += ((byte[])obj).length;
      }
    };
  }
  
  /**
   * Gives whole mebibytes, rounded down, with a trailing m: 1572864 bytes gives 1m.
   */
  private static String toMbSizeString(long sz)
  {
      return Long.toString(sz / 1024L / 1024L) + "m";
  }
  
  private static boolean hasCacheEntries(JavaSparkContext sparkContext)
  {
      // Any RDD persisted anywhere in the context counts.
      final Map<?, ?> cachedRdds = JavaSparkContext.toSparkContext(sparkContext).getPersistentRDDs();
      return cachedRdds.nonEmpty();
  }
  
  private final long fDriverMemorySize;
  private final double fDriverMemoryRatio;
  private final long fExecutorMemorySize;
  private final double fExecutorMemoryRatio;
  private final long fMemoryLimit;
  private static final String DRIVER_MEMORY_RATIO_PROPERTY_NAME = "mathworks.DriverMemoryRatio";
  private static final double DRIVER_MEMORY_RATIO_DEFAULT_VALUE = 0.5D;
  private static final String EXECUTOR_MEMORY_RATIO_PROPERTY_NAME = "mathworks.ExecutorMemoryRatio";
  private static final double EXECUTOR_MEMORY_RATIO_DEFAULT_VALUE = 0.16666666666666666D;
  private static final String ADJUST_MEMORY_LIMIT_FOR_CACHE_PROPERTY_NAME = "mathworks.AdjustMemoryLimitForCache";
  private static final boolean ADJUST_MEMORY_LIMIT_FOR_CACHE_DEFAULT_VALUE = true;
  private static final String DRIVER_MEMORY_SIZE_PROPERTY_NAME = "spark.driver.memory";
  private static final String DRIVER_MEMORY_SIZE_DEFAULT_VALUE = "1g";
  private static final String EXECUTOR_MEMORY_SIZE_PROPERTY_NAME = "spark.executor.memory";
  private static final String EXECUTOR_MEMORY_SIZE_DEFAULT_VALUE = "1g";
  private static final String EXECUTOR_MEMORY_STORAGE_FRACTION_PROPERTY_NAME = "spark.memory.storageFraction";
  private static final double EXECUTOR_MEMORY_STORAGE_FRACTION_DEFAULT_VALUE = 0.5D;
  private static final String OUT_OF_MEMORY_IDENTIFIER = "MATLAB:bigdata:executor:SparkGatherOutOfMemory";
}
