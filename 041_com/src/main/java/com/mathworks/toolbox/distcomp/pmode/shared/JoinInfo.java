/*
 * Contract for the settings of joining a communication group: group identity and implementation,
 * deadlines, keep-alive, and reconnection timing. Deadlines are absolute wall-clock milliseconds,
 * with two special values: 0 for not set and Long.MAX_VALUE for no deadline. The nested
 * DeadlineHelper holds shared deadline logic as static methods. It rejects unset deadlines,
 * computes remaining time, picks a handshake deadline, and builds copies whose deadline is pulled
 * back into a sensible window around the current time. Two runtime exceptions report an unset or a
 * passed deadline.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public interface JoinInfo {
    /**
     * Zero marks a JoinInfo whose deadline was never filled in. checkJoinInfo turns it into
     * DeadlineNotSetException.
     */
    static final long DEADLINE_NOT_SET = 0;
    /**
     * Long.MAX_VALUE means unlimited. The helpers test for it before doing deadline arithmetic,
     * except for the logged figures in getReasonableHandShakeDeadline.
     */
    static final long NO_DEADLINE = Long.MAX_VALUE;

    UUID getGroupUUID();

    Class<? extends CommunicationGroup> getGroupImplementation();

    boolean hasExpired();

    long getRemainingTime();

    long getDeadline();

    long getHandShakeDeadline();

    long getJoinTimeLimit();

    long getKeepAlivePeriod();

    TimeUnit getKeepAliveTimeUnit();

    public JoinInfo createCopyWithReasonableDeadline();

    public JoinInfo createCopyReplaceDeadline(long deadline);

    int getNumberOfAttempts();

    String getLogString();

    boolean getRequestsReconnectability();

    long getReconnectabilityHeatbeatIntervalMillis();

    long getReconnectabilityCheckIntervalMillis();

    long getReconnectabilityTimeLimitMillis();

    long getReconnectabilityResendCheckIntervalMillis();

    /**
     * Peers that are connecting as a group (see {@see CommunicationGroupImplementation}) will share a barrier.
     */
    boolean peersConnectingAsGroupShareBarrier();

    /**
     * Its constructor is package-private, so only this package creates it. getRemainingTime throws
     * it once the deadline is behind the current time.
     */
    public final class JoinInfoExpiredException extends RuntimeException {
        JoinInfoExpiredException(String message) {
            super(message);
        }
    }

    /**
     * Its constructor is package-private. checkJoinInfo throws it when the deadline still equals
     * DEADLINE_NOT_SET.
     */
    public final class DeadlineNotSetException extends RuntimeException {
        DeadlineNotSetException(String message) {
            super(message);
        }
    }

    public static final class DeadlineHelper {
        private DeadlineHelper() {
        }

        /**
         * Called first by hasExpired, getRemainingTime and createCopyWithReasonableDeadline, so
         * none of them works on an unset deadline.
         */
        private static void checkJoinInfo(JoinInfo joinInfo) {
            if (joinInfo.getDeadline() == DEADLINE_NOT_SET) {
                throw new DeadlineNotSetException("The deadline for " + joinInfo + " has not been set. " +
                                                  "This JoinInfo is most likely a template.");
            }
        }

        /**
         * True only when the current time is strictly past the deadline. With NO_DEADLINE it is
         * false, because no millisecond clock value exceeds Long.MAX_VALUE.
         */
        public static boolean hasExpired(JoinInfo joinInfo) {
            checkJoinInfo(joinInfo);
            final long now = System.currentTimeMillis();
            return now > joinInfo.getDeadline();
        }

        /**
         * With no deadline, the full join time limit is reported. Otherwise the result is deadline
         * minus now: a deadline 10000 ms ahead returns 10000, one exactly now returns 0, and a
         * passed deadline throws JoinInfoExpiredException instead of returning a negative value.
         */
        public static long getRemainingTime(JoinInfo joinInfo) {
            checkJoinInfo(joinInfo);

            if (joinInfo.getDeadline() == NO_DEADLINE) {
                return joinInfo.getJoinTimeLimit();
            } else {
                final long now = System.currentTimeMillis();
                final long remainingTime = joinInfo.getDeadline() - now;
                if (remainingTime >= 0) {
                    return remainingTime;
                } else {
                    throw new JoinInfoExpiredException("The deadline for " + joinInfo + " has passed.");
                }
            }
        }

        /**
         * Keeps the deadline when the time left is at least a tenth of the join time limit and at
         * most the whole limit. Otherwise it returns now plus the limit. Example with a 60000 ms
         * limit: 3000 ms left (under 6000) or 90000 ms left (over 60000) both give now+60000,
         * while 30000 ms left keeps the original deadline.
         */
        private static long getReasonableDeadline(JoinInfo joinInfo) {
            // Without a deadline there is nothing to adjust.
            if (joinInfo.getDeadline() == NO_DEADLINE) {
                return joinInfo.getDeadline();
            }

            final long now = System.currentTimeMillis();
            final long deadline = now + joinInfo.getJoinTimeLimit();

            // This check goes through the instance's own hasExpired, which reads the clock again
            // rather than using now.
            if (joinInfo.hasExpired()) {
                // The deadline has already passed. Warn and use a new one getJoinTimeLimit() milliseconds from now.
                PackageInfo.LOGGER.warning("The deadline for " + joinInfo + " has passed. " +
                                           "It is now " + new Date(now) + ". " +
                                           "Perhaps your system is running very slowly or your clocks are skewed. " +
                                           "Resetting the deadline on this machine to " + new Date(deadline) +
                                           " and attempting to continue.");
                return deadline;

            } else {
                final long timeLeft = joinInfo.getDeadline() - now;
                if (timeLeft < joinInfo.getJoinTimeLimit() / 10) {
                    // The deadline has less than 10% of getJoinTimeLimit() left. Warn and use a new deadline.
                    PackageInfo.LOGGER.warning("The deadline for " + joinInfo + " only has " + timeLeft + " milliseconds " +
                                               "left. " +
                                               "It is now " + new Date(now) + ". " +
                                               "Perhaps your system is running very slowly or your clocks are skewed. " +
                                               "Resetting the deadline on this machine to " + new Date(deadline) +
                                               " and attempting to continue.");
                    return deadline;
                } else if (timeLeft > joinInfo.getJoinTimeLimit()) {
                    // The deadline is further in the future than the join time limit; the clocks are skewed.
                    PackageInfo.LOGGER.warning("The deadline for " + joinInfo + " is further in the future than the " +
                                               "join time limit; " + timeLeft + " milliseconds left. " +
                                               "It is now " + new Date(now) + ". " +
                                               "Your clocks are skewed. " +
                                               "Resetting the deadline on this machine to " + new Date(deadline) +
                                               " and attempting to continue.");
                    return deadline;
                } else {
                    // No problem, join away.
                    return joinInfo.getDeadline();
                }
            }
        }

        /**
         * Returns the earlier of the joinInfo deadline and the current time plus the join time limit.
         */
        public static long getReasonableHandShakeDeadline(JoinInfo joinInfo) {
            // Unlike the other helpers, this one makes no DEADLINE_NOT_SET check, so a deadline of
            // 0 is below the time-limit deadline and is returned unchanged. Example: with a 60000
            // ms limit, a deadline 90000 ms ahead yields now+60000, and one 20000 ms ahead is
            // kept.
            final long now = System.currentTimeMillis();
            final long deadline = joinInfo.getDeadline();
            final long timeLimitDeadline = now + joinInfo.getJoinTimeLimit();
            // Logged before the NO_DEADLINE test, so with no deadline the second figure is
            // Long.MAX_VALUE minus now.
            PackageInfo.LOGGER.finest("getReasonableHandShakeDeadline(" + joinInfo + ") time limit will be the lesser of " + (timeLimitDeadline -  now) + " and " + (deadline - now));
            if (deadline == NO_DEADLINE) {
                return timeLimitDeadline;
            }

            if (deadline > timeLimitDeadline) {
                return timeLimitDeadline;
            } else {
                return deadline;
            }
        }

        /**
         * Returns the same object when the deadline needs no change, and a copy with the new
         * deadline only when getReasonableDeadline moved it.
         */
        public static JoinInfo createCopyWithReasonableDeadline(JoinInfo joinInfo) {
            checkJoinInfo(joinInfo);
            final long reasonableDeadline = getReasonableDeadline(joinInfo);
            return reasonableDeadline == joinInfo.getDeadline() ? joinInfo : joinInfo.createCopyReplaceDeadline(reasonableDeadline);
        }
    }
}
