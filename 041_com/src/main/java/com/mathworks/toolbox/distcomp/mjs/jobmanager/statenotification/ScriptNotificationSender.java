package com.mathworks.toolbox.distcomp.mjs.jobmanager.statenotification;

import com.mathworks.toolbox.distcomp.mjs.core.util.ConcurrencyUtil;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.PackageInfo;
import com.mathworks.toolbox.distcomp.process.CommandLine;
import com.mathworks.toolbox.distcomp.process.InvalidUserOrPasswordException;
import com.mathworks.util.PlatformInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.logging.Level;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.TeeOutputStream;

/**
 * NotificationSender that notifies by running scripts. The way the scripts are run depends on the platform that is used.
 */
public final class ScriptNotificationSender implements NotificationSender {

  private final File fBusyScript;
  private final File fIdleScript;

  private final OutputStream fOutputStream;
  
  private final Executor fExecutor;

  /**
   * Constructor for {@link ScriptNotificationSender}.
   * 
   * @param busyScript script to run if the status is busy
   * @param idleScript script to run if the status is idle
   */
  public ScriptNotificationSender(File busyScript, File idleScript) {
    // Each instance gets its own executor, used only to copy the output of Windows processes.
    fExecutor = ConcurrencyUtil.createScheduledExecutor(ScriptNotificationSender.class.getSimpleName());
    
    fBusyScript = busyScript;
    fIdleScript = idleScript;

    // Construction fails with IllegalStateException if either script is missing. Existence is
    // checked here only, not before each run.
    checkScriptLocations();

    fOutputStream = null;
  }

  /**
   * Constructor for {@link ScriptNotificationSender}.
   * 
   * @param busyScript script to run if the status is busy
   * @param idleScript script to run if the status is idle
   * @param outputStream where to log all stdout and stderr output to
   */
  public ScriptNotificationSender(File busyScript, File idleScript, OutputStream outputStream) {
    fExecutor = ConcurrencyUtil.createScheduledExecutor(ScriptNotificationSender.class.getSimpleName());
    
    fBusyScript = busyScript;
    fIdleScript = idleScript;

    checkScriptLocations();

    fOutputStream = outputStream;
  }

  @Override
  public void sendBusyNotification() throws InterruptedException, NotificationFailedException {
    runScript(fBusyScript);
  }

  @Override
  public void sendIdleNotification() throws InterruptedException, NotificationFailedException {
    runScript(fIdleScript);
  }

  private void checkScriptLocations() {
    if (!fBusyScript.exists()) {
      throw new IllegalStateException("Busy notification script does not exist in the script root. Busy script should be: " + fBusyScript);
    }
    if (!fIdleScript.exists()) {
      throw new IllegalStateException("Idle notification script does not exist in the script root. Idle script should be: " + fIdleScript);
    }
  }

  private void runScript(File script) throws InterruptedException, NotificationFailedException {
    // A fresh buffer per run, so the log message holds only this script's output.
    ByteArrayOutputStream scriptLog = new ByteArrayOutputStream();
    
    // Have a tee of both outputStreams to print the output streams of the children correctly
    // and correct in the log with OK/NOK
    
    OutputStream teeOutput;
    if (fOutputStream != null) {
      // The tee writes every byte to both the buffer for logging and the caller's stream.
      teeOutput = new TeeOutputStream(scriptLog, fOutputStream);
    } else {
      teeOutput = scriptLog;
    }
    
    try {
      int errorCode;
      // OK, lets treat Windows and Unix differently
      
      if (PlatformInfo.isWindows()) {
        errorCode = runScriptWindows(script, teeOutput);
      } else {
        errorCode = runScriptUnix(script, teeOutput);
      }
      
      // OK, now we have the output and error code, lets use them
      
      if (errorCode != 0) {
        PackageInfo.LOGGER.log(Level.WARNING, "Failed to run script: " + script + ". Error code: " + errorCode + ". Output: " + getOutput(scriptLog));
        // A non-zero exit code becomes a NotificationFailedException. MJSActivityNotifier relies
        // on this to resend busy on the next check.
        throw new NotificationFailedException("Failed to run script: " + script + ". Error code: " + errorCode);
      } else {
        PackageInfo.LOGGER.log(Level.FINER, "Output of " + script + ": " + getOutput(scriptLog));
      }
    } catch (IOException | InvalidUserOrPasswordException e) {
      PackageInfo.LOGGER.log(Level.WARNING, "Failed to run script: " + script, e);
      throw new NotificationFailedException("Failed to run script: " + script, e);
    } finally {
      try {
        // Only the per-run buffer is closed. fOutputStream stays open because it is reused by
        // every run.
        scriptLog.close();
      } catch (IOException e) {
        PackageInfo.LOGGER.log(Level.WARNING, "Failed to close script logging output stream.", e);
      }
    }
  }

  private int runScriptWindows(File script, OutputStream teeOutput) throws IOException, InterruptedException {
    // Runs the script through cmd.exe so batch files can be executed.
    ProcessBuilder processBuilder = new ProcessBuilder("cmd.exe", "/c", script.toString());
    
    // redirect and combine the error stream with the output stream
    processBuilder.redirectErrorStream(true);
    
    final Process process = processBuilder.start();
    final CountDownLatch outputCopied = new CountDownLatch(1);
    
    // The output is drained on another thread so the child process does not block on a full pipe
    // while this thread waits in waitFor.
    fExecutor.execute(() -> {
      try {
        IOUtils.copy(process.getInputStream(), teeOutput);
      } catch (IOException e) {
        PackageInfo.LOGGER.log(Level.FINER, "Failed to copy Output of " + script, e);
      } finally {
        outputCopied.countDown();
      }
    });
    
    // we are now waiting... Only interruption will get us out of here without the result.
    int exitCode = process.waitFor();
    outputCopied.await();
    return exitCode;
  }

  private int runScriptUnix(File script, OutputStream teeOutput) throws IOException, InvalidUserOrPasswordException, InterruptedException {
    // run the script with an empty environment
    CommandLine command = new CommandLine(script.toString());
    // The script starts with an emptied environment, so it cannot depend on variables inherited
    // from this process.
    command.environment().clear();
    
    command.redirectOutput(teeOutput);
    command.redirectError(teeOutput);
    
    return command.start().waitFor();
  }
  
  private static String getOutput(ByteArrayOutputStream scriptLog) {
    try {
      // Decoded with the platform default charset; surrounding whitespace and trailing newlines
      // are trimmed for the log.
      return scriptLog.toString(Charset.defaultCharset().name()).trim();
    } catch (UnsupportedEncodingException e) {
      // should not occur
      throw new IllegalStateException("Default charset not recognized", e);
    }
  }

}
