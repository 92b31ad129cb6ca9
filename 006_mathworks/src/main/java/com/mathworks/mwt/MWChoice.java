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
import java.util.EventObject;
import java.util.Locale;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

/**
 * This class is similar to AWT's choice.  It is a drop-menu with a selection.
 * It uses a custom MWPopupList on Windows, java.awt.PopupMenu on the Macintosh
 * and a JPopupMenu on other platforms.
 * <P>
 */
public class MWChoice extends MWCanvas implements ItemSelectable, FloaterOwner {

  /**
   * Used only by the menu and popup variants, where -1 means nothing is selected; the list variant
   * keeps its own selection.
   */
  private int fSelectedIndex = -1;

  private JPopupMenu fMenu;
  private PopupMenu fPopup;
  private MWPopupList fList;
  private MenuHandler fMenuHandler;
  private PopupHandler fPopupHandler;
  private ItemListener fItemListener;
  private boolean fHilited;
  private boolean fHasFocus;
  private boolean fHasRollover;

  public MWChoice() {
    setFont(Decorations.getFont(0));

    // Exactly one of fList, fPopup and fMenu is set here, and every method below branches on which
    // one is non-null.
    if (PlatformInfo.isWindows()) {
      fList = new MWPopupList(true);
      fList.setFloaterOwner(this);
      DragForwarder forwarder = new DragForwarder(fList);
      this.addMouseListener(forwarder);
      this.addMouseMotionListener(forwarder);
      fList.addItemListener(new ListItemHandler()); 
      fList.addHelpListener(new PopupListHelpListener());
    }
    else if (PlatformInfo.isMacintosh()) {
      fPopup = new PopupMenu();
      // An AWT PopupMenu has to be added to a component before show can be called on it.
      this.add(fPopup);
      fPopupHandler = new PopupHandler();
    }
    else {
      fMenu = new JPopupMenu();
      fMenuHandler = new MenuHandler();
    }
    this.addKeyListener(new KeyHandler());
    this.addMouseListener(new MouseHandler());
  }

  /**
   * Traversable only with appearance 1, and only while enabled.
   */
  public boolean isFocusTraversable() {
    int appearance = PlatformInfo.getAppearance();

    if (appearance == 1) {
      return this.isEnabled();
    }
    return false;
  }

  /**
   * Called when this control gets/loses focus.
   */
  public void processFocusEvent(FocusEvent e) {
    boolean newFocus;

    if (e.getID() == FocusEvent.FOCUS_LOST) {
      newFocus = false;
    }
    else {
      newFocus = true;
    }
    // Repaints only when the focus state actually changes.
    if (newFocus != fHasFocus) {
      fHasFocus = newFocus;
      this.repaint();
    }
    super.processFocusEvent(e);
  }

  /**
   * Paint the control.
   * <P>
   * @param g The graphics context.
   */
  public void paint(Graphics g) {
    Dimension d = this.getSize();
    Dimension pref = getPreferredSize();

    if (fList != null) {
      // The list variant stays highlighted for as long as its list is open.
      fHilited = fList.isVisible();
    }

    // draw within the preferred height
    Rectangle perimeter = new Rectangle(0, 0, d.width, pref.height);

    g.setFont(this.getFont());
    Decorations.drawPopupControl(g, perimeter, this.getSelectedItem(), fHilited, isEnabled(), 
                                 fHasRollover, fHasFocus);
    // erase everything below the perimeter
    if (pref.height < d.height) {
      g.setColor(this.getBackground());
      g.fillRect(0, pref.height, d.width, d.height - pref.height);
    }
  }
  
  /**
   * Overridden so that we can update the control when the enabled setting changes.
   * <P>
   * @param enable True if to be enabled.
   */
  public void setEnabled(boolean enable) {
    // Does nothing, and skips the repaint, when the state is unchanged.
    if (enable != this.isEnabled()) {
      super.setEnabled(enable);
      this.repaint();
    }
  }

  /**
   * Adds an item to the popup
   * <P>
   * @param item String to be added.
   */
  public void add(String item) {
    addItem(item);
  }
  
  /**
   * Adds an item to the popup
   * <P>
   * @param item String to be added.
   */
  public void addItem(String item) {
    if (fMenu != null) {
      // The first item added to the menu and popup variants becomes the selection.
      if (fSelectedIndex < 0) {
        fSelectedIndex = 0;
      }
      JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(item);
      menuItem.addActionListener(fMenuHandler);
      fMenu.add(menuItem);
    }
    else if (fPopup != null) {
      if (fSelectedIndex < 0) {
        fSelectedIndex = 0;
      }
      CheckboxMenuItem menuItem = new CheckboxMenuItem(item);
      menuItem.addItemListener(fPopupHandler);
      fPopup.add(menuItem);
    }
    else if (fList != null) {
      fList.addItem(item);
    }
    // The preferred width depends on the widest item.
    this.invalidate(); // need to show change in size
  }
  
  /**
   * Inserts an item to the popup
   * <P>
   * @param item String to be inserted.
   */
  public void insert(String item, int index) {
    if (fMenu != null) {
      JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(item);
      menuItem.addActionListener(fMenuHandler);
      fMenu.insert(menuItem, index);
      // Keeps the same item selected, so selected 2 with an insert at 1 becomes 3. Unlike addItem,
      // an insert into an empty menu leaves the selection at -1.
      if (fSelectedIndex >= index) {
        fSelectedIndex++;
      }
    }
    else if (fPopup != null) {
      CheckboxMenuItem menuItem = new CheckboxMenuItem(item);
      menuItem.addItemListener(fPopupHandler);
      fPopup.insert(menuItem, index);
      if (fSelectedIndex >= index) {
        fSelectedIndex++;
      }
    }
    else if (fList != null) {
      fList.insertItem(item, index);
    }
  }

  /**
   * Remove a specific item from the popup.
   * <P>
   * @param item String to be removed.
   */
  public void remove(String item) {
    if (fMenu != null) {
      int itemToRemove = -1;
      // There is no break, so when labels are duplicated the last match is removed.
      for (int i = 0; i < fMenu.getComponentCount(); i++) {
        // Every component of fMenu is a JCheckBoxMenuItem, because only addItem and insert add to
        // it.
        if ((((JCheckBoxMenuItem)fMenu.getComponent(i)).getText()).equals(item)) {
          itemToRemove = i;
        }
      }
      if (itemToRemove > -1) {
        this.remove(itemToRemove);
      }
    }
    else if (fPopup != null) {
      int itemToRemove = -1;
      for (int i = 0; i < fPopup.getItemCount(); i++) {
        if ((fPopup.getItem(i).getLabel()).equals(item)) {
          itemToRemove = i;
        }
      }
      if (itemToRemove > -1) {
        this.remove(itemToRemove);
      }
    }
    else if (fList != null) {
      fList.removeItem(item);
    }
  }

  /**
   * Remove a specific index from the popup.
   * <P>
   * @param index Index of item to be removed.
   */
  public void remove(int index) {
    if (fList != null) {
      fList.removeItem(index);
    }
    else {
      int size = 0;

      if (fMenu != null) {
        fMenu.remove(index);
        size = fMenu.getComponentCount();
      }
      else if (fPopup != null) {
        fPopup.remove(index);
        size = fPopup.getItemCount();
      }
      // An empty menu has no selection. Removing the selected item selects the first item, and
      // removing one before it shifts the index down, so selected 3 with a removal at 1 becomes 2.
      if (size == 0) {
        fSelectedIndex = -1;
      }
      else if (fSelectedIndex == index) {
        fSelectedIndex = 0;
      }
      else if (fSelectedIndex > index) {
        fSelectedIndex--;
      }
    }
  }

  /**
   * Removes all items from the popup.
   */
  public void removeAll() {
    if (fMenu != null) {
      fMenu.removeAll();
      fSelectedIndex = -1;
    }
    else if (fPopup != null) {
      fPopup.removeAll();
      fSelectedIndex = -1;
    }
    else if (fList != null) {
      fList.removeAllItems();
    }
  }

  /**
   * Select the given index.
   * <P>
   * @param index Index of item to be selected.
   */
  public void select(int index) {
    if (fList != null) {
      fList.setSelectedIndex(index);
      this.repaint();
    }
    else {
      int size = 0;
    
      if (fMenu != null) {
        size = fMenu.getComponentCount();
      }
      else if (fPopup != null) {
        size = fPopup.getItemCount();
      }
      // Out-of-range indexes, including -1, are ignored, so the selection is kept.
      if ((index >= 0) && (index < size) && (index != fSelectedIndex)) {
        // update selection and paint
        fSelectedIndex = index;
        this.repaint();
      }
    }
  }

  /**
   * Select the item containing the given String.
   * <P>
   * @param item String to be selected.
   */
  public void select(String item) {
    int index = -1;

    // The last match wins. When nothing matches, -1 is passed on, which the menu and popup
    // variants ignore.
    for (int i = 0; i < this.getItemCount(); i++) {
      if (this.getItem(i).equals(item)) {
        index = i;
      }
    }
    this.select(index);
  }

  /**
   * Returns the Object to be sent to the QE.
   * <P>
   */
  public Object getPopupForQE() {
    if (fList != null) {
      return fList;
    }
    else if (fMenu != null) {
      return fMenu;
    }
    return fPopup;
  }

  /**
   * Returns the selected String.
   * <P>
   */
  public String getSelectedItem() {
    // Null when nothing is selected, because getItem returns null for an index out of range.
    return this.getItem(this.getSelectedIndex());
  }

  /**
   * Returns index of the selected String.
   * <P>
   */
  public int getSelectedIndex() {
    int index = -1;

    // The menu and popup variants track the selection here; the list variant asks the list.
    if (fMenu != null || fPopup != null) {
      index = fSelectedIndex;
    } else if (fList != null) {
      index = fList.getSelectedIndex();
    }
    return index;
  }

  /**
   * Returns number of items.
   * <P>
   */
  public int getItemCount() {
    int size = 0;

    if (fMenu != null) {
      size = fMenu.getComponentCount();
    }
    else if (fPopup != null) {
      size = fPopup.getItemCount();
    }
    else if (fList != null) {
      size = fList.getItemCount();
    }
    return size;
  }

  /**
   * Returns the String at the given index.
   * <P>
   */
  public String getItem(int index) {
    String value = null;

    if (fMenu != null) {
      if (index >= 0 && index < getItemCount()) {
        value = ((JCheckBoxMenuItem)fMenu.getComponent(index)).getText();
      }
    }
    else if (fPopup != null) {
      if (index >= 0 && index < getItemCount()) {
        value = fPopup.getItem(index).getLabel();
      }
    }
    else if (fList != null) {
      value = fList.getItem(index);
    }
    return value;
  }

  /**
   * Sets the string at the given index.
   * <P>
   */
  public void setItem(String str, int index) {
    if (fMenu != null) {
      JCheckBoxMenuItem item = (JCheckBoxMenuItem)fMenu.getComponent(index);
      if (item != null) {
        item.setText(str);
      }
    }
    else if (fPopup != null) {
      MenuItem item = fPopup.getItem(index);
      if (item != null) {
        item.setLabel(str);
      }
    }
    else if (fList != null) {
      fList.setItem(str, index);
    }
    this.invalidate();
  }

  /**
   * Set the width of the popup to be the same as the width of the control.
   * <P>
   */
  public void setRestrictWidth(boolean restrict) {
    if (fList != null) {
      fList.setUseOwnersWidth(restrict);
    }
  }

  /**
   * The preferred size fits the widest item plus room for the drop arrow,
   * with a height taken from the font.
   * @return preferred size
   */
  public Dimension getPreferredSize() {
    // Used unchanged when there is no font.
    Dimension size = new Dimension(70, 20);
    Font font = getFont();

    if (font != null) {
      FontMetrics fm = getFontMetrics(font);
      int offset = 0;

      // Adjust the height for Japanese fonts with large leading on the Macintosh.
      if (PlatformInfo.isMacintosh() &&
          fm.getLeading() > (fm.getMaxAscent() >> 1) &&
          (Locale.getDefault().equals(Locale.JAPAN) ||
           Locale.getDefault().equals(Locale.JAPANESE))){
        // The leading is greater than half of maxAscent here, so the offset is negative and
        // shrinks the height. With maxAscent 16 and leading 10 the offset is 2 - 10 = -8.
        offset = (fm.getMaxAscent() >> 3) - fm.getLeading();
      }
      
      // Text width is never less than 40.
      size.width = 40;
      for (int i = 0; i < getItemCount(); i++) {
        size.width = Math.max(size.width, fm.stringWidth(getItem(i)));
      }
      size.height = fm.getHeight() + 7 + offset;
      // Adds a square as wide as the control is tall, plus 10. With a font height of 13 the height
      // is 20, and a widest item of 60 gives a width of 60 + 20 + 10 = 90.
      size.width += size.height + 10;
    }
    if (PlatformInfo.useWindowsXPAppearance()) {
      // Applies even to the 70x20 default.
      size.height = size.height - 2;
    }

    return size;
  }

  /**
   * The minimum size for this Choice is its preferred size.
   * @return minimum size
   */
  public Dimension getMinimumSize() {
    return this.getPreferredSize();
  }

  /**
   * Returns the selected String in an Object array.
   * <P>
   */
  public Object[] getSelectedObjects() {
    // Returns null rather than an empty array when nothing is selected.
    if (this.getSelectedIndex() >= 0) {
      Object items[] = new Object[1];
        items[0] = this.getSelectedItem();
      return items;
    }
    return null;
  }

  /**
   * Adds the specified item listener  to receive item events from
   * this Choice. If l is null, no exception is thrown and no
   * action is performed.
   * @param l the item listener
   */
  public void addItemListener(ItemListener l) {
    // AWTEventMulticaster accepts null on either side.
    fItemListener = AWTEventMulticaster.add(fItemListener, l);
  }

  /**
   * Removes the specified item listener so that it no longer receives item
   * events from this Choice. This method performs no function,
   * nor does it throw an exception, if the listener specified by
   * the argument was not previously added to this component.
   * If l is null, no exception is thrown and no action is performed.
   * @param l the item listener
   */
  public void removeItemListener(ItemListener l) {
    fItemListener = AWTEventMulticaster.remove(fItemListener, l);
  }

  /*
   * FloaterOwner implementation
   */
  public void floaterAutoCollapsed(Floater f) {
    fHilited = false;
    this.repaint();
  }

  /*
   * Private class for listening to Menu events.
   */
  private class MenuHandler implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem)e.getSource();
      int index = -1;

      // Matching is by identity, so items with duplicate labels are told apart.
      for (int i = 0; i < fMenu.getComponentCount(); i++) {
        if (fMenu.getComponent(i) == menuItem) {
          index = i;
        }
      }
      // Fires only on a real change; choosing the current item just clears the highlight.
      if (index != fSelectedIndex) {
        fSelectedIndex = index;
        fireItemEvent();
      }
      fHilited = false;
      repaint();
    }
  }

  /*
   * Private class for listening to Popup events.
   */
  private class PopupHandler implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      CheckboxMenuItem menuItem = (CheckboxMenuItem)e.getItemSelectable();
      int index = -1;

      for (int i = 0; i < fPopup.getItemCount(); i++) {
        if (fPopup.getItem(i) == menuItem) {
          index = i;
        }
      }
      if (index != fSelectedIndex) {
        fSelectedIndex = index;
        fireItemEvent();
      }
      fHilited = false;
      repaint();
    }
  }

  /*
   * Private class for listening to Popup List events.
   */
  private class ListItemHandler implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      // Fires on every list item event without comparing indexes.
      fireItemEvent();
      fHilited = fList.isVisible();
      repaint();
    }
  }

  /*
   * Private class for listening to key events.
   */
  private class KeyHandler extends KeyAdapter {
    public void keyPressed(KeyEvent e) {
      // Escape only closes an open Swing menu. Other keys work only with appearance 1.
      if (fMenu != null && e.getKeyCode() == KeyEvent.VK_ESCAPE) {
        if (fMenu.isVisible()) {
          MenuSelectionManager.defaultManager().clearSelectedPath();
        }
      }
      else if (PlatformInfo.getAppearance() == 1) {
        if (getItemCount() > 0 && isEnabled()) {
          // Plain arrow keys step one item and stop at either end without wrapping. The event
          // fires after select, so listeners see the new item.
          if (e.getModifiers() == 0) {
            switch (e.getKeyCode()) {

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
            }
          }
          else if (e.getModifiers() == KeyEvent.ALT_MASK) {
            // Alt+Up or Alt+Down toggles the list, and only the list variant has one.
            if ((e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) &&
                fList != null) {
              if (fList.isVisible()) {
                fList.collapse();
                fHilited = false;
              }
              else {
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
  }

  /*
   * Private class for listening to Mouse events.
   */
  private class MouseHandler extends MouseAdapter {
    public void mousePressed(MouseEvent e) {
      if (isEnabled()) {
        fHilited = true;
        repaint();
      }
      if (isEnabled() && PlatformInfo.getAppearance() == 1) {
        requestFocus();
      }
      if (isEnabled() && getItemCount() > 0) {
        if (fMenu != null) {
          // Check marks are reset from fSelectedIndex before each show, so only the selected item
          // shows as checked.
          for (int i = 0; i < fMenu.getComponentCount(); i++) {
            JCheckBoxMenuItem m = (JCheckBoxMenuItem)fMenu.getComponent(i);
            if (i == fSelectedIndex) {
              m.setState(true);
            }
            else {
              m.setState(false);
            }
          }
          requestFocus();
          Window w = MWUtils.getTopLevelWindow(MWChoice.this);
          // position the menu relative to the top level window
          Rectangle parentLoc = MWUtils.boundsInTopLevelWindow(MWChoice.this);
          MWFrame blockinghack = null;
          // Inside a Dialog, the nearest MWFrame ancestor has its bounds falsified to an empty
          // rectangle only while show runs; null restores them afterwards.
          if (w instanceof Dialog) {
            // falsify the bounds of the owning MWFrame while the menu is shown

            Component x = w.getParent();
            while (!(x == null || x instanceof MWFrame)) {
              x = x.getParent();
            }
            blockinghack = (MWFrame)x;
            if (blockinghack != null) {
              blockinghack.falsifyBounds(new Rectangle(0,0,0,0));
            }
          }          
          fMenu.show(w,parentLoc.x,parentLoc.y + MWChoice.this.getPreferredSize().height);
          if (blockinghack != null) {
            blockinghack.falsifyBounds(null);
          }
          
          fHilited = false;
        }
        else if (fPopup != null) {
          for (int i = 0; i < fPopup.getItemCount(); i++) {
            CheckboxMenuItem m = (CheckboxMenuItem)fPopup.getItem(i);
            if (i == fSelectedIndex) {
              m.setState(true);
            }
            else {
              m.setState(false);
            }
          }
          // Shown just below the control, in the control's own coordinates.
          fPopup.show(MWChoice.this, 0, MWChoice.this.getPreferredSize().height);
          fHilited = false;
        }
        else if (fList != null) {
          if (fList.isVisible()) {
            fList.collapse();
            fHilited = false;
          }
          else {
            fList.setFont(getFont());
            fList.show(MWChoice.this, 0, 0, getSize().width, getPreferredSize().height);
            fHilited = true;
          }
          repaint();
        }
      }
    }
    
    public void mouseReleased(MouseEvent e) {
      // close the menu when the mouse is released outside of it
      if (fMenu != null && fMenu.isVisible()) {
        // The menu's bounds are relative to its parent, so the press point is mapped into that
        // parent first.
        Point point = MWUtils.mapFromComponentToComponent(e.getPoint(),MWChoice.this,fMenu.getParent());
        if (!(fMenu.getBounds().contains(point))) {
          MenuSelectionManager.defaultManager().clearSelectedPath();
        }
      }
    }

    public void mouseEntered(MouseEvent e) {
      fHasRollover = true;
      if (PlatformInfo.useWindowsXPAppearance() && isEnabled()) {
        Dimension d = getSize();
        // Repaints only the rightmost square, whose side is the control's height.
        repaint(d.width - d.height, 0, d.height, d.height);
      }
    }

    public void mouseExited(MouseEvent e) {
      // Repaints only when a rollover was actually set.
      if (fHasRollover) {
        fHasRollover = false;
        if (PlatformInfo.useWindowsXPAppearance() && isEnabled()) {
          Dimension d = getSize();
          repaint(d.width - d.height, 0, d.height, d.height);
        }
      }
    }
  }
  
  private class PopupListHelpListener implements MWHelpListener {
    
    public void doCSHelp(EventObject evt) {
      // Help asked for in the list is reported with this control as the source, going to its help
      // listener when there is one.
      if (getHelpListener() != null) {
        getHelpListener().doCSHelp(new EventObject(MWChoice.this));
      }
      else {
        MWChoice.this.doCSHelp(new EventObject(MWChoice.this));
      }
    }
    
    public String getHelpTopicKey() {
      return MWChoice.this.getHelpTopicKey();
    }
    
    public void setHelpTopicKey(String key) {
      MWChoice.this.setHelpTopicKey(key);
    }
  }
  
  /**
   * ITEM_FIRST has the same value as ITEM_STATE_CHANGED. The item is null when nothing is
   * selected.
   */
  private void fireItemEvent() {
    if (fItemListener != null) {
      fItemListener.itemStateChanged(new ItemEvent(MWChoice.this, 
                                                   ItemEvent.ITEM_FIRST,
                                                   MWChoice.this.getSelectedItem(),
                                                   ItemEvent.SELECTED));
    }
  }
  
}
