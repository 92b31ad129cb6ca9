package com.mathworks.toolbox.distcomp.mjs.jobmanager.session;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.PackageInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.ClientCallbackEventListener;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.stream.Collectors;

/**
 * Simple thread-safe store for current client sessions
 */
public final class ClientSessionStore {

   /**
    * Keyed by session ID. The concurrent map lets listSessions iterate while sessions are being
    * added or removed.
    */
   private Map<String, ClientSession> fActiveClientSessions = new ConcurrentHashMap<>();

   /**
    * Add a new client session to the session store.
    *
    * @param clientSession the session to add
    */
   public void addSession(ClientSession clientSession) {
      // A session with an ID already present replaces the old one without closing it.
      fActiveClientSessions.put(clientSession.getSessionID(), clientSession);
   }

   /**
    * Get an active client session by session ID.
    *
    * @param sessionID the client session ID.
    * @return the identified client session if it exists.
    * @throws SessionNotFoundException if no session with the provided session ID exists
    */
   public ClientSession getSession(String sessionID) throws SessionNotFoundException {
      ClientSession session = fActiveClientSessions.get(sessionID);
      if (session == null) {
         PackageInfo.LOGGER.log(Level.WARNING, "Session not found: " + sessionID);
         // Each miss both logs a warning and, through the exception's constructor, counts a
         // network error metric.
         throw new SessionNotFoundException(sessionID);
      }
      return session;
   }

   /**
    * Update the provided {@link ClientCallbackEventListener} with the callback of the relevant
    * {@link ClientSession}. The client session is obtained by using
    * {@link ClientCallbackEventListener#getSessionID()} to connect with {@link #getSession(String)}
    *
    * @param listener the event listener that should be updated with the callback of its session.
    * @throws SessionNotFoundException if no session with the provided session ID exists
    */
   public void refreshClientListener(ClientCallbackEventListener listener) throws SessionNotFoundException {
      getSession(listener.getSessionID()).refreshListener(listener);
   }

   /**
    * Remove a session from the session store.
    *
    * @param sessionID the client session ID
    * @return the identified client session if it existed
    */
   public ClientSession removeSession(String sessionID) {
      // Only takes the session out of the store. Its listeners stay registered until close() is
      // called on the returned session.
      ClientSession clientSession = fActiveClientSessions.remove(sessionID);
      if (clientSession != null) {
         PackageInfo.LOGGER.log(Level.FINE, "Removed client session: " + sessionID);
      }
      return clientSession;
   }

   /**
    * Lists the active sessions in the sessions store.
    *
    * @return a map of each active session where the keys are the session IDs and the values are the set of listener IDs
    *       currently registered by the identified session.
    */
   public Map<String, Set<String>> listSessions() {
      // Weakly consistent view of the store. Each session's listener IDs are copied separately
      // under that session's own lock.
      return fActiveClientSessions.entrySet()
            .stream()
            .collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().getRegisteredListenerIds()));
   }

   /**
    * Remove all sessions from the session store.
    */
   public void clear() {
      // Sessions are dropped without being closed, so their listeners are not removed.
      fActiveClientSessions.clear();
   }
}
