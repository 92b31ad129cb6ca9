package com.mathworks.mwswing.text;

import com.mathworks.mwswing.ActionUtils;
import com.mathworks.mwswing.binding.ActionCategory;
import com.mathworks.mwswing.binding.ActionRegistry;
import com.mathworks.mwswing.binding.KeyBinding;
import com.mathworks.mwswing.binding.KeyBindingListener;
import com.mathworks.mwswing.binding.KeyBindingRegistry;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.text.TextAction;

/**
 * This is a TextAction whose name, tip, icons and accelerators are stored as action values. As a
 * KeyBindingListener it follows changes to its key binding.
 */
public abstract class MTextAction extends TextAction
    implements KeyBindingListener
{
    protected boolean fSelected;
    protected Icon fButtonOnlyIcon;

	final static String sSelectedProperty = "checked";

	/**
	 * This is the platform's menu shortcut modifier, read once when the class loads.
	 */
	protected final static int MENU_SHORTCUT_KEY_MASK = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
 
    /**
     * The name of a non-null value property denoting the name of
     * the component. If null or not present the component name is
     * unknown.
     * @see #getComponentName
     * @see #setComponentName
     */
    public static final String COMPONENT_NAME = "ComponentName";

	/**
     * The name of a integer value property denoting the index in the
     * action name of the mnemonic character.
     */
    public static final String MNEMONIC_INDEX = "MnemonicIndex";
  
    /**
     * The name of a KeyStroke[] value property denoting the
     * sequence of keystrokes that initiate the action.
     */
    public static final String ACCELERATOR_SEQUENCE = "AcceleratorSequence";
    
    /**
     * The name of a String value property denoting the optional context to
     * which this action is bound to.
     * <p>
     * Actions may be bound to different contexts depending on some higher 
     * context, e.g. An action might be called "copy" and be bound to the
     * "Command Window" context when the focus is in the command window and
     * "Editor" context when the focus is in the editor.
     */
    public static final String ACTION_CONTEXT_KEY = "ActionContext";
    
    /**
     * The name of an ActionCategory object denoting the category
     * of the Action.
     */
    public static final String ACTION_CATEGORY_KEY = "ActionCategory";

    public MTextAction(String name)
    {
        super(name);
		super.putValue(NAME, name);
        setName(name);
    }

    public MTextAction(String name, Icon icon)
    {
        super(name);
		super.putValue(NAME, name);
		super.putValue(SMALL_ICON, icon);
        setName(name);
    }

	
	/**
	 * Creates a new MTextAction with the specified name and icon. The icon
	 * is used as the button-only icon if isButtonOnly is true, otherwise
	 * as the SMALL_ICON value.
	 * 
	 * @param name
	 * @param icon
	 * @param isButtonOnly
	 */ 
	public MTextAction(String name, Icon icon, boolean isButtonOnly) 
	{
		this(name);
		if (isButtonOnly) {
			// The icon is kept in a field rather than SMALL_ICON, so components configured from
			// the action's values do not show it. No property change is fired here.
			fButtonOnlyIcon = icon;
		} else {
			putValue(SMALL_ICON, icon);
		}
	}

    /**
     * Set the action name
     * @param name new action name
     */
    public void setName(String name)
    {
        ActionUtils.setName(this, name);
    }

    /**
     * Get the action name
     * @return String action name
     */
    public String getName()
    {
        return (String)getValue(NAME);
    }
	
    /**
     * Set the component name
     * @param name component name
     */
    public void setComponentName(String name)
    {
        putValue(COMPONENT_NAME, name);
    }

    /**
     * Get the component name
     * @return String component name
     */
    public String getComponentName()
    {
        return (String)getValue(COMPONENT_NAME);
    }

    /**
     * Set the tooltip text
	 * @param tip tooltip text
     */
    public void setTip(String tip)
    {
        putValue(SHORT_DESCRIPTION, tip);
    }

	/**
     * Get the tooltip text
	 * @return String tooltip text
     */
	public String getTip()
    {
        return (String)getValue(SHORT_DESCRIPTION);
    }

    /**
     * Set the button-only icon
     */
    public void setButtonOnlyIcon(Icon icon)
    {
		Icon old = fButtonOnlyIcon;
        fButtonOnlyIcon = icon;
		// Listeners are told through "buttonIcon", since this icon is not an action value.
		firePropertyChange("buttonIcon", old, icon);
    }

	/**
     * Get the button-only icon
     * @return Icon
     */
	public Icon getButtonOnlyIcon()
	{
		return fButtonOnlyIcon;
	}

	// Find the frame enclosing a potential source component for the event.
	public static Frame getFrame(ActionEvent e)
	{
		// The walk goes up the parent chain and crosses each popup menu to its invoker. A popup's
		// own parents do not lead to the frame of the component that opened it. Null is returned
		// when the source is not a Component or no Frame is found.
		Object source = e.getSource();
		if (source instanceof Component) {			
			Component component = (Component)source;
			while (component != null) {
				if (component instanceof Frame)
					return (Frame)component;
				if (component instanceof JPopupMenu)
					component = ((JPopupMenu)component).getInvoker();
				else
					component = component.getParent();
			}				
		}
		return null;
	}

    public void setAccelerator(KeyStroke keyStroke)
    {
        putValue(ACCELERATOR_KEY, keyStroke);
    }
    public KeyStroke getAccelerator()
    {
        return(KeyStroke)getValue(ACCELERATOR_KEY);
    }
  
    public void setAcceleratorSequence(KeyStroke[] binding)
    {
        putValue(ACCELERATOR_SEQUENCE, binding);
    }

    public KeyStroke[] getAcceleratorSequence()
    {
        return(KeyStroke[])getValue(ACCELERATOR_SEQUENCE);
    }

    /**
     * The binding is registered under ACTION_COMMAND_KEY, or NAME when that is absent. A sequence
     * takes precedence over a single accelerator. The action registry is told only when a long
     * description or category is set.
     */
    public void registerAccelerator()
    {
        // If an action command key is specified use it 
        // as the binding's name
        Object name = getValue(ACTION_COMMAND_KEY);
		// otherwise use the action's name
        String context = (String)getValue(ACTION_CONTEXT_KEY);
        
        if( name == null )
            name = getValue(NAME);

        if(getAcceleratorSequence() != null)
            KeyBindingRegistry.getInstance().register(name,
                                                      context,
                                                      getAcceleratorSequence(),
                                                      this);
        else
            KeyBindingRegistry.getInstance().register(name,
                                                      context,
                                                      getAccelerator(),
                                                      this);

        String desc = (String)getValue( LONG_DESCRIPTION );
        ActionCategory category = (ActionCategory)getValue( ACTION_CATEGORY_KEY );

        if( desc != null || category != null )
            ActionRegistry.getInstance().register( name, category, desc );
    }

    public void keyBindingChanged(KeyBinding oldBinding,
                                  KeyBinding newBinding)
    {
        // An empty stroke list clears both the accelerator and the sequence.
        if(oldBinding.fStrokeList.size() == 0)
        {
            setAccelerator(null);
            setAcceleratorSequence(null);
        }
        else
        {
            KeyStroke ks = getAccelerator();

            // Make sure our accelerator doesn't change as a response
            // to our own accelerator binding, causing either 
            // setAccelerator() or setAcceleratorSequence() to fire a
            // notification to this method which then causes either methods to be
            // called again, which ...
            if( ks != null && oldBinding.fStrokeList.get( 0 ) == ks )
                return;

            KeyStroke[] binding = getAcceleratorSequence();

            // Same guard for multi-stroke bindings already held by this action.
            if(binding != null && oldBinding.contains(binding))
                return;
            
            // The first entry is either a single KeyStroke or a List of KeyStrokes for a sequence.
            // Any other type leaves both values unchanged.
            Object strokes = oldBinding.fStrokeList.get(0);
            
            // If the binding only has one stroke
            if(strokes instanceof KeyStroke)
            {
                // Set the accelerator to it
				setAccelerator((KeyStroke)strokes);
                // Only one of accelerator and sequence is kept set at a time.
                setAcceleratorSequence(null);
            }
            else
                if(strokes instanceof java.util.List)
                {
                    java.util.List s = (java.util.List)strokes;
                    setAcceleratorSequence(
                        (KeyStroke[])s.toArray(new KeyStroke[s.size()]));
                    setAccelerator(null);
                }
        }
    }  
}
