package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import java.io.Serializable;

/**
 * Information that helps workers calculate what ports they can use.
 * The JobManagerService communicates the number of workers on a particular
 * host, and the position of the worker on the host.
 */
public final class PortSelectionInformation implements Serializable {
    /**
     * Instances are serialized, so changing this breaks deserialisation of objects written with
     * the current value.
     */
    private static final long serialVersionUID = -5557511187064778121L;

    private final int fIndexOnHost;
    
    private final int fNumWorkersOnHost;

    private final int fMinPortOffset;
    
    /**
     * Offset is two ports per worker, plus two more when containsMdce is set. Example: 4 workers
     * gives 8 without it and 10 with it.
     */
    public PortSelectionInformation(int indexOnHost, int numWorkersOnHost, boolean containsMdce) {
        this(indexOnHost, numWorkersOnHost, 2 * numWorkersOnHost
                + (containsMdce ? 2 : 0));
    }

    /**
     * Construct an instance of this immutable type.
     * @param indexOnHost the index of the worker running on its host
     * @param numWorkersOnHost the total number of workers running on this host
     * @param minPortOffset the number of ports this worker should skip over
     *   so that its available port range begins at the worker minimum port plus this offset.
     */
    public PortSelectionInformation(int indexOnHost, int numWorkersOnHost, int minPortOffset) {
        fIndexOnHost = indexOnHost;
        fNumWorkersOnHost = numWorkersOnHost;
        fMinPortOffset = minPortOffset;
    }
    
    /**
     * Get the index that should be used by the worker on its host.
     * @return the host index
     */
    public int getIndexOnHost() {
        return fIndexOnHost;
    }
    
    /**
     * Get the number of workers on the host
     * @return the number of workers on the host
     */
    public int getNumWorkersOnHost() {
        return fNumWorkersOnHost;
    }
    
    /**
     * Get the index offset that should be added, for consistency with worker minimum ports.
     * Ports used by worker minimum port + offset ... worker minimum port + offset + range - 1
     * @return the port offset
     */
    public int getMinPortOffset() {
        return fMinPortOffset;
    }

    /**
     * @return the number of ports that should be used by this worker.
     */
    public int getPortRangeSize() {
        // Two ports per worker on the host, independent of index and offset. Example: 4 workers
        // gives 8 ports.
        return 2 * fNumWorkersOnHost;
    }

    @Override
    public String toString() {
        return "PortSelectionInformation{"
               + "fIndexOnHost=" + fIndexOnHost
               + ", fNumWorkersOnHost=" + fNumWorkersOnHost
               + ", fMinPortOffset=" + fMinPortOffset
               + '}';
    }
}
