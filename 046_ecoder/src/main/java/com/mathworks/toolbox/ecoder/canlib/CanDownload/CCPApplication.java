package com.mathworks.toolbox.ecoder.canlib.CanDownload;

import com.mathworks.toolbox.ecoder.canlib.vector.VectorChannel;

/**
 * <p>Title: CCPApplication</p>
 * <p>Description: This class contains common variables for
 * doing any CCP application.  It is useful to have it separate
 * from the downloader class.  The upload class may be
 * able to inherit off of it (useful when sub-classing).
 */
public class CCPApplication 
{
    
    /** How long to wait for a CONNECT CRO? */
    public static final long CONNECT_CRO_TIMEOUT = 25; // ms
    
    /** How long to wait for a CRO? */
    public static final long STANDARD_TIMEOUT = 5000; // ms
    
    /** How long to wait for a CRO while the target is being prepared after CONNECT */
    public static final long CONNECT_TIMEOUT = 10000; // ms

    /** A reference to the CCP master object */
    protected CCPDownloadExtension master;
    
    /** Because of the way Vector hardware works, sometimes we need
     * to set a number of CONNECT retries.  For non-Vector cables
     * such as the peak, this is never needed.
     */
    private int nRetries;
    
    /**
     * This variable indicates the type of
     * tranport layer being used.  It is set
     * from the constructor.
     */
    boolean floodConnectMessages;
    
    /**
     * Constructs the <code>CCPApplication</code> object
     * @param master CCPMaster with which this will communicate
     * @param floodConnectMessages Is a Vector CAN card being used?
     */
    public CCPApplication(CCPDownloadExtension master, 
    boolean  floodConnectMessages  )
    {
        this.master = master; 
        // This flag alone decides between flooding CONNECT through transport-layer retries and a
        // single try.
        this.floodConnectMessages=floodConnectMessages;
        // If a Vector is being used, we want multiple connect
        // attempts to be sent out.  If a peak or device driver
        // is being used, the hardware will do this for us.
        nRetries = 400; 
    }      
    
    /**
     * Configure the CCPMaster object so that it does
     * the right number of retries.
     */
    public void setConnectRetries()
    {
        // With flooding, 400 retries at 25 ms each give the target about 10 s to answer CONNECT.
        // Without it, one try only waits 25 ms.
        if(floodConnectMessages)
        {
            // The maximum number of retries by the transport layer
            master.setNumberOfRetries(nRetries);
        }
        else
        {
            // Do no retries by the transport layer (effectively 1 try)
            master.setNumberOfRetries(0);
        }        
        // The time to wait between each connect try by the transport layer
        master.setCROTimeout(CONNECT_CRO_TIMEOUT);       
    }
    
    /** Perform any activities after the CONNECT command has been given. */
    public void postConnectAction()
    {
        // If Vector card, clear the queue
        if(floodConnectMessages)
        VectorChannel.flushTransmitQueues();
        // In any case, do only do 1 transport layer retry.
        master.setNumberOfRetries(0); 
        // Increase our timeout back to STANDARD_TIMEOUT
        master.setCROTimeout(STANDARD_TIMEOUT);
    } 

}
