package com.mathworks.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Stand-in for the host library class com.mathworks.util.Timer (not in any part): fires an
 *  ActionEvent on the event thread after a delay, once or repeating. hold() pauses a running
 *  timer until reset(); interrupt() restarts its delay. Called members only. */
public class Timer {
    private final javax.swing.Timer fTimer;
    private final String fName;
    private final java.util.List<ActionListener> fListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    public Timer(int delay, String name) {
        this(delay, null, name);
    }

    /** priority: of the host's timer thread; the event-thread timer here has none to set. */
    public Timer(int delay, ActionListener listener, int priority, String name) {
        this(delay, listener, name);
    }

    /** A repeating timer. mode: 1 in every caller, whose timers all tick again and again (the
     *  instruments' TimerPeriod, the log client's alive count); priority: of the host's timer
     *  thread, as in the four-argument form. */
    public Timer(int delay, ActionListener listener, int mode, int priority, String name) {
        this(delay, listener, name);
        fTimer.setRepeats(true);
    }

    public Timer(int delay, ActionListener listener, String name) {
        fName = name;
        fTimer = new javax.swing.Timer(delay, e -> {
            ActionEvent ev = new ActionEvent(Timer.this, ActionEvent.ACTION_PERFORMED, fName);
            for (ActionListener l : fListeners) l.actionPerformed(ev);
        });
        fTimer.setRepeats(false);
        if (listener != null) fListeners.add(listener);
    }

    public void addActionListener(ActionListener listener) {
        fListeners.add(listener);
    }

    public void removeActionListener(ActionListener listener) {
        fListeners.remove(listener);
    }

    public int getDelay() {
        return fTimer.getDelay();
    }

    public void setDelay(int delay) {
        fTimer.setDelay(delay);
        fTimer.setInitialDelay(delay);
    }

    public void setIsRepeating(boolean repeats) {
        fTimer.setRepeats(repeats);
    }

    public void start() {
        fTimer.start();
    }

    public void stop() {
        fTimer.stop();
    }

    public void hold() {
        fTimer.stop();
    }

    public void reset() {
        fTimer.restart();
    }

    public void interrupt() {
        if (fTimer.isRunning()) fTimer.restart();
    }
}
