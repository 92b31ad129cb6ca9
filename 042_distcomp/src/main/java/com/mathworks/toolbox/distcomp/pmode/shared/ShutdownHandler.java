package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;

/**
 * Session Shutdown management.
 * <p/>
 * Allows for graceful (normal) and fast (forced) shutdown of the session.
 *
 * The class also allows notification of Shutdown events.
 *
 * The class is matlab initialization aware. At the beginning of matlab pmode initialization, there is
 * no way we can perform a normal shutdown as normal shutdown relies on a number of services such as
 * socket connections to other processes and such like being present. The ability to perform a 'normal'
 * shutdown is dependant on the point that the sessionStartupComplete method is called.
 *
 * The class handles the case where the other processes shutdown first. If the normal shutdown cannot
 * be performed (due to loss of connections), the next shutdown will be performed as a forced shutdown.
 * 
 */
public interface ShutdownHandler extends Dispatcher<Shutdown>
{
    /**
     * Perform a normal shutdown, unless
     *
     * 1. The session has not finished starting up. (The barrier has definitely not completed).
     * 2. The other side of the barrier has shutdown or is in the process of shutting down.
     *
     * In both of those cases, a forced shutdown will be performed.
     *
     * @return true if the shutdown was allowed to progress.
     */
    boolean normalShutdown();

    /**
     * Perform a forced shutdown.
     */
    void forceShutdown( final HasI18nMatlabIdentifiedMessage errorMessage );

    /**
     * @return true if we have begun the shutdown process.
     */
    boolean hasShutdownBegun();

    /**
     * Notify ShutdownHandler that this full session startup has completed and that also, the current
     * process is expecting to have a handshake with the other side of the barrier (i.e. the other lab).
     */
    void sessionStartupComplete();
}
