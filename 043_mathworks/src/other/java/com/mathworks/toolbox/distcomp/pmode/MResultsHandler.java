package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;

/**
 * Handles one command at a time. A sequence number of -1 with a null requester means idle.
 */
class MResultsHandler implements MatlabOutputWriters.MatlabOutputListener {
   private long fSequenceNum =  -1;
   private ProcessInstance fRequester = null;

   private ReturnGroup fOut;

   public MResultsHandler(ReturnGroup out) {
      fOut = out;
   }

   /**
    * Must not be called while a command is active; deadlockDetectionCompleted ends the active
    * command.
    */
   public void commandAboutToStart(long sequenceNum, ProcessInstance requester) {
      assert fSequenceNum == -1 : "commandAboutToStart called with existing active sequence";
      assert fRequester == null : "commandAboutToStart called with existing active requester";

      // Hold sequence here.
      fSequenceNum = sequenceNum;
      // Remember the requester so that when it comes back from MATLAB, we know where to send it.
      fRequester = requester;
      // Flush the buffers so that they only contain output from this command.
      MatlabOutputWriters.getInstance().flushAllPendingOutputNoException();
      // Listen to output so that we can send the data back to the user.
      MatlabOutputWriters.getInstance().addOutputListener(this);
   }

   /**
    * Only checks the sequence number; results are sent from deadlockDetectionCompleted.
    */
   public void commandCompleted(long sequenceNum, String result) {
      assert fSequenceNum == sequenceNum : "commandCompleted called with a non-matching sequence number";
   }

   public void deadlockDetectionCompleted(long sequenceNum, int status, String writerName) {
      assert fSequenceNum == sequenceNum : "commandCompleted called with a non-matching sequence number";

      // Ensure that all output has been flushed.
      MatlabOutputWriters.getInstance().flushAllPendingOutputNoException();
      // Stop listening to MATLAB output.
      MatlabOutputWriters.getInstance().removeOutputListener(this);

      // Send results off.
      CmdExecResults results =  new CmdExecResults(status, sequenceNum);
      PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Exec result: " + results);

      // The reset happens only after sending, which makes this handler idle again for the next
      // commandAboutToStart.
      fOut.returnTo(fRequester, results);
      // Reset sequence and requester.
      fSequenceNum =  -1;
      fRequester = null;
   }

   public void stdout(String outString) {
      // Output that arrives while idle is dropped.
      if (fSequenceNum != -1) {
         sendCommandOutput(fSequenceNum, outString);
      }
   }

   public void stderr(String errString) {
      if (fSequenceNum != -1) {
         sendCommandOutput(fSequenceNum, errString);
      }
   }

   private void sendCommandOutput(long sequenceNum, final String outString) {
      assert fRequester != null : "sendCommandOutput called with no valid requester";

      MatlabOutputWriters.returnCommandOutput(outString, fOut, sequenceNum, fRequester);
   }
}
