/*
 * Sends command window output bytes for one task through a remote task access proxy. The single
 * task ID and byte array are wrapped into one-element arrays for a batch call. Both MJSException
 * and RemoteException are logged and rethrown as WriteFailedException, so callers handle only one
 * failure type.
 */
package com.mathworks.toolbox.distcomp.mjs.cwo;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAccessRemote;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.rmi.RemoteException;
import java.util.Arrays;

import net.jini.id.Uuid;

/**
 * Concrete implementation of WriteRequestor, this requestor communicates the data to write using a
 * {@link TaskAccessRemote} proxy.
 */
public class CWOWriteRequestor implements WriteRequestor {

    private TaskAccessRemote fTaskAccess;

    public CWOWriteRequestor(TaskAccessRemote taskAccess) {
        fTaskAccess = taskAccess;
    }

    @Override
    public void write(Uuid taskID, byte[] bytes) throws WriteFailedException {
        // The remote call takes parallel arrays, so the bytes at index 0 belong to the task ID at
        // index 0.
        Uuid[] taskIDs = new Uuid[] {taskID};
        byte[][] list = new byte[][] {bytes};
        try {
            fTaskAccess.writeCommandWindowOutput(taskIDs, list);
        } catch (MJSException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to write command window output for tasks: ", Arrays.toString(taskIDs));
            // The original exception is kept as the cause, so the remote or job manager error
            // stays visible to callers.
            throw new WriteFailedException("Failed to write command window output", e);
        } catch (RemoteException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to write command window output for tasks: ", Arrays.toString(taskIDs));
            throw new WriteFailedException("Failed to write command window output", e);
        }
    }
}
