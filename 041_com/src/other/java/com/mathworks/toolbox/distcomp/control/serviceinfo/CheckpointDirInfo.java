package com.mathworks.toolbox.distcomp.control.serviceinfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public final class CheckpointDirInfo {

    /**
     * Default private constructor. This class should never be instantiated.
     */
    private CheckpointDirInfo() {
    }

    /**
     * Create a list with all LogDirectories that belong to this Service.
     * 
     * @param host
     *            the Host where the service is running, never null.
     * @return the list of LogDirectories.
     */
    public static List<CheckpointDir> getCheckpointDirs(String host) {
	assert host != null : "The hostname must not be null";
	final List<CheckpointDir> inf = new ArrayList<CheckpointDir>();
	// The checkpoint property must be set; new File(null) throws NullPointerException. A missing
	// or unlistable directory yields no checkpoint dirs.
	for (File dir : getServiceFiles()) {
	    try {
		inf.add(new CheckpointDir(dir.getPath()));
	    } catch (InvalidCheckpointDirException e) {
		// not a checkpoint directory, skip it
	    }
	}
	return inf;
    }

    /**
     * Query all Logfiles for a specific MDCS instance and return the last
     * number that is used in the context of a specific prefix.
     * 
     * @param prefix
     *            The prefix that has to occur in a logdirectory to be
     *            considered.
     * @return the last used number in the context of a prefix.
     */
    public static int getLastAssignedNumber(String prefix) {
	final SortedSet<Integer> names = getNumbersOfNamesContaining(prefix);
	// Returns 0 when no name contains the prefix. Names whose number cannot be parsed also count
	// as 0.
	return names.isEmpty() ? 0 : names.last().intValue();
    }

    /**
     * Create a list of Integers that are used as names for Files containing a
     * specific prefix.
     * 
     * @param filter
     *            The string filter used to extract the numbers.
     * @return a List of for the names.
     */
    private static SortedSet<Integer> getNumbersOfNamesContaining(String filter) {
	final SortedSet<Integer> names = new TreeSet<Integer>();
	for (File dir : getServiceFiles()) {
	    final String name = dir.getName();
	    if (name.contains(filter)) {
		// The set drops duplicate numbers and keeps them sorted, so last() is the maximum.
		names.add(extractServiceNumber(filter, name));
	    }
	}
	return names;
    }

    private static int extractServiceNumber(String filter, String name) {
	try{
	    // Example: filter "job" and name "h_job12_x" give pos just after "job", text "12" up to
	    // the next '_', and 12. With no '_' after it, substring throws and 0 is returned.
	    final int pos = name.indexOf(filter) + filter.length();
	    final String number = name.substring(pos, name.indexOf('_', pos));
	    final int num = Integer.parseInt(number);
	    return num;
	}  catch (Exception e) {
	    return 0;
	}
    }

    /**
     * Query all Service files.
     * 
     * @return an array of all Files in the checkpoint directory.
     */
    private static File[] getServiceFiles(){
	final String checkpointLocation = System.getProperty("com.mathworks.toolbox.distcomp.checkpointdir");
	final File checkpointDir = new File(checkpointLocation);
	final File[] files = checkpointDir.listFiles();
	return files == null ? new File[0] : files;
    }
}
