/*
 * Builds one small title-bar button (dock, undock, minimize, maximize, restore, anchor, detach,
 * close or show actions), either of a fixed type or driven by a supplied Action. A fixed type is
 * an index into four parallel tables that give the action command, the tooltip keys and the icon.
 * The component name, tooltip and icon are recomputed from the type, target name or title, active
 * flag and parent colour setting whenever one of these changes. Icons are shared across all
 * buttons through a static cache keyed by IconData. A dynamic button follows its Action through a
 * weakly held property listener.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.ContrastingIcon;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.IconUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

public class DTTitleButton extends MJButton {

    private int fType;

    private final String fTargetName;

    private Action fAction;

	private boolean fIsActive;
	private boolean fParentUsesActiveColor = true;

    private String fTargetShortTitle;

	/**
	 * Shared by every button; a lookup hits only when type, state, size, colour object and
	 * reference icon object all match, as IconData.equals requires.
	 */
	private static HashMap<IconData, Icon> sIconCache = new HashMap<IconData, Icon>(12);
	/**
	 * Reusable probe key, overwritten on each getIcon call so a lookup allocates nothing; only
	 * copies of it are stored in the cache.
	 */
	private static IconData sTargetIconData = new IconData();

	private static Insets sDefaultMargin = new Insets(0, -1, 0, 0);

	static {
		if (PlatformInfo.isMacintosh()) {
			sDefaultMargin = new Insets(0, 2, 0, 2);
		}
    }

	/**
	 * Width and height only become part of the cache key; createIcon does not read them.
	 */
	private static final int DEFAULT_WIDTH = -1;

	private static final int DEFAULT_HEIGHT = -1;

	/**
	 * Types 0 to 9 index sCommands, sGenericTipKey, sSpecificTipKey and sIcons, which have ten
	 * entries each, so DYNAMIC (10) must never be used as an index into them.
	 */
	final static int DOCK = 0;
	final static int UNDOCK = 1;
	final static int MINIMIZE = 2;
	public final static int MAXIMIZE = 3;
	public final static int RESTORE = 4;
	public final static int ANCHOR = 5;
	public final static int DETACH = 6;
	public final static int CLOSE = 7;
    final static int SHOW_ACTIONS = 8;
    final static int SHOW_ACTIONS_NO_TITLE = 9;
	final static int DYNAMIC = 10;

	final static String DOCK_COMMAND = "Dock";
	final static String UNDOCK_COMMAND = "Undock";
	final static String MINIMIZE_COMMAND = "Minimize";
    final static String MAXIMIZE_COMMAND = "Maximize";
	final static String RESTORE_COMMAND = "Restore";
	final static String ANCHOR_COMMAND = "Anchor";
	final static String DETACH_COMMAND = "Detach";
	final static String SHOW_ACTIONS_COMMAND = "Show Actions";
	final static String CLOSE_COMMAND = "Close";

	/**
	 * Icon states: NORMAL is used while the button is active, INACTIVE otherwise.
	 */
	private static final int NORMAL = 0;
	private static final int INACTIVE = 1;

	// Table for calculating default action command based on type
	private static final String[] sCommands = {
		DOCK_COMMAND,
		UNDOCK_COMMAND,
		MINIMIZE_COMMAND,
        MAXIMIZE_COMMAND,
		RESTORE_COMMAND,
		ANCHOR_COMMAND,
		DETACH_COMMAND,
		CLOSE_COMMAND,
		SHOW_ACTIONS_COMMAND,
        SHOW_ACTIONS_COMMAND };

	private static final String [] sGenericTipKey = {
		"tooltip.Dock",
		"tooltip.Undock",
		"tooltip.Minimize",
        "tooltip.Maximize",
		"tooltip.Restore",
		"tooltip.Anchor",
		"tooltip.Detach",
		"tooltip.Close",
		"tooltip.ShowActions",
		"tooltip.ShowActions" };

	/**
	 * Each specific key is formatted with the target short title as its single argument.
	 */
	private static final String [] sSpecificTipKey = {
		"tooltip.DockThis",
		"tooltip.UndockThis",
		"tooltip.MinimizeThis",
		"tooltip.MaximizeThis",
		"tooltip.RestoreThis",
		"tooltip.AnchorThis",
		"tooltip.DetachThis",
		"tooltip.CloseThis",
		"tooltip.ShowActionsForThis",
		"tooltip.ShowActionsForThis" };

	/**
	 * SHOW_ACTIONS_NO_TITLE shares its command and tip keys with SHOW_ACTIONS but has its own
	 * icon.
	 */
	private static DTIcon[] sIcons = {
            DTIcon.DOCK,
			DTIcon.UNDOCK,
			DTIcon.MINIMIZE,
            DTIcon.MAXIMIZE,
			DTIcon.RESTORE,
			DTIcon.ANCHOR,
			DTIcon.DETACH,
			DTIcon.CLOSE,
			DTIcon.SHOW_ACTIONS,
			DTIcon.SHOW_ACTIONS_NO_TITLE };

	/**
	 * With no target, the component name is just the command plus "Button", e.g. CLOSE gives
	 * "CloseButton".
	 */
	public DTTitleButton(int type)
	{
		this(type, null, null);
	}

    /**
     * type must be 0 to 9; sCommands[type] throws for DYNAMIC or any other value.
     */
    DTTitleButton(
        final int type, final String targetName, final String targetTitle)
    {
        fType = type;
        fTargetName = targetName;
        fTargetShortTitle = targetTitle;

        setActionCommand(sCommands[type]);
        init();
    }

    /**
     * action must not be null. Registering it through the overridden addActionListener names the
     * button from an ExtendedAction's component name; updateName does nothing for DYNAMIC, so init
     * keeps that name.
     */
    public DTTitleButton(Action action, String targetName)
    {
        fAction = action;
        fType = DYNAMIC;
        fTargetName = targetName;
        setActionCommand((String) action.getValue(Action.ACTION_COMMAND_KEY));
        addActionListener(fAction);
        action.addPropertyChangeListener(new ActionPropertyListener(this));
        init();
    }

    /**
     * Icons are computed last, after the margin, border and appearance are set.
     */
    private void init()
	{
		updateName();
		setFocusTraversable(false);
		setDefaultCapable(false);
		
		setOpaque(false);
		
		setMargin(sDefaultMargin);
        
        if (PlatformInfo.isMacintosh()) {
            setBorderPainted(false);
            setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            setBackground(new Color(0,0,0,0));
        } else {
            setFlyOverAppearance(true);
        }

		updateIcons();
	}

	/**
	 * The tooltip is first set here, when the button joins a component hierarchy; the setters
	 * refresh it after that.
	 */
	@Override
	public void addNotify()
	{
		super.addNotify();

		// Give a reasonable tip
		updateTip();
	}

	/**
	 * Switching to DYNAMIC only records the type and leaves the command, name, icons and tip as
	 * they were.
	 */
	void setType(int type)
	{
		// Check whether anything is changing
		if(fType != type) {
			fType = type;
			if(type != DYNAMIC) {
				setActionCommand(sCommands[type]);
				updateName();
				updateIcons();
				updateTip();
			}
		}
	}

	int getType()
	{
		return fType;
	}

	/**
	 * For a dynamic button the type comes from the action's "ComponentName" prefix, and is -1 when
	 * no prefix matches.
	 */
	int getCurrentType()
	{
		return fType == DYNAMIC ? getTypeFromAction(fAction) : fType;
	}

	public void setActive(boolean active)
	{
		// Check whether anything is changing
		if(active != fIsActive) {
			fIsActive = active;
			updateIcons();
		}
	}

	/**
	 * This is an identity test, so a different String holding the same text still refreshes the
	 * name and tip.
	 */
	void setTargetShortTitle(String name)
	{
		// Check whether anything is changing
		if(fTargetShortTitle == name)
			return; // nothing to do

		fTargetShortTitle = name;
		updateName();
		updateTip();
	}

	void setParentUsesActiveColor(boolean useActiveColor)
	{
		// Check whether anything is changing
		if(fParentUsesActiveColor != useActiveColor) {
			fParentUsesActiveColor = useActiveColor;
			updateIcons();
		}
	}

	@Override
	public void addActionListener(ActionListener listener) {
		if (listener instanceof ExtendedAction){
			// If an ExtendedAction is being registered, we can easily set the 
			// component name based on the ExtendedAction
			ExtendedAction eAction = (ExtendedAction)listener;
			if (eAction.getComponentName()!=null){
				// For example, component name "Undock" gives "UndockButton".
				setName (eAction.getComponentName()+"Button");
			}
		}
		super.addActionListener(listener);
		
	}
	/** Returns the last action listener added to this TitleButton */
	public ActionListener getActionListener(){
		ActionListener[] listeners = getActionListeners();
		if (listeners.length == 0){
			return null;
		}
		return listeners[listeners.length - 1];
	}

	/**
	 * The target name takes precedence over the short title. For example, CLOSE with no target
	 * name and title "Editor" gives "CloseEditorButton".
	 */
	private void updateName()
	{
		if(fType != DYNAMIC) {
			setName(sCommands[fType] + (fTargetName != null ? fTargetName : (fTargetShortTitle != null ? fTargetShortTitle : "")) + "Button");
		}		
	}

    protected String getTip()
    {
		// A dynamic tip is the action's NAME with its mnemonic marking removed; with no action the
		// tip is null.
		if(fType == DYNAMIC) {
			String tip = null;
			if(fAction != null) {
				tip = (String) fAction.getValue(Action.NAME);
				// An action without MNEMONIC_KEY is treated as having no mnemonic.
				Integer mnemonic = (Integer) fAction.getValue(Action.MNEMONIC_KEY);
				if(mnemonic != null && mnemonic != 0) {
					tip = MJUtilities.removeMnemonicText(tip, mnemonic);
				}
			}
			return tip;
		}

		// Without a target title, fall back to the generic tip
        if (fTargetShortTitle == null) {
			return getGenericTip();
		} else {
			Object[] args = new Object[] { fTargetShortTitle };
			return MessageFormat.format(Desktop.getString(this, sSpecificTipKey[fType]), args);
        }
    }

    void updateTip()
	{
        setToolTipText(getTip());
    }

	String getGenericTip()
	{
		// Indexed by getCurrentType, so a dynamic button uses the type derived from its action.
		return Desktop.getString(this, sGenericTipKey[getCurrentType()]);
    }

	/**
	 * Only seven prefixes are recognised; DETACH and the show-actions types are not, and give -1.
	 * "Undock" does not start with "Dock", so the order of the tests does not matter.
	 */
	private static int getTypeFromAction(Action action)
	{
		String name = (String) action.getValue("ComponentName");
		if(name != null) {
			if(name.startsWith(DOCK_COMMAND))
				return DOCK;
			if(name.startsWith(UNDOCK_COMMAND))
				return UNDOCK;
			if(name.startsWith(MINIMIZE_COMMAND))
				return MINIMIZE;
            if(name.startsWith(MAXIMIZE_COMMAND))
                return MAXIMIZE;
			if(name.startsWith(RESTORE_COMMAND))
				return RESTORE;
			if(name.startsWith(ANCHOR_COMMAND))
				return ANCHOR;
			if(name.startsWith(CLOSE_COMMAND))
				return CLOSE;
		}
		return -1;
	}

	void updateIcons()
	{
		// The same icon is used for rollover, so hovering does not change the image.
		Icon icon = getIcon(DEFAULT_WIDTH, DEFAULT_HEIGHT, fIsActive ? NORMAL : INACTIVE);
		setIcon(icon);
		setRolloverIcon(icon);
	}

	private Icon getIcon(int width, int height, int state)
	{
		sTargetIconData.fType = fType;
		// The action's SMALL_ICON object is part of the key, so a new icon on the action makes and
		// caches a new entry.
		sTargetIconData.fReferenceIcon = fAction == null ? null : (Icon) fAction.getValue(Action.SMALL_ICON);
		sTargetIconData.fState = state;
		sTargetIconData.fWidth = width;
		sTargetIconData.fHeight = height;
		sTargetIconData.fColor = getIconColor(state);
		Icon icon = sIconCache.get(sTargetIconData);
		if(icon == null) {
			icon = createIcon(sTargetIconData);
			// A copy is stored because the probe is overwritten on the next lookup and would
			// otherwise change a key already in the map.
			sIconCache.put(new IconData(sTargetIconData), icon);
		}
		return icon;
	}

	private Color getIconColor(int state)
	{
		// White if the state is NORMAL and the parent uses the active colour, or if the
		// look-and-feel "control" colour is black; black in every other case.
		return (state == NORMAL && fParentUsesActiveColor || UIManager.getColor("control").equals(Color.black)) ? Color.white : Color.black;
	}

	/**
	 * A ContrastingIcon yields its dark variant for black and its light variant for white. An
	 * ImageIcon is recoloured only for white. Without a reference icon a fixed type falls back to
	 * its built-in DTIcon, and a dynamic button gets null.
	 */
	private Icon createIcon(IconData data)
	{
		Icon baseIcon;
		if(data.fReferenceIcon instanceof ContrastingIcon) {
			ContrastingIcon contrastingIcon = (ContrastingIcon) data.fReferenceIcon;
			return data.fColor.equals(Color.black) ? contrastingIcon.getDarkIcon() : contrastingIcon.getLightIcon();
		} else if(data.fReferenceIcon instanceof ImageIcon) {
			// For white, the action's image is wrapped in a new ImageIcon, so the action's own
			// icon object is not the one passed to changeIconColor.
			baseIcon = data.fColor.equals(Color.black) ? data.fReferenceIcon : new ImageIcon(((ImageIcon) data.fReferenceIcon).getImage());
		} else {
			baseIcon = fType == DYNAMIC ? null : sIcons[data.fType].getIcon();
		}

		if(baseIcon instanceof ContrastingIcon) {
			ContrastingIcon contrastingIcon = (ContrastingIcon) baseIcon;
			return data.fColor.equals(Color.black) ? contrastingIcon.getDarkIcon() : contrastingIcon.getLightIcon();
		}

		return baseIcon instanceof ImageIcon && !data.fColor.equals(Color.black)
                ? IconUtils.changeIconColor((ImageIcon) baseIcon, data.fColor) : baseIcon;
    }

	/** Listens for action changes. */
	private static class ActionPropertyListener implements PropertyChangeListener {
		/**
		 * Holds the button only weakly, so the action does not keep the button reachable. Once the
		 * button is collected, the next event removes this listener from the source action.
		 */
		private WeakReference<DTTitleButton> iButtonReference;

		ActionPropertyListener(DTTitleButton parent) {
			iButtonReference = new WeakReference<DTTitleButton>(parent);
		}

		public void propertyChange(PropertyChangeEvent event) {
			DTTitleButton button = iButtonReference.get();
			if (button == null) {
				if (event.getSource() instanceof Action) {
					((Action)event.getSource()).removePropertyChangeListener(this);
				}
			} else {
				// An icon change redraws the icons; a name or mnemonic change only recomputes the
				// tooltip.
				if (event.getPropertyName().equals(Action.SMALL_ICON)) {
					button.updateIcons();
				} else if (event.getPropertyName().equals(Action.NAME)  ||
						   event.getPropertyName().equals(Action.MNEMONIC_KEY)) {
					button.updateTip();
				}
			}

		}
	}

	/**
	 * Colour and reference icon are compared by identity, which works because getIconColor returns
	 * only the Color.white or Color.black constants. hashCode needs a non-null fColor, which
	 * getIconColor always supplies.
	 */
	private static class IconData {
		private int fType;
		private int fState;
		private int fWidth;
		private int fHeight;
		private Icon fReferenceIcon;
		private Color fColor;

		IconData() {
		}

		IconData(IconData that) {
			fType = that.fType;
			fState = that.fState;
			fWidth = that.fWidth;
			fHeight = that.fHeight;
			fColor = that.fColor;
			fReferenceIcon = that.fReferenceIcon;
		}

		@Override
		public boolean equals(Object o)
		{
			if(o instanceof IconData) {
				IconData other = (IconData) o;
				return fType == other.fType
						&& fState == other.fState
						&& fWidth == other.fWidth
						&& fHeight == other.fHeight
						&& fColor == other.fColor
						&& fReferenceIcon == other.fReferenceIcon;
			}
			return false;
		}

		@Override
		public int hashCode()
		{
			int hash = 17;

			// For example, CLOSE (7) gives 37 * 17 + 7 = 636 at this step.
			hash = 37 * hash + fType;
			hash = 37 * hash + fState;
			hash = 37 * hash + fWidth;
			hash = 37 * hash + fHeight;
			hash = 37 * hash + fColor.hashCode();
			if(fReferenceIcon != null)
				hash = 37 * hash + fReferenceIcon.hashCode();

			return hash;
		}
	}
}
