/*
 * Supplies a Hadoop output format whose record writer drops every record, while FileOutputFormat
 * still manages the job's output path, which MatlabMapper reads through getOutputPath.
 */
package com.mathworks.toolbox.parallel.hadoop;

import org.apache.hadoop.mapreduce.RecordWriter;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;

public class MatlabOutputFormat extends FileOutputFormat<Void,Void> {

    public RecordWriter<Void, Void> getRecordWriter(TaskAttemptContext job) {
        // A fresh writer for each task attempt; it holds no state.
        return new NullRecordWriter();
    }

    /**
     * A NullRecordWriter is used because no outputs are written from Java.
     */
    public static class NullRecordWriter extends RecordWriter<Void,Void> {

        @Override
        public void close(TaskAttemptContext context) {
            // No-op.
        }

        /**
         * Drops every record, since the real output is written within MATLAB.
         */
        @Override
        public void write(Void key, Void value) {
            // No-op.
        }
    }
}
