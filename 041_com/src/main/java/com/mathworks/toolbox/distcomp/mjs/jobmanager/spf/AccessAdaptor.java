package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf;

import com.mathworks.toolbox.distcomp.spf.InputPayload;
import com.mathworks.toolbox.distcomp.spf.OutputPayload;

/**
 * Interface to methods on the MJS server that manipulate existing Jobs/Tasks or send data to them.
 */
public interface AccessAdaptor {

   /**
    * Each method takes a request payload and returns a response payload. All of them act on jobs
    * or tasks that already exist.
    */
   OutputPayload getJobProperties(InputPayload input);

   OutputPayload setJobProperties(InputPayload input);

   OutputPayload getTaskProperties(InputPayload input);

   OutputPayload setTaskProperties(InputPayload input);

   /**
    * Fetch the status data of a job by its Work Unit ID
    */
   OutputPayload getJobStatusData(InputPayload input);

   /**
    * There are three ways to add a listener but only one way to remove one.
    */
   OutputPayload addEventListener(InputPayload input);

   OutputPayload addJobEventListener(InputPayload input);

   OutputPayload addTaskEventListener(InputPayload input);

   OutputPayload removeEventListener(InputPayload input);

   OutputPayload createTask(InputPayload input);

   OutputPayload cancelJobs(InputPayload input);

   OutputPayload cancelTasks(InputPayload input);

   OutputPayload destroyJobs(InputPayload input);

   OutputPayload destroyTasks(InputPayload input);

   OutputPayload submitJobs(InputPayload input);

   /** Receive the results of a Task. */
   OutputPayload submitTaskResult(InputPayload input);

   /** Update a job with new credentials */
   OutputPayload updateJobCredentials(InputPayload inputPayload);

   /**
    * These four methods read and write the key-value store entries.
    */
   OutputPayload putKeyValueStoreEntry(InputPayload input);

   OutputPayload getKeyValueStoreEntry(InputPayload input);

   OutputPayload getKeyValueStoreKeys(InputPayload input);

   OutputPayload removeKeyValueStoreEntry(InputPayload input);

}
