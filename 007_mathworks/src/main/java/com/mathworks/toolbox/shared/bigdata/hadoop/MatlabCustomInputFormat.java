package com.mathworks.toolbox.shared.bigdata.hadoop;

import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.mapreduce.InputFormat;
import org.apache.hadoop.mapreduce.InputSplit;
import org.apache.hadoop.mapreduce.JobContext;
import org.apache.hadoop.mapreduce.RecordReader;
import org.apache.hadoop.mapreduce.TaskAttemptContext;

/**
 * InputFormat used by MATLAB for Custom tall arrays
 */
public class MatlabCustomInputFormat extends InputFormat<Void, MatlabInputSplit> {
    private static final String CUSTOM_LOCATIONS_PROPERTY_NAME =
            "mathworks.MatlabCustomInputFormat.Locations";
    private static final String CUSTOM_LOCATION_TABLE_PROPERTY_NAME =
            "mathworks.MatlabCustomInputFormat.LocationTable";

    /**
     * Initialise the MapReduce configuration object from a String array of arguments.
     *
     * @param conf The configuration object for MapReduce
     * @param args The arguments, in order:
     *              • split type (ignored)
     *              • base64-encoded location table
     *              • for each split, a comma-separated list of its locations
     */
    public static void initializeFromArgs(Configuration conf, String[] args) {
        // args[0] is skipped, args[1] is the table, and each later entry is one split. For example
        // {"CUSTOM", table, "h1,h2", "h3"} yields two splits, [h1, h2] and [h3].
        final List<String[]> locations = new ArrayList<>(args.length - 1);
        for (int ii = 2; ii < args.length; ++ii) {
            locations.add(args[ii].split(","));
        }
        initialize(conf, locations, args[1]);
    }

    /**
     * Initialise the MapReduce configuration object with the provided locations and location table.
     *
     * @param conf The configuration object for MapReduce
     * @param locations A list containing the locations of each split
     * @param locationTable The serialised location table
     */
    public static void initialize(Configuration conf, List<String[]> locations, byte[] locationTable) {
        // The configuration holds only strings, so the table bytes are stored base64-encoded.
        initialize(conf, locations, SerializationUtils.encodeToString(locationTable));
    }

    /**
     * Initialise the MapReduce configuration object with the provided locations and
     * base64-encoded location table.
     *
     * @param conf The configuration object for MapReduce
     * @param locations A list containing one array per split, with each array containing
     *             the locations associated with that split.
     * @param base64encodedLocationTable String representation of the location table encoded as
     *             a base 64 string.
     */
    public static void initialize(Configuration conf, List<String[]> locations,
                                  String base64encodedLocationTable)
    {
        // Both properties must be set before getSplits runs; tasks later read the table back from
        // the same configuration.
        setLocations(conf, locations);
        setLocationTable(conf, base64encodedLocationTable);
    }

    @Override
    public RecordReader<Void, MatlabInputSplit> createRecordReader(
            InputSplit split,
            TaskAttemptContext context)
    {
        return new MatlabCustomRecordReader();
    }

    @Override
    public List<InputSplit> getSplits(JobContext context) {
        final List<InputSplit> inputSplits = new ArrayList<>();

        final List<String[]> splits = getLocations(context.getConfiguration());
        for (String[] locations : splits) {
            // Split indices start at 1.
            inputSplits.add(new MatlabInputSplit(new CustomSplitInfo(inputSplits.size() + 1, locations)));
        }

        return inputSplits;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private static class MatlabCustomRecordReader extends MatlabRecordReader {
        @Override
        public void initialize(InputSplit inputSplit, TaskAttemptContext taskAttemptContext) {
            // Both casts assume the split was produced by this format's getSplits.
            final MatlabInputSplit matlabInputSplit = (MatlabInputSplit)inputSplit;
            final CustomSplitInfo customSplitInfo = (CustomSplitInfo)matlabInputSplit.getInfo();
            // Splits from getSplits carry no table, so it reaches each task through the
            // configuration instead of through the split itself.
            customSplitInfo.setSerializedLocationTable(getLocationTable(taskAttemptContext.getConfiguration()));

            setInputSplit(matlabInputSplit);
        }
    }

    /**
     * Parses the format written by setLocations: a count followed by that many locations,
     * repeated. For example "2,a,b,1,c" gives [a, b] and [c]. A missing property gives no splits.
     */
    private static List<String[]> getLocations(Configuration conf) {
        final List<String[]> locations = new ArrayList<>();

        final String locationsProperty = conf.get(CUSTOM_LOCATIONS_PROPERTY_NAME, null);
        if (locationsProperty == null) {
            return locations;
        }

        int locationCount = 0; // Number of locations for the current split
        List<String> currentLocations = new ArrayList<>();
        for (String strToken : locationsProperty.split(",")) {
            // A count of zero means the next token is the count for a new split.
            if (locationCount == 0) {
                locationCount = Integer.valueOf(strToken);
            } else {
                currentLocations.add(strToken);
            }

            // Also completes a split whose count is 0 as soon as that count is read, giving it an
            // empty location array.
            if (currentLocations.size() == locationCount) {
                locations.add(currentLocations.toArray(new String[0]));
                locationCount = 0;
                currentLocations.clear();
            }
        }

        // Checked only when assertions are enabled; a truncated final group would otherwise be
        // discarded.
        assert(currentLocations.size() == 0);
        return locations;
    }

    private static void setLocations(Configuration conf, List<String[]> locations) {
        // Unsetting rather than writing an empty string keeps getSplits returning no splits.
        if (locations.isEmpty()) {
            conf.unset(CUSTOM_LOCATIONS_PROPERTY_NAME);
            return;
        }

        final StringBuilder locationsProperty = new StringBuilder();
        // Locations are comma-joined without escaping, so a location containing a comma would
        // shift every later split's parsing.
        for (String[] currentLocations : locations) {
            if (locationsProperty.length() != 0) {
                locationsProperty.append(",");
            }

            locationsProperty.append(currentLocations.length);
            for (String currentLocation : currentLocations) {
                locationsProperty.append(",").append(currentLocation);
            }
        }

        conf.set(CUSTOM_LOCATIONS_PROPERTY_NAME, locationsProperty.toString());
    }

    private static byte[] getLocationTable(Configuration conf) {
        byte[] serializedLocationTable = null;
        // Without the property the table is null, which CustomSplitInfo serializes as length 0.
        String locationTable = conf.get(CUSTOM_LOCATION_TABLE_PROPERTY_NAME, null);
        if (locationTable != null) {
            serializedLocationTable = SerializationUtils.decodeFromString(locationTable);
        }

        return serializedLocationTable;
    }

    private static void setLocationTable(Configuration conf, String base64encodedLocationTable) {
        conf.set(CUSTOM_LOCATION_TABLE_PROPERTY_NAME, base64encodedLocationTable);
    }

}
