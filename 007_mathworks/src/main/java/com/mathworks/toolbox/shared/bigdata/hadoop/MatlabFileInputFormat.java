package com.mathworks.toolbox.shared.bigdata.hadoop;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.mapreduce.InputFormat;
import org.apache.hadoop.mapreduce.InputSplit;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.JobContext;
import org.apache.hadoop.mapreduce.RecordReader;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.input.FileSplit;

/**
 * InputFormat used by MATLAB for file-based tall arrays.
 */
public class MatlabFileInputFormat extends InputFormat<Void, MatlabInputSplit> {
    private static final String ISFULLFILE_PROPERTY_NAME = "mathworks.MatlabFileInputFormat.IsFullFile";
    private static final boolean ISFULLFILE_DEFAULT_VALUE = false;

    /**
     * Initialise from a String array of arguments. The array has one extra leading
     * parameter, namely SplitType, which is ignored.
     *
     * @param   conf    MapReduce configuration object.
     * @param   args    Arguments in order i.e. args[0] is metadata and ignored in this method; args[1] is isFullFile and followed by a variable
     *                  length array of filesLocation
     *
     * @throws  IOException          If an I/O error occurs.
     * @throws  URISyntaxException   If a URI is invalid.
     */
    public static void initializeFromArgs(Configuration conf, String[] args) throws IOException,
                                                                                    URISyntaxException
    {
        // Only "true", ignoring case, gives true; any other value means files may be split.
        boolean isFullFile = Boolean.valueOf(args[1]);
        // Every argument after args[1] is a file IRI; with only two arguments no paths are added.
        List<String> filesLocation = Arrays.asList(Arrays.copyOfRange(args, 2, args.length));
        initialize(conf, filesLocation, isFullFile);
    }

    /**
     * Initialise the MapReduce configuration object with the provided IRIs.
     *
     * @param   conf            MapReduce configuration object.
     * @param   filesLocation   IRIs associated with individual files to be read.
     * @param   isFullFile      Set to true if the files must not be split
     *
     * @throws  IOException         If an I/O error occurs.
     * @throws  URISyntaxException  If a URI is invalid.
     */
    public static void initialize(
            Configuration conf,
            List<String> filesLocation,
            boolean isFullFile)
            throws IOException, URISyntaxException
    {
        setIsFullFile(conf, isFullFile);

        // The Job works on its own copy of conf, so the input paths it adds must be copied back
        // below.
        final Job job = Job.getInstance(conf);
        for(String filePathString: filesLocation){
            // Each string is parsed as a URI first, so a malformed IRI throws URISyntaxException.
            FileInputFormat.addInputPath(job, new Path(new URI(filePathString)));
        }
        // Propagate any values set in "job" above to the configuration object.
        for (final Map.Entry<String, String> entry : job.getConfiguration()) {
            conf.set(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public RecordReader<Void, MatlabInputSplit> createRecordReader(
            InputSplit split,
            TaskAttemptContext context)
    {
        return new MatlabFileRecordReader();
    }

    @Override
    public List<InputSplit> getSplits(JobContext context) throws IOException {
        final boolean isFullFile = getIsFullFile(context.getConfiguration());

        // Used only to compute file splits with Hadoop's logic; its record reader is never
        // requested.
        final FileInputFormat<Void, Void> fileInputFormat = new FileInputFormat<Void, Void>() {
            @Override
            public RecordReader<Void, Void> createRecordReader(InputSplit split, TaskAttemptContext context) {
                // Not used.
                return null;
            }

            @Override
            protected boolean isSplitable(JobContext context, Path filename) {
                // When whole files are required, each file becomes exactly one split.
                return !isFullFile;
            }
        };

        List<InputSplit> splits = fileInputFormat.getSplits(context);
        List<InputSplit> matlabSplits = new ArrayList<>(splits.size());

        for (InputSplit inputSplit : splits) {
            // The cast holds because FileInputFormat produces FileSplit instances.
            final FileSplit fileSplit = (FileSplit)inputSplit;
            final FileSplitInfo fileSplitInfo = new FileSplitInfo(
                    fileSplit.getPath().toUri().toString(),
                    fileSplit.getStart(),
                    fileSplit.getLength(),
                    fileSplit.getLocations()
            );

            matlabSplits.add(new MatlabInputSplit(fileSplitInfo));
        }

        return matlabSplits;
    }

    /**
     * Get whether files are read whole
     * @param conf MapReduce configuration object
     * @return True if files are read whole, otherwise false
     */
    private static boolean getIsFullFile(Configuration conf) {
        return conf.getBoolean(ISFULLFILE_PROPERTY_NAME, ISFULLFILE_DEFAULT_VALUE);
    }

    /**
     * Set whether files are read whole in the MapReduce configuration object
     * @param conf MapReduce configuration object
     * @param isFullFile Indicate if the underlying files are read whole
     */
    private static void setIsFullFile(Configuration conf, boolean isFullFile) {
        conf.setBoolean(ISFULLFILE_PROPERTY_NAME, isFullFile);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    public static class MatlabFileRecordReader extends MatlabRecordReader {
        @Override
        public void initialize(InputSplit inputSplit, TaskAttemptContext taskAttemptContext) {
            // The cast assumes the split came from this format's getSplits.
            setInputSplit((MatlabInputSplit)inputSplit);
        }
    }
}
