/*
 * A text action that keeps its name, tip, icons and accelerators as ordinary Action values and
 * passes extended key-binding data to an ExtendedActionBridge. Once the bridge exists, every value
 * read through getValue goes through it. putValue fires a SHORT_DESCRIPTION change whenever an
 * accelerator or accelerator sequence is set, so anything showing the tip can refresh it.
 * Subclasses still supply actionPerformed.
 */
package com.mathworks.mwswing.text;

import com.mathworks.mwswing.ActionUtils;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.binding.ExtendedActionBridge;
import com.mathworks.mwswing.binding.KeyStrokeList;

import java.util.List;

import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.text.TextAction;

/**
* <code>MTextAction</code> wraps <code>TextAction</code> to support <code>ExtendedAction</code> for enhanced keybindings.
*
*/
public abstract class MTextAction extends TextAction implements ExtendedAction
{

    /**
     * Holds the accelerators and action and context IDs, and is consulted on every value read.
     */
    private ExtendedActionBridge fExtendedActionBridge;

    public MTextAction(String name)
    {
        super(name);
        fExtendedActionBridge = new ExtendedActionBridge(this);
        // Calling super.putValue stores the name without going through this class's tooltip hook.
        super.putValue(NAME, name);
        setName(name);
    }

    public MTextAction(String name, Icon icon)
    {
        super(name);
        fExtendedActionBridge = new ExtendedActionBridge(this);
        super.putValue(NAME, name);
        super.putValue(SMALL_ICON, icon);
        setName(name);
    }

    public MTextAction(String name, Icon icon, boolean asButtonIcon)
    {
        this(name);
        // When asButtonIcon is true, the icon goes under the key getButtonOnlyIcon reads;
        // otherwise it becomes the normal small icon.
        putValue(asButtonIcon ? "buttonIcon" : SMALL_ICON, icon);
    }

    public void setName(String name)
    {
        // By default, a mnemonic is requested when the name is set.
        setName(name, true);
    }

    public void setName(String name, boolean generateMnemonic)
    {
        ActionUtils.setName(this, name, generateMnemonic);
    }

    /**
     * The value is read through getValue, so the bridge sees this read too.
     */
    public String getName()
    {
        return (String)getValue(NAME);
    }

    public void setComponentName(String name)
    {
        putValue("ComponentName", name);
    }

    public String getComponentName()
    {
        return (String)getValue("ComponentName");
    }

    public void setTip(String tip)
    {
        putValue(SHORT_DESCRIPTION, tip);
    }

    public String getTip()
    {
        return (String)getValue(SHORT_DESCRIPTION);
    }

    public void setButtonOnlyIcon(Icon icon)
    {
        putValue("buttonIcon", icon);
    }

    public Icon getButtonOnlyIcon()
    {
        return (Icon)getValue("buttonIcon");
    }

    public void setAccelerator(KeyStroke k)
    {
        putValue(ACCELERATOR_KEY, k);
    }

    public KeyStroke getAccelerator()
    {
        return (KeyStroke)getValue(ACCELERATOR_KEY);
    }

    public void setAcceleratorSequence(KeyStroke[] k)
    {
        putValue("AcceleratorSequence", k);
    }

    public KeyStroke[] getAcceleratorSequence()
    {
        return (KeyStroke[])(KeyStroke[])getValue("AcceleratorSequence");
    }

    public void setAccelerators(final List<KeyStrokeList> accelerators)
    {
        fExtendedActionBridge.setAccelerators(accelerators);
    }

    public List<KeyStrokeList> getAccelerators()
    {
        return fExtendedActionBridge.getAccelerators();
    }

    public void addActionInfo(String actionID, String contextID, String name, String description,
                              Icon defaultIcon)
    {
        fExtendedActionBridge.addActionInfo(actionID, contextID, name, description, defaultIcon);
    }

    public String getActionID()
    {
        return fExtendedActionBridge.getActionID();
    }

    public String getContextID()
    {
        return fExtendedActionBridge.getContextID();
    }

    public void keyBindingChanged(String actionID, String contextID,
                                  List<KeyStrokeList> oldStrokes, List<KeyStrokeList> newStrokes)
    {
        // Only the new strokes are used; the IDs and the old list are ignored.
        setAccelerators(newStrokes);
    }

    // Hooks into setting the accelerator key/sequence
    // to fire off a SHORT_DESCRIPTION property change
    // event in order to trigger a tooltip refresh.
    public void putValue(String key, Object value)
    {
        // The tip is read before the change so the event can carry both the old and the new value.
        final String oldTip = getTip();
        super.putValue(key, value);
        if (key.equals(ACCELERATOR_KEY) || key.equals("AcceleratorSequence")) {
            final String newTip = getTip();
            // Firing is passed to MJUtilities.runOnEventDispatchThread with the two tips already
            // captured.
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run()
                {
                    firePropertyChange(SHORT_DESCRIPTION, oldTip, newTip);
                }
            });
        }
    }

    public Object getValue(String key)
    {
        // The null check is needed because the overridden putValue can run from the superclass
        // constructor, reaching getValue through getTip before the bridge is assigned.
        return fExtendedActionBridge == null ? super.getValue(key)
                                             : fExtendedActionBridge.possiblyModifyTooltip(key,
                                                                                           super.getValue(key));
    }

}
