package com.mathworks.toolbox.distcomp.control.serviceinfo;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Allows to retrieve information about dirs beneath the checkpoint folder.
 */
public class CheckpointDirInfo {
    
    /**
     * Returns the list of stopped services.
     * @param hostname
     * @return List<ServiceInfo>
     */
    public static List<ServiceInfo> getStoppedServicesList(String hostname) {
        // Checked only when assertions are enabled.
        assert(hostname != null) : "The hostname must not be null";
        Vector<CheckpointDir> checkpointDirs = new Vector<CheckpointDir>();
        for (File directory: getServiceFiles()) {
            try {
                CheckpointDir info = new CheckpointDir(directory.getPath());
                checkpointDirs.add(info);
            } catch (InvalidCheckpointDirException x) {};
        }
        Vector<ServiceInfo> services = new Vector<ServiceInfo>();
        for (CheckpointDir dir: checkpointDirs) {
            // There could be more than only one directory for one service
            // (e.g. there could be a phoenix dir and a shared vm dir)
            ServiceInfo newServ = dir.createServiceInfo(hostname);
            // Relies on ServiceInfo.equals. An entry equal to one already listed is skipped.
            if (!services.contains(newServ)) {
                services.add(newServ);
            }
        }
        // Sorted by the natural ordering of ServiceInfo.
        Collections.sort(services);
        return services;
    }
    
    /**
     * Gets the lowest available free number in consecutive order, 
     * assuming that other numbers are assigned to names containing
     * the given infix.
     * 
     * For the given infix demo the checkpoint dir
     * {hostname}_service_demo2_shared_vm
     * would match since demo2 contains demo
     * 
     * For the files:
     * host1_JobManager1_shared_vm
     * host2_JobManager2_shared_vm
     * host3_JobManager4_shared_vm
     * 
     * the method would return 3
     * 
     * @param checkpointFilesInfix Infix of the service name
     * @return int 
     */
    public static int getFirstAvailableNumber(String checkpointFilesInfix) {
        // Counts up while the sorted numbers read 1, 2, 3, and so on. {1,2,4} stops at 4 and gives
        // 3, and an empty set gives 1. A 0 from an unparsable name is left out.
        int firstFreeNumber = 1; 
        SortedSet<Integer> usedNumbers = getNumbersOfNamesContaining(
                checkpointFilesInfix).tailSet(1);
        for (Iterator<Integer> iterator = usedNumbers.iterator(); 
                iterator.hasNext() && firstFreeNumber == iterator.next(); ) {
            firstFreeNumber++;
        }
        return firstFreeNumber;
    }
    
    /**
     * Gets the highest number assigned to a service name containing
     * the given infix. 
     * 
     * For the files:
     * host1_JobManager1_shared_vm
     * host2_JobManager2_shared_vm
     * host3_JobManager4_shared_vm
     * 
     * the method would return 4
     * 
     * @param checkpointFilesInfix Infix of the service name
     * @return int 
     */
    public static int getLastAssignedNumber (String checkpointFilesInfix) {
        SortedSet<Integer> numbers = getNumbersOfNamesContaining(
                checkpointFilesInfix);
        // Returns 0 when no name contains the infix.
        return numbers.size() == 0 ? 0 : numbers.last();
    }
    
    /**
     * Returns all numbers used by a service matching the given infix.
     * @param infix Infix of the service name
     * @return SortedSet<Integer>
     */
    private static SortedSet<Integer> getNumbersOfNamesContaining(
            String infix) {
        SortedSet<Integer> allNumbersUsed = new TreeSet<Integer>();
        File checkpointFiles[] = getServiceFiles();
        for (File checkpointFile: checkpointFiles) {
            String checkpointFileName = checkpointFile.getName();
            // A plain substring match: the infix "demo" also matches "demo2" and "demo10".
            if (checkpointFileName.indexOf(infix) >= 0) {
                int used = extractServiceNumber(
                        infix, checkpointFileName);
                // The set removes duplicates, so two directories for one service count once.
                allNumbersUsed.add(used);
            }
        }
        return allNumbersUsed;
    }
    
    /**
     * Extracts the service number from the serviceName.
     * 
     * For the serviceName mdce_sun_JobManager10_shared_vm the method would 
     * return 10 for the infix "JobManager"
     * 
     * @param infix
     * @param serviceDirectoryName
     * @return int
     */
    private static int extractServiceNumber (String infix, 
            String serviceDirectoryName) {
        int newNumber;
        try {
            // The number is the text from the end of the first infix occurrence up to the next
            // underscore, so "mdce_sun_JobManager10_shared_vm" gives "10". Non-digits or a missing
            // underscore give 0.
            int numberPos = serviceDirectoryName.indexOf(infix) + infix.length();
            newNumber = Integer.parseInt((serviceDirectoryName.substring(
                    numberPos, serviceDirectoryName.indexOf("_", numberPos))));
        } catch (Exception x) {
            newNumber = 0;
        }
        return newNumber;
    }
    
    /**
     * Returns the list of files in the service checkpointDir.
     * @return File[]
     */
    private static File[] getServiceFiles() {
        String checkpointDirName = 
            System.getProperty("com.mathworks.toolbox.distcomp.checkpointdir");
        File checkpointDir = new File(checkpointDirName);
        File[] files = checkpointDir.listFiles();
        return files == null ? new File[0] : files;
    }

}
