/*
 * Gives each event kind a numeric code and maps codes back to constants through a static map
 * filled once during class initialization. StateEvent supplies the codes carried as the data of
 * STATE events, and StoreEvent holds a separate code set of its own.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit.events;

import java.util.HashMap;
import java.util.Map;

public enum EventType {

    STATE(1L),
    KEY_STORE(2L);


    /**
     * Code 0 belongs to no EventType. ListenerInfoEventListener.create checks for it before any
     * lookup and treats it as a request for the state-only listener.
     */
    public static final long LEGACY_STATE_ONLY_EVENT_CODE = 0L;
    private final long fCode;
    private static final Map<Long, EventType> CODE_EVENT_MAP;

    static {
        CODE_EVENT_MAP = new HashMap<>();
        CODE_EVENT_MAP.put(STATE.fCode, STATE);
        CODE_EVENT_MAP.put(KEY_STORE.fCode, KEY_STORE);
    }

    EventType(final long code) {
        fCode = code;
    }

    public long getCode() {
        return fCode;
    }

    /**
     * An unknown code fails the assertion only when assertions are enabled; otherwise the map
     * returns null. For example, getFromCode(0) returns null.
     */
    public static EventType getFromCode(final long code) {
        assert CODE_EVENT_MAP.containsKey(code) : "Invalid event code specified: " + code;
        return CODE_EVENT_MAP.get(code);
    }

    public static enum StateEvent {

        QUEUED(1L),
        RUNNING(2L),
        FINISHED(3L);

        private final long fCode;

        StateEvent(final long code) {
            fCode = code;
        }

        public long getCode() {
            return fCode;
        }
    }

    /**
     * StoreEvent codes start at 0 while StateEvent codes start at 1, so the sets overlap: 1 is
     * both RUNNING and REMOVED. A code can be interpreted only together with its enum.
     */
    public static enum StoreEvent {
        ADDED(0L),
        REMOVED(1L),
        UPDATED(2L);

        private final long fCode;

        StoreEvent(final long code) {
            fCode = code;
        }

        public long getCode() {
            return fCode;
        }
    }

}
