/*
 * Holds an immutable, serializable description of how a peer opens a server socket and accepts
 * connections for one communication group: the port range with an offset and step, the accept
 * backlog, join and poll timeouts, a deadline, a connect-attempt count, a security description and
 * keep-alive settings. Construction runs through the overloaded static
 * createServerSocketAcceptInfo factories into one private constructor that validates the port and
 * timing arguments. The create... copy methods build changed instances the same way instead of
 * mutating this one. Deadline queries are handed to DeadlineHelper with this instance, and the
 * keep-alive getters fall back to KeepAlive's values when the stored ones are unusable. A template
 * from createTemplate fixes the group class, ports and backlog, and createFromTemplate adds a
 * group UUID, security description, timeouts and deadline to it.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.KeepAlive;

import java.io.Serializable;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Encapsulates timeouts, the port range and other information needed to create a server socket
 * to accept connections ("the server") from peers ("the clients").
 */
public final class ServerSocketAcceptInfo implements AcceptInfo, Serializable{
    
    /**
     * Fixed so that serialized instances stay compatible with this class's field layout; changing
     * it makes forms serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = -5604667708319052376L;
    
    /** Passed into server sockets */
    public static final int DEFAULT_BACKLOG = 10;
    /**
     * Offset and step used by the factory overloads that do not take them; an offset of 0 and a
     * step of 1 pass the constructor checks for any range with minPort <= maxPort.
     */
    public static final int DEFAULT_OFFSET = 0;
    public static final int DEFAULT_STEP = 1;
    
    /**
     * Defaults used by the short factory overloads; the 60000 ms join limit exceeds
     * DEFAULT_ACCEPT_POLL_INTERVAL (1000 ms), as the constructor requires when both defaults are
     * combined.
     */
    public static final int DEFAULT_CONNECT_ATTEMPTS = 5;
    public static final long DEFAULT_JOIN_TIME_LIMIT = 60000L;
    
    /** Default time, in milliseconds, to block in an accept call */
    public static final long DEFAULT_ACCEPT_POLL_INTERVAL = 1000L;

    /**
     * Every field is final and set once in the constructor; changed settings are obtained only
     * through the create... methods, which return new instances.
     */
    private final Class<? extends CommunicationGroup> fCommunicationGroupClass;
    private final UUID fGroupUuid;
    private final AcceptorSecurityDescription fSecurityDescription;
    private final long fAcceptPollInterval;
    private final int fMinPort;
    private final int fMaxPort;
    /**
     * The constructor guarantees fPortStep >= 1, fPortOffset >= 0 and fMinPort + fPortOffset <=
     * fMaxPort for every instance.
     */
    private final int fPortOffset;
    private final int fPortStep;
    private final int fBacklog;
    private final long fJoinTimeLimit;
    /**
     * Stored exactly as given: createTemplate passes 0 and the shortest factory overloads pass
     * Long.MAX_VALUE.
     */
    private final long fDeadline;
    private final int fConnectAttempts;
    /**
     * A period below 1 or a null unit is not rejected here; the keep-alive getters substitute
     * KeepAlive's values when they are read.
     */
    private final long fKeepAlivePeriod;
    private final TimeUnit fKeepAliveTimeUnit;

    /**
     * Create ServerSocketAcceptInfo for a group.
     * 
     * @param communicationGroupClass class which implements the communication needed
     * @param groupUuid UUID for the group this accept info is for
     * @param minPort the minimum port in the range
     * @param maxPort the maximum port in the range
     * @param portOffset the offset from the first port number which is chosen
     * @param portStep the increment value, typically 1
     * @param backlog number of connections to allow in accept backlog.
     * @param securityDescription the acceptors security description
     * @param joinTimeLimit in milliseconds, how long before the communication group join should give up
     * @param acceptPollInterval in milliseconds, how long to block in the accept call
     * @param connectAttempts how many connect attempts are allowed  
     * @param deadline the deadline
     * @param keepAlivePeriod the keep alive period
     * @param keepAliveTimeUnit the unit of keepAlivePeriod
     */
    private ServerSocketAcceptInfo(Class<? extends CommunicationGroup> communicationGroupClass,
                                   UUID groupUuid,
                                   int minPort,
                                   int maxPort,
                                   int portOffset,
                                   int portStep,
                                   int backlog,
                                   AcceptorSecurityDescription securityDescription,
                                   long joinTimeLimit,
                                   long acceptPollInterval,
                                   int connectAttempts,
                                   long deadline,
                                   final long keepAlivePeriod,
                                   final TimeUnit keepAliveTimeUnit) {
        // All checks run before any field is assigned, so a failing argument throws
        // IllegalArgumentException and no instance is produced; a step of 0 or less is refused.
        if (portStep <= 0) {
            throw new IllegalArgumentException("portStep must be greater than zero but is " + portStep);
        }
        if (portOffset < 0) {
            throw new IllegalArgumentException("portOffset must be zero or greater but is " + portOffset);
        }
        // The first chosen port, minPort + portOffset, must stay inside the range: with minPort
        // 27350 and maxPort 27359 an offset of 9 passes, while 10 gives 27360 and throws.
        if (minPort + portOffset > maxPort) {
            throw new IllegalArgumentException("minPort " + minPort + " plus portOffset must be less than or equal to maxPort " + maxPort);
        }
        // The join limit must be strictly longer than one accept poll: with a 1000 ms poll, a
        // joinTimeLimit of 1000 throws and 1001 passes. Templates and copies go through this check
        // too.
        if (joinTimeLimit <= acceptPollInterval) {
            throw new IllegalArgumentException("joinTimeLimit " + joinTimeLimit + " must be greater than acceptPollInterval" + acceptPollInterval);
        }
        fCommunicationGroupClass = communicationGroupClass;
        fGroupUuid = groupUuid;
        fSecurityDescription = securityDescription;
        fAcceptPollInterval = acceptPollInterval;
        fMinPort = minPort;
        fMaxPort = maxPort;
        fPortOffset = portOffset;
        fPortStep = portStep;
        fBacklog = backlog;
        fJoinTimeLimit = joinTimeLimit;
        fDeadline = deadline;
        fConnectAttempts = connectAttempts;
        fKeepAlivePeriod = keepAlivePeriod;
        fKeepAliveTimeUnit = keepAliveTimeUnit;
    }

    public Class<? extends CommunicationGroup> getGroupImplementation() {
        return fCommunicationGroupClass;
    }

    public UUID getGroupUUID() {
        return fGroupUuid;
    }

    /**
     * Delegates to DeadlineHelper with this instance, as getRemainingTime, getHandShakeDeadline
     * and createCopyWithReasonableDeadline also do.
     */
    public boolean hasExpired() {
        return DeadlineHelper.hasExpired(this);
    }

    public long getRemainingTime() {
        return DeadlineHelper.getRemainingTime( this );
    }

    public AcceptorSecurityDescription getAcceptorSecurityDescription() {
        return fSecurityDescription;
    }

    public long getDeadline() {
        return fDeadline;
    }

    public long getHandShakeDeadline() {
        return DeadlineHelper.getReasonableHandShakeDeadline( this );
    }

    public long getJoinTimeLimit() {
        return fJoinTimeLimit;
    }

    /**
     * The cast assumes DeadlineHelper returns a ServerSocketAcceptInfo when given one; any other
     * AcceptInfo type would raise ClassCastException here.
     */
    public ServerSocketAcceptInfo createCopyWithReasonableDeadline() {
        return (ServerSocketAcceptInfo)DeadlineHelper.createCopyWithReasonableDeadline( this );
    }

    public int getNumberOfAttempts() {
        return fConnectAttempts;
    }

    /**
     * The accept timeout is the accept poll interval, the time one accept call blocks.
     */
    public long getAcceptTimeout() {
        return fAcceptPollInterval;
    }

    public int getMinPort() {
        return fMinPort;
    }

    public int getMaxPort() {
        return fMaxPort;
    }

    public int getPortOffset() {
        return fPortOffset;
    }

    public int getPortStep() {
        return fPortStep;
    }

    public int getBacklog() {
        return fBacklog;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public long getKeepAlivePeriod() {
        // A stored period of 0 or less makes this return KeepAlive's environment-or-default period
        // instead; the field itself is unchanged, and equals and hashCode use the raw stored
        // value.
        return fKeepAlivePeriod < 1 ? KeepAlive.getKeepAlivePeriodFromSystemEnvOrDefault() : fKeepAlivePeriod;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TimeUnit getKeepAliveTimeUnit() {
        // A null stored unit is replaced by KeepAlive's environment-or-default unit at read time;
        // equals and hashCode still compare the stored, possibly null, value.
        return fKeepAliveTimeUnit == null ? KeepAlive.getKeepAliveTimeUnitFromSystemEnvOrDefault() : fKeepAliveTimeUnit;
    }

    /**
     * The class is final, so the simple name is always ServerSocketAcceptInfo, followed by the
     * group UUID.
     */
    public String getLogString() {
        return getClass().getSimpleName() + " for group " + fGroupUuid;
    }

    /**
     * Returns false for every instance.
     */
    public boolean peersConnectingAsGroupShareBarrier() {
        return false;
    }

    /**
     * Equality covers the UUID, security description, ports, offset, step, backlog, join limit,
     * deadline, connect attempts and the stored keep-alive values. The group class and the accept
     * poll interval take no part, so two instances differing only in those are equal.
     */
    public boolean equals( Object o ) {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;

        ServerSocketAcceptInfo that = (ServerSocketAcceptInfo)o;

        if( fBacklog != that.fBacklog ) {
            return false;
        }
        if( fConnectAttempts != that.fConnectAttempts ) {
            return false;
        }
        if( fDeadline != that.fDeadline ) {
            return false;
        }
        if( fJoinTimeLimit != that.fJoinTimeLimit ) {
            return false;
        }
        if( fKeepAlivePeriod != that.fKeepAlivePeriod ) {
            return false;
        }
        if( fMaxPort != that.fMaxPort ) {
            return false;
        }
        if( fMinPort != that.fMinPort ) {
            return false;
        }
        if( fPortOffset != that.fPortOffset ) {
            return false;
        }
        if( fPortStep != that.fPortStep ) {
            return false;
        }
        // Null-safe comparison: two null UUIDs count as equal, and exactly one null as different;
        // the security description below is compared the same way.
        if( fGroupUuid != null ? !fGroupUuid.equals( that.fGroupUuid ) : that.fGroupUuid != null ) {
            return false;
        }
        // TimeUnit is an enum, so comparing references is exact, and two nulls compare equal.
        if( fKeepAliveTimeUnit != that.fKeepAliveTimeUnit ) {
            return false;
        }
        if( fSecurityDescription != null ? !fSecurityDescription
            .equals( that.fSecurityDescription ) : that.fSecurityDescription != null ) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        // Combines the same fields that equals compares, so equal instances hash equally. Each
        // long is folded to an int by XOR of its high and low 32 bits, as Long.hashCode does, and
        // int overflow in the multiplications by 31 simply wraps.
        int result = fGroupUuid != null ? fGroupUuid.hashCode() : 0;
        result = 31 * result + (fSecurityDescription != null ? fSecurityDescription.hashCode() : 0);
        result = 31 * result + fMinPort;
        result = 31 * result + fMaxPort;
        result = 31 * result + fPortOffset;
        result = 31 * result + fPortStep;
        result = 31 * result + fBacklog;
        result = 31 * result + (int)(fJoinTimeLimit ^ (fJoinTimeLimit >>> 32));
        result = 31 * result + (int)(fDeadline ^ (fDeadline >>> 32));
        result = 31 * result + fConnectAttempts;
        result = 31 * result + (int)(fKeepAlivePeriod ^ (fKeepAlivePeriod >>> 32));
        result = 31 * result + (fKeepAliveTimeUnit != null ? fKeepAliveTimeUnit.hashCode() : 0);
        return result;
    }

    /**
     * Prints the fields that equals compares, under their field names; the group class and accept
     * poll interval are not shown.
     */
    public String toString() {
        return "ServerSocketAcceptInfo{" +
            "fGroupUuid=" + fGroupUuid +
            ", fSecurityDescription=" + fSecurityDescription +
            ", fMinPort=" + fMinPort +
            ", fMaxPort=" + fMaxPort +
            ", fPortOffset=" + fPortOffset +
            ", fPortStep=" + fPortStep +
            ", fBacklog=" + fBacklog +
            ", fJoinTimeLimit=" + fJoinTimeLimit +
            ", fDeadline=" + fDeadline +
            ", fConnectAttempts=" + fConnectAttempts +
            ", fKeepAlivePeriod=" + fKeepAlivePeriod +
            ", fKeepAliveTimeUnit=" + fKeepAliveTimeUnit +
            '}';
    }
    private final static UUID TEMPLATE_UUID = new UUID( 0L, 0L );
    private final static AcceptorSecurityDescription TEMPLATE_SECURITY_DESCRIPTION = null;

    /**
     * Builds a template from the group class, port range, backlog and join limit, with offset 0,
     * step 1, the default poll interval and connect attempts, a deadline of 0, and the fixed
     * template UUID and security description below. joinTimeLimit must exceed 1000 ms, or the
     * constructor throws.
     */
    public static ServerSocketAcceptInfo createTemplate(
        final Class<? extends CommunicationGroup> communicationGroupClass,
        final int minPort, final int maxPort,
        final long joinTimeLimit, final int backlog)
    {
        return createServerSocketAcceptInfo( communicationGroupClass, TEMPLATE_UUID, minPort, maxPort, DEFAULT_OFFSET, DEFAULT_STEP,
                                             backlog, TEMPLATE_SECURITY_DESCRIPTION, joinTimeLimit, DEFAULT_ACCEPT_POLL_INTERVAL, DEFAULT_CONNECT_ATTEMPTS,
                                             0L );
    }

    /**
     * @see ServerSocketAcceptInfo#ServerSocketAcceptInfo(Class, java.util.UUID, int, int, int, int, int, AcceptorSecurityDescription, long, long, int, long, long, java.util.concurrent.TimeUnit) 
     */
    public ServerSocketAcceptInfo createFromTemplate(
        final UUID groupUuid,
        final AcceptorSecurityDescription securityDescription,
        final long joinTimeLimit,
        final long acceptPollInterval,
        final long deadline)
    {
        // Keeps this instance's group class, port range, offset, step, backlog and connect
        // attempts, and takes the UUID, security description, timeouts and deadline from the
        // arguments. Keep-alive settings are not copied: the twelve-argument overload reads them
        // again from KeepAlive.
        return createServerSocketAcceptInfo( fCommunicationGroupClass,
                                             groupUuid,
                                             fMinPort,
                                             fMaxPort,
                                             fPortOffset,
                                             fPortStep,
                                             fBacklog,
                                             securityDescription,
                                             joinTimeLimit,
                                             acceptPollInterval,
                                             fConnectAttempts,
                                             deadline );
    }

    public ServerSocketAcceptInfo createWithNewPortOffsetAndStep(
        final int portOffset,
        final int portStep )
    {
        // Only offset and step change, and the constructor checks them again: an offset that
        // pushes fMinPort + offset past fMaxPort, or a step below 1, throws.
        return createServerSocketAcceptInfo( fCommunicationGroupClass,
                                             fGroupUuid,
                                             fMinPort,
                                             fMaxPort,
                                             portOffset,
                                             portStep,
                                             fBacklog,
                                             fSecurityDescription,
                                             fJoinTimeLimit,
                                             fAcceptPollInterval,
                                             fConnectAttempts,
                                             fDeadline );
    }

    public ServerSocketAcceptInfo createCopyReplaceDeadline( final long newDeadline ) {
        // Copies every setting except the deadline; like the other copies, it takes keep-alive
        // values from KeepAlive rather than from this instance.
        return createServerSocketAcceptInfo( fCommunicationGroupClass,
                                             fGroupUuid,
                                             fMinPort,
                                             fMaxPort,
                                             fPortOffset,
                                             fPortStep,
                                             fBacklog,
                                             fSecurityDescription,
                                             fJoinTimeLimit,
                                             fAcceptPollInterval,
                                             fConnectAttempts,
                                             newDeadline );
    }
    
    public ServerSocketAcceptInfo createCopyReplaceGroupImplementation(
        final Class<? extends CommunicationGroup> communicationGroupClass )
    {
        // Copies every setting except the group class, with keep-alive values read again from
        // KeepAlive.
        return createServerSocketAcceptInfo( communicationGroupClass,
                                             fGroupUuid,
                                             fMinPort,
                                             fMaxPort,
                                             fPortOffset,
                                             fPortStep,
                                             fBacklog,
                                             fSecurityDescription,
                                             fJoinTimeLimit,
                                             fAcceptPollInterval,
                                             fConnectAttempts,
                                             fDeadline );
    }

    /**
     * @see ServerSocketAcceptInfo#ServerSocketAcceptInfo(Class, UUID, int, int, int, int, int, AcceptorSecurityDescription, long, long, int, long, long, java.util.concurrent.TimeUnit)
     */
    public static ServerSocketAcceptInfo createServerSocketAcceptInfo(
        final Class<? extends CommunicationGroup> communicationGroupClass,
        final UUID groupUuid,
        final int minPort,
        final int maxPort,
        final int portOffset,
        final int portStep,
        final int backlog,
        final AcceptorSecurityDescription securityDescription,
        final long joinTimeLimit,
        final long acceptPollInterval,
        final int connectAttempts,
        final long deadline,
        final long keepAlivePeriod,
        final TimeUnit keepAliveTimeUnit)
    {
        // The only overload that calls the constructor. The other factory overloads,
        // createTemplate, createFromTemplate, createWithNewPortOffsetAndStep and the
        // createCopyReplace... methods all end here, so their arguments are always validated.
        return new ServerSocketAcceptInfo( communicationGroupClass,
                                           groupUuid,
                                           minPort,
                                           maxPort,
                                           portOffset,
                                           portStep,
                                           backlog,
                                           securityDescription,
                                           joinTimeLimit,
                                           acceptPollInterval,
                                           connectAttempts,
                                           deadline,
                                           keepAlivePeriod,
                                           keepAliveTimeUnit );
    }

    /**
     * @see ServerSocketAcceptInfo#ServerSocketAcceptInfo(Class, UUID, int, int, int, int, int, AcceptorSecurityDescription, long, long, int, long, long, java.util.concurrent.TimeUnit)
     */
    public static ServerSocketAcceptInfo createServerSocketAcceptInfo(
        final Class<? extends CommunicationGroup> communicationGroupClass,
        final UUID groupUuid,
        final int minPort,
        final int maxPort,
        final int portOffset,
        final int portStep,
        final int backlog,
        final AcceptorSecurityDescription securityDescription,
        final long joinTimeLimit,
        final long acceptPollInterval,
        final int connectAttempts,
        final long deadline)
    {
        // Fills in the keep-alive period and unit from KeepAlive at call time. If KeepAlive
        // returns different values between calls, otherwise identical arguments give instances
        // that compare unequal.
        return createServerSocketAcceptInfo( communicationGroupClass,
                                             groupUuid,
                                             minPort,
                                             maxPort,
                                             portOffset,
                                             portStep,
                                             backlog,
                                             securityDescription,
                                             joinTimeLimit,
                                             acceptPollInterval,
                                             connectAttempts,
                                             deadline,
                                             KeepAlive.getKeepAlivePeriodFromSystemEnvOrDefault(),
                                             KeepAlive.getKeepAliveTimeUnitFromSystemEnvOrDefault() );
    }
    /**
     * @see ServerSocketAcceptInfo#ServerSocketAcceptInfo(Class, UUID, int, int, int, int, int, AcceptorSecurityDescription, long, long, int, long, long, java.util.concurrent.TimeUnit)
     */
    public static ServerSocketAcceptInfo createServerSocketAcceptInfo(
        final Class<? extends CommunicationGroup> communicationGroupClass,
        final UUID groupUuid,
        final int port,
        final int backlog,
        final AcceptorSecurityDescription securityDescription,
        final long joinTimeLimit,
        final long acceptPollInterval,
        final int connectAttempts,
        final long deadline )
    {
        // A single port becomes a one-port range with offset 0 and step 1; port + 0 <= port, so
        // the range check always passes and only the timing check can throw.
        return createServerSocketAcceptInfo( communicationGroupClass,
                                             groupUuid,
                                             port,
                                             port,
                                             DEFAULT_OFFSET,
                                             DEFAULT_STEP,
                                             backlog,
                                             securityDescription,
                                             joinTimeLimit,
                                             acceptPollInterval,
                                             connectAttempts,
                                             deadline );
    }
    
    /**
     * @see ServerSocketAcceptInfo#createServerSocketAcceptInfo(Class, java.util.UUID, int, int, AcceptorSecurityDescription, long, long, int, long) 
     */
    public static ServerSocketAcceptInfo createServerSocketAcceptInfo(
        final Class<? extends CommunicationGroup> communicationGroupClass,
        final UUID groupUuid,
        final int port,
        final int backlog,
        final AcceptorSecurityDescription securityDescription )
    {
        // Fills in the default 60000 ms join limit, 1000 ms poll interval, 5 connect attempts and
        // a deadline of Long.MAX_VALUE, a combination that passes the timing check.
        return createServerSocketAcceptInfo( communicationGroupClass, 
                                             groupUuid,
                                             port,
                                             port,
                                             DEFAULT_OFFSET,
                                             DEFAULT_STEP,
                                             backlog,
                                             securityDescription,
                                             DEFAULT_JOIN_TIME_LIMIT,
                                             DEFAULT_ACCEPT_POLL_INTERVAL,
                                             DEFAULT_CONNECT_ATTEMPTS,
                                             Long.MAX_VALUE );
    }

    /**
     * @see ServerSocketAcceptInfo#createServerSocketAcceptInfo(Class, java.util.UUID, int, int, AcceptorSecurityDescription, long, long, int, long) 
     */
    public static ServerSocketAcceptInfo createServerSocketAcceptInfo(
        final Class<? extends CommunicationGroup> communicationGroupClass,
        final UUID groupUuid,
        final int minPort,
        final int maxPort,
        final int backlog,
        final AcceptorSecurityDescription securityDescription )
    {
        // Like the single-port variant but with a full range; with offset 0 the range check fails
        // only when minPort exceeds maxPort, such as 27360 to 27359.
        return createServerSocketAcceptInfo( communicationGroupClass, 
                                             groupUuid,
                                             minPort,
                                             maxPort,
                                             DEFAULT_OFFSET,
                                             DEFAULT_STEP,
                                             backlog,
                                             securityDescription,
                                             DEFAULT_JOIN_TIME_LIMIT,
                                             DEFAULT_ACCEPT_POLL_INTERVAL,
                                             DEFAULT_CONNECT_ATTEMPTS,
                                             Long.MAX_VALUE );
    }
}
