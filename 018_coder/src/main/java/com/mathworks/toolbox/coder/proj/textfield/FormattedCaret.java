package com.mathworks.toolbox.coder.proj.textfield;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The blinking caret of a {@link FormattedTextField}: it turns on and off at the look and feel's
 * blink rate and tells its listeners of each change, so that the field repaints.
 */
public final class FormattedCaret {
    private final CopyOnWriteArrayList<ChangeListener> fListeners = new CopyOnWriteArrayList<ChangeListener>();
    private final Timer fTimer;
    private boolean fOn = true;

    public FormattedCaret() {
        int rate = UIManager.getInt("TextField.caretBlinkRate");
        fTimer = new Timer(rate > 0 ? rate : 500, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fOn = !fOn;
                fireChange();
            }
        });
        fTimer.start();
    }

    public boolean isOn() {
        return fOn;
    }

    /** Shows the caret now and starts its blink over, as after a key press. */
    public void turnOn() {
        fOn = true;
        fTimer.restart();
        fireChange();
    }

    public void addChangeListener(ChangeListener listener) {
        fListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        fListeners.remove(listener);
    }

    public void dispose() {
        fTimer.stop();
        fListeners.clear();
    }

    private void fireChange() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : fListeners) {
            listener.stateChanged(event);
        }
    }
}
