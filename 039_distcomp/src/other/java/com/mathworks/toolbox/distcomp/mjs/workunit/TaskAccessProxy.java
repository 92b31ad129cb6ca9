/*
 * Forwards reads and writes of task properties from the client to a remote TaskAccessRemote,
 * running each remote call through the inherited invokeAndRetry helper or one of its data-store
 * variants. Setters and large-data getters are also wrapped in
 * authorisationContext.invokeWithAuth, which runs them as the current user with the job manager's
 * proxy credential provider, and that provider is then passed on to the remote method. Large
 * payloads travel through the data store: inputs are stored before the remote call, and outputs
 * come back as references that are resolved locally with getLargeOutputsFromDataStore. Command
 * window output streams are exported locally as remotely readable streams and kept in a map keyed
 * by stream identifier, so initRemoteInputStreamExporterFactory must be called before
 * addCommandWindowOutputStreamToTask. updateDistcompProxy swaps in the serialized proxy of the job
 * manager's current task access, for reconnection.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.DistcompProxy;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.auth.InvocationWithAuth;
import com.mathworks.toolbox.distcomp.mjs.cwo.TaskCWOStreamIdentifier;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteBufferItem;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.mjs.remoteio.ReadableRemoteStreamImpl;
import com.mathworks.toolbox.distcomp.mjs.remoteio.RemoteInputStream;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.util.Pair;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import net.jini.id.Uuid;

/**
 * Implementation of TaskAccessLocal.
 */
public class TaskAccessProxy 
    extends WorkUnitAccessProxy
    implements TaskAccessLocal {
    
    /**
     * The proxy is serializable, but the two transient fields below are not carried across, so a
     * deserialized copy starts with no exporter factory and no stream map.
     */
    private static final long serialVersionUID = 1L;
    
    /*
     * The following fields are transient and are not available until set.
     * 
     * fRemoteInputStreamExporterFactory is set through
     * initRemoteInputStreamExporterFactory.
     * 
     * fExportedStreams is lazily initialized when first needed.
     */
    private transient ExporterFactory fRemoteInputStreamExporterFactory = null;
    /**
     * Maps each command window stream identifier to both the RemoteInputStream sent to the remote
     * side and the ReadableRemoteStreamImpl that serves its bytes. Entries stay here until
     * removeCommandWindowOutputStreamFromTask removes them. Access always goes through
     * getExportedStreams so the map is created on demand.
     */
    private transient Map<TaskCWOStreamIdentifier, Pair<RemoteInputStream, ReadableRemoteStreamImpl>> fExportedStreams = null;
    
    /**
     * Constructs a new proxy object.
     * 
     * @param remoteObj  wrapped remote proxy to be passed as the serialized part
     * @param id  identifier of the work unit
     * @param jobManager  instance of the job manager enclosing the work unit
     * @throws SerializeProxyException if unable to serialize the remote proxy
     */
    public TaskAccessProxy( TaskAccessRemote remoteObj, long id, JobManagerLocal jobManager ) 
        throws DistcompProxy.SerializeProxyException
    {
        // The job manager is dereferenced here to get its remote auth for the base class, so a
        // null jobManager fails at construction. The same instance is later reachable as
        // fJobManager.
        super( remoteObj, id, jobManager, jobManager.getRemoteAuth() );
    }

    
    //
    // TaskAccessLocal implementation
    //

    @Override
    public void addToLogOutput(
        final Uuid[] taskIDs,
        final String[] logOutputs )
        throws
            RemoteException,
            MJSException
    {
        // Log output is passed on as parallel arrays with no local processing. The invocation
        // returns null because the remote method has no result.
        invokeAndRetry( new InvocationAndRetry () {
            @Override
            public Object invoke () throws MJSException, RemoteException {
                getRemoteObject().addToLogOutput( taskIDs, logOutputs );
                return null;
            }
        } );
    }

    /**
     * Exports every local stream before making the single remote call, so the remote side receives
     * handles it can read from at once. Fails with NullRemoteInputStreamFactoryException if
     * initRemoteInputStreamExporterFactory has not been called.
     */
    @Override
    public void addCommandWindowOutputStreamToTask(
        final TaskCWOStreamIdentifier[] taskCWOStreams,
        final InputStream[] streams )
        throws
            MJSException,
            RemoteException
    {
        /*
         * Wrap each input stream in an exported ReadableRemoteStreamImpl and
         * store this mapping in the exported streams. The ordering of the
         * arrays must be preserved.
         */
        final InputStream[] remoteInputStreams = new InputStream[ streams.length ];
        // Index i pairs streams[i] with taskCWOStreams[i], so taskCWOStreams must be at least as
        // long as streams or the loop throws ArrayIndexOutOfBoundsException. If the factory is
        // unset, the first pass throws before any stream is exported.
        for( int i = 0; i < streams.length; i++ ) {
            // Each stream gets its own exporter from the factory; exporters are not shared between
            // streams.
            final ReadableRemoteStreamImpl impl = new ReadableRemoteStreamImpl(
                streams[i], getRemoteInputStreamExporterFactory().createExporter() );
            // export() makes the implementation reachable remotely, and RemoteInputStream wraps
            // the exported handle as an InputStream that can be sent in the remote call.
            final RemoteInputStream remoteInputStream = new RemoteInputStream( impl.export() );
            // Keeping the implementation in the map holds a local reference to it until removal. A
            // repeated identifier replaces the earlier pair, following Map.put.
            getExportedStreams().put( taskCWOStreams[i], new Pair<RemoteInputStream, ReadableRemoteStreamImpl>( remoteInputStream, impl ) );
            remoteInputStreams[i] = remoteInputStream;
        }
        
        // The remote call is made once, after all streams are exported, and gets the wrapped
        // streams in the same order as the identifiers.
        invokeAndRetry( new InvocationAndRetry () {
            @Override
            public Object invoke() throws MJSException, RemoteException {
                getRemoteObject().addCommandWindowOutputStreamToTask(
                    taskCWOStreams, remoteInputStreams );
                
                return null;
            }                
        } );  
    }

    /**
     * Removes the command window output stream from a task by the following
     * two-phase process:
     * 
     * 1) remove the stream from the local map of streams.
     * 2) delegate the removal to the remote object.
     * 
     * {@inheritDoc}
     */
    @Override
    public void removeCommandWindowOutputStreamFromTask(
        final TaskCWOStreamIdentifier[] taskCWOStreams)
        throws
            MJSException,
            RemoteException
    {
        /* 1.) Perform a local cleanup */
        for( final TaskCWOStreamIdentifier id : taskCWOStreams ) { 
            // Local entries are removed before the remote call, so they are gone even if the
            // delegation below throws. Removing an identifier that is not in the map does nothing.
            getExportedStreams().remove( id );
        }
        
        /* 2.) Delegate to the remote object */
        invokeAndRetry( new InvocationAndRetry () {
            @Override
            public Object invoke () throws MJSException, RemoteException {
                getRemoteObject().removeCommandWindowOutputStreamFromTask( taskCWOStreams );
                return null;
            }                
        } );
    }

    /**
     * This method simply notifies the remote object some data is available.
     * 
     * {@inheritDoc}
     */
    @Override
    public void notifyBytesAvailable(
        final TaskCWOStreamIdentifier taskCWOStreamId)
        throws
            MJSException,
            RemoteException
    {
        // Touches no local state and sends only the stream identifier to the remote object.
        invokeAndRetry( new InvocationAndRetry () {
            @Override
            public Object invoke() throws MJSException, RemoteException {
                getRemoteObject().notifyBytesAvailable( taskCWOStreamId );
                return null;
            }                
        } );      
    }
    
    /**
     * {@inheritDoc}
     * 
     * Synchronized together with
     * {@link TaskAccessProxy#getRemoteInputStreamExporterFactory()}.
     */
    @Override
    public synchronized void initRemoteInputStreamExporterFactory(
        final ExporterFactory remoteInputStreamExporterFactory )
    {
        // Synchronized on the same monitor as getRemoteInputStreamExporterFactory, so a factory
        // set on one thread is visible to a later read on another thread.
        fRemoteInputStreamExporterFactory = remoteInputStreamExporterFactory;
    }
    
    /**
     * Returns the exporter factory for remote input streams.
     * 
     * @throws NullRemoteInputStreamFactoryException if the factory has not been set
     */
    private synchronized ExporterFactory getRemoteInputStreamExporterFactory()
         throws NullRemoteInputStreamFactoryException 
    {
        // An unset factory is logged at DistcompLevel.ONE and turned into a WorkUnitException
        // subtype, so callers get an MJSException instead of a NullPointerException deeper in the
        // export code.
        if( fRemoteInputStreamExporterFactory == null ) {
            PackageInfo.LOGGER.log( DistcompLevel.ONE,
                "RemoteInputStreamFactory was null in TaskAccessProxy, " +
                "client was not configured correctly" );
            throw new NullRemoteInputStreamFactoryException();
        }
        
        return fRemoteInputStreamExporterFactory;
    }
    
    /**
     * Both message hooks return the same NullRemoteInputStreamFactory message id, so the plain and
     * localized messages come from one resource.
     */
    private static class NullRemoteInputStreamFactoryException extends WorkUnitException {
        @Override
        protected BaseMsgID getFilledMessage() {
            return new mjs.NullRemoteInputStreamFactory();
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.NullRemoteInputStreamFactory();
        }
    }
    
    /**
     * Synchronized so that two threads calling this at the same time cannot each create a map and
     * lose the other's entries. The map is a ConcurrentHashMap because callers put and remove
     * after the lock has been released.
     */
    private synchronized Map<TaskCWOStreamIdentifier, Pair<RemoteInputStream, ReadableRemoteStreamImpl>> getExportedStreams() {
        if( fExportedStreams == null ) {
            fExportedStreams = new ConcurrentHashMap<TaskCWOStreamIdentifier, Pair<RemoteInputStream, ReadableRemoteStreamImpl>>();
        }
        
        return fExportedStreams;
    }

    @Override
    public String[][] getAutoAttachedFileList( final Uuid[] taskIDs )
        throws RemoteException, MJSException
    {
        // invokeAndRetry returns Object, so the remote result is cast to the declared array type.
        // A result of any other type would fail here with ClassCastException. Every plain getter
        // below follows this pattern with taskIDs passed through unchanged.
        return (String[][])invokeAndRetry( new InvocationAndRetry () {
            @Override
            public Object invoke () throws MJSException, RemoteException {
                return getRemoteObject().getAutoAttachedFileList( taskIDs );
            }
        } );
    };

    @Override
    public boolean[] getCaptureCommandWindowOutput( final Uuid[] taskIDs )
        throws RemoteException, MJSException
    {
        // The remote call returns a primitive boolean array, which is an Object itself, so it can
        // be cast directly.
        return (boolean[])invokeAndRetry( new InvocationAndRetry () {
            @Override
            public Object invoke () throws MJSException, RemoteException {
                return getRemoteObject().getCaptureCommandWindowOutput( taskIDs );
            }
        } );
    };

    @Override
    public int[] getNumOutArgs( final Uuid[] taskIDs )
        throws RemoteException, MJSException
    {
        // A plain forward with no local processing, like the other getters of task metadata that
        // follow.
        return (int[])invokeAndRetry( new InvocationAndRetry () {
            @Override
            public Object invoke () throws MJSException, RemoteException {
                return getRemoteObject().getNumOutArgs( taskIDs );
            }
        } );
    };

    @Override
    public byte[][] getErrorStruct( final Uuid[] taskIDs )
        throws RemoteException, MJSException
    {
        // Error structs come back as raw bytes, one byte array per task, and are not decoded here.
        return (byte[][])invokeAndRetry( new InvocationAndRetry () {
            @Override
            public Object invoke () throws MJSException, RemoteException {
                return getRemoteObject().getErrorStruct( taskIDs );
            }
        } );
    };

    @Override
    public String[] getErrorMessage( final Uuid[] taskIDs )
        throws RemoteException, MJSException
    {
        return (String[])invokeAndRetry( new InvocationAndRetry () {
            @Override
            public Object invoke () throws MJSException, RemoteException {
                return getRemoteObject().getErrorMessage( taskIDs );
            }
        } );
    };

    @Override
    public String[] getErrorIdentifier( final Uuid[] taskIDs )
        throws RemoteException, MJSException
    {
        return (String[])invokeAndRetry( new InvocationAndRetry () {
            @Override
            public Object invoke () throws MJSException, RemoteException {
                return getRemoteObject().getErrorIdentifier( taskIDs );
            }
        } );
    };

    @Override
    public byte[][] getWarnings( final Uuid[] taskIDs)
        throws RemoteException, MJSException
    {
        return (byte[][])invokeAndRetry( new InvocationAndRetry () {
            @Override
            public Object invoke () throws MJSException, RemoteException {
                return getRemoteObject().getWarnings( taskIDs );
            }
        } );
    };

    @Override
    public Worker[] getWorker( final Uuid[] taskIDs )
        throws RemoteException, MJSException
    {
        // Returns Worker handles as the remote object gives them, with no local lookup.
        return (Worker[])invokeAndRetry( new InvocationAndRetry () {
            @Override
            public Object invoke () throws MJSException, RemoteException {
                return getRemoteObject().getWorker( taskIDs );
            }
        } );
    };

    @Override
    public WorkerProperties[] getWorkerProperties( final Uuid[] taskIDs )
        throws RemoteException, MJSException
    {
        // Same retry-and-cast forward, here for WorkerProperties.
        return (WorkerProperties[])invokeAndRetry( new InvocationAndRetry () {
            @Override
            public Object invoke () throws MJSException, RemoteException {
                return getRemoteObject().getWorkerProperties( taskIDs );
            }
        } );
    }

    @Override
    public Uuid[] getJob( final Uuid[] taskIDs )
        throws RemoteException, MJSException
    {
        // Returns the job identifiers as given by the remote object, one Uuid per element of the
        // result array.
        return (Uuid[])invokeAndRetry( new InvocationAndRetry () {
            @Override
            public Object invoke () throws MJSException, RemoteException {
                return getRemoteObject().getJob( taskIDs );
            }
        } );
    };

    @Override
    public int[] getLogLevel( final Uuid[] taskIDs )
        throws RemoteException, MJSException
    {
        return (int[])invokeAndRetry( new InvocationAndRetry () {
            @Override
            public Object invoke () throws MJSException, RemoteException {
                return getRemoteObject().getLogLevel( taskIDs );
            }
        } );
    };

    @Override
    public int[] getMaximumNumberOfRetries( final Uuid[] taskIDs )
        throws RemoteException, MJSException
    {
        return (int[])invokeAndRetry( new InvocationAndRetry () {
            @Override
            public Object invoke () throws MJSException, RemoteException {
                return getRemoteObject().getMaximumNumberOfRetries( taskIDs );
            }
        } );
    };

    @Override
    public int[] getAttemptedNumberOfRetries( final Uuid[] taskIDs )
        throws RemoteException, MJSException
    {
        return (int[])invokeAndRetry( new InvocationAndRetry () {
            @Override
            public Object invoke () throws MJSException, RemoteException {
                return getRemoteObject().getAttemptedNumberOfRetries( taskIDs );
            }
        } );
    }

    @Override
    public String[] getLogOutput( final Uuid[] taskIDs )
        throws RemoteException, MJSException
    {
        // The data-store variant gives the remote side getDataStore(), so log text is written into
        // the store and only LargeData references come back over the call.
        final LargeData[] remoteOutputs = getInvokeAndRetryWithDataStore(
            new InvocationAndRetryWithDataStore<LargeData[]>() {
                @Override
                public LargeData[] invoke() throws RemoteException, MJSException {
                    return getRemoteObject().getLogOutput( getDataStore(), taskIDs );
                }
        } );
        
        // Filled in the order of the resolved items. If fewer items come back than taskIDs, the
        // trailing entries stay null; if more come back, the loop overruns the array.
        final String[] remoteLogOutputs = new String[ taskIDs.length ];

        int index = 0;
        // Resolves the returned references into local items whose bytes can be read.
        final LargeData[] logData = getLargeOutputsFromDataStore( remoteOutputs );
        for( LargeData data : logData ) {
            // Each resolved log item is assumed to be a ByteBufferItem; any other LargeData type
            // would fail this cast.
            final ByteBufferItem item = (ByteBufferItem)data;
            // Rewinding makes getData read from the start even if the buffer position was moved
            // earlier.
            item.rewind();
            int numBytes;
            // getNumBytes is a long, but a byte array is indexed by int. For example,
            // 3,000,000,000 bytes gives numBytes = 2,147,483,647, the rest is dropped and a
            // warning is logged. For 1,000 bytes the value is simply cast to 1,000.
            if( item.getNumBytes() >= Integer.MAX_VALUE ) {
                PackageInfo.LOGGER.log( Level.WARNING,
                    "The task produced more than 2GB of log output. The log has been truncated." );
                numBytes = Integer.MAX_VALUE;
            } else {
                numBytes = (int)item.getNumBytes();
            }
            // Bytes are decoded with TaskImpl.LOG_ENCODING, which must match the encoding used
            // when the log was written, or characters will be garbled.
            remoteLogOutputs[index++] = new String( item.getData( numBytes ), TaskImpl.LOG_ENCODING );
            // The item is deleted once its bytes have been copied into the String, because nothing
            // else reads it afterwards.
            item.delete();
        }

        return remoteLogOutputs;
    }

    @Override
    public String[] getMLFunctionName( final Uuid[] taskIDs )
        throws RemoteException, MJSException
    {
        return (String[])invokeAndRetry( new InvocationAndRetry () {
            @Override
            public Object invoke () throws MJSException, RemoteException {
                return getRemoteObject().getMLFunctionName( taskIDs );
            }
        } );
    }

    @Override
    public TaskInfo[][] getFailedAttemptInformation( AuthorisationContext authorisationContext,
                                                     final Uuid[] failedTaskIDs )
        throws RemoteException, MJSException
    {
        // The outer invocation runs as the context's current user with the job manager's proxy
        // credential provider. The inner data-store invocation passes that provider to the remote
        // method through getCredentialProvider().
        TaskInfo[][] failureInformation =
            authorisationContext.invokeWithAuth( new InvocationWithAuth<TaskInfo[][]> (
                authorisationContext.getCurrentUser(),
                fJobManager.getJobManagerProxyCredentialProvider() ) {
                @Override
                public TaskInfo[][] invoke() throws RemoteException, MJSException {
                    return getInvokeAndRetryWithDataStore( new InvocationAndRetryWithDataStore<TaskInfo[][]>() {
                        @Override
                        public TaskInfo[][] invoke() throws MJSException, RemoteException {
                            return getRemoteObject().getFailedAttemptInformation( getDataStore(),
                                                                                  failedTaskIDs,
                                                                                  getCredentialProvider() );
                        }
                    } );
                }
            } );
        // Each TaskInfo's command window output arrives as a data-store reference and is resolved
        // one at a time by wrapping it in a one-element array and storing the result back. For
        // example, two failed tasks with 3 and 1 attempts cause four lookups.
        for ( TaskInfo[] failedTaskInfos : failureInformation ) {
            for ( TaskInfo info : failedTaskInfos ) {
                final LargeData[] largeOutputs = getLargeOutputsFromDataStore( new LargeData[] { info.getCommandWindowOutput() } );
                info.setCommandWindowOutput( largeOutputs[0] );
            }
        }
        
        return failureInformation;
    }

    @Override
    public LargeData[] getCommandWindowOutput( AuthorisationContext authorisationContext,
                                               final Uuid[] taskIDs )
        throws RemoteException, MJSException
    {
        // Same authorised data-store shape as getFailedAttemptInformation, but the result is a
        // flat array that can be resolved in one call.
        final LargeData[] remoteOutputs = authorisationContext.invokeWithAuth( new InvocationWithAuth<LargeData[]> (
            authorisationContext.getCurrentUser(),
            fJobManager.getJobManagerProxyCredentialProvider() ) {
                @Override
                public LargeData[] invoke() throws RemoteException, MJSException {
                    return getInvokeAndRetryWithDataStore(
                        new InvocationAndRetryWithDataStore<LargeData[]>() {
                        @Override
                        public LargeData[] invoke() throws RemoteException, MJSException {
                            return getRemoteObject().getCommandWindowOutput( getDataStore(), taskIDs, getCredentialProvider() );
                        }
                    } );                    
                }
        } );
        
        // Turns the returned data-store references into local LargeData that the caller can read.
        return getLargeOutputsFromDataStore( remoteOutputs );
    }

    @Override
    public LargeData[] getInputData( AuthorisationContext authorisationContext,
                                     final Uuid[] taskIDs )
        throws RemoteException, MJSException
    {
        // Input data is fetched through the data store under the caller's credentials, then
        // resolved in the same way as command window output.
        final LargeData[] remoteOutputs = authorisationContext.invokeWithAuth( new InvocationWithAuth<LargeData[]> (
            authorisationContext.getCurrentUser(),
            fJobManager.getJobManagerProxyCredentialProvider() ) {
                @Override
                public LargeData[] invoke() throws RemoteException, MJSException {
                    return getInvokeAndRetryWithDataStore(
                        new InvocationAndRetryWithDataStore<LargeData[]>() {
                        @Override
                        public LargeData[] invoke() throws RemoteException, MJSException {
                            return getRemoteObject().getInputData( getDataStore(), taskIDs, getCredentialProvider() );
                        }
                    } );                    
                }
        } );
        
        return getLargeOutputsFromDataStore( remoteOutputs );
    }

    @Override
    public LargeData[] getMLFunction( AuthorisationContext authorisationContext,
                                      final Uuid[] taskIDs )
        throws RemoteException, MJSException
    {
        // The task function is large data, so it comes through the data store like the inputs and
        // outputs, not through a plain invokeAndRetry.
        final LargeData[] remoteOutputs = authorisationContext.invokeWithAuth( new InvocationWithAuth<LargeData[]> (
            authorisationContext.getCurrentUser(),
            fJobManager.getJobManagerProxyCredentialProvider() ) {
                @Override
                public LargeData[] invoke() throws RemoteException, MJSException {
                    return getInvokeAndRetryWithDataStore(
                        new InvocationAndRetryWithDataStore<LargeData[]>() {
                        @Override
                        public LargeData[] invoke() throws RemoteException, MJSException {
                            return getRemoteObject().getMLFunction( getDataStore(), taskIDs, getCredentialProvider() );
                        }
                    } );                    
                }
        } );
        
        return getLargeOutputsFromDataStore( remoteOutputs );
    }

    @Override
    public LargeData[] getOutputData( AuthorisationContext authorisationContext,
                                      final Uuid[] taskIDs )
        throws RemoteException, MJSException
    {
        // Output data is read under the current user's credentials and resolved after the
        // authorised call returns.
        final LargeData[] remoteOutputs = authorisationContext.invokeWithAuth( new InvocationWithAuth<LargeData[]> (
            authorisationContext.getCurrentUser(),
            fJobManager.getJobManagerProxyCredentialProvider() ) {
                @Override
                public LargeData[] invoke() throws RemoteException, MJSException {
                    return getInvokeAndRetryWithDataStore(
                        new InvocationAndRetryWithDataStore<LargeData[]>() {
                        @Override
                        public LargeData[] invoke() throws RemoteException, MJSException {
                            return getRemoteObject().getOutputData( getDataStore(), taskIDs, getCredentialProvider() );
                        }
                    } );                    
                }
        } );
        
        return getLargeOutputsFromDataStore( remoteOutputs );
    }

    @Override
    public void setAutoAttachedFileList( AuthorisationContext authorisationContext,
                                         final Uuid[] taskIDs,
                                         final String[][] autoAttach )
        throws RemoteException, MJSException
    {
        // Small setters use the plain invokeAndRetry inside the auth wrapper, since their
        // arguments are sent directly. Both invocations return null because the remote method has
        // no result.
        authorisationContext.invokeWithAuth( new InvocationWithAuth<Object> (
            authorisationContext.getCurrentUser(),
            fJobManager.getJobManagerProxyCredentialProvider() ) {
                @Override
                public Object invoke() throws RemoteException, MJSException {
                    invokeAndRetry( new InvocationAndRetry () {
                        @Override
                        public Object invoke() throws MJSException, RemoteException {
                            getRemoteObject().setAutoAttachedFileList( taskIDs, autoAttach, getCredentialProvider() );
                            return null;
                        }
                    } );
                    return null;
                }
        } );
    }

    @Override
    public void setCaptureCommandWindowOutput( AuthorisationContext authorisationContext,
                                               final Uuid[] taskIDs,
                                               final boolean[] capture )
        throws RemoteException, MJSException
    {
        // Capture flags are sent as a boolean array parallel to taskIDs, with no local checks.
        authorisationContext.invokeWithAuth( new InvocationWithAuth<Object> (
            authorisationContext.getCurrentUser(),
            fJobManager.getJobManagerProxyCredentialProvider() ) {
                @Override
                public Object invoke() throws RemoteException, MJSException {
                    invokeAndRetry( new InvocationAndRetry () {
                        @Override
                        public Object invoke() throws MJSException, RemoteException {
                            getRemoteObject().setCaptureCommandWindowOutput( taskIDs, capture, getCredentialProvider() );
                            return null;
                        }
                    } );
                    return null;
                }
        } );
    }

    @Override
    public void setInputData( AuthorisationContext authorisationContext,
                              final Uuid[] taskIDs,
                              final LargeData[] inputData )
        throws RemoteException, MJSException
    {
        // Inputs are put into the data store once, before the authorised call, so a retry inside
        // setInvokeAndRetryWithDataStore sends the same TransferableData items without storing
        // them again.
        final TransferableData[] largeDataItems = putLargeInputsInDataStore( inputData );
        
        authorisationContext.invokeWithAuth( new InvocationWithAuth<Object> (
            authorisationContext.getCurrentUser(),
            fJobManager.getJobManagerProxyCredentialProvider() ) {
                @Override
                public Object invoke() throws RemoteException, MJSException {
                    // The write-side data-store variant is used because the remote method must
                    // resolve the TransferableData items stored above.
                    setInvokeAndRetryWithDataStore( new InvocationAndRetryWithDataStore<Object>() {
                        @Override
                        public Object invoke() throws RemoteException, MJSException {
                            getRemoteObject().setInputData( taskIDs, largeDataItems, getCredentialProvider() );
                            return null;
                        }
                    } );
                    return null;
                }
        } );
    }

    @Override
    public void setLogLevel( AuthorisationContext authorisationContext,
                             final Uuid[] taskIDs,
                             final int[] logLevels )
        throws RemoteException, MJSException
    {
        // Log levels are passed as given; any range checks happen on the remote side.
        authorisationContext.invokeWithAuth( new InvocationWithAuth<Object> (
            authorisationContext.getCurrentUser(),
            fJobManager.getJobManagerProxyCredentialProvider() ) {
                @Override
                public Object invoke() throws RemoteException, MJSException {
                    invokeAndRetry( new InvocationAndRetry () {
                        @Override
                        public Object invoke() throws MJSException, RemoteException {
                            getRemoteObject().setLogLevel( taskIDs, logLevels, getCredentialProvider() );
                            return null;
                        }
                    } );
                    return null;
                }
        } );
    }

    @Override
    public void setMLFunctionName( AuthorisationContext authorisationContext,
                                   final Uuid[] taskIDs,
                                   final String[] mlFunctionName )
        throws RemoteException, MJSException
    {
        // Function names are sent directly, not through the data store, unlike setMLFunction,
        // which carries the function itself.
        authorisationContext.invokeWithAuth( new InvocationWithAuth<Object> (
            authorisationContext.getCurrentUser(),
            fJobManager.getJobManagerProxyCredentialProvider() ) {
                @Override
                public Object invoke() throws RemoteException, MJSException {
                    invokeAndRetry( new InvocationAndRetry () {
                        @Override
                        public Object invoke() throws MJSException, RemoteException {
                            getRemoteObject().setMLFunctionName( taskIDs, mlFunctionName, getCredentialProvider() );
                            return null;
                        }
                    } );
                    return null;
                }
        } );
    }

    @Override
    public void setMLFunction( AuthorisationContext authorisationContext,
                               final Uuid[] taskIDs,
                               final LargeData[] mlFunction )
        throws RemoteException, MJSException
    {
        // The function body can be large, so it is stored before the authorised call, in the same
        // way as setInputData.
        final TransferableData[] largeDataItems = putLargeInputsInDataStore(
            mlFunction );
        
        authorisationContext.invokeWithAuth( new InvocationWithAuth<Object> (
            authorisationContext.getCurrentUser(),
            fJobManager.getJobManagerProxyCredentialProvider() ) {
                @Override
                public Object invoke() throws RemoteException, MJSException {
                    setInvokeAndRetryWithDataStore( new InvocationAndRetryWithDataStore<Object>() {
                        @Override
                        public Object invoke() throws RemoteException, MJSException {
                            getRemoteObject().setMLFunction( taskIDs, largeDataItems, getCredentialProvider() );
                            return null;
                        }
                    } );
                    return null;
                }
        } );
    }

    @Override
    public void setMaximumNumberOfRetries( AuthorisationContext authorisationContext,
                                           final Uuid[] taskIDs,
                                           final int[] maximumNumberOfRetries )
        throws RemoteException, MJSException
    {
        // Forwards the retry limits unchanged; nothing is checked locally.
        authorisationContext.invokeWithAuth( new InvocationWithAuth<Object> (
            authorisationContext.getCurrentUser(),
            fJobManager.getJobManagerProxyCredentialProvider() ) {
                @Override
                public Object invoke() throws RemoteException, MJSException {
                    invokeAndRetry( new InvocationAndRetry () {
                        @Override
                        public Object invoke() throws MJSException, RemoteException {
                            getRemoteObject().setMaximumNumberOfRetries( taskIDs, maximumNumberOfRetries, getCredentialProvider() );
                            return null;
                        }
                    } );
                    return null;
                }
        } );
    }

    @Override
    public void setNumOutArgs( AuthorisationContext authorisationContext,
                               final Uuid[] taskIDs,
                               final int[] numOutArgs )
        throws RemoteException, MJSException
    {
        // Output argument counts are plain ints and go straight to the remote object.
        authorisationContext.invokeWithAuth( new InvocationWithAuth<Object> (
            authorisationContext.getCurrentUser(),
            fJobManager.getJobManagerProxyCredentialProvider() ) {
                @Override
                public Object invoke() throws RemoteException, MJSException {
                    invokeAndRetry( new InvocationAndRetry () {
                        @Override
                        public Object invoke() throws MJSException, RemoteException {
                            getRemoteObject().setNumOutArgs( taskIDs, numOutArgs, getCredentialProvider() );
                            return null;
                        }
                    } );
                    return null;
                }
        } );
    }

    @Override
    public void submitResult( AuthorisationContext authorisationContext,
                              final Uuid[] taskIDs,
                              final LargeData[] outputData,
                              final byte[][] errorStructs,
                              final String[] errorMessages,
                              final String[] errorIdentifiers,
                              final byte[][] warnings,
                              final LargeData[] commandWindowOutput )
        throws RemoteException, MJSException
    {
        // Output data is stored with putLargeInputsInDataStore, but command window output uses
        // appendLargeInputsToDataStore, so the two arrays go through different storage helpers
        // before the single remote call.
        final TransferableData[] largeOutputDataItems = putLargeInputsInDataStore(
            outputData );       
        final TransferableData[] largeCommandWindowOutputDataItems = appendLargeInputsToDataStore(
            commandWindowOutput );
        
        // Null optional arrays are replaced by arrays of taskIDs.length null elements, so the
        // remote side always gets arrays matching the task count. For example, three tasks with
        // errorMessages null send new String[3], all null. Non-null arrays are passed unchanged.
        final byte[][] nonNullErrorStruct = (errorStructs == null ? new byte [ taskIDs.length ] [] : errorStructs);
        final String[] nonNullErrorMessage = (errorMessages == null ? new String [ taskIDs.length ] : errorMessages);
        final String[] nonNullErrorIdentifier = (errorIdentifiers == null ? new String [ taskIDs.length ] : errorIdentifiers);
        final byte[][] nonNullWarnings = (warnings == null ? new byte [ taskIDs.length ] [] : warnings);

        // Both large-data arrays are stored before this call, so retries reuse the same items.
        authorisationContext.invokeWithAuth( new InvocationWithAuth<Object> (
            authorisationContext.getCurrentUser(),
            fJobManager.getJobManagerProxyCredentialProvider() ) {
                @Override
                public Object invoke() throws RemoteException, MJSException {
                    // The data-store variant is needed because the outputs and command window
                    // output are sent as TransferableData references.
                    setInvokeAndRetryWithDataStore( new InvocationAndRetryWithDataStore<Object>() {
                        @Override
                        public Object invoke() throws RemoteException, MJSException {
                            getRemoteObject().submitResult( taskIDs,
                                                            largeOutputDataItems,
                                                            nonNullErrorStruct,
                                                            nonNullErrorMessage,
                                                            nonNullErrorIdentifier,
                                                            nonNullWarnings,
                                                            largeCommandWindowOutputDataItems,
                                                            getCredentialProvider() );
                            return null;
                        }
                    } );
                    return null;
                }
        } );
    }


    ////////////////////////////////////////////////////////
    //
    // Fetch a new handle to the object for reconnection
    //
    ////////////////////////////////////////////////////////
    
    @Override
    protected void updateDistcompProxy() throws RemoteException, MJSException {
        // Get the current task access proxy
        TaskAccessProxy taskAccess = (TaskAccessProxy)fJobManager.getTaskAccess();
        
        // Update the distcomp proxy
        setSerializedProxy( taskAccess.getSerializedProxy() );
    }

    /**
     * Returns a handle to the remote object being proxied.
     *
     * Registers with the peer session factory and deserializes the wrapped proxy.
     * 
     * @return the wrapped remote object
     * @throws DeserializeProxyException if unable to deserialize proxy
     */
    private final TaskAccessRemote getRemoteObject() 
        throws DistcompProxy.DeserializeProxyException
    {
        // The job manager is registered with the peer session factory on every access, before the
        // proxy is deserialized, so each remote call made through here runs after that
        // registration.
        fJobManager.registerWithPeerSessionFactory();
        // The serialized proxy held by the base class is cast to the task-specific remote
        // interface. After updateDistcompProxy, this returns the refreshed proxy.
        return (TaskAccessRemote)getSerializedProxy();
    }
    
}
