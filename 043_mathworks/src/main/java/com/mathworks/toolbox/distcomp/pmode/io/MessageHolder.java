package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.concurrent.Semaphore;

/**
 * Holds a HeaderPayload together with the queue permits acquired for it.
 */
class MessageHolder {
   
    // =================================================================
    // STATIC
    // =================================================================
    /** Global control for all connections for the amount of data permitted in Heap Buffers */
    private static final Semaphore sOUTGOING_QUEUED_KB_LIMIT = new Semaphore( IoConstants.sHEAP_KB_MAX );
    
    /** Global control for all connections for the amount of data permitted in Direct Buffers. */
    private static final Semaphore sOUTGOING_QUEUED_DIRECT_KB_LIMIT = new Semaphore( IoConstants.sDIRECT_KB_MAX );
    
    /** Global control for all connections on the inbound side 
     */
    private static final Semaphore sINCOMING_QUEUED_KB_LIMIT = new Semaphore( IoConstants.sHEAP_KB_MAX );
    private static final Semaphore sINCOMING_QUEUED_DIRECT_KB_LIMIT = new Semaphore( IoConstants.sDIRECT_KB_MAX );

    // =================================================================
    // DATA
    // =================================================================
    /** Data that we allocated to it when we were created. */
    private HeaderPayload                             fHeaderPayload;

    /** The acquired heap usage for this message */
    private int                                       fHeapAcquired;
    
    /** The acquired direct usage for this message */
    private int                                       fDirectAcquired;
    
    /** Direction of the message - incoming or outgoing */
    private MessageDirection                          fDirection;
    
    /** Acquisition time of the message in millis */
    private long                                      fAcquisitionTime;
    
    /** Storage of the message size to avoid getting the HeaderPayload multiple
     * times and going through the work there */
    private int                                       fTotalMessageKb;
    
    /**
     * Create given a message buffer and a direction.
     * @param cmsgBuf - contents associated with proper length, type, etc.
     * @param direction
     */
    MessageHolder( HeaderPayload cmsgBuf, MessageDirection direction ) {
        fHeaderPayload = cmsgBuf;
        fDirection = direction;
        fHeapAcquired = 0;
        fDirectAcquired = 0;
        fAcquisitionTime = -1;
    }
    
    // =================================================================
    // UTILS 
    // =================================================================
    
    /**
     * Get the message payload.
     * @return
     */
    HeaderPayload getHeaderPayload() {
        return fHeaderPayload;
    }
    
    /** Acquire the traffic capacity for sending a message. */
    void acquireNecessaryPermits() {
        int heapSize = fHeaderPayload.heapKBytes();
        int directSize = fHeaderPayload.directKBytes();
        
        // Cap at the queue limits so that a single large message can still acquire its permits
        int availableHeapPermits = Math.min( IoConstants.sHEAP_KB_MAX, heapSize );
        int availableDirectPermits = Math.min( IoConstants.sDIRECT_KB_MAX, directSize );
        
        // Reuse the message size for the report at release time.
        fTotalMessageKb = heapSize + directSize;
        
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, fDirection + " Permit acquisition: " +
                " heap: " + availableHeapPermits + "(wanted: "+ heapSize + ")" +
                " direct: " + availableDirectPermits + "(wanted: "+ directSize + ")");


        switch( fDirection ) {
            case OUTGOING:
                
                PackageInfo.LOGGER.log( DistcompLevel.FIVE, "OUTGOING permits available: heap: " + sOUTGOING_QUEUED_KB_LIMIT.availablePermits() + ", direct: " + sOUTGOING_QUEUED_DIRECT_KB_LIMIT.availablePermits() );

                sOUTGOING_QUEUED_KB_LIMIT.acquireUninterruptibly( availableHeapPermits );
                sOUTGOING_QUEUED_DIRECT_KB_LIMIT.acquireUninterruptibly( availableDirectPermits );
                fHeapAcquired = availableHeapPermits;
                fDirectAcquired = availableDirectPermits;
                break;
            case INCOMING:
                
                PackageInfo.LOGGER.log( DistcompLevel.FIVE, "INCOMING permits available: heap: " + sINCOMING_QUEUED_KB_LIMIT.availablePermits() + ", direct: " + sINCOMING_QUEUED_DIRECT_KB_LIMIT.availablePermits() );
                
                // *Uninterruptibly* to prevent release without acquisition
                sINCOMING_QUEUED_KB_LIMIT.acquireUninterruptibly( availableHeapPermits );
                sINCOMING_QUEUED_DIRECT_KB_LIMIT.acquireUninterruptibly( availableDirectPermits );
                fHeapAcquired = availableHeapPermits;
                fDirectAcquired = availableDirectPermits;
                break;
        }
        
        fAcquisitionTime = System.currentTimeMillis();
    }
    
    /** Release previously acquired traffic capacity for sending a message. */
    void releaseAcquiredPermits() {
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, new StringBuilder().append(fDirection).append(" Permit release: ").append(" heap: ").append(fHeapAcquired).append(" direct: ").append(fDirectAcquired).toString());
        switch( fDirection ) {
            case OUTGOING:
                sOUTGOING_QUEUED_DIRECT_KB_LIMIT.release( fDirectAcquired );
                sOUTGOING_QUEUED_KB_LIMIT.release( fHeapAcquired );
                // Report queue rate
                long timeDiff = System.currentTimeMillis() - fAcquisitionTime;
                PackageInfo.LOGGER.log(DistcompLevel.SIX, new StringBuilder().append("Message size: ").append(fTotalMessageKb).append(" kb ").append("sent in ").append(timeDiff).append(" millis" ).toString());
                break;
            case INCOMING:
                sINCOMING_QUEUED_DIRECT_KB_LIMIT.release( fDirectAcquired );
                sINCOMING_QUEUED_KB_LIMIT.release( fHeapAcquired );
                break;
        }
    }
    
  
}
