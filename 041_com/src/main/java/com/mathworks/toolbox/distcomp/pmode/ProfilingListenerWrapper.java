/*
 * Passes each profiling callback on to every registered SessionProfilingListener in registration
 * order, so one wrapper can stand wherever a single listener is expected. The copy-on-write list
 * lets listeners be added or removed while events are being delivered.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProfilingListenerWrapper implements SessionProfilingListener {
    
    /**
     * Duplicates are kept, so a listener added twice receives each event twice.
     */
    private final List<SessionProfilingListener> fSessionProfilingListeners = new CopyOnWriteArrayList<>();
    public ProfilingListenerWrapper() {
    }
    
    public void addSessionProfileListener(SessionProfilingListener listener) {
        fSessionProfilingListeners.add(listener);
    }
    
    public void removeSessionProfileListener(SessionProfilingListener listener) {
        fSessionProfilingListeners.remove(listener);
    }

    @Override
    public void reliabilityEvent(ReliabilityEventType type, long time, Instance worker) {
        for (SessionProfilingListener listener : fSessionProfilingListeners) {
            // An exception thrown by a listener is not caught, so it reaches the caller and later
            // listeners miss that event; the same holds in every method below.
            listener.reliabilityEvent(type, time, worker);
        }
    }

    @Override
    public void messageEvent(MessageEventType type, long time, Instance worker, long size) {
        for (SessionProfilingListener listener : fSessionProfilingListeners) {
            listener.messageEvent(type, time, worker, size);
        }
    }

    @Override
    public void dispatchEvent(DispatchEventType type, long time, String description) {
        for (SessionProfilingListener listener : fSessionProfilingListeners) {
            listener.dispatchEvent(type, time, description);
        }
    }

    @Override
    public void matlabEvent(MatlabEventType type, long time, String description) {
        for (SessionProfilingListener listener : fSessionProfilingListeners) {
            listener.matlabEvent(type, time, description);
        }
    }

    @Override
    public void languageConstructEvent(LanguageConstructEventType type, long time) {
        for (SessionProfilingListener listener : fSessionProfilingListeners) {
            listener.languageConstructEvent(type, time);
        }
    }
}
