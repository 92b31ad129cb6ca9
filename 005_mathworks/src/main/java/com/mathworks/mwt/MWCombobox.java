package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.dialog.MWDialog;
import com.mathworks.mwt.floater.DragForwarder;
import com.mathworks.mwt.floater.Floater;
import com.mathworks.mwt.floater.FloaterOwner;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.EventObject;

/**
 * An input field that can pop up a list of items for selection. A
 * combobox can be editable or disabled.  <p>
 *     
 * Accessed indexes of each item are 0-based.
 */
public class MWCombobox extends MWPanel implements FloaterOwner {

    /**
     * Returned by the index lookups when no item matches; it is never a valid position in the
     * list.
     */
    public static final int NO_ITEM = -1;
    
    // My fields
    private MWPopupList fList;
    private MWTextField fTextField;
    
    private EventHandler fEventHandler;    
    private TextListener fTextListener;
    private ActionListener fActionListener;
    private String fActionCommand;
    
    private boolean fTextEditable;
    
    private boolean fHasRollover;
    private Rectangle fRolloverRect;
    private Rectangle fWorkRect;
    
    public MWCombobox(String text, String[] items) {
        
        setLayout(new BorderLayout());
        setOpaqueInsets(false);
        
        // check params
        if (items == null) {
            items = new String[0];
        }
        if (text == null) {
            text = "";
        }
        
        // setup popup list
        fList = new MWPopupList(true);
        fList.setFloaterOwner(this);
        
        // Register a drag forwarder to allow mouse selection in the list
        DragForwarder forwarder = new DragForwarder(fList);
        addMouseListener(forwarder);
        addMouseMotionListener(forwarder);
        
        // Load in items
        for (int i = 0; i < items.length; i++) {
            fList.addItem(items[i]);
        }
        
        // setup editable textfield
        fTextField = new MWTextField(text, 10);
        // The text field view starts with override 8; popupList switches it to 1 and
        // floaterAutoCollapsed sets it back to 0.
        fTextField.getView().setSelFocusOverride(8);
        if (PlatformInfo.getAppearance() == 1) {
            fTextField.setBevelOn(false);
        }
        
        // setup event handling
        fEventHandler = new EventHandler();
        addMouseListener(fEventHandler);
        addMouseMotionListener(fEventHandler);
        fList.addItemListener(fEventHandler);
        fList.addHelpListener(new PopupListHelpListener());
        fTextField.addActionListener(fEventHandler);
        fTextField.addMouseListener(fEventHandler);
        fTextField.addTextListener(fEventHandler);
        fTextField.addKeyListener(fEventHandler);
        fActionCommand = null;
        fActionListener = null;
        fTextListener = null;
        
        // Set the font and initialize to be editable.
        setFont(Decorations.getFont(0));
        // setFont and setTextEditable both use fTextField, so the text field must be created
        // before these calls. Editable is the default, so the field starts enabled.
        setTextEditable(true);        
        add(fTextField, BorderLayout.CENTER); 
    }
        
    /**
     * Constructor with default values. The text in the textfield
     * portion is empty and the popup list is empty.
     */
    public MWCombobox() {
        this("", new String[0]);
    }
    
    /**
     * Return the current contents of the textfield.
     */
    public String getText() {
        return fTextField.getText();
    }
    
    /**
     * Set a new value to the textfield.
     */ 
    public void setText(String text) {
        fTextField.setText(text);
    }
    
    /**
     * This overides Component.setName() so we can synch up the MWCombobox
     * name and the MWTextField name.
     *
     * @param name The name to use.
     */                                              
    public void setName(String name) {
        super.setName(name);
        // The text field is named after the combobox with "TextField" appended. A null name gives
        // "nullTextField" through string concatenation.
        fTextField.setName(name + "TextField");
    }
    
    /**
     * Add an item to the popup list.
     * @param item The item to add to the list.
     */
    public void addItem(String item) {
        fList.addItem(item);
    }
    
    /**
     * Insert an item to the popup list. Items following this index
     * will get shifted down in the list.
     * @param item The item to insert into the list.
     */
    public void insertItem(String item, int index) {
        fList.insertItem(item, index);
    }
    
    /**
     * Remove the item at the specified index. Items following this 
     * index will get shifted up in the list.
     * @param index The item index to remove.
     */
    public void removeItem(int index) {
        fList.removeItem(index);
    }
    
    /**
     * Find and remove the first item that matches the passed-in
     * <code>item</code>. Other items that might also match are not
     * removed.
     * @param item The string to match to see if it should be 
     *      removed from the list.
     */
    public void removeItem(String item) {
        removeItem(item, false);
    }
    
    /**
     * Find and remove the first item that matches the passed-in
     * <code>item</code>. Other items that might also match are not
     * removed.
     * @param item The string to match to see if it should be 
     *      removed from the list.
     * @param ignoreCase Whether or not to consider case when 
     *      matching.
     */
    public void removeItem(String item, boolean ignoreCase) {
        removeItem(findIndexOf(item, ignoreCase));
    }
    
    /**
     * Clear all items from the list.
     */
    public void removeAllItems() {
        fList.removeAllItems();
    }
    
    /**
     * Return the items currently in the list.
     */
    public String[] getItems() {
        // The result is a new array, so changing it does not change the list.
        String[] s = new String[fList.getItemCount()];
        for (int i = 0; i < s.length; i++) {
            s[i] = fList.getItem(i);
        }
        return s;
    }
    
    /**
     * Reset the list to consist of the new items.
     */
    public void setItems(String[] items) {
        fList.removeAllItems();
        // A null array just leaves the list empty.
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                fList.addItem(items[i]);
            }
        }
    }
    
    /**
     * Set the selected item. The string in the textfield portion is
     * also set to the same value - selection only goes one way here
     * (unlike in MWChoice). When you select an item from the list,
     * its string is copied into the textfield. That selection item
     * here is set by position instead of generically, by string name.
     * @param index The item to select, expressed as a position. The
     *     first item is index 0, the second is index 1, etc.
     */
    public void selectItem(int index) {
        setSelectedIndex(index);
    }

    /**
     * Select the first item that exactly matches <code>item</code>. Items 
     * after this item are not processed for a match, so there could 
     * also be matches later in the list.
     * @see #selectItem(String,boolean)
     * @param item The string to match.
     */
    public void selectItem(String item) {
        selectItem(item, false);
    }
    
    /**
     * Select/highlight the first item that matches the supplied 
     * argument. Items are matched from the head to the tail of the
     * list; that is, the first item that is found to match is 
     * selected. No following items are searched further.
     * @see java.lang.String#equals(Object)
     * @see java.lang.String#equalsIgnoreCase(String)
     * @param item The String to match.
     * @param ignoreCase If false, case sensitivity matters. Upper-
     *      and lower-case are not the same for matching strings.
     */
    public void selectItem(String item, boolean ignoreCase) {
        selectItem(findIndexOf(item, ignoreCase));
    }

    /**
     * Return the selected index. You can use this response directly
     * to index the item array if you called getItems() and saved 
     * the response.
     * @see #getItems()
     * @see #setItems(String[])
     */
    public int getSelectedIndex() {
        // The result comes from the text, not from the list highlight. It is the first exact,
        // case-sensitive match of the current text. Duplicate items always report the first one,
        // and typed text that matches no item gives NO_ITEM.
        return findIndexOf(getText(), false);
    }
    
    /**
     * Tell the list to select/highlight the item at the position
     * given.
     * @see #getSelectedIndex()
     * @see #getItems()
     * @param index The index of the item to highlight.
     */
    public void setSelectedIndex(int index) {
        fList.setSelectedIndex(index);
        // The text is copied only when the list ends up with a selection. An index that leaves
        // nothing selected keeps the current text.
        if (fList.getSelectedIndex() != NO_ITEM) {
            updateTextFieldText();
        }
    }
    
    /**
     * Return whether the textfield portion of the combobox is
     * editable (true) or not (false).
     */
    public boolean getTextEditable() {
        return fTextEditable;
    }
    
    /**
     * Set the textfield portion of the combobox to be either editable
     * by the user, or not editable.
     */
    public void setTextEditable(boolean textEditable) {
        fTextEditable = textEditable;
        updateTextFieldState();
    }
    
    /**
     * getSuppressTemporarySelections returns information about whether the MWCombobox
     * is set to fire data after closing the popup
     */
    public boolean getSuppressTemporarySelections() {
        return fList.getSuppressTemporarySelections();
    }

    /**
     * setSuppressTemporarySelections determines whether the MWCombobox
     * should fire data upon selection or after closing the popup
     */
    public void setSuppressTemporarySelections(boolean suppress) {
        fList.setSuppressTemporarySelections(suppress);
    }
    
    /**
     * Check to see if a particular item exists in the list (of 
     * items, not including the textfield portion). In this 
     * case, comparison is exact, including case.
     */
    public boolean contains(String item) {
        return contains(item, false);
    }
    
    /**
     * Check to see if a particular item exists in the list (of 
     * items, not including the textfield portion).
     *
     * @param item The String to match.
     */
    public boolean contains(String item, boolean ignoreCase) {
        boolean found = false;
        // The index advances inside the comparison, and the loop stops at the first match.
        for (int i = 0; i < fList.getItemCount() && !found; ) {
            if (ignoreCase) {
                found = item.equalsIgnoreCase(fList.getItem(i++));
            } else {
                found = item.equals(fList.getItem(i++));
            }
        }
        return found;
    }
    
    /**
     * sets the gutterWidth for the inner text view
     * No other setters are propagated to the inner MWTextField's innerTextView
     * for the moment
     * @param width the gutterWidth to set
     */
    public void setGutterWidth(int width) {
        fTextField.setGutterWidth(width);
    }
    
    /**
     * If the flag is true, the width of the popup list will match
     * the width of the combo box. Otherwise, it will be set to 
     * the intrinsic width of the items.
     */
    public void setRestrictWidth(boolean restrict) {
        fList.setUseOwnersWidth(restrict);
    }
    
    /**
     * If the user supplies a custom action command, this will return it
     * to them. 
     */
    public String getActionCommand(){
        return fActionCommand;
    }
    
    /**
     * The user can set their own action command.
     */
    public void setActionCommand(String action){
        fActionCommand = action;
    }
    
    /**
     * Enables or disables the combobox and updates the state of the
     * textfield portion. Overrides Component.setEnabled().
     */
    public void setEnabled(boolean b) {
        // Repaint only on a real change. The text field state is still updated every time so it
        // stays in step with fTextEditable.
        if (b != isEnabled()) {
            super.setEnabled(b);
            if (isShowing()) {
                repaint();
            }
        }
        updateTextFieldState();
    }
    
    /**
     * Overrides Component.setFont().
     */
    public void setFont(Font f) {
        super.setFont(f);
        fTextField.setFont(f);        
        invalidate();
    }
    
    public void requestFocus() {
        fTextField.requestFocus();
    }
    
    public Object getPopupForQE() {
        return fList;
    }
    
    // Methods dealing with the KeyListener interface
    
    public void addKeyListener(KeyListener listener) {
        // Key and focus listeners are registered on the text field or its view, so their events
        // have that component as source, not this combobox.
        fTextField.addKeyListener(listener);
    }
    
    public void removeKeyListener(KeyListener listener) {
        fTextField.removeKeyListener(listener);
    }
    
    // Methods dealing with the FocusListener interface
    
    public void addFocusListener(FocusListener listener) {
        fTextField.getView().addFocusListener(listener);
    }
    
    public void removeFocusListener(FocusListener listener) {
        fTextField.getView().removeFocusListener(listener);
    }
    
    // Methods dealing with the TextListener interface
    
    public void addTextListener(TextListener l) {
	// Listeners added here are called from EventHandler with events whose source is this combobox.
	fTextListener = AWTEventMulticaster.add(fTextListener, l);
    }
    
    public void removeTextListener(TextListener l) {
	fTextListener = AWTEventMulticaster.remove(fTextListener, l);
    }
    
    // Methods dealing with the ActionListener interface
    
    public void addActionListener(ActionListener l) {
	fActionListener = AWTEventMulticaster.add(fActionListener, l);
    }
    
    public void removeActionListener(ActionListener l) {
	fActionListener = AWTEventMulticaster.remove(fActionListener, l);
    }
    
    // Methods dealing with the FloaterOwner interface
    
    public void floaterAutoCollapsed(Floater floater) {
        Window top;
        boolean useSelection;
        
        top = MWUtils.getTopLevelWindow(fTextField);
        useSelection = false;
        // Focus goes back to the text field only when the top-level window is an active MWFrame or
        // MWDialog. Otherwise the selection collapses to an empty range at the caret.
        if (top != null) {
            if (top instanceof MWFrame) {
                useSelection = ((MWFrame) top).isFrameActive();
            } else if (top instanceof MWDialog) {
                useSelection = ((MWDialog) top).isFrameActive();
            }
        }
        
        fTextField.getView().setSelFocusOverride(0);
        if (useSelection) {
            requestFocus();
        } else {
            fTextField.setSel(fTextField.getCaretPosition(), 
                    fTextField.getCaretPosition());
        }
        repaint();
    }
    
    // Methods that override Component
        
    public Dimension getMinimumSize() {
        // The combobox never asks to be smaller than its preferred size.
        return getPreferredSize();
    }
    
    public Dimension getPreferredSize() {
        Dimension size = fTextField.getPreferredSize();
        Insets insets = fTextField.getInsets();
        Font f = getFont();
        if (f != null) {
            FontMetrics fm = getFontMetrics(f);
            // The width fits the widest of "333" and all items, plus the text field's side insets.
            // Every call measures every item, and getInsets and bufferedPaint call this as well.
            size.width = fm.stringWidth("333");   // Sample width
            for (int i = 0; i < fList.getItemCount(); i++) {
                size.width = Math.max(size.width, 
                        fm.stringWidth(fList.getItem(i)));
            }
            size.width += (insets.left + insets.right);
        }
        if (PlatformInfo.getAppearance() == 1) {
            // Parity picks +3 or +4 so the added width is always even: a height of 21 adds 24 and
            // a height of 22 adds 26. For example, text width 60, side insets 4 and height 21 give
            // a width of 88 and a height of 25.
            if ((size.height & 1) != 0) {
                size.width += size.height + 3;
            } else {
                size.width += size.height + 4;
            }            
            size.height += 4;
            if (PlatformInfo.useWindowsXPAppearance()) {
                size.width -= 2;
                size.height -= 2;
            }
        } else {
            size.width += size.height + 2;
        }
        return size;        
    }
    
    public Insets getInsets() {
        Insets insets;
        Dimension size = getSize();
        Dimension optimum = getPreferredSize();
        if (PlatformInfo.getAppearance() == 1) {
            // The bottom inset absorbs any height above the preferred height, so the centered text
            // field keeps its own height. The right inset reserves about one height's width and is
            // always even: optimum 25 gives 22 and optimum 24 gives 22.
            insets = new Insets(2, 2, size.height - optimum.height + 2,
                    ((optimum.height & 1) != 0) ? optimum.height - 3 : 
                        optimum.height - 2);
        } else {
            insets = new Insets(0, 0, size.height - optimum.height, 
                    optimum.height + 2);
        }
        // This check runs after the appearance branch and replaces whatever that branch computed.
        if (PlatformInfo.useWindowsXPAppearance()) {
            insets = new Insets(1, 1, size.height - optimum.height + 1,
                    ((optimum.height & 1) != 0) ? optimum.height - 1 : 
                        optimum.height - 0);
        }
        return insets;        
    }
    
    public void bufferedPaint(Graphics g) {
        int width, height, realHeight;
        Component focusComp;
        Container parent;
        
        width = getSize().width;
        height = getPreferredSize().height;
        realHeight = getSize().height;
        
        // Check to see if the focus should be over here
        focusComp = MWUtils.getTopLevelWindow(fTextField).getFocusOwner();
        // If the focus owner sits somewhere inside the text field's component tree but the view
        // does not have focus, focus is requested again. A FOCUS_GAINED event with the view as
        // source is then sent to that component.
        if ((focusComp != null) && fTextField.isEnabled() && !fTextField.getView().hasFocus()) {
              // The loop ends with parent == fTextField only when focusComp is a descendant of the
              // text field. The focus owner itself is never compared.
              for (parent = focusComp.getParent(); 
                  (parent != null) && parent != fTextField; parent = parent.getParent()) {}
              
              if (parent != null) {
                  focusComp.requestFocus();
                  focusComp.dispatchEvent(new FocusEvent(
                          fTextField.getView(), FocusEvent.FOCUS_GAINED));
              }
        }
        
        super.bufferedPaint(g);
        
        // The rectangle is reused across paints instead of being allocated each time.
        if (fWorkRect == null) {
            fWorkRect = new Rectangle(0, 0, width, height);
        } else {
            // The control is drawn at the preferred height, not the actual height.
            fWorkRect.setBounds(0, 0, width, height);
        }
        
        if (PlatformInfo.useWindowsXPAppearance()) {
            if (fRolloverRect == null) {
                fRolloverRect = new Rectangle();
            }
            // The rollover area covers everything right of the text field, at the preferred
            // height, with y left at 0.
            fRolloverRect.x = fTextField.getSize().width + 1;
            fRolloverRect.width = width - fRolloverRect.x;
            fRolloverRect.height = height;
        }
        
        Decorations.drawComboControl(g, fWorkRect, fList.isVisible(), isEnabled(), fHasRollover);
        
        // Space below the preferred height is filled with the background and stays empty.
        if (height < realHeight) {
            g.setColor(getBackground());
            g.fillRect(0, height, width, realHeight - height);
        }
        
        // The text stays on its first line after every paint.
        fTextField.getView().setTopLine(0);
    }
    
    /**
     * Returns the nested text field.
     */
    protected MWTextField getTextField() {
        return fTextField;
    }
    
    /**
     * Sub-classes can override this to do extra work on mousePressed events
     * before the combobox processes them.
     */
    protected void preprocessMousePressed(MouseEvent e) {}

    /**
     * Return the index of the <code>item</code> in the list. Returns 
     * value can be used to index the array returned by getItems().
     * If <code>item</code> is not found, return value will be the
     * constant -1 (NO_ITEM).
     *
     * @param  item The item whose index we will compute.
     * @param  ignoreCase whether or not to ignore the case when
     *    matching.
     * @return Either a valid index value, or -1 (NO_ITEM).
     */
    protected int findIndexOf(String item, boolean ignoreCase) {
        int index = NO_ITEM;
        if (item != null) {
            // A null item matches nothing. The search stops at the first match.
            for (int i = 0; i < fList.getItemCount() && index == NO_ITEM; i++) {
                if (ignoreCase && item.equalsIgnoreCase(fList.getItem(i))) {
                    index = i;
                } else if (!ignoreCase && item.equals(fList.getItem(i))) {
                    index = i;
                }
            }
        }
        return index;
    }
    
    // Helper functions
    
    private void updateTextFieldText() {
        if (fList.getSelectedIndex() != NO_ITEM) {
            // The field is hidden while its text, scroll and selection change. It is shown again
            // only after all three are set.
            fTextField.setVisible(false);
            setText(fList.getSelectedItem());
            fTextField.getView().setHScrollAmount(0);
            fTextField.selectAll();
            fTextField.setVisible(true);
        }
    }
    
    private void updateTextFieldState() {
        if (isEnabled()) {
            // When the combobox is enabled, a non-editable text field is disabled but not dimmed.
            // Presses on it then open the list, as handled in mousePressed.
            fTextField.setDimBGWhenDisabled(false);
            fTextField.setDimFGWhenDisabled(false);
            fTextField.setEnabled(fTextEditable);
        } else {
            fTextField.setDimBGWhenDisabled(true);
            fTextField.setDimFGWhenDisabled(true);
            fTextField.setEnabled(false);
        }
    }
    
    private void popupList() {
        // The list opens with the item that exactly matches the current text selected. If nothing
        // matches, NO_ITEM is passed on.
        int index = findIndexOf(fTextField.getText(), false);
        int width = getSize().width;
        int height = getPreferredSize().height;
        
        fTextField.getView().setSelFocusOverride(1);        
        setSelectedIndex(index);
        fList.setFont(getFont());
        // The list is anchored at the combobox origin, using its current width and preferred
        // height.
        fList.show(this, 0, 0, width, height);
    }
    
    private class PopupListHelpListener 
        implements com.mathworks.mwt.MWHelpListener {
        // Methods that implements the MWHelpListener interface.
        public void doCSHelp(EventObject e) {
            // A help request in the list goes to the combobox's help listener if there is one, or
            // otherwise to its own doCSHelp. Either way the event has the combobox as source.
            if (MWCombobox.this.getHelpListener() != null) {
                MWCombobox.this.getHelpListener().doCSHelp(
                        new EventObject(MWCombobox.this));
            } else {
                MWCombobox.this.doCSHelp(new EventObject(MWCombobox.this));
            }
        }

        public String  getHelpTopicKey() {
            return MWCombobox.this.getHelpTopicKey();
        }
        
        public void setHelpTopicKey(String key) {
            MWCombobox.this.setHelpTopicKey(key);
        }
        
    }
    
    private class EventHandler extends MouseAdapter implements ItemListener, 
            ActionListener, TextListener, KeyListener, MouseMotionListener {
        
        // Implemented methods for TextListener        
        public void textValueChanged(TextEvent e) {
            TextEvent copy;
            
            if (fTextListener != null) {
                // The event is re-sent with the combobox as source, and the original event is
                // dropped.
                copy = new TextEvent(MWCombobox.this, 
                            TextEvent.TEXT_VALUE_CHANGED);
                fTextListener.textValueChanged(copy);
            }
        }
        
        // Implemented methods for ItemListener
                
        public void itemStateChanged(ItemEvent e) {
            ActionEvent copy;
            
            // The selected item's text is copied before the action is fired, so listeners see the
            // new text. The action command may be null.
            updateTextFieldText();
            if (fActionListener != null) {
                copy = new ActionEvent(MWCombobox.this, 
                                ActionEvent.ACTION_PERFORMED, 
                                MWCombobox.this.getActionCommand());
                fActionListener.actionPerformed(copy);
            }
        }
        
        // Implemented methods for ActionListener
        
        public void actionPerformed(ActionEvent e) {
            ActionEvent copy;
            
            // Enter in the text field scrolls it back to the start and selects all the text, then
            // fires an action from the combobox.
            fTextField.getView().setHScrollAmount(0);
            fTextField.selectAll();            
            if (fActionListener != null) {
                copy = new ActionEvent(MWCombobox.this, 
                                ActionEvent.ACTION_PERFORMED,
                                MWCombobox.this.getActionCommand());
                fActionListener.actionPerformed(copy);
            }
        }
        
        public void mousePressed(MouseEvent e) {
            
            // Presses on the combobox itself or on a non-editable
            // textfield toggle the popup list.
            if (e.getSource() == MWCombobox.this ||
                (e.getSource() == fTextField && !fTextField.isEnabled())) {
                
                preprocessMousePressed(e);
                int height = getPreferredSize().height;
                
                if (fList.isVisible()) {
                    collapseList();
                    requestFocus();
                } else {
                    // Only presses within the preferred height open the list. A press anywhere on
                    // the combobox or a disabled text field closes an open list.
                    if (isEnabled() && e.getY() < height) {
                        requestFocus();
                        popupList();
                    }
                }
                MWCombobox.this.repaint();
            } else if (e.getSource() == fTextField && fTextField.isEnabled() && 
                fList.isVisible()) {
                // A press in an editable text field closes an open list without opening it again.
                collapseList();
            }
        }

        public void mouseEntered(MouseEvent e) {
            Dimension size;

            if (PlatformInfo.useWindowsXPAppearance()) {
                size = fTextField.getSize();
                // When the field is not editable, entering anywhere turns the rollover on. When it
                // is editable, only the area right of the field does. Before the first painted
                // rollover area exists, nothing happens.
                if (fRolloverRect != null && 
                        (!fTextEditable || fRolloverRect.contains(e.getPoint()))) {
                    fHasRollover = true;
                    if (isEnabled()) {
                        MWCombobox.this.repaint(fRolloverRect.x, 
                                fRolloverRect.y, 
                                fRolloverRect.width, fRolloverRect.height);
                    }
                }
            }
        }
        
        public void mouseExited(MouseEvent e) {
            
            // fRolloverRect is non-null here because fHasRollover is set only after it exists.
            if (fHasRollover && PlatformInfo.useWindowsXPAppearance()) {
                fHasRollover = false;
                if (isEnabled()) {
                    MWCombobox.this.repaint(fRolloverRect.x, fRolloverRect.y, 
                            fRolloverRect.width, fRolloverRect.height);
                }
            }
        }
        
        public void mouseMoved(MouseEvent e) {
            
            if (!PlatformInfo.useWindowsXPAppearance() || !fTextEditable || fRolloverRect == null) {
                return;
            }
            
            if (fHasRollover) {
                if (!fRolloverRect.contains(e.getPoint())) {
                    fHasRollover = false;
                    if (isEnabled()) {
                        MWCombobox.this.repaint(fRolloverRect.x, 
                                                fRolloverRect.y, 
                                                fRolloverRect.width, 
                                                fRolloverRect.height);
                    }
                }
            } else {
                if (fRolloverRect.contains(e.getPoint())) {
                    fHasRollover = true;
                    if (isEnabled()) {
                        MWCombobox.this.repaint(fRolloverRect.x, 
                                                fRolloverRect.y, 
                                                fRolloverRect.width, 
                                                fRolloverRect.height);
                    }
                }
            }
        }
        
        public void mouseDragged(MouseEvent e) {}
        
        // Implemented methods for KeyListener
        
        public void keyPressed(KeyEvent e) {
            // Up or Down opens the list only when the combobox is enabled and the list is not
            // already showing.
            if (isEnabled() && !fList.isShowing() && 
                (e.getKeyCode() == KeyEvent.VK_UP || 
                 e.getKeyCode() == KeyEvent.VK_DOWN)) {
                popupList();
            }
        }
        
        public void keyReleased(KeyEvent e) {}
        
        public void keyTyped(KeyEvent e) {}
        
        // Helper functions
        private void collapseList() {
            // The owner is told as if the list had closed by itself, so focus and selection are
            // restored the same way in both cases.
            fList.collapse();
            if (fList.getFloaterOwner() != null) {
                fList.getFloaterOwner().floaterAutoCollapsed(fList);
            }
        }
    }    
}
