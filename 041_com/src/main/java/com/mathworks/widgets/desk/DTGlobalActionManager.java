/*
 * Keeps one list of actions shared by desktop frames and windows, and hands it to a root pane as
 * the GLOBAL_FRAME_ACTIONS client property. Adds and removes run on the event dispatch thread. A
 * call from any other thread re-posts itself there, so both lists change only on that thread.
 * Frames that do not support desktop navigation bindings get a second list that leaves out
 * DTOccupant.SelectAction entries.
 */
package com.mathworks.widgets.desk;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JWindow;

class DTGlobalActionManager {
    private List<Action> fActions = new ArrayList();
    /**
     * Holds the same actions as fActions minus any DTOccupant.SelectAction; addAction and
     * removeAction keep the two in step.
     */
    private List<Action> fNonNavigationActions = new ArrayList();

    DTGlobalActionManager(Desktop desktop) {
    }

    void addAction(final Action action) {
        // Off the event thread the call is queued and returns at once, so the action may not be in
        // the lists yet when this returns.
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    DTGlobalActionManager.this.addAction(action);
                }
            });
        } else {
            // Duplicates are ignored, so adding the same action twice still needs only one
            // removal.
            if (this.fActions.contains(action)) {
                return;
            }

            this.fActions.add(action);
            if (!(action instanceof DTOccupant.SelectAction) && !this.fNonNavigationActions.contains(action)) {
                this.fNonNavigationActions.add(action);
            }

        }
    }

    void removeAction(final Action action) {
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    DTGlobalActionManager.this.removeAction(action);
                }
            });
        } else {
            if (this.fActions.contains(action)) {
                this.fActions.remove(action);
            }

            if (!(action instanceof DTOccupant.SelectAction) && this.fNonNavigationActions.contains(action)) {
                this.fNonNavigationActions.remove(action);
            }

        }
    }

    void addActionsToFrame(DTFrame frame) {
        // The list itself is stored, not a copy, so later adds and removes show up in frames that
        // already hold it.
        frame.getRootPane().putClientProperty("GLOBAL_FRAME_ACTIONS", frame.supportDesktopNavigationBindings() ? this.fActions : this.fNonNavigationActions);
    }

    void removeActionsFromFrame(DTFrame frame) {
        frame.getRootPane().putClientProperty("GLOBAL_FRAME_ACTIONS", (Object)null);
    }

    /**
     * Windows always get the full list, selection actions included.
     */
    void addActionsToWindow(JWindow window) {
        window.getRootPane().putClientProperty("GLOBAL_FRAME_ACTIONS", this.fActions);
    }

    void removeActionsFromWindow(JWindow window) {
        window.getRootPane().putClientProperty("GLOBAL_FRAME_ACTIONS", (Object)null);
    }
}
