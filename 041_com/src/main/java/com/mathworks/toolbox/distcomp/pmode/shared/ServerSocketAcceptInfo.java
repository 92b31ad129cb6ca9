/*
 * Holds the settings a server side needs to accept peer connections for one communication group:
 * the port range and the order of ports to try, listen backlog, poll interval, join time limit,
 * deadline, connect attempts, keep-alive and reconnectability values. Instances are built through
 * public static factories and copy methods. All of them end in one private fourteen-argument
 * factory and the private constructor, which checks the port range and timing rule. Overloads fill
 * omitted values from the DEFAULT_ constants or from KeepAlive and ReconnectabilitySettings
 * lookups. createTemplate builds a template that createFromTemplate turns into a working instance,
 * and deadline queries pass this object to DeadlineHelper.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.PortSelectionInformation;
import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.KeepAlive;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.ReconnectabilitySettings;

import java.io.Serializable;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Contains the information necessary to start the accept process.
 */
public final class ServerSocketAcceptInfo implements AcceptInfo, Serializable {
    /**
     * Fixed so serialized instances stay readable across builds while the field layout stays
     * compatible; change it only when the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = -5604667708319052376L;
    /**
     * Within this class these two constants only initialise fPortOffset and fPortStep, which no
     * factory or constructor argument can change.
     */
    public static final int DEFAULT_OFFSET = 0;
    public static final int DEFAULT_STEP = 1;
    
    public static final int DEFAULT_BACKLOG = 10;
    /**
     * Used by createTemplate and the port-only and range-only factories; toString leaves out
     * fConnectAttempts when it equals this value.
     */
    public static final int DEFAULT_CONNECT_ATTEMPTS = 5;
    /**
     * The two defaults below satisfy the constructor rule joinTimeLimit > acceptPollInterval,
     * since 60 * 1000 = 60000 exceeds 1000; a caller giving its own join limit alongside the
     * default poll interval must pass more than 1000.
     */
    public static final long DEFAULT_JOIN_TIME_LIMIT = 60 * 1000;
    public static final long DEFAULT_ACCEPT_POLL_INTERVAL = 1000;
    private final Class<? extends CommunicationGroup> fCommunicationGroupClass;
    private final UUID fGroupUuid;
    private final AcceptorSecurityDescription fSecurityDescription;
    private final long fAcceptPollInterval;
    /**
     * Inclusive bounds that the constructor requires to satisfy minPort <= maxPort; single-port
     * instances have them equal.
     */
    private final int fMinPort;
    private final int fMaxPort;

    /**
     * Final with constant initialisers, so every instance holds the same offset and step, yet both
     * still take part in equals, hashCode and toString.
     */
    private final int fPortOffset = DEFAULT_OFFSET;
    private final int fPortStep = DEFAULT_STEP;
    /**
     * Passed through unchanged by every copy method and by createFromTemplate.
     */
    private final int fBacklog;
    private final long fJoinTimeLimit;
    /**
     * Handed to DeadlineHelper through getDeadline; the convenience factories store Long.MAX_VALUE
     * here and createTemplate stores 0.
     */
    private final long fDeadline;

    private final int fConnectAttempts; //how many accepts to try before timing out
    /**
     * Stored from KeepAlive lookups at creation time; the getters do a fresh lookup instead when
     * the period is not positive or the unit is null.
     */
    private final long fKeepAlivePeriod;
    private final TimeUnit fKeepAliveTimeUnit;
    /**
     * Port order used for attempts: a single port, a sequential range or a collision-avoiding
     * sequence, depending on the factory; createCopyReplaceDeadline and
     * createCopyReplaceGroupImplementation pass the same iterable object on, while
     * createFromTemplate builds a new one from the range.
     */
    private final Iterable<Integer> fPortsToTry;
    /**
     * Chosen by the caller only in some factories; any copy made through the eleven-argument
     * portsToTry factory takes a new value from ReconnectabilitySettings instead of keeping this
     * one.
     */
    private final boolean fRequestsReconnectability;
    private static final UUID TEMPLATE_UUID = new UUID(0L, 0L);
    private static final AcceptorSecurityDescription TEMPLATE_SECURITY_DESCRIPTION = null;

    /**
     * These four are not constructor arguments: each construction reads them from
     * ReconnectabilitySettings, so even a copy of an existing instance holds the values current
     * when the copy is made. They are left out of equals and hashCode.
     */
    private final long fReconnectabilityHeartbeatIntervalMillis;
    private final long fReconnectabilityCheckIntervalMillis;
    private final long fReconnectabilityTimeLimitMillis;
    private final long fReconnectabilityResendCheckIntervalMillis;

    private ServerSocketAcceptInfo(Class<? extends CommunicationGroup> communicationGroupClass,
                                   UUID groupUuid,
                                   int minPort,
                                   int maxPort,
                                   int persistedBacklog,
                                   AcceptorSecurityDescription securityDescription,
                                   long joinTimeLimit,
                                   long acceptPollInterval,
                                   int connectAttempts,
                                   long deadline,
                                   long persistedKeepAlivePeriod,
                                   TimeUnit persistedKeepAliveTimeUnit,
                                   Iterable<Integer> portsToTry,
                                   boolean requestsReconnectability) {
        this.fCommunicationGroupClass = communicationGroupClass;

        // This check runs after the factories have already built portsToTry, so a reversed range
        // still fails here even though createSequentialPortsToTry would accept it with a step of
        // -1.
        if (minPort > maxPort) {
            throw new IllegalArgumentException("minPort "
                                               + minPort
                                               + " must be less than or equal to maxPort "
                                               + maxPort);
        }
        // The inequality is strict, so equal values fail too: a createTemplate call with
        // joinTimeLimit 1000 throws, because the template uses DEFAULT_ACCEPT_POLL_INTERVAL, which
        // is also 1000.
        if (joinTimeLimit <= acceptPollInterval) {
            throw new IllegalArgumentException("joinTimeLimit "
                                               + joinTimeLimit
                                               + " must be greater than acceptPollInterval"
                                               + acceptPollInterval);
        }
        this.fGroupUuid = groupUuid;
        this.fSecurityDescription = securityDescription;
        this.fAcceptPollInterval = acceptPollInterval;
        this.fMinPort = minPort;
        this.fMaxPort = maxPort;
        this.fBacklog = persistedBacklog;
        this.fJoinTimeLimit = joinTimeLimit;
        this.fDeadline = deadline;
        this.fConnectAttempts = connectAttempts;
        this.fKeepAlivePeriod = persistedKeepAlivePeriod;
        this.fKeepAliveTimeUnit = persistedKeepAliveTimeUnit;
        this.fPortsToTry = portsToTry;
        this.fRequestsReconnectability = requestsReconnectability;
        this.fReconnectabilityHeartbeatIntervalMillis = ReconnectabilitySettings.getHeatbeatIntervalMillisFromSystemOrDefault();
        this.fReconnectabilityCheckIntervalMillis = ReconnectabilitySettings.getReconnectabilityCheckIntervalMillisFromSystemOrDefault();
        this.fReconnectabilityTimeLimitMillis = ReconnectabilitySettings.getReconnectabilityTimeLimitMillisFromSystemOrDefault();
        this.fReconnectabilityResendCheckIntervalMillis = ReconnectabilitySettings.getReconnectabilityResendCheckIntervalMillisFromSystemOrDefault();
    }

    public UUID getGroupUUID() {
        return this.fGroupUuid;
    }

    public Class<? extends CommunicationGroup> getGroupImplementation() {
        return this.fCommunicationGroupClass;
    }

    /**
     * These deadline queries add no logic of their own; DeadlineHelper receives this instance and
     * computes the results from its fields.
     */
    public boolean hasExpired() {
        return DeadlineHelper.hasExpired(this);
    }

    public long getRemainingTime() {
        return DeadlineHelper.getRemainingTime(this);
    }

    public AcceptorSecurityDescription getAcceptorSecurityDescription() {
        return this.fSecurityDescription;
    }

    public long getDeadline() {
        return fDeadline;
    }

    public long getHandShakeDeadline() {
        return DeadlineHelper.getReasonableHandShakeDeadline(this);
    }

    public long getJoinTimeLimit() {
        return this.fJoinTimeLimit;
    }

    /**
     * The cast throws ClassCastException if DeadlineHelper returns an AcceptInfo of another class.
     */
    public ServerSocketAcceptInfo createCopyWithReasonableDeadline() {
        return (ServerSocketAcceptInfo) DeadlineHelper.createCopyWithReasonableDeadline(this);
    }

    public boolean getRequestsReconnectability() {
        return this.fRequestsReconnectability;
    }

    public long getReconnectabilityHeatbeatIntervalMillis() {
        return this.fReconnectabilityHeartbeatIntervalMillis;
    }

    public long getReconnectabilityCheckIntervalMillis() {
        return this.fReconnectabilityCheckIntervalMillis;
    }

    public long getReconnectabilityTimeLimitMillis() {
        return this.fReconnectabilityTimeLimitMillis;
    }

    public long getReconnectabilityResendCheckIntervalMillis() {
        return this.fReconnectabilityResendCheckIntervalMillis;
    }

    /**
     * Reports fConnectAttempts, which copies and createFromTemplate carry over unchanged.
     */
    public int getNumberOfAttempts() {
        return fConnectAttempts;
    }

    public Iterable<Integer> getPortsToTry() {
        return this.fPortsToTry;
    }

    /**
     * Exposes fAcceptPollInterval under the timeout name; the class has no separate accept timeout
     * field.
     */
    public long getAcceptTimeout() {
        return this.fAcceptPollInterval;
    }

    public int getBacklog() {
        return fBacklog;
    }

    /**
     * A stored period of 0 or any negative value gives the current KeepAlive setting instead, so
     * the stored field and this getter can disagree.
     */
    public long getKeepAlivePeriod() {
        return (this.fKeepAlivePeriod > 0 ? this.fKeepAlivePeriod : KeepAlive.getKeepAlivePeriodFromSystemEnvOrDefault());
    }

    /**
     * A null unit falls back the same way, independently of the period check above.
     */
    public TimeUnit getKeepAliveTimeUnit() {
        return (this.fKeepAliveTimeUnit != null ? this.fKeepAliveTimeUnit : KeepAlive.getKeepAliveTimeUnitFromSystemEnvOrDefault());
    }

    /**
     * Names only the class and group UUID, which keeps log lines short; toString gives the full
     * field dump.
     */
    public String getLogString() {
        return getClass().getSimpleName() + " for group " + this.fGroupUuid;
    }

    /**
     * Returns false for every instance, whatever its settings.
     */
    public boolean peersConnectingAsGroupShareBarrier() {
        return false;
    }

    /**
     * Create an "template" for more instances of ServerSocketAcceptInfo.
     * <p>
     * Parameters specifically copied are:
     * <ul>
     *     <li>Communication group implementation class</li>
     *     <li>minPort</li>
     *     <li>maxPort</li>
     *     <li>joinTimeLimit</li>
     *     <li>connectAttempts</li>
     * </ul>
     * Parameters not included are:
     * <ul>
     *     <li>groupUuid</li>
     *     <li>securityDescription</li>
     *     <li>acceptPollInterval</li>
     *     <li>deadline</li>
     *     <li>requestsReconnectability</li>
     * </ul>
     *
     * These parameters will need setting when {@link ServerSocketAcceptInfo#createFromTemplate(UUID,
     *   AcceptorSecurityDescription, long, long, long, boolean)} is,
     * unsurprisingly, called on the template.
     */
    public static ServerSocketAcceptInfo createTemplate(final Class<? extends CommunicationGroup> communicationGroupClass,
                                                        final int minPort,
                                                        final int maxPort,
                                                        final long joinTimeLimit,
                                                        final int backlog) {
        // The template stores TEMPLATE_UUID, TEMPLATE_SECURITY_DESCRIPTION (null) and a deadline
        // of 0. The constructor still validates it, so joinTimeLimit must exceed
        // DEFAULT_ACCEPT_POLL_INTERVAL even though createFromTemplate later replaces the join
        // limit.
        return createServerSocketAcceptInfo(communicationGroupClass,
                                            TEMPLATE_UUID,
                                            minPort,
                                            maxPort,
                                            backlog,
                                            TEMPLATE_SECURITY_DESCRIPTION,
                                            joinTimeLimit,
                                            DEFAULT_ACCEPT_POLL_INTERVAL,
                                            DEFAULT_CONNECT_ATTEMPTS,
                                            0L,
                                            ReconnectabilitySettings.getRequestsReconnectabilityFromSystemOrDefault());
    }

    /**
     * Create an instance from a ServerSocketAcceptInfo "template".
     * <p>
     * Parameters specifically copied are:
     * <ul>
     *     <li>Communication group implementation class</li>
     *     <li>minPort</li>
     *     <li>maxPort</li>
     *     <li>connectAttempts</li>
     *     <li>backlog</li>
     * </ul>
     *
     * Parameters not included are:
     * <ul>
     *     <li>joinTimeLimit</li>
     *     <li>groupUuid</li>
     *     <li>securityDescription</li>
     *     <li>acceptPollInterval</li>
     *     <li>deadline</li>
     *     <li>requestsReconnectability</li>
     * </ul>
     *
     * These parameters will need setting now.
     *
     * @param groupUuid The new UUID of the communicating group
     * @param securityDescription The new security settings of the communicating group
     * @param joinTimeLimit The new join time limit
     * @param acceptPollInterval The new accept poll interval
     * @param deadline The new deadline
     * @param requestsReconnectability Whether these accept settings request that a
     *                                 connection should be reconnectable
     * @return A new ServerSocketAcceptInfo
     */
    public ServerSocketAcceptInfo createFromTemplate(final UUID groupUuid,
                                                     final AcceptorSecurityDescription securityDescription,
                                                     final long joinTimeLimit,
                                                     final long acceptPollInterval,
                                                     final long deadline,
                                                     final boolean requestsReconnectability) {
        // Only the group class, port range, backlog and connect attempts come from the template.
        // Ports to try are rebuilt from the range by the eleven-argument factory, and keep-alive
        // and reconnectability timing are read again, so nothing else the template held survives.
        return createServerSocketAcceptInfo(this.fCommunicationGroupClass,
                                            groupUuid,
                                            this.fMinPort,
                                            this.fMaxPort,
                                            this.fBacklog,
                                            securityDescription,
                                            joinTimeLimit,
                                            acceptPollInterval,
                                            this.fConnectAttempts,
                                            deadline,
                                            requestsReconnectability);
    }

    public ServerSocketAcceptInfo createWithPortSelectionInformation(final PortSelectionInformation information) {
        // Keeps every stored field except the ports to try, which become a collision-avoiding
        // sequence. Because this goes through the portsToTry factory, keep-alive and
        // requestsReconnectability come from the current system settings rather than from this
        // instance.
        final Iterable<Integer> portsToTry = createCollisionAvoidingPortsToTry(fMinPort, fMaxPort, information);
        return createServerSocketAcceptInfo(fCommunicationGroupClass,
                                            fGroupUuid,
                                            fMinPort,
                                            fMaxPort,
                                            fBacklog,
                                            fSecurityDescription,
                                            fJoinTimeLimit,
                                            fAcceptPollInterval,
                                            fConnectAttempts,
                                            fDeadline,
                                            portsToTry);
    }

    /**
     * Only the deadline changes and the same iterable object is reused. The portsToTry factory
     * still reads keep-alive and requestsReconnectability again, so those may differ from this
     * instance.
     */
    public ServerSocketAcceptInfo createCopyReplaceDeadline(final long newDeadline) {
        return createServerSocketAcceptInfo(fCommunicationGroupClass,
                                            fGroupUuid,
                                            fMinPort,
                                            fMaxPort,
                                            fBacklog,
                                            fSecurityDescription,
                                            fJoinTimeLimit,
                                            fAcceptPollInterval,
                                            fConnectAttempts,
                                            newDeadline,
                                            fPortsToTry);
    }

    public ServerSocketAcceptInfo createCopyReplaceGroupImplementation(final Class<? extends CommunicationGroup>
                                                                               newCommunicationGroupImplementation) {
        // The same rules apply as for createCopyReplaceDeadline: only the group class is swapped,
        // and the settings read by the portsToTry factory are taken afresh.
        return createServerSocketAcceptInfo(newCommunicationGroupImplementation,
                                            fGroupUuid,
                                            fMinPort,
                                            fMaxPort,
                                            fBacklog,
                                            fSecurityDescription,
                                            fJoinTimeLimit,
                                            fAcceptPollInterval,
                                            fConnectAttempts,
                                            fDeadline,
                                            fPortsToTry);
    }

    /**
     * The only caller of the constructor; every factory and copy method ends here, so a new
     * constructor argument must be threaded through this signature and its callers.
     */
    private static ServerSocketAcceptInfo createServerSocketAcceptInfo(
        final Class<? extends CommunicationGroup> communicationGroupClass,
        final UUID groupUuid,
        final int minPort,
        final int maxPort,
        final int backlog,
        final AcceptorSecurityDescription securityDescription,
        final long joinTimeLimit,
        final long acceptPollInterval,
        final int connectAttempts,
        final long deadline,
        final long keepAlivePeriod,
        final TimeUnit keepAliveTimeUnit,
        final Iterable<Integer> portsToTry,
        final boolean requestsReconnectability) {
        return new ServerSocketAcceptInfo(communicationGroupClass,
                                          groupUuid,
                                          minPort,
                                          maxPort,
                                          backlog,
                                          securityDescription,
                                          joinTimeLimit,
                                          acceptPollInterval,
                                          connectAttempts,
                                          deadline,
                                          keepAlivePeriod,
                                          keepAliveTimeUnit,
                                          portsToTry,
                                          requestsReconnectability);
    }

    public static ServerSocketAcceptInfo createServerSocketAcceptInfo(
        final Class<? extends CommunicationGroup> communicationGroupClass,
        final UUID groupUuid,
        final int minPort,
        final int maxPort,
        final int backlog,
        final AcceptorSecurityDescription securityDescription,
        final long joinTimeLimit,
        final long acceptPollInterval,
        final int connectAttempts,
        final long deadline,
        final boolean requestsReconnectability) {
        // The keep-alive values are looked up on every call, so instances built at different times
        // can hold different values if those settings change between calls.
        final long keepAlivePeriod = KeepAlive.getKeepAlivePeriodFromSystemEnvOrDefault();
        final TimeUnit keepAliveTimeUnit = KeepAlive.getKeepAliveTimeUnitFromSystemEnvOrDefault();
        final Iterable<Integer> portsToTry;
        // Equal ends give a one-port iterable. Otherwise the range is ascending, or descending
        // when minPort > maxPort, a case the constructor then rejects.
        if (minPort == maxPort) {
            portsToTry = createSinglePortIterable(minPort);
        } else {
            portsToTry = createSequentialPortsToTry(minPort, maxPort);
        }

        return createServerSocketAcceptInfo(communicationGroupClass,
                                            groupUuid,
                                            minPort,
                                            maxPort,
                                            backlog,
                                            securityDescription,
                                            joinTimeLimit,
                                            acceptPollInterval,
                                            connectAttempts,
                                            deadline,
                                            keepAlivePeriod,
                                            keepAliveTimeUnit,
                                            portsToTry,
                                            requestsReconnectability);
    }

    public static ServerSocketAcceptInfo createServerSocketAcceptInfo(
        final Class<? extends CommunicationGroup> communicationGroupClass,
        final UUID groupUuid,
        final int minPort,
        final int maxPort,
        final int backlog,
        final AcceptorSecurityDescription securityDescription,
        final long joinTimeLimit,
        final long acceptPollInterval,
        final int connectAttempts,
        final long deadline,
        final Iterable<Integer> portsToTry) {
        // Takes an explicit portsToTry but no reconnectability flag, so it reads
        // ReconnectabilitySettings. minPort and maxPort are stored as given and are never checked
        // against the ports in portsToTry.
        return createServerSocketAcceptInfo(communicationGroupClass,
                                            groupUuid,
                                            minPort,
                                            maxPort,
                                            backlog,
                                            securityDescription,
                                            joinTimeLimit,
                                            acceptPollInterval,
                                            connectAttempts,
                                            deadline,
                                            KeepAlive.getKeepAlivePeriodFromSystemEnvOrDefault(),
                                            KeepAlive.getKeepAliveTimeUnitFromSystemEnvOrDefault(),
                                            portsToTry,
                                            ReconnectabilitySettings.getRequestsReconnectabilityFromSystemOrDefault());
    }

    public static ServerSocketAcceptInfo createServerSocketAcceptInfo(final Class<? extends CommunicationGroup>
                                                                              communicationGroupClass,
                                                                      final UUID groupUuid,
                                                                      final int port,
                                                                      final int backlog,
                                                                      final AcceptorSecurityDescription securityDescription,
                                                                      final long joinTimeLimit,
                                                                      final long acceptPollInterval,
                                                                      final int connectAttempts,
                                                                      final long deadline) {
        // Single-port form: port becomes both minPort and maxPort, so the eleven-argument factory
        // picks createSinglePortIterable.
        return createServerSocketAcceptInfo(communicationGroupClass,
                                            groupUuid,
                                            port,
                                            port,
                                            backlog,
                                            securityDescription,
                                            joinTimeLimit,
                                            acceptPollInterval,
                                            connectAttempts,
                                            deadline,
                                            ReconnectabilitySettings.getRequestsReconnectabilityFromSystemOrDefault());
    }

    public static ServerSocketAcceptInfo createServerSocketAcceptInfo(final Class<? extends CommunicationGroup>
                                                                              communicationGroupClass,
                                                                      final UUID groupUuid,
                                                                      final int port,
                                                                      final int backlog,
                                                                      final AcceptorSecurityDescription securityDescription,
                                                                      final boolean requestsReconnectability) {
        // Uses the default join limit, poll interval and attempt count, with Long.MAX_VALUE, the
        // largest long, as the deadline; the caller chooses requestsReconnectability.
        return createServerSocketAcceptInfo(communicationGroupClass,
                                            groupUuid,
                                            port,
                                            port,
                                            backlog,
                                            securityDescription,
                                            DEFAULT_JOIN_TIME_LIMIT,
                                            DEFAULT_ACCEPT_POLL_INTERVAL,
                                            DEFAULT_CONNECT_ATTEMPTS,
                                            Long.MAX_VALUE,
                                            requestsReconnectability);
    }

    public static ServerSocketAcceptInfo createServerSocketAcceptInfo(final Class<? extends CommunicationGroup>
                                                                              communicationGroupClass,
                                                                      final UUID groupUuid,
                                                                      final int minPort,
                                                                      final int maxPort,
                                                                      final int backlog,
                                                                      final AcceptorSecurityDescription securityDescription) {
        // Range form with the same defaults, but requestsReconnectability comes from
        // ReconnectabilitySettings instead of a parameter.
        return createServerSocketAcceptInfo(communicationGroupClass,
                                            groupUuid,
                                            minPort,
                                            maxPort,
                                            backlog,
                                            securityDescription,
                                            DEFAULT_JOIN_TIME_LIMIT,
                                            DEFAULT_ACCEPT_POLL_INTERVAL,
                                            DEFAULT_CONNECT_ATTEMPTS,
                                            Long.MAX_VALUE,
                                            ReconnectabilitySettings.getRequestsReconnectabilityFromSystemOrDefault());
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) { return true; }
        // Comparing with getClass behaves the same as instanceof here, because the class is final.
        if (o == null || getClass() != o.getClass()) { return false; }

        final ServerSocketAcceptInfo that = (ServerSocketAcceptInfo) o;

        // Compares every stored field except the four reconnectability millis values, so two
        // instances can be equal while holding different reconnectability timing.
        if (this.fAcceptPollInterval != that.fAcceptPollInterval) { return false; }
        if (this.fMinPort != that.fMinPort) { return false; }
        if (this.fMaxPort != that.fMaxPort) { return false; }
        if (this.fPortOffset != that.fPortOffset) { return false; }
        if (this.fPortStep != that.fPortStep) { return false; }
        if (this.fBacklog != that.fBacklog) { return false; }
        if (this.fJoinTimeLimit != that.fJoinTimeLimit) { return false; }
        if (this.fDeadline != that.fDeadline) { return false; }
        if (this.fConnectAttempts != that.fConnectAttempts) { return false; }
        if (this.fKeepAlivePeriod != that.fKeepAlivePeriod) { return false; }
        if (this.fRequestsReconnectability != that.fRequestsReconnectability) { return false; }
        if (this.fCommunicationGroupClass != null ? 
                                            !this.fCommunicationGroupClass.equals(that.fCommunicationGroupClass) : 
                                                                                  that.fCommunicationGroupClass != null) {
            return false;
        }
        if (this.fGroupUuid != null ? !this.fGroupUuid.equals(that.fGroupUuid) : that.fGroupUuid != null) {
            return false;
        }
        if (this.fSecurityDescription != null ? 
                                            !this.fSecurityDescription.equals(that.fSecurityDescription) : 
                                                                              that.fSecurityDescription != null) {
            return false;
        }
        // Comparing references is enough for TimeUnit values, because TimeUnit is an enum.
        if (this.fKeepAliveTimeUnit != that.fKeepAliveTimeUnit) { return false; }
        // Equality of the ports to try is whatever the iterable's own equals defines; if that is
        // object identity, only instances sharing one iterable, such as those from
        // createCopyReplaceDeadline, compare equal.
        return this.fPortsToTry != null ? this.fPortsToTry.equals(that.fPortsToTry) : that.fPortsToTry == null;

    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal objects get equal hashes. Each long
        // is folded to an int by XOR of its high and low 32 bits; for example 60000 has a zero
        // high half and contributes 60000.
        int result = this.fCommunicationGroupClass != null ? this.fCommunicationGroupClass.hashCode() : 0;
        result = 31 * result + (this.fGroupUuid != null ? this.fGroupUuid.hashCode() : 0);
        result = 31 * result + (this.fSecurityDescription != null ? this.fSecurityDescription.hashCode() : 0);
        result = 31 * result + (int) (this.fAcceptPollInterval ^ (this.fAcceptPollInterval >>> 32));
        result = 31 * result + this.fMinPort;
        result = 31 * result + this.fMaxPort;
        result = 31 * result + this.fPortOffset;
        result = 31 * result + this.fPortStep;
        result = 31 * result + this.fBacklog;
        result = 31 * result + (int) (this.fJoinTimeLimit ^ (this.fJoinTimeLimit >>> 32));
        result = 31 * result + (int) (this.fDeadline ^ (this.fDeadline >>> 32));
        result = 31 * result + this.fConnectAttempts;
        result = 31 * result + (int) (this.fKeepAlivePeriod ^ (this.fKeepAlivePeriod >>> 32));
        result = 31 * result + (this.fKeepAliveTimeUnit != null ? this.fKeepAliveTimeUnit.hashCode() : 0);
        result = 31 * result + (this.fPortsToTry != null ? this.fPortsToTry.hashCode() : 0);
        result = 31 * result + (this.fRequestsReconnectability ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("ServerSocketAcceptInfo{");
        builder.append(", fGroupUuid=").append(fGroupUuid);
        builder.append(", fMinPort=").append(fMinPort);
        builder.append(", fMaxPort=").append(fMaxPort);
        builder.append(", fPortOffset=").append(fPortOffset);
        builder.append(", fPortStep=").append(fPortStep);
        builder.append(", fAcceptPollInterval=").append(fAcceptPollInterval);
        builder.append(", fBacklog=").append(fBacklog);
        builder.append(", fPortsToTry=").append(fPortsToTry);
        builder.append(", fRequestsReconnectability=").append(fRequestsReconnectability);
        builder.append(", fCommunicationGroupClass=").append(fCommunicationGroupClass.getSimpleName());
        builder.append(", fSecurityDescription=").append(fSecurityDescription);
        //  only show the following if they are not the same as default
        if (fJoinTimeLimit != DEFAULT_JOIN_TIME_LIMIT) {
            builder.append(", fJoinTimeLimit=").append(fJoinTimeLimit);
        }
        if (fConnectAttempts != DEFAULT_CONNECT_ATTEMPTS) {
            builder.append(", fConnectAttempts=").append(fConnectAttempts);
        }
        // The keep-alive pair is printed unless the period is 10 and the unit is
        // KeepAlive.DEFAULT_PEERSESSION_KEEP_ALIVE_TIME_UNIT; a difference in either one prints
        // both.
        if (fKeepAlivePeriod != 10L || fKeepAliveTimeUnit != KeepAlive.DEFAULT_PEERSESSION_KEEP_ALIVE_TIME_UNIT) {
            builder.append(", fKeepAlivePeriod=").append(fKeepAlivePeriod);
            builder.append(", fKeepAliveTimeUnit=").append(fKeepAliveTimeUnit);
        }
        builder.append('}');

        return builder.toString();
    }

    private static Iterable<Integer> createCollisionAvoidingPortsToTry(final int minPortSetting,
                                                                       final int maxPortSetting,
                                                                       final PortSelectionInformation
                                                                           portSelectionInformation) {
        // Proposed ports start minPortOffset above the configured minimum. The range limit adds
        // portRangeSize and the end adds numWorkersOnHost, both counted from that start. Example:
        // minPortSetting 27350, offset 10, range size 20, 4 workers and index 2 give start 27360,
        // limit 27380, end 27364 and first collision-avoiding port 27362.
        final int proposedMinimumPort = minPortSetting + portSelectionInformation.getMinPortOffset();
        final int proposedPortRangeLimit = proposedMinimumPort + portSelectionInformation.getPortRangeSize();
        final int proposedRangeEndExclusive = proposedMinimumPort + portSelectionInformation.getNumWorkersOnHost();
        return createCollisionAvoidingPortsToTry(minPortSetting,
                                                 proposedMinimumPort,
                                                 proposedPortRangeLimit,
                                                 maxPortSetting,
                                                 proposedMinimumPort + portSelectionInformation.getIndexOnHost(),
                                                 proposedRangeEndExclusive);
    }

    /**
     * @param minPortSetting The minimum allowed port encoded in the connection.
     * @param minPortProposed The first port to be explicitly proposed to the operating system.
     * @param maxPortProposedExclusive One-past-the last proposed port.
     * @param maxPortProposed The maximum allowed port encoded in the connection.
     * @param firstCollisionAvoidingPort The minimum port that would be computed.
     * @param rangeEndExclusive One past the last.

     * @return an iterable over all the possible ports in the correct order.
     */
    public static Iterable<Integer> createCollisionAvoidingPortsToTry(final int minPortSetting,
                                                                      final int minPortProposed,
                                                                      final int maxPortProposedExclusive,
                                                                      final int maxPortProposed,
                                                                      final int firstCollisionAvoidingPort,
                                                                      final int rangeEndExclusive) {
        // The CollisionAvoidingPortsToTry constructor takes maxPortProposed before
        // maxPortProposedExclusive, the reverse of this method's parameter order; keep the two
        // orders matched when editing either signature.
        return new CollisionAvoidingPortsToTry(minPortSetting,
                                               minPortProposed,
                                               maxPortProposed,
                                               maxPortProposedExclusive,
                                               firstCollisionAvoidingPort,
                                               rangeEndExclusive);
    }

    /**
     * Create an iterable to sequentially iterate across ports from <code>from</code> to <code>to</code> including end
     * points and using a step of 1, or -1 when <code>from</code> is greater than <code>to</code>.
     * @param from The first port number to try.
     * @param to The last port number to try.
     * @return An iterable which will sequentially iterate over these ports.
     */
    public static Iterable<Integer> createSequentialPortsToTry(final int from, final int to) {
        // Example: from 27360 to 27350 gives step -1, so the range runs downward; equal ends keep
        // step 1.
        int step = 1;
        if (from > to) {
            step = -1;
        }
        return new RangePortsToTry(from, to, step);
    }

    public static Iterable<Integer> createSinglePortIterable(final int port) {
        // Builds the same start and end with step 1, the form the eleven-argument factory uses
        // when minPort equals maxPort.
        return new RangePortsToTry(port, port, 1);
    }
    
    /**
     * Reports the configured range bounds, which can differ from the ports actually tried when a
     * collision-avoiding sequence is in use.
     */
    public int getMaxPort() {
        return fMaxPort;
    }

    public int getMinPort() {
        return fMinPort;
    }
}
