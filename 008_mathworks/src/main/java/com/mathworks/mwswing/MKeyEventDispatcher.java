/*
 * Runs as a KeyEventDispatcher, so it sees each key event before normal delivery, and returning
 * true ends that event's dispatch. dispatchKeyEvent tries the handlers in a fixed order: Alt
 * outside Swing windows, the Linux mnemonic filter, Ctrl-key overrides, and the Windows
 * context-menu keys. Whatever none of them takes goes through the Vista Ctrl+Shift+0 repair, then
 * to the shared KeySequenceDispatcher, and finally to shortcut logging. The two instance fields
 * carry state from one event to the next, so one instance has to see the key events in the order
 * they arrive.
 */
package com.mathworks.mwswing;

import com.mathworks.mwswing.binding.KeySequenceDispatcher;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.KeyEventDispatcher;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class MKeyEventDispatcher implements KeyEventDispatcher
{
    /**
     * Shared instance. It gets an event only after the four earlier handlers in dispatchKeyEvent
     * have all declined it.
     */
    private final KeySequenceDispatcher fSequenceDispatcher = KeySequenceDispatcher.getInstance();
    /**
     * The root pane that took the last key press on Linux, or null when nothing is recorded.
     */
    private Component fPressedComponent;
    /**
     * Set by a Ctrl+Shift+0 press on Vista and later, and cleared by the release that matches it.
     */
    private boolean fCtrlShift0PressReceived;

    /**
     * Alt on a component outside any JRootPane is swallowed; Alt inside Swing windows passes
     * on.
     */
    private static boolean handleNonSwingAltKey(KeyEvent event)
    {
        boolean handled = false;
        if (event.getKeyCode() == KeyEvent.VK_ALT && event.getComponent() != null)
        {
            JRootPane rootPane = SwingUtilities.getRootPane(event.getComponent());
            handled = rootPane == null;
        }

        return handled;
    }

    /**
     * On Vista and later, a Ctrl+Shift+0 release that arrives with no recorded press is
     * replaced by a synthesized press with the same fields. A matched press and release
     * clears the flag and passes unchanged.
     */
    private KeyEvent handleWindowsVistaKeyPressedBug(KeyEvent event)
    {
        // Only the Shift and Ctrl bits are tested, so Ctrl+Shift+Alt+0 matches as well. Each
        // unbraced else attaches to the nearest if. The synthesized press leaves the flag false,
        // so each unpaired release becomes a press.
        if (PlatformInfo.isWindowsVistaAndAbove() && event.getKeyCode() == KeyEvent.VK_0 && (event.getModifiers() & KeyEvent.SHIFT_MASK) == KeyEvent.SHIFT_MASK && (event.getModifiers() & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK)
            if (event.getID() == KeyEvent.KEY_PRESSED)
                fCtrlShift0PressReceived = true;
            else if (event.getID() == KeyEvent.KEY_RELEASED)
                if (!fCtrlShift0PressReceived)
                    event = new KeyEvent(event.getComponent(), KeyEvent.KEY_PRESSED, event.getWhen(), event.getModifiers(), event.getKeyCode(), event.getKeyChar());
                else
                    fCtrlShift0PressReceived = false;

        return event;
    }

    /**
     * Shift+F10 opens the context menu on press, and the context-menu key opens it on
     * release. Every event of either key is consumed and reported handled. The Shift test ignores
     * other modifiers, so Ctrl+Shift+F10 matches too.
     */
    private static boolean handleWindowsContextMenu(KeyEvent event)
    {
        // The else-if for VK_CONTEXT_MENU belongs to the F10 test, so both branches run only on
        // Windows.
        if (PlatformInfo.isWindows())
            if (event.getKeyCode() == KeyEvent.VK_F10 && (event.getModifiers() & KeyEvent.SHIFT_MASK) == KeyEvent.SHIFT_MASK)
            {
                if (event.getID() == KeyEvent.KEY_PRESSED && event.getComponent() != null)
                    MJUtilities.triggerContextMenu(event.getComponent(), event.getComponent(), event.getWhen());

                // The matching press, release and typed events are all consumed here, so no
                // component ever gets Shift+F10. Only the press opens the menu.
                event.consume();
                return true;
            }
            else if (event.getKeyCode() == KeyEvent.VK_CONTEXT_MENU)
            {
                if (event.getID() == KeyEvent.KEY_RELEASED && event.getComponent() != null)
                    MJUtilities.triggerContextMenu(event.getComponent(), event.getComponent(), event.getWhen());

                event.consume();
                return true;
            }
        return false;
    }

    /**
     * On Linux, this records a press delivered to a JRootPane and drops a following key-typed
     * event aimed at any other component. A dropped event leaves the record in place; any
     * other non-press event clears it.
     */
    private boolean handleLinuxMenuMnemonicBug(KeyEvent event)
    {
        if (PlatformInfo.isLinux())
            if (event.getID() == KeyEvent.KEY_PRESSED)
            {
                if (event.getComponent() instanceof JRootPane)
                    fPressedComponent = event.getComponent();
            }
            else
            {
                // Example: a press on root pane P, then a typed event aimed at text field T, drops
                // the typed event and keeps P recorded. The next release clears P.
                if (event.getID() == KeyEvent.KEY_TYPED && fPressedComponent != null && !fPressedComponent.equals(event.getComponent()))
                    return true;

                fPressedComponent = null;
            }
        return false;
    }

    /**
     * Handles only events that have Ctrl set and a key that is not a pure modifier. On Windows a
     * ControlKeyInterceptor target sees every such event, but that does not end dispatch. For
     * presses, the loop walks from the target up through its parents. At each ControlKeyOverride
     * JComponent that wants the stroke, it runs that component's enabled
     * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT binding directly. It returns true only when an action
     * ran; if a component declines or has no enabled binding, the search goes on outward.
     */
    private static boolean handleControlKey(KeyEvent event)
    {
        if ((event.getModifiers() & KeyEvent.CTRL_MASK) != 0 && !MJUtilities.isModifierOnly(event.getKeyCode()))
        {
            if (PlatformInfo.isWindows() && event.getComponent() instanceof ControlKeyInterceptor)
            {
                ControlKeyInterceptor interceptor = (ControlKeyInterceptor)event.getComponent();
                interceptor.processControlKey(event);
            }

            if (event.getComponent() instanceof JComponent && event.getID() == KeyEvent.KEY_PRESSED)
            {
                for(Component component = event.getComponent(); component != null; component = component.getParent())
                    if (component instanceof ControlKeyOverride && component instanceof JComponent)
                    {
                        // getKeyStroke(int, int) builds a press stroke, so only bindings made for
                        // key presses match here.
                        KeyStroke keyStroke = KeyStroke.getKeyStroke(event.getKeyCode(), event.getModifiers());
                        if (((ControlKeyOverride)component).wantKey(keyStroke, event.getComponent()))
                        {
                            Object actionKey = ((JComponent)component).getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(keyStroke);
                            if (actionKey != null)
                            {
                                Action action = ((JComponent)component).getActionMap().get(actionKey);
                                if (action != null && action.isEnabled())
                                {
                                    // Only String action keys are logged. An action bound under
                                    // any other key type still runs.
                                    if (actionKey instanceof String)
                                        UIEventLogger.logKeyPress((String)actionKey, component, "NONE", keyStroke);

                                    action.actionPerformed(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, actionKey.toString()));
                                    return true;
                                }
                            }
                        }
                    }
            }

            return false;
        }
        else
            return false;
    }

    /**
     * Logs only unconsumed presses that carry a modifier other than Shift, or F1 to F12. The
     * search tries the component's WHEN_FOCUSED map, then each ancestor's
     * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map, plus WHEN_IN_FOCUSED_WINDOW at root panes.
     * Only the first hit is logged, and nothing is consumed.
     */
    private static void logShortcut(KeyEvent event)
    {
        // && binds tighter than ||, so an unconsumed press passes when it is either a non-modifier
        // key with a modifier other than Shift, or F1 to F12 with any modifiers. Example: Shift+A
        // is skipped, Ctrl+A is checked, and plain F5 is checked.
        if (event.getID() == KeyEvent.KEY_PRESSED && !event.isConsumed() && ((event.getModifiers() & ~KeyEvent.SHIFT_MASK) != 0 && !MJUtilities.isModifierOnly(event.getKeyCode()) || event.getKeyCode() >= KeyEvent.VK_F1 && event.getKeyCode() <= KeyEvent.VK_F12))
        {
            Component component = event.getComponent();
            KeyStroke keyStroke = KeyStroke.getKeyStroke(event.getKeyCode(), event.getModifiers());
            // WHEN_FOCUSED is checked on the target alone. The loop below then starts again at the
            // target, so the target's ancestor map is also searched.
            if (component instanceof JComponent && logShortcut((JComponent)component, keyStroke, JComponent.WHEN_FOCUSED))
                return;

            while(component != null)
            {
                if (component instanceof JComponent && logShortcut((JComponent)component, keyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT))
                    return;

                // At a root pane, the window-wide map is checked after that pane's own ancestor
                // map.
                if (component instanceof JRootPane && logShortcut((JComponent)component, keyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW))
                    return;

                component = component.getParent();
            }
        }

    }

    /**
     * Looks the stroke up in the map for the given condition. A non-String action key, a missing
     * action or a disabled action reports false, so the caller keeps searching outward.
     */
    private static boolean logShortcut(JComponent component, KeyStroke keyStroke, int condition)
    {
        boolean logged = false;
        Object actionKey = component.getInputMap(condition).get(keyStroke);
        if (actionKey instanceof String)
        {
            Action action = component.getActionMap().get(actionKey);
            if (action != null && action.isEnabled())
            {
                UIEventLogger.logKeyPress((String)actionKey, component, "NONE", keyStroke);
                logged = true;
            }
        }

        return logged;
    }

    /**
     * A handler that returns true stops this chain, so later handlers, including the Linux record
     * keeper, never see that event. An Alt event swallowed at the start is one such case.
     */
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (handleNonSwingAltKey(event))
            return true;
        else if (this.handleLinuxMenuMnemonicBug(event))
            return true;
        else if (handleControlKey(event))
            return true;
        else if (handleWindowsContextMenu(event))
            return true;
        else
        {
            // The substitute lives only in this local variable. If false is returned, the rest of
            // AWT dispatch goes on with the original release event.
            event = this.handleWindowsVistaKeyPressedBug(event);
            if (this.fSequenceDispatcher.dispatchKeyEvent(event))
                return true;
            else
            {
                logShortcut(event);
                return false;
            }
        }
    }
}
