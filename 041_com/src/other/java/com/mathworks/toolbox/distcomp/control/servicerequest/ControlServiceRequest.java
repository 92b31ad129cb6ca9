package com.mathworks.toolbox.distcomp.control.servicerequest;

import com.mathworks.toolbox.distcomp.control.ControlStartStopProcess;
import com.mathworks.toolbox.distcomp.control.MDCSCommand;
import com.mathworks.toolbox.distcomp.control.MDCSFuture;

import java.util.LinkedList;
import java.util.List;

/**
 * ControlServiceRequest is a superclass used by service requests that utilize control commands.
 *
 * ControlServiceRequests use {@link MDCSCommand} which may encapsulate one or more other actions.
 *
 * @see MDCSCommand
 * @see ServiceRequest
 */
public abstract class ControlServiceRequest extends ServiceRequest {
    /**
     * Built on the first call and reused afterwards, so later changes to the request do not reach
     * the commands.
     */
    private List<MDCSCommand> fRemoteCommands;

    ControlServiceRequest(final String serviceName,
            final Host host,
            final ServiceAction action) {
        // Defaults to one worker group.
        this(serviceName, host, action, 1);
    }

    ControlServiceRequest(final String serviceName,
            final Host host,
            final ServiceAction action,
            final int numWorkerGroups) {
        super(serviceName, host, action, numWorkerGroups);
    }

    /**
     * Return a list of commands that can be called to control the service associated with this instance
     */
    private List<MDCSCommand> getRemoteCommands() {
        if (fRemoteCommands == null) {
            fRemoteCommands = createRemoteCommands();
        }

        return fRemoteCommands;
    }

    @Override
    public ServiceRequestResponse call() {
        try {
            // Commands run in list order. If throwIfNecessary returns, the loop moves on to the
            // next command. If it throws, the remaining commands are skipped and a failure
            // response is returned.
            for (MDCSCommand command : getRemoteCommands()) {
                try {
                    // The result is not returned; getting it lets a potential exception be thrown
                    ((MDCSFuture) execute(command)).getResults();
                } catch (final Throwable t) {
                    // The returned message is discarded.
                    throwIfNecessary(t);
                }
            }

            // Reports success even when throwIfNecessary swallowed a failure for some command.
            return new ServiceRequestResponse(this, true, null, null);
        } catch (final Throwable t) {
            return failedToExecute(t);
        }
    }

    @Override
    public ServiceRequestResponse failedToExecute(final Throwable t) {
        return new ServiceRequestResponse(this, false, t, null);
    }

    /**
     * Allow derived classes to handle some exceptions and not throw them
     *
     * @return A {@code String} message describing reason for exception
     * @throws Throwable the input {@code t}
     * when the derived classes consider the Throwable worth throwing
     */
    protected String throwIfNecessary(final Throwable t) throws Throwable {
        // The base class always rethrows, so by default any command failure aborts the request.
        throw t;
    }

    /**
     * Create the {@link MDCSCommand}s associated with the service defined
     * by this request. Each command will start or stop
     * the service depending on the action supplied to this class.
     */
    private List<MDCSCommand> createRemoteCommands() {
        final List<MDCSCommand> commands = new LinkedList<>();

        // One command per atomic action, in the order getAtomicActions returns them.
        for (ServiceAction action : getAction().getAtomicActions()) {
            final boolean isStarting = action.isStarting();

            // Each command uses its own atomic action's direction, not the direction of the whole
            // request.
            final ControlStartStopProcess controlCommand = getControlCommand(isStarting);
            controlCommand.setClean(action.needsCheckpointCleaning());

            controlCommand.getInfo().setIsStarting(isStarting);
            controlCommand.getInfo().setRemoteHostname(getHostName());

            commands.add(controlCommand);
        }
        return commands;
    }

    /**
     * @return a control command to start or stop the service this class is representing
     */
    protected abstract ControlStartStopProcess getControlCommand(boolean start);
}
