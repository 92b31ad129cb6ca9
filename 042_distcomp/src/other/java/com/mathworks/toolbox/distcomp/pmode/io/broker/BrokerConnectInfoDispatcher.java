/*
 * Keeps the broker's bookkeeping for two exchanges and answers them through a ReturnGroup that
 * initReturnGroup must set before any message is dispatched. In the first, an accepting peer
 * registers with a BrokeredConnectInfoRequest keyed by group UUID and is acknowledged at once.
 * After that it is sent each ready-to-accept message for that group, and then a completion reply
 * once the group's lab count is reached. In the second, port requests are collected per connector
 * group; once every known group has all its expected requests, they are regrouped by hostname and
 * each sender is told its index among the peers on its host. All maps are touched under fLock, and
 * BrokerConnectInfoErrorHandler drops a failed peer's state through removeInstance.
 */
package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerDispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.concurrent.ReentrantLock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;

import static com.mathworks.toolbox.distcomp.pmode.io.broker.Log.LOGGER;

/**
 * Dispatches request for connect info and acknowledgement messages from accepting peers.
 */
public final class BrokerConnectInfoDispatcher implements PeerDispatcher<BrokerMessage> {

    /**
     * Guards every map and fReturnGroup; methods take it while already holding it (removeInstance
     * calls removeClientRecord, sendPortRepliesIfComplete calls arePortRequestsComplete), so it
     * must let the owning thread lock again.
     */
    private final Lock fLock = new ReentrantLock();

    /**
     * Null until initReturnGroup runs; every reply goes through it, so a message dispatched before
     * that fails at its returnTo call.
     */
    private ReturnGroup fReturnGroup = null;

    /**
     * One record per accepting peer's group UUID; a second info request with the same UUID
     * replaces the first.
     */
    private final Map<UUID, AcceptorRequestRecord> fGroupUuidToRequestRecord =
        new HashMap<UUID, AcceptorRequestRecord>();

    /**
     * Port requests per connector group UUID in arrival order; each list is created just before
     * its first record is added, so no list here is empty.
     */
    private final Map<UUID, List<PortRequestRecord>> fConnectorGroupIdsToPortRequestRecords =
        new HashMap<UUID, List<PortRequestRecord>>();

    /**
     * Reverse index from a requesting peer's UUID to the group its port request joined, so a
     * disconnect can drop that whole group.
     */
    private final Map<UUID, UUID> fBrokerPeerIdsToPortRequestGroupIds =
        new HashMap<UUID, UUID>();

    /** Initial capacity of the per-host lists of port requests. */
    private static final int EXPECTED_WORKERS_PER_MACHINE = 8;

    @Override
    public void initReturnGroup(final ReturnGroup group) {
        fLock.lock();
        try {
            assert fReturnGroup == null : "fReturnGroup already set.";
            fReturnGroup = group;
        } finally {
            fLock.unlock();
        }
        LOGGER.finest("BrokerConnectInfoDispatcher returnGroup initialized");
    }

    private ReturnGroup getReturnGroup() {
        fLock.lock();
        try {
            final ReturnGroup group = fReturnGroup;
            return group;
        } finally {
            fLock.unlock();
        }
    }

    private AcceptorRequestRecord putInfoRequest(final BrokeredConnectInfoRequest infoRequest,
                                                 final Instance accepting) {
        final AcceptorRequestRecord requestRecord = new AcceptorRequestRecord(infoRequest, accepting);
        fLock.lock();
        try {
            final AcceptorRequestRecord previousRecord =
                fGroupUuidToRequestRecord.put(infoRequest.getGroupUuid(), requestRecord);
            return previousRecord;
        } finally {
            fLock.unlock();
        }
    }

    private AcceptorRequestRecord getClientRecord(final UUID groupUuid) {
        fLock.lock();
        try {
            final AcceptorRequestRecord clientRecord = fGroupUuidToRequestRecord.get(groupUuid);
            return clientRecord;
        } finally {
            fLock.unlock();
        }
    }

    private AcceptorRequestRecord removeClientRecord(final UUID groupUuid) {
        fLock.lock();
        try {
            final AcceptorRequestRecord clientRecord = fGroupUuidToRequestRecord.remove(groupUuid);
            return clientRecord;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Linear scan that returns the first group whose record belongs to this instance, or null when
     * none does.
     */
    private UUID findGroupUuidForInstance(final Instance instance) {
        fLock.lock();
        try {
            for (final UUID groupUuid : fGroupUuidToRequestRecord.keySet()) {
                if (instance.equals(fGroupUuidToRequestRecord.get(groupUuid).getInstance())) {
                    return groupUuid;
                }
            }
        } finally {
            fLock.unlock();
        }
        return null;
    }

    private void removeGroupOfPeerFromPortRequests(final UUID instanceUuid) {
        fLock.lock();
        try {
            // This lets us do a bookkeeping remove and retain the key we need to remove
            // a collection of port requests from the specified instance uuid.
            final UUID groupId = fBrokerPeerIdsToPortRequestGroupIds.remove(instanceUuid);
            if (groupId != null) {
                final List<PortRequestRecord> connectorGroup =
                    fConnectorGroupIdsToPortRequestRecords.remove(groupId);
                LOGGER.finest("Removed port request records associated with " + groupId + " because peer " +
                    instanceUuid + " disconnected after this collected " +
                    (connectorGroup == null ? 0 : connectorGroup.size()) + " records.");
            }
            // Completeness is checked again because dropping an incomplete group can leave all
            // remaining groups complete: with A at 2 of 2 and B at 1 of 3, B's peer disconnecting
            // removes B and A's replies go out now. With nothing left, the check returns true and
            // only the maps are cleared.
            sendPortRepliesIfComplete();
        } finally {
            fLock.unlock();
        }
    }

    void removeInstance(final Instance instance) {
        fLock.lock();
        try {
            // Remove request/reply record
            removeClientRecord(findGroupUuidForInstance(instance));

            // Remove port requests
            removeGroupOfPeerFromPortRequests(instance.getUuid());
        } finally {
            fLock.unlock();
        }
    }

    private void dispatchBrokeredConnectInfoRequest(final BrokeredConnectInfoRequest connectInfoRequest,
                                                    final Instance instance) {

        // Stored before the acknowledgement goes out, so a ready-to-accept message for this group
        // that arrives afterwards finds the record.
        putInfoRequest(connectInfoRequest, instance);
        LOGGER.finest("BrokerConnectInfoDispatcher received and registered " + connectInfoRequest);

        final BrokerRegisteredAcceptorReply reply = new BrokerRegisteredAcceptorReply(
            connectInfoRequest.getGroupUuid(), connectInfoRequest.getSequenceNumber());
        getReturnGroup().returnTo(instance, reply);
        LOGGER.finest("BrokerConnectInfoDispatcher acknowledged " + connectInfoRequest);
    }

    private void dispatchBrokeredConnectReadyToAcceptMessage(
        final BrokeredConnectReadyToAcceptMessage connectReadyToAcceptMessage) {
        final UUID groupUuid = connectReadyToAcceptMessage.getGroupUuid();
        final AcceptorRequestRecord clientRecord = getClientRecord(groupUuid);
        if (null != clientRecord) {
            // Forwarded to the registered acceptor under the sequence number of that acceptor's
            // original info request, not of the incoming message.
            final BrokeredConnectReadyToAcceptReply finalClientReply =
                new BrokeredConnectReadyToAcceptReply(connectReadyToAcceptMessage, clientRecord.getSequenceNumber());
            getReturnGroup().returnTo(clientRecord.getInstance(), finalClientReply);
            LOGGER.fine("BrokerConnectInfoDispatcher forwarded " + finalClientReply + " to " + clientRecord);
            // send a final reply when no more labs from peer group are expected
            if (clientRecord.incrementAndGetLabsSent() == connectReadyToAcceptMessage.getNumberOfLabs()) {
                final BrokerCompletedRequestReply reply =
                    new BrokerCompletedRequestReply(groupUuid, clientRecord.getSequenceNumber());
                getReturnGroup().returnTo(clientRecord.getInstance(), reply);
                fLock.lock();
                try {
                    // Removes only if the map still holds this very record; if a new info request
                    // reused the group UUID meanwhile, the new record stays.
                    if (getClientRecord(groupUuid) == clientRecord) {
                        removeClientRecord(groupUuid);
                    }
                } finally {
                    fLock.unlock();
                }
                LOGGER.fine("BrokerConnectInfoDispatcher sent " + reply + " and removed " + clientRecord);
            }
        } else {
            // Unknown group: the message is not forwarded, only logged, with the lock held while
            // the key set is read.
            fLock.lock();
            try {
                LOGGER.fine("fGroupUuidToRequestRecord does not contain a record for " +
                            groupUuid + " . It contains records for " + fGroupUuidToRequestRecord.keySet());
            } finally {
                fLock.unlock();
            }
        }
    }

    /**
     * Returns true if all lists inside {@link #fConnectorGroupIdsToPortRequestRecords} are sized
     * to the expected of their {@link BrokeredConnectPortRequest#getExpectedRequestCount()}.
     *
     * @return true if all port requests have been received
     */
    private boolean arePortRequestsComplete() {
        // With no groups the loop is skipped and this returns true. The expected count comes from
        // each list's first record; for example 2 records against an expected 3 returns false, and
        // then no group is answered.
        fLock.lock();
        try {
            for (final List<PortRequestRecord> requestRecordList : fConnectorGroupIdsToPortRequestRecords.values()) {
                final int expected = requestRecordList.get(0).getBrokeredConnectPortRequest().getExpectedRequestCount();
                final int received = requestRecordList.size();
                LOGGER.finest("BrokerConnectInfoDispatcher has heard from " + received +
                             " of " + expected + " for " +
                             requestRecordList.get(0).getBrokeredConnectPortRequest());
                if (received != expected) {
                    return false;
                }
            }
        } finally {
            fLock.unlock();
        }
        return true;
    }

    /**
     * Merges all connector groups into lists keyed by each request's hostname, so peers from
     * different groups on one host share a list; arrival order within a group is kept, while group
     * order follows HashMap iteration.
     */
    private Map<String, List<PortRequestRecord>> createHostnamesToBrokeredConnectPortRequests() {
        fLock.lock();
        try {
            final Map<String, List<PortRequestRecord>> hostnameToPortRequests =
                new HashMap<String, List<PortRequestRecord>>();

            for (final List<PortRequestRecord> portRequests : fConnectorGroupIdsToPortRequestRecords.values()) {
                for (final PortRequestRecord portRequest : portRequests) {
                    final String accepterHostname = portRequest.getBrokeredConnectPortRequest().getHostname();
                    List<PortRequestRecord> portRequestRecords = hostnameToPortRequests.get(accepterHostname);
                    if (portRequestRecords == null) {
                        // Presize for the expected number of workers per machine.
                        final int capacity = EXPECTED_WORKERS_PER_MACHINE;
                        portRequestRecords = new ArrayList<PortRequestRecord>(capacity);
                        hostnameToPortRequests.put(accepterHostname, portRequestRecords);
                    }
                    portRequestRecords.add(portRequest);
                }
            }
            LOGGER.finest("BrokerConnectInfoDispatcher has sorted connectors by hostname. " + hostnameToPortRequests);
            return hostnameToPortRequests;
        } finally {
            fLock.unlock();
        }

    }

    /**
     * Each reply carries the peer's index in its host list and that list's size; three requests
     * from one host get (0, 3), (1, 3) and (2, 3). Both maps are then cleared, so the next batch
     * of port requests starts empty.
     */
    private void sendPortReplies(final Map<String, List<PortRequestRecord>> hostnameToPortRequests) {
        fLock.lock();
        try {
            for (final List<PortRequestRecord> portRequestRecords : hostnameToPortRequests.values()) {
                final int numPeersOnHost = portRequestRecords.size();
                for (int i = 0; i < portRequestRecords.size(); i++) {

                    final PortRequestRecord portRequest = portRequestRecords.get(i);
                    final BrokeredConnectPortReply reply =
                        new BrokeredConnectPortReply(portRequest.getBrokeredConnectPortRequest(),
                                                 i, numPeersOnHost);
                    LOGGER.finest("BrokerConnectInfoDispatcher sending " + reply);
                    getReturnGroup().returnTo(portRequest.getInstance(), reply);
                }
            }
            fConnectorGroupIdsToPortRequestRecords.clear();
            fBrokerPeerIdsToPortRequestGroupIds.clear();
        } finally {
            fLock.unlock();
        }
    }

    private void sendPortRepliesIfComplete() {
        fLock.lock();
        try {
            // All or nothing: one incomplete group holds back the replies to every group.
            if (arePortRequestsComplete()) {
                LOGGER.finest("BrokerConnectInfoDispatcher has heard from all expected connectors from all " +
                             fConnectorGroupIdsToPortRequestRecords.size() + " known groups.");
                final Map<String, List<PortRequestRecord>> hostnameToPortRequests =
                    createHostnamesToBrokeredConnectPortRequests();
                sendPortReplies(hostnameToPortRequests);
            } else {
                LOGGER.finest("BrokerConnectInfoDispatcher is waiting on port requests for " +
                              fConnectorGroupIdsToPortRequestRecords.size() + " groups.");
            }
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Records the request under its group and the sender's UUID, then checks completeness on every
     * arrival, so the last expected request sends all replies.
     */
    private void dispatchBrokeredConnectPortRequest(
        final BrokeredConnectPortRequest portRequest, final Instance instance) {
        fLock.lock();
        try {
            final UUID portRequestGroupId = portRequest.getGroupUuid();
            List<PortRequestRecord> portRequestRecords = fConnectorGroupIdsToPortRequestRecords.get(portRequestGroupId);
            if (portRequestRecords == null) {
                portRequestRecords = new ArrayList<PortRequestRecord>();
                fConnectorGroupIdsToPortRequestRecords.put(portRequestGroupId, portRequestRecords);
            }

            portRequestRecords.add(new PortRequestRecord(portRequest, instance));
            fBrokerPeerIdsToPortRequestGroupIds.put(instance.getUuid(), portRequest.getGroupUuid());

            sendPortRepliesIfComplete();
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Method to dispatch incoming {@link BrokerMessage} generated by requesting or accepting peers.
     *
     * @param message incoming broker message from requesting/accepting peer
     * @param instance instance of requesting or accepting peer
     */
    public void dispatch(final BrokerMessage message, final Instance instance) {
        LOGGER.finer("BrokerConnectInfoDispatcher received " + message + " from " + instance);
        // Routes on the message's runtime type; other types are logged as a warning and dropped.
        // Each handler takes the lock itself as needed.
        if (message instanceof BrokeredConnectInfoRequest) {
            final BrokeredConnectInfoRequest connectInfoRequest = (BrokeredConnectInfoRequest) message;
            dispatchBrokeredConnectInfoRequest(connectInfoRequest, instance);
        } else if (message instanceof BrokeredConnectReadyToAcceptMessage) {
            final BrokeredConnectReadyToAcceptMessage connectReadyToAcceptMessage =
                (BrokeredConnectReadyToAcceptMessage) message;
            dispatchBrokeredConnectReadyToAcceptMessage(connectReadyToAcceptMessage);
        } else if (message instanceof BrokeredConnectPortRequest) {
            final BrokeredConnectPortRequest portRequest = (BrokeredConnectPortRequest) message;
            dispatchBrokeredConnectPortRequest(portRequest, instance);
        } else {
            LOGGER.warning("BrokerConnectInfoDispatcher does not understand messages of type " + message.getClass() +
            " and received a " + message);
        }
    }

    /**
     * One accepting peer's registration: its info request, its instance, and how many
     * ready-to-accept replies have been forwarded to it.
     */
    private static final class AcceptorRequestRecord {
        private final BrokeredConnectInfoRequest fBrokeredConnectInfoRequest;
        private final Instance fInstance;
        /**
         * Atomic because incrementAndGetLabsSent is called without fLock held.
         */
        private final AtomicInteger fLabsSent = new AtomicInteger(0);

        private AcceptorRequestRecord(final BrokeredConnectInfoRequest brokeredConnectInfoRequest,
                                      final Instance instance) {
            fBrokeredConnectInfoRequest = brokeredConnectInfoRequest;
            fInstance = instance;
        }

        Instance getInstance() {
            return fInstance;
        }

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
     * Pairs a port request with its sender, so the reply can still reach that instance after the
     * requests are regrouped by host.
     */
    private static final class PortRequestRecord {
        private final BrokeredConnectPortRequest fBrokeredConnectPortRequest;
        private final Instance fInstance;

        private PortRequestRecord(final BrokeredConnectPortRequest brokeredConnectPortRequest,
                                  final Instance instance) {
            fBrokeredConnectPortRequest = brokeredConnectPortRequest;
            fInstance = instance;
        }

        public BrokeredConnectPortRequest getBrokeredConnectPortRequest() {
            return fBrokeredConnectPortRequest;
        }

        public Instance getInstance() {
            return fInstance;
        }

        @Override
        public String toString() {
            return "PortRequestRecord{" +
                "fBrokeredConnectPortRequest=" + fBrokeredConnectPortRequest +
                ", fInstance=" + fInstance +
                '}';
        }
    }
}
