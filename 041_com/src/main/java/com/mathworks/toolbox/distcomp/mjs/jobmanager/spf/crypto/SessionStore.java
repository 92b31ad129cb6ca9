/*
 * Keeps sessions in a concurrent map keyed by session ID, each wrapped in a decorator that holds
 * the scheduled task which will evict it after the configured number of minutes. Adding a session
 * whose ID is already present destroys the earlier entry, which also cancels its pending eviction.
 * Eviction, explicit removal and clear all go through Session.destroy, so the wrapped session is
 * destroyed and its timer cancelled together. Looking up an absent ID, whether expired or never
 * added, raises SessionExpirationException.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.crypto;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.core.util.ConcurrencyUtil;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.PackageInfo;
import com.mathworks.toolbox.distcomp.util.security.Decryptor;
import com.mathworks.toolbox.distcomp.util.security.EncryptionAlgorithm;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Caches sessions by their ID and removes each one after a fixed lifetime.
 */
final class SessionStore {

    /**
     * Passed straight to schedule, so zero or a negative value makes each eviction run as soon as
     * the scheduler can.
     */
    private final long fSessionLifetimeMinutes;
    /**
     * Concurrent because the scheduler thread removes entries while callers add and look them up;
     * only addSession inserts, so every value is an ExpiringSession.
     */
    private final Map<UUID, Session> fCachedSessions = new ConcurrentHashMap<>();
    private final ScheduledExecutorService fExpirationScheduler;

    SessionStore(final long sessionLifetimeMinutes) {
        fSessionLifetimeMinutes = sessionLifetimeMinutes;
        fExpirationScheduler = ConcurrencyUtil.createScheduledExecutor("fExpirationScheduler");
    }
    
    void addSession(final Session session) {
        // compute runs atomically per key, so destroying the old entry and inserting its
        // replacement cannot interleave with another add for the same ID.
        fCachedSessions.compute(session.getSessionID(), (k,v) -> {
            if(v != null) {
                // Destroying the replaced wrapper cancels its pending eviction and releases the
                // old session.
                v.destroy();
            }
            return createExpiringSession(session);
            });
    }
    
    private ExpiringSession createExpiringSession(final Session session) {
        // The timer captures only the ID, so when it fires it removes whatever entry holds that ID
        // at that moment.
        return new ExpiringSession(session, scheduleExpiringSessionTask(session.getSessionID()));
    }

    Session getSession(final UUID sessionID) throws SessionExpirationException {
        final Session session = fCachedSessions.get(sessionID);

        if (session == null) {
            throw new SessionExpirationException();
        } else {
            return session;
        }
    }

    /**
     * Has no effect for an absent ID, so a timer firing after an explicit removal or a clear
     * changes nothing.
     */
    void removeSession(final UUID sessionID) {
        final Session session = fCachedSessions.remove(sessionID);
        if(session != null) {
            session.destroy();
        }
    }

    private ScheduledFuture<?> scheduleExpiringSessionTask(final UUID sessionID) {
        return fExpirationScheduler.schedule(() -> removeSession(sessionID), fSessionLifetimeMinutes, TimeUnit.MINUTES);
    }
    
    public void clear() {
        PackageInfo.LOGGER.log(Level.CONFIG, "Clearing SessionStore");
        fCachedSessions.values().forEach(s -> s.destroy());
        fCachedSessions.clear();
    }

    private final static class ExpiringSession implements Session {

        private final ScheduledFuture<?> fExpirationFuture;
        private final Session fSession;

        private ExpiringSession(final Session session, final ScheduledFuture<?> expirationFuture) {
            fSession = session;
            fExpirationFuture = expirationFuture;
        }

        @Override
        public UUID getSessionID() {
            return fSession.getSessionID();
        }

        @Override
        public EncryptionAlgorithm getEncryptionAlgorithm() {
            return fSession.getEncryptionAlgorithm();
        }

        @Override
        public void destroy() {
            // Passing false lets an eviction already running finish rather than interrupting it,
            // since this destroy is reached from that very task through removeSession.
            fExpirationFuture.cancel(false);
            fSession.destroy();
        }

		@Override
		public byte[] getEncryptorKeyBytes() throws CryptoException {
			return fSession.getEncryptorKeyBytes();
		}

		@Override
		public Decryptor createDecryptor(byte[] encryptorKeyBytes) throws CryptoException {
			return fSession.createDecryptor(encryptorKeyBytes);
		}
    }
}
