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
    private final KeySequenceDispatcher fSequenceDispatcher = KeySequenceDispatcher.getInstance();
    private Component fPressedComponent;
    private boolean fCtrlShift0PressReceived;

    /**
     * Alt (18) on a component outside any JRootPane is swallowed; Alt inside Swing windows passes
     * on.
     */
    private static boolean handleNonSwingAltKey(KeyEvent event)
    {
        boolean handled = false;
        if (event.getKeyCode() == 18 && event.getComponent() != null)
        {
            JRootPane rootPane = SwingUtilities.getRootPane(event.getComponent());
            handled = rootPane == null;
        }

        return handled;
    }

    /**
     * On Vista and later, a Ctrl+Shift+0 release (402) that arrives with no recorded press is
     * replaced by a synthesized press (401) with the same fields. A matched press and release
     * clears the flag and passes unchanged.
     */
    private KeyEvent handleWindowsVistaKeyPressedBug(KeyEvent event)
    {
        if (PlatformInfo.isWindowsVistaAndAbove() && event.getKeyCode() == 48 && (event.getModifiers() & 1) == 1 && (event.getModifiers() & 2) == 2)
            if (event.getID() == 401)
                fCtrlShift0PressReceived = true;
            else if (event.getID() == 402)
                if (!fCtrlShift0PressReceived)
                    event = new KeyEvent(event.getComponent(), 401, event.getWhen(), event.getModifiers(), event.getKeyCode(), event.getKeyChar());
                else
                    fCtrlShift0PressReceived = false;

        return event;
    }

    /**
     * Shift+F10 (121) opens the context menu on press, and the context-menu key (525) opens it on
     * release. Every event of either key is consumed and reported handled. The Shift test ignores
     * other modifiers, so Ctrl+Shift+F10 matches too.
     */
    private static boolean handleWindowsContextMenu(KeyEvent event)
    {
        if (PlatformInfo.isWindows())
            if (event.getKeyCode() == 121 && (event.getModifiers() & 1) == 1)
            {
                if (event.getID() == 401 && event.getComponent() != null)
                    MJUtilities.triggerContextMenu(event.getComponent(), event.getComponent(), event.getWhen());

                event.consume();
                return true;
            }
            else if (event.getKeyCode() == 525)
            {
                if (event.getID() == 402 && event.getComponent() != null)
                    MJUtilities.triggerContextMenu(event.getComponent(), event.getComponent(), event.getWhen());

                event.consume();
                return true;
            }
        return false;
    }

    /**
     * On Linux, this records a press delivered to a JRootPane and drops a following key-typed
     * event (400) aimed at any other component. A dropped event leaves the record in place; any
     * other non-press event clears it.
     */
    private boolean handleLinuxMenuMnemonicBug(KeyEvent event)
    {
        if (PlatformInfo.isLinux())
            if (event.getID() == 401)
            {
                if (event.getComponent() instanceof JRootPane)
                    fPressedComponent = event.getComponent();
            }
            else
            {
                if (event.getID() == 400 && fPressedComponent != null && !fPressedComponent.equals(event.getComponent()))
                    return true;

                fPressedComponent = null;
            }
        return false;
    }

    /**
     * Applies to Ctrl plus a non-modifier key. On Windows a ControlKeyInterceptor sees every such
     * event without consuming it. Then, for presses only, the first ancestor that is a
     * ControlKeyOverride, wants the key and has an enabled action in its
     * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map runs that action directly. An override that declines
     * lets the walk continue outward.
     */
    private static boolean handleControlKey(KeyEvent event)
    {
        if ((event.getModifiers() & 2) != 0 && !MJUtilities.isModifierOnly(event.getKeyCode()))
        {
            if (PlatformInfo.isWindows() && event.getComponent() instanceof ControlKeyInterceptor)
            {
                ControlKeyInterceptor interceptor = (ControlKeyInterceptor)event.getComponent();
                interceptor.processControlKey(event);
            }

            if (event.getComponent() instanceof JComponent && event.getID() == 401)
            {
                for(Component component = event.getComponent(); component != null; component = component.getParent())
                    if (component instanceof ControlKeyOverride && component instanceof JComponent)
                    {
                        KeyStroke keyStroke = KeyStroke.getKeyStroke(event.getKeyCode(), event.getModifiers());
                        if (((ControlKeyOverride)component).wantKey(keyStroke, event.getComponent()))
                        {
                            Object actionKey = ((JComponent)component).getInputMap(1).get(keyStroke);
                            if (actionKey != null)
                            {
                                Action action = ((JComponent)component).getActionMap().get(actionKey);
                                if (action != null && action.isEnabled())
                                {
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
     * Logs only unconsumed presses that carry a modifier other than Shift, or F1 to F12 (112 to
     * 123). The search tries the component's WHEN_FOCUSED map (0), then each ancestor's
     * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map (1), plus WHEN_IN_FOCUSED_WINDOW (2) at root panes.
     * Only the first hit is logged, and nothing is consumed.
     */
    private static void logShortcut(KeyEvent event)
    {
        if (event.getID() == 401 && !event.isConsumed() && ((event.getModifiers() & ~1) != 0 && !MJUtilities.isModifierOnly(event.getKeyCode()) || event.getKeyCode() >= 112 && event.getKeyCode() <= 123))
        {
            Component component = event.getComponent();
            KeyStroke keyStroke = KeyStroke.getKeyStroke(event.getKeyCode(), event.getModifiers());
            if (component instanceof JComponent && logShortcut((JComponent)component, keyStroke, 0))
                return;

            while(component != null)
            {
                if (component instanceof JComponent && logShortcut((JComponent)component, keyStroke, 1))
                    return;

                if (component instanceof JRootPane && logShortcut((JComponent)component, keyStroke, 2))
                    return;

                component = component.getParent();
            }
        }

    }

    private static boolean logShortcut(JComponent component, KeyStroke keyStroke, int condition)
    {
        boolean logged = false;
        Object actionKey = component.getInputMap(condition).get(keyStroke);
        // Only String action keys bound to an enabled action are logged.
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
     * Order matters. Each earlier handler can end dispatch. The Vista substitution runs just
     * before the sequence dispatcher so that dispatcher sees the synthesized press. Logging runs
     * only for events nothing claimed.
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
