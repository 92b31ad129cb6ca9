/*
 * Shows a busy or idle MATLAB image that follows execution events, smoothing them with a one-shot
 * timer. Events arrive through stateChanged, which keeps only the latest one in fPendingEvent. The
 * first event of a pair starts a 100 ms timer, and a second event arriving before it fires stops
 * the timer and is applied at once. If no second event comes, actionPerformed applies the stored
 * event when the timer fires, and setImageIconBusy turns the event into fImage and repaints.
 */
package com.mathworks.mlwidgets;

import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.mwswing.MJLabel;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;

/**
 *
 * Creates, displays and updates busy/idle icon
 *
 */
public class MatlabStatusImage extends MJLabel
                                 implements MLExecutionListener,
                                            ActionListener {

    private ImageIcon fIdle;
    private ImageIcon fBusy;
    private ImageIcon fImage;
    /**
     * True from a timer start in stateChanged until the stored event is applied; it decides
     * whether the next event starts the timer or is applied right away.
     */
    private boolean fBusyTimerPending;
    private Timer fBusyTimer;
    private MLExecutionEvent fPendingEvent;
    private static final int BUSY_DELAY = 100;
    private boolean fInitialized = false;

    public MatlabStatusImage() {
        fIdle = new ImageIcon(this.getClass().getResource(
            "/com/mathworks/mwswing/resources/status_matlab_idle.gif"));
        fBusy = new ImageIcon(this.getClass().getResource(
            "/com/mathworks/mwswing/resources/status_matlab_busy.gif"));
        // The busy icon also gives the label its preferred size, while painting always uses
        // fImage.
        setIcon(fBusy);
        fImage = fBusy;

        fBusyTimer = new Timer(BUSY_DELAY, this);
        fBusyTimer.setRepeats(false);

        MLExecuteServices.addMLExecutionListener(this);
    }

    /**
     * Draws fImage stretched over the whole label, replacing the label's own icon and text
     * painting.
     */
    public void paintComponent(Graphics g) {
        g.drawImage(fImage.getImage(), 0, 0,
                    this.getSize().width, this.getSize().height, this);
    }

    public void stateChanged(ChangeEvent event) {
        fPendingEvent = (MLExecutionEvent)event;
        // fPendingEvent is stored even for events ignored here, but nothing is applied until a
        // busy status has been seen.
        if (!fInitialized) {
          // Status 10 is the busy status
          fInitialized =
              fPendingEvent.getInterpretedStatus() == 10;
          // No busy notification has been handled yet,
          // so ignore the current event and keep showing
          // the busy icon
          if (!fInitialized) {
            return;
          }
        }
        if (fBusyTimerPending) {
            fBusyTimerPending = false;
            fBusyTimer.stop();
            setImageIconBusy(fPendingEvent);
        } else {
           fBusyTimerPending = true;
           fBusyTimer.start();
        }
    }

    private void setImageIconBusy (MLExecutionEvent event) {
        // Idle once the command is over, while waiting for keyboard
        // input, or when the interpreted status is 6 (ready)
        boolean cmdInProgress = !((!event.isCommandBusy() &&
                                   !event.isCommandInProgress() &&
                                   event.isCommandOver()) ||
                                  event.isEnteringKeyboardMode() ||
                                  event.isAtKeyboard() ||
                                  event.getInterpretedStatus() == 6);

        if (cmdInProgress) {
            fImage = fBusy;
        } else {
            fImage = fIdle;
        }
        this.repaint();
    }

    public synchronized void actionPerformed(ActionEvent e) {
        if (fBusyTimerPending) {
            fBusyTimerPending = false;
            setImageIconBusy(fPendingEvent);
        }
    }

}
