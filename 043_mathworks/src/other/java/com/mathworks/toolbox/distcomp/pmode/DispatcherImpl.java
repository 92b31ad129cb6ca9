/*
 * Routes each message from a ProcessInstance to the handler for its type. Self-dispatching
 * messages run against the shared ReturnGroup, and M commands go to the MExecutor after their
 * source is recorded. Return messages go to the session's return-message dispatcher, transfer
 * commands to the TransferManager, and shutdowns to the ShutdownHandler. All handlers are fixed at
 * construction, and create takes the return dispatcher from the SessionService registry so callers
 * need not supply it. Any unrecognised type is reported through Assert.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.DispatchableMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.MCommand;
import com.mathworks.toolbox.distcomp.pmode.shared.PmodeSerializable;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionService;
import com.mathworks.toolbox.distcomp.pmode.shared.Shutdown;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;
import com.mathworks.toolbox.distcomp.pmode.transfer.TransferCommand;
import com.mathworks.toolbox.distcomp.pmode.transfer.TransferManager;
import com.mathworks.util.Assert;

/**
 * Gets commands for a ProcessInstance of this machine and dispatches them appropriately.
 */
class DispatcherImpl<T extends PmodeSerializable> implements Dispatcher<T> {

    // The local shutdown handler
    private ShutdownHandler fShutdownHandler;

    // The MEvalCommand handler
    private MExecutor fMExec;

    // The data transfer handler
    private TransferManager fDataTransfer;

    // Dispatcher for ReturnMessage objects
    private Dispatcher<ReturnMessage> fReturnMessageDispatcher;

    /**
     * The ReturnGroup passed to every DispatchableMessage when it dispatches itself.
     */
    private ReturnGroup fReturnGroup;

    /**
     * Create a new DispatcherImpl
     * 
     * @param service
     * @param shutdownHandler
     * @param mExecutor
     * @param transferManager
     * @param returnGroup
     */
    static DispatcherImpl<PmodeSerializable> create(final SessionService service,
                                                    final ShutdownHandler shutdownHandler, final MExecutor mExecutor,
                                                    final TransferManager transferManager,
                                                    final ReturnGroup returnGroup) {
        // The dispatcher is looked up once here and stored, so every later ReturnMessage goes to
        // this instance.
        final Dispatcher<ReturnMessage> returnDispatcher = service.getReturnMessageRegistry().getDispatcher();
        return new DispatcherImpl<PmodeSerializable>(shutdownHandler, mExecutor, transferManager, returnDispatcher,
                                                     returnGroup);
    }

    protected DispatcherImpl(final ShutdownHandler shutdownHandler, final MExecutor mExecutor,
                             final TransferManager transferManager,
                             final Dispatcher<ReturnMessage> returnMessageDispatcher, final ReturnGroup returnGroup) {
        fShutdownHandler = shutdownHandler;
        fMExec = mExecutor;
        fDataTransfer = transferManager;
        fReturnMessageDispatcher = returnMessageDispatcher;
        fReturnGroup = returnGroup;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher#dispatch(com.mathworks.toolbox.distcomp
     * .pmode.shared.PmodeSerializable, com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance)
     */
    public void dispatch(T msg, ProcessInstance src) {
        // msg must be non-null: getClass here would throw before any routing happens.
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "Dispatching object of type:\n   " + msg.getClass().getName());

        // The branches are tested in order, so a message that implements several of these types
        // goes only to the first match. For example, a DispatchableMessage that is also an
        // MCommand dispatches itself and never reaches the MExecutor.
        if (msg instanceof DispatchableMessage) {
            DispatchableMessage dmsg = (DispatchableMessage) msg;
            dmsg.dispatch(fReturnGroup, src);
        } else if (msg instanceof MCommand) {
            final MCommand mcmsg = (MCommand) msg;
            // The source is recorded before eval or interrupt runs, so the executor can tell which
            // process sent the command.
            mcmsg.setSourceProcess(src);
            // An MCommand that is neither of these two subtypes still has its source set but
            // reaches no handler and raises no assertion.
            if (msg instanceof MEvalCommand) {
                final MEvalCommand castobj = (MEvalCommand) msg;
                fMExec.eval(castobj);
            } else if (msg instanceof MInteractiveInterrupt) {
                final MInteractiveInterrupt castobj = (MInteractiveInterrupt) msg;
                fMExec.interrupt(castobj);
            }
        } else if (msg instanceof ReturnMessage) {
            fReturnMessageDispatcher.dispatch((ReturnMessage) msg, src);
        } else if (msg instanceof TransferCommand) {
            final TransferCommand cast = (TransferCommand) msg;
            fDataTransfer.dispatch(cast, src);
        } else if (msg instanceof Shutdown) {
            final Shutdown cast = (Shutdown) msg;
            fShutdownHandler.eval(cast, src);
        } else {
            // No handler runs for an unknown type; the only effect is this Assert call carrying
            // the class name.
            Assert._assert(false, "Received an unknown object type to dispatch: " + msg.getClass().getName());
        }
    }
}
