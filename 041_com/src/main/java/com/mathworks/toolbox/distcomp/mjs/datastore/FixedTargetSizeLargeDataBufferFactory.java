package com.mathworks.toolbox.distcomp.mjs.datastore;

/**
 * This class implements a LargeDataBufferFactory whose strategy is to keep the 
 * total number of bytes in leased byte buffers under some fixed value.
 */
public final class FixedTargetSizeLargeDataBufferFactory extends LargeDataBufferFactory {
    /**
     * Any buffer returned is limited to 1/5 of the leftover bytes.
     */
    private static final double LARGEST_FRACTION_REMAINING = 0.2;
    
    /** The fixed maximum memory usage. */
    private final long fMaxTotalMemoryUsage;
    
    /**
     * There is no validation. If the maximum is zero or negative, every lease gets a zero-size
     * buffer, because the remaining count is clamped at 0.
     */
    public FixedTargetSizeLargeDataBufferFactory(final long maxTotalMemoryUsage) {
        
        fMaxTotalMemoryUsage = maxTotalMemoryUsage;
    }
    
    /** Returns {@inheritDoc} */
    @Override
    protected int getBufferSize(final long requestedSize) {
        // Example: with a 100 MB maximum and 50 MB in use, the cap is 10 MB, so a 40 MB request
        // gets 10 MB. When 3 bytes remain, 0.6 rounds up to 1.
        return (int)Math.min(getMaxRemainingBytes(), requestedSize);
    }
    
    /**
     * @return the maximum number of bytes we'd be willing to use for a buffer 
     * at the moment
     */
    private long getMaxRemainingBytes() {
        // We take the ceiling so that small numbers won't round down to zero
        return (long)(Math.ceil(Math.max(0, fMaxTotalMemoryUsage - getTotalBytesUsed()) * LARGEST_FRACTION_REMAINING));
    }
}
