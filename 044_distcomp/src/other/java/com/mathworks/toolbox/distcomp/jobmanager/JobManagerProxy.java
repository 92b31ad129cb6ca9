/*
 * Acts for a client against a job manager service: queue, job and worker queries go straight
 * through to the remote object taken from the serialized proxy, while job creation and user
 * management are wrapped in authorised invocations that use the local credential store. Job
 * creation first moves large inputs into the data store through the LargeDataInvoker, then runs
 * the remote call inside an authorised invocation wrapped around a data-store invocation.
 * Non-transient fields travel with the serialized proxy; transient ones are local and are either
 * set by callers or created lazily on first use. Exporter factories use a peer RMI session when
 * peer connect info was given, otherwise JRMP, and dispose releases the local resources.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.auth.AbstractInvocationWithAuth;
import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.InvocationChangePassword;
import com.mathworks.toolbox.distcomp.auth.InvocationNewAdminUser;
import com.mathworks.toolbox.distcomp.auth.InvocationNewUser;
import com.mathworks.toolbox.distcomp.auth.InvocationWithAuth;
import com.mathworks.toolbox.distcomp.auth.RemoteAuthorisationModule;
import com.mathworks.toolbox.distcomp.auth.SignatureModule;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.distcompobjects.ListenerInfo;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStore;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreException;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreItem;
import com.mathworks.toolbox.distcomp.mjs.datastore.InvocationWithDataStore;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataInvoker;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataItem;
import com.mathworks.toolbox.distcomp.pml.ParallelJobAccessLocal;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.service.ClientCertificateStore;
import com.mathworks.toolbox.distcomp.service.DistcompServiceProxy;
import com.mathworks.toolbox.distcomp.service.ExportConfigInfo;
import com.mathworks.toolbox.distcomp.service.Exporter;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.service.ServiceExporterFactory;
import com.mathworks.toolbox.distcomp.test.CommTestInfo;
import com.mathworks.toolbox.distcomp.uddadaptor.DistcompObjectRemoteEventListener;
import com.mathworks.toolbox.distcomp.uddadaptor.MatlabEventAdaptor;
import com.mathworks.toolbox.distcomp.util.MCRShutdownHandler;
import com.mathworks.toolbox.distcomp.util.PortUnavailableException;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.workunit.DistcompListenableAccess;
import com.mathworks.toolbox.distcomp.workunit.JobAccessLocal;
import com.mathworks.toolbox.distcomp.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.workunit.JobInfo;
import com.mathworks.toolbox.distcomp.workunit.JobInfoForCreation;
import com.mathworks.toolbox.distcomp.workunit.TaskAccessLocal;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.UUID;

import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;

public class JobManagerProxy extends DistcompServiceProxy implements
      JobManagerLocal {

   private static final long serialVersionUID = 1L;

   /**
    * Taken from the constructor's urlPart argument; getSSLCertificateAlias uses it as the part
    * after the "@".
    */
   private String fLookupURL;
   /**
    * Handed to every LargeDataInvoker built by createLargeDataInvoker; getDataStoreMinLimit reads
    * the installed invoker's limit rather than this field.
    */
   private long fDataStoreMinLimit;
   /**
    * Passed to the remote authorisation module when a credential store is created, so stores made
    * by this proxy are tied to this session.
    */
   private String fSessionID;
   private RemoteAuthorisationModule fRemoteAuth;
   /**
    * A non-null value selects the peer RMI session for all exporter factories; null selects JRMP.
    * It also supplies the group UUID for the local PeerInstance.
    */
   private ConnectInfo.ServerSocketConnectInfo fPeerSessionConnectInfo;
   private boolean fUseNewConnectionManagerForMatlabPoolWhenClientAccepts;
   private AcceptInfo.ServerSocketAcceptInfo fWorkerAcceptInfoTemplate;
   
   /**
    * Transient fields are not serialized, so they are null in a freshly deserialized copy; the
    * getters below either create them lazily or rely on a setter having been called on this side.
    */
   private transient LargeDataInvoker fLargeDataInvoker;
   private transient DistcompObjectRemoteEventListener fEventForwarder;
   private transient UserIdentity fCurrentUserIdentity;
   private transient CredentialStore<AuthenticationToken> fCredentialStore;
   /**
    * Generated once per proxy instance by getSSLCertificateAlias and reused, so that set and
    * remove calls address the same certificate store entry.
    */
   private transient String fSSLCertificateAlias;
   /**
    * Three separate factories are kept, one per kind of exported object; each is built lazily by
    * createExporterFactory, and in peer mode all three come from the one shared peer session.
    */
   private transient ExporterFactory fCredentialProviderExporterFactory;
   private transient ExporterFactory fRemoteEventListenerExporterFactory;
   private transient ExporterFactory fLargeDataInvokerExporterFactory;
   private transient PeerInstance fPeerInstance;  
   private transient JobManagerProxyPeerSession fProxyPeerSession;
   
   /**
    * Keeps the lookup URL, data store limit, session, auth module and peer/worker connection
    * settings locally; the remote object, UUID, exported addresses, credentials, encryptor and
    * debug level go to the superclass.
    */
   public JobManagerProxy(JobManagerRemote jobManagerRemote, Uuid uuid,
                          long dataStoreMinLimit, String[] exportedAddresses,
                          String userName, String password, String urlPart,
                          String sessionID, RemoteAuthorisationModule remoteAuth,
                          CryptoModule.Encryptor rmiEncryptor, int dbglvl,
                          ConnectInfo.ServerSocketConnectInfo peerSessionConnectInfo,
                          AcceptInfo.ServerSocketAcceptInfo workerAcceptInfoTemplate,
                          boolean useNewConnectionManagerForMatlabPoolWhenClientAccepts)
      throws IOException {

      super(jobManagerRemote, uuid, exportedAddresses, userName, password,
            rmiEncryptor, dbglvl);
      fLookupURL = urlPart;
      fDataStoreMinLimit = dataStoreMinLimit;
      fSessionID = sessionID;
      fRemoteAuth = remoteAuth;
      fPeerSessionConnectInfo = peerSessionConnectInfo; 
      fWorkerAcceptInfoTemplate = workerAcceptInfoTemplate;
      fUseNewConnectionManagerForMatlabPoolWhenClientAccepts = useNewConnectionManagerForMatlabPoolWhenClientAccepts;
   }

   public String getSessionID() {
      return fSessionID;
   }

   public void setLargeDataInvoker(LargeDataInvoker largeDataInvoker) {
      fLargeDataInvoker = largeDataInvoker;
   }
   
   /**
    * Builds a new invoker on each call, with a fresh exporter from the lazily created large-data
    * factory; it does not install it, so the caller must pass the result to setLargeDataInvoker.
    */
   public LargeDataInvoker createLargeDataInvoker() throws PortUnavailableException {
      Exporter exporter = getLargeDataInvokerExporterFactory().createExporter();
      return new LargeDataInvoker(fDataStoreMinLimit, exporter);      
   }

   /**
    * Returns the current LargeDataInvoker instance, which is kept
    * in a transient field accessible only locally.
    */
   private LargeDataInvoker getLargeDataInvoker() {
      return fLargeDataInvoker;
   }

   public synchronized void attachToListenableObject(
         DistcompListenableAccess listenableObject, Uuid[] requiredObjects)
         throws RemoteException {
      // Needs addEventAdaptor to have run first, since fEventForwarder is created there. The five
      // arrays are parallel, with one entry each for the single forwarder proxy.
      listenableObject.addEventListener(requiredObjects,
            new RemoteEventListener[] {
              (RemoteEventListener) fEventForwarder.getProxy() },
            new long[] { 0 }, new long[] { 0 },
            new MarshalledObject[] { null });
   }

   /**
    * Create an array containing information directing matching events
    * to our matching event listener. Used in a similar manner to how
    * we attach to a listenable object but without a remote call.
    */
   public ListenerInfo[] createListenerInfoArrayForAllEvents() throws IOException {
      // Serializes the forwarder proxy locally so the listener info can be shipped without a
      // remote registration call; this can throw IOException and also needs the forwarder to
      // exist.
      @SuppressWarnings({"unchecked","rawtypes"})
      MarshalledObject<RemoteEventListener> marshalledProxy = new MarshalledObject(fEventForwarder.getProxy());
      return new ListenerInfo[] { new ListenerInfo(marshalledProxy, 0, 0, null) };
   }

   public synchronized void detachFromListenableObject(
         DistcompListenableAccess listenableObject, Uuid[] requiredObjects)
         throws RemoteException {
      // Removes the same forwarder proxy that attachToListenableObject registered for these object
      // UUIDs.
      listenableObject
            .removeEventListener(requiredObjects,
                  new RemoteEventListener[] { (RemoteEventListener) fEventForwarder
                        .getProxy() });
   }

   public synchronized void addEventAdaptor(MatlabEventAdaptor eventAdaptor)
         throws RemoteException {
      // One forwarder is exported lazily and shared by every adaptor; later adaptors are only
      // added to it.
      if (fEventForwarder == null) {
         Exporter exporter = getRemoteEventListenerExporterFactory().createExporter();
         fEventForwarder = new DistcompObjectRemoteEventListener(exporter);
      }
      fEventForwarder.addEventAdaptor(eventAdaptor);
   }

   public void removeEventAdaptor(MatlabEventAdaptor eventAdaptor) {
      // Fails with a NullPointerException if no adaptor was ever added or after dispose, because
      // the forwarder is then null.
      fEventForwarder.removeEventAdaptor(eventAdaptor);
   }

   /**
    * Null until setCredentialStore is called on this side, and invokeWithAuth and
    * revokeAuthentication both pass this value on.
    */
   public CredentialStore<AuthenticationToken> getCredentialStore() {
      return fCredentialStore;
   }

   public void setCredentialStore(CredentialStore<AuthenticationToken> credentialStore) {
      fCredentialStore = credentialStore;
   }

   public CredentialStore<AuthenticationToken> createCredentialStore() {
      // Creates a store for this proxy's session ID but does not install it; pass it to
      // setCredentialStore for later invocations to use it.
      return fRemoteAuth.createCredentialStore(fSessionID);
   }

   public CredentialConsumerFactory getCredentialConsumerFactory() {
      return fRemoteAuth.getConsumerFactory();
   }

   public void setCredentialConsumerFactory(
         CredentialConsumerFactory credentialConsumerFactory) {
      fRemoteAuth.setConsumerFactory(credentialConsumerFactory);
   }

   public UserIdentity getCurrentUser() {
      return fCurrentUserIdentity;
   }

   public ConnectInfo.ServerSocketConnectInfo getBrokerServerSocketConnectInfo() {
      return fPeerSessionConnectInfo;
   }
   
   public boolean shouldUseNewConnectionManagerForMatlabPoolWhenClientAccepts() {
      return fUseNewConnectionManagerForMatlabPoolWhenClientAccepts;
   }

   public AcceptInfo.ServerSocketAcceptInfo getWorkerAcceptInfoTemplate() {
      return fWorkerAcceptInfoTemplate;
   }
   
   /**
    * Wraps the name in a UserIdentity and defers to the identity overload, so both overloads share
    * the same check-or-register path.
    */
   public void setCurrentUser(String simpleUserName)
         throws AuthorisationFailedException, RemoteException {

      if (simpleUserName == null) {
         throw new NullPointerException("Simple username must not be null");
      }

      setCurrentUser(new UserIdentity(simpleUserName));
   }

   public void setCurrentUser(UserIdentity userIdentity)
         throws AuthorisationFailedException, RemoteException {

      if (userIdentity == null) {
         throw new NullPointerException("User identity must not be null");
      }

      // A user the job manager already knows must prove its credentials through an authorised
      // call; an unknown user is registered instead via addNewUser.
      if (getRemoteObject().userExists(userIdentity)) {
         invokeWithAuth(new InvocationWithAuth<Object>(userIdentity) {
            public Object invoke() throws RemoteException {
               getRemoteObject().checkCredentialsUserOnly(userIdentity
                     .getSimpleUsername(), getCredentialProvider());
               return null;
            }
         });
      } else {
         addNewUser(userIdentity);
      }

      // Reached only when neither branch threw, so a failed credential check or registration
      // leaves the previous current user in place.
      fCurrentUserIdentity = userIdentity;
   }

   public UserIdentity promptForIdentity(String simpleUserName)
         throws AuthorisationFailedException, RemoteException {
      UserIdentity userIdentity;

      // A null name falls back to the default identity rather than failing, unlike setCurrentUser.
      if (simpleUserName == null) {
         userIdentity = UserIdentity.createDefaultUserIdentity();
      } else {
         userIdentity = new UserIdentity(simpleUserName);
      }

      // If we already know about this user, just return the identity.
      if (getRemoteObject().userExists(userIdentity)) {
         return userIdentity;
      }
      // Only identities unknown to the job manager are handed to the remote authorisation module
      // to prompt for.
      return fRemoteAuth.promptForIdentity(userIdentity);
   }

   public void addNewUser(final UserIdentity userIdentity)
         throws AuthorisationFailedException, RemoteException {
      if (userIdentity == null) {
         throw new NullPointerException("UserIdentity was null");
      }

      // The InvocationNewUser carries the identity, and the remote addNewUser receives it together
      // with the credential provider exported for this call.
      invokeWithAuth(new InvocationNewUser(userIdentity) {
         public Object invoke() throws RemoteException {
            getRemoteObject().addNewUser(getUserIdentity(),
                  getCredentialProvider());
            return null;
         }
      });
   }

   public void addAdminUser(final SignatureModule.Signer signer)
         throws AuthorisationFailedException, RemoteException {
      // The admin identity is fetched from the job manager before the invocation, so this makes
      // one remote call before authorisation starts.
      UserIdentity newAdminIdentity = getRemoteObject().getAdminUserIdentity();

      invokeWithAuth(new InvocationNewAdminUser(newAdminIdentity, signer) {
         public Object invoke() throws RemoteException {
            getRemoteObject().addAdminUser(getCredentialProvider());
            return null;
         }
      });
   }

   public void revokeAuthentication(UserIdentity userIdentity) {
      if (userIdentity == null) {
         // A null argument means the current user; if none has been set either, null is passed on
         // to the store. A credential store must be set first.
         userIdentity = getCurrentUser();
      }

      getCredentialStore().removeUser(userIdentity);
   }

   public void changeCredentialsOfExistingUser(UserIdentity userIdentity)
         throws AuthorisationFailedException, RemoteException {
      // Captured before the null default below, so when no identity is passed the old and new
      // users are both the current user.
      final UserIdentity oldUser = getCurrentUser();

      if (userIdentity == null) {
         userIdentity = getCurrentUser();
      }

      final UserIdentity newUser = userIdentity;

      invokeWithAuth(new InvocationChangePassword(newUser, oldUser) {
         public Object invoke() throws RemoteException {
            getRemoteObject().changeCredentialsOfExistingUser(getUserIdentity(),
                  getTokenProvider(), getCredentialProvider());
            return null;
         }
      });
   }

   public RemoteAuthorisationModule getRemoteAuth() {
      return fRemoteAuth;
   }

   public <T> T invokeWithAuth(AbstractInvocationWithAuth<T> invoker)
         throws AuthorisationFailedException, RemoteException {

      // Set the credential provider exporter factory to be used
      // in the invocation.
      invoker.setExporterFactory(getCredentialProviderExporterFactory());
      // Every authorised call in this class goes through here, so the exporter factory is always
      // set on the invoker before the auth module runs it with the current credential store.
      return fRemoteAuth.invokeWithAuth(invoker, getCredentialStore());
   }

   public void authoriseRegistration(Worker worker)
         throws RegistrationAuthority.RegistrationFailedException, RemoteException {
      getRemoteObject().authoriseRegistration(worker);
   }

   public void pauseQueue() throws RemoteException {
      getRemoteObject().pauseQueue();
   }

   public void resumeQueue() throws RemoteException {
      getRemoteObject().resumeQueue();
   }

   public JobIDAndMLType[] getJobs() throws RemoteException {
      return getRemoteObject().getJobs();
   }

   public JobIDAndMLType[][] getJobs(int[] criteria) throws RemoteException {
      return getRemoteObject().getJobs(criteria);
   }

   public Uuid createJob(JobInfo jobInfo)
         throws AuthorisationFailedException, RemoteException, DataStoreException {
      
      // Put any large data in the data store.
      // NB the work unit info instances in the input array will have their
      // data item arrays replaced with new arrays.
      LargeDataItem[] newDataItems =
         putLargeInputsInDataStore(WorkUnitInfo.getWorkUnitInfoLargeDataItems(new JobInfo[] {jobInfo}));
      WorkUnitInfo.setWorkUnitInfoLargeDataItems(new JobInfo[] {jobInfo}, newDataItems);

      // The identity comes from the user name stored in the job info, not from the current user
      // set on this proxy.
      UserIdentity userIdentity = new UserIdentity(jobInfo.getUserName());

      // Authorisation wraps the data-store invocation, and JobInfoForCreation is built inside the
      // inner invoke because getDataStore is only available there.
      return invokeWithAuth(new InvocationWithAuth<Uuid>(userIdentity) {
         public Uuid invoke() throws RemoteException {
            return setInvokeWithDataStore(new InvocationWithDataStore<Uuid>() {
               public Uuid invoke() throws RemoteException {
                  
                  JobInfoForCreation jobInfoForCreation =
                     new JobInfoForCreation(getDataStore(), jobInfo);                  
                  
                  return getRemoteObject().createJob(jobInfoForCreation, getCredentialProvider());
               }
            });
         }
      });

   }

   public Uuid createParallelJob(JobInfo jobInfo)
         throws AuthorisationFailedException, RemoteException, DataStoreException {
      
      // Put any large data in the data store.
      // NB the work unit info instances in the input array will have their
      // data item arrays replaced with new arrays.
      LargeDataItem[] newDataItems =
         putLargeInputsInDataStore(WorkUnitInfo.getWorkUnitInfoLargeDataItems(new JobInfo[] {jobInfo}));
      // Same order as createJob: large data goes into the data store and the job info is updated
      // before any authorised call is made.
      WorkUnitInfo.setWorkUnitInfoLargeDataItems(new JobInfo[] {jobInfo}, newDataItems);

      final UserIdentity userIdentity = new UserIdentity(jobInfo.getUserName());
      
      // Same nesting as createJob; only the remote method differs.
      return invokeWithAuth(new InvocationWithAuth<Uuid>(userIdentity) {
         public Uuid invoke() throws RemoteException {
            return setInvokeWithDataStore(new InvocationWithDataStore<Uuid>() {
               public Uuid invoke() throws RemoteException {
                  
                  JobInfoForCreation jobInfoForCreation =
                     new JobInfoForCreation(getDataStore(), jobInfo);                                      
                  
                  return getRemoteObject().createParallelJob(jobInfoForCreation,
                        getCredentialProvider());
               }
            });
         }
      });
   }

   public Uuid createMatlabPoolJob(JobInfo jobInfo,
         final byte[] nopFcnCellArr, final byte[] userElementCellArray)
         throws AuthorisationFailedException, RemoteException, DataStoreException {

      // Put any large data in the data store.
      // NB the work unit info instances in the input array will have their
      // data item arrays replaced with new arrays.
      LargeDataItem[] newDataItems =
         putLargeInputsInDataStore(WorkUnitInfo.getWorkUnitInfoLargeDataItems(new JobInfo[] {jobInfo}));
      // Large inputs are stored before the remote call, just as for the other job types.
      WorkUnitInfo.setWorkUnitInfoLargeDataItems(new JobInfo[] {jobInfo}, newDataItems);

      final UserIdentity userIdentity = new UserIdentity(jobInfo.getUserName());

      // The two byte arrays are passed unchanged to the remote createMatlabPoolJob, together with
      // the data-store-backed job info and the credential provider.
      return invokeWithAuth(new InvocationWithAuth<Uuid>(userIdentity) {
         public Uuid invoke() throws RemoteException {
            return setInvokeWithDataStore(new InvocationWithDataStore<Uuid>() {
               public Uuid invoke() throws RemoteException {
                 
                  JobInfoForCreation jobInfoForCreation =
                     new JobInfoForCreation(getDataStore(), jobInfo);
                              
                  return getRemoteObject().createMatlabPoolJob(jobInfoForCreation,
                        getCredentialProvider(), nopFcnCellArr, userElementCellArray);
               }
            });
         }
      });
   }
   
   public int getNumIdleWorkers() throws RemoteException {
      return getRemoteObject().getNumIdleWorkers();
   }

   public int getNumBusyWorkers() throws RemoteException {
      return getRemoteObject().getNumBusyWorkers();
   }

   public Worker[] getIdleWorkers() throws RemoteException {
      return getRemoteObject().getIdleWorkers();
   }

   public Worker[] getBusyWorkers() throws RemoteException {
      return getRemoteObject().getBusyWorkers();
   }

   public JobAccessLocal getJobAccess() throws RemoteException {
      return getRemoteObject().getJobAccess();
   }

   public ParallelJobAccessLocal getParallelJobAccess() throws RemoteException {
      return getRemoteObject().getParallelJobAccess();
   }

   public TaskAccessLocal getTaskAccess() throws RemoteException {
      return getRemoteObject().getTaskAccess();
   }

   public WorkerRegistration getWorkerRegistration() throws RemoteException {
      return getRemoteObject().getWorkerRegistration();
   }

   public boolean allowClientPasswordCache() throws RemoteException {
      return getRemoteObject().allowClientPasswordCache();
   }

   public void testTwoWayBasicCommunication() throws RemoteException {
      // The basic test's callback only asks this proxy for its state, which checks the ordinary
      // path back to the job manager.
      testTwoWayCommunication(new BasicCommTestInfo(this));
   }

   private static class BasicCommTestInfo implements
         CommTestInfo {
      private JobManagerProxy fJobManagerProxy;

      public BasicCommTestInfo(JobManagerProxy proxy) {
         fJobManagerProxy = proxy;
      }

      public void testCommunication() throws RemoteException {
         // Any RemoteException from getState propagates and makes the test fail.
         fJobManagerProxy.getState();
      }
   }

   public void testTwoWayDataStoreCommunication() throws RemoteException {
      // Runs inside a data-store invocation so getDataStore can supply the store that the test
      // callback reads from.
      setInvokeWithDataStore(new InvocationWithDataStore<Object>() {
         public Object invoke() throws RemoteException {
            testTwoWayCommunication(new DataStoreCommTestInfo(getDataStore()));
            return null;
         }
      });
   }

   private static class DataStoreCommTestInfo implements
         CommTestInfo {
      private final DataStore fDataStoreProxy;

      DataStoreCommTestInfo(DataStore dataStoreProxy) {
         fDataStoreProxy = dataStoreProxy;
      }

      public void testCommunication() throws RemoteException {
         // A missing data store is reported as a DistcompException wrapping a NullPointerException
         // instead of a bare null dereference.
         if (fDataStoreProxy != null) {
            fDataStoreProxy.read(new DataStoreItem(0), 0);
         } else {
            throw new DistcompException(new NullPointerException(
                  "DataStoreProxy was null"));
         }
      }
   }

   public void testTwoWayCommunication(CommTestInfo commTestInfo)
         throws RemoteException {
      getRemoteObject().testTwoWayCommunication(commTestInfo);
   }

   public void promote(Uuid workerUuid) throws RemoteException {
      getRemoteObject().promote(workerUuid);
   }

   public void demote(Uuid workerUuid) throws RemoteException {
      getRemoteObject().demote(workerUuid);
   }

   public String getLookupURL() {
      return fLookupURL;
   }

   public void removeWorker(Uuid workerUuid) throws RemoteException {
      getRemoteObject().removeWorker(workerUuid);
   }

   public String getSSLCertificateAlias() {
      // Built lazily from the name, the lookup URL and a random UUID, so two proxies for the same
      // service get different aliases. For example, name mjs1 and URL host1 give "mjs1@host1 "
      // followed by a random UUID.
      if (fSSLCertificateAlias == null) {
         // Just adding a UUID for now to ensure uniqueness.
         String uniqueSuffix = UUID.randomUUID().toString();
         fSSLCertificateAlias = String.format("%s@%s %s", getName(),
               getLookupURL(), uniqueSuffix);
      }
      return fSSLCertificateAlias;
   }

   public void setSSLCertificate(Certificate certificate) {
      String certAlias = getSSLCertificateAlias();
      // All three setSSLCertificate overloads write under the same alias in the process-wide
      // ClientCertificateStore, so a later call replaces the earlier certificate for this proxy.
      ClientCertificateStore.getInstance().setCertificateEntry(certAlias, certificate);
   }

   public void setSSLCertificate(File certificateFile) throws CertificateException, FileNotFoundException {      
      String certAlias = getSSLCertificateAlias();
      ClientCertificateStore.getInstance().setCertificateEntry(certAlias, certificateFile);
   }

   public void setSSLCertificate(String certificateText) throws CertificateException {
      String certAlias = getSSLCertificateAlias();
      ClientCertificateStore.getInstance().setCertificateEntry(certAlias, certificateText);
   }

   private void removeSSLCertificate() {
      String certAlias = getSSLCertificateAlias();
      // If no certificate was ever set, the alias created here has no entry and nothing is
      // removed.
      if (ClientCertificateStore.getInstance().containsEntry(certAlias)) {
         ClientCertificateStore.getInstance().removeCertificateEntry(certAlias);
      }
   }

   public long getDataStoreMinLimit() {
      // Reads the limit from the installed invoker, so setLargeDataInvoker must have been called
      // first or this throws a NullPointerException.
      return getLargeDataInvoker().getDataStoreMinLimit();
   }

   private LargeDataItem[] putLargeInputsInDataStore(LargeDataItem[] dataItems) 
      throws DistcompException, DataStoreException{
      // Returns replacement item arrays that the create methods write back into the job info
      // before the remote call.
      return getLargeDataInvoker().putLargeInputsInDataStore(dataItems);
   }

   private <T> T setInvokeWithDataStore(InvocationWithDataStore<T> invoker)
         throws RemoteException {
      // Also needs an installed invoker; the invoker runs the given invocation with its data store
      // available.
      return getLargeDataInvoker().setInvokeWithDataStore(invoker);
   }

   /**
    * Every remote call goes through this cast of the deserialized proxy, and it fails with
    * DeserializeProxyException if that proxy cannot be rebuilt.
    */
   private final JobManagerRemote getRemoteObject()
         throws DistcompProxy.DeserializeProxyException {
      // Get the serialized proxy.
      return (JobManagerRemote) getSerializedProxy();
   }
   
   private ExporterFactory getLargeDataInvokerExporterFactory() {
      // Lazy because the field is transient; a deserialized proxy builds its factory on first use.
      if(fLargeDataInvokerExporterFactory == null) {
         fLargeDataInvokerExporterFactory = createExporterFactory();
      }
      return fLargeDataInvokerExporterFactory;
   }
   
   private ExporterFactory getCredentialProviderExporterFactory() {
      if(fCredentialProviderExporterFactory == null) {
         fCredentialProviderExporterFactory = createExporterFactory();
      }
      return fCredentialProviderExporterFactory;
   }

   private ExporterFactory getRemoteEventListenerExporterFactory() {
      if(fRemoteEventListenerExporterFactory == null) {
         fRemoteEventListenerExporterFactory = createExporterFactory();
      }
      return fRemoteEventListenerExporterFactory;
   }
   
   /**
    * The choice depends only on whether peer connect info was supplied at construction, so every
    * factory of one proxy uses the same transport.
    */
   private ExporterFactory createExporterFactory() {
      if(usePeerSession()) {
         return createPeerRmiExporterFactory();
      } else {
         return createJrmpExporterFactory();
      }
   } 
   
   private ExporterFactory createJrmpExporterFactory() {
      PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Creating JRMP exporter factory.");
      // The first two elements of the configured port range are passed as the bounds for the JRMP
      // exports.
      int[] portRange = ExportConfigInfo.getPortRange();
      return new ServiceExporterFactory(portRange[0], portRange[1]); 
   }
   
   private ExporterFactory createPeerRmiExporterFactory() {
      PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Creating PeerRmi exporter factory.");
      // Every peer factory comes from the single lazily created peer session, so all three
      // exporter kinds share one connection to the broker.
      return getProxyPeerSession().createPeerRmiExporterFactory();
   } 
   
   private boolean usePeerSession() {
      return (fPeerSessionConnectInfo != null);
   }
   
   private JobManagerProxyPeerSession getProxyPeerSession() {
      if (fProxyPeerSession == null) {
         // Created once and reused until dispose clears it; it needs the peer instance and the
         // broker connect info.
         fProxyPeerSession = new JobManagerProxyPeerSession(getPeerInstance(), fPeerSessionConnectInfo);
      }
      return fProxyPeerSession;
   }

   private PeerInstance getPeerInstance() {
      if(fPeerInstance == null) {
         // Joins the group given by the connect info with a random UUID of its own, so each proxy
         // instance has a distinct peer identity.
         fPeerInstance = new PeerInstance(fPeerSessionConnectInfo.getGroupUUID(), UUID.randomUUID());
      }
      return fPeerInstance;
   }  
   
   public void addShutdownHookForCurrentMCR() {
      // The hook thread only calls dispose, so the proxy's local resources are released when the
      // current MCR shuts down.
      Runnable disposer = new JobManagerProxyDisposer(this);
      final Thread hook = new Thread(disposer);
      MCRShutdownHandler.addShutdownHookForCurrentMCR(hook);
   }

   /**
    * Releases the transient resources held by this proxy.
    */
   public synchronized void dispose() {
      // The forwarder is unexported so it stops receiving remote events. Nulling it lets a later
      // addEventAdaptor export a new one.
      if (fEventForwarder != null) {
         fEventForwarder.unexport();
      }
      fEventForwarder = null;

      // Each resource is checked for null first, so dispose may run more than once or before the
      // resource was ever created.
      if (fLargeDataInvoker != null) {
         fLargeDataInvoker.dispose();
      }
      fLargeDataInvoker = null;

      // Uses the cached alias, so it removes the entry this proxy set; if no alias exists yet, a
      // new one is generated and finds nothing.
      removeSSLCertificate();

      // Shutting down the peer session and nulling it means a later getProxyPeerSession would
      // create a new session.
      if (fProxyPeerSession != null) {
         fProxyPeerSession.shutdown();
      }
      fProxyPeerSession = null;
      
   }

   private static class JobManagerProxyDisposer implements Runnable {
      private JobManagerProxy fProxy;

      public JobManagerProxyDisposer(JobManagerProxy proxy) {
         fProxy = proxy;
      }

      /**
       * Called from the MCR shutdown hook thread; dispose is synchronized, so it cannot overlap
       * the other synchronized listener methods.
       */
      public void run() {
         fProxy.dispose();
      }
   }
}
