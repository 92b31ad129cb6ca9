package com.mathworks.toolbox.shared.bigdata.hadoop;

import java.io.IOException;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.mapreduce.InputFormat;
import org.apache.hadoop.mapreduce.InputSplit;
import org.apache.hadoop.mapreduce.JobContext;
import org.apache.hadoop.mapreduce.RecordReader;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;

/**
 * Input Format for MATLAB
 */
public class MatlabInputFormat extends InputFormat<Void, InputSplit> {
    
    private static final String INPUTSPLITTYPE_PROPERTY_NAME = "mathworks.InputSplitType";    
    private static final String INPUTSPLITTYPE_DEFAULT_VALUE = "FILE";
    
    /**
     * Defines the types of supported InputSplits
     */
    public static enum InputSplitType{
        FILE, FULLFILE;
    }
    
    /**
     * Helper method to enable retrieval of this property from
     * the configuration
     * @param conf The given configuration
     * @return The InputSplit Type defined in the configuration
     */
    public static InputSplitType getInputSplitType(Configuration conf){
        String prop = conf.get(INPUTSPLITTYPE_PROPERTY_NAME, INPUTSPLITTYPE_DEFAULT_VALUE);
        // A missing property falls back to FILE; any other text must match a constant name
        // exactly, or valueOf throws IllegalArgumentException.
        return InputSplitType.valueOf(prop);
    }
    
    /**
     * A custom record reader which will returns the
     * InputSplit passed in the initialise method as 
     * it's current value. 
     * 
     * This allows us to read directly from our InputSplit
     */
    public static class InputSplitRecordReader extends RecordReader<Void,InputSplit>{
        private boolean fHasNextBeenCalled = false;
        private InputSplit fInputSplit = null;
        
        @Override
        public void close() throws IOException {
            fInputSplit = null;
        }

        @Override
        public Void getCurrentKey() {
            return null;
        }

        @Override
        public InputSplit getCurrentValue(){
            // Stays null until nextKeyValue has been called.
            return fHasNextBeenCalled ? fInputSplit : null;
        }

        @Override
        public float getProgress() throws IOException, InterruptedException {
            return fHasNextBeenCalled ? 1f : 0f;
        }

        @Override
        public void initialize(InputSplit split, TaskAttemptContext context) {
            
            //We initialise this to true if we have null input split - this tells
            //next key value that there is no current value so theres no more data
            fHasNextBeenCalled = (split == null);
            fInputSplit = split;
        }

        @Override
        public boolean nextKeyValue() {
            // Yields the split exactly once: the first call returns true, and any later call
            // clears the split and returns false, so each map task gets a single record.
            boolean wasValueReturned = fHasNextBeenCalled;
            fInputSplit = wasValueReturned ? null : fInputSplit;
            fHasNextBeenCalled = true;
            return !wasValueReturned;
        }        
    }
    
        @Override
	public RecordReader<Void, InputSplit> createRecordReader(InputSplit split, TaskAttemptContext context){
		// A new reader is created per split because it keeps per-split state.
		return new InputSplitRecordReader();
	}

	@Override
	public List<InputSplit> getSplits(JobContext job) throws IOException, InterruptedException {
	    switch(getInputSplitType(job.getConfiguration())){
	        // FILE lets FileInputFormat cut each file into several splits, while FULLFILE keeps
	        // every file whole in one split.
	        case FILE: return getFileSplits(job, true);
	        case FULLFILE: return getFileSplits(job, false);
	        default: throw new IllegalStateException();
	    }
	}

    private List<InputSplit> getFileSplits(JobContext job, final boolean isSplitable) throws IOException, InterruptedException {
        // This FileInputFormat only computes splits from the job's input paths; its record reader
        // is never asked for, so it returns null.
        return new FileInputFormat<Void, Void>() {
            @Override
            protected boolean isSplitable(JobContext context, Path filename) { 
                return isSplitable; 
            }

            @Override
            public RecordReader<Void, Void> createRecordReader(InputSplit split, TaskAttemptContext context) {
                return null;
            }
	}.getSplits(job);
    }
}
