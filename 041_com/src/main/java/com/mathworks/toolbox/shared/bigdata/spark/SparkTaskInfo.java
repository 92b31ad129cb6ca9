/*
 * Snapshot of the running Spark task's stage, partition, attempt number and task attempt id, read
 * once from TaskContext by get(). If no context can be read, get() logs a warning and returns a
 * placeholder with every id zero and isValid false. Instances are immutable values compared on
 * every field.
 */
package com.mathworks.toolbox.shared.bigdata.spark;

import java.util.Objects;
import java.util.logging.Level;

import org.apache.spark.TaskContext;

public final class SparkTaskInfo
{
  public static SparkTaskInfo get()
  {
    try
    {
        final TaskContext taskContext = TaskContext.get();
        // TaskContext.get() is null outside a running task, so these calls throw and the catch
        // builds the placeholder.
        return new SparkTaskInfo(taskContext.stageId(), taskContext.partitionId(), 
        taskContext.attemptNumber(), taskContext.taskAttemptId());
    }
    catch (Exception e)
    {
        PackageLogger.LOGGER.log(Level.WARNING, "Exception caught while attempting to get the task attempt details.", e);
        return new SparkTaskInfo();
    }
  }
  
  // Placeholder used when no task context is available.
  private SparkTaskInfo()
  {
      this.fStageID = 0;
      this.fPartitionID = 0;
      this.fAttemptNumber = 0;
      this.fTaskAttemptID = 0L;
      this.fIsValid = false;
  }
  
  private SparkTaskInfo(int stageID, int partitionID, int partitionAttemptNumber, long taskAttemptID)
  {
      this.fStageID = stageID;
      this.fPartitionID = partitionID;
      // attemptNumber counts retries of this partition's task from 0, while taskAttemptId is
      // unique across tasks in the Spark context.
      this.fAttemptNumber = partitionAttemptNumber;
      this.fTaskAttemptID = taskAttemptID;
      this.fIsValid = true;
  }
  
  public int getStageID()
  {
    return this.fStageID;
  }
  
  public int getPartitionID()
  {
    return this.fPartitionID;
  }
  
  public int getAttemptNumber()
  {
    return this.fAttemptNumber;
  }
  
  public long getTaskAttemptID()
  {
    return this.fTaskAttemptID;
  }

  public boolean isValid()
  {
    return this.fIsValid;
  }
  
  public boolean equals(Object o)
  {
      if (this == o) {
          return true;
      }
      if ((o == null) || (getClass() != o.getClass())) {
          return false;
      }
      final SparkTaskInfo that = (SparkTaskInfo)o;
      // Validity is compared too, so the placeholder never equals a real task whose ids are all
      // zero.
      return (this.fStageID == that.fStageID) && (this.fPartitionID == that.fPartitionID) && 
              (this.fAttemptNumber == that.fAttemptNumber) && (this.fTaskAttemptID == that.fTaskAttemptID) && 
              (this.fIsValid == that.fIsValid);
  }
  
  public int hashCode()
  {
    // Hashes the same five fields that equals compares, keeping the two consistent.
    return Objects.hash(new Object[] { Integer.valueOf(this.fStageID), Integer.valueOf(this.fPartitionID), Integer.valueOf(this.fAttemptNumber), Long.valueOf(this.fTaskAttemptID), Boolean.valueOf(this.fIsValid) });
  }
  
  public String toString()
  {
    return "SparkTaskInfo{fStageID=" + this.fStageID + ", fPartitionID=" + this.fPartitionID + ", fAttemptNumber=" + this.fAttemptNumber + ", fTaskAttemptID=" + this.fTaskAttemptID + ", fIsValid=" + this.fIsValid + '}';
  }
  
  private final int fStageID;
  private final int fPartitionID;
  private final int fAttemptNumber;
  private final long fTaskAttemptID;
  private final boolean  fIsValid;
}
