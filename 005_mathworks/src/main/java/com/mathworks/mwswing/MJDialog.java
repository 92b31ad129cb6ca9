/*
 * A JDialog that always has an owner (a fresh MJFrame stands in for a null Frame), keeps the
 * caller's title apart from the title given to the superclass, and optionally clamps its size
 * between stored minimum and maximum sizes. Constructors run init, which wires the window tracker,
 * escape action and, for modal dialogs, a MatlabWindowBlocker. addNotify and removeNotify pair
 * registry, native-event and blocker calls, with fNativeEventsEnabled and fHasPeer keeping each
 * pair balanced. A modal dialog shown, hidden or disposed from the thread named "main" does that
 * work through SynchronousInvokeUtility. catchPrematureKeyEvents, KeyCatcher and WindowTracker
 * share fPrevFocusOwner, so keys typed into the owner before opening reach fFocusTarget.
 */
package com.mathworks.mwswing;

import com.mathworks.mwswing.window.MJFullWindowRegistry;
import com.mathworks.util.HWndProvider;
import com.mathworks.util.MatlabWindowBlocker;
import com.mathworks.util.NativeEvent;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class MJDialog extends JDialog implements HWndProvider {
    private String fTitle;
    private boolean fHasUniqueTitle;
    private long hWnd;
    private MatlabWindowBlocker fBlocker;
    private boolean fActive;
    protected boolean fNativeEventsEnabled;
    private boolean fHasPeer;
    private Component fFocusTarget;
    private Component fPrevFocusOwner;
    private KeyCatcher fKeyCatcher;
    private Action fEscapeAction;
    private Component fSaveFocusOwner;
    private ComponentListener fSizeListener;
    private Dimension fMinimumSize;
    private Dimension fMaximumSize;
    private static boolean sDefaultIconSet;

    public MJDialog() {
        this((Frame) null);
    }

    public MJDialog(final Frame owner) {
        this(owner, (String) null);
    }

    public MJDialog(final Frame owner, final boolean modal) {
        this(owner, (String) null, modal);
    }

    public MJDialog(final Frame owner, final String title) {
        // A null owner is replaced by a new MJFrame, so this constructor never passes a null Frame
        // to JDialog.
        super((owner == null) ? new MJFrame() : owner, MJWindow.uniqueTitle(title));
        fTitle = title;
        // Compares references: true only when uniqueTitle returned a different String object than
        // the one given. setTitle then keeps the caller's title out of the superclass title.
        fHasUniqueTitle = (title != MJWindow.uniqueTitle(title)); // NOPMD
        init();
    }

    public MJDialog(final Frame owner, final String title, final boolean modal) {
        super((owner == null) ? new MJFrame() : owner, MJWindow.uniqueTitle(title), modal);
        fTitle = title;
        fHasUniqueTitle = (title != MJWindow.uniqueTitle(title)); // NOPMD
        init();
    }

    public MJDialog(final Dialog owner) {
        this(owner, (String) null);
    }

    public MJDialog(final Dialog owner, final boolean modal) {
        this(owner, (String) null, modal);
    }

    public MJDialog(final Dialog owner, final String title) {
        super(owner, MJWindow.uniqueTitle(title));
        fTitle = title;
        fHasUniqueTitle = (title != MJWindow.uniqueTitle(title)); // NOPMD
        init();
    }

    public MJDialog(final Dialog owner, final String title, final boolean modal) {
        super(owner, MJWindow.uniqueTitle(title), modal);
        fTitle = title;
        fHasUniqueTitle = (title != MJWindow.uniqueTitle(title)); // NOPMD
        init();
    }

    public MJDialog(final java.awt.Window owner, final String title) {
        this(owner, title, Dialog.ModalityType.MODELESS);
    }

    public MJDialog(final java.awt.Window owner, final String title, final Dialog.ModalityType modality) {
        super(owner, MJWindow.uniqueTitle(title), modality);
        fTitle = title;
        fHasUniqueTitle = (title != MJWindow.uniqueTitle(title)); // NOPMD
        init();
    }

    /**
     * Stores the bound instead of passing it to the superclass; null clears it, and getMinimumSize
     * returns this stored value, possibly null.
     */
    public void setMinimumSize(final Dimension size) {
        fMinimumSize = size;
        updateSizeListener();
    }

    public Dimension getMinimumSize() {
        return fMinimumSize;
    }

    public void setMaximumSize(final Dimension size) {
        fMaximumSize = size;
        updateSizeListener();
    }

    public Dimension getMaximumSize() {
        return fMaximumSize;
    }

    /**
     * The listener is removed only when both bounds are null and created only once. A bound
     * changed while the listener already exists is applied on the next resize, not at once.
     */
    private void updateSizeListener() {
        if ((fMinimumSize == null) && (fMaximumSize == null) && (fSizeListener != null)) {
            removeComponentListener(fSizeListener);
            fSizeListener = null;
        } else if (fSizeListener == null) {
            fSizeListener = new ComponentAdapter() {
                @Override
                public void componentResized(final ComponentEvent e) {
                    enforceSizeConstraints();
                }
            };
            addComponentListener(fSizeListener);
            // Applies the bounds to the current size as soon as the first bound is set, without
            // waiting for a resize.
            enforceSizeConstraints();
        }
    }

    private void enforceSizeConstraints() {
        MJUtilities.bound(this, fMinimumSize, fMaximumSize);
    }

    protected void init() {
        // Static flag: the shared option-pane root frame gets the MATLAB icon only for the first
        // dialog created.
        if (!sDefaultIconSet) {
            JOptionPane.getRootFrame().setIconImage(MJFrame.getMatlabIcon().getImage());
            sDefaultIconSet = true;
        }

        if (MouseWheelRedirector.isEnabled()) {
            // A wheel listener that does nothing makes the root pane the receiver of wheel events
            // no inner component handles, so they end there.
            getRootPane().addMouseWheelListener(new MouseWheelListener() {
                public void mouseWheelMoved(final MouseWheelEvent e) {
                    /* Ignore event */
                }
            });
        }

        addWindowListener(new WindowTracker());
        if (getParent() instanceof MJDialogParent) {
            ((MJDialogParent) getParent()).attachDialog(this);
        }

        // Modality is read once, at construction; a blocker exists only if the dialog was modal
        // then.
        if (isModal()) {
            fBlocker = new MatlabWindowBlocker();
        }

        setCloseOnEscapeEnabled(true);
    }

    public void setFocusTarget(final Component target) {
        fFocusTarget = target;
    }

    /**
     * Keys sent to owner before the dialog opens are forwarded to fFocusTarget. The listener is
     * removed on the next call here, or on open, close, activation or deactivation.
     */
    public void catchPrematureKeyEvents(final Component owner) {
        // Detaching from the previous owner first means at most one owner holds the catcher; a
        // null owner just clears it.
        if (fPrevFocusOwner != null) {
            fPrevFocusOwner.removeKeyListener(fKeyCatcher);
        }
        fPrevFocusOwner = owner;
        if (owner == null) {
            return;
        }
        if (fKeyCatcher == null) {
            fKeyCatcher = new KeyCatcher();
        }
        fPrevFocusOwner.addKeyListener(fKeyCatcher);
    }

    public boolean isActive() {
        return fActive;
    }

    public long getHWnd() {
        return hWnd;
    }

    public String getSpecifiedTitle() {
        return fTitle;
    }

    @Override
    public void setTitle(final String title) {
        fTitle = title;
        if (!fHasUniqueTitle) {
            super.setTitle(title);
        }
        if (getParent() instanceof MJDialogParent) {
            ((MJDialogParent) getParent()).setTitle(title);
        }
    }

    public void setCloseOnEscapeEnabled(final boolean onEscape) {
        if (onEscape && (fEscapeAction == null)) {
            fEscapeAction = new MJWindow.EscapeAction();
            ((MJWindow.EscapeAction) fEscapeAction).attachTo(this);
        }
        if (fEscapeAction != null) {
            fEscapeAction.setEnabled(onEscape);
        }
    }

    public boolean isCloseOnEscapeEnabled() {
        return ((fEscapeAction != null) && fEscapeAction.isEnabled());
    }

    /**
     * Overridden to register dialogs and handle native events.
     */
    @Override
    public void addNotify() {
        super.addNotify();

        MJFullWindowRegistry.register(this);
        // On Windows with the native library, the native handle is read and the unique-title flag
        // cleared, so setTitle now gives the window the caller's own title. Elsewhere hWnd stays
        // 0, and that 0 is what a modal dialog passes to enableNativeDialogEvents.
        if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows()) {
            hWnd = NativeJava.getHWnd(this);
            fHasUniqueTitle = false;
            setTitle(fTitle);
        }
        // The flag stops a second addNotify from enabling native events twice; removeNotify resets
        // it.
        if (!fNativeEventsEnabled) {
            if (isModal()) {
                NativeJava.enableNativeDialogEvents(this, hWnd);
            } else {
                MJWindow.enableNativeEvents(this);
            }
            fNativeEventsEnabled = true;
        }
        // Set after the blocker is told the dialog was shown, so removeNotify reports a hide only
        // after a matching show.
        fHasPeer = true;

        if (fBlocker != null) {
            fBlocker.componentShown(null);
        }
    }

    @Override
    public void removeNotify() {
        MJFullWindowRegistry.unregister(this);
        if (fNativeEventsEnabled) {
            MJWindow.disableNativeEvents(this);
            fNativeEventsEnabled = false;
        }
        if ((fBlocker != null) && fHasPeer) {
            fBlocker.componentHidden(null);
        }
        fHasPeer = false;
        super.removeNotify();
    }

    @Override
    protected void processEvent(final AWTEvent ev) {
        // Casting through Object lets the instanceof test compile whatever the declared relation
        // between the two types; native events go to MJWindow and skip normal AWT dispatch.
        if ((Object) ev instanceof NativeEvent) {
            MJWindow.processNativeEvent(this, (NativeEvent) (Object) ev);
        } else {
            super.processEvent(ev);
        }
    }

    private boolean isMainThread() {
        // Only the thread named exactly "main" counts; any other non-event thread takes the direct
        // path.
        return Thread.currentThread().getName().equals("main"); //$NON-NLS-1$
    }

    @Override
    public void show() {
        // For a modal dialog on the main thread the show runs as a synchronous event; if an
        // interrupt is pending afterwards, the half-shown dialog is hidden again.
        if (isModal() && isMainThread()) {
            /*
             * Show the window on the event thread...
             */
            DoShow doShow = new DoShow();
            SynchronousInvokeUtility.SynchronousEvent componentEvent = new SynchronousInvokeUtility.SynchronousEventAdapter(
                    doShow);
            SynchronousInvokeUtility.queueSynchronousEvent(componentEvent);

            /*
             * If the show was interrupted before it complete, hide the window to ensure
             * that it doesn't get into a bad state...
             */
            if (componentEvent.isInterruptPending()) {
                /* Hide the window without invoking hide() */
                setVisible(false);
            }
        } else {
            superShow();
        }
    }

    protected void superShow() {
        super.show();
        // Runs after every show, directly or through DoShow, so the application is brought forward
        // on the Mac.
        MJUtilities.macActivateIgnoringOtherApps();
    }

    private class DoShow implements Runnable {
        private boolean fDone = false;

        public boolean isDone() {
            return fDone;
        }

        public void run() {
            try {
                superShow();
            } finally {
                // Set in finally, so fDone is true even when showing throws.
                fDone = true;
            }
        }
    }

    @Override
    public void hide() {
        // Cleared first so a later activation does not restore focus to a component from before
        // the hide.
        fSaveFocusOwner = null;
        if (isModal() && isMainThread()) {
            DoHide doHide = new DoHide();
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(
                    doHide));
        } else {
            superHide();
        }
    }

    protected void superHide() {
        super.hide();
    }

    private class DoHide implements Runnable {
        private boolean fDone = false;

        public boolean isDone() {
            return fDone;
        }

        public void run() {
            try {
                superHide();
            } finally {
                fDone = true;
            }
        }
    }

    /**
     * Shows the dialog later on the event thread so the caller is not blocked;
     * hides it right away.
     *
     * @param b true to show the dialog, false to hide it
     */
    public void setNonBlockingVisible(final boolean b) {
        // Showing is queued with invokeLater, so a caller passing true returns before the dialog
        // appears, even if it is modal; false hides it at once.
        if (b) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setVisible(true);
                }
            });
        } else {
            setVisible(false);
        }
    }

    @Override
    public void dispose() {
        if (isModal() && isMainThread()) {
            /*
             * Dispose the window on the event thread...
             */
            DoDispose doDispose = new DoDispose();
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(
                    doDispose));
        } else {
            superDispose();
        }
    }

    protected void superDispose() {
        // A visible MJDialogParent parent is hidden before the dialog itself is disposed.
        if (getParent() instanceof MJDialogParent) {
            if (getParent().isVisible()) {
                getParent().setVisible(false);
            }
        }
        fSaveFocusOwner = null;
        super.dispose();
    }

    private class DoDispose implements Runnable {
        private boolean fDone = false;

        public boolean isDone() {
            return fDone;
        }

        public void run() {
            try {
                superDispose();
            } finally {
                fDone = true;
            }
        }
    }

    /**
     * Every window event handled here ends premature key catching, so forwarding stops once the
     * dialog opens, closes, activates or deactivates.
     */
    private class WindowTracker extends WindowAdapter {
        public void windowOpened(final WindowEvent e) {
            if (fFocusTarget != null) {
                // Focus is requested before the catcher is removed, so the target is set before
                // the caught keys stop being forwarded.
                fFocusTarget.requestFocus();
            }
            removeKeyCatcher();
        }

        public void windowClosed(final WindowEvent e) {
            removeKeyCatcher();
        }

        public void windowActivated(final WindowEvent e) {
            fActive = true;
            removeKeyCatcher();

            // Give focus back to the component saved on deactivation
            if (fSaveFocusOwner != null) {
                // Sends the saved owner a temporary FOCUS_GAINED to match the FOCUS_LOST sent on
                // Mac deactivation, then forgets it so it is used once.
                fSaveFocusOwner.dispatchEvent(new FocusEvent(fSaveFocusOwner, FocusEvent.FOCUS_GAINED, true));
                fSaveFocusOwner = null;
            }
        }

        public void windowDeactivated(final WindowEvent e) {
            fActive = false;
            removeKeyCatcher();

            // On the Mac, remember the focus owner and send it a focus-lost event
            if (PlatformInfo.isMacintosh()) {
                // Only on the Mac is the focus owner saved and sent a permanent FOCUS_LOST; other
                // platforms leave fSaveFocusOwner alone here.
                fSaveFocusOwner = getMostRecentFocusOwner();
                if (fSaveFocusOwner != null) {
                    fSaveFocusOwner.dispatchEvent(new FocusEvent(fSaveFocusOwner, FocusEvent.FOCUS_LOST, false));
                }
            }
        }

        private void removeKeyCatcher() {
            if (fPrevFocusOwner != null) {
                fPrevFocusOwner.removeKeyListener(fKeyCatcher);
                fPrevFocusOwner = null;
            }
        }
    }

    private class KeyCatcher implements KeyListener {
        public void keyPressed(final KeyEvent e) {
            redispatch(e);
        }

        public void keyReleased(final KeyEvent e) {
            redispatch(e);
        }

        public void keyTyped(final KeyEvent e) {
            redispatch(e);
        }

        private void redispatch(final KeyEvent e) {
            // Keys are swallowed only while a premature owner is attached; they are forwarded when
            // a focus target exists and consumed either way, so the owner's later listeners see
            // them already consumed.
            if (fPrevFocusOwner != null) {
                if (fFocusTarget != null) {
                    fFocusTarget.dispatchEvent(e);
                }
                e.consume();
            }
        }
    }
}
