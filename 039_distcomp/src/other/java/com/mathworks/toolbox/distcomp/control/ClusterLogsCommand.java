/*
 * Carries out a cluster log command on the local host: it reports the log directory, or sets or
 * reads a log level. run handles the location request from a system property first. Otherwise it
 * looks up a job manager on localhost by name and, failing that, the workers returned by
 * getMLWorkers, and hands the match to runOnJobManager or runOnWorker. The action, level and job
 * manager name come from the constructor, while the remote host name only changes the localized
 * descriptions. Each outcome is wrapped in ClusterLogsResults, and failures surface as localized
 * control message exceptions.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.SingleUserCredentialStore;
import com.mathworks.toolbox.distcomp.mjs.client.JobManagerClient;
import com.mathworks.toolbox.distcomp.mjs.client.ProxiedJobManagerClient;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.TestedJobManager;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceAccessor;
import com.mathworks.toolbox.distcomp.mjs.service.UnicastServiceNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerLocal;

import java.rmi.RemoteException;

public class ClusterLogsCommand extends MDCSCommand {
   private static final long serialVersionUID = 1L;

   /**
    * Empty means the command targets localhost; getPreRunDescription chooses its message on that
    * test, so this field is kept non-null.
    */
   private String fRemoteHostname = "";
   /**
    * Expected to be getLocation, setLevel or getLevel. Any other value is rejected with
    * InvalidClusterLogCommandException, but only after a job manager or worker has been found, so
    * with no services NoServicesFoundException is thrown first.
    */
   private String fAction = "";
   private String fJobManagerName = "";
   /**
    * Used only by setLevel; getLevel reports the level read back from the service instead.
    */
   private int fLogLevel = 0;

   public ClusterLogsCommand(String action, int logLevel, String jobManagerName) {
      fAction = action;
      fLogLevel = logLevel;
      fJobManagerName = jobManagerName;
   }

   /**
    * Maps null to the empty string so the isEmpty check in getPreRunDescription cannot fail and a
    * missing host reads as localhost.
    */
   void setRemoteHostname(String remoteHostname) {
      if (remoteHostname != null) {
         //Override the default blank string
         fRemoteHostname = remoteHostname;
      } else {
         fRemoteHostname = "";
      }
   }

   @Override
   public String getPreRunDescription() {
      String msg = "";
      if (fRemoteHostname.isEmpty()) {
         msg = new RunningClusterLogLevelCommandOnLocalhostMessage().getLocalizedMessage();
      } else {
         msg = new RunningClusterLogLevelCommandMessage(fRemoteHostname).getLocalizedMessage();
      }
      return msg;
   }

   @Override
   public MDCSCommandResults run() throws Exception {
      if (fAction.equals("getLocation")) {
         // Answered from this process's system properties alone, without contacting any service;
         // the result holds null when the property is unset.
         String logDirValue = System.getProperty("com.mathworks.toolbox.distcomp.logdir", null);
         return ClusterLogsResults.create(logDirValue);
      }

      //Place default jobmanager name into the job manager name field if not able to get one from config
      if (fJobManagerName.isEmpty()) {
         // If this property is also unset the name becomes null and is passed to the lookup as is.
         fJobManagerName = System.getProperty("com.mathworks.toolbox.distcomp.default_jobmanager_name");
      }

      Object[] serviceArray;
      try {
         // A lookup failure is treated the same as an empty result, so control falls through to
         // the worker search.
         serviceArray = ServiceAccessor.getJobManagers("localhost", fJobManagerName);
      } catch (UnicastServiceNotFoundException e) {
         //Not able to find job manager service of that name
         //Try to find the worker
         serviceArray = new TestedJobManager[0];
      }

      //Validate there is only 1 service we found
      assert (serviceArray.length < 2): "There cannot be more than one job manager with the same name on the same host";

      MDCSCommandResults results;
      if (serviceArray.length > 0) {
         //At most one job manager can match
         results = runOnJobManager((JobManagerLocal) serviceArray[0]);
      } else {
         try {
            // The empty string is passed here as the service name; the job manager name plays no
            // part in the worker lookup.
            serviceArray = ServiceAccessor.getMLWorkers("localhost","");
         } catch (UnicastServiceNotFoundException e) {
            //No job manager and no worker
            serviceArray = new Object[0];
         }

         if (serviceArray.length < 1) {
            //We have found nothing with this service name
            throw new NoServicesFoundException(fJobManagerName);
         } else {
            // Every worker found is handed over as one array.
            results = this.runOnWorker((WorkerLocal[]) serviceArray);
         }
      }

      return results;
   }

   private MDCSCommandResults runOnJobManager(JobManagerLocal local) throws InvalidClusterLogCommandException, MJSException, RemoteException {
      // setLevel goes through this proxied client, built with the trivial credential factory and a
      // new single-user store, while getLevel below reads straight from the local job manager
      // object.
      JobManagerClient client = new ProxiedJobManagerClient(local, createCredentialConsumerFactory(),
            new SingleUserCredentialStore());

      MDCSCommandResults results;
      //Perform the log level command on this job managers cluster
      if (fAction.equals("setLevel")) {
         client.setClusterLogLevel(fLogLevel);
         results = ClusterLogsResults.create(fLogLevel);
      } else if (fAction.equals("getLevel")) {
         int returnLevel = local.getClusterLogLevel();
         results = ClusterLogsResults.create(returnLevel);
      } else {
         throw new InvalidClusterLogCommandException(fAction);
      }

      return results;
   }

   private MDCSCommandResults runOnWorker(WorkerLocal[] serviceArray) throws RemoteException, InvalidClusterLogCommandException, MJSException, NoServicesFoundException {
      MDCSCommandResults results;
      //Perform the logged log level command on all the workers
      if (fAction.equals("setLevel")) {
         // Sets the level on each worker in turn; a RemoteException from one stops the loop, and
         // the workers before it keep the new level.
         for (WorkerLocal worker : serviceArray) {
            worker.setLogLevel(fLogLevel);
         }
         results = ClusterLogsResults.create(fLogLevel);
      } else if (fAction.equals("getLevel")) {
         // Reports only the first worker's level; run calls this only with at least one worker.
         WorkerLocal localService = serviceArray[0];
         int returnLevel = localService.getLogLevel();
         results = ClusterLogsResults.create(returnLevel);
      } else {
         throw new InvalidClusterLogCommandException(fAction);
      }
      return results;
   }

   private static CredentialConsumerFactory createCredentialConsumerFactory() {
      // Returns the shared trivial factory on every call.
      return CredentialConsumerFactory.TRIVIAL_FACTORY;
   }

   @Override
   public int maxTimeForRemoteTries() {
      // Limits for retrying this command against a remote host: 10000 here, with 2000 milliseconds
      // between tries.
      return 10000;
   }

   @Override
   public int timeBetweenTriesInMilliSeconds() {
      return 2000;
   }

   @Override
   public String toString() {
      // Describes the command by job manager name, host name and log level, with the level
      // rendered as a decimal string.
      return new ClusterLogsCommandMessage(this.fJobManagerName, this.fRemoteHostname, this.fLogLevel).getLocalizedMessage();
   }

   /**
    * This and each nested message class wrap one BaseMsgID built at construction and return that
    * same object as both the plain and the localized message.
    */
   private static final class InvalidClusterLogCommandException extends ControlMessageException {
      private final BaseMsgID fBaseMsgID;

      InvalidClusterLogCommandException(String action) {
         this.fBaseMsgID = new mjs.InvalidClusterLogCommand(action);
      }

      protected BaseMsgID getFilledMessage() {
         return this.fBaseMsgID;
      }

      protected BaseMsgID getFilledLocalizedMessage() {
         return this.fBaseMsgID;
      }
   }

   private abstract static class ClusterLevelLogMessage extends ControlMessage {
      ClusterLevelLogMessage() {
      }
   }

   private static final class RunningClusterLogLevelCommandMessage extends ClusterLevelLogMessage {
      private final BaseMsgID fBaseMsgID;

      RunningClusterLogLevelCommandMessage(String hostname) {
         this.fBaseMsgID = new mjs.RunningClusterLogLevelCommand(hostname);
      }

      @Override
      protected BaseMsgID getFilledMessage() {
         return this.fBaseMsgID;
      }

      @Override
      protected BaseMsgID getFilledLocalizedMessage() {
         return this.fBaseMsgID;
      }
   }

   private static final class RunningClusterLogLevelCommandOnLocalhostMessage extends ClusterLevelLogMessage {
      /**
       * Built without arguments because the localhost message has no host name to fill in.
       */
      private final BaseMsgID fBaseMsgID = new mjs.RunningClusterLogLevelCommandOnLocalhost();

      RunningClusterLogLevelCommandOnLocalhostMessage() {
      }

      @Override
      protected BaseMsgID getFilledMessage() {
         return this.fBaseMsgID;
      }

      @Override
      protected BaseMsgID getFilledLocalizedMessage() {
         return this.fBaseMsgID;
      }
   }

   private static final class ClusterLogsCommandMessage extends ClusterLevelLogMessage {
      private final BaseMsgID fBaseMsgID;

      ClusterLogsCommandMessage(String jobManagerName, String hostname, int logLevel) {
         this.fBaseMsgID = new mjs.ClusterLogEntryCommand(jobManagerName, hostname, Integer.toString(logLevel));
      }

      @Override
      protected BaseMsgID getFilledMessage() {
         return this.fBaseMsgID;
      }

      @Override
      protected BaseMsgID getFilledLocalizedMessage() {
         return this.fBaseMsgID;
      }
   }
}
