/*
 * Runs commands that arrive as peer messages and sends each outcome back to the sending instance
 * through the stored return group. dispatch hands every message to a single-thread runner, so
 * messages are handled one at a time in submission order. The runner rejects messages whose sender
 * version differs from the local version. It then verifies signed commands, or refuses unsigned
 * protected ones when signing is required, and finally runs the command on the shared scheduled
 * executor and waits for it. Replies carry either results or a throwable, tagged with the incoming
 * message's sequence number. initReturnGroup must be called before a message is processed, because
 * every reply goes through the group it stores.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.control.serviceinfo.VersionMismatchException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerDispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.Version;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

/**
 * Dispatcher that runs MDCS commands received via peer messaging and
 * returns their results to the sender.
 */
final class MDCSCommandDispatcher implements PeerDispatcher<MDCSCommandMessage> {
    /**
     * Executor supplied by the caller on which command bodies actually run. The runner thread
     * blocks until each command finishes, so commands still execute one after another. It is not
     * shut down here.
     */
    private final ScheduledExecutorService fScheduledExecutorService;
    /*
     * Ensure all commands are handled sequentially.
     */
    private final ExecutorService fMDCSCommandRunner = Executors.newSingleThreadExecutor(NamedThreadFactory.createDaemonThreadFactory("MDCSCommandRunner-", Log.LOGGER));

    /**
     * Stays null until initReturnGroup sets it. The atomic reference lets the runner thread see a
     * group that was set from another thread.
     */
    private AtomicReference<ReturnGroup> fReturnGroup = new AtomicReference<ReturnGroup>();
    /**
     * Whether unsigned protected commands are rejected.
     */
    private final boolean fRequireScriptSigning;
    /**
     * Passed to SignedMDCSCommand.verify when a signed command arrives.
     */
    private final SharedSecretProvider fSharedSecretProvider;

    MDCSCommandDispatcher(ScheduledExecutorService scheduledExecutorService) {
        this.fScheduledExecutorService = scheduledExecutorService;
        // Boolean.getBoolean is true only when the system property exists and equals "true",
        // ignoring case. The property is read once here, so changing it later does not affect this
        // dispatcher.
        this.fRequireScriptSigning = Boolean.getBoolean("com.mathworks.toolbox.distcomp.requireScriptVerification");
        this.fSharedSecretProvider = new SystemSharedSecretProvider();
    }

    @Override
    public void dispatch(final MDCSCommandMessage message, final Instance instance) {
        Log.LOGGER.log(Level.FINE, "MDCSCommandDispatcher.dispatch()");
        Log.LOGGER.log(Level.FINE, "Received message: " + message + ", from: " + instance);
        
        Log.LOGGER.log(Level.FINE, "Submitting command to command runner...");
        
        // submit returns at once, so the peer messaging thread is not held while a command runs.
        // The returned Future is not kept, so anything thrown out of the task is captured there
        // and never reaches this caller.
        fMDCSCommandRunner.submit(() -> {

            String hostName; 

            try {   
                // The host name is used only to build the VersionMismatchException texts below.
                hostName = InetAddress.getLocalHost().getHostName();
            } catch (UnknownHostException e) {
                /* If we can't obtain the hostname for the exception messages we'll just have to tolerate it.
                 */
                Log.LOGGER.log(DistcompLevel.TWO, "MDCSCommandDispatcher: unable to obtain hostname for exception messages.");
                hostName = "unknown";
            } 

            // A message of the base class carries no sender version. It is answered with a
            // mismatch naming a fixed sender release, and the command is never run.
            if(!(message instanceof MDCSVersionedCommandMessage)) {
                Log.LOGGER.log(DistcompLevel.ONE, "Version mismatch. CommandListener version: " +
                        Version.getReleaseStringFromNumber(Version.VERSION_NUM) +
                        " CommandSender version is R2017b");

                final MDCSCommandResultsMessage miniResultsMessage =
                        new MDCSCommandResultsMessage(new VersionMismatchException(hostName, "R2017b",
                                Version.getReleaseStringFromNumber(Version.VERSION_NUM)), message.getSequenceNumber());
                // The reply is built from a throwable, so on the sender side getThrowable yields
                // the VersionMismatchException and getResults throws.
                fReturnGroup.get().returnTo(instance, miniResultsMessage);
                return;
            }

            // Check version compatibility.
            final MDCSVersionedCommandMessage vMessage = (MDCSVersionedCommandMessage) message;
            // Versions must match exactly, so a sender that is either older or newer than this
            // listener is rejected.
            if(vMessage.getSenderVersionNumber() != Version.VERSION_NUM) {
                final String senderReleaseString =
                        Version.getReleaseStringFromNumber(vMessage.getSenderVersionNumber());
                final String localReleaseString = Version.getReleaseStringFromNumber(Version.VERSION_NUM);
                Log.LOGGER.log(DistcompLevel.ONE, "Version mismatch. CommandListener version: " +
                        localReleaseString + " CommandSender version " + senderReleaseString);

                final MDCSCommandResultsMessage miniResultsMessage =
                        new MDCSCommandResultsMessage(new VersionMismatchException(hostName, senderReleaseString,
                                localReleaseString), message.getSequenceNumber());
                fReturnGroup.get().returnTo(instance, miniResultsMessage);
                return;
            }

            // All's well - run the command.
            MDCSCommandResults results = null;
            // Set to false by the catch below, so a failed command gets only the exception reply
            // and never a second results reply.
            boolean ok = true;
            try {
                final MDCSCommand command = message.getCommand();
                // Signed commands are verified whether or not signing is required. Anything verify
                // throws reaches the catch and is returned as the throwable.
                if (command instanceof SignedMDCSCommand) {
                    Log.LOGGER.log(Level.FINE, "Verifying signed command...");
                    ((SignedMDCSCommand)command).verify(fSharedSecretProvider);
                } else if (fRequireScriptSigning) {
                    // An unsigned command is refused only when signing is required and the command
                    // reports a protected operation. MDCSHandshakeCommand returns false here, so
                    // it always passes.
                    if (message.getCommand().protectedOperation()) {
                        Log.LOGGER.log(Level.WARNING, "Received an unsigned protected command...");
                        throw new RequiredSignedMDCSCommandException();
                    }
                }
                final Callable<MDCSCommandResults> callable = () -> {
                    Log.LOGGER.log(Level.FINE, "Running command...");
                    return command.run();
                };
                Log.LOGGER.log(Level.FINE, "Scheduling command...");
                // Scheduling with zero delay and calling get() blocks the runner thread until the
                // command completes. An exception from run() arrives wrapped in an
                // ExecutionException, and that wrapper is what gets sent back.
                results = fScheduledExecutorService.schedule(callable, 0, TimeUnit.MILLISECONDS).get();
                Log.LOGGER.log(Level.FINE, "Command finished");
            } catch (Throwable thrown) {
                ok = false;
                returnExceptionResult(message.getSequenceNumber(), instance, thrown);
            }
            if(ok) {
                Log.LOGGER.log(Level.FINE, "Returning result...");
                final MDCSCommandResultsMessage mainResultsMessage =
                        new MDCSCommandResultsMessage(results, message.getSequenceNumber());

                fReturnGroup.get().returnTo(instance, mainResultsMessage);
                Log.LOGGER.log(Level.FINE, "Result returned");
            }
        });
    }

    /**
     * Logs the failure at SEVERE, then replies with the throwable under the original message's
     * sequence number.
     */
    private void returnExceptionResult(final long sequenceNumber,
                                       final Instance instance, final Throwable thrown) {
        Log.LOGGER.log(Level.SEVERE, "Error running MDCS command: ", thrown);
        Log.LOGGER.log(Level.FINE, "Returning Throwable...");
        final MDCSCommandResultsMessage message = new MDCSCommandResultsMessage(thrown, sequenceNumber);
        fReturnGroup.get().returnTo(instance, message);
        Log.LOGGER.log(Level.FINE, "Throwable returned");
    }

    @Override
    public Class<MDCSCommandMessage> getRootMessageClass() {
        return MDCSCommandMessage.class;
    }

    @Override
    public void initReturnGroup(final ReturnGroup returnGroup) {
        // Stores the group through which every reply, success or failure, is sent.
        fReturnGroup.set(returnGroup);
    }

    /**
     * Exception thrown when an unsigned command is received and signing is required
     */
    private static final class RequiredSignedMDCSCommandException extends CryptoException {
        private static final long serialVersionUID = 1;
        private final BaseMsgID fBaseMsgID;

        {
            // The instance initializer fixes one message ID per exception, and both overridden
            // getters below return that same ID.
            fBaseMsgID = new mjs.RequiredSignedMDCSCommand();
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
}
