package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompUnique;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.service.ServerExporter;
import com.mathworks.toolbox.distcomp.storage.DataNotFoundException;
import com.mathworks.toolbox.distcomp.storage.DataStorage;
import com.mathworks.toolbox.distcomp.storage.LargeStorageItem;
import com.mathworks.toolbox.distcomp.storage.StorageCache;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.util.ByteArrayItem;
import com.mathworks.toolbox.distcomp.util.CallerDataStoreExceededException;
import com.mathworks.toolbox.distcomp.util.DataStore;
import com.mathworks.toolbox.distcomp.util.DataStoreException;
import com.mathworks.toolbox.distcomp.util.DataStoreItem;
import com.mathworks.toolbox.distcomp.util.LargeDataItem;
import com.mathworks.toolbox.distcomp.util.UnavailableEphemeralPortsException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.rmi.ConnectIOException;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.rmi.server.ExportException;
import java.util.Vector;

import net.jini.export.Exporter;
import net.jini.id.Uuid;

/**
 * Implementation of DistcompAccess
 */
public abstract class DistcompAccessImpl extends DistcompUnique implements DistcompAccessRemote
{
    /**
     * Maximum number of attempts at an invocation with large return values
     * whose data keeps disappearing (DataNotFoundException). This ensures
     * that such an invocation can eventually give up.
     */
    private static final int MAX_DISRUPTIONS_OF_READ = 20;
    
    /**
     * Doubles as the split point between inline byte arrays and DataStore transfers, and, narrowed
     * to int, as the stream buffer size.
     */
    protected long fMinTransferUsingDataStore;
    protected DistcompAccessProxy fProxy;
    private StorageCache fStorage;
    private DataStorage fDataStorage;
    private String fPersistenceDirName;

    /**
     * Creates an AccessImpl that can read/write WorkUnits from the given
     * StorageCache and DataStorage objects.
     * 
     * @param minTransferUsingDataStore
     * @param storage
     * @param dataStorage
     * @param persistenceDirName
     * @param jobManager
     * @throws ExportException
     * @throws SerializeProxyException
     */
    protected DistcompAccessImpl( long minTransferUsingDataStore,
                                  StorageCache storage, 
                                  DataStorage dataStorage, 
                                  String persistenceDirName,
                                  JobManagerProxy jobManager 
                                ) throws ExportException, DistcompProxy.SerializeProxyException
    {
        fMinTransferUsingDataStore = minTransferUsingDataStore;
        fStorage = storage;
        fDataStorage = dataStorage;
        fPersistenceDirName = persistenceDirName;
        // Export happens inside the constructor, so subclass fields are not yet set when
        // createProxy runs on this object.
        DistcompAccess remote = exportAccessObject();
        fProxy = createProxy( remote, jobManager );
    }

    protected Object accessInvocation( AccessInvocation ai ) throws RemoteException
    {
        return ai.invoke();
    }

    protected Object accessInvocationWithLargeInput( DataStore caller,
                                                     LargeDataItem[] inputDataItems,
                                                     AccessInvocation ail
                                                   ) throws RemoteException
    {
        // Download one set of large inputs, then call other version of accessInvocation.
        return accessInvocationWithLargeInputs( caller, 
                                                new LargeDataItem[][] { inputDataItems }, 
                                                ail );
    }
    
    /**
     * Each inner array is one batch of inputs, rewritten in place. After the copy, its
     * DataStoreItem entries have become LargeStorageItem entries, so the invocation reads them
     * from this VM's DataStorage.
     */
    protected Object accessInvocationWithLargeInputs( DataStore caller,
                                                      LargeDataItem[][] inputDataItems,
                                                      AccessInvocation ail
                                                    ) throws RemoteException
    {
        // De-serialise inputs from caller's DataStore to this VM's DataStorage
        for( LargeDataItem[] items : inputDataItems )
        {
            // A batch whose DataStoreItems sum to zero bytes is skipped entirely and keeps its
            // DataStoreItem entries.
            if( getSizeOfDataStoreItems( items ) > 0 )
            {
                copyFromDataStoreToStorage( caller, items );
            }
        }
        return accessInvocation( ail );
    }

    /**
     * Each attempt reruns the whole invocation, because the items it returned may point at stored
     * data that has since vanished. Only a DataNotFoundException cause leads to another attempt.
     * After MAX_DISRUPTIONS_OF_READ (20) failed attempts, a DistcompException wrapping
     * DataNotFoundException is thrown.
     */
    protected Object accessInvocationWithLargeReturn( DataStore caller,
                                                      AccessInvocationLargeReturn accessInv ) 
        throws RemoteException
    {
        // Try this complicated block a certain number of times until we can complete the 
        // operation. If the JVM dies repeatedly during access then an exception will be 
        // thrown, and we will need to carry on trying, but only up until a point.
        for( int i = 0; i < MAX_DISRUPTIONS_OF_READ; i++ )
        {
            LargeDataItem[] largeItems = (LargeDataItem[])accessInvocation( accessInv );
            try
            {
                // Serialise outputs from this VM's DataStorage into caller's DataStore
                return copyFromStorageToDataStore( fMinTransferUsingDataStore, 
                                                   caller, 
                                                   largeItems );
            }
            catch( DistcompException distEx )
            {
                // Some of the data may have gone, implying that the worker died.  Clean up
                // our large data to ensure no-one gets the impression that it's valid.
                if( distEx.getCause() instanceof DataNotFoundException )
                {
                    // Only DataStoreItem entries are removed from the caller; the loop then starts
                    // the next attempt.
                    cleanDataStore( caller, largeItems );
                }
                else
                {
                    // Any other DistcompException ends the attempts at once.
                    throw distEx;
                }
            }
        }
        
        // Haven't managed to complete the operation, so give up
        throw new DistcompException( new DataNotFoundException( "Unable to complete invocation." ) );
    }

    protected abstract DistcompAccessProxy createProxy( DistcompAccess cAccess,
                                                        JobManagerProxy jobManager ) 
        throws DistcompProxy.SerializeProxyException;

    private DistcompAccess exportAccessObject() throws ExportException
    {
        Exporter exporter = ServerExporter.createJrmpExporter();
        // The exported stub, not this object, is what the proxy is built around.
        return (DistcompAccess)exporter.export( this );
    }

    /**
     * Only DataStoreItem entries count; inline items such as ByteArrayItem add nothing. For
     * example, DataStoreItems of 10 and 20 bytes plus a ByteArrayItem give 30.
     */
    private int getSizeOfDataStoreItems( LargeDataItem[] dsis )
    {
        int accum = 0;
        
        for( LargeDataItem dsi : dsis )
        {
            if( dsi instanceof DataStoreItem )
            {                
                accum += dsi.getNumBytes();
            }
        }
        
        return accum;
    }
    
    public DistcompAccess getProxy()
    {
        return fProxy;
    }

    /**
     * Rewrites dataItems in place: each DataStoreItem becomes a LargeStorageItem of the same byte
     * count once its bytes are in fDataStorage. If an item fails, earlier entries stay replaced.
     */
    private void copyFromDataStoreToStorage( DataStore caller, 
                                             LargeDataItem[] dataItems
                                           ) throws DistcompException 
    {
        assert caller != null && dataItems != null;

        try
        {
            for( int i = 0; i < dataItems.length; i++ )
            {
                if( dataItems[i] instanceof DataStoreItem )
                {
                    // Copy inputs in DataStore to VM DataStorage
                    DataStoreItem dsi = (DataStoreItem)dataItems[i];
                    int byteCount = dsi.getNumBytes();
                    LargeStorageItem lsi = new LargeStorageItem( byteCount );
                    streamOneItemFromDataStoreToStorage( caller, dsi, lsi );
                    dataItems[i] = lsi;
                }
            }
        }
        catch( DistcompException distEx )
        {
            // DistcompException is a RemoteException. This catch must stay ahead of the
            // RemoteException one, or it would be re-wrapped as a contact failure.
            throw distEx;
        }
        catch( RemoteException rEx )
        {
            throw new DistcompException( new DataStoreException( 
                "The job manager was unable to contact the client/worker computer to get large data", 
                rEx ) );
        }
        catch( IOException ioex )
        {
            throw new DistcompException( ioex );
        }
    }

    /**
     * Builds a new array and leaves dataItems as passed. An item goes inline as a ByteArrayItem
     * while the running inline total stays below the limit; otherwise it is streamed to the
     * caller's DataStore. Only inline items add to that total. With limit 100 and sizes 40, 70,
     * 10: 40 goes inline (total 40), 70 would make 110 so it goes to the DataStore, and 10 goes
     * inline (total 50).
     */
    private LargeDataItem[] copyFromStorageToDataStore( long minTransferUsingDataStore, 
                                                              DataStore caller, 
                                                              LargeDataItem[] dataItems
                                                       ) throws DistcompException 
    {
        assert caller != null && dataItems != null;
        
        // Runs before any bytes move, so when it throws, nothing has been written to the caller.
        checkDataStoreSize( caller, dataItems );

        long totalByteCount = 0;
        long totalByteCountInDataStore = 0;

        final LargeDataItem[] returnDSIs = new LargeDataItem[ dataItems.length ];
        
        for( int i = 0; i < dataItems.length; i++ )
        {
            assert dataItems[i] != null : "Null values cannot be put into DataStore";
            
            if( dataItems[i] instanceof LargeStorageItem )
            {
                LargeStorageItem lsi = (LargeStorageItem)dataItems[i];
                
                // Copy outputs in VM DataStorage to DataStore
                int byteCount = lsi.getNumBytes();

                try
                {
                    // Strict less-than: a total exactly equal to the limit goes through the
                    // DataStore.
                    if( totalByteCount + byteCount < minTransferUsingDataStore )
                    {
                        // Outputs can be put into a ByteArrayItem
                        totalByteCount   += byteCount;
          
                        // Presizing to the item's byte count avoids regrowing the buffer.
                        ByteArrayOutputStream baos = new ByteArrayOutputStream( byteCount );
                        fDataStorage.readData( lsi.getDataID(), baos );
                        returnDSIs[ i ] = new ByteArrayItem( baos.toByteArray() );
                    }
                    else
                    {
                        // Outputs need to be put into DataStore
                        totalByteCountInDataStore += byteCount;
                        
                        DataStoreItem dsi = new DataStoreItem( byteCount );
                        returnDSIs[ i ] = dsi;
                        streamOneItemFromStorageToDataStore( caller, dsi, lsi );
                    }
                }
                catch( DataNotFoundException dnfex )
                {
                    // The data store items written so far in this pass are removed first.
                    LargeDataItem[] written = new LargeDataItem[ i + 1 ];
                    for( int j = 0; j <= i; j++ )
                    {
                        if( dataItems[ j ] instanceof LargeStorageItem )
                        {
                            written[ j ] = returnDSIs[ j ];
                        }
                    }
                    cleanDataStore( caller, written );
                    // Wrapped so that accessInvocationWithLargeReturn can spot the
                    // DataNotFoundException cause and retry.
                    throw new DistcompException( dnfex );
                }
                catch( DistcompException distEx )
                {
                    // Must precede the RemoteException catch for the same reason as in
                    // copyFromDataStoreToStorage.
                    throw distEx;
                }
                catch( RemoteException rEx )
                {
                    throw new DistcompException( new DataStoreException( 
                                        "The job manager was unable to contact the client/worker computer", 
                                        rEx ) );
                }
                catch( IOException ioex )
                {
                    throw new DistcompException( ioex );
                }
            }
            else
            {
                // Items not held in this VM's storage are passed through unchanged.
                returnDSIs[ i ] = dataItems[ i ];
            }
        }
        return returnDSIs;
    }
    
    private void streamOneItemFromDataStoreToStorage( DataStore caller, 
                                                      DataStoreItem dsi,
                                                      LargeStorageItem lsi
                                                    ) throws IOException, RemoteException
    {
        assert caller != null && dsi != null && lsi != null;

        InputStream    dataStoreStream  = null;
        InputStream    bufferedStream = null;
        // Equals the DataStoreItem's byte count, because the LargeStorageItem was created from it.
        final int bytesToBeTransferred = lsi.getNumBytes();

        // We can skip uploading zero bytes, and we need to do this, because uploading zero
        // bytes will not succeed.
        if( bytesToBeTransferred == 0 )
        {
            return;
        }
        
        Uuid dataID = lsi.getDataID();
        // Reuses the DataStore threshold as the buffer size.
        final int buffSize = (int)fMinTransferUsingDataStore;
        try
        {
            // Open large DataStore InputStream to read data from caller's DataStore
            dataStoreStream = new DataStoreInputStream( caller, dsi );
            // Buffer the stream to improve performance
            bufferedStream = ( buffSize > 0 ) ? new BufferedInputStream( dataStoreStream, buffSize )
                                              : new BufferedInputStream( dataStoreStream );
            // Initiate the upload of data to persistent storage
            fDataStorage.putData( dataID, bufferedStream, bytesToBeTransferred );
        }
        catch( IOException ioEx )
        {
            // fDataStorage.putData() will not report what went wrong accessing DataStore.
            if( ((DataStoreInputStream)dataStoreStream).threwIOException() )
            {
                throw ((DataStoreInputStream)dataStoreStream).getIOException();
            }
            else
            {
                throw( ioEx );
            }
        }
        finally
        {
            // The buffer is closed before the stream it wraps.
            if( bufferedStream != null )
            {
                bufferedStream.close();
            }
            if( dataStoreStream != null )
            {
                dataStoreStream.close();
            }
        }
    }
    
    private void streamOneItemFromStorageToDataStore( final DataStore caller, 
                                                      final DataStoreItem dsi,
                                                      final LargeStorageItem lsi
                                                    ) throws IOException, 
                                                             DataNotFoundException,
                                                             RemoteException 
    {
        assert caller != null && dsi != null && lsi != null;

        OutputStream    dataStoreStream = null;
        OutputStream    bufferedStream  = null;
        int writtenBytesCounter         = 0;

        // We can skip downloading zero bytes, and we need to do this, because downloading zero
        // bytes will not succeed.
        if( lsi.getNumBytes() == 0 )
        {
            return;
        }
        
        final int buffSize = (int)fMinTransferUsingDataStore;
        Uuid dataID = lsi.getDataID();
        try
        {
            // Open large DataStore OutputStream to write data to caller's DataStore
            dataStoreStream = new DataStoreOutputStream( caller, dsi );
            // Buffer the stream to improve performance
            bufferedStream = ( buffSize > 0 ) ? new BufferedOutputStream( dataStoreStream, buffSize )
                                              : new BufferedOutputStream( dataStoreStream );
            // Download data from persistent storage into caller's DataStore
            fDataStorage.readData( dataID, bufferedStream );
        }
        catch( IOException ioEx )
        {
            // fDataStorage.readData() will not report what went wrong accessing DataStore.
            if( ((DataStoreOutputStream)dataStoreStream).threwIOException() )
            {
                throw ((DataStoreOutputStream)dataStoreStream).getIOException();
            }
            else
            {
                throw( ioEx );
            }
        }
        finally
        {
            if( bufferedStream != null )
            {
                bufferedStream.close();
            }
            if( dataStoreStream != null )
            {
                dataStoreStream.close();
            }
        }
    }

    /**
     * Basic Input Stream that reads data from a DataStoreItem
     */
    private class DataStoreInputStream extends InputStream 
    {
        private DataStore fDataStore;
        private DataStoreItem fDataStoreItem;
        private IOException fIOException = null;
        
        public DataStoreInputStream( DataStore dataStore, DataStoreItem dataStoreItem )
        {
            fDataStore        = dataStore;
            fDataStoreItem    = dataStoreItem;
            fIOException = null;
        }
        
        public boolean threwIOException()
        {
            return ( fIOException != null );
        }
        
        public IOException getIOException()
        {
            return fIOException;
        }
        
        /* (non-Javadoc)
         * @see java.io.InputStream#read()
         */
        @Override
        public int read() throws IOException 
        {
            final byte[] buff = new byte[1];
            int bytesRead = read( buff, 0, 1 );
            if( bytesRead == -1 )
            {
                return -1;
            }
            // Masking gives 0..255, so a byte of value -1 is never mistaken for end of stream.
            return buff[0] & 0xFF;
        }
        
        /* (non-Javadoc)
         * @see java.io.InputStream#read(byte[], int, int)
         */
        @Override
        public int read( byte[] buff, int off, int len ) throws IOException 
        {
            // This method never returns -1, so whatever reads from it must stop at the item's
            // known byte count.
            if( buff == null ) 
            {
                throw new NullPointerException();
            }
            if( off < 0 || len < 0 || off + len > buff.length ) 
            {
                throw new IndexOutOfBoundsException();
            }
            
            byte[] readBuffer;
            try 
            {
                // Attempt to download specified number of bytes from the DataStore
                readBuffer = fDataStore.read( fDataStoreItem, len );
            }
            catch( java.rmi.ConnectIOException cioex )
            {
                // Perhaps we've run out of ephemeral ports.
                fIOException = tryToDetectUnavailableEphemeralPorts( cioex );
                throw fIOException;
            } 
            catch( ServerException rEx )
            {
                // Perhaps this is a Distcomp exception, and maybe we want to report the
                // error cause more usefully.
                fIOException = tryToRecoverDistcompException( rEx );
                throw fIOException;
            }
            catch( IOException ioex )
            {
                // Exceptional circumstances
                fIOException = ioex;
                throw fIOException;
            }
            
            if( readBuffer == null )
            {
                // Nothing was returned, so report zero bytes read
                return 0;
            }
            
            // Copy downloaded bytes into our output array.
            System.arraycopy( readBuffer, 0, buff, off, readBuffer.length );
    
            // Return number of bytes read from DataItem
            return  readBuffer.length;
        }
    }
    
    /**
     * Basic Output Stream that writes data to a DataStoreItem
     */
    private class DataStoreOutputStream extends OutputStream
    {
        private DataStore fDataStore;
        private DataStoreItem fDataStoreItem;
        private IOException fIOException = null;
        
        public DataStoreOutputStream( DataStore dataStore, DataStoreItem dataStoreItem )
        {
            fDataStore     = dataStore;
            fDataStoreItem = dataStoreItem;
            fIOException = null;
        }
        
        public boolean threwIOException()
        {
            return ( fIOException != null );
        }
        
        public IOException getIOException()
        {
            return fIOException;
        }
        
        /* (non-Javadoc)
         * @see java.io.OutputStream#write(int)
         */
        @Override
        public void write( int arg0 ) throws IOException 
        {
            // The contract of this method states that we must take the lowest eight
            // bits of arg0 - we therefore cast arg0 safely to a byte before continuing.
            byte[] buff = new byte[ 1 ];
            // The cast keeps only the low eight bits, as OutputStream.write(int) requires.
            buff[ 0 ] = (byte)arg0;
            write( buff, 0, 1 );
        }

        /* (non-Javadoc)
         * @see java.io.OutputStream#write(byte[], int, int)
         */
        @Override
        public void write( byte[] buff, int offset, int len ) throws IOException 
        {
            if( buff == null )
            {
                throw new NullPointerException();
            }
            if( offset < 0 || len < 0 || offset + len > buff.length )
            {
                throw new IndexOutOfBoundsException();
            }
            
            try 
            {
                // Write bytes to DataStore
                byte[] buffCopy = new byte[ len ];
                // Copying the range makes the DataStore receive exactly len bytes starting at
                // offset.
                System.arraycopy( buff, offset, buffCopy, 0, len );
                fDataStore.write( fDataStoreItem, buffCopy );
            }
            catch( java.rmi.ConnectIOException cioex )
            {
                // Perhaps we've run out of ephemeral ports.
                fIOException = tryToDetectUnavailableEphemeralPorts( cioex );
                throw fIOException;
            } 
            catch( ServerException rEx )
            {
                // Perhaps this is a Distcomp exception, and maybe we want to report the
                // error cause more usefully.
                fIOException = tryToRecoverDistcompException( rEx );
                throw fIOException;
            }
            catch( IOException ioex )
            {
                // Exceptional circumstances
                fIOException = ioex;
                throw fIOException;
            }
            
            return;
        }
    }
    
    /**
     * Ensures that the DataStore contains enough space for the given data
     * 
     * @param caller
     * @param dataItems
     * @throws DistcompException
     */
    private void checkDataStoreSize( DataStore caller,
                                     LargeDataItem[] dataItems )
        throws DistcompException
    {
        long dataStoreSize = 0;
        try
        {
            // The reported size is kept at full width for the comparison.
            dataStoreSize = caller.getDataStoreSize();
        }
        catch( RemoteException rEx )
        {
            throw new DistcompException( new DataStoreException( 
                    "The job manager was unable to contact the client/worker computer", 
                    rEx ) );
        }

        int arraySize = getSizeOfDataStoreItems( dataItems );
        
        // A total exactly equal to the store size is allowed.
        if( arraySize > dataStoreSize )
        {
            throw new DistcompException( 
                        new CallerDataStoreExceededException( "Cannot put " + arraySize + 
                                                              " bytes in a data store of size " +
                                                               dataStoreSize ) );
        }
    }

    /**
     * Cleans all the DataStore items out of the given data store
     * @param caller
     * @param output
     * @throws DistcompException 
     */
    private void cleanDataStore( DataStore caller,
                                 LargeDataItem[] output 
                               ) throws DistcompException
    {
        // Only DataStoreItem entries are collected. When there are none, remove is still called
        // with an empty array.
        Vector<DataStoreItem> outVector = new Vector<DataStoreItem>();
        
        for( LargeDataItem i : output )
        {
            if( i instanceof DataStoreItem )
            {
                outVector.add( (DataStoreItem)i );
            }
        }

        try
        {
            caller.remove( outVector.toArray( new DataStoreItem[0] ) );
        }
        catch( RemoteException rEx )
        {
            throw new DistcompException( new DataStoreException( 
                "The job manager was unable to contact the client/worker computer", 
                rEx ) );
        }
    }
    
    /**
     * Given a ServerException, inspect its cause and see if it can definitively be
     * identified as a DistcompException (i.e. caused deliberately by our own code).
     * If not, we have no idea what caused it, so just return it.
     */
    private RemoteException tryToRecoverDistcompException( ServerException rEx )
    {
        // Returns the original DistcompException so that callers see its real cause instead of the
        // RMI wrapper.
        if( rEx.getCause() instanceof DistcompException )
        {
            return (DistcompException)rEx.getCause();
        }
        else
        {
            return rEx;
        }
    }
    
    /**
     * Given a ConnectIOException, inspect its cause and see if it can be identified
     * as a BindException indicating there are currently no ephemeral ports free to 
     * make a new connection.
     */
    private RemoteException tryToDetectUnavailableEphemeralPorts( ConnectIOException cioex )
    {
        // A BindException cause is treated as running out of local ephemeral ports and gets its
        // own exception type.
        if( cioex.getCause() instanceof BindException )
        {
            return new DistcompException( new UnavailableEphemeralPortsException() );
        }
        else
        {
            return cioex;
        }
    }
    
    /**
     * This class is used to encapsulate the "work" done by many of the 
     * DistcompAccessImpl methods
     */
    protected abstract class AccessInvocation
    {
        protected Uuid[] iTargetIDs;
        
        protected AccessInvocation( Uuid[] targetIDs )
        {
            this.iTargetIDs = targetIDs;
        }
        
        /**
         * A missing WorkUnit does not stop the others being processed; one
         * WorkUnitNotFoundException is thrown after the loop. With no targets, getReturnValue is
         * returned at once.
         */
        protected Object invoke() throws RemoteException
        {
            boolean errorThrown = false;
            
            for( int i = 0; i < iTargetIDs.length; i++ )
            {
                try
                {
                    WorkUnit wu = fStorage.readWorkUnit( iTargetIDs[i] );
                    invoke( wu, i );
                }
                catch( WorkUnitNotFoundException wunfex )
                {
                    // Rather than bailing out, we defer our exception throwing until
                    // we've had a chance to read/write every WorkUnit we can.
                    errorThrown = true;
                }
            }
            
            if( errorThrown )
            {
                throw new DistcompException( new WorkUnitNotFoundException() );
            }
                
            return getReturnValue();
        }
        
        protected abstract void invoke( WorkUnit workUnit, 
                                        int position ) throws RemoteException;
        
        protected abstract Object getReturnValue() throws DistcompException;
    }
    
    protected abstract class AccessInvocationWithoutReturn extends AccessInvocation
    {
        protected AccessInvocationWithoutReturn( Uuid[] targetIDs )
        {
            super( targetIDs );
        }
        
        @Override
        protected Object getReturnValue()
        {
            return null;
        }
    }
    
    protected abstract class AccessInvocationSmallReturn extends AccessInvocation
    {
        protected AccessInvocationSmallReturn( Uuid[] targetIDs )
        {
            super( targetIDs );
        }
        
        @Override
        protected abstract Object getReturnValue();
    }
    
    protected abstract class AccessInvocationLargeReturn extends AccessInvocation
    {
        protected AccessInvocationLargeReturn( Uuid[] targetIDs )
        {
            super( targetIDs );
        }
        
        /**
         * dataItemSizes must be at least as long as iTargetIDs. Unlike invoke, the first missing
         * WorkUnit aborts with the sizes gathered so far already written.
         */
        protected int getReturnValueSizes( int[] dataItemSizes ) throws DistcompException
        {
            int totalSize = 0;
            
            try
            {
                for( int i = 0; i < iTargetIDs.length; i++ )
                {
                    WorkUnit wu = fStorage.readWorkUnit( iTargetIDs[i] );
                    dataItemSizes[i] = getLargeReturnValueSize( wu );
                    totalSize += dataItemSizes[i];
                }
            }
            catch( WorkUnitNotFoundException wunfex )
            {
                throw new DistcompException( wunfex );
            }
            
            return totalSize;
        }

        protected abstract int getLargeReturnValueSize( WorkUnit workUnit );
    }
}
