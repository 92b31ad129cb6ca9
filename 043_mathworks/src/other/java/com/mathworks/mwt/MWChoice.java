/*
 * A drop-down choice control that draws itself through Decorations and keeps its items in one of
 * three popup backends, picked once in the constructor by platform: an MWPopupList on Windows, an
 * AWT PopupMenu of CheckboxMenuItems on Macintosh, and a Swing JPopupMenu of JCheckBoxMenuItems
 * elsewhere. Each item method branches on whichever backend field is non-null. The two menu
 * backends keep the selection in fSelectedIndex, while the list backend keeps its own. A mouse
 * press opens the backend's popup, and the backend's handler updates the selection and calls
 * fireItemEvent to notify registered ItemListeners.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.floater.DragForwarder;
import com.mathworks.mwt.floater.Floater;
import com.mathworks.mwt.floater.FloaterOwner;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEventMulticaster;
import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

public class MWChoice extends MWCanvas
		implements ItemSelectable, FloaterOwner {
	/**
	 * Index of the selected item for the two menu backends, or -1 when there is none; the list
	 * backend ignores it.
	 */
	private int 			fSelectedIndex;
	/**
	 * After construction exactly one of fMenu, fPopup and fList is non-null, and every method
	 * tests them to pick its backend.
	 */
	private JPopupMenu 			fMenu;
	private PopupMenu 		fPopup;
	private MWPopupList 		fList;
	private MenuHandler 		fMenuHandler;
	private PopupHandler 		fPopupHandler;
	private ItemListener 		fItemListener;
	/**
	 * Whether the control is drawn in its pressed state; paint and the handlers keep it in step
	 * with whether the popup is showing.
	 */
	private boolean 			fHilited;
	private boolean 			fHasFocus;
	private boolean 			fHasRollover; // has mouse over control

	public MWChoice() {
		// No item exists yet, so nothing is selected.
		fSelectedIndex = -1;
		
		setFont(Decorations.getFont(0));
		
		if (PlatformInfo.isWindows()) {
			fList = new MWPopupList(true);
			fList.setFloaterOwner(this);
			// The forwarder wraps the list and is registered for this control's mouse and motion
			// events, so those events also reach the list.
			DragForwarder forwarder = new DragForwarder(fList);
			addMouseListener(forwarder);
			addMouseMotionListener(forwarder);
			fList.addItemListener(new ListItemHandler());
		} else if (PlatformInfo.isMacintosh()) {
			fPopup = new PopupMenu();
			// An AWT PopupMenu has to be attached to a component before it can be shown relative
			// to this control.
			add(fPopup);
			fPopupHandler = new PopupHandler();
		} else {
			fMenu = new JPopupMenu();
			fMenuHandler = new MenuHandler();
		}
		
		addKeyListener(new KeyHandler());
		addMouseListener(new MouseHandler());
	}
	
	/**
	 * The control takes keyboard focus only while enabled and only when
	 * PlatformInfo.getAppearance() returns 1.
	 */
	public boolean isFocusTraversable() {
		if (PlatformInfo.getAppearance() == 1) {
			return isEnabled();
		} else {
			return false;
		}
	}

	/**
	 * Any focus event other than FOCUS_LOST counts as gaining focus; the control repaints only
	 * when that state actually changes.
	 */
	public void processFocusEvent(FocusEvent e) {
		boolean hasFocus;

		if (e.getID() == FocusEvent.FOCUS_LOST)
			hasFocus = false;
		else
			hasFocus = true;

		if (hasFocus != fHasFocus) {
			fHasFocus = hasFocus;
			repaint();
		}
		
		super.processFocusEvent(e);
	}

	public void paint(Graphics g) {
		Dimension size = getSize();
		Dimension preferredSize = getPreferredSize();
		
		// The list can close on its own, so the highlight is read from its visibility at paint
		// time.
		if (fList != null)
			fHilited = fList.isVisible();
		
		// The control is drawn at its preferred height even when laid out taller.
		Rectangle bounds = new Rectangle(0, 0, size.width, preferredSize.height);
		g.setFont(getFont());
		Decorations.drawPopupControl(g, bounds, getSelectedItem(),
									 fHilited, isEnabled(), fHasRollover, fHasFocus);
		
		// Fill in any extra space in the bottom of the component.
		if (preferredSize.height < size.height) {
			g.setColor(getBackground());
			g.fillRect(0, preferredSize.height, size.width, size.height - preferredSize.height);
		}
	}

	public void setEnabled(boolean b) {
		if (b != isEnabled()) {
			super.setEnabled(b);
			repaint();
		}
	}

	public void add(String item) {
		addItem(item);
	}
	
	/**
	 * The menu backends select the first item as soon as one exists, so a non-empty menu never
	 * shows -1; the list backend manages its own selection. invalidate lets layout pick up a
	 * possibly wider preferred size.
	 */
	public void addItem(String item) {
		
		if (fMenu != null) {
			if (fSelectedIndex < 0)
				fSelectedIndex = 0;
			JCheckBoxMenuItem checkbox = new JCheckBoxMenuItem(item);
			checkbox.addActionListener(fMenuHandler);
			fMenu.add(checkbox);
		} else if (fPopup != null) {
			if (fSelectedIndex < 0)
				fSelectedIndex = 0;
			CheckboxMenuItem checkbox = new CheckboxMenuItem(item);
			checkbox.addItemListener(fPopupHandler);
			fPopup.add(checkbox);
		} else if (fList != null) {
			fList.addItem(item);
		} 
		
		invalidate();
	}
		
	public void insert(String item, int index) {
		if (fMenu != null) {
			JCheckBoxMenuItem checkbox = new JCheckBoxMenuItem(item);
			checkbox.addActionListener(fMenuHandler);
			fMenu.insert(checkbox, index);
			// Shifting keeps the same item selected: with item 2 selected, inserting at 1 moves it
			// to 3.
			if (fSelectedIndex >= index)
				++fSelectedIndex;
		} else if (fPopup != null) {
			CheckboxMenuItem checkbox = new CheckboxMenuItem(item);
			checkbox.addItemListener(fPopupHandler);
			fPopup.insert(checkbox, index);
			if (fSelectedIndex >= index)
				++fSelectedIndex;
		} else if (fList != null)
			fList.insertItem(item, index);
	}

	/**
	 * Scans all items, so when labels repeat the last match is removed; the menu backends then go
	 * through remove(int) for the selection bookkeeping.
	 */
	public void remove(String item) {
		if (fMenu != null) {
			int index = -1;
			for (int i = 0; i < fMenu.getComponentCount(); ++i)
				if (((JCheckBoxMenuItem)fMenu.getComponent(i)).getText().equals(item))
					index = i;
			if (index > -1)
				remove(index);
		} else if (fPopup != null) {
			int index = -1;
			for (int i = 0; i < fPopup.getItemCount(); ++i)
				if (fPopup.getItem(i).getLabel().equals(item))
					index = i;
			if (index > -1)
				remove(index);
		} else if (fList != null)
			fList.removeItem(item);
	}

	public void remove(int index) {
		if (fList != null)
			fList.removeItem(index);
		else {
			int count = 0;
			if (fMenu != null) {
				fMenu.remove(index);
				count = fMenu.getComponentCount();
			} else if (fPopup != null) {
				fPopup.remove(index);
				count = fPopup.getItemCount();
			}
			// Removing the only item clears the selection, and removing the selected item falls
			// back to the first one. Removing an earlier item shifts the index: with 3 selected,
			// removing 1 leaves 2.
			if (count == 0)
				fSelectedIndex = -1;
			else if (fSelectedIndex == index)
				fSelectedIndex = 0;
			else if (fSelectedIndex > index)
				--fSelectedIndex;
		}
	}

	public void removeAll() {
		if (fMenu != null) {
			fMenu.removeAll();
			// Clearing every menu item also clears the selection.
			fSelectedIndex = -1;
		} else if (fPopup != null) {
			fPopup.removeAll();
			fSelectedIndex = -1;
		} else if (fList != null)
			fList.removeAllItems();
	}

	/**
	 * Select the item at the given position.
	 */
	public void select(int pos) {
		if (fList != null) {
			fList.setSelectedIndex(pos);
			repaint();
		} else {
			int count = 0;
			if (fMenu != null) {
				count = fMenu.getComponentCount();
			} else if (fPopup != null) {
				count = fPopup.getItemCount();
			}
			// Out-of-range positions, including -1, are ignored for the menu backends. No item
			// event is fired here, so callers that want one call fireItemEvent themselves.
			if (pos >= 0 && pos < count) {
				if (pos != fSelectedIndex) {
					fSelectedIndex = pos;
					repaint();
				}
			}
		}
	}

	/**
	 * Select the item with the given name. 
	 * If there is more than one item having the same name the last
	 * such will be selected.
	 */
	public void select(String item) {
		int idx = -1;
		for (int i = 0; i < getItemCount(); ++i)
			if (getItem(i).equals(item)) 
				idx = i;
		// When no item matches, idx stays -1, which the menu backends ignore and which the list
		// receives unchanged.
		select(idx);
	}
	
	/**
	 * Returns whichever backend object this control was built with.
	 */
	public Object getPopupForQE() {
	    if (fList != null) {
	        return fList;
	    } else if (fMenu != null) {
	        return fMenu;
	    } else {
		    return fPopup;
	    }
	}

	/**
	 * Yields null for the menu backends when nothing is selected, because getItem rejects index
	 * -1.
	 */
	public String getSelectedItem() {
		return getItem(getSelectedIndex());
	}

	public int getSelectedIndex() {
		int idx = -1;
		if (fMenu != null || fPopup != null) {
			idx = fSelectedIndex;
		} else if (fList != null) {
			idx = fList.getSelectedIndex();
		}
		return idx;
	}

	public int getItemCount() {
		int count = 0;
		if (fMenu != null) {
			count = fMenu.getComponentCount();
		} else if (fPopup != null) {
			count = fPopup.getItemCount();
		} else if (fList != null)
			count = fList.getItemCount();
		return count;
	}
	
	public String getItem(int index) {
		String item = null;
		if (fMenu != null) {
			// Bounds are checked so that an invalid index yields null rather than a failed
			// component lookup.
			if (index >= 0 && index < getItemCount())
				item = ((JCheckBoxMenuItem)fMenu.getComponent(index)).getText();
		} else if (fPopup != null) {
			if (index >= 0 && index < getItemCount())
				item = fPopup.getItem(index).getLabel();
		} else if (fList != null) {
			item = fList.getItem(index);
		}
		return item;
	}

	public void setItem(String item, int index) {
		if (fMenu != null) {
			JCheckBoxMenuItem checkbox = (JCheckBoxMenuItem)fMenu.getComponent(index);
			if (checkbox != null)
				checkbox.setText(item);
		} else if (fPopup != null) {
			MenuItem menuItem = fPopup.getItem(index);
			if (menuItem != null)
				menuItem.setLabel(item);
		} else if (fList != null)
			fList.setItem(item, index);
		// A new label may change the widest item, so layout must recompute the preferred size.
		invalidate();
	}
	
	/**
	 * Has an effect only with the list backend; the menu backends ignore it.
	 */
	public void setRestrictWidth(boolean restrict) {
	    if (fList != null) {
	    	fList.setUseOwnersWidth(restrict);
	    }
	}
	
	public Dimension getPreferredSize() {
		// These sizes apply only when no font is set.
		Dimension dim = new Dimension(70, 20);

		Font font = getFont();
		if (font != null) {
			FontMetrics fm = getFontMetrics(font);
			
			int ascentAdjust = 0;
			// On Macintosh under a Japanese default locale, a leading larger than half the max
			// ascent shrinks the height. For example, max ascent 16 and leading 10 give 10 > 8, so
			// the adjustment is 16/8 - 10 = -8.
			if (PlatformInfo.isMacintosh() && fm.getLeading() > (fm.getMaxAscent() >> 1)
					&& (Locale.getDefault().equals(Locale.JAPAN) || Locale.getDefault().equals(Locale.JAPANESE))) {
				ascentAdjust = (fm.getMaxAscent() >> 3) - fm.getLeading();
			}
			
			dim.width = 40;
			for (int i = 0; i < getItemCount(); i++) {
				dim.width = Math.max(dim.width, fm.stringWidth(getItem(i)));
			}
			dim.height = fm.getHeight() + 7 + ascentAdjust;
			// Width adds a square the height of the control plus 10 to the widest label, which is
			// at least 40. For example, font height 13 and widest item 60 give a height of 20 and
			// a width of 60 + 20 + 10 = 90.
			dim.width += dim.height + 10;
		}

		if (PlatformInfo.useWindowsXPAppearance())
			dim.height -= 2;
		
		return dim;
	}
	

	public Dimension getMinimumSize() {
		// The minimum equals the preferred size, so layouts never squeeze the control below its
		// drawn height.
		return getPreferredSize();
	}
	
	public Object[] getSelectedObjects() {
		// Null signals an empty selection, as ItemSelectable allows.
		Object[] objects = null;
		if (getSelectedIndex() >= 0) {
			objects = new Object[1];
			objects[0] = getSelectedItem();
		}
		return objects;
	}

	public void addItemListener(ItemListener listener) {
		// AWTEventMulticaster chains the listeners into one, and adding to or removing from a null
		// chain is handled by the multicaster.
		fItemListener = AWTEventMulticaster.add(fItemListener, listener);
	}
	
	public void removeItemListener(ItemListener listener) {
		fItemListener = AWTEventMulticaster.remove(fItemListener, listener);
	}
	
	// FloaterOwner compatibility
	public void floaterAutoCollapsed(Floater f) {
		// The list closed itself, so the pressed look is dropped.
		fHilited = false;
		repaint();
	}
	
	// send an itemStateChanged event for the current selection
	private void fireItemEvent() {
		// The event always reports the current selected item as SELECTED; ITEM_FIRST has the same
		// value as ITEM_STATE_CHANGED.
		if (fItemListener != null) 
			fItemListener.itemStateChanged(new ItemEvent(this, 
					ItemEvent.ITEM_FIRST, getSelectedItem(), ItemEvent.SELECTED));
	}
	
	private class MenuHandler implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			JCheckBoxMenuItem source = (JCheckBoxMenuItem)ae.getSource();
			// get corresponding index
			int index = -1;
			// Items are matched by identity, so duplicate labels still map to the right index.
			for (int i = 0; i < fMenu.getComponentCount(); ++i)
				if (fMenu.getComponent(i) == source)
					index = i;
			// Choosing the already selected item fires nothing and only clears the highlight.
			if (index != fSelectedIndex) {
				fSelectedIndex = index;
				fireItemEvent();
			}
			
			fHilited = false;
			repaint();
		}
	}
		
	private class PopupHandler implements ItemListener {
		public void itemStateChanged(ItemEvent ie) {
			// Mirrors MenuHandler for the AWT popup's checkbox items.
			CheckboxMenuItem source = (CheckboxMenuItem)ie.getItemSelectable();
			int index = -1;
			// get corresponding index
			for (int i = 0; i < fPopup.getItemCount(); ++i)
				if (fPopup.getItem(i) == source)
					index = i;
			if (index != fSelectedIndex) {
				fSelectedIndex = index;
				fireItemEvent();
			}
			
			fHilited = false;
			repaint();
		}
	}
	
	private class ListItemHandler implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			// Every event from the list is forwarded without checking whether the selection
			// changed.
			fireItemEvent();
			
			fHilited = fList.isVisible();
			repaint();
		}
	}
	
	private class KeyHandler extends KeyAdapter {
		public void keyPressed(KeyEvent ke) {
			// Escape closes a showing Swing menu by clearing the menu selection path.
			if (fMenu != null && ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
				if (fMenu.isVisible()) {
					MenuSelectionManager.defaultManager().clearSelectedPath();
				}
			} else if (PlatformInfo.getAppearance() == 1 &&
					getItemCount() > 0 && isEnabled()) {
				// Arrow keys step only with no modifiers held. They stop at the first and last
				// items, and each real step repaints and fires an item event.
				if (ke.getModifiers() == 0) {
					switch (ke.getKeyCode()) {
						case KeyEvent.VK_LEFT:
						case KeyEvent.VK_UP:
							if (getSelectedIndex() > 0) {
								select(getSelectedIndex() - 1);
								repaint();
								fireItemEvent();
							}
							break;
						case KeyEvent.VK_RIGHT:
						case KeyEvent.VK_DOWN:
							if (getSelectedIndex() < getItemCount() - 1) {
								select(getSelectedIndex() + 1);
								repaint();
								fireItemEvent();
							}
							break;
						default:
							break;
					}
				} else if (ke.getModifiers() == KeyEvent.ALT_MASK &&
						(ke.getKeyCode() == KeyEvent.VK_UP || ke.getKeyCode() == KeyEvent.VK_DOWN)) {
					if (fList != null) { // Win32 implementation
						if (fList.isVisible()) {
							fList.collapse();
							fHilited = false;	
						} else {
							fList.setFont(getFont());
							fList.show(MWChoice.this, 0, 0, getSize().width, getPreferredSize().height);
							fHilited = true;
						}
						repaint();
					}
				}
			}
		}
	}
	
	private class MouseHandler extends MouseAdapter {
		public void mousePressed(MouseEvent me) {
			if (isEnabled()) {
				fHilited = true;
				repaint();
			}
			
			// request focus when clicked
			if (isEnabled() && PlatformInfo.getAppearance() == 1)
				requestFocus();
			
			if (isEnabled() && getItemCount() > 0) {
				if (fMenu != null) { // Java implementation
					// check the item that is currently selected
					for (int i = 0; i < fMenu.getComponentCount(); ++i) {
						JCheckBoxMenuItem items = (JCheckBoxMenuItem)fMenu.getComponent(i);
						if (i == fSelectedIndex)
							items.setState(true);
						else
							items.setState(false);
					}
					
					// pop up menu
					requestFocus();

					Window topLevelWindow = MWUtils.getTopLevelWindow(MWChoice.this);
					// The Swing menu is shown in the top-level window's coordinates, just below
					// the control.
					Rectangle coords = MWUtils.boundsInTopLevelWindow(MWChoice.this);

					MWFrame topLevelMWFrame = null;
					// For a dialog, the nearest MWFrame up its parent chain gets falsifyBounds
					// with an empty rectangle for the duration of show and null afterwards.
					if (topLevelWindow instanceof Dialog) {
						Component root = topLevelWindow.getParent();
						while (root != null && !(root instanceof MWFrame))
							root = root.getParent();
						topLevelMWFrame = (MWFrame)root;
						if (topLevelMWFrame != null)
							topLevelMWFrame.falsifyBounds(new Rectangle(0, 0, 0, 0));
					} 
					
					fMenu.show(topLevelWindow, coords.x, coords.y + getPreferredSize().height);
					
					if (topLevelMWFrame != null)
						topLevelMWFrame.falsifyBounds(null);

					// The highlight is cleared right after show returns.
					fHilited = false;
					
				} else if (fPopup != null) { // Mac implementation
					for (int i = 0; i < fPopup.getItemCount(); ++i) {
						CheckboxMenuItem items = (CheckboxMenuItem)fPopup.getItem(i);
						if (i == fSelectedIndex)
							items.setState(true);
						else
							items.setState(false);
					}
					
					fPopup.show(MWChoice.this, 0, getPreferredSize().height);
					
					fHilited = false;
					
				} else if (fList != null) { // Win32 implementation
					// A press toggles the list: it closes when open and opens at the control's
					// width and preferred height when closed.
					if (fList.isVisible()) {
						fList.collapse();
						fHilited = false;
					} else {
						fList.setFont(getFont());
						fList.show(MWChoice.this, 0, 0, getSize().width, getPreferredSize().height);
						fHilited = true;
					}
					
					repaint();
				}
			}
		}
		
		public void mouseReleased(MouseEvent evt) {
			// Close the menu when the mouse is released outside of it.
			if (fMenu != null && fMenu.isVisible()) {
				// The press point is mapped into the menu parent's coordinates so it can be
				// compared with the menu's bounds.
				Point pt = MWUtils.mapFromComponentToComponent(evt.getPoint(), MWChoice.this, fMenu.getParent());
				if (!fMenu.getBounds().contains(pt)) {
					MenuSelectionManager.defaultManager().clearSelectedPath();
				}
			}
		}
		
		/**
		 * The rollover flag is always set, but repainting happens only under the XP appearance.
		 */
		public void mouseEntered(MouseEvent me) {
			fHasRollover = true;

			// Repaint the arrow area only with the XP appearance.
			if (PlatformInfo.useWindowsXPAppearance() && isEnabled()) {
				Dimension size = getSize();
				// Only the square at the right end is repainted: on a 100x20 control that is x 80,
				// width 20, height 20.
				repaint(size.width - size.height, 0, size.height, size.height);
			}
		}
		
		public void mouseExited(MouseEvent me) {
			// Nothing is repainted if rollover was never set.
			if (fHasRollover) {
				fHasRollover = false;

				// Repaint the arrow area only with the XP appearance.
				if(PlatformInfo.useWindowsXPAppearance() && isEnabled()) {
					Dimension size = getSize();
					repaint(size.width - size.height, 0, size.height, size.height);
				}
			}
		}
	}
}
