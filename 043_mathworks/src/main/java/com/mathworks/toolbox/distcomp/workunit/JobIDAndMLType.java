/*
 * Pairs a job Uuid with an int type number, and is usable as a hash key. Two instances are equal
 * when both IDs are null or equal and their numbers match.
 */
package com.mathworks.toolbox.distcomp.workunit;

import java.io.Serializable;

import net.jini.id.Uuid;

/**
 * Represents a job's ID and its MLTYPE
 *
 * (immutable)
 *
 */
public class JobIDAndMLType implements Serializable {

    private Uuid fJobID;
    private int fJobTypeNum;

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

    @Override
    public boolean equals(Object object) {
	if (object == null || !(object instanceof JobIDAndMLType)) {
	    return false;
	}
 	JobIDAndMLType other = (JobIDAndMLType)object;
	return (fJobID == null ? other.fJobID == null : fJobID.equals(other.fJobID)) && fJobTypeNum == other.fJobTypeNum; 
    }

    @Override
    public int hashCode() {
	// XOR with 0 for a null ID keeps hashCode consistent with the null-tolerant equals.
	return fJobTypeNum ^ (fJobID != null ? fJobID.hashCode() : 0);
    }

}
