package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.MatlabException;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.LabsResponseVector;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionService;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionShutdownEvent;
import com.mathworks.toolbox.distcomp.pmode.shared.Shutdown;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;

import java.util.List;

/**
 * Class to handle shutdowns on the client.
 */
class ClientShutdownHandlerImpl implements ShutdownHandler {

  private OutputGroup fOutGroup;

  private ErrorHandler fErrorHandler;

  // The vector of instances we need to hear back from about shutdown.
  private LabsResponseVector fShutdownACKFromLabFromLabs;

  // A cached copy of the labs we need to be shutting down.
  private List<Instance> fLabsToShutdown;

  // Whether shutdown has begun.
  private SyncBoolean fHasShutdown = new SyncBoolean(false);

  private ClosableSessionConnections fClosableConnections;

  /** Create a new ClientShutdownHandlerImpl that is not in a shutdown state. */
  public ClientShutdownHandlerImpl(final SessionService sessService, final OutputGroup outGroup,
      final ClosableSessionConnections closableConnections) {
    fOutGroup = outGroup;
    // A snapshot of the connected labs taken at construction. Labs that connect later are neither
    // told to shut down nor waited for.
    fLabsToShutdown = fOutGroup.getConnectedInstances();
    // This vector will get initialized with exactly the labs that are
    // expected to send ACK.
    fShutdownACKFromLabFromLabs = new LabsResponseVector(fLabsToShutdown);
    fClosableConnections = closableConnections;

    fErrorHandler = sessService.getErrorHandler();
    PackageInfo.LOGGER.log(DistcompLevel.THREE, "Sending shutdown cancellation message.");

  }

  /*
   * See doc in interface
   */
  @Override
  public boolean normalShutdown() {

    // The flag is shared with forceShutdown, so only the first of the two calls does any work. A
    // later normalShutdown only reports whether every ACK has arrived.
    if (fHasShutdown.setValueGetOldValue(true)) {
      // Someone else already started shutting down.
      return fShutdownACKFromLabFromLabs.hasAllResponses();
    }
    PackageInfo.LOGGER.log(DistcompLevel.TWO, "Initiating a shutdown.");

    // Prevent any more ShutdownMessages from causing callbacks
    fErrorHandler.deactivate();

    // Labs must be told, and their ACKs awaited, before shutdownClient closes the connections.
    // After that no ACK could arrive.
    tellLabsToShutdown();

    SessionShutdownEvent event = new SessionShutdownEvent(this, SessionShutdownEvent.ShutdownState.NORMAL);
    shutdownClient(event);

    // False when some lab did not ACK within the wait. The client is closed down either way.
    return fShutdownACKFromLabFromLabs.hasAllResponses();
  }

  @Override
  public void forceShutdown(HasI18nMatlabIdentifiedMessage error) {
    // Once either shutdown path has begun, a forced shutdown does nothing, so its error is never
    // raised in MATLAB.
    if (fHasShutdown.setValueGetOldValue(true)) {
      // shutdown has already been done
      return;
    }
    PackageInfo.LOGGER.log(DistcompLevel.ONE, "Initiating a forced shutdown.");
    // Prevent any more ShutdownMessages from causing callbacks
    fErrorHandler.deactivate();

    SessionShutdownEvent event = new SessionShutdownEvent(this, SessionShutdownEvent.ShutdownState.ERROR, error);
    // Unlike normalShutdown, no lab is told or waited for. Connections close at once.
    shutdownClient(event);

    // Done after the connections close. The pool exit and the error are handed to MATLAB's thread,
    // so this method can return before the error is raised.
    cleanupStateInMatlabAndError(error);
  }

  public Class<Shutdown> getRootMessageClass() {
      return Shutdown.class;
  }

  @Override
  public void dispatch(final Shutdown shutdownMessage, final Instance sender) {
    if (shutdownMessage instanceof ShutdownACKFromLab) {
      // ACKs are counted per sender. Any other message only trips the assert, and with assertions
      // off it is ignored.
      fShutdownACKFromLabFromLabs.receivedResponse(sender);
    } else {
      String message = "Received an unexpected class " + shutdownMessage.getClass().getName();
      assert (false) : message;
    }
  }

  /*
   * See doc in interface
   */
  @Override
  public boolean hasShutdownBegun() {
    return fHasShutdown.getValue();
  }

  @Override
  public void sessionStartupComplete() {
    // ignore
  }

  private void shutdownClient(final SessionShutdownEvent shutdownEvent) {
    PackageInfo.LOGGER.log(DistcompLevel.THREE, "Did we receive ACK from all labs: "
        + fShutdownACKFromLabFromLabs.hasAllResponses());

    PackageInfo.LOGGER.log(DistcompLevel.THREE, "Closing IO and stopping executors.");
    try {
      fClosableConnections.run(shutdownEvent);
    } catch (RuntimeException exception) {
      String message = "Caught when calling Runnable to close IO and stop executors."
          + exception.getClass().getName();
      // With assertions on, this throws before the log line. With them off, the exception is
      // logged and shutdown continues.
      assert (false) : message;
      PackageInfo.LOGGER.log(DistcompLevel.TWO, "Caught a RuntimeException when "
          + "calling Runnable to close IO and stop executors.", exception);
    }
  }

  /**
   * Send InitiateLabShutdown and wait for ACK from all of the labs.
   */
  private void tellLabsToShutdown() {
    PackageInfo.LOGGER.log(DistcompLevel.THREE, "Sending shutdown to all labs.");

    // Let the labs know they may shut down.
    final InitiateLabShutdown initiate = new InitiateLabShutdown();
    fOutGroup.sendTo(fLabsToShutdown, initiate);

    /* Wait up to 60 seconds until told by the labs they can shutdown. */
    final int millisPerMinute = 60 * 1000;
    // Waits at most 60 * 1000 = 60000 ms. It returns sooner once every lab in the snapshot has
    // sent its ACK.
    fShutdownACKFromLabFromLabs.waitTillHasAllResponses(millisPerMinute);
  }

  /**
   * Cleanup any MATLAB state we might need to cleanup before we can throw an
   * Error to MATLAB
   * 
   * @param error the error to throw in MATLAB
   */
  private void cleanupStateInMatlabAndError(final HasI18nMatlabIdentifiedMessage error) {
    // This runs on MATLAB's thread rather than the current one.
    ((new MatlabWorker(MatlabRefStore.getMatlabRef()) {
      @Override
      public Object runOnMatlabThread() throws Exception {
        // Close the pool, leaving any GUI open
        try {
          // Failure is ignored so that the error below is still raised when no pool is open.
          eval("matlabpool exitleaveguiopen;");
        } catch (MatlabException e) {
          // Ignore, there might be no pool open
        }
        // Now throw the error in MATLAB
        try {
          boolean background = true;
          int nargout = 0;
          // The text goes in through "%s" so that any % or backslash in the message prints
          // literally instead of acting as format codes.
          feval("error", new Object[] { error.getMessageID(), "%s", error.getLocalizedMessage() }, nargout, background);
        } catch (MatlabException e) {
          // The error is expected to come back here; ignore it.
        }

        return null;
      }

      @Override
      public void runOnAWTEventDispatchThread(final Object result) {
        // Ignore Result
      }
    })).start();
  }

}
