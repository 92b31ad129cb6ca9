package com.mathworks.widgets.desk;

import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WeakPropertyChangeCoupler;
import com.mathworks.widgets.action.AbstractCopyAction;
import com.mathworks.widgets.action.AbstractCutAction;
import com.mathworks.widgets.action.AbstractFindAction;
import com.mathworks.widgets.action.AbstractPageSetupAction;
import com.mathworks.widgets.action.AbstractPasteAction;
import com.mathworks.widgets.action.AbstractPrintAction;
import com.mathworks.widgets.action.AbstractPrintSelectionAction;
import com.mathworks.widgets.action.AbstractRedoAction;
import com.mathworks.widgets.action.AbstractSaveAction;
import com.mathworks.widgets.action.AbstractUndoAction;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * An implementation of Mac OSX Screen Menu macOS support. Provides
 * integration with Swing by passing events back to a Swing frame. 
 * Maintains and caches key state from the Swing actions (enable state,
 * acceleration keystrokes, and name).
 */
public class MacScreenMenuProxy
{
    /**
     * These names are the keys of fItemMap and also the keys each proxy is registered under with
     * the frame's targeting manager. Any other string finds no proxy.
     */
    public static final String SAVE_NAME = DTMenuMergeTag.SAVE.toString();
    public static final String SAVE_AS_NAME = DTMenuMergeTag.SAVE_AS.toString();
    public static final String CLOSE = DTMenuMergeTag.CLOSE.toString();
    public static final String PRINT_NAME = DTMenuMergeTag.PRINT.toString();
    public static final String PRINT_SELECTION_NAME = DTMenuMergeTag.PRINT_SELECTION.toString();
    public static final String PAGE_SETUP_NAME = DTMenuMergeTag.PAGE_SETUP.toString();
    public static final String CUT_NAME = DTMenuMergeTag.CUT.toString();
    public static final String COPY_NAME = DTMenuMergeTag.COPY.toString();
    public static final String PASTE_NAME = DTMenuMergeTag.PASTE.toString();
    public static final String UNDO_NAME = DTMenuMergeTag.UNDO.toString();
    public static final String REDO_NAME = DTMenuMergeTag.REDO.toString();
    public static final String SELECT_ALL = DTMenuMergeTag.SELECT_ALL.toString();
    public static final String DELETE = DTMenuMergeTag.DELETE.toString();
    public static final String FIND = DTMenuMergeTag.FIND.toString();
    /**
     * This is not a map key. Any item name that starts with this prefix counts as a separator,
     * optionally followed by a space and a label.
     */
    public static final String SEPARATOR_NAME = "separator";

    private DTFrame fFrame;
    
    /**
     * Map of menu item name to a proxy MenuItem collects the menu item's state
     */
    protected Map<String, MenuItemProxy> fItemMap = new HashMap<>();

    public MacScreenMenuProxy(DTFrame owner)
    {
        fFrame = owner;

        // Hard-coded list of the menu items that are proxied by default
        String[] keys = new String[] { SAVE_NAME, SAVE_AS_NAME, CLOSE, PRINT_NAME, PRINT_SELECTION_NAME,
            PAGE_SETUP_NAME, CUT_NAME, COPY_NAME, PASTE_NAME, UNDO_NAME, REDO_NAME,
            SELECT_ALL, DELETE, FIND };
        // Each proxy is registered and stored under the same key, so the targeted item and the
        // proxy that the getters below read are the same object.
        for (String s : keys) {
            MenuItemProxy mi = new MenuItemProxy(s);
            owner.getTargetingManager().register(s, mi);
            fItemMap.put(s, mi);
        }
    }

    /**
     * Get the label for the value by the text key
     * @param key
     * @return the MenuItem label or null if key is null or not found
     */
    public String getActionLabel(String key)
    {
        // These getters read only the cached atomic values and never touch the Swing action
        // itself.
        MenuItemProxy mi = fItemMap.get(key);
        return (mi == null ? null : mi.fLabel.get());
    }
    
    /**
     * Get the shortcut key for an action
     * @param key
     * @return Keystroke for the accelerator or null if no action is found
     */
    public KeyStroke getActionShortcut(String key)
    {
        MenuItemProxy mi = fItemMap.get(key);
        return (mi == null ? null : mi.fShortcut.get());
    }
    
    /**
     * Check if an action is enabled
     * @param key
     * @return true if the action is enabled
     */
    public boolean isActionEnabled(String key)
    {
        MenuItemProxy mi = fItemMap.get(key);
        // An unknown key reads as disabled.
        return (mi == null ? false : mi.fIsEnabled.get());
    }
    
    /**
     * Check if the item is a separator
     * @param itemName
     * @return true if the passed item is a separator
     */
    public boolean isSeparator(String itemName)
    {
        // This is a prefix match, so "separator" and "separatorX" both count. A null itemName
        // throws NullPointerException.
        return itemName.startsWith(SEPARATOR_NAME);
    }
    
    /**
     * Get the label for a separator
     * 
     * This is machinery to allow a label with a separator.
     * @param itemName should be SEPARATOR_NAME followed by a space and a text label
     * @return the label (the string after the SEPARATOR_NAME), or null if the label isn't found
     */
    public String getSeparatorLabel(String itemName)
    {
        if(isSeparator(itemName)) {
            // This skips the prefix plus one following space. For "separator Edit", 9 + 1 = 10,
            // which gives "Edit". Plain "separator" or "separator " gives null.
            int labelName = SEPARATOR_NAME.length() + 1;
            return (itemName.length() > labelName ? itemName.substring(labelName) : null);
        }
        return null;
    }

    /**
     * Called from the mac os menu to pass an action back to the swing context
     * @param name
     */
    public void performAction(final String name)
    {
        // A name that is not in the map is ignored silently.
        final MenuItemProxy item = fItemMap.get(name);
        if (item != null) {
            // Run the action on the event thread
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // This runs on the event thread because the target is a Swing action. The
                    // event's source is the owning frame and its command is the item name. The
                    // action is fetched when the runnable runs, so it is whichever one is
                    // installed at that moment.
                    item.getAction().actionPerformed(new ActionEvent(MacScreenMenuProxy.this.fFrame, ActionEvent.ACTION_PERFORMED, name));
                }
            });
        }
    }
    
    /**
     * Convenience method to get an List of the names of any new actions associated
     * with this MacScreenMenuProxy.
     * @return an array of Strings corresponding to new actions
     */
    public String[] getNewActionNames()
    {
        // This class proxies no extra actions, so the result is always empty.
        return new String[0];
    }

    /**
     * Convenience method to get the active MacScreenMenu proxy, if the active frame is a 
     * DTFrame or such.
     * @return the proxy of the active DTFrame, or null if the active frame is not a DTFrame
     */
    public static MacScreenMenuProxy getActiveMenuProxy()
    {
        // Locate a focused DTFrame
        Frame[] fs = Frame.getFrames();
        for (Frame frame: fs) {
            // Only the first active frame is examined. If it is not a DTFrame, null is returned
            // without looking at any other frame.
            if (frame.isActive()) {
                if (frame instanceof DTFrame) 
                    return ((DTFrame)frame).getMacScreenMenuProxy();
                else 
                    return null;
            }
        }
        return null;
    }
    
    /**
     * Class that proxies a menuItem in the Mac Screen Menu.  
     */
    public static class MenuItemProxy extends JMenuItem implements PropertyChangeListener {
        /**
         * State is cached in atomic holders so it can be read without going through the Swing
         * action. Until an ExtendedAction is installed, the cache says disabled, no label and no
         * shortcut.
         */
        private AtomicBoolean fIsEnabled = new AtomicBoolean(false);
        private AtomicReference<String> fLabel = new AtomicReference<String>(null);
        private AtomicReference<KeyStroke> fShortcut = new AtomicReference<KeyStroke>();

        public MenuItemProxy(String key)
        {
            super();
            setAction(createAction(key));
        }

        public MenuItemProxy(Action action)
        {
            super();
            setAction(action);
        }

        /** Create a MenuItem action. */
        private Action createAction(String key)
        {
            Action action;

            // The placeholder actions do nothing and start disabled. SAVE_AS_NAME, CLOSE,
            // SELECT_ALL and DELETE get a plain MJAbstractAction.
            if (SAVE_NAME.equals(key))
                action = new AbstractSaveAction() { public void actionPerformed(ActionEvent e) {}};
            else if (PRINT_NAME.equals(key))
                action = new AbstractPrintAction() { public void actionPerformed(ActionEvent e) {}};
            else if (PRINT_SELECTION_NAME.equals(key))
                action = new AbstractPrintSelectionAction() { public void actionPerformed(ActionEvent e) {}};
            else if (PAGE_SETUP_NAME.equals(key))
                action = new AbstractPageSetupAction() { public void actionPerformed(ActionEvent e) {}};
            else if (CUT_NAME.equals(key))
                action = new AbstractCutAction() { public void actionPerformed(ActionEvent e) {}};
            else if (COPY_NAME.equals(key))
                action = new AbstractCopyAction() { public void actionPerformed(ActionEvent e) {}};
            else if (PASTE_NAME.equals(key))
                action = new AbstractPasteAction() { public void actionPerformed(ActionEvent e) {}};
            else if (UNDO_NAME.equals(key))
                action = new AbstractUndoAction() { public void actionPerformed(ActionEvent e) {}};
            else if (REDO_NAME.equals(key))
                action = new AbstractRedoAction() { public void actionPerformed(ActionEvent e) {}};
            else if (FIND.equals(key))
                action = new AbstractFindAction() { public void actionPerformed(ActionEvent e) {}};
            else
                action = new MJAbstractAction() { public void actionPerformed(ActionEvent e) {}};
            action.setEnabled(false);
            return action;
        }
        
        /** 
         * Replace the current action on the proxy. Will detach any action that 
         * is currently installed. Will get the enable/disable state from the enabled 
         * property on the action. Will set the label and keystroke from the ExtendedAction
         * name and accelerator properties, respectively. 
         */
        @Override
        public void setAction(Action a)
        {
            Action oldAction = getAction();
            // Detaching first stops property changes from the previous action from overwriting the
            // cache kept for the new one.
            if (oldAction != null)
                WeakPropertyChangeCoupler.detach(oldAction, this);

            // Only an ExtendedAction is coupled and copied from. For any other action, the cached
            // values keep what the previous action set.
            if (a instanceof ExtendedAction) {
                ExtendedAction ea = (ExtendedAction) a;
                WeakPropertyChangeCoupler.attach(a, MenuItemProxy.this);

                fIsEnabled.set(a.isEnabled());
                // The mnemonic marker is cut out so the cached label is the plain name. Later name
                // changes go through the same step.
                fLabel.set(MJUtilities.exciseMnemonic(ea.getName()));
                fShortcut.set(ea.getAccelerator());
            }
            super.setAction(a);
        }

        /**
         * Passes back all enabled, name, & accelerator key property changes. Other
         * property changes are ignored.
         */
        public void propertyChange(PropertyChangeEvent evt)
        {
            // "Name" and "AcceleratorKey" are the values of Action.NAME and
            // Action.ACCELERATOR_KEY.
            if ("enabled".equals(evt.getPropertyName()))
                fIsEnabled.set((Boolean)evt.getNewValue());
            else if ("Name".equals(evt.getPropertyName()))
                fLabel.set(MJUtilities.exciseMnemonic((String)evt.getNewValue()));
            else if ("AcceleratorKey".equals(evt.getPropertyName()))
                fShortcut.set((KeyStroke)evt.getNewValue());
        }
    }
}
