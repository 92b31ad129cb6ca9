/*
 * Wraps one menu entry around a lazily built AWT MenuItem, keeping label, enabled flag, shortcut
 * key and checked state in its own fields so they survive when that item is rebuilt. Each setter
 * updates its field first. It then changes the AWT item at once on the AWT event queue thread, or
 * on any other thread queues an action ID that deferredAction later maps back to the matching
 * method. A true state makes the item a CheckboxMenuItem and a false one a plain MenuItem, so
 * changing state swaps in a new object at the same menu index. Clicks on either kind reach
 * menuAction, which updates the state and sends the command to the target.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.CheckboxMenuItem;
import java.awt.Font;
import java.awt.Menu;
import java.awt.MenuContainer;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

public class MWMenuItem extends MWMenuComponent
{
	/**
	 * Action IDs queued through awtDeferAction and decoded in deferredAction, next to the literal
	 * IDs 3, 4, 5 and 8 used for restore, label, enabled and disconnect.
	 */
	private static final int SETKEY = 9;
	private static final int SETSTATE = 10;
	
	/**
	 * Null until getImpl or a rebuild creates it; while null, setters only record their value and
	 * buildMenuItem applies it later.
	 */
	MenuItem fItem;

	/**
	 * Low 24 bits hold the key code and bit 0x01000000 the shift flag; other high bits are read by
	 * isValidShortcut and accelString, and 0 means no shortcut.
	 */
	private int fKey;
	private boolean fState;
	/**
	 * When true each click flips fState; when false a click can leave the item checked but never
	 * unchecks it.
	 */
	private boolean fToggle;

	public MWMenuItem(String aLabel)
	{
		this(aLabel, null);
	}

	public MWMenuItem(String aLabel, MenuShortcut ms)
	{
		super(aLabel);

		if (ms != null)
		{
			fKey= ms.getKey();
			if (ms.usesShiftModifier())
				fKey+= 0x01000000;	// shift flag
		}
	}
	
	public MWMenuItem(String aLabel, int key)
	{
		super(aLabel);
		setKey(key);
	}

	public MWMenuItem(String aLabel, boolean initState)
	{
		super(aLabel);
		fState= initState;
	}

	//
	// Event dispatch - funnels through to underlying peer
	//
	public final void dispatchEvent(AWTEvent e)
	{
		// Events arriving before fItem exists are dropped.
		if (fItem != null)
		{
			// A plain menu item only reacts to action events
			if (!(fItem instanceof CheckboxMenuItem) && (e instanceof ItemEvent))
			{
				e = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "");
			}
			fItem.dispatchEvent(e);
		}
	}

	//
	// Deferred methods go here - they are immediate actions on the peer.
	//
	void deferredAction(int actionID)
	{
		// Each case re-reads the current field rather than a queued value, so only the latest
		// setting reaches the AWT item.
		switch (actionID)
		{
			case 3:
				restore();
				break;

			case 4:
				this.setLabel(this.getLabel());
				break;

			case 5:
				// Calls set_enabled rather than setEnabled because the field already matches and
				// setEnabled would skip the update; SETSTATE below uses set_state for the same
				// reason.
				this.set_enabled(this.isEnabled());
				break;

			case 8:
				disconnect();
				break;

			case SETKEY:
				this.setKey(fKey);
				break;
				
			case SETSTATE:
				this.set_state(fState);
				break;
			
			default:
				super.deferredAction(actionID);
				break;
		}
	}

	//
	// UI Update Methods
	//
	public void setLabel(String aLabel)
	{
		super.setLabel(aLabel);

		if (fItem != null)
		{
			// Off this thread the change is queued as action 4, which calls setLabel again with
			// the stored label.
			if (isAWTEventQueueThread())
			{
				// On the X11 toolkit the item is taken out of its menu and put back
				// so that the change reaches the native menu.
				if (PlatformInfo.isUnix() && "sun.awt.X11.XToolkit".equals(
					Toolkit.getDefaultToolkit().getClass().getName()))
				{
					Menu pj = (Menu) fItem.getParent();
					int index = getIndexOfMenuItemInParent();
					if (index >= 0)
					{
						pj.remove(index);
					}
					fItem.setLabel(stripLabel(aLabel));
					if (index >= 0)
					{
						pj.insert(fItem, index);
					}
				}
				else
				{
					fItem.setLabel(stripLabel(aLabel));
				}
				
				// restore then copies the new state to the native menu through whichever platform
				// branch applies.
				if (PlatformInfo.isWindows() || PlatformInfo.isUnix())
				{
					restore();
				}
			}
			else
				awtDeferAction(4, this);
		}
	}

	public void setEnabled(boolean enabled)
	{
		if (enabled != isEnabled())
			set_enabled(enabled);
	}
	
	private void set_enabled(boolean enabled)
	{
		super.setEnabled(enabled);

		if (fItem != null)
		{
			if (isAWTEventQueueThread())
			{
				// On the X11 toolkit the item is taken out of its menu and put back
				// so that the change reaches the native menu.
				if (PlatformInfo.isUnix() && "sun.awt.X11.XToolkit".equals(
					Toolkit.getDefaultToolkit().getClass().getName()))
				{
					Menu pj = (Menu) fItem.getParent();
					int index = getIndexOfMenuItemInParent();
					if (index >= 0)
					{
						pj.remove(index);
					}
					fItem.setEnabled(enabled);
					if (index >= 0)
					{
						pj.insert(fItem, index);
					}
				}
				else
				{
					fItem.setEnabled(enabled);
				}				
			}
			else
				awtDeferAction(5, this);
		}
	}
	
	public void setKey(int key)
	{
		// -1 is accepted as another way to clear the shortcut and is stored as 0.
		if (key == -1)
		{
			fKey= 0;
		}
		else
		{
			fKey= key;
		}
		
		if (fItem != null)
		{
			if (isAWTEventQueueThread())
			{
				updateShortcut(fItem, fKey);
				// On Windows the label carries the accelerator text after a tab, so it is rebuilt
				// from the stored label to match the new key.
				if (PlatformInfo.isWindows() || PlatformInfo.isUnix())
				{
					fItem.setLabel(stripLabel(getLabel()));
					restore();
				}
			}
			else
				awtDeferAction(SETKEY, this);
		}
	}

	public int getKey()
	{
		return fKey;
	}
	
	public void setState(boolean state)
	{
		if (state != fState)
			set_state(state);
	}
	
	private void set_state(boolean state)
	{
		fState= state;
		if (fItem != null)
		{
			if (isAWTEventQueueThread())
			{
				// Changing fState alone does not change the AWT item's class, so toggleImpl
				// rebuilds it.
				toggleImpl();
			}
			else
				awtDeferAction(SETSTATE, this);
		}		
	}

	private void toggleImpl()
	{
		// The index must be read before fItem is replaced, because the lookup compares against the
		// current fItem by identity.
		int index= getIndexOfMenuItemInParent();
		if (index >= 0)
		{
			Menu pj= (Menu) fItem.getParent();
			// buildMenuItem reads fState, so a checked state yields a CheckboxMenuItemImpl and an
			// unchecked one a MenuItemImpl; the old item is removed and the new one inserted at
			// the same position.
			fItem= buildMenuItem();
			pj.remove(index);
			pj.insert(fItem, index);
			if (getParent() != null)
				getParent().restore();
		}
		else
		{
			fItem= buildMenuItem();
		}
	}
	
	/*
	 * May return -1 if MenuItem not in parent.
	 */
	private int getIndexOfMenuItemInParent()
	{
		int index= -1;
		if (fItem != null)
		{
			Menu pj= (Menu) fItem.getParent();
			if (pj != null)
			{
				int itemCount= pj.getItemCount();
				for (int i= 0; i < itemCount; i++)
				{
					if (pj.getItem(i) == fItem)
					{
						index= i;
						break;
					}
				}
			}
		}
		
		return index;
	}
	
	public boolean getState()
	{
		return fState;
	}

	/**
	 * Sets a flag indicating if MWMenuItems of this type act as toggles.
	 * 
	 * @param toggle if <b>false</b>, then the MenuItem only sets a <b>true</b> state,
	 * does not pop back up if clicked again.
	 */
	public void setToggle(boolean toggle)
	{
		fToggle= toggle;
	}
	
	public boolean getToggle()
	{
		return fToggle;
	}

	private void menuAction()
	{
	    // Toggle items flip state on every click; for example, a checked toggle becomes a plain
	    // MenuItem after its click.
	    if (fToggle)
	    {
	    	fState = !fState;
			toggleImpl();
	    }
	    else if (fState)
	    {
	    	// A checked non-toggle item may just have been unchecked by the click, so its checkbox
	    	// is forced back to true.
	    	if (fItem != null && (fItem instanceof CheckboxMenuItem))
	    	{
				((CheckboxMenuItem)fItem).setState(fState);
	    	}
	    }
		
		// The command is sent after the state update, so the target sees the new state; with no
		// target nothing runs.
		MWCommandTarget target= getTarget();
		if (target != null)
		{
			target.doCommand(getCommand());
		}
	}
	
	//
	// The implementation parts
	//
	private class MenuItemImpl extends MenuItem implements ActionListener
	{
		protected MenuItemImpl(String label)
		{
			super(label);
			
			// Each impl registers itself as its own listener, so every click reaches menuAction
			// without outside wiring.
			addActionListener(this);
		}

		public void actionPerformed(ActionEvent e)
		{
			menuAction();
		}
	}

	private class CheckboxMenuItemImpl extends CheckboxMenuItem implements ItemListener
	{
		protected CheckboxMenuItemImpl(String label, boolean state)
		{
			super(label, state);

			addItemListener(this);
		}

		public void itemStateChanged(ItemEvent e)
		{
			menuAction();
		}
	}

	private MenuItem buildMenuItem()
	{
		MenuItem mi;

		if (fState)
			mi= new CheckboxMenuItemImpl(stripLabel(getLabel()), fState);
		else
			mi= new MenuItemImpl(stripLabel(getLabel()));

		// Font and disabled flag are copied only when set, so a null font or an enabled item
		// leaves the AWT defaults.
		Font fn= getFont();
		if (fn != null)
			mi.setFont(fn);
			
		boolean en= isEnabled();
		if (!en)
			mi.setEnabled(en);
			
		if (fKey != 0)
		{
			updateShortcut(mi, fKey);
		}

		return mi;
	}

	MenuItem getImpl()
	{
		if (fItem == null)
			fItem= buildMenuItem();
		
		return fItem;
	}

	void disconnect()
	{
		if (fItem != null)
		{
			// Off the event thread removal is queued as action 8, which calls disconnect again,
			// while super.disconnect below runs at once in either case.
			if (isAWTEventQueueThread())
			{
				MenuContainer pj= fItem.getParent();
				if (pj != null)
					pj.remove(fItem);
			}
			else
				awtDeferAction(8, this);
		}
		super.disconnect();
	}

	/* 
	 * Copies the MWMenuItem's fields to its impl item in the containment hierarchy
	 */
	void restore()
	{
		// Does nothing until the item is built and attached under a root parent.
		if  (fItem != null && getRootParent() != null)
		{
			if (isAWTEventQueueThread())
			{
				// For vendor code 2 the enabled flag and a checked state are copied straight onto
				// the AWT item.
				if (PlatformInfo.getVendor() == 2)
				{
					fItem.setEnabled(isEnabled());
					if (fState)
					{
						if (fItem instanceof CheckboxMenuItemImpl)
							((CheckboxMenuItemImpl) fItem).setState(fState);
					}
				}
				else if (PlatformInfo.isWindows() && NativeJava.nativeLibraryExists())
				{
					// Use a JNI DLL to do this

					MWMenuComponent parent= getParent();
					long h= parent.getPlatformHandle();
					if (h != 0)
					{
						// The native call needs the parent's native menu handle and this item's
						// position; a zero handle or an index of -1 skips it.
						int index= parent.getComponentIndex(this);
						if (index != -1)
							NativeJava.setMenuItemLabel(h, index, fItem.getLabel());
					}
				}
				else if (PlatformInfo.isXWindows() && NativeJava.nativeLibraryExists() && PlatformInfo.getVersion() < 6 &&
					PlatformInfo.getVersion() != 0)
				{
					if (fItem != null && hasPeer(fItem))
					{
						String label= getLabel();
						String mnemonic = "";
						String accel = "";

						// For "&Open\tCtrl+O" the mnemonic is "O", the character after the first
						// '&', and the accelerator text is "Ctrl+O", everything after the last
						// tab.
						int idx = label.indexOf('&');
						if (idx != -1 && idx + 1 < label.length())
						{
							mnemonic = label.substring(idx+1, idx+2);
						}

						if (mnemonic == null)
							mnemonic = "";

						idx = label.lastIndexOf('\t');
						if (idx != -1)
						{
							accel = label.substring(idx+1);
						}
						else if (fKey != 0)
						{
							// substring(1) drops the leading tab that every accelString result
							// starts with.
							accel = accelString(fKey).substring(1);
						}

						if (accel == null)
							accel = "";

						if (hasPeer(fItem))
						{
							// The tree lock and MWMenu.sAwtLock are both held around the native
							// call, taken in this order.
							synchronized (getTreeLock())
							{
								synchronized (MWMenu.sAwtLock)
								{
									NativeJava.setMenuItemThings(fItem,
													MWUtils.stripMenuItemLabel(label),
													mnemonic,
													accel);
								}
							}
						}
					}
				}
			}
			else
				awtDeferAction(3, this);
		}
	}

	private String stripLabel(String aLabel)
	{
		// On Windows the accelerator is appended after a tab unless the label already has one, so
		// "Save" with key VK_S becomes "Save\tCtrl+S"; other platforms pass the label through
		// MWUtils.stripMenuItemLabel.
		if (PlatformInfo.isWindows())
		{
			if (fKey != 0 && aLabel.lastIndexOf("\t") == -1)
			{
				aLabel= aLabel + accelString(fKey);
			}
		}
		else
		{
			aLabel= MWUtils.stripMenuItemLabel(aLabel);
		}

		return aLabel;
	}

	private static boolean isValidShortcut(MenuItem m, int key)
	{
		boolean okay= true;

		// Starts valid; each platform block can only clear the flag, and both blocks may apply to
		// one key.
		if (PlatformInfo.isMacintosh())
		{
			/*
			 * Mask is 10001010 00000000 00000000 00000000
			 */
			if ((key & 0x8a000000) != 0)
			{
				okay= false;
			}

			int mk= key & 0x00ffffff;
			if (mk >= 0x70 && mk <= 0x7b)	// VK_F1 to VK_F12
			{
				okay= false;
			}
			else if (mk == 0x7f)	// VK_DELETE
			{
				okay= false;
			}
		}
		
		if (PlatformInfo.isCompaqVM())
		{
			int mk= key & 0x00ffffff;
			int def= (mk - key) & 0x7fffffff;
			if (mk >= 0x70 && mk <= 0x7b)	// VK_F1 to VK_F12
			{
				okay= false;
			}											
			else if (mk == KeyEvent.VK_MINUS)
			{
				okay= false;
			}
			else if (def == 0x42000000 || def == 0x40000000)
			{
				okay= false;
			}
			else if ((key & 0x04000000) != 0)
			{
				okay= false;
			}
		}
		return okay;
	}

	private static void updateShortcut(MenuItem argMItem, int argKey)
	{
		if (argMItem != null)
		{
			// Zero clears the shortcut; otherwise the low 24 bits become the MenuShortcut key and
			// bit 0x01000000 its shift flag.
			if (argKey == 0)
			{
				argMItem.deleteShortcut();
			}
			else
			{
				int mask= argKey & 0x00ffffff;
				boolean sh= ((argKey & 0x01000000) != 0);

				if (isValidShortcut(argMItem, argKey))
				{
					// A valid key with bit 0x40000000 set gets no AWT shortcut; an invalid key
					// loses its shortcut only on Macintosh and keeps any existing one elsewhere.
					if ((argKey & 0x40000000) != 0)
						argMItem.deleteShortcut();
					else
						argMItem.setShortcut(new MenuShortcut(mask, sh));
				}
				else
				if (PlatformInfo.isMacintosh())
					argMItem.deleteShortcut();
			}
		}
	}

	private static String accelString(int argKey)
	{
		String mod;
		String mic;

		int mask= argKey & 0x00ffffff;

		// F1 to F12 and Delete are matched on their exact high bits: 0x80000070 (bit 31 plus
		// VK_F1) gives "\tF1", while plain 0x70 gives "\tCtrl+F1".
		if (mask >= 0x70 && mask <= 0x7b || mask == 0x7f)	// VK_F1 to VK_F12, VK_DELETE
		{
			switch (argKey-mask)
			{
				case 0x80000000:
					mod= "\t";
					break;
				case 0x81000000:
					mod= "\tShift+";
					break;
				case 0:
					mod= "\tCtrl+";
					break;
				case 0x01000000:
					mod= "\tCtrl+Shift+";
					break;
				default:
					mod= "\t";
					break;
			}
		}
		else
		{
			// Bit 31 is masked off here; for example, 0x01000053 (shift flag plus VK_S) leaves
			// 0x01000000 and gives "\tCtrl+Shift+S".
			switch ((argKey-mask) & 0x7fffffff)
			{
				case 0:
					mod= "\tCtrl+";
					break;
				case 0x01000000:
					mod= "\tCtrl+Shift+";
					break;
				case 0x04000000:
					mod= "\tMeta+";
					break;
				case 0x08000000:
					mod= "\tAlt+";
					break;
				case 0x40000000:
					mod= "\tCtrl+X ";
					break;
				case 0x42000000:
					mod= "\tCtrl+X Ctrl+";
					break;
				default:
					mod= "\t";
					break;
			}
		}
		
		// Both VK_MINUS and key code 189 are shown as "Minus" instead of the getKeyText name.
		switch (mask)
		{
			case KeyEvent.VK_MINUS:
			case 189:
				mic= "Minus";
				break;
			default:
				mic= KeyEvent.getKeyText(mask);
				break;
		}

		return mod+mic;
	}
}
