package com.mathworks.toolbox.ecoder.canlib.CanDownload;

import com.mathworks.toolbox.ecoder.canlib.ccp.CCPNetworkException;
import com.mathworks.toolbox.ecoder.canlib.ccp.CRMException;
import com.mathworks.toolbox.ecoder.canlib.ccp.MessageNotAcknowledgedException;
import com.mathworks.toolbox.ecoder.srecord.SRecord;
import com.mathworks.toolbox.ecoder.srecord.SRecordFile;

import java.io.IOException;
import java.util.TooManyListenersException;

/**
 * <p>Title: CCPDownload</p>
 * <p>Description: A CCP based downloader implementation
 * with some support in here for simple to latch RAM
 * download. </p>
 * All download support bits are defined in CCPDownloadExtension
 */
public class CCPDownloader extends CCPApplication
{
    /**
     * WARNING: This number assumes a fixed DTO~=CTO length of 8 bytes.
     * Be cautious if setting this value higher in future.
     * For latch downloads, this will mess up ISD_addr regeneration
     * because a SET_MTA command will be needed after every 6 byte chunk
     * of data is downloaded
     */
    public static final int MAX_PAYLOAD=6;
    /** 
     * Our S-record input file.  SRecords pointed by
     * this class exists only for a short amount of time.
     * If someone cancels the download, unwanted records
     * remaining in this file may be discarded.
    */
    SRecordFile sfile;
    
/** Set to one of the following
 * <UL>
 * <LI><code>RAM_DOWNLOAD</code></li>
 * <LI><code>FLASH_DOWNLOAD</code></LI>
 * </UL>
 */
    private int downloadType=0;
    
    /**
     * Constructs the <code>CCPDownload</code> object
     * @param master CCP master object
     * @param floodConnectMessages Flood connect messages onto the
     * transport layer?
     * @see CCPApplication
     */    
    public CCPDownloader(CCPDownloadExtension master,
    boolean floodConnectMessages)
    {
        super(master,floodConnectMessages);
    }
    
    /** A count of how many bytes have been downloaded of our
     * Ap file.  Incremented by notifyProgress.
     */
    private int downloadProgress=0;
    
    /**
     * Perform the initial connect to the target and return a string
     * representing the boot code version.  An exception is thrown an
     * error occurs.
     * This method must be called before download().
     * @param type Type of download (see CCPDownloadExtension.DownloadType)
     * @param id ID number that will be used for connect
     * @param mta Address of the ISD start location (for checksum), zero for RAM
     * @return String representing boot code version
     * @see CCPDownloadExtension.DownloadType
     * @throws IOException An error occured during download
    */
    public String connectAndGetBootVersion(int type, int id, long mta) throws IOException
    {
        // Stored first because download() and sendRecord() branch on it. A value other than
        // RAM_DOWNLOAD or FLASH_DOWNLOAD makes them send no data, though progress is still
        // counted.
        downloadType=type;
        oldSR=null;
        // The order matters: the cancel flag is cleared, CONNECT is sent with connect-time
        // retries, then the standard settings return. PROGRAM PREPARE gets the 10 s
        // CONNECT_TIMEOUT, and SET_MTA positions the upload.
        try
        {
            // Enable downloading
            startDownload();
            // Set CCP retries appropriately
            setConnectRetries();
            // Send the CONNECT command
            master.sendCONNECT(id);
            // Event kind 0, progress 0, is raised once CONNECT has been acknowledged, before the
            // target is prepared.
            if(listenerCCPDownloadListener!=null)
            listenerCCPDownloadListener.downloadEvent(
            new CCPDownloadEvent(this,0,0));
            // Reset CCP retries and change CRO timeout to be standard
            postConnectAction();      
            // Initialize the target and buffers.
            master.setCROTimeout(CONNECT_TIMEOUT);            
            
            // Send the PROGRAM PREPARE command
            master.sendPROGRAM_PREPARE(downloadType);

            // Set the CRO timeout back to standard for next command
            master.setCROTimeout(STANDARD_TIMEOUT);

            // Set the MTA address to the given start address
            master.sendSET_MTA(0,0,mta);
            
            // Try to do an upload.  The first two bytes returned
            // are the boot code major and minor version.
            int mv,mi;
            try
            {
                // The upload reads from the mta just set. Unsigned data keeps each byte in 0..255,
                // so bytes 0x01 0x02 give "1.2".
                int [] d = master.sendUPLOAD(2).getDataUnsigned();
                mv = d[0];
                mi = d[1];
            }
            catch(CRMException crme)
            {
                // If this fails, just return -1.-1
                mv = -1;
                mi = -1;
            }
            
            // The result has the Major.Minor shape of the bootcode entries BootVerParser reads. A
            // refused upload yields "-1.-1" rather than an exception.
            return Integer.toString(mv)+"."+Integer.toString(mi);
        }
        catch(MessageNotAcknowledgedException mnae)
        {
            throw new IOException("An error occured"+
            " during CCP download. "+mnae.getMessage());
        }
        catch(CRMException cre)
        {
            throw new IOException("An error occured during download. "+cre.getMessage());
        }
        catch(CCPNetworkException cne)
        {
            throw new IOException("An error occurred during download. "+cne.getMessage());
        }
    }    
    
    
    /**
     * Download an S-record file.
     * requires that the program prepare command has been sent.
     * @param apf Name of S-record file to download
     * @throws IOException An error occured during download
    */
    public void download(String apf ) throws IOException    
    {
        // This is declared outside the try so the error messages can show the record being
        // processed.
        SRecord sr=null;
        try
        {
            // Open the S19 file for reading
            sfile = new SRecordFile(apf, MAX_PAYLOAD);
            // Cancellation is polled once per record, so a cancel takes effect only after the
            // current record's commands finish.
            while(isDownloadCancelled()==false && sfile.hasMoreRecords())
            {
                sr=sfile.nextRecord();
                // Record types not listed, such as S0 headers, are read and ignored.
                switch(sr.type)
                {
                    // S7, S8, S9: execute
                    case 7:
                    case 8:
                    case 9:
                    // An execute record does not end the loop; any later records are still sent.
                    sendExecute();
                    break;
                    // S1, S2, S3: data
                    case 1:                                        
                    case 2:
                    case 3:
                    sendRecord(sr);
                    break;
                    default:
                }
            }
        }
        catch(MessageNotAcknowledgedException mnae)
        {
            // sfile is always set here, since only the sends inside the loop throw these
            // exceptions.
            sfile.close();
            if(sr!=null)
            {
                throw new IOException("An error occured"+
                " during CCP download. "+
                mnae.getMessage()+" "+
                "whilst processing record "+
                "\n"+sr);
            }
            else
                throw new IOException("An error occured"+
                " during CCP download. "+mnae.getMessage());
        }
        catch(CRMException cre)
        {
            sfile.close();
            if(sr!=null)
            {
                throw new IOException("An error occured during download. "+
                cre.getMessage()+" whilst processing record "+"\n"+sr);            
            }
            else                   
                throw new IOException("An error occured during download. "+cre.getMessage());
        }
        catch(CCPNetworkException cne) 
        {
            sfile.close();
            throw new IOException("An error occurred during download. "+cne.getMessage());
        }
        catch(IOException ioe)
        {
            if(sfile!=null)
                sfile.close();
            throw ioe;
        }
        sfile.close();
    }
    
    /**
     * Setting this to true "kills" the download when the S-record
     * file reader sees that this is true.   It is reset to false when
     * connectAndGetBootVersion() is called.
     */
    private boolean exit=false;
    /** 
     * Halts the download at its next possible
     * opportunity
    */
    public synchronized void cancelDownload()
    {
        // Synchronized so that a flag set from another thread is seen by the download loop through
        // isDownloadCancelled.
        exit=true;
    }   
    /**
     * Returns true if the user set the exit flag to true
     * @return True if the user set the exit flag to true
    */
    private synchronized boolean isDownloadCancelled()
    {
        return exit;
    }   
    
    /**
     * Set the exit flag to false so that downloads can be
     * done again.
    */
    private synchronized  void startDownload()
    {
        // Called at the start of connectAndGetBootVersion, so a cancel issued before connecting is
        // discarded.
        exit=false;
    }   
    
    /** 
     * Send the execute command (unacknowledged).  This
     * is S7,S8,S9
     * @throws MessageNotAcknowledgedException 
     * @throws CRMException
     * @throws CCPNetworkException
    */
    private void sendExecute() throws MessageNotAcknowledgedException, CRMException, CCPNetworkException
    {
        switch(downloadType)
        {
            // The execute request is an empty DNLOAD or PROGRAM of the selected download type.
            case CCPDownloadExtension.DownloadType.RAM_DOWNLOAD:
            master.sendDNLOAD(new byte[0]);
            break;
            case CCPDownloadExtension.DownloadType.FLASH_DOWNLOAD:
            master.sendPROGRAM(new byte[0]);
            break;
        }        
    }
    
    /**
     * This is used to avoid doing two SET_MTA commands for contiguous
     * memory sections
    */
    private SRecord oldSR=null;
    private transient CCPDownloadListener listenerCCPDownloadListener=null;
    /**
     * Send a single <code>SRecord</code> to the
     * connected target using either DNLOAD or PROGRAM
     * calls depending on the downloadType selected
     * in connectAndGetBootVersion()
     * @param sr SRecord to send
    */
    private void sendRecord(SRecord sr) throws MessageNotAcknowledgedException, CRMException, IOException, CCPNetworkException
    {
        // Users could tailor this SRecord class with an
        // assembler file that outputs ISD addresses, in which
        // case this next test will not be made.
        if(oldSR==null)
        {
            // The first record sent after a connect always needs an address.
            master.sendSET_MTA(0, 0, sr.address);
        }
        else if(!oldSR.isContiguous(sr))
        {
            // After a gap a new MTA is set. Contiguous records rely on the target advancing the
            // MTA after each write.
            master.sendSET_MTA(0, 0, sr.address);
        }
        // Each connect clears oldSR, so only records sent since the last connect are compared.
        oldSR=sr;
        // See note at MAX_PAYLOAD declaration
        if(sr.data.length < MAX_PAYLOAD) 
        {            
            // Payloads shorter than MAX_PAYLOAD use the variable-length commands. Those of 6 bytes
            // or more go to the _6 variants.
            switch(downloadType)
            {
                case CCPDownloadExtension.DownloadType.RAM_DOWNLOAD:
                master.sendDNLOAD(sr.data);
                break;
                case CCPDownloadExtension.DownloadType.FLASH_DOWNLOAD:
                master.sendPROGRAM(sr.data);
                break;
            }
        }
        else
        // Send a 6 byte chunk
        {
            switch(downloadType)
            {
                case CCPDownloadExtension.DownloadType.RAM_DOWNLOAD:
                master.sendDNLOAD_6(sr.data);
                break;
                case CCPDownloadExtension.DownloadType.FLASH_DOWNLOAD:
                master.sendPROGRAM_6(sr.data);
                break;
            }
        }
        // Only data bytes are counted, not addresses or execute records.
        notifyProgress(sr.data.length);        
    }
    /** 
     * Just update progress to the listener, provided
     * we have one of course.
    */
    public void notifyProgress(int dataLength)
    {
        // The total only ever grows. It is never reset between downloads on the same object.
        downloadProgress+=dataLength;
        // Event kind 3 carries the running byte total.
        if(listenerCCPDownloadListener!=null)
        listenerCCPDownloadListener.downloadEvent(
        new CCPDownloadEvent(this,3,downloadProgress));
    }
    
    /**
     * Adds the specified special download event listener to 
     * receive extra download events from this CCP download.
     * @param l <code>CCPDownloadListener</code> listener object
     * @exception TooManyListenersException If a
     * listener is already set (since only one listener can be set)
     */
    public synchronized void addCCPDownloadListener(CCPDownloadListener l)
    throws TooManyListenersException
    {
        // Only one listener is allowed. Adding a second one throws, even if it is the same object.
        if(listenerCCPDownloadListener != null)
           throw new TooManyListenersException();
        listenerCCPDownloadListener = l;
    }                  
    
    
    /**
     * Removes the specified special download event listener
     * @param l <code>CCPDownloadListener</code> listener object
     */
    public synchronized void removeCCPDownloadListener(CCPDownloadListener l)
    {
        // The argument is ignored: whatever listener is set gets cleared.
        listenerCCPDownloadListener=null;
    }
                    
}
