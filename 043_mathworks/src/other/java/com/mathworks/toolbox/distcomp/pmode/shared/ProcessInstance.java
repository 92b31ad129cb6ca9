package com.mathworks.toolbox.distcomp.pmode.shared;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * ProcessInstance represents a process that participates in a session. This
 * can be either a Client (MATLAB, normally) or a Lab (worker).
 *
 * ProcessInstance can be used to identify the destination of a message or the
 * processes that can receive a message.
 *
 * Used as part of the PMODE messaging and Session API.
 */
public final class ProcessInstance implements Serializable, Comparable<ProcessInstance> {

    /** Defines the type of ProcessInstance represented by a instantiated object */
    public static enum ProcessType {
        CLIENT, // A Client instance (normally the MATLAB session that created the Job)
        LAB, // A Lab (worker) instance
    }

    private ProcessType fType;
    /**
     * Lab index used to uniquely identify the Lab within its parent Job. This
     * value remains constant thoughout the lifetime of the Lab. It uses 1-based
     * numbering.
     */
    private int fLabIndex;
    
    /**
     * The constructor is private; instances come only from getLabInstance() and
     * getClientInstance(), which return one shared object per lab index or client.
     */
    private ProcessInstance(ProcessType type, int labIndex) {
        fType = type;
        fLabIndex = labIndex;
    }
    
    /**
     * Labs are ordered by ascending index, and every lab sorts before the client. For example,
     * sorting client, lab 3 and lab 1 gives lab 1, lab 3, client.
     */
    public int compareTo(ProcessInstance other) {
        if (other == null) {
            throw new NullPointerException("Attempted comparison of ProcessInstance with null");
        }
        
        if (fType == other.fType) {
            return fLabIndex - other.fLabIndex;
        } else {        
            // This instance and the one we're comparing to are not of the same
            // type. In this case we will make Lab instances precede Client
            // ones. This is arbitrary but necessary to define an ordering
            // between Lab and Client instances. In other words we want this
            // method to be consistent with equals:
            //     (a.compareTo(b) == 0) if and only if a.equals(b)                    
            return fType == ProcessType.CLIENT ? 1 : -1;
        }
    }

    /**
     * Retrieve the type for this ProcessInstance
     * @return the Type of this ProcessInstance. This will be one of the pre-defined
     * Types <code>ProcessInstance.ProcessType.CLIENT</code> or <code>ProcessInstance.ProcessType.LAB
     * </code>.
     */
    public ProcessType getProcessType() {
        return fType;
    }

    /**
     * For Lab ProcessInstances retrieves the Labindex associated with the Lab abstracted
     * by this ProcessInstance. Note: this value is not valid for Client ProcessInstances
     * @return the Labindex associated with this Lab ProcessInstance
     */
    public int getLabIndex() {
        assert fType == ProcessType.LAB : "Cannot ask Client for labindex";
        return fLabIndex;
    }
    
    /**
     * Determines whether ProcessInstance o represents the same
     * Client/Lab as this ProcessInstance
     *
     * Overridden from Object.equals
     *
     * @param o the ProcessInstance we are comparing to this
     * instance.
     * @return true iff o represents the same Client or Lab as this
     */
    @Override
    public boolean equals(Object o) {
        // The factories share one instance per process, but deserialized copies are new objects,
        // so field comparison is needed, not identity.
        if (o == this) {
            return true;
        }
        
        if (!(o instanceof ProcessInstance)) {
            return false;
        }
        
        ProcessInstance processInstance = (ProcessInstance) o;
        return (processInstance.fLabIndex == fLabIndex && processInstance.fType == fType);
    }

    /**
     * Get the hashCode for this ProcessInstance
     *
     * Overridden from Object.hashCode.
     *
     * @return the hashCode for this ProcessInstance. If this is a Lab ProcessInstance,
     * the hashcode is simply the LabIndex. Else it is -1
     */
    @Override
    public int hashCode() {
        // The client is created with index -1, so its hash is -1. Labs hash to their 1-based
        // index.
        return fLabIndex;
    }

    /**
     * Retrieve a String representation of this ProcessInstance
     *
     * Override of Object.toString
     *
     * @return the String representation of this ProcessInstance. For a Lab
     * ProcessInstance with LabIndex 1, this is '[Process: lab 1]'.
     */
    @Override
    public String toString() {
        StringBuffer result = new StringBuffer("[Process: ");
        if (fType == ProcessInstance.ProcessType.LAB) {
            result.append("lab ");
            result.append(fLabIndex);
        } else {
            result.append("client");
        }
        result.append("]");
        return result.toString();
    }

    // Map of labIndex to LabInstances which are created on demand
    private static Map<Integer, ProcessInstance> sLabInstanceMap = null;

    // Client instance which is created on demand
    private static ProcessInstance sClientInstance = null;

    // The ProcessInstance denoting 'this process', as set by setThisProcess()
    private static ProcessInstance sThisProcess = null;

    /**
     * Set the ProcessInstance to be returned by <code>getThisProcess()</code> on this
     * process.
     *
     * @param thisProcess the ProcessInstance to be set
     */
    static public synchronized void setThisProcess(ProcessInstance thisProcess) {
        sThisProcess = thisProcess;
    }

    /**
     * Get the ProcessInstance representing this process, as set by <code>setThisProcess()</code>.
     *
     * @return the ProcessInstance representing this process.
     */
    static public synchronized ProcessInstance getThisProcess() {
        // This is checked only with assertions on; otherwise null is returned before
        // setThisProcess() has run.
        assert sThisProcess != null : "setThisProcess() must be called before getThisProcess()";
        return sThisProcess;
    }

    /**
     * Static generator method for the ProcessInstance. If required, a new ProcessInstance
     * object is created and saved to the map - else the one looked up from the map.
     *
     * Notes, in the Worker, the Map is likely to have just one entry.
     *
     * @param labIndex the labIndex associated with the Lab for which a
     * ProcessInstance is being requested.
     * @return the ProcessInstance associated with the specified labIndex
     */
    static public synchronized ProcessInstance getLabInstance(int labIndex) {
        // The map is created lazily, inside the class lock, so concurrent first calls still share
        // one map.
        if (sLabInstanceMap == null) {
            sLabInstanceMap = new HashMap<Integer, ProcessInstance>();
        }

        if (!sLabInstanceMap.containsKey(labIndex)) {
            sLabInstanceMap.put(labIndex, new ProcessInstance(ProcessType.LAB, labIndex));
        }

        return sLabInstanceMap.get(labIndex);
    }

    /**
     * Returns a ProcessInstance array for labs 1 to labCount.
     *
     * @param labCount the number of Labs
     * @return an array of ProcessInstance containing a ProcessInstance for each Lab
     */
    static public synchronized ProcessInstance[] getAllLabs(int labCount) {
        // Lab indexes start at 1: getAllLabs(3) yields labs 1, 2 and 3, and labCount 0 yields an
        // empty array.
        ProcessInstance[] allLabs = new ProcessInstance[labCount];
        for (int i = 0; i < labCount; i++) {
            allLabs[i] = getLabInstance(i + 1);
        }
        return allLabs;
    }

    /**
     * Static generator for the Client ProcessInstance. Create the ProcessInstance if
     * required or return the one belonging to this process if it was created earlier.
     *
     * @return a ProcessInstance associated with the Client.
     */
    static public synchronized ProcessInstance getClientInstance() {
        if (sClientInstance == null) {
            // The client has no lab index; -1 fills the field and becomes its hash code.
            sClientInstance = new ProcessInstance(ProcessType.CLIENT, -1);
        }
        return sClientInstance;
    }
}
