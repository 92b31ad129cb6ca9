/*
 * Holds the four parts of a task attempt identifier and converts them to and from an
 * underscore-joined string. toString writes the attempt first and the job last, and forName reads
 * the tokens in that same order.
 */
package com.mathworks.toolbox.parallel.mapreduce;

public class HadoopTaskAttemptID {


	public enum TaskType { MAP, REDUCE }


	private final int fJobID;
	private final TaskType fTaskType;
	private final int fTaskID;
	private final int fHadoopTaskAttemptID;


	public HadoopTaskAttemptID(
		final int jobID,
		final TaskType taskType,
		final int taskID,
		final int taskAttemptID)
	{
		fJobID = jobID;
		fTaskType = taskType;
		fTaskID = taskID;
		fHadoopTaskAttemptID = taskAttemptID;
	}


	public static HadoopTaskAttemptID forName(String name) {
		// For example, job 7, MAP, task 3, attempt 0 prints as task_0_3_MAP_7 and splits into five
		// tokens. The type token must match an enum name exactly, and a non-numeric token throws
		// NumberFormatException.
		String[] tokens = name.split("_");
		assert tokens.length == 5;
		assert tokens[0].equals("task");
		return new HadoopTaskAttemptID(
			Integer.valueOf(tokens[4]),
			TaskType.valueOf(tokens[3]),
			Integer.valueOf(tokens[2]),
			Integer.valueOf(tokens[1]));
	}


	/**
	 * @return the jobID
	 */
	public int getJobID() {
		return fJobID;
	}


	/**
	 * @return the taskType
	 */
	public TaskType getTaskType() {
		return fTaskType;
	}


	/**
	 * @return the taskID
	 */
	public int getTaskID() {
		return fTaskID;
	}


	/**
	 * @return the taskAttemptID
	 */
	public int getTaskAttemptID() {
		return fHadoopTaskAttemptID;
	}


	@Override
	public String toString() {
		return "task_" + fHadoopTaskAttemptID + "_" + fTaskID + "_" + fTaskType.toString() + "_" +
			fJobID;
	}


}
