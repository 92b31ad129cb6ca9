/*
 * Brokers connection setup between peers that register as acceptors and peers that ask for ports.
 * dispatch routes each incoming message by its type. Info requests are stored per group and
 * acknowledged. Ready-to-accept messages are forwarded to the registered acceptor until the
 * expected count is reached. Port requests are pooled until every known group is complete, then
 * answered per host. One lock guards all three maps and the return group, and helpers take it
 * again while it is already held, so nesting depends on the lock letting its holder re-enter;
 * initReturnGroup must run before any message that sends a reply.
 */
package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerDispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.parallel.util.concurrent.ReentrantLock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;

public final class BrokerConnectInfoDispatcher implements PeerDispatcher<BrokerMessage>
{
    private final Lock fLock = new ReentrantLock();

    /**
     * Set once by initReturnGroup; every reply goes through it, so no reply can be sent while it
     * is still null.
     */
    private ReturnGroup fReturnGroup = null;

    /**
     * Acceptor registrations keyed by group id; a second info request for the same group replaces
     * the earlier record.
     */
    private final Map<UUID, AcceptorRequestRecord> fGroupUuidToRequestRecord = new HashMap<UUID, AcceptorRequestRecord>();

    /**
     * Port requests pooled per group; each list is created together with its first record, so it
     * is never empty while in the map, which arePortRequestsComplete relies on when it reads
     * element 0.
     */
    private final Map<UUID, List<PortRequestRecord>> fConnectorGroupIdsToPortRequestRecords = new HashMap<UUID, List<PortRequestRecord>>();

    /**
     * Maps a requesting peer's id to the group of its latest port request, so a disconnect can
     * drop that whole group.
     */
    private final Map<UUID, UUID> fBrokerPeerIdsToPortRequestGroupIds = new HashMap<UUID, UUID>();

    /**
     * Only the initial capacity of each per-host bucket; more entries still fit.
     */
    private static final int EXPECTED_WORKERS_PER_MACHINE = 8;




    @Override
    public void initReturnGroup(final ReturnGroup returnGroup)
    {
        fLock.lock();
        try {
            // The assertion catches a second initialisation; with assertions disabled a later call
            // simply replaces the group.
            assert fReturnGroup == null : "fReturnGroup already set.";
            fReturnGroup = returnGroup;
        } finally {
            fLock.unlock();
        }
        Log.LOGGER.finest("BrokerConnectInfoDispatcher returnGroup initialized");
    }

    private ReturnGroup getReturnGroup()
    {
        fLock.lock();
        try {
            return fReturnGroup;
        } finally {
            fLock.unlock();
        }
    }

    private AcceptorRequestRecord putInfoRequest(final BrokeredConnectInfoRequest infoRequest, final Instance fromInstance)
    {
        fLock.lock();
        try {
            return fGroupUuidToRequestRecord.put(infoRequest.getGroupUuid(),
                                                 new AcceptorRequestRecord(infoRequest, fromInstance));
        } finally {
            fLock.unlock();
        }
    }

    private AcceptorRequestRecord getClientRecord(final UUID groupUuid)
    {
        fLock.lock();
        try {
            return fGroupUuidToRequestRecord.get(groupUuid);
        } finally {
            fLock.unlock();
        }
    }

    private AcceptorRequestRecord removeClientRecord(final UUID groupUuid)
    {
        fLock.lock();
        try {
            return fGroupUuidToRequestRecord.remove(groupUuid);
        } finally {
            fLock.unlock();
        }
    }


    /**
     * Linear scan that returns the first group whose acceptor equals this instance, or null; which
     * match comes first follows HashMap iteration order.
     */
    private UUID findGroupUuidForInstance(final Instance instance)
    {
        fLock.lock();
        try {
            for (final UUID uuid : fGroupUuidToRequestRecord.keySet()) {
                if (instance.equals(fGroupUuidToRequestRecord.get(uuid).getInstance())) {
                    return uuid;
                }
            }
            return null;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Drops the entire port-request group the departed peer last joined, including the requests of
     * its other members, then re-checks completeness, because removing a stalled group can leave
     * every remaining group complete and release their replies.
     */
    private void removeGroupOfPeerFromPortRequests(final UUID instanceUuid)
    {
        fLock.lock();
        try {
            final UUID groupUuid = fBrokerPeerIdsToPortRequestGroupIds.remove(instanceUuid);
            if (groupUuid != null) {
                final List<PortRequestRecord> records = fConnectorGroupIdsToPortRequestRecords.remove(groupUuid);
                Log.LOGGER.finest("Removed port request records associated with " + groupUuid + " because peer " +
                                     instanceUuid + " disconnected after this collected " + (records == null ? 0 : records.size()) + " records.");
            }
            sendPortRepliesIfComplete();
        } finally {
            fLock.unlock();
        }
    }

    //Drops all records belonging to a peer that has gone away.
    void removeInstance(final Instance instance)
    {
        fLock.lock();
        try {
            // One instance may be the acceptor for several groups, so the lookup repeats until no
            // record names it.
            UUID clientUuid = findGroupUuidForInstance(instance);
            while (clientUuid != null) {
                removeClientRecord(clientUuid);
                clientUuid = findGroupUuidForInstance(instance);
            }
            // Port requests are tracked by the peer's id rather than by the Instance, hence this
            // separate step.
            removeGroupOfPeerFromPortRequests(instance.getUuid());
        } finally {
            fLock.unlock();
        }


    }

    private void dispatchBrokeredConnectInfoRequest(final BrokeredConnectInfoRequest message, final Instance fromInstance)
    {
        // The acceptor is registered before it is acknowledged, so a ready-to-accept message sent
        // after the acknowledgement can find its record.
        putInfoRequest(message, fromInstance);
        Log.LOGGER.finest("BrokerConnectInfoDispatcher received and registered " + message);
        final BrokerRegisteredAcceptorReply reply = new BrokerRegisteredAcceptorReply(message.getGroupUuid(), message.getSequenceNumber());
        getReturnGroup().returnTo(fromInstance, reply);
        Log.LOGGER.finest("BrokerConnectInfoDispatcher acknowledged " + message);
    }

    //Remove the client record if everyone has been notified
    private void dispatchBrokeredConnectReadyToAcceptMessage(final BrokeredConnectReadyToAcceptMessage readyToAccept)
    {
        final UUID groupUuid = readyToAccept.getGroupUuid();
        // A group with no record, for example one already completed or dropped by removeInstance,
        // is only logged.
        final AcceptorRequestRecord record = getClientRecord(groupUuid);
        if (null != record) {
            // Replies are sent without holding the lock; only the final removal takes it again.
            final BrokeredConnectReadyToAcceptReply readyToAcceptReply = new BrokeredConnectReadyToAcceptReply(readyToAccept, record.getSequenceNumber());
            getReturnGroup().returnTo(record.getInstance(), readyToAcceptReply);
            Log.LOGGER.fine("BrokerConnectInfoDispatcher forwarded " + readyToAcceptReply + " to " + record);

            // Counts the replies forwarded for this record; when the count equals the labs count
            // in the message, e.g. the fourth of four, the acceptor gets a completion reply and
            // the record is removed. A count beyond that number never matches, so later messages
            // are still forwarded but cause no second completion.
            final int totalSent = record.incrementAndGetLabsSent();
            if (totalSent == readyToAccept.getNumberOfLabs()) {
                final BrokerCompletedRequestReply completedReply = new BrokerCompletedRequestReply(groupUuid, record.getSequenceNumber());
                getReturnGroup().returnTo(record.getInstance(), completedReply);
                fLock.lock();
                try {
                    // Removes the record only if it is still the one read above; an info request
                    // for the same group may have replaced it in between, and that newer
                    // registration must survive.
                    if (getClientRecord(groupUuid) == record) {
                        removeClientRecord(groupUuid);
                    }
                } finally {
                    fLock.unlock();
                }
                Log.LOGGER.fine("BrokerConnectInfoDispatcher sent " + completedReply + " and removed " + record);
            }
        } else {
            fLock.lock();
            try {
                Log.LOGGER.fine("fGroupUuidToRequestRecord does not contain a record for " + groupUuid + " . It contains records for " + fGroupUuidToRequestRecord.keySet());
            } finally {
                fLock.unlock();
            }
        }
    }



    //Returns true if we've heard port requests for all known groups
    private boolean arePortRequestsComplete()
    {
        fLock.lock();
        try {
            for (final List<PortRequestRecord> records : fConnectorGroupIdsToPortRequestRecords.values()) {
                // Only the first request's expected count is consulted for the whole group.
                final int expectedRequestCount = records.get(0).getBrokeredConnectPortRequest().getExpectedRequestCount();
                Log.LOGGER.finest("BrokerConnectInfoDispatcher has heard from " + records.size() + " of " + expectedRequestCount +
                                     " for " + records.get(0).getBrokeredConnectPortRequest());

                // An exact match is required: a group holding 3 of 4 requests, or more requests
                // than expected, holds back the replies of every group. With no groups at all the
                // method returns true.
                if (expectedRequestCount != records.size()) {
                    return false;
                }
            }
            return true;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Flattens all pooled requests into buckets keyed by the hostname each request reports, so
     * peers of different groups on the same host share one bucket.
     */
    private Map<String, List<PortRequestRecord>> createHostnamesToBrokeredConnectPortRequests()
    {
        fLock.lock();
        try {
            final Map<String, List<PortRequestRecord>> map = new HashMap<String, List<PortRequestRecord>>();
            for (final List<PortRequestRecord> records : fConnectorGroupIdsToPortRequestRecords.values()) {
                for (final PortRequestRecord record : records) {
                    final String hostName = record.getBrokeredConnectPortRequest().getHostname();
                    List<PortRequestRecord> requests = map.get(hostName);
                    if (requests == null) {
                        requests = new ArrayList<PortRequestRecord>(EXPECTED_WORKERS_PER_MACHINE);
                        map.put(hostName, requests);
                    }
                    requests.add(record);
                }
            }
            Log.LOGGER.finest("BrokerConnectInfoDispatcher has sorted connectors by hostname. " + map);
            return map;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Each request is answered with its index within its host bucket and that bucket's size; e.g.
     * three requests from one host get indices 0, 1 and 2 with size 3, while a lone request from
     * another host gets 0 with size 1. Order inside a bucket follows the group map's iteration
     * order, then arrival order.
     */
    private void sendPortReplies(final Map<String, List<PortRequestRecord>> map)
    {
        fLock.lock();
        try {
            for (final List<PortRequestRecord> records : map.values()) {
                final int groupSize = records.size();
                for (int i = 0; i < records.size(); i++) {
                    final PortRequestRecord record = records.get(i);
                    final BrokeredConnectPortReply portReply = new BrokeredConnectPortReply(record.getBrokeredConnectPortRequest(), i, groupSize);
                    Log.LOGGER.finest("BrokerConnectInfoDispatcher sending " + portReply);
                    getReturnGroup().returnTo(record.getInstance(), portReply);
                }
            }
            // Both maps are emptied once replies go out, so the next port request starts a fresh
            // round.
            fConnectorGroupIdsToPortRequestRecords.clear();
            fBrokerPeerIdsToPortRequestGroupIds.clear();
        } finally {
            fLock.unlock();
        }
    }

    //Checks if we've heard from everyone current known to want to connect
    private void sendPortRepliesIfComplete()
    {
        fLock.lock();
        try {
            // Runs after every new port request and every peer removal; an empty pool counts as
            // complete, and replying to it sends nothing.
            if (arePortRequestsComplete()) {

                Log.LOGGER.finer("BrokerConnectInfoDispatcher has heard from all expected connectors from all " + fConnectorGroupIdsToPortRequestRecords.size() + " known groups.");
                final Map<String, List<PortRequestRecord>> map = createHostnamesToBrokeredConnectPortRequests();
                sendPortReplies(map);
            } else {
                Log.LOGGER.finer("BrokerConnectInfoDispatcher is waiting on port requests for " + fConnectorGroupIdsToPortRequestRecords.size() + " groups.");
            }
        } finally {
            fLock.unlock();
        }
    }

    private void dispatchBrokeredConnectPortRequest(final BrokeredConnectPortRequest message, final Instance fromInstance)
    {
        fLock.lock();
        try {
            final UUID groupUuid = message.getGroupUuid();
            List<PortRequestRecord> records = fConnectorGroupIdsToPortRequestRecords.get(groupUuid);
            if (records == null) {
                // The list is sized by the expected count carried by the group's first request.
                records = new ArrayList<PortRequestRecord>(message.getExpectedRequestCount());
                fConnectorGroupIdsToPortRequestRecords.put(groupUuid, records);
            }
            records.add(new PortRequestRecord(message, fromInstance));
            // Overwrites any earlier group for this peer, so a disconnect drops only its latest
            // group.
            fBrokerPeerIdsToPortRequestGroupIds.put(fromInstance.getUuid(), message.getGroupUuid());
            // Checked while the lock is still held, so no other request can arrive between
            // recording this one and answering the round.
            sendPortRepliesIfComplete();
        } finally {
            fLock.unlock();
        }
    }

    @Override
    public Class<BrokerMessage> getRootMessageClass()
    {
        return BrokerMessage.class;
    }

    @Override
    public void dispatch(final BrokerMessage message, final Instance fromInstance)
    {
        Log.LOGGER.finer("BrokerConnectInfoDispatcher received " + message + " from " + fromInstance);
        // Other BrokerMessage subtypes fall through to a warning and get no reply.
        if (message instanceof BrokeredConnectInfoRequest) {
            dispatchBrokeredConnectInfoRequest((BrokeredConnectInfoRequest) message, fromInstance);
        } else if (message instanceof BrokeredConnectReadyToAcceptMessage) {
            dispatchBrokeredConnectReadyToAcceptMessage((BrokeredConnectReadyToAcceptMessage) message);
        } else if (message instanceof BrokeredConnectPortRequest) {
            dispatchBrokeredConnectPortRequest((BrokeredConnectPortRequest) message, fromInstance);
        } else {
            Log.LOGGER.warning("BrokerConnectInfoDispatcher does not understand messages of type " + message.getClass() +
                                    " and received a " + message);
        }
    }

    /**
     * Per-acceptor state: the registering request, the peer to reply to, and how many
     * ready-to-accept replies have been forwarded to it.
     */
    private static final class AcceptorRequestRecord
    {
        private final BrokeredConnectInfoRequest fBrokeredConnectInfoRequest;
        private final Instance fInstance;
        /**
         * Atomic because it is incremented outside the dispatcher lock.
         */
        private final AtomicInteger fLabsSent = new AtomicInteger(0);

        private AcceptorRequestRecord(final BrokeredConnectInfoRequest brokeredConnectInfoRequest, final Instance instance)
        {
            fBrokeredConnectInfoRequest = brokeredConnectInfoRequest;
            fInstance = instance;
        }

        Instance getInstance()
        {
            return fInstance;
        }

        int incrementAndGetLabsSent()
        {
            return fLabsSent.incrementAndGet();
        }

        /**
         * Every reply to the acceptor echoes the sequence number of its original info request.
         */
        long getSequenceNumber()
        {
            return fBrokeredConnectInfoRequest.getSequenceNumber();
        }

        @Override
        public String toString()
        {
            return "RequestRecord{" +
                   "fBrokeredConnectInfoRequest=" + fBrokeredConnectInfoRequest +
                   ", fInstance=" + fInstance +
                   ", fLabsSent=" + fLabsSent +
                   '}';
        }
    }

    /**
     * Pairs a port request with the peer that sent it, so the reply can be routed back to that
     * peer.
     */
    private static final class PortRequestRecord
    {
        private final BrokeredConnectPortRequest fBrokeredConnectPortRequest;
        private final Instance fInstance;


        private PortRequestRecord(final BrokeredConnectPortRequest brokeredConnectPortRequest, final Instance instance)
        {
            fBrokeredConnectPortRequest = brokeredConnectPortRequest;
            fInstance = instance;
        }

        public BrokeredConnectPortRequest getBrokeredConnectPortRequest()
        {
            return fBrokeredConnectPortRequest;
        }

        public Instance getInstance()
        {
            return fInstance;
        }

        @Override
        public String toString()
        {
            return "PortRequestRecord{" +
                   "fBrokeredConnectPortRequest=" + fBrokeredConnectPortRequest +
                   ", fInstance=" + fInstance +
                   '}';
        }
    }
}
