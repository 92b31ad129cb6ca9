/*
 * Client-side proxy that forwards task operations to a TaskAccessRemote held as a serialized
 * proxy. Nearly every operation takes an array of task Uuids and makes one remote call inside an
 * InvocationAndRetry closure from the base class. Authorised operations add an outer
 * authCon.invokeWithAuth layer for the current user and pass getCredentialProvider() to the remote
 * method. Large values travel through the data store: inputs are put or appended before the call,
 * and outputs pass through getLargeOutputsFromDataStore afterwards. The proxy can also export
 * local command window InputStreams for remote reading, but initRemoteInputStreamExporterFactory
 * must be called before any stream is added.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.InvocationWithAuth;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.cwo.TaskCWOStreamIdentifier;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteBufferItem;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.mjs.remoteio.ReadableRemoteStreamImpl;
import com.mathworks.toolbox.distcomp.mjs.remoteio.RemoteInputStream;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.worker.WorkerProperties;

import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import net.jini.id.Uuid;

public class TaskAccessProxy extends WorkUnitAccessProxy implements TaskAccessLocal {

    private static final long serialVersionUID = 1;

    /**
     * Stays null until initRemoteInputStreamExporterFactory installs it; only
     * addCommandWindowOutputStreamToTask reads it, through getRemoteInputStreamExporterFactory.
     */
    private ExporterFactory fRemoteInputStreamExporterFactory;
    /**
     * Holds a local reference to each exported stream, keyed by its identifier, from
     * addCommandWindowOutputStreamToTask until removeCommandWindowOutputStreamFromTask drops it;
     * adding an identifier again replaces the earlier entry.
     */
    private Map<TaskCWOStreamIdentifier, ReadableRemoteStreamImpl> fExportedStreams;

    /**
     * The job manager supplies the remote auth handed to the base class and, in
     * updateDistcompProxy, a replacement task access proxy. No exporter factory is set here, so
     * adding streams fails until one is installed.
     */
    public TaskAccessProxy(final TaskAccessRemote remoteObject,
            long fetchPeriod, final JobManagerProxy jobManager) throws DistcompProxy.SerializeProxyException {
        super(remoteObject, fetchPeriod, jobManager, jobManager.getRemoteAuth());
        fRemoteInputStreamExporterFactory = null;
        fExportedStreams = new HashMap<TaskCWOStreamIdentifier, ReadableRemoteStreamImpl>();
    }

    
    /**
     * Both arrays go to the remote side unchanged in one retried call; the null return only
     * satisfies the Object result that InvocationAndRetry requires.
     */
    public void addToLogOutput(final Uuid[] tasks, final String[] log) throws RemoteException, MJSException {
        invokeAndRetry(new InvocationAndRetry() { public Object invoke() throws MJSException, RemoteException {
            getRemoteObject().addToLogOutput(tasks, log);
            return null;
        }});
    }
    
    /**
     * Wraps each local stream in an exported remote stream, records it, and then registers all of
     * them with the remote object in a single call. The two arrays are parallel: streams[i]
     * belongs to taskCWOStreams[i].
     */
    public void addCommandWindowOutputStreamToTask(final TaskCWOStreamIdentifier[] taskCWOStreams, InputStream[] streams) throws MJSException, RemoteException {
        final InputStream[] remoteInputStreams = new InputStream[streams.length];
        for (int i = 0; i < streams.length; i++) {
            // Each stream gets its own exporter. A missing factory throws here, before anything is
            // exported for this stream and before any remote call is made.
            final ReadableRemoteStreamImpl exportedStream = new ReadableRemoteStreamImpl(streams[i], getRemoteInputStreamExporterFactory().createExporter());
            // Indexing by i means taskCWOStreams must be at least as long as streams, or an
            // ArrayIndexOutOfBoundsException is thrown partway through the loop.
            fExportedStreams.put(taskCWOStreams[i], exportedStream);
            // What is sent is a RemoteInputStream built from the export result, not the local
            // stream itself. This lets the remote side pull bytes from this process.
            remoteInputStreams[i] = new RemoteInputStream(exportedStream.export());
        }
        // This runs only after every stream has been exported. With an empty streams array, the
        // factory is never asked for, so no exception is thrown, and an empty array is sent.
        invokeAndRetry(new InvocationAndRetry() { public Object invoke() throws MJSException, RemoteException {
            getRemoteObject().addCommandWindowOutputStreamToTask(taskCWOStreams, remoteInputStreams);
            return null;
        }});
    }
    
    /**
     * Local entries are dropped first, then the remote side is told in one retried call.
     */
    public void removeCommandWindowOutputStreamFromTask(final TaskCWOStreamIdentifier[] taskCWOStreams) throws MJSException, RemoteException {
        for (TaskCWOStreamIdentifier taskCWOStream : taskCWOStreams) {
            // HashMap.remove ignores identifiers that were never added, so unknown or repeated
            // identifiers are harmless here.
            fExportedStreams.remove(taskCWOStream);
        }
        invokeAndRetry(new InvocationAndRetry() { public Object invoke() throws MJSException, RemoteException {
            getRemoteObject().removeCommandWindowOutputStreamFromTask(taskCWOStreams);
            return null;
        }});
    }

    /**
     * Sends the single identifier through the retry wrapper; it does not look at fExportedStreams.
     */
    public void notifyBytesAvailable(final TaskCWOStreamIdentifier taskCWOStreamId) throws MJSException, RemoteException {
        invokeAndRetry(new InvocationAndRetry() { public Object invoke() throws MJSException, RemoteException {
            getRemoteObject().notifyBytesAvailable(taskCWOStreamId);
            return null;
        }});
    }

    /**
     * Must run before addCommandWindowOutputStreamToTask. Calling it again replaces the factory
     * for streams exported later.
     */
    public void initRemoteInputStreamExporterFactory(ExporterFactory exporterFactory) {
        fRemoteInputStreamExporterFactory = exporterFactory;
    }
 
    /**
     * Fails fast when the factory was never installed, so callers get a typed exception instead of
     * a NullPointerException inside the export loop.
     */
    private ExporterFactory getRemoteInputStreamExporterFactory() throws NullRemoteInputStreamFactoryException {
        if (fRemoteInputStreamExporterFactory != null) {
            return fRemoteInputStreamExporterFactory;
        } else {
            final String message = "Client not configured correctly";
            // The log entry names the null factory and this class, while the exception keeps only
            // the shorter message above.
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "RemoteInputStreamFactory was null in TaskAccessProxy, client was not configured correctly");
            throw new NullRemoteInputStreamFactoryException(message);
        }
    }

    
    /**
     * Like the other plain getters below, this sends the whole task array in one retried call. It
     * casts the Object returned by invokeAndRetry to the declared array type, so a result of
     * another type fails with ClassCastException.
     */
    public String[][] getAutoAttachedFileList(final Uuid[] tasks) throws RemoteException, MJSException {
        return (String[][])invokeAndRetry(new InvocationAndRetry() { public Object invoke() throws MJSException, RemoteException {
            return getRemoteObject().getAutoAttachedFileList(tasks);
        }});
    }

    public boolean[] getCaptureCommandWindowOutput(final Uuid[] tasks) throws RemoteException, MJSException {
        return (boolean[])invokeAndRetry(new InvocationAndRetry() { public Object invoke() throws MJSException, RemoteException {
            return getRemoteObject().getCaptureCommandWindowOutput(tasks);
        }});
    }

    public int[] getNumOutArgs(final Uuid[] tasks) throws RemoteException, MJSException {
        return (int[])invokeAndRetry(new InvocationAndRetry() { public Object invoke() throws MJSException, RemoteException {
            return getRemoteObject().getNumOutArgs(tasks);
        }});
    }

    public byte[][] getErrorStruct(final Uuid[] tasks) throws RemoteException, MJSException {
        return (byte[][])invokeAndRetry(new InvocationAndRetry() { public Object invoke() throws MJSException, RemoteException {
            return getRemoteObject().getErrorStruct(tasks);
        }});
    }

    public String[] getErrorMessage(final Uuid[] tasks) throws RemoteException, MJSException {
        return (String[])invokeAndRetry(new InvocationAndRetry() { public Object invoke() throws MJSException, RemoteException {
            return getRemoteObject().getErrorMessage(tasks);
        }});
    }

    public String[] getErrorIdentifier(final Uuid[] tasks) throws RemoteException, MJSException {
        return (String[])invokeAndRetry(new InvocationAndRetry() { public Object invoke() throws MJSException, RemoteException {
            return getRemoteObject().getErrorIdentifier(tasks);
        }});
    }

    public Worker[] getWorker(final Uuid[] tasks) throws RemoteException, MJSException {
        return (Worker[])invokeAndRetry(new InvocationAndRetry() { public Object invoke() throws MJSException, RemoteException {
            return getRemoteObject().getWorker(tasks);
        }});
    }

    public WorkerProperties[] getWorkerProperties(final Uuid[] tasks) throws RemoteException, MJSException {
        return (WorkerProperties[])invokeAndRetry(new InvocationAndRetry() { public Object invoke() throws MJSException, RemoteException {
            return getRemoteObject().getWorkerProperties(tasks);
        }});
    }

    public Uuid[] getJob(final Uuid[] tasks) throws RemoteException, MJSException {
        return (Uuid[])invokeAndRetry(new InvocationAndRetry() { public Object invoke() throws MJSException, RemoteException {
            return getRemoteObject().getJob(tasks);
        }});
    }

    public int[] getLogLevel(final Uuid[] tasks) throws RemoteException, MJSException {
        return (int[])invokeAndRetry(new InvocationAndRetry() { public Object invoke() throws MJSException, RemoteException {
            return getRemoteObject().getLogLevel(tasks);
        }});
    }

    public int[] getMaximumNumberOfRetries(final Uuid[] tasks) throws RemoteException, MJSException {
        return (int[])invokeAndRetry(new InvocationAndRetry() { public Object invoke() throws MJSException, RemoteException {
            return getRemoteObject().getMaximumNumberOfRetries(tasks);
        }});
    }

    public int[] getAttemptedNumberOfRetries(final Uuid[] tasks) throws RemoteException, MJSException {
        return (int[])invokeAndRetry(new InvocationAndRetry() { public Object invoke() throws MJSException, RemoteException {
            return getRemoteObject().getAttemptedNumberOfRetries(tasks);
        }});
    }

    /**
     * Fetches log output as large data items through the data store, then turns each item into a
     * String and releases it.
     */
    public String[] getLogOutput(final Uuid[] tasks) throws RemoteException, MJSException {
        final LargeData[] logOutputLargeDataItems
            = getLargeOutputsFromDataStore(getInvokeAndRetryWithDataStore(
                    new InvocationAndRetryWithDataStore<LargeData[]>() {
                public LargeData[] invoke() throws RemoteException, MJSException {
                    return getRemoteObject().getLogOutput(getDataStore(), tasks);
                }}));

        // The array is sized by the task count, not by the number of items returned. If fewer
        // items come back, the trailing entries stay null; if more come back, the loop overruns
        // the array.
        final String[] logs = new String[tasks.length];
        int index = 0;
        // Read each item into a string, then free it
        for (LargeData logOutput : logOutputLargeDataItems) {
            // Only ByteBufferItem is handled; any other LargeData implementation fails this cast.
            final ByteBufferItem item = (ByteBufferItem)logOutput;
            // Rewinding first makes the read start at the beginning of the buffer, whatever
            // position earlier handling left it at.
            item.rewind();
            // Reads all getNumBytes() bytes and decodes them with the platform default charset,
            // because no charset is given to the String constructor.
            logs[index++] = new String(item.getData(item.getNumBytes()));
            // Deleting comes after the copy into the String, so the item is not needed once this
            // line runs.
            item.delete();
        }
        return logs;
    }

    public String[] getMLFunctionName(final Uuid[] tasks) throws RemoteException, MJSException {
        return (String[])invokeAndRetry(new InvocationAndRetry() { public Object invoke() throws MJSException, RemoteException {
            return getRemoteObject().getMLFunctionName(tasks);
        }});
    }

    /**
     * The remote call runs inside the retry-with-data-store closure, nested inside invokeWithAuth
     * for the current user. The result is a two-level array of TaskInfo. Each element's command
     * window output is then resolved one by one, outside the authorised call.
     */
    public TaskInfo[][] getFailedAttemptInformation(
            final AuthorisationContext authCon,
            final Uuid[] tasks) throws RemoteException, MJSException {
        final TaskInfo[][] toReturn = authCon.invokeWithAuth(
                new InvocationWithAuth<TaskInfo[][]>(authCon.getCurrentUser()) {
                public TaskInfo[][] invoke() throws RemoteException, MJSException {
                    return getInvokeAndRetryWithDataStore(
                            new InvocationAndRetryWithDataStore<TaskInfo[][]>() {
                            public TaskInfo[][] invoke() throws MJSException, RemoteException {
                                return getRemoteObject().getFailedAttemptInformation(getDataStore(), tasks, getCredentialProvider());
                            }}); 
                }});
        // The rows and their elements are modified in place. The same arrays that came back from
        // the remote call are returned.
        for (TaskInfo[] taskInfoRow : toReturn) {
            for (TaskInfo taskInfoElement : taskInfoRow) {
                // Each output is wrapped in a one-element array because
                // getLargeOutputsFromDataStore works on arrays; element 0 replaces the original
                // value on the TaskInfo.
                final LargeData[] items = getLargeOutputsFromDataStore(new LargeData[] {taskInfoElement.getCommandWindowOutput()});
                taskInfoElement.setCommandWindowOutput(items[0]);
            }
        }
        return toReturn;
    }

    /**
     * Reads go through three layers: invokeWithAuth for the current user, then
     * getInvokeAndRetryWithDataStore around the remote call, which receives getDataStore() and the
     * credentials. getLargeOutputsFromDataStore is applied only after the authorised call returns.
     */
    public LargeData[] getCommandWindowOutput(
            final AuthorisationContext authCon, final Uuid[] tasks)
            throws AuthorisationFailedException, RemoteException, MJSException {
        return getLargeOutputsFromDataStore(authCon.invokeWithAuth(
                new InvocationWithAuth<LargeData[]>(authCon.getCurrentUser()) {
                public LargeData[] invoke() throws RemoteException, MJSException {
                    return getInvokeAndRetryWithDataStore(
                            new InvocationAndRetryWithDataStore<LargeData[]>() {
                        public LargeData[] invoke() throws RemoteException, MJSException {
                            return getRemoteObject().getCommandWindowOutput(getDataStore(), tasks,
                                    getCredentialProvider());
                        }});
                }
            }));
    }

    /**
     * Follows the same three layers as getCommandWindowOutput; only the remote method differs.
     */
    public LargeData[] getInputData(final AuthorisationContext authCon,
            final Uuid[] tasks) throws AuthorisationFailedException, RemoteException, MJSException {
        return getLargeOutputsFromDataStore(
                authCon.invokeWithAuth(
                        new InvocationWithAuth<LargeData[]>(authCon.getCurrentUser()) {
                    public LargeData[] invoke() throws RemoteException, MJSException {
                        return getInvokeAndRetryWithDataStore(
                                new InvocationAndRetryWithDataStore<LargeData[]>() {
                            public LargeData[] invoke() throws RemoteException, MJSException {
                                return getRemoteObject().getInputData(getDataStore(), tasks,
                                                                      getCredentialProvider());
                            }});
                    }}));

    }

    /**
     * Follows the same three layers as getCommandWindowOutput, calling getMLFunction remotely.
     */
    public LargeData[] getMLFunction(final AuthorisationContext authCon,
                                  final Uuid[] tasks) throws AuthorisationFailedException, RemoteException, MJSException {
        return getLargeOutputsFromDataStore(
                authCon.invokeWithAuth(
                        new InvocationWithAuth<LargeData[]>(authCon.getCurrentUser()) {
                    public LargeData[] invoke() throws RemoteException, MJSException {
                        return getInvokeAndRetryWithDataStore(
                                new InvocationAndRetryWithDataStore<LargeData[]>() {
                            public LargeData[] invoke() throws RemoteException, MJSException {
                                return getRemoteObject().getMLFunction(getDataStore(), tasks,
                                                                      getCredentialProvider());
                            }});
                    }}));

    }

    /**
     * Follows the same three layers as getCommandWindowOutput, calling getOutputData remotely.
     */
    public LargeData[] getOutputData(final AuthorisationContext authCon,
            final Uuid[] tasks) throws AuthorisationFailedException, RemoteException, MJSException {
        return getLargeOutputsFromDataStore(
                authCon.invokeWithAuth(
                        new InvocationWithAuth<LargeData[]>(authCon.getCurrentUser()) {
                    public LargeData[] invoke() throws RemoteException, MJSException {
                        return getInvokeAndRetryWithDataStore(
                                new InvocationAndRetryWithDataStore<LargeData[]>() {
                            public LargeData[] invoke() throws RemoteException, MJSException {
                                return getRemoteObject().getOutputData(getDataStore(), tasks,
                                                                      getCredentialProvider());
                            }});
                    }}));

    }

    /**
     * Authorised setters nest a plain invokeAndRetry inside invokeWithAuth and pass
     * getCredentialProvider() to the remote method. Both closures return null only to satisfy
     * their Object result types.
     */
    public void setAutoAttachedFileList(final AuthorisationContext authCon,
            final Uuid[] tasks, final String[][] files) throws RemoteException, MJSException {
        authCon.invokeWithAuth(new InvocationWithAuth<Object>(authCon.getCurrentUser()) {
            public Object invoke() throws RemoteException, MJSException {
                invokeAndRetry(new InvocationAndRetry() { public Object invoke() throws MJSException, RemoteException {
                    getRemoteObject().setAutoAttachedFileList(tasks, files, getCredentialProvider());
                    return null;
                }});
                return null;
            }
        });
    }

    /**
     * Follows the same authorised-setter layering as setAutoAttachedFileList.
     */
    public void setCaptureCommandWindowOutput(
            final AuthorisationContext authCon, final Uuid[] tasks, final boolean[] capture) throws AuthorisationFailedException, RemoteException, MJSException {
        authCon.invokeWithAuth(new InvocationWithAuth<Object>(authCon.getCurrentUser()) {
            public Object invoke() throws RemoteException, MJSException {
                invokeAndRetry(new InvocationAndRetry() { public Object invoke() throws MJSException, RemoteException {
                    getRemoteObject().setCaptureCommandWindowOutput(tasks, capture, getCredentialProvider());
                    return null;
                }});
                return null;
            }
        });
    }

    /**
     * The items go into the data store once, before the authorised call. The closure only captures
     * the resulting references, so a retried invocation resends the same references instead of
     * storing the data again.
     */
    public void setInputData(final AuthorisationContext authCon,
            final Uuid[] tasks, final LargeData[] items)
            throws AuthorisationFailedException, RemoteException, MJSException {
        final TransferableData[] largeDataItems = putLargeInputsInDataStore(items);
        authCon.invokeWithAuth(new InvocationWithAuth<Object>(authCon.getCurrentUser()) {
            public Object invoke() throws RemoteException, MJSException {
                // Writes use setInvokeAndRetryWithDataStore, where reads use
                // getInvokeAndRetryWithDataStore. The closure does not pass getDataStore() to the
                // remote method; it sends the references made earlier.
                setInvokeAndRetryWithDataStore(new InvocationAndRetryWithDataStore<Object>() {
                    public Object invoke() throws RemoteException, MJSException {
                        getRemoteObject().setInputData(tasks,
                                                       largeDataItems,
                                                       getCredentialProvider());
                        return null;
                    }});
                return null;
            }
        });
    }

    /**
     * Follows the same authorised-setter layering as setAutoAttachedFileList; level is passed
     * unchanged.
     */
    public void setLogLevel(final AuthorisationContext authCon,
            final Uuid[] tasks, final int[] level) throws AuthorisationFailedException, RemoteException, MJSException {
        authCon.invokeWithAuth(new InvocationWithAuth<Object>(authCon.getCurrentUser()) {
            public Object invoke() throws RemoteException, MJSException {
                invokeAndRetry(new InvocationAndRetry() { public Object invoke() throws MJSException, RemoteException {
                    getRemoteObject().setLogLevel(tasks, level, getCredentialProvider());
                    return null;
                }});
                return null;
            }
        });
    }

    /**
     * Follows the same authorised-setter layering as setAutoAttachedFileList.
     */
    public void setMLFunctionName(final AuthorisationContext authCon,
            final Uuid[] tasks, final String[] functionName) throws AuthorisationFailedException, RemoteException, MJSException {
        authCon.invokeWithAuth(new InvocationWithAuth<Object>(authCon.getCurrentUser()) {
            public Object invoke() throws RemoteException, MJSException {
                invokeAndRetry(new InvocationAndRetry() { public Object invoke() throws MJSException, RemoteException {
                    getRemoteObject().setMLFunctionName(tasks, functionName, getCredentialProvider());
                    return null;
                }});
                return null;
            }
        });
    }

    /**
     * Mirrors setInputData: the function data is stored once outside the retry, and only the
     * references are sent.
     */
    public void setMLFunction(final AuthorisationContext authCon,
                              final Uuid[] tasks, final LargeData[] items)
            throws AuthorisationFailedException, RemoteException, MJSException {
        final TransferableData[] largeDataItems = putLargeInputsInDataStore(items);
        authCon.invokeWithAuth(new InvocationWithAuth<Object>(authCon.getCurrentUser()) {
            public Object invoke() throws RemoteException, MJSException {
                setInvokeAndRetryWithDataStore(new InvocationAndRetryWithDataStore<Object>() {
                    public Object invoke() throws RemoteException, MJSException {
                        getRemoteObject().setMLFunction(tasks,
                                                        largeDataItems,
                                                        getCredentialProvider());
                        return null;
                    }});
                return null;
            }
        });
    }

    /**
     * Follows the same authorised-setter layering as setAutoAttachedFileList.
     */
    public void setMaximumNumberOfRetries(final AuthorisationContext authCon,
            final Uuid[] tasks, final int[] retries) throws AuthorisationFailedException, RemoteException, MJSException {
        authCon.invokeWithAuth(new InvocationWithAuth<Object>(authCon.getCurrentUser()) {
            public Object invoke() throws RemoteException, MJSException {
                invokeAndRetry(new InvocationAndRetry() { public Object invoke() throws MJSException, RemoteException {
                    getRemoteObject().setMaximumNumberOfRetries(tasks, retries, getCredentialProvider());
                    return null; 
                }});
                return null;
            }
        });
    }

    /**
     * Follows the same authorised-setter layering as setAutoAttachedFileList.
     */
    public void setNumOutArgs(final AuthorisationContext authCon,
            final Uuid[] tasks, final int[] numOutArgs) throws AuthorisationFailedException, RemoteException, MJSException {
        authCon.invokeWithAuth(new InvocationWithAuth<Object>(authCon.getCurrentUser()) {
            public Object invoke() throws RemoteException, MJSException {
                invokeAndRetry(new InvocationAndRetry() { public Object invoke() throws MJSException, RemoteException {
                    getRemoteObject().setNumOutArgs(tasks, numOutArgs, getCredentialProvider());
                    return null;
                }});
                return null;
            }
        });
    }

    /**
     * Stores output data and appends command window output before authorising, fills in any
     * missing error arrays, and then submits everything in one authorised, retried remote call.
     */
    public void submitResult(final AuthorisationContext authCon,
            final Uuid[] tasks,
            final LargeData[] outputData, byte[][] errorStructs,
            String[] errorMessages, String[] errorIdentifiers, final LargeData[] commandWindowOutputs)
            throws RemoteException, MJSException {
        /* Put the output data in the data store and get references to it */
        final TransferableData[] largeOutputDataItems = putLargeInputsInDataStore(outputData);
        /* Command window output is appended to the data store rather than set */
        final TransferableData[] largeCommandWindowOutputDataItems =
            appendLargeInputsToDataStore(commandWindowOutputs);

        /* Replace missing error arrays with arrays of nulls, one per task */
        if (errorStructs == null) {
            // Each replacement has one null slot per task. For example, three tasks with no errors
            // send three null error structs, messages and identifiers, never a null array.
            errorStructs = new byte[tasks.length][];
        }
        if (errorMessages == null) {
            errorMessages = new String[tasks.length];
        }
        if (errorIdentifiers == null) {
            errorIdentifiers = new String[tasks.length];
        }
        // The parameters may have been reassigned above, and the anonymous classes can only
        // capture final locals, so final copies are taken after the null checks.
        final byte tempErrorStructs[][] = errorStructs;
        final String tempErrorMessages[] = errorMessages;
        final String tempErrorIdentifiers[] = errorIdentifiers;
        authCon.invokeWithAuth(new InvocationWithAuth<Object>(authCon.getCurrentUser()) {
            public Object invoke() throws RemoteException, MJSException {
                setInvokeAndRetryWithDataStore(new InvocationAndRetryWithDataStore<Object>() {
                        public Object invoke() throws RemoteException, MJSException {
                    getRemoteObject().submitResult(tasks,
                                                   largeOutputDataItems,
                                                   tempErrorStructs,
                                                   tempErrorMessages,
                                                   tempErrorIdentifiers,
                                                   largeCommandWindowOutputDataItems,
                                                   getCredentialProvider());
                            return null;
                        }});
                return null;
            }});
    }

    /** 
     * {@inheritDoc}
     */
    protected void updateDistcompProxy() throws RemoteException, MJSException {
        // Replaces this proxy's serialized remote reference with the one held by the job manager's
        // current task access. The cast assumes getTaskAccess returns a TaskAccessProxy.
        setSerializedProxy(((TaskAccessProxy)fJobManager.getTaskAccess()).getSerializedProxy());
    }

    private final TaskAccessRemote getRemoteObject() throws DistcompProxy.DeserializeProxyException {
        // Every closure in this class calls this method inside its invoke body instead of caching
        // the result. A later attempt therefore uses whatever serialized proxy is current at that
        // moment, including one set by updateDistcompProxy.
        return (TaskAccessRemote)getSerializedProxy();
    }
}
