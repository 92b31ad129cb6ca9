package com.mathworks.toolbox.distcomp.mjs.jobmanager.session;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.PackageInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.ClientCallback;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.ClientCallbackEventListener;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.DistcompEventListener;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.EventType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.stream.Collectors;

import net.jini.id.Uuid;

/**
 * Representation of a single client session that contains a list of all currently registered {@link WorkUnitListener
 * WorkUnitListeners} held by this session.
 */
public final class ClientSession {

   private final String fSessionID;
   private final ClientCallback fMJSEventListenerCallback;
   private final Object fLock = new Object();
   /**
    * Guarded by fLock. Holds at most one listener per work unit and event type, and is always
    * empty once the session is closed.
    */
   private final Map<ListenerKey, WorkUnitListener> fRegisteredListeners = new HashMap<>();
   /**
    * Set once by close() and never reset. A listener registered after this is removed again
    * straight away.
    */
   private boolean fIsClosed = false;

   /**
    * Create a new client session.
    *
    * @param sessionID                   the unique ID for this client session
    * @param mjsEventListenerCallbackSPF the SPF callback to be associated with this session
    */
   public ClientSession(String sessionID, ClientCallback mjsEventListenerCallbackSPF) {
      fSessionID = sessionID;
      fMJSEventListenerCallback = mjsEventListenerCallbackSPF;
   }

   public String getSessionID() {
      return fSessionID;
   }

   /**
    * Points an existing listener at this session's callback, so events for it are sent through
    * this session.
    */
   public void refreshListener(ClientCallbackEventListener listener) {
      listener.refreshCallback(fMJSEventListenerCallback);
   }

   /**
    * Register a {@link ClientCallbackEventListener} with this session.
    *
    * @param workUnitID             the work unit ID of the job or task to listen for
    * @param type                   the type of event to listen for
    * @param addEventListenerFcn    the function to add the {@link DistcompEventListener} to the MJS server
    * @param removeEventListenerFcn the function to remove the {@link DistcompEventListener} again
    */
   public void registerWorkUnitListener(Uuid workUnitID,
                                        EventType type,
                                        Consumer<DistcompEventListener> addEventListenerFcn,
                                        Consumer<DistcompEventListener> removeEventListenerFcn) {
      // The listener is built and added before fLock is taken, so the add call never runs while
      // the lock is held. If addEventListenerFcn throws, nothing is recorded for this key.
      DistcompEventListener mcosEventListener = new ClientCallbackEventListener(fMJSEventListenerCallback,
                                                                                fSessionID,
                                                                                workUnitID,
                                                                                type);
      addEventListenerFcn.accept(mcosEventListener);
      WorkUnitListener listenerWrapper = new WorkUnitListener(removeEventListenerFcn, mcosEventListener);
      synchronized (fLock) {
         if (!fIsClosed) {
            ListenerKey listenerKey = new ListenerKey(workUnitID, type);
            // Checked only when assertions are enabled. Otherwise put replaces the earlier wrapper
            // for the same key, and only the newer listener is removed later.
            assert !fRegisteredListeners.containsKey(listenerKey) :
                  "Listener already registered for this work unit and event combination" + workUnitID + " : " + type;
            fRegisteredListeners.put(listenerKey, listenerWrapper);
            PackageInfo.LOGGER.log(Level.FINER, "Registered work unit listener: " + listenerKey);
            return;
         }
      }
      // The session is closed, so remove the listener again instead of throwing.
      listenerWrapper.removeListener();
   }

   /**
    * Unregister a {@link DistcompEventListener} from this session
    *
    * @param workUnitID the work unit ID of the job or task of the previously registered listener
    * @param type       the type of event of the registered listener
    */
   public void unregisterWorkUnitListener(Uuid workUnitID, EventType type) {
      ListenerKey key = new ListenerKey(workUnitID, type);
      WorkUnitListener listener;
      synchronized (fLock) {
         // A closed session has no listeners left to remove.
         if (fIsClosed) {
            assert fRegisteredListeners.isEmpty() : "fRegisteredListeners should be empty when the session is closed";
            return;
         }
         // The entry is removed under the lock, but the remove function runs after the lock is
         // released.
         listener = fRegisteredListeners.remove(key);
      }

      // Null when nothing was registered for this key, so unregistering twice does nothing.
      if (listener != null) {
         listener.removeListener();
         PackageInfo.LOGGER.log(Level.FINER, "Removed work unit listener: " + key);
      }
   }

   /**
    * Returns work unit IDs only. A job with listeners for two event types therefore shows up as a
    * single string.
    */
   Set<String> getRegisteredListenerIds() {
      Set<ListenerKey> copy;
      synchronized (fLock) {
         // Take a copy of the keys in the set to avoid holding the lock for the entirety of the conversion to strings
         copy = new HashSet<>(fRegisteredListeners.keySet());
      }
      return copy.stream()
            .map(key -> key.getWorkUnitID().toString())
            .collect(Collectors.toSet());
   }

   /**
    * Close the client session and remove all registered listeners.
    */
   public void close() {
      Map<ListenerKey, WorkUnitListener> copy;
      synchronized (fLock) {
         if (fIsClosed) {
            assert fRegisteredListeners.isEmpty() : "fRegisteredListeners should be empty when the session is closed";
            return;
         }
         // The flag is set and the map cleared under one lock. A concurrent register then sees the
         // closed session and removes its own listener, so no listener outlives the session.
         fIsClosed = true;
         copy = new HashMap<>(fRegisteredListeners);
         fRegisteredListeners.clear();
      }
      // Runs outside the lock. Because the map was cleared first, each remove function is called
      // at most once, even if close() is called again.
      copy.values().forEach(WorkUnitListener::removeListener);
   }

   /**
    * Representation of a listener registered with a {@link ClientSession}
    */
   private static class WorkUnitListener {

      private final Consumer<DistcompEventListener> fOnRemoveFcn;
      private final DistcompEventListener fEventListener;

      private WorkUnitListener(Consumer<DistcompEventListener> onRemoveFcn,
                               DistcompEventListener eventListener) {
         fOnRemoveFcn = onRemoveFcn;
         fEventListener = eventListener;
      }

      private void removeListener() {
         // Passes back the same listener instance that was given to the add function.
         fOnRemoveFcn.accept(fEventListener);
      }
   }

   /**
    * The key that a {@link DistcompEventListener} is registered to a given {@link ClientSession} by.
    */
   private static final class ListenerKey {

      private final Uuid fWorkUnitID;
      private final EventType fEventType;

      private ListenerKey(final Uuid workUnitID,
                          final EventType eventType) {
         fWorkUnitID = workUnitID;
         fEventType = eventType;
      }

      public Uuid getWorkUnitID() {
         return fWorkUnitID;
      }

      @Override
      public String toString() {
         return "ListenerKey{" +
               "fWorkUnitID=" + fWorkUnitID +
               ", fEventType=" + fEventType +
               '}';
      }

      @Override
      public boolean equals(final Object o) {
         if (this == o) {
            return true;
         }
         if (o == null || getClass() != o.getClass()) {
            return false;
         }

         final ListenerKey that = (ListenerKey) o;

         // The event type is compared with ==. A null work unit ID makes equals and hashCode
         // throw.
         return fWorkUnitID.equals(that.fWorkUnitID) && fEventType == that.fEventType;
      }

      @Override
      public int hashCode() {
         int result = fWorkUnitID.hashCode();
         result = 31 * result + fEventType.hashCode();
         return result;
      }
   }
}
