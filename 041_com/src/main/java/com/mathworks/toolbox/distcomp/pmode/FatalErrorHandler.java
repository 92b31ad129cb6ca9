package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.SessionRoleMapping;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

import org.jetbrains.annotations.Nullable;

/**
 * A simple error handler that exits the user session whenever there
 * is an error reading or writing to any peer.
 */
public class FatalErrorHandler extends AbstractErrorHandler {

    /**
     * @param pctInUserSession true if PCT is running in a user session, false
     * otherwise (initializeSpmd)
     */
    public FatalErrorHandler(final boolean pctInUserSession) {
        // Passes no role mapping to the superclass.
        this(pctInUserSession, null);
    }

    /**
     * @param pctInUserSession true if PCT is running in a user session, false
     * otherwise (initializeSpmd)
     * @param roleMapping the role mapping for the session
     */
    public FatalErrorHandler(final boolean pctInUserSession, @Nullable final SessionRoleMapping roleMapping) {
        super(pctInUserSession, roleMapping);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readError(final Instance other, final Throwable t) {
        // Every failure callback builds an error and hands it to maybeShutDown. Whether the
        // session actually exits is decided there.
        maybeShutDown(buildReadError(other, t));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeError(final Instance other, final Throwable t) {
        maybeShutDown(buildWriteError(other, t));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void lostCommunication(final Instance other, final Throwable t) {
        maybeShutDown(buildLostCommunicationError(other, t));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void executorError(final Throwable t) {
        maybeShutDown(buildExecutorError(t));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void communicationError(final Error e) {
        maybeShutDown(buildCommunicationError(e));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void communicationLost(final Instance instance, final Throwable reason) {
        // Reports the same lost-communication error as lostCommunication, so both callbacks lead
        // to the same outcome.
        maybeShutDown(buildLostCommunicationError(instance, reason));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void communicationEstablished(final Instance other) {
        // Do nothing
    }

    /**
     * This handler <strong>can</strong> initialize Spmd.
     * @return true
     */
    @Override
    public boolean initializeSpmd() {
        // This handler always permits Spmd initialization, whether or not PCT is running in a user
        // session.
        return true;
    }

    @Override
    public boolean canInitializeSpmd() {
        return true;
    }
}
