/*
 * Declares the remote, batched job-editing contract: it extends JobAccess and WorkUnitAccessRemote
 * and adds calls that create tasks, read file-dependency and job-scope data, and set job
 * properties before submit. Every method here takes a Uuid array naming the jobs it acts on and a
 * CredentialProviderLocal as its last argument. Every method can fail with RemoteException or
 * MJSException, so callers must handle both a transport failure and a service-side error on each
 * call.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStore;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

public interface JobAccessRemote extends JobAccess, WorkUnitAccessRemote {
  /**
   * Unlike the setters below, this returns a Uuid array: the identifiers it hands back for what it
   * creates from the TaskInfo entries.
   */
  public Uuid[] createTask( Uuid[] ids,
                            TaskInfo[] taskInfos,
                            CredentialProviderLocal fLocalCredentialProvider ) throws java.rmi.RemoteException, MJSException;

  /**
   * The two readers take a DataStore and return LargeData, while the matching setters take
   * TransferableData. They are also the only methods here that declare
   * AuthorisationFailedException.
   */
  public LargeData[] getFileDepData( DataStore ds,
                                     Uuid[] ids,
                                     CredentialProviderLocal fLocalCredentialProvider ) throws AuthorisationFailedException, java.rmi.RemoteException, MJSException;

  public LargeData[] getJobScopeData( DataStore ds,
                                      Uuid[] ids,
                                      CredentialProviderLocal fLocalCredentialProvider ) throws AuthorisationFailedException, java.rmi.RemoteException, MJSException;

  /**
   * The nested array carries a whole list of user names for each id, rather than a single name.
   */
  public void setAuthorisedUsers( Uuid[] ids,
                                  String[][] users,
                                  CredentialProviderLocal fLocalCredentialProvider ) throws java.rmi.RemoteException, MJSException;

  public void setFileDepData( Uuid[] ids,
                              TransferableData[] fileDeps,
                              CredentialProviderLocal fLocalCredentialProvider ) throws java.rmi.RemoteException, MJSException;

  /**
   * This is separate from setPathList below: it takes file-dependency paths, again as a list for
   * each id.
   */
  public void setFileDepPathList( Uuid[] ids,
                                  String[][] paths,
                                  CredentialProviderLocal fLocalCredentialProvider ) throws java.rmi.RemoteException, MJSException;

  public void setJobScopeData( Uuid[] ids,
                               TransferableData[] jobDatas,
                               CredentialProviderLocal fLocalCredentialProvider ) throws java.rmi.RemoteException, MJSException;

  public void setMaxWorkers( Uuid[] ids,
                             int[] maxes,
                             CredentialProviderLocal fLocalCredentialProvider ) throws java.rmi.RemoteException, MJSException;

  public void setMinWorkers( Uuid[] ids,
                             int[] mins,
                             CredentialProviderLocal fLocalCredentialProvider ) throws java.rmi.RemoteException, MJSException;

  public void setPathList( Uuid[] ids,
                           String[][] paths,
                           CredentialProviderLocal fLocalCredentialProvider ) throws java.rmi.RemoteException, MJSException;

  public void setRestartWorker( Uuid[] ids,
                                boolean[] restarts,
                                CredentialProviderLocal fLocalCredentialProvider ) throws java.rmi.RemoteException, MJSException;

  public void setTag( Uuid[] ids,
                      String[] tags,
                      CredentialProviderLocal fLocalCredentialProvider ) throws java.rmi.RemoteException, MJSException;

  public void setApiTag( Uuid[] ids,
                         String[] apiTags,
                         CredentialProviderLocal fLocalCredentialProvider ) throws java.rmi.RemoteException, MJSException;

  public void setUserName( Uuid[] ids,
                           String[] userName,
                           CredentialProviderLocal fLocalCredentialProvider ) throws java.rmi.RemoteException, MJSException;

  /**
   * taskIds is nested, so each job id is submitted together with its own array of task ids.
   */
  public void submit( Uuid[] ids,
                      Uuid[][] taskIds,
                      CredentialProviderLocal fLocalCredentialProvider ) throws java.rmi.RemoteException, MJSException;
}
