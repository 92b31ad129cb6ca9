package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Instances are shared: one per lab index and one client, reached only through the static
 * accessors. The private constructor limits subclasses to the nested classes.
 */
public abstract class ProcessInstance implements Serializable, Comparable<ProcessInstance>  {
    /**
     * Used as the client's hash code, which cannot collide with the 1-based lab indices used as
     * lab hash codes.
     */
    public static final int CLIENT_VALUE_FOR_LAB_FEATURES = -1;

    public enum ProcessType {
        CLIENT(1, "client"),
        LAB(0, "lab");
       
        private final int fCode;
        private final String fString;
        
        private ProcessType(int code, String string) {
            fCode = code;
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

    private ProcessType fType;

    private ProcessInstance(final ProcessType type) {
        fType = type;
    }

    public abstract String toString();

    /**
     * A client compares equal to a client and greater than a lab, and a lab compared with a non-lab compares
     * less, so labs sort before the client.
     */
    public int compareTo(ProcessInstance o) {
        if (o == null) {
            throw new NullPointerException("Attempted comparison of ProcessInstance with null");
        }

        if (fType == ProcessType.CLIENT && o.getProcessType() == ProcessType.CLIENT) {
            return 0;
        }

        return fType == ProcessType.CLIENT ? 1 : -1;
    }

    public ProcessType getProcessType() {
        return fType;
    }

    /**
     * Only labs override this; asking the client throws.
     */
    public int getLabIndex() {
        throw new IllegalStateException("Cannot ask " + fType + " for labindex");
    }

    // The client instance and the mapping of lab indices to LabProcessInstances
    private static ProcessInstance sClientInstance = null;
    /**
     * Created lazily and touched only inside the synchronized static accessors.
     */
    private static Map<Integer, ProcessInstance> sLabInstanceMap = null;

    /**
     * Static accessor for lab.
     *
     * @param labIndex Lab number (1-based).
     * @return Lab {@link ProcessInstance}.
     */
    public static synchronized ProcessInstance getLabInstance(int labIndex) {
        if (sLabInstanceMap == null) {
            sLabInstanceMap = new HashMap<Integer, ProcessInstance>();
        }

        // Repeated calls with the same index return the same object. The index is not
        // range-checked, so 0 or a negative index also gets an instance.
        if (!sLabInstanceMap.containsKey(labIndex)) {
            sLabInstanceMap.put(labIndex, new LabProcessInstance(labIndex));
        }

        return sLabInstanceMap.get(labIndex);
    }

    /**
     * Static accessor for retrieving all of the lab {@link ProcessInstance}s in the pool.
     * @param numberOfLabs The number of {@link LabProcessInstance}s to be created.
     * @return An array of the created {@link LabProcessInstance}s.
     */
    public static synchronized ProcessInstance[] getAllLabs(int numberOfLabs) {
        // For 3 labs this returns labs 1, 2 and 3 at positions 0 to 2. Zero gives an empty array;
        // a negative count throws NegativeArraySizeException.
        ProcessInstance[] allLabsInstances = new ProcessInstance[numberOfLabs];
        for (int labIndex = 0; labIndex < numberOfLabs; ++labIndex) {
            allLabsInstances[labIndex] = getLabInstance(labIndex + 1 /* for 1-based indices */);
        }
        return allLabsInstances;
    }

    public static synchronized ProcessInstance getClientInstance() {
        if (sClientInstance == null) {
            // Exactly one per JVM so we can get away with this.
            sClientInstance = new ClientProcessInstance();
        }

        return sClientInstance;
    }

    /**
     * Concrete implementation of a ProcessInstance representing a lab.
     */
    private static class LabProcessInstance extends ProcessInstance {
        private int fLabIndex;

        private LabProcessInstance(final int labIndex) {
            super(ProcessType.LAB);
            fLabIndex = labIndex;
        }

        public int compareTo(ProcessInstance o) {
            if (o == null) {
                throw new NullPointerException("Attempted comparison of ProcessInstance with null");
            }

            if (o instanceof LabProcessInstance) {
                LabProcessInstance other = (LabProcessInstance)o;
                // Labs sort ascending by index, e.g. lab 2 against lab 5 gives -3.
                return fLabIndex - other.getLabIndex();
            } else {
                // Other compares higher(!)
                return super.compareTo(o);
            }
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }

            if (!(obj instanceof LabProcessInstance)) {
                return false;
            }

            // Equality by index alone matches hashCode, so deserialized copies still work as map
            // keys.
            return ((LabProcessInstance)obj).fLabIndex == fLabIndex;
        }

        public int getLabIndex() {
            return fLabIndex;
        }

        public int hashCode() {
            return fLabIndex;
        }

        public String toString() {
            // Produces e.g. "[Process: lab 3]".
            StringBuffer sb = new StringBuffer("[Process: ");
            sb.append(getProcessType().toString());
            sb.append(" ");
            sb.append(fLabIndex);
            sb.append("]");
            return sb.toString();
        }
    }

    /**
     * Concrete implementation of a ProcessInstance representing a client.
     * There should only be one of these per JVM!
     */
    private static class ClientProcessInstance extends ProcessInstance {

        private ClientProcessInstance() {
            super(ProcessType.CLIENT);
        }

        public boolean equals(Object obj) {

            if (this == obj) return true;

            // Every client instance is equal to every other, matching their shared hash code.
            return obj instanceof ClientProcessInstance;
        }

        public int hashCode() {
            return CLIENT_VALUE_FOR_LAB_FEATURES;
        }

        public String toString() {
            StringBuffer sb = new StringBuffer("[Process: ");
            sb.append(getProcessType().toString());
            sb.append("]");
            return sb.toString();
        }

    }

}
