/*
 * Client-side proxy for job-level operations. Each public method takes an array of job or
 * work-unit Uuids and forwards the call, with any values, to the JobAccessRemote object from
 * getRemoteObject, then returns per-job arrays. Plain reads go only through the inherited
 * invokeAndRetry helper and cast its Object result. Most setters, and createTask, also run inside
 * authContext.invokeWithAuth, built from the current user and the job manager's proxy credential
 * provider, and they pass getCredentialProvider() to the remote side. Methods that carry LargeData
 * store their inputs with putLargeInputsInDataStore before the call and use the data-store
 * variants of the retry helper, while the LargeData getters pass getDataStore() and route their
 * results through getLargeOutputsFromDataStore. Every remote call first registers the job manager
 * with the peer session factory, and updateDistcompProxy refreshes the serialized proxy from the
 * job manager's own job access object.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.DistcompProxy;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.auth.InvocationWithAuth;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;

import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

/**
 * Relies on the inherited fJobManager field for three things: the credential provider given to
 * each invokeWithAuth wrapper, the registration step in getRemoteObject, and the source object
 * used when the proxy is refreshed.
 */
public class JobAccessProxy extends WorkUnitAccessProxy implements
        JobAccessLocal {

    /**
     * Serial version id
     */
    private static final long serialVersionUID = 1L;

    /**
     * Hands the remote stub, the id of the datastore hosting the remote resource, and the job
     * manager to the superclass, together with jobManager.getRemoteAuth(). That call is evaluated
     * as a constructor argument, so a null jobManager fails with NullPointerException before the
     * superclass constructor runs.
     */
    public JobAccessProxy(final JobAccessRemote remoteObject,
                          long IDOfDatastoreHostingRemoteResource, JobManagerLocal jobManager)
            throws DistcompProxy.SerializeProxyException {
        // Send the constructor super the jobmanager
        super(remoteObject, IDOfDatastoreHostingRemoteResource, jobManager, jobManager.getRemoteAuth());
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#createTask(com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext, net.jini.id.Uuid[], com.mathworks.toolbox.distcomp.mjs.workunit.TaskInfo[])
     */
    @Override
    public Uuid[] createTask(final AuthorisationContext authContext,
                             final Uuid[] jobs,
                             final TaskInfo[] taskInfos)
            throws RemoteException, MJSException {
        // Move all large inputs into the data store
        WorkUnitInfo.setWorkUnitInfoLargeDataItems(taskInfos,
                putLargeInputsInDataStore(WorkUnitInfo.getWorkUnitInfoLargeDataItems(taskInfos)));

        // Do the request
        return authContext.invokeWithAuth(new InvocationWithAuth<Uuid[]>(authContext.getCurrentUser(),
                fJobManager.getJobManagerProxyCredentialProvider()) {
            // This body runs under invokeWithAuth as the current user, with the job manager's
            // proxy credential provider. The large-data step above runs outside both wrappers, so
            // it happens once per createTask call however many times this body or the inner one is
            // invoked, and the stored items already placed on taskInfos are reused.
            public Uuid[] invoke() throws RemoteException,
                    MJSException {
                // Uses the set variant of the data-store helper, as setFileDepData,
                // setJobScopeData and setAttachedFilePaths do, because all of them send inputs
                // already prepared by putLargeInputsInDataStore; the LargeData getters use the get
                // variant instead.
                return setInvokeAndRetryWithDataStore(new DistcompAccessProxy.InvocationAndRetryWithDataStore<Uuid[]>() {
                    public Uuid[] invoke() throws RemoteException,
                            MJSException {
                        // The same TaskInfo objects whose large-data items were replaced above are
                        // sent here. The Uuid[] from the remote createTask passes back unchanged
                        // through both wrappers to the caller.
                        return getRemoteObject().createTask(jobs,
                                taskInfos,
                                getCredentialProvider());
                    }
                });
            }
        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#getAuthorisedUsers(net.jini.id.Uuid[])
     */
    @Override
    public String[][] getAuthorisedUsers(final Uuid[] jobs)
            throws RemoteException, MJSException {
        // Read-only queries like this one use invokeAndRetry alone, with no invokeWithAuth wrapper
        // and no credential provider, and cast the returned Object to the declared array type. A
        // remote result of any other runtime type would surface here as ClassCastException.
        return (String[][]) invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                // jobs is declared final so this anonymous InvocationAndRetry can capture it;
                // every forwarding method in this class captures its parameters the same way.
                return getRemoteObject().getAuthorisedUsers(jobs);
            }
        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#getAutoAttachFiles(net.jini.id.Uuid[])
     */
    @Override
    public boolean[] getAutoAttachFiles(final Uuid[] jobs)
            throws RemoteException, MJSException {
        // The cast is to the primitive boolean[], so it only succeeds if the remote side returns a
        // primitive array; a Boolean[] would fail the cast.
        return (boolean[]) invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getAutoAttachFiles(jobs);
            }
        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#getFileDepData(com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext, net.jini.id.Uuid[])
     */
    @Override
    public LargeData[] getFileDepData(final AuthorisationContext authContext,
                                      final Uuid[] jobs)
            throws RemoteException, MJSException {
        // The layers run inside out: the remote call receives getDataStore(),
        // getInvokeAndRetryWithDataStore wraps it, invokeWithAuth wraps that, and only after all
        // of them return is the array passed through getLargeOutputsFromDataStore. That final
        // result is what the caller gets.
        return getLargeOutputsFromDataStore(authContext.invokeWithAuth(new InvocationWithAuth<LargeData[]>(authContext.getCurrentUser(),
                fJobManager.getJobManagerProxyCredentialProvider()) {
            public LargeData[] invoke() throws RemoteException,
                    MJSException {
                // LargeData getters use the get variant of the data-store helper, paired with
                // getDataStore() as the first argument of the remote call below.
                return getInvokeAndRetryWithDataStore(new DistcompAccessProxy.InvocationAndRetryWithDataStore<LargeData[]>() {
                    public LargeData[] invoke() throws RemoteException,
                            MJSException {
                        // Argument order for the data-store getters is the data store, then the
                        // job ids, then the per-call credential provider.
                        return getRemoteObject().getFileDepData(getDataStore(),
                                jobs,
                                getCredentialProvider());
                    }
                });
            }
        }));
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#getFileDepPathList(net.jini.id.Uuid[])
     */
    @Override
    public String[][] getFileDepPathList(final Uuid[] jobs)
            throws RemoteException, MJSException {
        // Unlike getFileDepData, this returns plain String arrays, so it needs no data-store
        // handling and no auth wrapper.
        return (String[][]) invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getFileDepPathList(jobs);
            }
        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#getAutoAttachedFileList(net.jini.id.Uuid[])
     */
    @Override
    public String[][] getAutoAttachedFileList(final Uuid[] jobs)
            throws RemoteException, MJSException {
        // Same shape as getFileDepPathList: a String[][] cast from the invokeAndRetry result, with
        // no authorisation context.
        return (String[][]) invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getAutoAttachedFileList(jobs);
            }
        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#getJobScopeData(com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext, net.jini.id.Uuid[])
     */
    @Override
    public LargeData[] getJobScopeData(final AuthorisationContext authContext,
                                       final Uuid[] jobs)
            throws RemoteException, MJSException {
        // Follows the same three-layer path as getFileDepData. The data-store lookup of the
        // results therefore happens outside the auth wrapper, once the current-user invocation has
        // completed.
        return getLargeOutputsFromDataStore(authContext.invokeWithAuth(new InvocationWithAuth<LargeData[]>(authContext.getCurrentUser(),
                fJobManager.getJobManagerProxyCredentialProvider()) {
            public LargeData[] invoke() throws RemoteException,
                    MJSException {
                return getInvokeAndRetryWithDataStore(new DistcompAccessProxy.InvocationAndRetryWithDataStore<LargeData[]>() {
                    public LargeData[] invoke() throws RemoteException,
                            MJSException {
                        // Same argument order as the other data-store getters: data store, job
                        // ids, credential provider.
                        return getRemoteObject().getJobScopeData(getDataStore(),
                                jobs,
                                getCredentialProvider());
                    }
                });
            }
        }));
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#getAttachedFilePaths(com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext, net.jini.id.Uuid[])
     */
    @Override
    public LargeData[] getAttachedFilePaths(final AuthorisationContext authContext,
                                            final Uuid[] jobs)
            throws RemoteException, MJSException {
        // Although the method name speaks of paths, the result is LargeData and takes the same
        // data-store round trip as getJobScopeData, unlike String[][] path getters such as
        // getPathList.
        return getLargeOutputsFromDataStore(authContext.invokeWithAuth(new InvocationWithAuth<LargeData[]>(authContext.getCurrentUser(),
                fJobManager.getJobManagerProxyCredentialProvider()) {
            public LargeData[] invoke() throws RemoteException,
                    MJSException {
                return getInvokeAndRetryWithDataStore(new DistcompAccessProxy.InvocationAndRetryWithDataStore<LargeData[]>() {
                    public LargeData[] invoke() throws RemoteException,
                            MJSException {
                        return getRemoteObject().getAttachedFilePaths(getDataStore(),
                                jobs,
                                getCredentialProvider());
                    }
                });
            }
        }));
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#getMATLABExecutionMode(net.jini.id.Uuid[])
     */
    @Override
    public int[] getMATLABExecutionMode(final Uuid[] jobs)
            throws RemoteException, MJSException {
        // Cast to the primitive int[]; as with getAutoAttachFiles, a boxed Integer[] from the
        // remote side would fail the cast.
        return (int[]) invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getMATLABExecutionMode(jobs);
            }
        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#getMaxWorkers(net.jini.id.Uuid[])
     */
    @Override
    public int[] getMaxWorkers(final Uuid[] jobs) throws RemoteException,
            MJSException {
        // getMaxWorkers and getMinWorkers are separate remote calls, so no single call returns
        // both bounds for a job.
        return (int[]) invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getMaxWorkers(jobs);
            }
        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#getMinWorkers(net.jini.id.Uuid[])
     */
    @Override
    public int[] getMinWorkers(final Uuid[] jobs) throws RemoteException,
            MJSException {
        return (int[]) invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getMinWorkers(jobs);
            }
        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#getNumThreads(net.jini.id.Uuid[])
     */
    @Override
    public int[] getNumThreads(final Uuid[] jobs) throws RemoteException,
            MJSException {
        return (int[]) invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getNumThreads(jobs);
            }
        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#getProductList(net.jini.id.Uuid[])
     */
    @Override
    public byte[][] getProductList(final Uuid[] jobs) throws RemoteException,
            MJSException {
        // The product list comes back as raw byte arrays; this proxy casts them to byte[][] and
        // does not interpret their contents.
        return (byte[][]) invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getProductList(jobs);
            }
        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#getPathList(net.jini.id.Uuid[])
     */
    @Override
    public String[][] getPathList(final Uuid[] jobs) throws RemoteException,
            MJSException {
        // A String[][] cast with no authorisation context, like the other path-list getters.
        return (String[][]) invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getPathList(jobs);
            }

        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#getSubmitTime(net.jini.id.Uuid[])
     */
    @Override
    public Date[] getSubmitTime(final Uuid[] jobs) throws RemoteException,
            MJSException {
        // The result is cast to Date[] and returned as received from the remote call.
        return (Date[]) invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getSubmitTime(jobs);
            }

        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#getTag(net.jini.id.Uuid[])
     */
    @Override
    public String[] getTag(final Uuid[] workUnits) throws RemoteException,
            MJSException {
        // Takes workUnits rather than jobs but forwards them the same way to the remote getTag.
        return (String[]) invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getTag(workUnits);
            }

        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#getApiTag(net.jini.id.Uuid[])
     */
    @Override
    public String[] getApiTag(final Uuid[] workUnits) throws RemoteException,
            MJSException {
        return (String[]) invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getApiTag(workUnits);
            }

        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#getTasks(net.jini.id.Uuid[])
     */
    @Override
    public Uuid[][] getTasks(final Uuid[] jobs) throws RemoteException,
            MJSException {
        // This no-filter overload returns Uuid[][], one array dimension fewer than the taskState
        // overload below.
        return (Uuid[][]) invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getTasks(jobs);
            }

        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#getTasks(net.jini.id.Uuid[], int[][])
     */
    @Override
    public Uuid[][][] getTasks(final Uuid[] jobs, final int[][] taskState)
            throws RemoteException, MJSException {
        // The taskState int[][] is forwarded unchanged and the result gains a dimension,
        // Uuid[][][]. The remote object decides how the state values select tasks; this proxy only
        // casts the result.
        return (Uuid[][][]) invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getTasks(jobs, taskState);
            }

        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#getUserName(net.jini.id.Uuid[])
     */
    @Override
    public String[] getUserName(final Uuid[] jobs) throws RemoteException,
            MJSException {
        // Read-only again: no AuthorisationContext, even though setUserName below requires one.
        return (String[]) invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getUserName(jobs);
            }

        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#getMATLABRelease(net.jini.id.Uuid[])
     */
    @Override
    public String[] getMATLABRelease(final Uuid[] jobs) throws RemoteException,
            MJSException {
        return (String[]) invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getMATLABRelease(jobs);
            }

        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#isRestartWorker(net.jini.id.Uuid[])
     */
    @Override
    public boolean[] isRestartWorker(final Uuid[] jobs)
            throws RemoteException, MJSException {
        // Cast to primitive boolean[], the same requirement as getAutoAttachFiles.
        return (boolean[]) invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().isRestartWorker(jobs);
            }

        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#setAuthorisedUsers(com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext, net.jini.id.Uuid[], java.lang.String[][])
     */
    @Override
    public void setAuthorisedUsers(final AuthorisationContext authContext,
                                   final Uuid[] workUnits,
                                   final String[][] authorisedUsers)
            throws RemoteException, MJSException {
        // Null lists => empty lists
        final String[][] userNamesCopy;
        if (authorisedUsers == null) {
            // For 3 work units this builds {{}, {}, {}}, so the remote side never receives a null
            // outer array. It dereferences workUnits.length, so workUnits must be non-null
            // whenever authorisedUsers is null.
            userNamesCopy = new String[workUnits.length][0];
        } else {
            // A non-null array is passed on by reference; despite the variable's name, no copy is
            // made.
            userNamesCopy = authorisedUsers;
        }

        // Do the request
        authContext.invokeWithAuth(new InvocationWithAuth<Object>(authContext.getCurrentUser(),
                fJobManager.getJobManagerProxyCredentialProvider()) {
            // The outer invoke runs as the current user; the inner invokeAndRetry result is
            // discarded and null is returned because the remote setter yields no value.
            public Object invoke() throws RemoteException, MJSException {
                invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
                    public Object invoke() throws MJSException, RemoteException {
                        // The remote setter receives the normalised userNamesCopy, never the
                        // possibly null authorisedUsers argument.
                        getRemoteObject().setAuthorisedUsers(workUnits,
                                userNamesCopy,
                                getCredentialProvider());
                        return null;
                    }

                });
                return null;
            }
        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#setAutoAttachFiles(com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext, net.jini.id.Uuid[], boolean[])
     */
    @Override
    public void setAutoAttachFiles(final AuthorisationContext authContext,
                                   final Uuid[] jobs,
                                   final boolean attachFiles[]) throws RemoteException,
            MJSException {
        // This setter takes an AuthorisationContext and passes getCredentialProvider() to the
        // remote call, while its getter getAutoAttachFiles takes neither.
        authContext.invokeWithAuth(new InvocationWithAuth<Object>(authContext.getCurrentUser(),
                fJobManager.getJobManagerProxyCredentialProvider()) {
            public Object invoke() throws RemoteException, MJSException {
                invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
                    public Object invoke() throws MJSException, RemoteException {
                        getRemoteObject().setAutoAttachFiles(jobs,
                                attachFiles,
                                getCredentialProvider());
                        return null;
                    }

                });
                return null;
            }
        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#setFileDepData(com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext, net.jini.id.Uuid[], com.mathworks.toolbox.distcomp.mjs.datastore.LargeData[])
     */
    @Override
    public void setFileDepData(final AuthorisationContext authContext,
                               final Uuid[] jobs,
                               final LargeData fileData[]) throws RemoteException,
            MJSException {
        // Stores the LargeData inputs before entering the auth wrapper, so the store step runs
        // once per call and not inside invokeWithAuth. The returned TransferableData[] takes the
        // place of fileData in the remote call.
        final TransferableData[] largeDataItems = putLargeInputsInDataStore(fileData);

        authContext.invokeWithAuth(new InvocationWithAuth<Object>(authContext.getCurrentUser(),
                fJobManager.getJobManagerProxyCredentialProvider()) {
            public Object invoke() throws RemoteException, MJSException {
                // Set variant of the data-store helper; it returns null because the remote setter
                // has no result.
                setInvokeAndRetryWithDataStore(new DistcompAccessProxy.InvocationAndRetryWithDataStore<Object>() {
                    public Object invoke() throws RemoteException,
                            MJSException {
                        // Sends largeDataItems, the output of the store step, rather than the
                        // caller's original fileData array.
                        getRemoteObject().setFileDepData(jobs,
                                largeDataItems,
                                getCredentialProvider());
                        return null;
                    }

                });
                return null;
            }
        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#setFileDepPathList(com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext, net.jini.id.Uuid[], java.lang.String[][])
     */
    @Override
    public void setFileDepPathList(final AuthorisationContext authContext,
                                   final Uuid[] jobs,
                                   final String[][] pathList) throws RemoteException,
            MJSException {
        // A plain String[][] setter, so it uses invokeAndRetry without the data-store variant,
        // unlike setFileDepData.
        authContext.invokeWithAuth(new InvocationWithAuth<Object>(authContext.getCurrentUser(),
                fJobManager.getJobManagerProxyCredentialProvider()) {
            public Object invoke() throws RemoteException, MJSException {
                invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
                    public Object invoke() throws MJSException, RemoteException {
                        getRemoteObject().setFileDepPathList(jobs,
                                pathList,
                                getCredentialProvider());
                        return null;
                    }
                });
                return null;
            }
        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#setAutoAttachedFileList(com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext, net.jini.id.Uuid[], java.lang.String[][])
     */
    @Override
    public void setAutoAttachedFileList(final AuthorisationContext authContext,
                                        final Uuid[] jobs,
                                        final String[][] fileList) throws RemoteException,
            MJSException {
        // Same pattern as setFileDepPathList: an auth wrapper around invokeAndRetry, with the list
        // forwarded unchanged.
        authContext.invokeWithAuth(new InvocationWithAuth<Object>(authContext.getCurrentUser(),
                fJobManager.getJobManagerProxyCredentialProvider()) {
            public Object invoke() throws RemoteException, MJSException {
                invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
                    public Object invoke() throws MJSException, RemoteException {
                        getRemoteObject().setAutoAttachedFileList(jobs,
                                fileList,
                                getCredentialProvider());
                        return null;
                    }
                });
                return null;
            }
        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#setJobScopeData(com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext, net.jini.id.Uuid[], com.mathworks.toolbox.distcomp.mjs.datastore.LargeData[])
     */
    @Override
    public void setJobScopeData(final AuthorisationContext authContext,
                                final Uuid[] jobs,
                                final LargeData jobData[]) throws RemoteException,
            MJSException {
        // Same sequence as setFileDepData: store first, then send the TransferableData items
        // instead of the original LargeData array.
        final TransferableData[] largeDataItems = putLargeInputsInDataStore(jobData);

        authContext.invokeWithAuth(new InvocationWithAuth<Object>(authContext.getCurrentUser(),
                fJobManager.getJobManagerProxyCredentialProvider()) {
            public Object invoke() throws RemoteException, MJSException {
                setInvokeAndRetryWithDataStore(new DistcompAccessProxy.InvocationAndRetryWithDataStore<Object>() {
                    public Object invoke() throws RemoteException,
                            MJSException {
                        getRemoteObject().setJobScopeData(jobs,
                                largeDataItems,
                                getCredentialProvider());

                        return null;
                    }
                });
                return null;
            }
        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#setAttachedFilePaths(com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext, net.jini.id.Uuid[], com.mathworks.toolbox.distcomp.mjs.datastore.LargeData[])
     */
    @Override
    public void setAttachedFilePaths(final AuthorisationContext authContext,
                                     final Uuid[] jobs,
                                     final LargeData attachedPathData[])
            throws RemoteException, MJSException {
        // The path data is LargeData, so it is stored before the call like the other LargeData
        // setters, even though the setPathList variant sends String arrays directly.
        final TransferableData[] largeDataItems = putLargeInputsInDataStore(attachedPathData);

        authContext.invokeWithAuth(new InvocationWithAuth<Object>(authContext.getCurrentUser(),
                fJobManager.getJobManagerProxyCredentialProvider()) {
            public Object invoke() throws RemoteException, MJSException {
                setInvokeAndRetryWithDataStore(new DistcompAccessProxy.InvocationAndRetryWithDataStore<Object>() {
                    public Object invoke() throws RemoteException,
                            MJSException {
                        getRemoteObject().setAttachedFilePaths(jobs,
                                largeDataItems,
                                getCredentialProvider());
                        return null;
                    }
                });
                return null;
            }
        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#setMATLABExecutionMode(net.jini.id.Uuid[], int[])
     */
    @Override
    public void setMATLABExecutionMode(final Uuid[] jobs,
                                       final int[] executionMode) throws RemoteException,
            MJSException {
        // Unlike most setters, this one takes no AuthorisationContext and calls invokeAndRetry
        // directly. The remote setMATLABExecutionMode is called without a credential provider.
        invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {

            public Object invoke() throws MJSException, RemoteException {
                getRemoteObject().setMATLABExecutionMode(jobs, executionMode);
                return null;
            }

        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#setMaxWorkers(com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext, net.jini.id.Uuid[], int[])
     */
    @Override
    public void setMaxWorkers(final AuthorisationContext authContext,
                              final Uuid[] jobs,
                              final int[] maxWorkers) throws RemoteException,
            MJSException {
        // Each maxWorkers value is sent as given. This proxy does no range checking, including
        // none against values set through setMinWorkers.
        authContext.invokeWithAuth(new InvocationWithAuth<Object>(authContext.getCurrentUser(),
                fJobManager.getJobManagerProxyCredentialProvider()) {
            public Object invoke() throws RemoteException, MJSException {
                invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
                    public Object invoke() throws MJSException, RemoteException {
                        getRemoteObject().setMaxWorkers(jobs,
                                maxWorkers,
                                getCredentialProvider());
                        return null;
                    }

                });
                return null;
            }
        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#setMinWorkers(com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext, net.jini.id.Uuid[], int[])
     */
    @Override
    public void setMinWorkers(final AuthorisationContext authContext,
                              final Uuid[] jobs,
                              final int[] minWorkers) throws RemoteException,
            MJSException {
        // Like setMaxWorkers, the values are forwarded unchecked; any ordering rule between the
        // minimum and maximum is left to the remote object.
        authContext.invokeWithAuth(new InvocationWithAuth<Object>(authContext.getCurrentUser(),
                fJobManager.getJobManagerProxyCredentialProvider()) {
            public Object invoke() throws RemoteException, MJSException {
                invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
                    public Object invoke() throws MJSException, RemoteException {
                        getRemoteObject().setMinWorkers(jobs,
                                minWorkers,
                                getCredentialProvider());
                        return null;
                    }

                });
                return null;
            }
        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#setNumThreads(com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext, net.jini.id.Uuid[], int[])
     */
    @Override
    public void setNumThreads(final AuthorisationContext authContext,
                              final Uuid[] jobs,
                              final int[] numThreads) throws RemoteException,
            MJSException {
        // numThreads is forwarded as given, with the same auth and retry layering as the other
        // scalar setters.
        authContext.invokeWithAuth(new InvocationWithAuth<Object>(authContext.getCurrentUser(),
                fJobManager.getJobManagerProxyCredentialProvider()) {
            public Object invoke() throws RemoteException, MJSException {
                invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
                    public Object invoke() throws MJSException, RemoteException {
                        getRemoteObject().setNumThreads(jobs,
                                numThreads,
                                getCredentialProvider());
                        return null;
                    }

                });
                return null;
            }
        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#setPathList(com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext, net.jini.id.Uuid[], java.lang.String[][])
     */
    @Override
    public void setPathList(final AuthorisationContext authContext,
                            final Uuid[] jobs,
                            final String[][] pathList) throws RemoteException,
            MJSException {

        // String paths are sent directly, with no data-store step, in contrast to
        // setAttachedFilePaths.
        authContext.invokeWithAuth(new InvocationWithAuth<Object>(authContext.getCurrentUser(),
                fJobManager.getJobManagerProxyCredentialProvider()) {
            public Object invoke() throws RemoteException, MJSException {
                invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
                    public Object invoke() throws MJSException, RemoteException {
                        getRemoteObject().setPathList(jobs,
                                pathList,
                                getCredentialProvider());
                        return null;
                    }

                });
                return null;
            }
        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#setProductList(net.jini.id.Uuid[], byte[][])
     */
    @Override
    public void setProductList(final Uuid[] jobs,
                               final byte[][] productList) throws RemoteException,
            MJSException {
        // Like setMATLABExecutionMode, this setter has no authorisation context, and the remote
        // setProductList receives no credential provider.
        invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {

            public Object invoke() throws MJSException, RemoteException {
                getRemoteObject().setProductList(jobs, productList);
                return null;
            }

        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#setRestartWorker(com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext, net.jini.id.Uuid[], boolean[])
     */
    @Override
    public void setRestartWorker(final AuthorisationContext authContext,
                                 final Uuid[] jobs,
                                 final boolean restartWorker[]) throws RemoteException,
            MJSException {
        // The restartWorker flags are forwarded unchanged through the auth and retry wrappers.
        authContext.invokeWithAuth(new InvocationWithAuth<Object>(authContext.getCurrentUser(),
                fJobManager.getJobManagerProxyCredentialProvider()) {
            public Object invoke() throws RemoteException, MJSException {
                invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
                    public Object invoke() throws MJSException, RemoteException {
                        getRemoteObject().setRestartWorker(jobs,
                                restartWorker,
                                getCredentialProvider());
                        return null;
                    }

                });
                return null;
            }
        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#setTag(com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext, net.jini.id.Uuid[], java.lang.String[])
     */
    @Override
    public void setTag(final AuthorisationContext authContext,
                       final Uuid[] workUnits,
                       final String[] tags) throws RemoteException,
            MJSException {
        // setTag and setApiTag below differ only in the remote method called; both take workUnits
        // and a parallel String[] of tags.
        authContext.invokeWithAuth(new InvocationWithAuth<Object>(authContext.getCurrentUser(),
                fJobManager.getJobManagerProxyCredentialProvider()) {
            public Object invoke() throws RemoteException, MJSException {
                invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
                    public Object invoke() throws MJSException, RemoteException {
                        getRemoteObject().setTag(workUnits,
                                tags,
                                getCredentialProvider());
                        return null;
                    }

                });
                return null;
            }
        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#setApiTag(com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext, net.jini.id.Uuid[], java.lang.String[])
     */
    @Override
    public void setApiTag(final AuthorisationContext authContext,
                          final Uuid[] workUnits,
                          final String[] tags) throws RemoteException,
            MJSException {
        authContext.invokeWithAuth(new InvocationWithAuth<Object>(authContext.getCurrentUser(),
                fJobManager.getJobManagerProxyCredentialProvider()) {
            public Object invoke() throws RemoteException, MJSException {
                invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
                    public Object invoke() throws MJSException, RemoteException {
                        getRemoteObject().setApiTag(workUnits,
                                tags,
                                getCredentialProvider());
                        return null;
                    }
                });
                return null;
            }
        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#setUserName(com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext, net.jini.id.Uuid[], java.lang.String[])
     */
    @Override
    public void setUserName(final AuthorisationContext authContext,
                            final Uuid[] workUnits,
                            final String[] userNames) throws RemoteException,
            MJSException {
        // The job owner names are set under the current user's authorisation, and the userNames
        // array is forwarded as given.
        authContext.invokeWithAuth(new InvocationWithAuth<Object>(authContext.getCurrentUser(),
                fJobManager.getJobManagerProxyCredentialProvider()) {
            public Object invoke() throws RemoteException, MJSException {
                invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
                    public Object invoke() throws MJSException, RemoteException {
                        getRemoteObject().setUserName(workUnits,
                                userNames,
                                getCredentialProvider());
                        return null;
                    }


                });
                return null;
            }
        });
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal#submit(com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext, net.jini.id.Uuid[], net.jini.id.Uuid[][])
     */
    @Override
    public void submit(final AuthorisationContext authContext,
                       final Uuid[] jobs,
                       final Uuid[][] workersToUseIDs) throws RemoteException,
            MJSException {
        // A null workersToUseIDs becomes new Uuid[jobs.length][], whose inner entries are null
        // rather than empty arrays; for 2 jobs the remote call gets {null, null}. This differs
        // from setAuthorisedUsers, which fills with empty arrays. jobs must be non-null whenever
        // workersToUseIDs is null.
        final Uuid[][] nonNullWorkersToUseIDs = ((workersToUseIDs == null) ?
                new Uuid[jobs.length][] : workersToUseIDs);

        authContext.invokeWithAuth(new InvocationWithAuth<Object>(authContext.getCurrentUser(),
                fJobManager.getJobManagerProxyCredentialProvider()) {
            public Object invoke() throws RemoteException, MJSException {
                // Submission runs inside the same invokeWithAuth and invokeAndRetry layering as
                // the other authorised setters, and returns nothing to the caller.
                invokeAndRetry(new DistcompAccessProxy.InvocationAndRetry() {
                    public Object invoke() throws MJSException, RemoteException {
                        // The normalised array is sent, so the remote submit always receives a
                        // non-null outer array of worker id lists.
                        getRemoteObject().submit(jobs, nonNullWorkersToUseIDs,
                                getCredentialProvider());
                        return null;
                    }

                });
                return null;
            }
        });
    }

    /**
     * Refreshes this proxy by copying the serialized proxy held by the job manager's current job
     * access object. The cast requires getJobAccess() to return a JobAccessProxy; any other
     * implementation throws ClassCastException here.
     */
    @Override
    protected void updateDistcompProxy() throws RemoteException, MJSException {
        setSerializedProxy(((JobAccessProxy)fJobManager.getJobAccess()).getSerializedProxy());
    }

    /**
     * Every remote call in this class starts here. The DeserializeProxyException it declares must
     * be a RemoteException, an MJSException or unchecked, since the invoke methods that call this
     * declare only those two.
     */
    private final JobAccessRemote getRemoteObject()
            throws DistcompProxy.DeserializeProxyException {
        // Registration runs on every call, before the proxy is fetched, not once at construction.
        fJobManager.registerWithPeerSessionFactory();
        // Casts whatever getSerializedProxy returns to JobAccessRemote, the interface every
        // forwarding method above calls into.
        return (JobAccessRemote) getSerializedProxy();
    }
}
