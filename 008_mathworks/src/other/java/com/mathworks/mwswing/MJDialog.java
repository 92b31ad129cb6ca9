/*
 * Extends JDialog so that each dialog follows its activation state, moves early keystrokes to a
 * chosen focus target, closes on Escape by default and can be shown modally from the MATLAB thread
 * without blocking that thread's event processing. A private WindowTracker listener responds to
 * open, close, activate and deactivate events. It removes the KeyCatcher that
 * catchPrematureKeyEvents installs, and on the Mac it replays focus lost and focus gained events.
 * If the parent is an MJDialogParent, the dialog attaches itself to that frame, keeps the frame's
 * title in sync and hides the frame on dispose. The addNotify and removeNotify overrides register
 * the window and turn native dialog events on and off.
 */
package com.mathworks.mwswing;

import com.mathworks.mwswing.window.MJFullWindowRegistry;
import com.mathworks.util.FactoryUtils;
import com.mathworks.util.HWndProvider;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

public class MJDialog extends JDialog implements HWndProvider
{
    /**
     * Set to true on activation and false on deactivation by WindowTracker, and returned by
     * isActive in place of the inherited check.
     */
    private boolean fActive;
    /**
     * Keeps native dialog events from being enabled twice while a peer exists; removeNotify clears
     * it so the next addNotify can enable them again.
     */
    private boolean fNativeEventsEnabled;
    private boolean fHasPeer;
    private Component fFocusTarget;
    /**
     * The component that currently holds fKeyCatcher, or null when none does; KeyCatcher forwards
     * events only while this is non-null.
     */
    private Component fPrevFocusOwner;
    private KeyCatcher fKeyCatcher;
    private Action fEscapeAction;
    /**
     * Set only on the Mac, when the dialog deactivates; on the next activation it gets a synthetic
     * focus gained event and is then cleared.
     */
    private Component fSaveFocusOwner;

    public MJDialog()
    {
        this((Frame)null, (String)null);
    }

    public MJDialog(Frame frame)
    {
        this(frame, (String)null);
    }

    public MJDialog(Frame frame, boolean b)
    {
        this(frame, null, b);
    }

    public MJDialog(Frame owner, String title)
    {
        super(owner, title);
        init();
    }

    public MJDialog(Frame owner, String title, boolean b)
    {
        super(owner, title, b);
        init();
    }

    public MJDialog(Frame owner,
                    String title,
                    boolean b,
                    GraphicsConfiguration gc)
    {
        super(owner, title, b, gc);
        init();
    }

    public MJDialog(Dialog owner)
    {
        this(owner, (String)null);
    }

    public MJDialog(Dialog owner, boolean b)
    {
        this(owner, null, b);
    }

    public MJDialog(Dialog owner, String title)
    {
        super(owner, title);
        init();
    }

    public MJDialog(Dialog owner, String title, boolean b)
    {
        super(owner, title, b);
        init();
    }

    public MJDialog(Dialog owner, String title, boolean b, GraphicsConfiguration gc)
    {
        super(owner, title, b, gc);
        init();
    }

    //
    // Window constructors
    //
    public MJDialog(Window owner)
    {
        this(owner, (String)null);
    }

    public MJDialog(Window owner, ModalityType modal)
    {
        this(owner, null, modal);
    }

    public MJDialog(Window owner, String title)
    {
        super(owner, title);
        init();
    }
    public MJDialog(Window owner, String title, ModalityType modal)
    {
        super(owner, title, modal);
        init();
    }
    public MJDialog(Window owner, String title, ModalityType modal,
                    GraphicsConfiguration gc)
    {
        super(owner, title, modal, gc);
        init();
    }


    /**
     * When the component's window is a minimized Frame, the dialog is centered on the screen
     * instead of being placed next to the hidden frame.
     */
    public void setLocationRelativeTo(final Component c)
    {
        final Window window = WindowUtils.getWindowForComponent(c);
        if(window instanceof Frame)
        {
            final Frame frame = (Frame)window;
            // Tests the ICONIFIED bit so that combined states such as iconified and maximized also
            // count as minimized.
            if((frame.getExtendedState() & Frame.ICONIFIED) != 0)
            {
                super.setLocationRelativeTo(null);
                return;
            }

        }
        super.setLocationRelativeTo(c);
    }

    /**
     * Every constructor ends here, so all dialogs get the window tracker, the parent attachment
     * and Escape closing enabled by default.
     */
    private void init()
    {
        if (MouseWheelRedirector.isEnabled()) {
            getRootPane().addMouseWheelListener(new MouseWheelListener() {
                public void mouseWheelMoved(MouseWheelEvent e) {
                }
            });
        }

        addWindowListener(new WindowTracker());
        // An MJDialogParent then mirrors this dialog's visibility and takes its icon from the
        // dialog's owner.
        if (getParent() instanceof MJDialogParent) {
            ((MJDialogParent) getParent()).attachDialog(this);
        }
        setCloseOnEscapeEnabled(true);
    }

    public void setFocusTarget(Component fc)
    {
        fFocusTarget = fc;
    }

    /**
     * Installs a listener on the given component that redirects its key
     * events to the focus target until the dialog opens, closes or changes
     * activation.
     */
    public void catchPrematureKeyEvents(Component c)
    {
        // Only one component holds the catcher at a time, so the listener is removed from the
        // previous component before it is moved.
        if (fPrevFocusOwner != null) {
            fPrevFocusOwner.removeKeyListener(fKeyCatcher);
        }
        fPrevFocusOwner = c;
        if (fPrevFocusOwner == null) {
            return;
        }
        // One KeyCatcher instance is created lazily and reused on every call.
        if (fKeyCatcher == null) {
            fKeyCatcher = new KeyCatcher();
        }
        // The listener stays until the next call here or until removeKeyCatcher runs, which
        // happens when the dialog opens, closes, activates or deactivates.
        fPrevFocusOwner.addKeyListener(fKeyCatcher);
    }

    public boolean isActive()
    {
        return fActive;
    }

    public long getHWnd()
    {
        return NativeJava.getHWnd(this);
    }

    /**
     * Calls JDialog's getTitle through super, which skips any getTitle override in this class's
     * subclasses.
     */
    public String getSpecifiedTitle()
    {
        return super.getTitle();
    }

    public void setTitle(String title)
    {
        super.setTitle(title);

        // Keep the internal parent's title in sync with the dialog's title.
        if (getParent() instanceof MJDialogParent) {
            ((Frame) getParent()).setTitle(title);
        }
    }

    public void setCloseOnEscapeEnabled(boolean b)
    {
        // The escape action is created only when closing is first enabled; disabling before that
        // leaves it null, and isCloseOnEscapeEnabled then reports false.
        if (b && fEscapeAction == null) {
            fEscapeAction = new MJWindow.EscapeAction();
            ((MJWindow.EscapeAction) fEscapeAction).attachTo(this);
        }
        if (fEscapeAction != null) {
            fEscapeAction.setEnabled(b);
        }
    }

    public boolean isCloseOnEscapeEnabled()
    {
        return fEscapeAction != null && fEscapeAction.isEnabled();
    }

    public void addNotify()
    {
        super.addNotify();
        MJFullWindowRegistry.register(this);
        // Native dialog event notifications are only enabled for modal dialogs.
        if (!fNativeEventsEnabled && isModal()) {
            NativeJava.enableNativeDialogEvents(this, getHWnd());
            fNativeEventsEnabled = true;
        }
        fHasPeer = true;

        // On the Mac, modal dialogs switch tooltips to lightweight popups.
        if(isModal() && PlatformInfo.isMacintosh()){
            ToolTipManager.sharedInstance().setLightWeightPopupEnabled(true);
        }
    }

    public void removeNotify()
    {
        MJFullWindowRegistry.unregister(this);
        if (fNativeEventsEnabled) {
            MJWindow.disableNativeEvents(this);
            fNativeEventsEnabled = false;
        }
        fHasPeer = false;
        super.removeNotify();

        // On the Mac, restore heavyweight tooltip popups once a modal dialog loses its peer.
        if(isModal() && PlatformInfo.isMacintosh()){
            ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
        }
    }

    public void show()
    {
        // A modal setVisible blocks until the dialog closes, so on the MATLAB thread the show is
        // moved to the event queue while this thread keeps processing its own pending events.
        if (isModal() && FactoryUtils.isMatlabThread()) {
            invokeAndWaitWithDispatch(new DoShow());
        }
        else {
            super.show();
        }
    }

    /**
     * Shows the dialog on the event dispatch thread and marks itself done when setVisible returns,
     * which for a modal dialog means after it closes.
     */
    private class DoShow implements Runnable
    {
        /**
         * Volatile because the flag is written on the event thread and polled by the waiting
         * MATLAB thread.
         */
        private volatile boolean fDone = false;

        public boolean isDone()
        {
            return fDone;
        }

        public void run()
        {
            try {
                MJDialog.super.setVisible(true);
            }
            finally {
                // Set in finally so the polling loop ends even if setVisible throws.
                fDone = true;
            }
        }
    }

    public void hide()
    {
        // Clearing the saved owner keeps a later activation from sending a focus gained event to a
        // component from the previous showing.
        fSaveFocusOwner = null;
        super.hide();
    }

    public void setNonBlockingVisible(boolean visible)
    {
        if (visible) {
            // Showing is deferred to the event queue, so the caller returns at once even for a
            // modal dialog; hiding at 314 runs right away.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    MJDialog.this.setVisible(true);
                }
            });
        }
        else {
            setVisible(false);
        }
    }

    public void dispose()
    {
        // Also hides the MJDialogParent frame, so it does not stay shown after its dialog is gone.
        if (getParent() instanceof MJDialogParent && getParent().isVisible()) {
            getParent().setVisible(false);
        }

        fSaveFocusOwner = null;
        try {
            super.dispose();
        }
        catch (IllegalStateException ignored) {
            // An IllegalStateException from dispose() is ignored.
        }
    }

    private class WindowTracker extends WindowAdapter
    {
        public void windowOpened(WindowEvent e)
        {
            if (fFocusTarget != null) {
                fFocusTarget.requestFocus();
            }
            removeKeyCatcher();
        }

        public void windowClosed(WindowEvent evt)
        {
            removeKeyCatcher();
        }

        public void windowActivated(WindowEvent evt)
        {
            fActive = true;
            removeKeyCatcher();
            if (fSaveFocusOwner != null) {
                fSaveFocusOwner.dispatchEvent(new FocusEvent(fSaveFocusOwner,
                                                             FocusEvent.FOCUS_GAINED,
                                                             true));
                fSaveFocusOwner = null;
            }
        }

        public void windowDeactivated(WindowEvent evt)
        {
            fActive = false;
            removeKeyCatcher();
            if (PlatformInfo.isMacintosh()) {
                // The most recent focus owner is saved and sent a permanent focus lost event, and
                // windowActivated later pairs it with a focus gained event.
                fSaveFocusOwner = getMostRecentFocusOwner();
                if (fSaveFocusOwner != null) {
                    fSaveFocusOwner.dispatchEvent(new FocusEvent(fSaveFocusOwner,
                                                                 FocusEvent.FOCUS_LOST,
                                                                 false));
                }
            }
        }

        /**
         * Removes the catcher from the stored component and clears it, so later calls and catcher
         * events find no component.
         */
        private void removeKeyCatcher()
        {
            if (fPrevFocusOwner != null) {
                fPrevFocusOwner.removeKeyListener(fKeyCatcher);
                fPrevFocusOwner = null;
            }
        }
    }

    /**
     * Redispatch all key events to our focus target.
     */
    private class KeyCatcher implements KeyListener
    {
        public void keyPressed(KeyEvent evt)
        {
            redispatch(evt);
        }

        public void keyReleased(KeyEvent evt)
        {
            redispatch(evt);
        }

        public void keyTyped(KeyEvent evt)
        {
            redispatch(evt);
        }

        private void redispatch(KeyEvent evt)
        {
            // Once the catcher has been removed, key events still in the queue are no longer
            // redirected or consumed.
            if (fPrevFocusOwner != null) {
                if (fFocusTarget != null) {
                    fFocusTarget.dispatchEvent(evt);
                }
                // The event is consumed even when there is no focus target, so the original
                // component does not act on it.
                evt.consume();
            }
        }
    }

    private void invokeAndWaitWithDispatch(DoShow doShow)
    {
        assert FactoryUtils.isMatlabThread();
        // Posts the show to the event queue instead of using invokeAndWait, which would block this
        // thread.
        EventQueue.invokeLater(doShow);
        // Polls every 10 ms and runs the MATLAB thread's pending events between checks until
        // DoShow finishes; an interrupt only cuts one sleep short.
        while (!doShow.isDone()) {
            FactoryUtils.processPendingEvents();
            try {
                Thread.sleep(10);
            }
            catch (InterruptedException ignored) {
            }
        }
    }
}
