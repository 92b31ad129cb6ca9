package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

// Simple class to hold information about how to join a connection.
public interface JoinInfo {
    /**
     * A deadline that never passes. getRemainingTime then reports the full join time limit, and
     * hand-shake deadlines use the per-attempt limit.
     */
    static final long NO_DEADLINE = Long.MAX_VALUE;
    /**
     * Zero means no deadline was set. checkJoinInfo throws DeadlineNotSetException on seeing it.
     */
    static final long DEADLINE_NOT_SET = 0;

    /**
     * The deadline has not been set when {@link com.mathworks.toolbox.distcomp.pmode.shared.JoinInfo#getDeadline()}
     * returns this value. This is most likely a template JoinInfo.
     */
    static final class DeadlineNotSetException extends RuntimeException {
        DeadlineNotSetException(String message) {
            super(message);
        }
    }

    /**
     * The deadline has passed if {@link com.mathworks.toolbox.distcomp.pmode.shared.JoinInfo#getDeadline()}
     * would return a value that is less than the return value from {@link System#currentTimeMillis()}
     */
    static final class JoinInfoExpiredException extends RuntimeException {
        JoinInfoExpiredException(String message) {
            super(message);
        }
    }

    /**
     * Used to determine helpful information about a JoinInfo, like how much time is left before a deadline, when
     * does a deadline expire, or whether the time has expired.
     * The {@link JoinInfo} can communicate its JoinTimeLimit. This class then
     * uses that to determine if the system whose clock you're running on has a deadline that is reasonable.
     */
    static final class DeadlineHelper {

        private DeadlineHelper() {
        }

        private static void checkJoinInfo(JoinInfo jInfo) {
            if (jInfo.getDeadline() == DEADLINE_NOT_SET) {
                throw new DeadlineNotSetException("The deadline for " + jInfo + " has not been set. This JoinInfo is " +
                    "most likely a template.");
            }
        }

        public static boolean hasExpired(JoinInfo jInfo) {
            checkJoinInfo(jInfo);
            // Strictly later: at the deadline millisecond itself the JoinInfo has not expired,
            // matching getRemainingTime returning 0 then.
            return System.currentTimeMillis() > jInfo.getDeadline();
        }

        // Throws JoinInfoExpiredException rather than returning a negative time.
        public static long getRemainingTime(JoinInfo jInfo) {
            checkJoinInfo(jInfo);

            // Checked before subtracting, since a Long.MAX_VALUE deadline would give a huge
            // remaining time instead of the join time limit.
            if (jInfo.getDeadline() == NO_DEADLINE) {
                return jInfo.getJoinTimeLimit();
            }

            // Example: deadline 1,005,000 and now 1,000,000 give 5,000. One millisecond past the
            // deadline throws instead.
            long remainingTime = jInfo.getDeadline() - System.currentTimeMillis();
            if (remainingTime < 0) {
                throw new JoinInfoExpiredException("The deadline for " + jInfo + " has passed.");
            }
            return remainingTime;
        }

        /**
         * Changes the deadline if it doesn't appear "reasonable" given the join time limit and this machine's clock.
         * This handles the case where the deadline is either in the past, or too far in the future.
         * If either is the case, then the deadline returned is the current time on this machine plus the join time
         * limit.
         *
         * @param jInfo - the JoinInfo that we'll use to determine if its deadlineToJoin has a reasonable deadline.
         * @return either the reasonable deadline or the deadline from the JoinInfo.
         */
        private static long getReasonableDeadline(JoinInfo jInfo) {
            // NO_DEADLINE is never reset. Callers run checkJoinInfo first, as
            // createCopyWithReasonableDeadline does.
            if (jInfo.getDeadline() == NO_DEADLINE) {
                return jInfo.getDeadline();
            }

            long currentTimeMillis = System.currentTimeMillis();
            // Example: now 1,000,000 and a limit of 60,000 give 1,060,000. Every reset below
            // returns this value.
            long resetDeadline = currentTimeMillis + jInfo.getJoinTimeLimit();

            if (jInfo.hasExpired()) {
                PackageInfo.LOGGER.warning("The deadline for " + jInfo + " has passed. It is now " +
                    new Date(currentTimeMillis) + ". Perhaps your system is running very slowly or your clocks are " +
                    "skewed. Resetting the deadline on this machine to " + new Date(resetDeadline) + " and attempting to continue.");

                return resetDeadline;
            }

            long timeLeft = jInfo.getDeadline() - currentTimeMillis;
            // If less than a tenth of the joinTimeLimit is left then warn and reset.
            if (timeLeft < jInfo.getJoinTimeLimit() / 10L) {
                PackageInfo.LOGGER.warning("The deadline for " + jInfo + " only has " + timeLeft + " milliseconds left. It is now " +
                    new Date(currentTimeMillis) + ". Perhaps your system is running very slowly or your clocks are " +
                    "skewed. Resetting the deadline on this machine to " + new Date(resetDeadline) + " and attempting to continue.");

                return resetDeadline;
            }

            // If more time than the joinTimeLimit is left then warn and reset.
            if (timeLeft > jInfo.getJoinTimeLimit()) {
                PackageInfo.LOGGER.warning("The deadline for " + jInfo + " is further in the future than the join time " +
                    "limit; " + timeLeft + " milliseconds left. It is now " +
                    new Date(currentTimeMillis) + ". Your clocks are skewed. " +
                    "Resetting the deadline on this machine to " + new Date(resetDeadline)
                    + " and attempting to continue.");

                return resetDeadline;
            }

            return jInfo.getDeadline();
        }

        /**
         * Hand shake deadlineToJoin differs from the deadlineToJoin for the whole join process. It is used to ensure that a socket can't hang
         * forever.
         */
        public static long getReasonableHandShakeDeadline(JoinInfo jInfo) {
            long currentTimeMillis = System.currentTimeMillis();
            long deadline = jInfo.getDeadline();
            // Example: a limit of 60,000 over 3 attempts gives 20,000 per attempt. Zero attempts
            // throws ArithmeticException.
            long joinTimeLimitPerRetry = jInfo.getJoinTimeLimit() / jInfo.getNumberOfAttempts();
            long handShakeTimeLimit = currentTimeMillis + joinTimeLimitPerRetry;
            PackageInfo.LOGGER.finest("getReasonableHandShakeDeadline(" + jInfo +
                ") time limit will be the lesser of " + (handShakeTimeLimit - currentTimeMillis) + " and " + (deadline - currentTimeMillis));
            if (deadline == NO_DEADLINE) {
                return handShakeTimeLimit;
            }

            // Example: now 1,000,000 with 20,000 per attempt. A deadline of 1,050,000 returns
            // 1,020,000, and a deadline of 1,010,000 is returned as is.
            if (deadline > handShakeTimeLimit) {
                return handShakeTimeLimit;
            }
            // However the deadlineToJoin was generated is before the handShakeTimeLimit, so use that.
            return deadline;
        }

        /**
         * Examines the time left on a {@link JoinInfo} and determines if it is roughly within "this machine's" notion
         * of the joinTimeLimit.
         * <p>
         * If the deadlineToJoin is NOT within THIS machine's notion of joinTimeLimit, then the machine returns a JoinInfo with
         * deadlineToJoin = current time on this machine + jInfo.joinTimeLimit.
         * </p>
         *
         * @param jInfo - the JoinInfo that we'll use to determine if its deadlineToJoin has a reasonable deadline.
         * @return the original JoinInfo if its deadlineToJoin is within THIS machine's notion of joinTimeLimit, otherwise
         * return a new JoinInfo with a reset deadline.
         */
        public static JoinInfo createCopyWithReasonableDeadline(JoinInfo jInfo) {
            checkJoinInfo(jInfo);
            long possibleResetDeadline = getReasonableDeadline(jInfo);

            // An unchanged value returns this same instance, not a copy. A DEADLINE_NOT_SET
            // deadline has already thrown above.
            if (possibleResetDeadline == jInfo.getDeadline()) {
                return jInfo;
            }
            return jInfo.createCopyReplaceDeadline(possibleResetDeadline);
        }
    }

    /**
     * @return a UUID that is unique AND share between COMMUNICATING peers.
     */
    UUID getGroupUUID();

    /**
     * Get a reference to the underlying CommGroup implementation class, so that the CommunicationGroup
     * can be configured correctly.
     *
     * @return the CommunicationGroup implementation class
     */
    Class<? extends CommunicationGroup> getGroupImplementation();

    /**
     * @return Whether this JoinInfo has expired.
     */
    boolean hasExpired();

    /**
     * @return the time remaining before this JoinInfo has expired.
     */
    long getRemainingTime();

    /**
     * @return deadlineToJoin to finish connecting to the remote instance. In millis since epoch
     */
    long getDeadline();

    /**
     * @return instant in time when this particular Hand Shake should finish
     */
    long getHandShakeDeadline();

    /**
     * @return the maximum time allowed for joining (i.e. # of connection attempts times the time limit for each one). In millis. This an EXTREMELY LONG TIME.
     */
    long getJoinTimeLimit();

    /**
     * @return delay between keep-alive messages, or 0 for no keep-alive
     */
    long getKeepAlivePeriod();

    /**
     * @return units of getKeepAlivePeriod. Must not be null.
     */
    TimeUnit getKeepAliveTimeUnit();

    /**
     * @return A new JoinInfo with the same properties as this one but with a possibly different deadline. THIS INSTANCE
     * IS UNCHANGED.
     */
    JoinInfo createCopyWithReasonableDeadline();

    /**
     * @return A new JoinInfo with the same properties as this one but with the given deadline. THIS INSTANCE
     * IS UNCHANGED. CALLERS SHOULD ONLY CALL THIS METHOD IF THEY KNOW THIN THE GIVEN DEADLINE IS REASONABLE.
     */
    JoinInfo createCopyReplaceDeadline(long deadline);

    /**
     * Number of connection attempts. getReasonableHandShakeDeadline divides getJoinTimeLimit() by
     * it, so it must be nonzero.
     */
    int getNumberOfAttempts();

    /**
     * @return Returns a string that is appropriate for logging.
     */
    String getLogString();

    /**
     * @return true if the peers connecting as part of a group are using the same barrier (actually MPI_Comm in MPI),
     *         false otherwise.
     */
    boolean peersConnectingAsGroupShareBarrier();
}
