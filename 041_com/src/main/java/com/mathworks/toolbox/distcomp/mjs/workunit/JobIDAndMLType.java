/*
 * Pairs a job ID with an integer job type and a long value named fNum, and groups such pairs by
 * type into arrays. Equality and hashing use only the ID and type, so fNum plays no part in
 * identity.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

import net.jini.id.Uuid;

/**
 * Holds a Job ID and its job type (a.k.a. its "ML type").
 */
public class JobIDAndMLType implements Serializable {

    private static final long serialVersionUID = -2871066725511002514L;

    private Uuid fJobID;
    private int fJobTypeNum;
    private long fNum;

    public JobIDAndMLType(Uuid jobID, int jobTypeNum, long num) {
        fJobID = jobID;
        fJobTypeNum =  jobTypeNum;
        fNum = num;
    }

    public Uuid getJobID() {
        return fJobID;
    }

    public int getJobType() {
        return fJobTypeNum;
    }

    public long getNum() {
        return fNum;
    }

    /**
     * Builds one array per requested type, in the order of jobTypes. For example, jobTypes {2, 5}
     * with a map holding only 2 -> {a, b} gives {{a, b}, {}}; a type missing from the map yields
     * an empty array, never null.
     */
    public static <V extends Collection<JobIDAndMLType>> JobIDAndMLType[][] convertToJobAndTypesArray(int[] jobTypes, Map<Integer, V> map) {
        final JobIDAndMLType[][] jobAndTypes = new JobIDAndMLType[jobTypes.length][];
        for (int i = 0; i < jobTypes.length; i++) {
            final Collection<JobIDAndMLType> jobIDs = map.get(jobTypes[i]);
            if (jobIDs != null) {
                // Element order follows the collection's iteration order.
                jobAndTypes[i] = jobIDs.toArray(new JobIDAndMLType[jobIDs.size()]);
            } else {
                jobAndTypes[i] = new JobIDAndMLType[0];
            }
        }
        return jobAndTypes;
    }

    //
    // Useful methods - bugs can occur if they have not been overridden.
    // Note that the Uuid class overrides these methods.
    //

	@Override
	public boolean equals(Object o) {
        if(o != null && o instanceof JobIDAndMLType) {
        	JobIDAndMLType p = (JobIDAndMLType)o;
        	// fNum is deliberately ignored, so two pairs that differ only in fNum are equal.
        	return fJobID.equals(p.fJobID) && fJobTypeNum == p.fJobTypeNum;
        }

        return false;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal pairs always share a hash code.
		return fJobTypeNum ^ (fJobID != null ? fJobID.hashCode() : 0);
	}

	@Override
	public String toString() {
		return "JobIDAndMLType{fJobID=" + fJobID + ", fJobTypeNum=" + fJobTypeNum
				+ '}';
	}

}
