package com.mathworks.toolbox.parallel.hadoop;

import java.io.IOException;
import java.util.List;

import org.apache.hadoop.mapreduce.InputFormat;
import org.apache.hadoop.mapreduce.InputSplit;
import org.apache.hadoop.mapreduce.JobContext;
import org.apache.hadoop.mapreduce.RecordReader;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;

/**
 * The MatlabInputFormat provides a client-side Java implementation of getSplits.
 */
public class MatlabInputFormat extends InputFormat<Void,InputSplit> {

    /**
     * Creates the input split record reader. There is no key, and the
     * input split itself is the single value.
     */
    @Override
    public RecordReader<Void,InputSplit> createRecordReader(InputSplit split, TaskAttemptContext context) {
        // Each split gets a fresh reader, and the split is supplied later through initialize.
        return new InputSplitRecordReader();
    }

    /**
     * Gets the input splits for the configured input split type.
     */
    @Override
    public List<InputSplit> getSplits(JobContext context) throws IOException, InterruptedException {

        final MatlabConfiguration mathworksConf = new MatlabConfiguration(context.getConfiguration());
        switch (mathworksConf.getInputSplitType()) {
            case FILE:
                return getFileSplits(mathworksConf, context);
            default:
                // Unreachable while FILE is the only type. It guards against new enum values added
                // without a case here.
                throw new IllegalStateException();
        }
    }

    private List<InputSplit> getFileSplits(MatlabConfiguration mathworksConf,
                                           final JobContext context) throws IOException,
            InterruptedException {

        // FileInputFormat is abstract, and this subclass exists only to reuse its getSplits. Its
        // record reader is never requested.
        final FileInputFormat<Void, Void> fileInputFormat = new FileInputFormat<Void, Void>() {
            @Override
            public RecordReader<Void,Void> createRecordReader(InputSplit split, TaskAttemptContext context) {
                // Never used. Anything will do.
                return null;
            }
        };

        // Compute the file splits with the standard FileInputFormat logic.
        return fileInputFormat.getSplits(context);
    }

    /**
     * InputSplitRecordReader provides the key-value records handled by the Java Mapper wrapper.
     */
    public static class InputSplitRecordReader extends RecordReader<Void,InputSplit> {

        /**
         * Whether nextKeyValue has been called, and the input split that this record reader returns
         */
        private boolean fHasNextBeenCalled = false;
        private InputSplit fInputSplit = null;

        /**
         * Closes the record reader, releasing the input split.
         */
        @Override
        public void close() throws IOException {
            fInputSplit = null;
        }

        /**
         * Gets the current key, which is always null because we don't use it.
         */
        @Override
        public Void getCurrentKey() {
            return null;
        }

        /**
         * Gets the current value, which is the input split once nextKeyValue has been called.
         */
        @Override
        public InputSplit getCurrentValue() {
            return fHasNextBeenCalled ? fInputSplit : null;
        }

        /**
         * Gets the progress for this record reader, which is 1 once nextKeyValue has been called and 0 before.
         */
        @Override
        public float getProgress() throws IOException, InterruptedException {
            return fHasNextBeenCalled ? 1.0f : 0.0f;
        }

        /**
         * Initializes the record reader with the input split; a null split yields no records.
         */
        @Override
        public void initialize(final InputSplit inputSplit, TaskAttemptContext context) {
            // A null split is marked as already read, so nextKeyValue returns false straight away
            // and no records are produced.
            fHasNextBeenCalled = (inputSplit == null);
            fInputSplit = inputSplit;
        }

        /**
         * Goes to the next key-value pair, which returns true only the first time.
         */
        @Override
        public boolean nextKeyValue() {
            // The first call returns true and leaves the split readable. Later calls return false
            // and drop the split. For example, after initialize(s): next is true and the value is
            // s; next again is false and the value is null.
            final boolean hasNextBeenCalled = fHasNextBeenCalled;
            fInputSplit = hasNextBeenCalled ? null : fInputSplit;
            fHasNextBeenCalled = true;
            return !hasNextBeenCalled;
        }
    }
}
