package com.mathworks.toolstrip.components;

import com.mathworks.desktop.mnemonics.MnemonicsManagerImpl;
import com.mathworks.desktop.mnemonics.MnemonicsManagers;
import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.mwswing.UIEventLogger;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.accessories.TSRobot;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class TSUtil {
    /**
     * Client property marking a component whose processed actions should not dismiss popups.
     */
    public static final String KEEP_POPUPS_OPEN_PROPERTY_KEY = "keep-popups-open";
    
    /**
     * Client property marking a component as being part of a toolstrip.
     */
    public static final String IS_PART_OF_TOOLSTRIP_KEY = "is-part-of-toolstrip";

    // Interface
    
    /**
     * Asked when a button of a toolstrip is clicked from the keyboard.
     */
    public interface KeyTriggerListener {
        /**
         * Callback for a key press
         * @return whether the click should be deferred with focus return suppressed.
         */
        public boolean triggeredByKey();
    }
    
    private TSUtil(){};
    
    /**
     * Marks the component so that popups are not dismissed after its actions are processed.
     * @param component the component to mark
     */
    public static void keyPopupsOpenFollowingAction(JComponent component) {
        component.putClientProperty(TSUtil.KEEP_POPUPS_OPEN_PROPERTY_KEY, true);
    }
    
    /**
     * Called when an action in a Toolstrip is finished and popups can be closed.
     */
    public static void toolstripActionProcessed(Component source) {
        // Mnemonics are cleared for every processed action, before the keep-open check, so even a
        // marked source ends the mnemonic state.
        MnemonicsManagers.get().clear();
        // A source marked to keep popups open leaves all popups in place
        if((source instanceof JComponent) && 
                Boolean.TRUE == ((JComponent)source).getClientProperty(KEEP_POPUPS_OPEN_PROPERTY_KEY)) {
            return;
        }
        
        OverlayManager om = OverlayManagers.get(source);
        if (om != null) {
            // Only single-select popups are removed; other overlays stay open.
            om.removeSingleSelectPopups();
        }
        
    }
    
    /**
     * Asks the toolstrip containing the component to relinquish focus.
     */
    public static void relinquishFocus(Component source) {
        Toolstrip ts = TSRobot.getToolstripFor(source);
        if (ts instanceof DefaultToolstrip) {
            ((DefaultToolstrip)ts).relinquishFocus();
        }
        
    }
    
    /**
     * Fire the button as if it had been clicked, logging it as a key press.
     * 
     * @param button button to be clicked
     * @param key stroke that was used to click the button
     */
    public static void clickButton(final AbstractButton button, final KeyStroke key) {
        // For toggle buttons the logged value is the selection state the click will produce; for
        // other buttons it is null.
        UIEventLogger.logKeyPress(getQualifiedButtonName(button),
                                  button, 
                                  button instanceof TSDropDownButton ? "DROP_DOWN" : "BUTTON",
                                  button instanceof JToggleButton ? !button.isSelected() : null,
                                  new KeyStroke[] {key});
        // When the toolstrip's listener returns true, the click is posted to the event queue and
        // runs after the current event. Otherwise it runs immediately. The cast requires the
        // manager to be a MnemonicsManagerImpl.
        if (fireKeyTriggerListener(button)) {
            // Keep the mnemonics manager from returning focus and click on a later event.
            ((MnemonicsManagerImpl)MnemonicsManagers.get()).suppressFocusReturn();
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    button.doClick();
                }
            });
        } else {
            button.doClick();
        }
    }

    /**
     * With a "nameQualifier" of "Editor" and a name of "Run" this gives "Editor:Run". Without a
     * qualifier the name is returned as is, possibly null.
     */
    public static String getQualifiedButtonName(AbstractButton button) {
        String logName = button.getName();
        String logQualifier = (String)button.getClientProperty("nameQualifier");
        if (logQualifier != null) {
            logName = logQualifier+":"+logName;
        }
        return logName;
    }

    /**
     * Holds at most one listener per toolstrip; adding another replaces it. Entries keep their
     * toolstrip and listener reachable until removed.
     */
    private static Map<Toolstrip, KeyTriggerListener> sKeyTriggerListenerMap = new HashMap<Toolstrip, KeyTriggerListener>();
    public static void addKeyTriggerListener(Toolstrip toolstrip, KeyTriggerListener listener) {
        sKeyTriggerListenerMap.put(toolstrip, listener);
    }
    public static void removeKeyTriggerListener(Toolstrip toolstrip, KeyTriggerListener listener) {
        // Removal happens only if the given listener is the one registered, so a stale remove
        // cannot drop a newer listener.
        if (listener == sKeyTriggerListenerMap.get(toolstrip)) {
            sKeyTriggerListenerMap.remove(toolstrip);
        }
    }
    
    /**
     * Returns false when no toolstrip is found for the target or that toolstrip has no listener.
     */
    private static boolean fireKeyTriggerListener(Component actionTarget) {
        Toolstrip ts = TSRobot.getToolstripFor(actionTarget);
        if (null != ts) {
            KeyTriggerListener ktl = sKeyTriggerListenerMap.get(ts);
            if (null != ktl) {
                return ktl.triggeredByKey();
            }
        }
        return false;
    }

    /**
     * Turns on anti-aliasing.
     */
    public static void setDefaultRenderingHints(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }

    /**
     * Return the mnemonic for the component at the given index of a sequence:
     * "1" to "9", then "01" to "09", then "0A" to "0Z", and null beyond that.
     * @param index position in the sequence
     * @return the mnemonic, or null
     */
    public static String getSequentialMnemonic(int index) {
        // Examples: 0 gives "1", 8 gives "9", 9 gives "01", 17 gives "09", 18 gives "0A", 43 gives
        // "0Z", and 44 or more gives null. Negative indexes are not rejected; -1 gives "0".
        if (index < 9) {
            return Integer.toString(index+1);
        } else if (index < 18) {
            return "0"+(index-8);
        } else if (index < 44) {
            return "0"+(char)('A'+(index-18));
        } else {
            return null;
        }
    }

    /**
     * Returns the mnemonic location for a horizontally oriented button.
     */
    public static Point getMnemonicLocation(AbstractButton button) {
        return getMnemonicLocation(button, ButtonOrientation.HORIZONTAL);
    }

    /**
     * Returns the mnemonic location for the button, depending on whether it has text.
     */
    public static Point getMnemonicLocation(AbstractButton button, ButtonOrientation action) {
        return getMnemonicLocation(button, action, null != button.getText() && button.getText().length() > 0);
    }

    /**
     * Returns the mnemonic location on the bottom edge of the component: 32 pixels in for
     * non-vertical components with text, otherwise at the center.
     */
    public static Point getMnemonicLocation(JComponent component, ButtonOrientation action, boolean hasText) {
        Dimension d = component.getSize();
        // For a 100x60 component this gives (32, 60) when it has text and is not vertical,
        // otherwise (50, 60).
        return new Point(hasText && ButtonOrientation.VERTICAL != action ? 32 : d.width/2, d.height);
    }

    /**
     * Returns the Alt key stroke for the last character of the mnemonic.
     */
    public static KeyStroke getMnemonicStroke(String key) {
        // The char widens to int, so getKeyStroke(int, int) is chosen and the character acts as a
        // key code. Upper-casing makes letters match VK_A to VK_Z; digits already match VK_0 to
        // VK_9. An empty key throws StringIndexOutOfBoundsException.
        return KeyStroke.getKeyStroke(key.toUpperCase().charAt(key.length()-1), InputEvent.ALT_MASK);
    }
    
    /**
     * Determine if the component {@code c} is part of a toolstrip.
     *
     * @param c A component that may or may not be on a toolstrip.
     * 
     * @return {@code true} if the component is on the toolstrip found for it, or it or one of its
     * ancestors is marked with {@link #IS_PART_OF_TOOLSTRIP_KEY}.
     */
    public static boolean isPartOfToolstrip(Component c) {
        return isPartOfToolstrip(c, TSRobot.getToolstripFor(c));
    }
    
    /**
     * Determine if the component {@code c} is part of the given toolstrip or of a toolstrip
     * marked on one of its ancestors.
     *
     * @param c A component that may or may not be on a toolstrip.
     *
     * @return {@code true} if the component is in the toolstrip's component, or it or one of its
     * ancestors is marked with {@link #IS_PART_OF_TOOLSTRIP_KEY}.
     */
    public static boolean isPartOfToolstrip(Component c, Toolstrip toolstrip) {
        // A null toolstrip skips straight to the marker walk.
        if (null != toolstrip) {
            JComponent tsComponent = toolstrip.getComponent(); 
            if (c == tsComponent || SwingUtilities.isDescendingFrom(c, tsComponent)) {
                return true;
            }
        }

        //if the original component can't walk up tree to get at toolstrip, see if any of the ancestors are marked
        //as being a part of a toolstrip.
        while (null != c) {
            if (c instanceof JComponent) {
                Object prop = ((JComponent)c).getClientProperty(IS_PART_OF_TOOLSTRIP_KEY);
                // A false marker does not stop the walk upward. A marker that is not a Boolean
                // throws ClassCastException.
                if (null != prop && ((Boolean)prop).booleanValue()) {
                    return true;
                }
            }
            c = c.getParent();
        }
        
        return false;
    }
}
