package com.mathworks.mwswing;

import com.mathworks.mwswing.binding.ExtendedActionBridge;
import com.mathworks.mwswing.binding.KeyStrokeList;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * MATLAB extension of <code>javax.swing.AbstractAction</code>.
 */
public abstract class MJAbstractAction extends AbstractAction implements ItemListener, ExtendedAction
{
    /**
     * Assigned only after the AbstractAction constructor returns. getValue depends on it, so
     * values must not be read before then.
     */
    private ExtendedActionBridge fExtendedActionBridge = new ExtendedActionBridge(this);

    /**
     * Action value key that holds the selected state as a Boolean.
     */
    final static String SELECTED_PROPERTY = "checked";
    final static String AMPERSAND_IS_MNEMONIC = "AmpersandIsMnemonic";
    /** Status text property. */
    public static final String STATUS_TEXT = "StatusText";
    /** Toolbar text property. */
    public static final String TOOLBAR_TEXT = "ToolBarText";

    /** 
     * Constructs a <code>MJAbstractAction</code> object with no Name, no Icon,
     * and not selected.
     */
    public MJAbstractAction()
    {
        super();
    }

    /** Constructs a <code>MJAbstractAction</code> object with Name, no Icon,
     * and not selected.
     * @param   name    name of the action.
     * @see MJAbstractAction#getName
     */
    public MJAbstractAction(String name)
    {
        // Through setName(String), '&' is treated as a mnemonic marker.
        setName(name);
    }

    /** Constructs a <code>MJAbstractAction</code> object with Name and Icon,
     * and not selected.
     * @param   name    name of the action
     * @param   icon    icon used by the action
     * @see     MJAbstractAction#getName
     */
    public MJAbstractAction(String name, Icon icon)
    {
        putValue(Action.SMALL_ICON, icon);
        setName(name);
    }

    /** Constructs a <code>MJAbstractAction</code> object with no Name, no Icon,
     * and selected boolean value.
     * @param   selected selected state of the action
     * @see     MJAbstractAction#isSelected
     */
    public MJAbstractAction(boolean selected)
    {
        putValue(SELECTED_PROPERTY, Boolean.valueOf(selected));
    }

    /** Constructs a <code>MJAbstractAction</code> object with Name, no Icon,
     * and selected boolean value.
     * @param   name     name of the action
     * @param   selected selected state of the action
     * @see     MJAbstractAction#getName
     * @see     MJAbstractAction#isSelected
     */
    public MJAbstractAction(String name, boolean selected)
    {
        setName(name);
        putValue(SELECTED_PROPERTY, Boolean.valueOf(selected));
    }

    /** Constructs a <code>MJAbstractAction</code> object with Name and Icon.
     * @param   name       name of the action
     * @param   icon       icon used by the action
     * @param   buttonOnly true to store the icon as the button-only icon
     * @see     MJAbstractAction#getName
     * @see     MJAbstractAction#getButtonOnlyIcon
     */
    public MJAbstractAction(String name, Icon icon, boolean buttonOnly)
    {
        this(name);
        // With buttonOnly set, no SMALL_ICON is stored; the icon is readable only through
        // getButtonOnlyIcon.
        putValue(buttonOnly ? "buttonIcon" : SMALL_ICON, icon);
    }
    /**
     * Sets the name of the action.
     *
     * @param  name  name to display for this action
     *
     * @see MJAbstractAction#getName
     */
    public void setName(String name)
    {
        setName(name, true);
    }

    /**
     * Sets the name of the action, with ampersand handling
     * If true, we use parseMnemonic ('&' etc) else plain text
     *
     * @param  name  name to display for this action
     * @param  ampersandIsMnemonic
     *
     * @see MJAbstractAction#getName
     */
    public void setName(String name, boolean ampersandIsMnemonic)
    {
        ActionUtils.setName(this, name, ampersandIsMnemonic);
    }

    /**
     * Returns the name of this action.
     *
     * @return    the name for this action
     *
     * @see       MJAbstractAction#setName
     */
    public String getName()
    {
        return (String)getValue(Action.NAME);
    }
    
    /** 
     * Sets a name for this component that can be used to identify the
     * component for the sake of persistent storage, etc.
     */
    public void setComponentName(String name)
    {
        putValue("ComponentName", name);
    }
    
    /**
     * Gets a name for this component that can be used to identify the
     * component for the sake of persistent storage, etc.
     */
    public String getComponentName()
    {
        return (String)getValue("ComponentName");
    }

    /**
     * Sets the tip property for the action.
     *
     * @param    tip the tip property for the action
     *
     * @see      MJAbstractAction#getTip
     */
    public void setTip(String tip)
    {
        putValue(Action.SHORT_DESCRIPTION, tip);
    }

    /**
     * Returns the tip property for the action.
     *
     * @return    the tip associated with this action
     *
     * @see       MJAbstractAction#setTip
     */
    public String getTip()
    {
        return (String)getValue(Action.SHORT_DESCRIPTION);
    }

    /**
     * Sets the status text property for the action.
     *
     * @param    statusText the status text property for the action
     *
     * @see      MJAbstractAction#getStatusText
     */
    public void setStatusText(String statusText)
    {
        putValue(STATUS_TEXT, statusText);
    }

    /**
     * Returns the status text property for the action.
     *
     * @return    the status text associated with this action
     *
     * @see       MJAbstractAction#setStatusText
     */
    public String getStatusText()
    {
        return (String)getValue(STATUS_TEXT);
    }

    /**
     * Sets the selected state of this action.
     * @param  selected  a boolean value representing the selected state.
     * @see    MJAbstractAction#isSelected
     */
    public void setSelected(boolean selected)
    {
        putValue(SELECTED_PROPERTY, Boolean.valueOf(selected));
    }

    /**
     * Returns the selected state of this action.
     * @return  a boolean value representing the selected state.
     * @see    MJAbstractAction#setSelected
     */
    public boolean isSelected()
    {
        Boolean value = (Boolean)getValue(SELECTED_PROPERTY);
        // A missing value, as after the name-only constructors, reads as not selected.
        return value != null && value.booleanValue();
    }

    /** Sets the icon stored as the button-only icon of this Action.
     * @param    icon the icon
     * @see      MJAbstractAction#getButtonOnlyIcon
     */
    public void setButtonOnlyIcon(Icon icon)
    {
        putValue("buttonIcon", icon);
    }

    /** Gets the icon stored as the button-only icon of this Action.
     * @return Icon    icon of the action.
     * @see    MJAbstractAction#setButtonOnlyIcon
     */
    public Icon getButtonOnlyIcon()
    {
        return (Icon)getValue("buttonIcon");
    }

    /**
     * Tries to find a frame for an action event.
     * @param   evt action event
     * @return  frame for this action event
     */
    public static Frame getFrame(ActionEvent evt)
    {
        Object source = evt.getSource();
        if (source instanceof Component)
        {
            // Popup menus are not children of the frame, so the walk continues from the component
            // that showed the popup. Returns null when the source is not a Component or no Frame
            // is reached.
            for (Component comp = (Component)source; comp != null;)
            {
                if (comp instanceof Frame)
                {
                    return (Frame)comp;
                }
                else if (comp instanceof JPopupMenu)
                {
                    comp = ((JPopupMenu)comp).getInvoker();
                }
                else
                {
                    comp = comp.getParent();
                }
            }
        }
        return null;
    }

    // java.awt.event.ItemListener methods
    //
    /**
     * Invoked when a <code>ItemEvent</code> occurs. If the
     * <code>ItemEvent</code> selected state is different from
     * MJAbstractAction selected state, we change the selected state.
     */
    public void itemStateChanged(ItemEvent e)
    {
        boolean selected = (e.getStateChange() == ItemEvent.SELECTED);
        // Stores only on a real change, so an event that repeats the current state does not store
        // it again.
        if (selected != isSelected())
        {
            setSelected(selected);
        }
    }

    /// interface ExtendedAction
    /**
     * Sets the keystroke to use as the keyboard 
     * accelerator.
     */
    public void setAccelerator(KeyStroke keyStroke)
    {
        // Goes through putValue, so tooltip listeners are also told of a possible tip change.
        putValue(Action.ACCELERATOR_KEY, keyStroke);
    }
    /**
     * Returns the keystroke to use as the keyboard 
     * accelerator.
     */
    public KeyStroke getAccelerator()
    {
        return (KeyStroke)getValue(Action.ACCELERATOR_KEY);
    }
    /**
     * Sets the keystroke sequence to use as the keyboard 
     * accelerator.
     */
    public void setAcceleratorSequence(KeyStroke[] keyStrokeSeq)
    {
        putValue("AcceleratorSequence", keyStrokeSeq);
    }
    /**
     * Returns the keystroke sequence to use as the keyboard 
     * accelerator.
     */
    public KeyStroke[] getAcceleratorSequence()
    {
        return (KeyStroke[])getValue("AcceleratorSequence");
    }
/**
     * Add a list of KeyStrokeList objects to the action.
     * @param keyStrokeList list of KeyStrokeList
     */

    public void setAccelerators(List<KeyStrokeList> keyStrokeList) 
    {
        fExtendedActionBridge.setAccelerators(keyStrokeList);
    }
    /**
     * Returns the list of KeyStrokeList objects.
     * @return the list of KeyStrokeList objects
     */

    public List<KeyStrokeList> getAccelerators() 
    {
        return fExtendedActionBridge.getAccelerators(); 
    }

    public void addActionInfo(String actionID, String contextID, String name, String description, Icon icon)
    {
        fExtendedActionBridge.addActionInfo(actionID, contextID, name, description, icon);
    }

    public String getActionID()
    {
        return fExtendedActionBridge.getActionID();
    }

    public String getContextID()
    {
        return fExtendedActionBridge.getContextID();
    }

    public void keyBindingChanged(String actionID, String contextID, List<KeyStrokeList> oldAccelerators, List<KeyStrokeList> newAccelerators)
    {
        // Only the new list matters; the IDs and the old accelerators are ignored.
        setAccelerators(newAccelerators);
    }

    /**
     * Supports reading and writing of arbitrary values to an
     * Action.
     * Progammers can register to be notified
     * only when a value is changed
     * for a particular key. In order to determine
     * which keys have values stored in an Action, invoke
     * <code>getKeys</code>.
     *
     * @see #addPropertyChangeListener
     * @see #removePropertyChangeListener
     */
    public void putValue(String key, Object value)
    {
        // Read before storing. getTip goes through getValue and the bridge, so the tip can change
        // when only the accelerator changes, and listeners need the value from before the change.
        String oldToolTipText = getTip();
        super.putValue(key, value);
        if (key.equals(Action.ACCELERATOR_KEY) ||
            key.equals("AcceleratorSequence"))
        {
            final String newToolTipText = getTip();
            // Both tip values are captured now, at store time. Listeners receive them through the
            // event-dispatch-thread helper.
            MJUtilities.runOnEventDispatchThread(new Runnable() 
            {
                    public void run() 
                    {
                        firePropertyChange(Action.SHORT_DESCRIPTION,
                                           oldToolTipText,
                                           newToolTipText);
                    }
                });
        }
    }

    public Object getValue(String key)
    {
        // A superclass constructor that stored or read a value would get here before the bridge
        // field is set. The constructors here only use AbstractAction's no-argument constructor.
        assert(fExtendedActionBridge != null) : "Not calling superclass constructor, so fExtendedAcionBridge should not be null.";
        Object value = super.getValue(key);
        // Every key, not only SHORT_DESCRIPTION, passes through the bridge, which may return
        // something other than the stored value.
        value = fExtendedActionBridge.possiblyModifyTooltip(key, value);
        return value;
    }
}
