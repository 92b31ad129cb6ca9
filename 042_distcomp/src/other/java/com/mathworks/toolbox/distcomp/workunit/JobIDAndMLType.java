/*
 * Pairs a job Uuid with an integer type number as a serializable value with value equality, and
 * groups such pairs by requested type through convertToJobAndTypesArray.
 */
package com.mathworks.toolbox.distcomp.workunit;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

import net.jini.id.Uuid;

/**
 * Class containing a job id and its corresponding type number
 */
public class JobIDAndMLType implements Serializable { 
    private Uuid fJobID = null;
    private int fJobTypeNum = 0;
    
    public JobIDAndMLType(Uuid jobID, int jobTypeNum) {
        fJobID = jobID;
        fJobTypeNum = jobTypeNum;
    }
    
    public Uuid getJobID() {
        return fJobID;
    }
    
    public int getJobType() {
        return fJobTypeNum;
    }
    
    /**
     * Row k of the result holds the jobs filed under jobTypes[k], with the int boxed for the map
     * lookup. A type absent from the map yields an empty row, never null. For example, jobTypes
     * {3, 7} with a map holding only 3 -> [a, b] gives [[a, b], []].
     */
    public static <V extends Collection<JobIDAndMLType>> JobIDAndMLType[][] convertToJobAndTypesArray(final int[] jobTypes, 
                                                                                                   final Map<Integer, V> typesOfJobs) {
        final JobIDAndMLType[][] jobIdAndTypes = new JobIDAndMLType[jobTypes.length][];
        for(int jobTypeKey = 0; jobTypeKey < jobTypes.length; ++jobTypeKey) {                            
            final V jobsOfType = typesOfJobs.get(jobTypes[jobTypeKey]);  
            if(jobsOfType != null) {
                jobIdAndTypes[jobTypeKey] = jobsOfType.toArray(new JobIDAndMLType[jobsOfType.size()]);
            } else {                                
                jobIdAndTypes[jobTypeKey] = new JobIDAndMLType[0];
            }
        }      
        return jobIdAndTypes;
    }
    
    public boolean equals(Object other) {
        if(other != null && other instanceof JobIDAndMLType) {
            final JobIDAndMLType otherType = (JobIDAndMLType) other;
            return this.fJobID.equals(otherType.fJobID)
                    && this.fJobTypeNum == otherType.fJobTypeNum;
        }
        return false;
    }
    
    public int hashCode() {
        // XOR of the type number and the ID's hash, where a null ID contributes 0, so pairs that
        // compare equal always hash alike.
        return fJobTypeNum ^ (fJobID != null ? fJobID.hashCode() : 0);
    }
    
    public String toString() {
        return "JobIDAndMLType{fJobID=" + fJobID + ", fJobTypeNum=" + fJobTypeNum + '}';
    }
}
