package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.MatlabPoolPeerInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * SessionProfilingListener implementation which simply logs all
 * events for later retrieval.
 */
public class LoggingSessionProfilingListener implements SessionProfilingListener {
    /**
     * Synchronized lists let event callbacks from several threads append concurrently. The drain
     * methods lock each list as a whole to snapshot it.
     */
    private final List<ReliabilityLog> fReliabilityLog = Collections.synchronizedList(new ArrayList<ReliabilityLog>());
    private final List<MessageLog> fMessageLog = Collections.synchronizedList(new ArrayList<MessageLog>());
    private final List<DispatchLog> fDispatchLog = Collections.synchronizedList(new ArrayList<DispatchLog>());
    private final List<MatlabLog> fMatlabLog = Collections.synchronizedList(new ArrayList<MatlabLog>());
    private final List<LanguageConstructLog> fLanguageConstructLog =
        Collections.synchronizedList(new ArrayList<LanguageConstructLog>());

    /** {@inheritDoc} */
    @Override
    public void reliabilityEvent(final ReliabilityEventType eventType, final long id, final Instance instance) {
        // If the instance is not an instance of a MatlabPoolPeerInstance,
        // then just log the lab ID as int.MAX_VALUE
        final int labId;
        if (instance instanceof MatlabPoolPeerInstance) {
            labId = ((MatlabPoolPeerInstance) instance).getLabIndex();
        } else {
            // Integer.MAX_VALUE is the sentinel for "no lab index" when the instance is not a pool
            // peer. Readers of the drained arrays must not take it as a real index.
            labId = Integer.MAX_VALUE;
        }

        fReliabilityLog.add(new ReliabilityLog(eventType, id, labId));
    }

    /** {@inheritDoc} */
    @Override
    public void messageEvent(final MessageEventType eventType, final long id, final Instance instance, final long bytes) {
        // If the instance is not an instance of a MatlabPoolPeerInstance,
        // then just log the lab ID as int.MAX_VALUE
        final int labId;
        if (instance instanceof MatlabPoolPeerInstance) {
            final MatlabPoolPeerInstance peer = (MatlabPoolPeerInstance) instance;
            labId = peer.getLabIndex();
        } else {
            labId = Integer.MAX_VALUE;
        }
        // The argument order is event type, lab index, id, bytes. This differs from
        // ReliabilityLog, where id comes before the lab index.
        fMessageLog.add(new MessageLog(eventType, labId, id, bytes));
    }

    /** {@inheritDoc} */
    @Override
    public void dispatchEvent(final DispatchEventType eventType, final long id, final String className) {
        fDispatchLog.add(new DispatchLog(eventType, id, className));
    }

    @Override
    public void matlabEvent(final MatlabEventType eventType, final long id, final String fcnOrEvalString) {
        fMatlabLog.add(new MatlabLog(eventType, id, fcnOrEvalString));
    }

    /** {@inheritDoc} */
    @Override
    public void languageConstructEvent(final LanguageConstructEventType eventType, final long id) {
        fLanguageConstructLog.add(new LanguageConstructLog(eventType, id));
    }

    /**
     * Drain all of the currently logged reliability events. Synchronizes on
     * the reliability Log list.
     * @return a struct-like representation of all logged reliability events.
     */
    public ReliabilityLogList drainReliabilityEvents() {
        // Holding the list's own monitor covers both the copy and the clear. The synchronized
        // wrapper's add locks the same monitor, so no event can be added between the two and lost.
        synchronized (fReliabilityLog) {
            // The entries are copied into arrays before clear, so the returned object does not
            // hold on to the live list.
            final ReliabilityLogList list = new ReliabilityLogList(fReliabilityLog);
            fReliabilityLog.clear();
            return list;
        }
    }

    /**
     * Drain all of the currently logged message events. Synchronizes on the
     * message log list.
     * @return a struct-like representation of all logged message events.
     */
    public MessageLogList drainMessageEvents() {
        synchronized (fMessageLog) {
            final MessageLogList list = new MessageLogList(fMessageLog);
            fMessageLog.clear();
            return list;
        }
    }

    /**
     * Drain all of the currently logged dispatch events. Synchronizes on the
     * dispatch log list.
     * @return a struct-like representation of all logged dispatch events.
     */
    public DispatchLogList drainDispatchEvents() {
        synchronized (fDispatchLog) {
            final DispatchLogList list = new DispatchLogList(fDispatchLog);
            fDispatchLog.clear();
            return list;
        }
    }

    /**
     * Drain all of the currently logged matlab events. Synchronizes on
     * the matlab log list.
     * @return a struct-like representation of all logged matlab events.
     */
    public MatlabLogList drainMatlabEvents() {
        synchronized (fMatlabLog) {
            final MatlabLogList list = new MatlabLogList(fMatlabLog);
            fMatlabLog.clear();
            return list;
        }
    }

    public LanguageConstructLogList drainLanguageConstructEvents() {
        synchronized (fLanguageConstructLog) {
            final LanguageConstructLogList result = new LanguageConstructLogList(fLanguageConstructLog);
            fLanguageConstructLog.clear();
            return result;
        }
    }

    /**
     * Type-parametrized standard log entry class.
     * @param <T> the type of the event
     */
    private static class LogEntry<T> {
        private final long fTimestamp;
        private final T fType;
        private final long fId;

        LogEntry(final T eventType, final long id) {
            // The time is taken when the entry is built, which is when the event is recorded, in
            // milliseconds since the epoch.
            fTimestamp = System.currentTimeMillis();
            fType = eventType;
            fId = id;
        }
    }

    /**
     * Type-parameterized struct-like representation of a list of events.
     * @param <T> the type of the collection of events.
     */
    private static class LogEntryList<T> {
        private final long[] fTimestamps;
        private final long[] fIds;
        private final String[] fTypes;

        /**
         * Flattens entries into parallel arrays in which index i of every array describes the same
         * event. Three entries give three arrays of length 3. An empty list gives zero-length
         * arrays.
         */
        LogEntryList(final List<? extends LogEntry<T>> entryList) {
            final int size = entryList.size();
            fTimestamps = new long[size];
            fTypes = new String[size];
            fIds = new long[size];
            for (int i = 0; i < size; ++i) {
                final LogEntry<T> entry = entryList.get(i);
                fTimestamps[i] = entry.fTimestamp;
                // The event type is stored as its toString, so the drained result holds only plain
                // strings. A null type would throw NullPointerException here.
                fTypes[i] = entry.fType.toString();
                fIds[i] = entry.fId;
            }
        }

        /**
         * Returns a copy, so callers cannot change the stored arrays or one another's results.
         */
        public long[] getTimestamps() {
            return Arrays.copyOf(fTimestamps, fTimestamps.length);
        }

        public long[] getIds() {
            return Arrays.copyOf(fIds, fIds.length);
        }

        public String[] getTypes() {
            return Arrays.copyOf(fTypes, fTypes.length);
        }
    }

    private static class ReliabilityLog extends LogEntry<ReliabilityEventType> {
        private final int fOtherLabIndex;

        ReliabilityLog(final ReliabilityEventType eventType, final long id, final int otherLabIndex) {
            super(eventType, id);
            fOtherLabIndex = otherLabIndex;
        }
    }

    /**
     * Log-entry-list specialization that adds on the lab index of the
     * associated lab. If the instance was not a MatlabPoolPeerInstance,
     * then the lab index will be Integer.MAX_VALUE.
     */
    public static class ReliabilityLogList extends LogEntryList<ReliabilityEventType> {
        private final int[] fOtherLabIndices;

        /**
         * The list is read a second time after super. Both passes see the same entries because
         * every drain method holds the list's lock while building this.
         */
        ReliabilityLogList(final List<ReliabilityLog> entryList) {
            super(entryList);

            final int size = entryList.size();
            fOtherLabIndices = new int[size];
            for (int i = 0; i < size; ++i) {
                fOtherLabIndices[i] = entryList.get(i).fOtherLabIndex;
            }
        }

        public int[] getOtherLabIndices() {
            return Arrays.copyOf(fOtherLabIndices, fOtherLabIndices.length);
        }
    }

    /**
     * Specialized structure to log information about a single message event.
     */
    private static class MessageLog extends LogEntry<MessageEventType> {
        private final long fBytes;
        private final int fLabIndex;

        /**
         * The lab index parameter comes before id here, unlike ReliabilityLog.
         */
        MessageLog(final MessageEventType eventType, final int labIndex, final long id, final long bytes) {
            super(eventType, id);
            fLabIndex = labIndex;
            fBytes = bytes;
        }
    }

    /**
     * Log-entry-list specialization that adds on the extra message
     * event-specific data that is captured.
     */
    private static class MessageLogList extends LogEntryList<MessageEventType> {
        private final int[] fLabIndices;
        private final long[] fBytes;

        MessageLogList(final List<MessageLog> entryList) {
            super(entryList);

            final int size = entryList.size();
            fLabIndices = new int[size];
            fBytes = new long[size];
            for (int i = 0; i < size; ++i) {
                final MessageLog entry = entryList.get(i);
                fLabIndices[i] = entry.fLabIndex;
                fBytes[i] = entry.fBytes;
            }
        }

        public int[] getLabIndices() {
            return Arrays.copyOf(fLabIndices, fLabIndices.length);
        }

        public long[] getBytes() {
            return Arrays.copyOf(fBytes, fBytes.length);
        }
    }

    /**
     * Specialized structure to log information about a single dispatch
     * event.
     */
    private static class DispatchLog extends LogEntry<DispatchEventType> {
        private final String fDispatchClassName;

        DispatchLog(final DispatchEventType eventType, final long id, final String className) {
            super(eventType, id);
            fDispatchClassName = className;
        }
    }

    /**
     * Log-entry-list specialization that adds on the extra dispatch
     * event-specfic data that is captured.
     */
    private static class DispatchLogList extends LogEntryList<DispatchEventType> {
        private final String[] fDispatchClassNames;

        DispatchLogList(final List<DispatchLog> entryList) {
            super(entryList);

            final int size = entryList.size();
            fDispatchClassNames = new String[size];
            for (int i = 0; i < size; ++i) {
                final DispatchLog entry = entryList.get(i);
                fDispatchClassNames[i] = entry.fDispatchClassName;
            }
        }

        public String[] getDispatchClassNames() {
            return Arrays.copyOf(fDispatchClassNames, fDispatchClassNames.length);
        }
    }

    /**
     * Specialized structure to log information about a single matlab
     * event.
     */
    private static class MatlabLog extends LogEntry<MatlabEventType> {
        private final String fFcnOrEvalString;

        MatlabLog(final MatlabEventType eventType, final long id, final String fcnOrEvalString) {
            super(eventType, id);
            fFcnOrEvalString = fcnOrEvalString;
        }
    }

    /**
     * Log-entry-list specialization that adds on the extra matlab
     * event-specific data that is captured.
     */
    private static class MatlabLogList extends LogEntryList<MatlabEventType> {
        private final String[] fFcnsOrEvalStrings;

        private MatlabLogList(final List<MatlabLog> entryList) {
            super(entryList);

            final int size = entryList.size();
            fFcnsOrEvalStrings = new String[size];
            for (int i = 0; i < size; ++i) {
                final MatlabLog entry = entryList.get(i);
                fFcnsOrEvalStrings[i] = entry.fFcnOrEvalString;
            }
        }

        public String[] getFcnsOrEvalStrings() {
            return Arrays.copyOf(fFcnsOrEvalStrings, fFcnsOrEvalStrings.length);
        }
    }

    /**
     * Adds no fields, so only the base timestamp, type and id are recorded.
     */
    private static class LanguageConstructLog extends LogEntry<LanguageConstructEventType> {
        LanguageConstructLog(final LanguageConstructEventType eventType, final long id) {
            super(eventType, id);
        }
    }

    private static class LanguageConstructLogList extends LogEntryList<LanguageConstructEventType> {
        LanguageConstructLogList(final List<LanguageConstructLog> entryList) {
            super(entryList);
        }
    }
}
