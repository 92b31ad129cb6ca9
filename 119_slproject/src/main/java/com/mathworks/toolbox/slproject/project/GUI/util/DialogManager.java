/*
 * Wraps one dialog and handles its sizing, centring, visibility and closing. Closing goes through
 * a replaceable close action held in an atomic reference, which starts as hide-and-dispose. Named
 * custom actions live in a concurrent map and are looked up by name each time they run.
 * updateHeight packs the dialog, then sizes it to the layout's preferred height and to at least
 * the minimum width in fWidth, which starts as the dialog's width at construction.
 */
package com.mathworks.toolbox.slproject.project.GUI.util;

import com.mathworks.mwswing.MJDialog;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class DialogManager {
    private final MJDialog fDialog;
    private final Component fParent;
    /**
     * Volatile so that a width set on one thread is seen by updateHeight on another; it is only a
     * floor, e.g. width 400 with preferred 350 gives 400, and with preferred 500 gives 500.
     */
    private volatile int fWidth;
    
    private final AtomicReference<Runnable> fCloseAction = new AtomicReference<Runnable>();
    private final Map<String, Runnable> fCustomActions = new ConcurrentHashMap<String, Runnable>();
    
    public DialogManager(final MJDialog dialog, final Component parent) {
        fDialog = dialog;
        fWidth = dialog.getSize().width;
        fParent = parent;
        // Until setCloseAction replaces it, close() hides and disposes the dialog;
        // restoreDefaultCloseAction puts this behaviour back.
        fCloseAction.set(getDefaultCloseAction());
    }
    
    public void setMinimumWidth(final int width) {
        fWidth = width;
    }
    
    public void close() {
        fCloseAction.get().run();
    }
    
    public void updateHeight() {
        fDialog.pack();
        
        // The width never drops below the minimum width; the height always follows the layout.
        final Dimension preferredSize = fDialog.getLayout().preferredLayoutSize(fDialog);
        fDialog.setSize(Math.max(fWidth, preferredSize.width), preferredSize.height);
    }
    
    /**
     * Centring uses the size from the first pass, and the second pass sizes the dialog again after
     * it has moved.
     */
    public void updateHeightAndRecenter() {
        updateHeight();
        center();
        updateHeight();
    }
    
    public void center() {
        fDialog.setLocationRelativeTo(ProjectRootComponentFinder.locateParent(fParent));
    }
    
    public void makeResizable(final boolean shouldBeResizable) {
        fDialog.setResizable(shouldBeResizable);
    }
    
    /**
     * The returned runnable shows the dialog only when it runs, so the caller chooses when, and on
     * which thread, that happens.
     */
    public Runnable getMakeVisibleAction() {
        return new Runnable() {
            public void run() {
                fDialog.setVisible(true);
            }
        };
    }
    
    public void restoreDefaultCloseAction() {
        setCloseAction(getDefaultCloseAction());
    }
    
    private Runnable getDefaultCloseAction() {
        return new Runnable() {
            public void run() {
                defaultClose();
            }
        };
    }
    
    public void defaultClose() {
        fDialog.setVisible(false);
        fDialog.dispose();
    }
    
    public void setCloseAction(final Runnable closeAction) {
        fCloseAction.set(closeAction);
    }
    
    public void registerCustomAction(final String actionName, final Runnable action) {
        fCustomActions.put(actionName, action);
    }
    
    /**
     * The action registered under the name, as a button runs it: it looks the name up when it runs.
     */
    public Runnable getCustomAction(final String actionName) {
        return new Runnable() {
            public void run() {
                runCustomAction(actionName);
            }
        };
    }

    public void runCustomAction(final String actionName) {
        // The name must have been registered with registerCustomAction before this runs, because
        // the map lookup happens only now.
        fCustomActions.get(actionName).run();
    }
    
    public void setModalityType(final Dialog.ModalityType modalityType) {
        fDialog.setModalityType(modalityType);
        
        // Hide and re-show the dialog so that the modality-type change takes effect.
        fDialog.hide();
        fDialog.show();
    }
    
    public void setTitle(final String title) {
        fDialog.setTitle(title);
    }
}
