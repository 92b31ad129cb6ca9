package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.DistcompProxy;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.auth.InvocationWithAuth;
import com.mathworks.toolbox.distcomp.mjs.auth.RemoteAuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

import net.jini.id.Uuid;

/**
 * Client-side proxy for batch operations on work units named by Uuid arrays. Every remote call
 * goes through invokeAndRetry. Calls that change state, or that read full info, also run inside
 * context.invokeWithAuth as the current user, with the job manager's proxy credential provider.
 */
public abstract class WorkUnitAccessProxy
    extends DistcompListenableAccessProxy
    implements WorkUnitAccessLocal {

    private static final long serialVersionUID = 1L;

    protected WorkUnitAccessProxy(final WorkUnitAccessRemote remote,
                                  final long proxyId,
                                  final JobManagerLocal jm,
                                  final RemoteAuthorisationModule remoteAuth)
        throws DistcompProxy.SerializeProxyException {
        // remoteAuth is accepted here but not passed to the superclass. The remote is stored by
        // the superclass and read back through getSerializedProxy in getRemoteObject.
        super(remote, proxyId, jm);
    }

    /**
     * Get the timeout values for the specified work units.
     *
     * @param workUnits
     * @return the timeout values.
     * @throws RemoteException
     * @throws MJSException
     */
    public long[] getTimeout(final Uuid[] workUnits) throws RemoteException, MJSException {
        // Read-only query with no AuthorisationContext, so it is only retried and not run as a
        // particular user. The body calls getRemoteObject on every attempt.
        return (long[]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getTimeout(workUnits);
            }
        });
    }

    /**
     * Get the numbers for the specified work units.
     *
     * @param workUnits
     * @return the numbers.
     * @throws RemoteException
     * @throws MJSException
     */
    public long[] getNum(final Uuid[] workUnits) throws RemoteException, MJSException {
        return (long[]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getNum(workUnits);
            }
        });
    }

    /**
     *
     * @return Work unit states.
     * @throws RemoteException
     * @throws MJSException
     */
    public int[] getState(final Uuid[] workUnits) throws RemoteException, MJSException {
        // Same pattern as getTimeout; the remote result is cast to int[] without conversion.
        return (int[]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getState(workUnits);
            }
        });
    }

    /**
     * Get the creation times for the specified work units.
     *
     * @param workUnits
     * @return creation times for the specified work units.
     * @throws RemoteException
     * @throws MJSException
     */
    public Date[] getCreateTime(final Uuid[] workUnits) throws RemoteException, MJSException {
        return (Date[]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getCreateTime(workUnits);
            }
        });
    }

    /**
     * Get the start times for the specified work units.
     *
     * @param workUnits
     * @return Date[] the start times for the specified work units.
     * @throws RemoteException
     * @throws MJSException
     */
    public Date[] getStartTime(final Uuid[] workUnits) throws RemoteException, MJSException {
        return (Date[]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getStartTime(workUnits);
            }
        });
    }

    /**
     * Get the finish times for the specified work units.
     *
     * @param workUnits
     * @return Date[] the finish times for the specified work units.
     * @throws RemoteException
     * @throws MJSException
     */
    public Date[] getFinishTime(final Uuid[] workUnits) throws RemoteException, MJSException {
        return (Date[]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getFinishTime(workUnits);
            }
        });
    }

    /**
     * Get the running durations for the specified work units.
     *
     * @param workUnits
     * @return running durations for the specified work units.
     * @throws RemoteException
     * @throws MJSException
     */
    public long[] getRunningDuration(final Uuid[] workUnits) throws RemoteException, MJSException {
        return (long[]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getRunningDuration(workUnits);
            }
        });
    }

    /**
     * Get the names for the specified work units.
     *
     * @param workUnits
     * @return the names for the specified work units.
     * @throws RemoteException
     * @throws MJSException
     */
    public String[] getName(final Uuid[] workUnits) throws RemoteException, MJSException {
        // Same pattern as getTimeout; the remote result is cast to String[] without conversion.
        return (String[]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getName(workUnits);
            }
        });
    }

    /**
     * Set the names for the specified work units.
     *
     * @param context
     * @param workUnits
     * @param names
     * @throws RemoteException
     * @throws MJSException
     */
    public void setName(final AuthorisationContext context,
                        final Uuid[] workUnits,
                        final String[] names) throws RemoteException, MJSException {
        // Authorisation wraps the retry, so every retried attempt runs as the same current user.
        // Turning the nesting around would set up authorisation again on each attempt.
        context.invokeWithAuth(new InvocationWithAuth <Object> (context.getCurrentUser(),
                                                                fJobManager.getJobManagerProxyCredentialProvider()) {
                public Object invoke() throws RemoteException, MJSException {
                    invokeAndRetry(new InvocationAndRetry() {
                        public Object invoke() throws MJSException, RemoteException {
                            // getCredentialProvider() is evaluated inside the retry body, so each
                            // attempt passes the provider current at that moment.
                            getRemoteObject().setName(workUnits,
                                                      names,
                                                      getCredentialProvider());
                            // The remote operation is void; null only satisfies the Object return
                            // type of invoke.
                            return null;
                        }
                    });
                    return null;
                }
            });
    }

    /**
     * Set the timeouts for the specified work units.
     *
     * @param context
     * @param workUnits
     * @param timeouts
     * @throws RemoteException
     * @throws MJSException
     */
    public void setTimeout(final AuthorisationContext context,
                           final Uuid[] workUnits,
                           final long[] timeouts) throws RemoteException, MJSException {
        // Same authorised-retry structure as setName.
        context.invokeWithAuth(new InvocationWithAuth <Object> (context.getCurrentUser(),
                                                                fJobManager.getJobManagerProxyCredentialProvider()) {
                public Object invoke() throws RemoteException, MJSException {
                    invokeAndRetry(new InvocationAndRetry() {
                        public Object invoke() throws MJSException, RemoteException {
                            getRemoteObject().setTimeout(workUnits,
                                                         timeouts,
                                                         getCredentialProvider());
                            return null;
                        }
                    });
                    return null;
                }
            });
    }

    /**
     * Cancel the specified work units with a message.
     *
     * @param context
     * @param workUnits
     * @param messages
     * @throws RemoteException
     * @throws MJSException
     */
    public void cancel(final AuthorisationContext context,
                       final Uuid[] workUnits,
                       final String[] messages) throws RemoteException, MJSException {
        // Same authorised-retry structure as setName. Compare rerunOrCancel, which runs with no
        // context.
        context.invokeWithAuth(new InvocationWithAuth <Object> (context.getCurrentUser(),
                                                                fJobManager.getJobManagerProxyCredentialProvider()) {
                public Object invoke() throws RemoteException, MJSException {
                    invokeAndRetry(new InvocationAndRetry() {
                        public Object invoke() throws MJSException, RemoteException {
                            getRemoteObject().cancel(workUnits,
                                                     messages,
                                                     getCredentialProvider());
                            return null;
                        }
                    });
                    return null;
                }
            });
    }

    /**
     * Destroy the specified work units.
     *
     * @param context
     * @param workUnits
     * @throws RemoteException
     * @throws MJSException
     */
    public void destroy(final AuthorisationContext context,
                        final Uuid[] workUnits) throws RemoteException, MJSException {
        // Same authorised-retry structure as setName; only workUnits and the credential provider
        // are sent.
        context.invokeWithAuth(new InvocationWithAuth <Object> (context.getCurrentUser(),
                                                                fJobManager.getJobManagerProxyCredentialProvider()) {
                public Object invoke() throws RemoteException, MJSException {
                    invokeAndRetry(new InvocationAndRetry() {
                        public Object invoke() throws MJSException, RemoteException {
                            getRemoteObject().destroy(workUnits,
                                                      getCredentialProvider());
                            return null;
                        }
                    });
                    return null;
                }
            });
    }

    /**
     * Rerun or cancel the work units with a message.
     *
     * @param workUnits
     * @param messages
     * @throws RemoteException
     * @throws MJSException
     */
    public void rerunOrCancel(final Uuid[] workUnits,
                              final String[] messages) throws RemoteException, MJSException {
        // Unlike cancel, this takes no AuthorisationContext and sends no credential provider; it
        // is retried only.
        invokeAndRetry(new InvocationAndRetry() {
                public Object invoke() throws MJSException, RemoteException {
                    getRemoteObject().rerunOrCancel(workUnits,
                                                    messages);
                    return null;
                }
            });
    }

    /**
     * Get the remote object of this remotable proxy.
     * @return the remote object proxied by this remotable proxy
     */
    private WorkUnitAccessRemote getRemoteObject()
        throws DistcompProxy.DeserializeProxyException {

        // The stored proxy is deserialized and cast on each call, so it can throw
        // DeserializeProxyException.
        return (WorkUnitAccessRemote) getSerializedProxy();
    }

    /**
     *
     * @param workUnits
     * @return small items of WorkUnitInfo.
     * @throws RemoteException
     * @throws MJSException
     */
    public WorkUnitInfo[] getWorkUnitInfoSmallItems(final Uuid[] workUnits)
        throws RemoteException, MJSException {
        // Returns only the small items, so no data store is passed and no download step follows,
        // unlike getWorkUnitInfo.
        return (WorkUnitInfo[]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getWorkUnitInfoSmallItems(workUnits);
            }
        });
    }

    /*
     * The large data items of the returned WorkUnitInfo[] are fetched from the
     * data store and substituted back into the infos before they are returned.
     */
    /**
     * Get WorkUnitInfo for the specified work units.
     *
     * @param context
     * @param workUnits
     * @return WorkUnitInfo[] for the specified work units.
     * @throws RemoteException
     * @throws MJSException
     */
    public WorkUnitInfo[] getWorkUnitInfo(final AuthorisationContext context,
                                          final Uuid[] workUnits)
        throws RemoteException, MJSException {
        // The data store goes to the remote call so large items can come back as data-store
        // entries. They are replaced with downloaded content only after the authorised call has
        // returned.
        final WorkUnitInfo[] infos = context.invokeWithAuth(
            new InvocationWithAuth <WorkUnitInfo[]> (context.getCurrentUser(),
                                                     fJobManager.getJobManagerProxyCredentialProvider()) {
                public WorkUnitInfo[] invoke() throws RemoteException, MJSException {
                    // The data-store variant of the retry supplies getDataStore() to the body. The
                    // generic result is still cast to WorkUnitInfo[].
                    return (WorkUnitInfo[]) getInvokeAndRetryWithDataStore(new InvocationAndRetryWithDataStore <WorkUnitInfo[]> () {
                        public WorkUnitInfo[] invoke() throws RemoteException, MJSException {
                            return getRemoteObject().getWorkUnitInfo(getDataStore(),
                                                                     workUnits,
                                                                     getCredentialProvider());
                        }
                    });
                }
            });
        // Replace the large data items with downloaded versions.
        final List <WorkUnitInfo.LargeDataItem> workUnitInfoLargeDataItems = WorkUnitInfo.getWorkUnitInfoLargeDataItems(infos);
        // The download runs outside both invokeWithAuth and the retry. A failure here propagates
        // directly and does not re-run the remote call.
        final List <WorkUnitInfo.LargeDataItem> downloadedWorkUnitInfoLargeDataItems = getLargeOutputsFromDataStore(workUnitInfoLargeDataItems);
        // Writes the downloaded items back into the same infos array, in the order they were
        // extracted, before infos is returned.
        WorkUnitInfo.setWorkUnitInfoLargeDataItems(infos, downloadedWorkUnitInfoLargeDataItems);
        return infos;
    }

    /**
     * Set WorkUnitInfo small items for the specified work units.
     *
     * @param context
     * @param workUnits
     * @param workUnitInfos
     * @throws RemoteException
     * @throws MJSException
     */
    public void setWorkUnitInfoSmallItems(final AuthorisationContext context,
                                          final Uuid[] workUnits,
                                          final WorkUnitInfo[] workUnitInfos)
        throws RemoteException, MJSException {
        // Only small items are sent, so nothing is uploaded to the data store first, unlike
        // setWorkUnitInfo.
        context.invokeWithAuth(new InvocationWithAuth <Object> (context.getCurrentUser(),
                                                                fJobManager.getJobManagerProxyCredentialProvider()) {
                public Object invoke() throws RemoteException, MJSException {
                    invokeAndRetry(new InvocationAndRetry() {
                        public Object invoke() throws MJSException, RemoteException {
                            getRemoteObject().setWorkUnitInfoSmallItems(workUnits,
                                                                        workUnitInfos,
                                                                        getCredentialProvider());
                            return null;
                        }
                    });
                    return null;
                }
            });
    }

    /*
     * The large data items of the given WorkUnitInfo[] are put in the data
     * store and substituted back into the infos before they are sent on.
     */
    /**
     * Set WorkUnitInfo large items for the specified work units.
     *
     * @param context
     * @param workUnits
     * @param workUnitInfos
     * @throws RemoteException
     * @throws MJSException
     */
    public void setWorkUnitInfo(final AuthorisationContext context,
                                final Uuid[] workUnits,
                                final WorkUnitInfo[] workUnitInfos)
        throws RemoteException, MJSException {
        // Replace the large data items with uploaded versions.
        List <WorkUnitInfo.LargeDataItem> workUnitInfoLargeDataItems = WorkUnitInfo.getWorkUnitInfoLargeDataItems(workUnitInfos);
        // The upload must come before the remote call so the remote receives data-store entries
        // instead of the large payloads. It runs once, outside the retry, so each retry resends
        // the same uploaded items.
        workUnitInfoLargeDataItems = putLargeInputsInDataStore(workUnitInfoLargeDataItems);
        // Modifies the caller's workUnitInfos array in place; the caller sees the uploaded items
        // after this method returns.
        WorkUnitInfo.setWorkUnitInfoLargeDataItems(workUnitInfos, workUnitInfoLargeDataItems);
        context.invokeWithAuth(new InvocationWithAuth <Object> (context.getCurrentUser(),
                                                                fJobManager.getJobManagerProxyCredentialProvider()) {
                public Object invoke() throws RemoteException, MJSException {
                    invokeAndRetry(new InvocationAndRetry() {
                        public Object invoke() throws RemoteException, MJSException {
                            getRemoteObject().setWorkUnitInfo(workUnits,
                                                              workUnitInfos,
                                                              getCredentialProvider());
                            return null;
                        }
                    });
                    return null;
                }
            });
    }

}
