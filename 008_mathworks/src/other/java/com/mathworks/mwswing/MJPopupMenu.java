/*
 * Popup menu that strips keyboard mnemonics from items added or inserted through its overrides and
 * manages window state around showing. show hides a visible glass pane and makes an MJWindow
 * parent non-focusable, recording each in fGlass and fFocusableParent. The CloseListener that each
 * constructor registers restores both when the menu becomes invisible and, after
 * setCleanupUponClose(true), disposes the items. On the Mac a static AWT listener records the last
 * mouse button so that show can decline to open.
 */
package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class MJPopupMenu extends JPopupMenu
{
	/**
	 * Glass pane that show hid, or null when show hid nothing; the close listener sets it visible
	 * again and clears it.
	 */
	private Component fGlass;
	private boolean fCleanupUponClose;
	/**
	 * Window that show made non-focusable, or null; the close listener makes it focusable again
	 * and clears it.
	 */
	private MJWindow fFocusableParent;
	/**
	 * Created only on the Mac and null elsewhere; show reads it only after its Mac check passes.
	 */
	private static MousePressTracker sMousePressTracker;

	static {
		if(PlatformInfo.isMacintosh()) {
			// Tracks whether the last mouse pressed was the right button.
			sMousePressTracker = new MousePressTracker();
			Toolkit.getDefaultToolkit().addAWTEventListener(sMousePressTracker, AWTEvent.MOUSE_EVENT_MASK);
		}
	}

	public MJPopupMenu()
	{
		super();
		addPopupMenuListener(new CloseListener());
	}

	public MJPopupMenu(String label)
	{
		super(label);
		addPopupMenuListener(new CloseListener());
	}

	// Remove mnemonics in JMenuItems.
	public JMenuItem add(Action action)
	{
		// Wrapped in an MJMenuItem rather than the superclass's default item, then stripped like
		// any other added item.
		final MJMenuItem item = new MJMenuItem(action);
		removeMnemonic(item);
		super.add(item);
		return item;
	}

	// Remove mnemonics in JMenuItems.
	public JMenuItem add(JMenuItem menuItem)
	{
		removeMnemonic(menuItem);
		return super.add(menuItem);
	}

	// Remove mnemonics in JMenuItems, recursing into sub elements.
	static void removeMnemonic(MenuElement menuElement)
	{
		if(menuElement instanceof JMenuItem) {
			final int mnemonic = ((JMenuItem) menuElement).getMnemonic();
			// Setting the mnemonic to '\0' makes it 0, so a second pass over the same item changes
			// nothing.
			if(mnemonic != 0) {
				((JMenuItem) menuElement).setMnemonic('\0');
				final String oldText = ((JMenuItem) menuElement).getText();
				final String newText = MJUtilities.removeMnemonicText(oldText, mnemonic);
				// Compared by reference: setText runs only when removeMnemonicText returns a
				// different String instance.
				if(newText != oldText)
					((JMenuItem) menuElement).setText(newText);
			}
		}
		// Recursion reaches nested items, because a JMenu's sub-element is its popup and the
		// popup's sub-elements are its items.
		final MenuElement[] children = menuElement.getSubElements();
		if(children != null) {
			for(int i = 0; i < children.length; i++)
				removeMnemonic(children[i]);
		}
	}
	
	// Returns whether the container sits inside an MJPopupMenu.
	static boolean isInContextMenu(Container container)
	{
		if(container==null)
			return false;
		if(container instanceof MJPopupMenu)
			return true;
        // Walks up the parent chain, so nesting at any depth under an MJPopupMenu counts; reaching
        // a null parent gives false.
        return isInContextMenu(container.getParent());
    }

	public void insert(Action action, int index)
	{
		final MJMenuItem item = new MJMenuItem(action);
		removeMnemonic(item);
		super.insert(item, index);
	}

	public void insert(Component component, int index)
	{
		if(component instanceof MenuElement)
			removeMnemonic((MenuElement) component);
		super.insert(component, index);
	}

	public void dispose()
	{
		dispose(this);
	}

	public static void dispose(JPopupMenu popupMenu)
	{
		// Dispose all popup menu items and recurse on submenus
		final int itemCount = popupMenu.getComponentCount();
		for(int itemInd = 0; itemInd < itemCount; itemInd++) {
			// JMenus go to MJMenu.dispose, which handles their submenus; other buttons go to
			// MJUtilities.dispose; separators and other components are skipped.
			final Component menuComp = popupMenu.getComponent(itemInd);
			if(menuComp instanceof JMenu)
				MJMenu.dispose((JMenu) menuComp);
			else if(menuComp instanceof AbstractButton)
				MJUtilities.dispose((AbstractButton) menuComp);
		}
	}

	public void addSeparator()
	{
		if(PlatformInfo.isWindows()) {
			final JSeparator separator = new JSeparator();
			// Fixed light colors for Windows; setOpaque(true) makes the background color actually
			// get painted.
			separator.setForeground(new Color(214, 214, 214));
			separator.setBackground(new Color(249, 249, 249));
			separator.setOpaque(true);
			add(separator);
		} else {
			super.addSeparator();
		}
	}

	public void setCleanupUponClose(boolean cleanupUponClose)
	{
		fCleanupUponClose = cleanupUponClose;
	}

	public void show(Component invoker, int x, int y)
	{
		// Hide a visible glass pane while the menu is showing
		final Component root = SwingUtilities.getRoot(invoker);
		if(root instanceof JFrame) {
			fGlass = ((JFrame) root).getGlassPane();
			// The glass pane stays in fGlass only when this call hid it, so closing never shows a
			// glass pane that was already hidden.
			if(fGlass.isVisible())
				fGlass.setVisible(false);
			else
				fGlass = null;
		}
		
		// On the Mac, don't show the menu after a right mouse press if no ancestor window of the invoker is active.
		if(PlatformInfo.isMacintosh() && sMousePressTracker.wasLastMouseRight && !hasActiveWindowAncestor(invoker))
			return;

		// Make the parent window non-focusable while the menu is showing so that keyboard events
		// reach the popup menu.
		final Window window = SwingUtilities.windowForComponent(invoker);
		// Only a window that is focusable at this moment is recorded, so the close listener
		// restores exactly the state this call changed.
		if(window instanceof MJWindow && window.isFocusableWindow()) {
			window.setFocusableWindowState(false);
			fFocusableParent = (MJWindow) window;
		}

		super.show(invoker, x, y);
	}

	private class CloseListener implements PopupMenuListener
	{
		public void popupMenuWillBecomeVisible(PopupMenuEvent event)
		{
		}

		public void popupMenuWillBecomeInvisible(PopupMenuEvent event)
		{
			// unhide the glass pane if necessary
			if(fGlass != null) {
				fGlass.setVisible(true);
				fGlass = null;
			}
			if(fCleanupUponClose) {
				// Disposal runs on a later event, after the menu has finished hiding rather than
				// during this notification.
				SwingUtilities.invokeLater(new Runnable() {
					public void run()
					{
						dispose();
					}
				});
			}
			if(fFocusableParent != null) {
				fFocusableParent.setFocusableWindowState(true);
				fFocusableParent = null;
			}
		}

		public void popupMenuCanceled(PopupMenuEvent event)
		{
		}
	}

	private static boolean hasActiveWindowAncestor(Component component)
	{
		Window comp = SwingUtilities.windowForComponent(component);
		// Follows the owner chain: an invoker inside a dialog that belongs to an active frame
		// still counts as having an active ancestor.
		while(comp != null) {
			if(comp.isActive()) {
				return true;
			}
			comp = comp.getOwner();
		}
		return false;
	}

	// Tracks whether the last mouse press or release used the right button.
	private static class MousePressTracker implements AWTEventListener
	{
		boolean wasLastMouseRight;

		public void eventDispatched(AWTEvent event)
		{
			// Releases update the flag too, so a left-button release after a right press reads as
			// not right.
			if(event.getID() == MouseEvent.MOUSE_PRESSED ||
			   event.getID() == MouseEvent.MOUSE_RELEASED) {
				wasLastMouseRight = SwingUtilities.isRightMouseButton((MouseEvent) event);
			}
		}
	}
}
