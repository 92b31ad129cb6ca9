package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.mjs.service.ConfigUtil;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceType;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Class for acquiring information about services which have directories in
 * the checkpoint directory, using information found in the directory names.
 * 
 */
public class CheckpointDirInfo {

    /**
     * Acquires a list of <code>ServiceInfo</code>s about stopped services
     * with the given hostname from information located in the checkpoint
     * folder.
     * 
     * @param hostname The Hostname of the services to get the info about
     * @return the sorted list of service information or an empty vector in
     * the case that there is no data about any service. 
     */
    public static List<ServiceInfo> getStoppedServicesList(String hostname) {
        // Checked only when assertions are enabled.
        assert (hostname != null) : "The hostname must not be null";

        // Get all directories with MJS data from the checkpoint dir.
        Vector<CheckpointDir> cDirs = new Vector<CheckpointDir>();
        // Entries that are not directories, or whose names do not match a known service type, are
        // skipped.
        for (File file : getServiceFiles()) {
            try {
                cDirs.add(new CheckpointDir(file.getPath()));
            } catch (InvalidCheckpointDirException e) {
                // ignore
            }
        }
        
        // fill the list with the serviceInfos of all checkpoint dirs; an info
        // that is already present is not added again
        Vector<ServiceInfo> serviceList = new Vector<ServiceInfo>();
        for(CheckpointDir cDir : cDirs) {
            ServiceInfo newInfo = cDir.createServiceInfo(hostname);

            // An info equal to one already listed is skipped, so each distinct info appears once.
            if (!serviceList.contains(newInfo)) {
                serviceList.add(newInfo);
            }
        }
        // Ordering comes from ServiceInfo's natural order.
        Collections.sort(serviceList);
        
        return serviceList;
    }
    
    /**
     * Find the first available number which is part of the named services found
     * in the checkpoint dir. Numbers are starting from 1, so if there are no
     * named services found at all, the value of 1 would be returned
     * @param baseServiceName the name which the services should have
     * @return the first available number concatenated to a service with
     *         the given base name.
     */
    public static int getFirstAvailableNumber(String baseServiceName) {
    
        SortedSet<Integer> numbers = getNumbersOfNamesContaining(baseServiceName).tailSet(1);
        
        int firstFree = 1;
        
        Iterator<Integer> numIterator = numbers.iterator();
        // Walks the numbers in ascending order and stops at the first gap. For example, {1,2,4}
        // gives 3, {2,3} gives 1, and an empty set gives 1.
        while (numIterator.hasNext() && (firstFree == numIterator.next())) {
            firstFree++;
        }
                
        return firstFree;
    }

    /**
     * Find the highest number which is part of the named services found
     * in the checkpoint dir 
     * @param baseServiceName the name which the services should have
     * @return the last number used for a service with
     *         the given base name, or zero if none are found 
     */
    public static int getLastAssignedNumber(String baseServiceName) {
        SortedSet<Integer> numbers = getNumbersOfNamesContaining(baseServiceName);
        // Returns 0 when no name matched. Otherwise it returns the largest number, which is 0 if
        // every matching name failed to parse.
        if (numbers.size() == 0) {
            return 0;
        } else {
            return numbers.last();
        }
    }

    /**
     * Finds all numbers of the named services which contain the given basename
     * 
     * @param baseServiceName name you find numbers for
     * @return A <code>SortedSet</code> of those services found 
     */
    private static SortedSet<Integer> getNumbersOfNamesContaining(String baseServiceName) {
        // add all numbers
        SortedSet<Integer> numberSortedSet = new TreeSet<Integer>();
        for (File file: getServiceFiles()) {
            String serviceName = file.getName();
            // This is a substring match anywhere in the name, not a prefix match, so a base name
            // of "worker" also matches "myworker".
            if (serviceName.indexOf(baseServiceName) >= 0) {
                // if the servicename contains the basename we add its number to
                // our set
                numberSortedSet.add(extractServiceNumber(baseServiceName, serviceName));
            }
        }
        return numberSortedSet;
    }

    /**
     * Extract the number of the serviceName assuming that it contains the
     * given baseName followed directly by a number and an underscore
     * @param baseName the base name of the service
     * @param serviceName the full name to extract the number from
     * @return the extracted number, or 0 if none could be extracted
     */
    private static int extractServiceNumber(String baseName, String serviceName) {
        try {
            // expect a number after the name. Use hard coded checkpoint name
            // semantics to find it.
            int start = serviceName.indexOf(baseName) + baseName.length();
            // The number is the text between the end of the first occurrence of baseName and the
            // next underscore. For base "worker", "host_worker12_x" yields "12". With no later
            // underscore, end is -1, substring throws, and 0 is returned.
            int end = serviceName.indexOf("_", start);
            String numberAsString = serviceName.substring(start, end);
            return Integer.parseInt(numberAsString);
        } catch (Exception e) {
            // in case of any exception, just return 0.
            // <code>getFirstAvailableNumber()</code> should still work.
            return 0;
        }
    }

    /**
     * @return all files in the directory given by the system property
     * {@code com.mathworks.toolbox.distcomp.checkpointdir}
     */
    private static File[] getServiceFiles() {
        // The property is read and the directory listed afresh on every call.
        File localDataDir = new File(
                System.getProperty(
                        "com.mathworks.toolbox.distcomp.checkpointdir"));
        File[] files = localDataDir.listFiles();
        return files == null ? new File[0] : files;
    }
    
    /**
     * Data container for information about a checkpoint dir belonging to a service.
     */
    private static class CheckpointDir {
        
        /** The types of services found in the given checkpoint dirs */
        private static ServiceType[] serviceTypesToCheck = ServiceType.values();
        
        /** What is the <em>host</em> of the MDCS installation we've found. */
        private String iMDCSHostname;
        /** What is the name of the service. (Unique in the MDCS installation) */
        private String iServiceName;
        /** The type of service we've found. */
        private ServiceType iServiceType;
        
        /**
         * Construct a checkpointDirInfo- object.
         * @param path the path of the checkpoint dir
         * @throws InvalidCheckpointDirException if the path is not a
         *         checkpoint dir of a known service type
         */
        CheckpointDir(String path) throws InvalidCheckpointDirException {
            File dir = new File(path);
            if (!dir.isDirectory()) {
                throw new InvalidCheckpointDirException("Path '" + path + " is no directory.");
            }
            String name = dir.getName();

            // Name is expected to be of the form <MDCS hostname>_<service name>...
            String[] delimited = name.split("_", 2);
            if (delimited.length != 2) {
                throw new InvalidCheckpointDirException("Cannot split hostname from dir '" + name + "'");
            }
            iMDCSHostname = delimited[0];

            // Walk through all service types we recognize.
            for (ServiceType type : serviceTypesToCheck) {
                String postfix =
                    ConfigUtil.getServicePostfix(type.toString());
                // The service name is everything before the last occurrence of the postfix. The
                // plain postfix is tried before the shared-VM postfix.
                int index = delimited[1].lastIndexOf(postfix);
                if (index >= 0) {
                    iServiceName = delimited[1].substring(0, index);
                    iServiceType = type;
                    break;
                }
                String sharedVMPostfix =
                    ConfigUtil.getServiceSharedVMPostfix(type.toString());
                index = delimited[1].lastIndexOf(sharedVMPostfix);
                if (index >= 0) {
                    iServiceName = delimited[1].substring(0, index);
                    iServiceType = type;
                    break;
                }
            }
            // iServiceType stays null only when no type's postfix was found.
            if (iServiceType == null) {
                throw new InvalidCheckpointDirException("Dir '" + name +
                        "' does not belong to a service of " +
                        "checked types.");
            }
        }
        
        /**
         * Constructs a <code>ServiceInfo</code>-object for a stopped
         * instance of the service type hold in this object.
         * 
         * @param hostname Hostname of the machine the service resides on
         * @return a <code>ServiceInfo</code> object holding stopped service
         * information, or null for other service types
         */
        public ServiceInfo createServiceInfo(String hostname) {
            Host host = new Host(hostname, iMDCSHostname);
            
            // Remains null for any service type other than the three handled below. For PHOENIX
            // the service name is not used.
            ServiceInfo serviceInfo = null;
            if (iServiceType == ServiceType.JOBMANAGER) {
                 serviceInfo =
                    new JobManagerServiceInfo(iServiceName, host);
            } else if (iServiceType == ServiceType.WORKER) {
                 serviceInfo =
                    new WorkerServiceInfo(iServiceName, host);
            } else if (iServiceType == ServiceType.PHOENIX) {
                serviceInfo =
                    MDCSServiceInfo.createStoppedInfo(host);
            }
            
            return serviceInfo;
        }
    }
    
    /**
     * Exception indicating that the found directory is no valid
     * checkpoint dir following the directory naming schema for jobmanagers,
     * workers and hosts
     */
    private static class InvalidCheckpointDirException extends Exception {
        
        /**
         * Constructor containing a message describing the cause of the exception.
         * @param message the detail message
         */
        InvalidCheckpointDirException(String message) {
            super(message);
        }
    }
}
