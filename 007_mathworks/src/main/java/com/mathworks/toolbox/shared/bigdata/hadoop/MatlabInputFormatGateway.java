package com.mathworks.toolbox.shared.bigdata.hadoop;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.mapreduce.InputFormat;

public class MatlabInputFormatGateway {

    /**
     * Every SplitType needs an entry here; a missing one makes get return null and the lookups
     * below fail.
     */
    private static final Map<SplitType, InputFormatThunk> sTypes = new HashMap<>();
    static {
        sTypes.put(SplitType.FILE, new FileInputFormatThunk());
        sTypes.put(SplitType.CUSTOM, new CustomInputFormatThunk());
    }

    /**
     * Get the InputFormat class for the split type named in the arguments.
     *
     * @param args Arguments in order i.e. args[0] is file type, and then followed by a variable length array of arguments that can be
     *             processed by the respective InputFormat class
     * @return Class of the InputFormat to be used for the job
     */
    public static Class<? extends InputFormat<Void, MatlabInputSplit>> getInputFormatClass(String[] args) {
        // args[0] must be an exact SplitType constant name, otherwise valueOf throws
        // IllegalArgumentException.
        return sTypes.get(SplitType.valueOf(args[0])).getInputFormatClass();
    }


    /**
     * Initialise the MapReduce configuration object using the InputFormat for the split type named in the arguments.
     *
     * @param conf MapReduce configuration object
     * @param args Arguments in order i.e. args[0] is file type, and then followed by a variable length array of arguments that can be
     *             processed by the respective InputFormat class
     * @throws IOException If an I/O error occurs.
     * @throws URISyntaxException If a URI is invalid.
     */
    public static void initializeHadoop(Configuration conf, String[] args) throws IOException, URISyntaxException {
        // The full array, including args[0], is passed on; each format skips that first entry
        // itself.
        sTypes.get(SplitType.valueOf(args[0])).initializeHadoop(conf, args);
    }

    /**
     * Pairs each format class with its static initializer so both are chosen by split type alone.
     */
    private interface InputFormatThunk {
        Class<? extends InputFormat<Void, MatlabInputSplit>> getInputFormatClass();
        void initializeHadoop(Configuration conf, String[] args) throws IOException, URISyntaxException;
    }

    private static class CustomInputFormatThunk implements InputFormatThunk {
        @Override
        public Class<? extends InputFormat<Void, MatlabInputSplit>> getInputFormatClass() {
            return MatlabCustomInputFormat.class;
        }

        @Override
        public void initializeHadoop(Configuration conf, String[] args) {
            MatlabCustomInputFormat.initializeFromArgs(conf, args);
        }
    }

    private static class FileInputFormatThunk implements InputFormatThunk {

        @Override
        public Class<? extends InputFormat<Void, MatlabInputSplit>> getInputFormatClass() {
            return MatlabFileInputFormat.class;
        }

        @Override
        public void initializeHadoop(Configuration conf, String[] args) throws IOException, URISyntaxException {
            MatlabFileInputFormat.initializeFromArgs(conf, args);
        }
    }

}
