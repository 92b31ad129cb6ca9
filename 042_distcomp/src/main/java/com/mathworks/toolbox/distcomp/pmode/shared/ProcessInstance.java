package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.util.Pair;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * <p>
 * Uniquely identifies an object participating in the larger parallel job.
 * </p>
 * <p>
 * There will exist only one client instance.
 * However, the Lab instances will have a rank associated with it.
 * </p>
 * <p>
 * Note that {@link LabProcessInstance} employ an
 * {@code int} rank, so an up-to-{@code int} limit of Lab instances is enforced
 * by the implementation.
 * </p>
 */
public abstract class ProcessInstance implements Instance, Comparable<ProcessInstance> {
    
    /**
     * Value standing in for the lab index of the client; also used as the
     * hash code of the client instance.
     */
    public static final int CLIENT_VALUE_FOR_LAB_FEATURES = -1;

    /** Encodes the type of process. */
    public enum ProcessType {
        /**
         * Codes 1 and 0 are the only values decodeProcessInstance() accepts.
         */
        CLIENT(1, "client"),
        LAB(0, "lab");

        /** Represents the one of possibly many ProcessTypes as an integer */
        private final int fCode;
        private final String fString;

        ProcessType(final int code, final String string) {
            fCode   = code;
            fString = string;
        }

        public int getProcessTypeCode() {
            return fCode;
        }

        @Override
        public String toString() {
            return fString;
        }
    }

    /** The type of process represented by this instance. */
    private ProcessType fType;

    /** Constructor. */
    private ProcessInstance(final ProcessType type) {
        fType = type;
    }

    /**
     * Compare this object with the specified object for order.
     * @param other {@inheritDoc comparable}
     */
    public int compareTo(ProcessInstance other) {
        // Orders by type alone: the client compares greater and a lab compares less.
        // LabProcessInstance overrides this to order two labs by index.
        if(other == null) {
            throw new NullPointerException("Attempted comparison of ProcessInstance with null");
        }
        
        // The client sorts after labs.
        return fType == other.getProcessType() ? 0 : (fType == ProcessType.CLIENT ? 1 : -1);
    }

    public ProcessType getProcessType() { return fType; }
    
    /**
     * Only LabProcessInstance overrides this, so asking the client throws.
     */
    public int getLabIndex() {
        throw new IllegalStateException("Cannot ask " + fType + " for labindex");
    }
    
    /**
     * All Instance bootstrap methods throw here. A ProcessInstance is identified by its type and
     * lab index, not by encoded bytes.
     */
    public ProtocolId getProtocolId() {
        throw new UnsupportedOperationException("ProcessInstances can not be encoded and decoded.");
    }

    public int getByteLengthOfInstanceBootstrap() {
        throw new UnsupportedOperationException("ProcessInstances can not be encoded and decoded.");
    }

    public void encodeInstanceBootstrap(ByteBuffer buf) {
        throw new UnsupportedOperationException("ProcessInstances can not be encoded and decoded.");
    }

    public ProcessInstance decodeRemoteInstanceBootstrap(ByteBuffer bootstrapBuf) {
        throw new UnsupportedOperationException("ProcessInstances can not be encoded and decoded.");
    }
    
    /**
     * <p>
     * Throws an {@code UnsupportedOperationException} (since a {@code ProcessInstance}
     * does not have a group-{@link Instance} association).
     * </p>
     */
    public UUID getGroupUuid() {
        throw new UnsupportedOperationException("A ProcessInstance does not have a group UUID.");
    }
    
    /**
     * <p>
     * Throws an {@code UnsupportedOperationException} (since a {@code ProcessInstance}
     * does not have a peer UUID).
     * </p>
     */
    public UUID getUuid() {
        throw new UnsupportedOperationException("A ProcessInstance does not have " +
                                                "a peer UUID.");
    }
    
    /** The {@link ProcessInstance} for {@link ClientProcessInstance}. */
    private static ProcessInstance sClientInstance = null;

    /**
     * The {@link ProcessInstance}s for {@link LabProcessInstance} objects, one
     * for each lab.
     * Map type: Integer --> LabProcessInstance
     */
    private static Map<Integer,ProcessInstance> sLabInstanceMap = null;

    /**
     * Our own ProcessInstance.
     */
    private static ProcessInstance sThisProcess = null;

    /**
     * This is only an assertion. With assertions off, this returns null until setThisProcess() has
     * been called.
     */
    public synchronized static ProcessInstance getThisProcess() {
        assert sThisProcess != null : "setThisProcess() must be called before getThisProcess()"; 
        
        return sThisProcess;
    }

    /**
     * A later call replaces the stored process.
     */
    public synchronized static void setThisProcess(final ProcessInstance pi) {
        sThisProcess = pi;
    }

    /** Return the LabProcessInstance, creating it if necessary */
    public synchronized static ProcessInstance getLabInstance(final int index) {
        // Creates the map lazily and one instance per index, so repeated calls with an index
        // return the same object. The index is not range-checked.
        if (sLabInstanceMap == null) {
            sLabInstanceMap = new HashMap<Integer,ProcessInstance>();
        }

        if (!sLabInstanceMap.containsKey(index)) {
            sLabInstanceMap.put(index, new LabProcessInstance(index));
        }

        return sLabInstanceMap.get(index);
    }

    /**
     * Generate and return an array containing all of the
     * LabProcessInstances.
     */
    public synchronized static ProcessInstance[] getAllLabs(final int numLabs) {
        // Labs are 1-based: numLabs 3 gives labs 1, 2 and 3 at positions 0 to 2. A negative
        // numLabs throws NegativeArraySizeException.
        final ProcessInstance[] allLabInstances = new ProcessInstance[numLabs];
        for (int i = 0 ; i < numLabs ; i++) {
        	allLabInstances[i] = getLabInstance(i+1);
        }

        return allLabInstances;
    }

    /** Return the ClientProcessInstance, creating it if necessary */
    public synchronized static ProcessInstance getClientInstance() {
        // A single client instance, created on first use under the class lock.
        if (sClientInstance == null) {
            sClientInstance = new ClientProcessInstance();
        }

        return sClientInstance;
    }

    
    
    /**
     * position is passed through unchanged. For the client code, labIndex is not used.
     */
    public static Pair<ProcessInstance, Integer> decodeProcessInstance(final int processTypeCode,
    																   final int labIndex,
    																   final int position) {
    	if(ProcessType.CLIENT.getProcessTypeCode() == processTypeCode) {
    		return new Pair<ProcessInstance, Integer>(getClientInstance(), position);
    	} else if(ProcessType.LAB.getProcessTypeCode() == processTypeCode) {
    		return new Pair<ProcessInstance, Integer>(getLabInstance(labIndex), position);
    	} else {
    		throw new IllegalArgumentException("Can not decode "
    				+ processTypeCode
    				+ " as a processTypeCode.");
    	}
    }
    
    
    /**
     * Equality and hash code depend only on the lab index, so labs with the same index are
     * interchangeable as map keys.
     */
    private static class LabProcessInstance extends ProcessInstance {

        // Range: from one to size of pool.
        private int fLabIndex;

        /** Constructor. */
        private LabProcessInstance(final int labIndex) {
            super(ProcessType.LAB);

            fLabIndex = labIndex;
        }

        public int compareTo(final ProcessInstance other) {
            if(other == null) {
                throw new NullPointerException("Attempted comparison of ProcessInstance with null");
            } else if(other instanceof LabProcessInstance) {
                final LabProcessInstance otherLabPI = (LabProcessInstance)other;
                // With non-negative indices the difference cannot overflow; labs 2 and 5 give -3.
                return fLabIndex - otherLabPI.getLabIndex();
            } else {
                return super.compareTo(other);
            }
        } // compareTo()

        /**
         * <p>
         * Return true if and only if {@code obj} is also a {@code LabProcessInstance}
         * and both represent the same Lab (i.e. their fLabIndex values are the same).
         * </p>
         * @see com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance#equals(java.lang.Object)
         */
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }

            if (!(obj instanceof LabProcessInstance)) {
                return false;
            }

            return (((LabProcessInstance)obj).fLabIndex == fLabIndex);
        } // equals()

        
        public int getLabIndex() {
            return fLabIndex;
        }
        
        /**
         * Consistent with equals(), which compares only fLabIndex.
         */
        public int hashCode() { return fLabIndex; }

        public String toString() {
            StringBuffer sb = new StringBuffer();

            sb.append("[Process: ");
            sb.append(getProcessType().toString());
            sb.append(" ");
            // Produces text such as [Process: lab 3].
            sb.append(fLabIndex);
            sb.append("]");

            return sb.toString();
        } // toString()

    } // nested class LabProcessInstance


    /**
     * Every ClientProcessInstance is equal to every other and hashes to
     * CLIENT_VALUE_FOR_LAB_FEATURES.
     */
    private static class ClientProcessInstance extends ProcessInstance {

        /** Constructor. */
        private ClientProcessInstance() {
            super(ProcessType.CLIENT);
        }

        /**
         * <p>
         * Return true if and only if {@code obj} is also a {@code ClientProcessInstance}.
         * </p>
         * @see com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance#equals(java.lang.Object)
         */
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            return (obj instanceof ClientProcessInstance);
        }

        public int hashCode() { return CLIENT_VALUE_FOR_LAB_FEATURES; }

        public String toString() {
            StringBuffer sb = new StringBuffer();

            sb.append("[Process: ");
            sb.append(getProcessType().toString());
            sb.append("]");

            return sb.toString();
        }

    } // nested class ClientProcessInstance

}
