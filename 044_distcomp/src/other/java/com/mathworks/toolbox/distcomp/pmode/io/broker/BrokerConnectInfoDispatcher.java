package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerDispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.concurrent.ReentrantLock;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;

/**
 * BrokerConnectInfoDispatcher receives clients' broker requests and forwards labs' replies to clients.
 * <p/>
 * It holds clients' broker requests until MATLAB pool has sent all the replies from labs.
 */
public final class BrokerConnectInfoDispatcher implements PeerDispatcher<BrokerMessage> {
    /**
     * removeInstance takes this lock and then calls helpers that take it again, so the lock must
     * allow re-entry by the same thread.
     */
    private final Lock fLock = new ReentrantLock();

    private ReturnGroup fReturnGroup = null;
    /**
     * Holds at most one waiting client per group. A second request for the same group replaces the
     * first, and later lab replies go only to the newer client.
     */
    private final Map<UUID, RequestRecord> fGroupUuidToRequestRecord = new HashMap<UUID, RequestRecord>();

    // Stores the client which sent the broker connect request from a particular matlab pool.
    // The request is held until a ready-to-accept message has been received from all of the labs.
    private static final class RequestRecord {
        private final BrokeredConnectInfoRequest fBrokeredConnectInfoRequest;
        private final Instance fInstance;
        /**
         * Counts the replies forwarded to this client. Only the final reply, the one where this
         * count equals the lab count, triggers the completed reply.
         */
        private final AtomicInteger fLabsSent = new AtomicInteger(0);

        private RequestRecord(final BrokeredConnectInfoRequest brokeredConnectInfoRequest, final Instance instance) {
            fBrokeredConnectInfoRequest = brokeredConnectInfoRequest;
            fInstance = instance;
        }

        Instance getInstance() {
            return fInstance;
        }

        /**
         * @return The number of labs whose ready-to-accept message has been forwarded, including this one.
         */
        int incrementAndGetLabsSent() {
            return fLabsSent.incrementAndGet();
        }

        long getSequenceNumber() {
            return fBrokeredConnectInfoRequest.getSequenceNumber();
        }

        @Override
        public String toString() {
            return "RequestRecord{" +
                    "fBrokeredConnectInfoRequest=" + fBrokeredConnectInfoRequest +
                    ", fInstance=" + fInstance +
                    ", fLabsSent=" + fLabsSent +
                    '}';
        }
    }


    /**
     * Must run before any dispatch, because dispatch dereferences the return group. The assert
     * rejects a second call when assertions are enabled.
     */
    @Override
    public void initReturnGroup(final ReturnGroup returnGroup) {
        fLock.lock();
        try {
            assert (fReturnGroup == null) : "fReturnGroup already set.";
            fReturnGroup = returnGroup;
        } finally {
            fLock.unlock();
        }
        Log.LOGGER.finest("BrokerConnectInfoDispatcher returnGroup initialized");
    }

    private ReturnGroup getReturnGroup() {
        fLock.lock();
        try {
            return fReturnGroup;
        } finally {
            fLock.unlock();
        }
    }


    /**
     * Returns the record this one displaced for the same group, or null when there was none.
     */
    private RequestRecord putInfoRequest(final BrokeredConnectInfoRequest brokeredConnectInfoRequest, final Instance instance) {
        final RequestRecord newRecord = new RequestRecord(brokeredConnectInfoRequest, instance);
        fLock.lock();
        try {
            return fGroupUuidToRequestRecord.put(brokeredConnectInfoRequest.getGroupUuid(), newRecord);
        } finally {
            fLock.unlock();
        }
    }

    private RequestRecord getClientRecord(final UUID groupUuid) {
        fLock.lock();
        try {
            return fGroupUuidToRequestRecord.get(groupUuid);
        } finally {
            fLock.unlock();
        }
    }

    private RequestRecord removeClientRecord(final UUID groupUuid) {
        fLock.lock();
        try {
            return fGroupUuidToRequestRecord.remove(groupUuid);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Scans every record under the lock and returns the first group, in HashMap iteration order,
     * whose client equals the instance. Returns null when the instance has no record. The instance
     * must not be null.
     */
    private UUID findUuidForInstance(final Instance instance) {
        fLock.lock();
        try {
            for (final UUID groupUuid : fGroupUuidToRequestRecord.keySet()) {
                if (instance.equals(fGroupUuidToRequestRecord.get(groupUuid).getInstance())) {
                    return groupUuid;
                }
            }
            return null;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * When a client goes away, we no longer can respond to it, so its outstanding request is removed.
     *
     * @param instance The client which went away.
     */
    void removeInstance(final Instance instance) {
        fLock.lock();
        try {
            // The lock is held across find and remove so that no other thread can change the map
            // between the two steps. When the client has no record, the null key makes the remove
            // a no-op, unless a request was stored under a null group UUID.
            removeClientRecord(findUuidForInstance(instance));
        } finally {
            fLock.unlock();
        }
    }

    @Override
    public void dispatch(final BrokerMessage message, final Instance instance) {
        Log.LOGGER.finer("BrokerConnectInfoDispatcher received " + message + " from " + instance);
        if (message instanceof BrokeredConnectInfoRequest) {
            // This is a new query from a client. Keep it for later use.
            final BrokeredConnectInfoRequest brokeredConnectInfoRequest = (BrokeredConnectInfoRequest) message;
            // Any record this displaces is dropped without notice to its client.
            putInfoRequest(brokeredConnectInfoRequest, instance);
            Log.LOGGER.finest("BrokerConnectInfoDispatcher received and registered " + brokeredConnectInfoRequest);

            // Let this client know we have it.
            final BrokerRegisteredAcceptorReply acknowledgementReply = new BrokerRegisteredAcceptorReply(
                    brokeredConnectInfoRequest.getGroupUuid(), brokeredConnectInfoRequest.getSequenceNumber());
            // The acknowledgement carries the request's own group and sequence number so that the
            // client can match it.
            getReturnGroup().returnTo(instance, acknowledgementReply);
            Log.LOGGER.finest("BrokerConnectInfoDispatcher acknowledged " + brokeredConnectInfoRequest);
        } else if (message instanceof BrokeredConnectReadyToAcceptMessage) {
            // A lab is ready to accept. Look up the client waiting for this group and tell it about this connectinfo.
            final BrokeredConnectReadyToAcceptMessage brokeredConnectReadyToAcceptMessage = (BrokeredConnectReadyToAcceptMessage) message;
            final UUID groupUuid = brokeredConnectReadyToAcceptMessage.getGroupUuid();
            // A lab message that arrives before the client's request, or after the group
            // completed, finds no record. It is logged and dropped, not buffered.
            final RequestRecord clientRecord = getClientRecord(groupUuid);
            if (null != clientRecord) {
                // Forward on to the client.
                final BrokeredConnectReadyToAcceptReply brokeredConnectReadyToAcceptReply =
                        new BrokeredConnectReadyToAcceptReply(brokeredConnectReadyToAcceptMessage,
                                clientRecord.getSequenceNumber());

                getReturnGroup().returnTo(clientRecord.getInstance(), brokeredConnectReadyToAcceptReply);
                Log.LOGGER.fine("BrokerConnectInfoDispatcher forwarded " + brokeredConnectReadyToAcceptReply +
                        " to " + clientRecord);
                // The lab count comes from each lab's message. With 4 labs, the 4th forward sends
                // the completed reply. A lab count of 0 never matches, because the count starts at
                // 1, so that record stays until its client is removed.
                if (clientRecord.incrementAndGetLabsSent() == brokeredConnectReadyToAcceptMessage.getNumberOfLabs()) {
                    // Last lab. Tell the client that things are done and remove the waiting client record.
                    final BrokerCompletedRequestReply brokerCompletedRequestReply =
                            new BrokerCompletedRequestReply(groupUuid, clientRecord.getSequenceNumber());
                    // The completed reply goes after the last forward, because the client shuts
                    // its broker session on receipt. Sending it first would lose the last connect
                    // info.
                    getReturnGroup().returnTo(clientRecord.getInstance(), brokerCompletedRequestReply);
                    // Removed only after the completed reply is sent. Later lab messages for this
                    // group are then only logged. A newer record for the group stays.
                    fLock.lock();
                    try {
                        if (getClientRecord(groupUuid) == clientRecord) {
                            removeClientRecord(groupUuid);
                        }
                    } finally {
                        fLock.unlock();
                    }
                    Log.LOGGER.fine("BrokerConnectInfoDispatcher sent " + brokerCompletedRequestReply +
                            " and removed " + clientRecord);
                }
            } else {
                fLock.lock();
                try {
                    Log.LOGGER.fine("fGroupUuidToRequestRecord does not contain a record for " + groupUuid +
                            " . It contains records for " + fGroupUuidToRequestRecord.keySet());
                } finally {
                    fLock.unlock();
                }
            }
        } else {
            Log.LOGGER.warning("BrokerConnectInfoDispatcher does not understand messages of type " + message.getClass() +
                    " and received a " + message);
        }
    }
}
