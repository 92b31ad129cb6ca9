package com.mathworks.toolbox.ecoder.canlib.CanDownload;

import com.mathworks.toolbox.ecoder.canlib.ccp.CCPMaster;
import com.mathworks.toolbox.ecoder.canlib.ccp.CCPNetworkException;
import com.mathworks.toolbox.ecoder.canlib.ccp.CCPNetworkNode;
import com.mathworks.toolbox.ecoder.canlib.ccp.CRM;
import com.mathworks.toolbox.ecoder.canlib.ccp.CRMException;
import com.mathworks.toolbox.ecoder.canlib.ccp.MessageNotAcknowledgedException;

/**
 * <p>Title: CCPDownloadExtension</p>
 * <p>Description: This class extends CCPMaster to add additional
 * support for download commands.</p>
 */
public class CCPDownloadExtension extends CCPMaster
{
    // These command codes aren't generic enough for the CCPMaster class.  They
    // are required by the downloader only.
    
    /**
     * A command code is required by some driver interfaces
     * if an exception is to be localized.  We add ours to the class here.
     */
    static
    {
        // This runs once when the class loads, so failures of code 30 are reported with a readable
        // name.
        addCommandCodeDescription(CommandCodes.CCP_PROGRAM_PREPARE, "PROGRAM PREPARE");        
    }
    
   /**
    * Provides additional reserved or recognized command code values
    */
   public static class CommandCodes extends com.mathworks.toolbox.ecoder.canlib.ccp.CCPMaster.CommandCodes
   {
       /**
        * This is passed to sendCRO as the command code. Changing it changes what the target
        * receives.
        */
       public static final int CCP_PROGRAM_PREPARE    =30; 
   }
  
   
   /** 
    * These timeouts should be large enough to avoid timing out prematurely.
    * How these are exactly defined is though up to the application.
    */    
   public static class CommandCodeTimeouts extends CCPMaster.CommandCodeTimeouts
   {
       public static final int CONNECT  =20;
       /**
        * This is kept well above CONNECT because PROGRAM PREPARE makes the target initialise
        * before replying.
        */
       public static final int CCP_PROGRAM_PREPARE  =1000;
   }
    
   
    /** These bit definitions are specific to the downloader only.
     * They are passed along to the PROGRAM PREPARE CCP command.
     */
    public static class DownloadType
    {
        /** Define a RAM download */
        public static final int RAM_DOWNLOAD=0x00;        
        /** Define a flash download*/
        public static final int FLASH_DOWNLOAD=0x01;
    }
    
    
    /**
     * Constructs the <code>CCPDownloadExtension</code> object
     * @param node  Network node to communicate through
     * @param configFlags I/O configuration flags [unused]
     * @exception CCPNetworkException if the network connection failed
     */    
    public CCPDownloadExtension(CCPNetworkNode node,
            int configFlags) throws CCPNetworkException
    {
        // configFlags is handed to CCPMaster unchanged.
        super(node,configFlags);
    }
    
    /**
     * Sends the PROGRAM PREPARE command
     */
    public  CRM  sendPROGRAM_PREPARE( int setIsd )
    throws  MessageNotAcknowledgedException, CRMException, CCPNetworkException
    {
        // Only the low 8 bits of setIsd are sent as the single data byte: 0x00 for RAM, 0x01 for
        // flash, and 256 would arrive as 0.
        return  sendCRO( CommandCodes.CCP_PROGRAM_PREPARE,
                         new byte[] {(byte)setIsd}     );
    }
    
}
