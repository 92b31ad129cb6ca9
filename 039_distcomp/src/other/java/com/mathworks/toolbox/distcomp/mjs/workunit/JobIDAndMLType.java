package com.mathworks.toolbox.distcomp.mjs.workunit;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

import net.jini.id.Uuid;

/**
 * Pairs a job ID with its MATLAB job type.
 */
public class JobIDAndMLType implements Serializable {

    /** Serialization ID */
    private static final long serialVersionUID = -2871066725511002514L;

    /** Job ID */
    private Uuid fJobID;
    
    /** Job MATLAB type */
    private int fJobTypeNum;
    
    public JobIDAndMLType(final Uuid jobID, final int jobTypeNum){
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
     * Looks up each type number in the map and returns the jobs found for it,
     * or an empty array where the map has no entry.
     */
    public static <V extends Collection<JobIDAndMLType>> JobIDAndMLType[][]
        convertToJobAndTypesArray(final int[] typeNums,
                                  final Map<Integer, V> typeMap) {
        // One row per entry of typeNums, in the same order; a repeated type number yields a
        // repeated row. For example, typeNums {2, 5} with a map that holds only 2 gives {jobs of
        // 2, empty}.
        final JobIDAndMLType[][] types =
                new JobIDAndMLType[typeNums.length][];
        
        int i = 0;
        for (int typeInt : typeNums) {
            // The int is boxed to an Integer for the map lookup.
            final Collection<JobIDAndMLType> jobs = typeMap.get(typeInt);
            
            if (jobs != null) {
                // convert jobs to a JobIDAndType array
                types[i++] = jobs.toArray(new JobIDAndMLType[jobs.size()]);
            } else {
                // Types missing from the map get an empty array, never null, so callers can
                // iterate every row.
                types[i++] = new JobIDAndMLType[0];
            }
        }
        
        return types;
    }
    
    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof JobIDAndMLType)) {
            return false;
        }
        final JobIDAndMLType other = (JobIDAndMLType) o;
        
        return fJobID.equals(other.fJobID) && fJobTypeNum == other.fJobTypeNum;
    }
    
    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects hash alike.
        return fJobTypeNum ^ ((fJobID != null) ? fJobID.hashCode() : 0);
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "JobIDAndMLType{" +
            "fJobID=" + fJobID +
            ", fJobTypeNum=" + fJobTypeNum +
            '}';
    }
}
