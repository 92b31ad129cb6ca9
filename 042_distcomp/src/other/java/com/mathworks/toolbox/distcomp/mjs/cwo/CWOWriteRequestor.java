/*
 * Sends one task's command window bytes to a TaskAccessRemote by wrapping the task id and data in
 * one-element arrays. Both MJSException and RemoteException are logged and rethrown as
 * WriteFailedException with the cause attached. CWOInputStreamHandler.writeBytes then logs that
 * exception and drops the chunk.
 */
package com.mathworks.toolbox.distcomp.mjs.cwo;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.workunit.TaskAccessRemote;

import java.rmi.RemoteException;
import java.util.Arrays;

import net.jini.id.Uuid;

/**
 * Submits write request to MJS
 */
public class CWOWriteRequestor implements WriteRequestor {
   private TaskAccessRemote fTaskAccess;

   public CWOWriteRequestor(TaskAccessRemote taskAccess) {
      fTaskAccess = taskAccess;
   }

   public void write(final Uuid taskId, final byte[] data) throws WriteFailedException {
      final Uuid[] taskIdArray = new Uuid[] {taskId};
      final byte[][] dataArray = new byte[][] {data};

       try {
           fTaskAccess.writeCommandWindowOutput(taskIdArray, dataArray);
       } catch (final MJSException e) {
           Log.LOGGER.log(DistcompLevel.ONE, "Failed to write command window output for tasks: " + Arrays.toString(taskIdArray));
           throw new WriteFailedException("Failed to write command window output", e);
       } catch (final RemoteException e) {
           Log.LOGGER.log(DistcompLevel.ONE, "Failed to write command window output for tasks: " + Arrays.toString(taskIdArray));
           throw new WriteFailedException("Failed to write command window output", e);
       }
   }
}
