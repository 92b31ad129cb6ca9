package com.mathworks.toolbox.parallel.hadoop;

import org.apache.hadoop.mapreduce.RecordWriter;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;

/**
 * Output format which erases everything pushed to it.
 *
 * This is needed so that Hadoop knows that the reducer is intended to write no output.
 */
public class MatlabOutputFormat extends FileOutputFormat<Void, Void> {

    /**
     * Assert that no output is required.
     *
     * @param ignore the current task context, which it ignores
     * @return an empty record writer
     */
    public RecordWriter<Void, Void> getRecordWriter(final TaskAttemptContext ignore) {
        // A fresh writer per task. Every record is discarded.
        return new NullRecordWriter();
    }


    /**
     * Empty record writer.
     */
    public static class NullRecordWriter extends RecordWriter<Void, Void> {

        /**
         * On close, do nothing.
         *
         * @param ignore the current task context, which it ignores
         */
        @Override
        public void close(final TaskAttemptContext ignore) { }

        /**
         * On write, do nothing.
         *
         * @param key ignored
         * @param value ignored
         */
        @Override
        public void write(final Void key, final Void value) { }
    }

}
