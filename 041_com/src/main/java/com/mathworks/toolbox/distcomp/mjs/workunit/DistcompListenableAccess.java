package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;

/**
 * Represents access to listenable distcomp objects.
 *
 */
public interface DistcompListenableAccess extends DistcompAccess {

    /**
     * Adds an array of listeners to the specified work units with uuids
     * <tt>workUnitIDs</tt> with specified event ids and the corresponding lease
     * durations in milliseconds.
     *
     * @param workUnitIDs
     *   An array containing the uuids of the work units
     * @param listeners
     *   The listener that is attached to the events
     * @param eventIDs
     *   The event ID for which the events are generated.
     * @param leaseReqDurations
     *   Desired leases, in milliseconds, that the caller wishes to obtain from
     *   each of the registrations granted by this call. On successful grants,
     *   a lease is returned included in the EventRegistration and with
     *   expiration equal to the granted value.
     * @param handbacks
     *   Marshalled handback objects to be passed as the final parameter to
     *   remoteEvent.  The handback object is generated locally in the
     *   addListener method.  It should contain sufficient information for the
     *   receiving client to identify and handle the event sent (for example,
     *   it could contain the uuid of a target that is being listened to and
     *   the eventID for which the event was generated, among other things
     *   specific to that client).
     *
     * @throws java.rmi.RemoteException
     *      if the element corresponding to the given index in
     *      <code>workUnitIDs</code>, <code>listeners</code>, <code>eventID</code>,
     *      <code>leaseReqDuration</code>, or <code>handbacks</code>
     *      is <code>null</code>.
     *   MJS exceptions are (as usual) transformed as follows:
     *  <ul>
     *   <li>{@link com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitNotFoundException}:
     *     if any of the work units could not be found
     *   <li>{@link com.mathworks.toolbox.distcomp.mjs.AccessDeniedException}:
     *     if the client does not have permission to get to the work units
     *   <li>{@link com.mathworks.toolbox.distcomp.mjs.FileStorageException}:
     *     if there is a problem accessing another component's storage area
     *   <li>{@link com.mathworks.toolbox.distcomp.mjs.SchedulerServiceUnavailableException}
     *     if the scheduler service is suspended.
     *  </ul>
     */
    void addEventListener(
        final Uuid[] workUnitIDs,
        final RemoteEventListener[] listeners,
        final long[] eventIDs,
        final long[] leaseReqDurations,
        final MarshalledObject[] handbacks)
        throws RemoteException, MJSException;

    /**
     * Removes an array of listeners to the work units with uuids
     * <tt>workUnitIDs</tt> with specific event ids
     *
     * @param workUnitIDs
     *      An array containing the uuids of the work units
     * @param listeners
     *      The listener that is attached to the events
     * @param eventIDs
     *      The event ID for which the listener is to be removed.
     * @param leaseDurations
     *      The new lease for the remaining registrations,
     *      or <tt>null</tt> if leases are not to be modified.
     *
     * @throws java.rmi.RemoteException
     *      if the element corresponding to the given index in
     *      <code>workUnitIDs</code>, <code>listeners</code>, <code>eventIDs</code>
     *      or <code>leaseDurations</code> is <code>null</code>.
     *   MJS exceptions are (as usual) transformed as follows:
     *  <ul>
     *   <li>{@link com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitNotFoundException}:
     *     if any of the work units could not be found
     *   <li>{@link com.mathworks.toolbox.distcomp.mjs.AccessDeniedException}:
     *     if the client does not have permission to get to the work units
     *   <li>{@link com.mathworks.toolbox.distcomp.mjs.FileStorageException}:
     *     if there is a problem accessing another component's storage area
     *   <li>{@link com.mathworks.toolbox.distcomp.mjs.SchedulerServiceUnavailableException}
     *     if the scheduler service is suspended.
     *  </ul>
     */
    void removeEventListener(
        final Uuid[] workUnitIDs,
        final RemoteEventListener[] listeners,
        final long[] eventIDs,
        final long[] leaseDurations)
        throws RemoteException, MJSException;

    /**
     * Removes an array of listeners for the target
     * object with uuids <tt>workUnitIDs</tt>.
     *
     * @param workUnitIDs
     *      An array containing the uuids of the work units
     * @param listeners
     *      The listener that is attached to the events
     *
     * @throws java.rmi.RemoteException
     *      if the element corresponding to the given index in
     *      <code>workUnitIDs</code> or <code>listeners</code> is <code>null</code>.
     * @throws com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitNotFoundException
     *      if any of the work units could not be found.
     * @throws com.mathworks.toolbox.distcomp.mjs.AccessDeniedException
     *      if the client does not have permission to get to the work units
     * @throws com.mathworks.toolbox.distcomp.mjs.FileStorageException
     *      if there is a problem accessing another component's storage area
     */
    @Deprecated
    void removeEventListener(
        final Uuid[] workUnitIDs,
        final RemoteEventListener[] listeners)
        throws RemoteException, MJSException;

}
