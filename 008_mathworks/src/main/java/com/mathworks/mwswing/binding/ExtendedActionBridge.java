package com.mathworks.mwswing.binding;

import com.mathworks.mwswing.ExtendedAction;

import java.util.List;

import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Stores key binding information such as action ID, context ID and
 * accelerators on an {@link ExtendedAction}.
 */
public class ExtendedActionBridge {
    
    private final ExtendedAction fAction;
    private String ACCELERATOR_LIST = "AcceleratorList";
    
    public ExtendedActionBridge(final ExtendedAction act) {
        fAction = act;
    }
    
    /**
     * Both IDs are required. They are stored under the keys that getActionID and getContextID read
     * back. A null name, tip or icon leaves the action's current value.
     */
    public void addActionInfo(String contextID, String actionID, String name, String tip, Icon icon) {
        if (actionID == null) {
            throw new IllegalArgumentException("actionId property cannot be null.");
        }
        if (contextID == null) {
            throw new IllegalArgumentException("contextID property cannot be null.");
        }
        fAction.putValue("ActionCommandKey", actionID);
        fAction.putValue("ActionContext", contextID);
        
        fAction.setComponentName(actionID);
        if (name != null) {
            fAction.setName(name);
        }
        if (tip != null) {
            fAction.setTip(tip);
        }
        if (icon != null) {
            fAction.setButtonOnlyIcon(icon);
        }
                
    }
    
    /** Extra handling for things like {@link ExtendedAction}, which will
     * put keyboard shortcuts in the tooltip for short descriptions.
     * If what is returned is a string, it may have been modified. If it
     * is something else, it is unchanged from the value passed in.
     * @param key the property name
     * @param value the property value to possibly modify
     * @return the modified property value, or just the value, if no modification
     *         was required.
     */
    public Object possiblyModifyTooltip(String key, Object value) {
        // Only a non-null ShortDescription gets the shortcut appended. Every other key and value
        // is returned unchanged.
        if (key.equals("ShortDescription") && value != null) {
            assert value instanceof String : "Short descriptions must be of type String.";
            String tooltip = (String)value;
            tooltip = KeyStrokeUtils.appendShortcut(tooltip, fAction);
            return tooltip;
        }
        return value;
    }
    
    public void setAccelerators(List<KeyStrokeList> accelerators) {
        // Both accelerator kinds are cleared first. Otherwise an old one would survive a null or
        // empty list, or a switch between single and multi-stroke.
        fAction.setAccelerator(null);
        fAction.setAcceleratorSequence(null);
        // The full list is stored as given, including null, for getAccelerators.
        fAction.putValue(ACCELERATOR_LIST, accelerators);
        // Only the first item becomes a real accelerator.
        if(accelerators != null && !accelerators.isEmpty()) {
            // Only the first binding becomes the real accelerator. A multi-stroke binding sets a
            // sequence and a single stroke sets a plain accelerator; an empty first binding leaves
            // both cleared.
            KeyStrokeList shortcut = accelerators.iterator().next();
            if (shortcut.isMultiStroke()) {       
                assert shortcut.getKeyStrokes().size() >= 2;
                fAction.setAcceleratorSequence(shortcut.getKeyStrokes().toArray(
                                                                  new KeyStroke[0]));
            } else if (!shortcut.getKeyStrokes().isEmpty()) {
                assert shortcut.getKeyStrokes().size() == 1;
                fAction.setAccelerator(shortcut.getKeyStrokes().iterator().next());
            }

        }
    }
    
    public List<KeyStrokeList> getAccelerators() {
        // Returns null if setAccelerators was never called.
        return (List<KeyStrokeList>)fAction.getValue(ACCELERATOR_LIST);
    }
    
    public String getActionID() {
        return (String)fAction.getValue("ActionCommandKey");
    }
    
    public String getContextID() {
        return (String)fAction.getValue("ActionContext");
    }

}
