/*
 * Watches every mouse, motion and wheel event in the application through a toolkit-wide listener
 * and turns them into show and hide decisions for a tooltip tied to one source component, leaving
 * the tip itself to subclasses through the abstract hooks. Moves over the source restart a show
 * timer whose firing passes the latest move to movedInsideSource. When a tip is showing, moves and
 * wheel turns elsewhere start a one-shot 500 ms hide timer unless the pointer is over the tip; an
 * exit from any component starts it on the same condition. A three-step state records whether a
 * tip has appeared and whether the mouse has moved since. uninstall detaches the listener and
 * stops both timers.
 */
package com.mathworks.widgets.tooltip;

import com.mathworks.util.Log;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public abstract class ToolTipAndComponentAWTListener implements AWTEventListener {
    /**
     * States advance only on moves inside the source: not showing, then shown with no further
     * move, then shown after a move; any such move that finds no tip showing drops back to the
     * first.
     */
    private enum TipState {
        TIP_NOT_SHOWING,
        TIP_SHOWN_MOUSE_NOT_MOVED,
        TIP_SHOWN_MOUSE_MOVED
    }

    /**
     * One-shot (setRepeats(false) in the constructor) and started only through startHideTimer, so
     * a hide happens 500 ms after that start unless stopHideTimer or uninstall stops it first.
     */
    private final Timer fHideTimer = new Timer(500, new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            hideTip();
        }
    });
    private final Timer fShowTimer;
    private final int fShowDelay;
    private TipState fState = TipState.TIP_NOT_SHOWING;
    private Component fComponent;
    /**
     * Latest move inside the source, kept so the show timer can hand it to movedInsideSource when
     * it fires.
     */
    private MouseEvent fLastMouseEvent;
    private static final long AWT_EVENT_MASK = AWTEvent.MOUSE_EVENT_MASK |
            AWTEvent.MOUSE_MOTION_EVENT_MASK |
            AWTEvent.MOUSE_WHEEL_EVENT_MASK;
    private boolean fMovedOutsideSource;
    private boolean fPersistentInsideSource;
    /**
     * Set once by the shutdown event and never cleared; from then on this class starts neither
     * timer, though a timer already running still fires.
     */
    private static boolean sStopToolTips = false;

    static {
        // Disable tool tips on shutdown
        GlobalEventManager.addListener("shutdown", new GlobalEventListener() {
            public void actionPerformed(String s) {
                sStopToolTips = true;
            }
        });
    }

    public ToolTipAndComponentAWTListener(final Component tipComponent, int delay) {
        fComponent = tipComponent;
        fShowDelay = delay;
        // Registered for the whole toolkit, so events from every component arrive here, not only
        // those from the source; uninstall removes it.
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWT_EVENT_MASK);

        fHideTimer.setRepeats(false);
        fShowTimer = new Timer(fShowDelay, new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                movedInsideSource(fLastMouseEvent);
            }
        });
        fShowTimer.setRepeats(false);
    }

    /**
     * Runs the teardown on the event dispatch thread, blocking the caller until it finishes; an
     * interrupt is logged and the thread's interrupt flag is set again.
     */
    public void uninstall() {
        final Runnable uninstallTask = getUninstallTask();
        if (SwingUtilities.isEventDispatchThread()) {
            uninstallTask.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(uninstallTask);
            } catch (InterruptedException e) {
                Log.logException(e);
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException e) {
                Log.logException(e);
            }
        }
    }

    private Runnable getUninstallTask() {
        return new Runnable() {
            public void run() {
                if (isTipShowing()) {
                    hideTip();
                }
                fShowTimer.stop();
                fHideTimer.stop();
                Toolkit.getDefaultToolkit().removeAWTEventListener(ToolTipAndComponentAWTListener.this);
                // Cleared last, after the listener is removed, so eventDispatched, which asserts a
                // non-null source, is no longer called for this instance.
                fComponent = null;
            }
        };
    }

    public void setPersistentInsideSource(boolean persistent) {
        fPersistentInsideSource = persistent;
    }

    public void eventDispatched(AWTEvent event) {
        assert fComponent != null;

        // Identity check: only events whose source is exactly the source component count as inside
        // it, so a move over one of its children counts as outside.
        final boolean from_component = (event.getSource() == fComponent);
        // The cast holds because the mask only admits mouse, motion and wheel events.
        MouseEvent me = (MouseEvent)event;

        switch (event.getID()) {
            // Presses and drags are passed to the subclass only when they land on the tip;
            // elsewhere nothing happens here.
            case MouseEvent.MOUSE_PRESSED:
            case MouseEvent.MOUSE_DRAGGED:
                if (mouseInTipComponent(me)) {
                    mouseClickedInsideTip(me);
                }
                break;
            case MouseEvent.MOUSE_MOVED:
                if (from_component) {
                    mouseMovedInsideSourceComponent(me);
                    // Cleared only after the handler runs, so hooks called from it still see
                    // whether the previous move was outside.
                    fMovedOutsideSource = false;
                } else {
                    // Leaving the source cancels a pending show; the hide timer is considered only
                    // while a tip is up.
                    fShowTimer.stop();
                    fMovedOutsideSource = true;
                    if (isTipShowing()) {
                        mouseMovedOutsideSourceComponent(me);
                    }
                }
                break;
            case MouseEvent.MOUSE_EXITED:
                // An exit from any component cancels a pending show and starts the hide timer
                // unless the pointer is now over the tip.
                fShowTimer.stop();
                if (!mouseInTipComponent(me)) {
                    startHideTimer();
                }
                break;
        }

        // Checked apart from the switch, since wheel events carry the MOUSE_WHEEL id, which the
        // switch does not handle.
        if (event instanceof MouseWheelEvent) {
            mouseWheeled((MouseWheelEvent)me);
        }
    }

    private void mouseMovedInsideSourceComponent(MouseEvent me) {
        // Trace: the first move that finds a tip up only records it, so the move that followed the
        // show does not hide it; the next move starts the hide timer; from then on each move goes
        // to movedInsideSource and, unless persistent, asks for the hide timer again.
        switch (fState) {
            case TIP_NOT_SHOWING:
                if (isTipShowing()) {
                    fState = TipState.TIP_SHOWN_MOUSE_NOT_MOVED;
                }
                break;
            case TIP_SHOWN_MOUSE_NOT_MOVED:
                fState = TipState.TIP_SHOWN_MOUSE_MOVED;
                startHideTimer();
                break;
            case TIP_SHOWN_MOUSE_MOVED:
                movedInsideSource(me);
                if (!fPersistentInsideSource) {
                    startHideTimer();
                }
                break;
        }
        // restart the show timer unless tool tips have been stopped
        if ((!sStopToolTips)) {
            // The restart uses whatever initial delay restartShowTimer set last, so a shortened
            // delay stays in effect for later moves.
            fShowTimer.restart();
        }

        // holds the last mouse event for use when the show timer fires
        fLastMouseEvent = me;

        // it is possible to remove the tip window programmatically
        // between calls to mouseMovedInsideSourceComponent()
        if (!isTipShowing()) {
            fState = TipState.TIP_NOT_SHOWING;
        }
    }

    private void mouseMovedOutsideSourceComponent(MouseEvent me) {
        if (!mouseInTipComponent(me)) {
            startHideTimer();
        } else {
            stopHideTimer();
        }
    }

    private boolean mouseInTipComponent(MouseEvent me) {
        final Point p = me.getPoint();
        // The event point is relative to its source component; converting it to screen coordinates
        // lets the subclass test it against the tip window wherever that lies.
        SwingUtilities.convertPointToScreen(p, (Component)me.getSource());
        return doesTipContainScreenCoordinates(p);
    }

    /**
     * Consumes the event, if mouse is in the tool tip window.
     */
    private void mouseWheeled(MouseWheelEvent e) {
        // A wheel turn over the tip is handled and consumed; anywhere else it is treated like a
        // move outside the source.
        if (mouseInTipComponent(e)) {
            mouseWheeledInsideTip(e);
            e.consume();
        } else {
            fShowTimer.stop();
            fMovedOutsideSource = true;
            if (isTipShowing()) {
                mouseMovedOutsideSourceComponent(e);
            }
        }
    }

    /**
     * @return {@code true} if the mouse has most recently moved outside the source
     *         component; {@code false} otherwise.
     */
    protected boolean movedOutsideSource() {
        return fMovedOutsideSource;
    }


    protected abstract void hideTip();

    protected abstract void movedInsideSource(final MouseEvent me);

    protected abstract boolean isTipShowing();

    /**
     * Lets the subclass veto the hide timer; consulted each time startHideTimer would start it.
     */
    protected abstract boolean shouldStartHideTimer();

    protected abstract boolean doesTipContainScreenCoordinates(final Point p);

    protected abstract void mouseWheeledInsideTip(final MouseWheelEvent e);

    protected abstract void mouseClickedInsideTip(final MouseEvent e);

    public void stopHideTimer() {
        fHideTimer.stop();
    }

    protected void restartShowTimer(final boolean showSooner) {
        // Example: with a show delay of 1000 ms, showSooner gives an initial delay of (int)(0.82 *
        // 1000) = 820 ms.
        fShowTimer.setInitialDelay(showSooner ? (int)(0.82 * fShowDelay)
                                              : fShowDelay);
        if ((!sStopToolTips)) {
            fShowTimer.restart();
        }
    }

    private void startHideTimer() {
        // Not restarted while running, so repeated calls keep the first deadline instead of
        // pushing the hide back.
        if (!fHideTimer.isRunning() && shouldStartHideTimer() && !sStopToolTips) {
            fHideTimer.start();
        }
    }
}
