package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompUnique;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteArrayItem;
import com.mathworks.toolbox.distcomp.mjs.datastore.CallerDataStoreExceededException;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStore;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreException;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreItem;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataItem;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.storage.DataNotFoundException;
import com.mathworks.toolbox.distcomp.storage.DataStorage;
import com.mathworks.toolbox.distcomp.storage.LargeStorageItem;
import com.mathworks.toolbox.distcomp.storage.StorageCache;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;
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

import net.jini.id.Uuid;

/**
 * Server-side access object that is exported for remote calls. Each call reads its target work
 * units from the storage cache, and large values are moved between the caller's DataStore and the
 * DataStorage service.
 */
public abstract class DistcompAccessImpl extends DistcompUnique implements
        DistcompAccessRemote
{
    /**
     * Upper bound on how many times a large-return call reruns its invocation when stored data
     * vanishes before it can be copied back to the caller.
     */
    private static final int MAX_DISRUPTIONS_OF_READ = 20;

    /**
     * Byte threshold for large values. Return values whose running total stays below it are sent
     * inline as byte arrays. It is also the buffer size for the data store streams.
     */
    protected long fMinTransferUsingDataStore;
    protected DistcompAccessProxy fProxy;
    
    private StorageCache fStorage;
    private DataStorage fDataStorage;
    private String fPersistenceDirName;
    
    private final ExporterFactory fExporterFactory;

    protected DistcompAccessImpl(
            long minTransferUsingDataStore,
            StorageCache storage,
            DataStorage dataStorage,
            String persistenceDirName,
            JobManagerProxy jobManager,
            ExporterFactory factory)
            throws ExportException, DistcompProxy.SerializeProxyException
    {
        fMinTransferUsingDataStore = minTransferUsingDataStore;
        fStorage = storage;
        fDataStorage = dataStorage;
        fPersistenceDirName = persistenceDirName;
        fExporterFactory = factory;

        // Export the Unique object and create the Proxy
        DistcompAccess iAccess = exportAccessObject();
        // The fields are assigned before export, since the exported object can receive remote
        // calls once exported. The proxy wraps the exported stub, so it can only be built
        // afterwards.
        fProxy = createProxy(iAccess, jobManager);
    }

    // -------------- Small Operations ------------------
    
    protected Object accessInvocation(AccessInvocation invocation) throws RemoteException
    {
        return invocation.invoke();
    }
    
    // -------------- Large Input Operations ------------------

    protected Object accessInvocationWithLargeInput(DataStore dataStore,
            LargeDataItem[] inputs,
            AccessInvocation invocation)
            throws RemoteException
    {
        // A single input array is treated as a set with one member.
        return accessInvocationWithLargeInputs(dataStore, new LargeDataItem[][] { inputs }, invocation);
    }
    
    protected Object accessInvocationWithLargeInputs(DataStore dataStore,
            LargeDataItem[][] targetInputsSet,
            AccessInvocation invocation)
            throws RemoteException
    {
        for (LargeDataItem[] targetInputs : targetInputsSet)
        {
            // A set is copied only if its DataStoreItems hold at least one byte. If those items
            // are all zero-length, the set keeps its DataStoreItem entries.
            if (getSizeOfDataStoreItems(targetInputs) > 0)
            {
                // This replaces entries of the caller's arrays in place, so the invocation below
                // sees storage-backed items.
                copyFromDataStoreToStorage(dataStore, targetInputs);
            }
        }

        return accessInvocation(invocation);
    }

    // -------------- Large Output Operations ------------------

    // Used for Work Units that might have large data values.
    //
    protected Object accessInvocationWithLargeReturn(DataStore dataStore, 
            AccessInvocationLargeReturn invocation)
            throws RemoteException
    {
        // This is for error recovery - the catch below can cause the loop to be repeated this many times.
        int retryCounter = 0;
        
        // Each pass reruns the invocation to get fresh outputs. Only a missing-data failure during
        // the copy leads to another pass. After 20 such passes the call gives up.
        while (retryCounter < MAX_DISRUPTIONS_OF_READ)
        {
            retryCounter++;
            
            LargeDataItem[] outputs = null;
            
            // may throw a DistcompException, but we don't try to recover from errors within the invocation
            outputs = (LargeDataItem[]) accessInvocation(invocation);

            try
            {
                return copyFromStorageToDataStore(fMinTransferUsingDataStore, dataStore, outputs);
            }
            catch (DistcompException e)
            {
                // The copy wraps DataNotFoundException as the cause. Any other DistcompException
                // goes to the caller at once.
                if (e.getCause() instanceof DataNotFoundException)
                {
                    // Removes the DataStoreItem entries of this pass's invocation result before
                    // trying again.
                    cleanDataStore(dataStore, outputs);
                }
                else
                {
                    throw e;
                }
            }
        }
        
        // If we get this far it means we kept trying to recover, but we never got it right.
        throw new DistcompException(new DataNotFoundException("Unable to complete invocation."));
    }

    // -----------------------------------------------------------------------
    
    protected abstract DistcompAccessProxy createProxy(DistcompAccess iAccess, JobManagerProxy jobManager)
            throws DistcompProxy.SerializeProxyException;
    
    public DistcompAccess getProxy()
    {
        return fProxy;
    }
    
    /**
     * Template for a call on several work units. invoke() visits each target in order and passes
     * its index, so subclasses can pick entry i of parallel argument arrays. getReturnValue() then
     * builds the result.
     */
    protected abstract class AccessInvocation
    {
        // Each AccessInvocation is targeted at a set of work units, though the implementation
        // may require all or just some of these work units.
        protected Uuid[] iTargetIDs;

        protected AccessInvocation(Uuid[] targerIDs)
        {
            iTargetIDs = targerIDs;
        }
        
        // -------------- This template method determines the steps involved ----

        protected Object invoke() throws RemoteException
        {
            boolean workUnitNotFoundExceptionWasSeen = false;

            // A missing work unit does not stop the loop, but any other exception from the read or
            // the per-unit call ends it. Targets already visited stay changed in either case.
            for (int i = 0; i < iTargetIDs.length; ++i) 
            {
                try
                {
                    invoke(fStorage.readWorkUnit(iTargetIDs[i]), i);
                }
                catch (WorkUnitNotFoundException e)
                {
                    // Remember the failure and report it once all targets have been visited
                    workUnitNotFoundExceptionWasSeen = true;
                }
            }

            if (workUnitNotFoundExceptionWasSeen)
            {
                // Thrown after every target has been visited, so units that were found have
                // already been acted on. The caller is not told which target was missing.
                throw new DistcompException(new WorkUnitNotFoundException());
            }
            
            return getReturnValue();
        }

        // -------------- This method is type-specific --------------
        
        protected abstract void invoke(WorkUnit workUnit, int index) throws RemoteException;

        protected abstract Object getReturnValue() throws DistcompException;
    }

    // An invocation on a set of work units, with no return values.
    protected abstract class AccessInvocationWithoutReturn extends AccessInvocation
    {
        protected AccessInvocationWithoutReturn(Uuid[] targetIDs)
        {
            super(targetIDs);
        }
        
        @Override
        protected Object getReturnValue()
        {
            return null;
        }
    }

    protected abstract class AccessInvocationSmallReturn extends AccessInvocation
    {
        protected AccessInvocationSmallReturn(Uuid[] targetIDs)
        {
            super(targetIDs);
        }
        
        @Override
        protected abstract Object getReturnValue();
    }
    
    // Adds a method to get the sizes of the large return values.
    protected abstract class AccessInvocationLargeReturn extends AccessInvocation
    {
        protected AccessInvocationLargeReturn(Uuid[] targetIDs)
        {
            super(targetIDs);
        }
        
        /**
         * inputSizes needs at least one slot per target. It receives each target's size, and the
         * sum is returned, e.g. sizes 100, 0 and 50 give 150. Unlike invoke(), the first missing
         * work unit aborts, leaving later slots unwritten.
         */
        protected int getReturnValueSizes(int[] inputSizes) throws DistcompException
        {
            int totalSize = 0;
            
            try
            {
                for (int i = 0; i < iTargetIDs.length; i++)
                {
                    inputSizes[i] = getLargeReturnValueSize(fStorage.readWorkUnit(iTargetIDs[i]));
                    totalSize += inputSizes[i];
                    
                }
            }
            catch (WorkUnitNotFoundException e)
            {
                throw new DistcompException(e);
            }
            
            return totalSize;
        }
        
        protected abstract int getLargeReturnValueSize(WorkUnit iWorkUnit);
    }
    
    // -----------------------------------------------------------------------
    
    private DistcompAccess exportAccessObject() throws ExportException
    {
        // Export the remote object through an exporter from the factory
        final DistcompAccess exportedAccess = (DistcompAccess) fExporterFactory.createExporter().export(this);
        return exportedAccess;
    }
    
    // Helper function to get the size of all Inputs of type DataStoreItem
    private int getSizeOfDataStoreItems(LargeDataItem targetInputs[])
    {
        int totalSize = 0;
        
        for (LargeDataItem input : targetInputs)
        {
            // Only DataStoreItem entries count; inline or storage-backed items add nothing. For
            // example, a 10-byte DataStoreItem and a 5-byte ByteArrayItem give 10.
            if (input instanceof DataStoreItem)
            {
                totalSize += input.getNumBytes();
            }
        }
        
        return totalSize;
    }
    
    // -----------------------------------------------------------------------
    
    private void copyFromDataStoreToStorage(DataStore dataStore, LargeDataItem targetInputs[])
            throws DistcompException
    {
        // Works in place on targetInputs. If a later item fails to stream, earlier entries have
        // already been replaced.
        assert (dataStore != null && targetInputs != null);

        try
        {
            for (int i = 0; i < targetInputs.length; i++)
            {
                if (targetInputs[i] instanceof DataStoreItem)
                {
                    DataStoreItem input = (DataStoreItem) targetInputs[i];
                    LargeStorageItem newInput = new LargeStorageItem(input.getNumBytes());
                    streamOneItemFromDataStoreToStorage(dataStore, input, newInput);
                    // The entry is swapped only after its bytes are fully in storage.
                    targetInputs[i] = newInput;
                }
            }
        }
        catch (DistcompException e)
        {
            // DistcompException is itself a RemoteException. It is caught first so it is passed on
            // unchanged rather than reported as a contact failure.
            throw e;
        }
        catch (RemoteException e)
        {
            // Any other remote failure means the caller's side could not be reached.
            throw new DistcompException(
                new DataStoreException(
                    "The job manager was unable to contact the client/worker computer to get large data",
                    e));
        }
        catch (IOException e)
        {
            throw new DistcompException(e);
        }
    }
    
    /**
     * Returns a new array and leaves the argument unchanged. Each LargeStorageItem goes inline
     * while the inline running total stays below the threshold, and otherwise to the data store.
     * With threshold 1000 and sizes 400, 500, 300, 50, the items go inline, inline, data store
     * (900+300 is not below 1000), inline (900+50 is below 1000).
     */
    private LargeDataItem[] copyFromStorageToDataStore(long minTransferUsingDataStore, DataStore dataStore, LargeDataItem targetInputs[])
            throws DistcompException
    {
        assert (dataStore != null && targetInputs != null);
        // The capacity check counts only entries that are already DataStoreItems.
        checkDataStoreSize(dataStore, targetInputs);

        LargeDataItem newOutputs[] = new LargeDataItem[targetInputs.length];
        long amtInByteArrays = 0;
        long amtInDataStore = 0;
        
        for (int i = 0; i < targetInputs.length; i++)
        {
            assert (targetInputs[i] != null) : "Null values cannot be put into DataStore";
            if (targetInputs[i] instanceof LargeStorageItem)
            {
                LargeStorageItem output = (LargeStorageItem) targetInputs[i];
                int size = output.getNumBytes();

                try
                {
                    // The comparison is strict: an item that brings the total exactly to the
                    // threshold goes to the data store. With a threshold of 0, nothing is ever
                    // inlined.
                    if (amtInByteArrays + size < minTransferUsingDataStore)
                    {
                        amtInByteArrays += size;
                        // The buffer is sized to the expected byte count.
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(size);
                        fDataStorage.readData(output.getDataID(), outputStream);
                        newOutputs[i] = new ByteArrayItem(outputStream.toByteArray());
                    }
                    else
                    {
                        amtInDataStore += size;

                        DataStoreItem newOutput = new DataStoreItem(size);

                        newOutputs[i] = newOutput;

                        streamOneItemFromStorageToDataStore(dataStore, newOutput, output);
                    }
                }
                catch (DataNotFoundException e)
                {
                    // The data store items written so far in this pass are removed first.
                    LargeDataItem written[] = new LargeDataItem[i + 1];
                    for (int j = 0; j <= i; j++)
                    {
                        if (targetInputs[j] instanceof LargeStorageItem)
                        {
                            written[j] = newOutputs[j];
                        }
                    }
                    cleanDataStore(dataStore, written);
                    // This cause is the one accessInvocationWithLargeReturn looks for when it
                    // decides to retry.
                    throw new DistcompException(e);
                }
                catch (DistcompException e)
                {
                    throw e;
                }
                catch (RemoteException e)
                {
                    throw new DistcompException(
                            new DataStoreException(
                                    "The job manager was unable to contact the client/worker computer",
                                    e));
                }
                catch (IOException e)
                {
                    throw new DistcompException(e);
                }
            }
            else
            {
                // Items that are not storage-backed are passed through unchanged.
                newOutputs[i] = targetInputs[i];
            }
        }

        return newOutputs;
    }
    
    private void streamOneItemFromDataStoreToStorage(DataStore dataStore, DataStoreItem iInput, LargeStorageItem iOutput)
            throws IOException, RemoteException
    {
        assert (dataStore != null && iInput != null && iOutput != null);

        int size = iOutput.getNumBytes();
        // A zero-length item stores nothing, and no data store read is made.
        if (size == 0)
        {
            return;
        }

        Uuid dataID = iOutput.getDataID();

        // the buffer size is taken from the data store transfer minimum
        int bufferSize = (int) fMinTransferUsingDataStore;
        DataStoreInputStream iStream = null;
        BufferedInputStream bis = null;

        try
        {
            iStream = new DataStoreInputStream(dataStore, iInput);
            bis = (bufferSize > 0) ? new BufferedInputStream(iStream, bufferSize)
                                   : new BufferedInputStream(iStream);

            fDataStorage.putData(dataID, bis, size);
        }
        catch (IOException e)
        {
            // The storage service may wrap or replace an exception raised inside the stream. The
            // one the stream recorded is preferred, since it is already translated for
            // ephemeral-port and server-side failures.
            if (iStream.threwIOException())
            {
                throw iStream.getIOException();
            }

            throw e;
        }
        finally
        {
            if (bis != null)
            {
                bis.close();
            }

            if (iStream != null)
            {
                iStream.close();
            }
        }
    }
    
    private void streamOneItemFromStorageToDataStore(DataStore dataStore, DataStoreItem iOutput, LargeStorageItem iInput)
            throws IOException, DataNotFoundException, RemoteException
    {
        assert (dataStore != null && iOutput != null && iInput != null);

        int size = iInput.getNumBytes();
        // A zero-length item writes nothing, so the DataStoreItem stays empty.
        if (size == 0)
        {
            return;
        }

        Uuid dataID = iInput.getDataID();

        // the buffer size is taken from the data store transfer minimum
        int bufferSize = (int) fMinTransferUsingDataStore;
        int index = 0;
        DataStoreOutputStream oStream = null;
        BufferedOutputStream bos = null;

        try
        {
            oStream = new DataStoreOutputStream(dataStore, iOutput);
            bos = (bufferSize > 0) ? new BufferedOutputStream(oStream, bufferSize)
                                   : new BufferedOutputStream(oStream);

            fDataStorage.readData(dataID, bos);
        }
        catch (IOException e)
        {
            if (oStream.threwIOException())
            {
                throw oStream.getIOException();
            }

            throw e;
        }
        finally
        {
            if (bos != null)
            {
                // Closing the buffered stream flushes its last partial buffer to the data store. A
                // write failure in that flush surfaces from this finally block.
                bos.close();
            }

            if (oStream != null)
            {
                oStream.close();
            }
        }
    }

    // ----------- Private Inner Classes Below -------------------------------------
    
    /**
     * Convert a sequence of DataStore reads into an input stream that can
     * be used by the storage service.
     */
    private class DataStoreInputStream extends InputStream
    {
        /** The caller data store being read from */ 
        private DataStore fDataStore;
        
        /** The data store data item being read */ 
        private DataStoreItem fDataStoreItem;
        
        /** The exception thrown during read, or unassigned if no exception thrown */
        private IOException fIOException = null;
        
        // -----------------------------------------------------------------------------        
        
        /**
         * Create a new input stream.  The input stream will read directly from 
         * the data store item reference.
         * 
         * @param dataStore Data store being read from
         * @param dataStoreItem Data store data item being read
         */
        public DataStoreInputStream(DataStore dataStore, DataStoreItem dataStoreItem)
        {
            fDataStore = dataStore;
            fDataStoreItem = dataStoreItem;
            fIOException = null;
        }
        
        /**
         * Return whether an I/O exception occurred on reading the stream.
         * 
         * @return True if an I/O exception was thrown, false if no I/O error
         *  happened.
         */
        public boolean threwIOException()
        {
            return fIOException != null;
        }
        
        /**
         * Return the IOException thrown on reading the stream.
         * 
         * If no exception occurred then undefined results can be returned.
         * 
         * @return I/O exception thrown during stream read
         */
        public IOException getIOException()
        {
            return fIOException;
        }
        
        /** @see java.io.InputStream#read() */
        public int read() throws IOException
        {
            byte[] bytes = new byte[1];
            int actualRead = read(bytes, 0, 1);
            // The mask maps the signed byte to 0..255, so that only -1 signals end of stream.
            return (actualRead == -1) ? -1 : (bytes[0] & 0xFF);
        }
        
        /** @see java.io.InputStream#read(byte[], int, int) */
        public int read(byte[] buf, int off, int len) throws IOException
        {
            if (buf == null)
                throw new NullPointerException();
            if (off < 0 || len < 0 || off + len > buf.length)
                throw new IndexOutOfBoundsException();
            
            byte[] bytes;
            try
            {
                // Asks for up to len bytes. The length of the returned array becomes the read
                // count.
                bytes = fDataStore.read(fDataStoreItem, len);
            }
            catch (ConnectIOException e)
            {
                // ConnectIOException and ServerException are IOExceptions too, so they must be
                // caught before the general clause. Each is recorded so the enclosing copy can
                // rethrow it as it was translated here.
                fIOException = tryToDetectUnavailableEphemeralPorts(e);
                throw fIOException;
            }
            catch (ServerException e)
            {
                fIOException = tryToRecoverDistcompException(e);
                throw fIOException;
            }
            catch (IOException e)
            {
                fIOException = e;
                throw e;
            }
            
            // A null result is reported as zero bytes read, not as end of stream.
            if (bytes == null)
                return 0;
            
            System.arraycopy(bytes, 0, buf, off, bytes.length);
            return bytes.length;
        }
    }
    
    /**
     * Convert a sequence of DataStore writes into an output stream that can
     * be used by the storage service.
     */
    private class DataStoreOutputStream extends OutputStream
    {
        /** The caller data store being written to */ 
        private DataStore fDataStore;
        
        /** The data store data item being written */ 
        private DataStoreItem fDataStoreItem;
        
        /** The exception thrown during write, or unassigned if no exception thrown */
        private IOException fIOException = null;
        
        // -----------------------------------------------------------------------------        
        
        /**
         * Create a new output stream.  The output stream will write directly to 
         * the data store item reference.
         * 
         * @param dataStore Data store being written to
         * @param dataStoreItem Data store data item being written
         */
        public DataStoreOutputStream(DataStore dataStore, DataStoreItem dataStoreItem)
        {
            fDataStore = dataStore;
            fDataStoreItem = dataStoreItem;
            fIOException = null;
        }
        
        /**
         * Return whether an I/O exception occurred on writing the stream.
         * 
         * @return True if an I/O exception was thrown, false if no I/O error
         *  happened.
         */
        public boolean threwIOException()
        {
            return fIOException != null;
        }
        
        /**
         * Return the IOException thrown on writing the stream.
         * 
         * If no exception occurred then undefined results can be returned.
         * 
         * @return I/O exception thrown during stream write
         */
        public IOException getIOException()
        {
            return fIOException;
        }        
        
        /** @see java.io.OutputStream#write(int) */
        public void write(int b) throws IOException
        {
            byte[] buf = new byte[1];
            // Only the low 8 bits of b are written, as OutputStream requires.
            buf[0] = (byte) b;
            write(buf, 0, 1);
        }
        
        /** @see java.io.OutputStream#write(byte[], int, int) */
        public void write(byte[] buf, int off, int len) throws IOException
        {
            if (buf == null)
                throw new NullPointerException();
            if (off < 0 || len < 0 || off + len > buf.length)
                throw new IndexOutOfBoundsException();

            try
            {
                // DataStore.write takes a whole array, so the slice is copied out. This also keeps
                // later reuse of the caller's buffer out of what was handed over.
                byte[] bytes = new byte[len];
                System.arraycopy(buf, off, bytes, 0, len);
                
                fDataStore.write(fDataStoreItem, bytes);
            }
            catch (ConnectIOException e)
            {
                fIOException = tryToDetectUnavailableEphemeralPorts(e);
                throw fIOException;
            }
            catch (ServerException e)
            {
                fIOException = tryToRecoverDistcompException(e);
                throw fIOException;                
            }
            catch (IOException e)
            {
                fIOException = e;
                throw e;
            }        
        }
    }
    
    /**
     * Fails if the DataStoreItem bytes exceed the reported space; an exact fit is allowed. For
     * example, space 1000 accepts 1000 bytes and rejects 1001.
     */
    private void checkDataStoreSize(DataStore dataStore, LargeDataItem inputs[]) throws DistcompException
    {
        long dataStoreSpace;
        // first try to make sure there's enough room
        try
        {
            dataStoreSpace = dataStore.getDataStoreSize();
        }
        catch (RemoteException e)
        {
            throw new DistcompException(
                new DataStoreException(
                    "The job manager was unable to contact the client/worker computer",
                    e));
        }

        int amtOfData = getSizeOfDataStoreItems(inputs);

        if (amtOfData > dataStoreSpace)
        {
            throw new DistcompException(
                new CallerDataStoreExceededException(
                    "Cannot put " + amtOfData + " bytes in a data store of size " + dataStoreSpace));
        }
    }

    /**
     * Removes every DataStoreItem in outputs with a single remote call. An empty array is still
     * sent when there are none.
     */
    private void cleanDataStore(DataStore dataStore, LargeDataItem outputs[]) throws DistcompException
    {
        // In this case the DataStoreItems must be removed.
        Vector dataVector = new Vector();

        for (LargeDataItem output : outputs)
        {
            if (output instanceof DataStoreItem)
            {
                dataVector.add((DataStoreItem) output);
            }
        }

        try
        {
            dataStore.remove((DataStoreItem[]) (dataVector.toArray(new DataStoreItem[0])));
        }
        catch (RemoteException e)
        {
            throw new DistcompException(
                    new DataStoreException(
                            "The job manager was unable to contact the client/worker computer",
                            e));
        }

    }
    
    /**
     * Utility to throw a more informative error for ServerExceptions on the input/output stream.  Unwrap the server 
     * exception and detect if the cause was a Distcomp exception thrown by the data store/storage to throw to the 
     * user program.
     */
    private RemoteException tryToRecoverDistcompException(ServerException e)
    {
        // The result is returned, not thrown; the stream records it and throws it.
        if (e.getCause() instanceof DistcompException)
        {
            //
            // Some DistcompException occurred that needs to be thrown to the
            // user in an informative form rather than wrapped in a RMI exception
            //
            return (DistcompException) e.getCause();
        }
        else
        {
            return e;
        }        
    }

    /**
     * Utility to throw a more informative error for ConnectIOException on the input/output stream.  Detect if the cause 
     * was a BindException linked to unavailable ephemeral ports to throw a DistcompException to the user program.
     */
    private RemoteException tryToDetectUnavailableEphemeralPorts(ConnectIOException e)
    {
        if (e.getCause() instanceof BindException)
        {
            // 
            // The ephemeral ports used for RMI callbacks to transfer large data via the
            // data store are unavailable, so rather than a plain IOException throw a
            // more specific exception instead
            //
            return new DistcompException(new UnavailableEphemeralPortsException());
        }
        else
        {
            return e;
        }        
    }

}
