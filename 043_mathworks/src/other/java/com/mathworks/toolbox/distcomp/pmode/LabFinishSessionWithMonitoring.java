package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.nativedmatlab.NativeMethods;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

/**
this is a small class that runs in a background thread when the lab is shutting down
in an orderly way. 
This accomplishes two things:
1. We run the command in MATLAB that finishes the interactive session and are
notified when it has completed.
2. We ensure that the lab app isn't stuck waiting for something in an infloop and will
kill the process if it isn't having an orderly shutdown.
 */

class LabFinishSessionWithMonitoring implements Runnable {
  
  private SyncBoolean fHasOrderlyShutdownCompleted;
  private Thread      fWatchdog;
  
  /**
   * The watchdog thread starts only after construction, so run never sees a half-built object.
   */
  public static LabFinishSessionWithMonitoring create() {
    LabFinishSessionWithMonitoring finishSession = new LabFinishSessionWithMonitoring();
    finishSession.init();
    return finishSession;
  }
  
  private LabFinishSessionWithMonitoring() {
    fHasOrderlyShutdownCompleted = new SyncBoolean(false);
    fWatchdog = new Thread(this);
  }

  private void init() {
    fWatchdog.start();
  }

  private void onFinishSessionCompleted(int status, Object result) {
    if (Matlab.getExecutionStatus(status) == 0) {
      PackageInfo.LOGGER.log(DistcompLevel.TWO, "FinishSession was successful.");
      // Only success sets the flag. A failure still interrupts the watchdog, which then goes
      // straight on to the kill.
      this.fHasOrderlyShutdownCompleted.setValueGetOldValue(true);
    } else {
      PackageInfo.LOGGER.log(DistcompLevel.ONE, "FinishSession was not successful.");
    }
    this.fWatchdog.interrupt();
  }
  
  //run on shutdown thread until exit or interruption
  
  public void run() {
    //we need to clear all debug state &
    //interrupt any calls to "keyboard" that may be waiting 
    //for operator input so that
    //we can execute the finish session command and finish
    //an orderly shutdown.
    DebugUtils.interruptMatlabClearDebugState();
    
    //call MATLAB finish Session & generate an orderly shutdown 
    PackageInfo.LOGGER.log(DistcompLevel.TWO, "Finishing interactive session by running the command distcomp.stopInteractiveLab;");
    final String finish_session_code = 
      new StringBuilder()
      .append("distcomp.stopInteractiveLab;")
      .toString();
    // Completion is reported through the observer, which records the outcome and wakes the
    // watchdog.
    MatlabRefStore.getMatlabRef().eval(finish_session_code, new CompletionObserver(){
      public void completed(int code, Object result){
        LabFinishSessionWithMonitoring.this.onFinishSessionCompleted(code, result);
      }
    });
    //if the previous process is interrupted or fails then
    //we need to kill the process and lab.
    int sleepTime = SessionConstants.sLAB_WAIT_FOR_QUIT_BEFORE_SIGTERM;
    
    PackageInfo.LOGGER.log(DistcompLevel.THREE, 
        "ShutdownMonitor waiting for " 
        + sleepTime 
        + " milliseconds.");
    
    // Sleeps for up to sleepTime ms. An interrupt from the completion callback ends the wait
    // early.
    try {
      Thread.sleep(sleepTime); 
    } catch (InterruptedException ie) {
      //we wake up early whenever the finish session 
      //command has completed
    }
    
    //if we have had an orderly shutdown complete then it 
    //is all good and no more monitoring / kill needs to be done
    if (fHasOrderlyShutdownCompleted.getValue() == true) {
      // Any interrupt before a successful finish leaves the flag false, so the kill path runs.
      return;
    }
    
    //otherwise log a warning and kill this MATLAB process
    PackageInfo.LOGGER.log(DistcompLevel.ONE, "Shutdown timeout has expired.  Killing the lab.");
    
    // SIGTERM first, then SIGKILL, each followed by a pause. The finally block exits the VM even
    // if the native calls throw.
    try {
      NativeMethods methods = new NativeMethods();
      methods.sendSIGTERM();
      
      // Give the SIGTERM time to take effect
      try {
        Thread.sleep(SessionConstants.sLAB_WAIT_FOR_SIGTERMSIGKILL);
      } catch (InterruptedException ie) {}
      methods.sendSIGKILL();
      
      // Give the SIGKILL time to take effect
      try {
        Thread.sleep(SessionConstants.sLAB_WAIT_FOR_SIGTERMSIGKILL);
      } catch (InterruptedException ie) {}
    } finally {
      // If nothing works - exit the VM. 
      System.exit(1);
    }
    
  }
  
}
