/*
 * Combo box built from a text field that shows the current value and a floating popup list of
 * string choices; the panel owns the list and receives its collapse callback as its FloaterOwner.
 * A private EventHandler listens to the panel, the list and the text field. Mouse presses outside
 * the editable field, or the up and down arrow keys, open the list. Picking a list item copies it
 * into the field and fires the combo's own action event, and text edits are re-sent to text
 * listeners with the combo as source. The selected index is never stored; it is recomputed by
 * looking up the field's text among the items. Size, insets and painting vary with the platform
 * appearance, and the Windows XP appearance adds a rollover highlight over a button rectangle that
 * painting fills in.
 */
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

public class MWCombobox extends MWPanel implements FloaterOwner {

    /**
     * Means that no item is selected. setSelectedIndex and updateTextFieldText compare the list's
     * selection against it, and findIndexOf returns the same -1 when no item matches.
     */
    public final static int NO_ITEM = -1;

    /**
     * Popup list holding the items; its selection is only used to decide what text to copy into
     * the field.
     */
    private MWPopupList fList;
    private MWTextField fTextField;
    /**
     * One handler object, registered in the constructor for mouse, motion, item, action, text and
     * key events.
     */
    private EventHandler fEventHandler;
    /**
     * Multicaster chain built by addTextListener; it stays null until a listener is added, so it
     * is checked before firing.
     */
    private TextListener fTextListener;
    /**
     * Multicaster chain for the combo's action events; it is null while no listener is registered.
     */
    private ActionListener fActionListener;
    private String fActionCommand;
    /**
     * When false, the text field is disabled even while the combo is enabled, so values can only
     * be picked from the list (see updateTextFieldState).
     */
    private boolean fTextEditable;
    
    /**
     * Set true when the cursor enters the rollover-area and reset when the cursor leaves.  Used only for WindowsXPLookAndFeel.
    */
    private boolean fHasRollover;

    /**
     * The area of the combo-menu button.  Initialized on paint, for
     * Windows XP look-and-feel.
    */
    private Rectangle fRolloverRect;
    /**
     * Reused rectangle covering the full width at preferred height, so painting does not allocate
     * a new one on every pass.
     */
    private Rectangle fWorkRect;

    public MWCombobox(final String text, final String[] items) {
        setLayout(new BorderLayout());
        setOpaqueInsets(false);

        // A null item array is treated as empty and null text as the empty string.
        String[] oItems = items;
        if (oItems == null) oItems = new String[0];
        String oText = text;
        if (oText == null) oText = "";

        fList = new MWPopupList(true);
        // Registering this combo as floater owner makes the list call floaterAutoCollapsed on it.
        // A DragForwarder over the list also listens to the panel's mouse and motion events.
        fList.setFloaterOwner(this);
        DragForwarder df = new DragForwarder(fList);
        addMouseListener(df);
        addMouseMotionListener(df);
        for (int i = 0; i < oItems.length; i++)
            fList.addItem(oItems[i]);

        fTextField = new MWTextField(oText, 10);
        // The field view's selection focus override starts at 8; popupList sets it to 1 and
        // floaterAutoCollapsed resets it to 0.
        fTextField.getView().setSelFocusOverride(8);
        // Under appearance value 1 the field has no bevel; the same value also changes the sizes
        // computed in getPreferredSize and getInsets.
        if (PlatformInfo.getAppearance() == 1) {
            fTextField.setBevelOn(false);
        }

        fEventHandler = new EventHandler();
        addMouseListener(fEventHandler);
        addMouseMotionListener(fEventHandler);
        fList.addItemListener(fEventHandler);
        fTextField.addActionListener(fEventHandler);
        fTextField.addMouseListener(fEventHandler);
        fTextField.addTextListener(fEventHandler);
        fTextField.addKeyListener(fEventHandler);

        fActionCommand = null;
        fActionListener = null;
        fTextListener = null;
        // The overridden setFont also passes the font to the text field, which already exists at
        // this point. setTextEditable(true) then enables the field through updateTextFieldState.
        setFont(Decorations.getFont(0));
        setTextEditable(true);

        // Only the text field is a child component. The button area to its right is painted in
        // bufferedPaint and kept free by the right inset from getInsets.
        add(fTextField, BorderLayout.CENTER);
    }

    public MWCombobox() {
        this("", new String[0]);
    }

    public String getText() {
        return fTextField.getText();
    }

    public void setText(final String text) {
        fTextField.setText(text);
    }

    public void setName(final String name) {
        // The inner field is named after the combo, e.g. "combo" gives "comboTextField".
        super.setName(name);
        fTextField.setName(name + "TextField");
    }
    
    public void addItem(final String item) {
        fList.addItem(item);
    }

    public void insertItem(final String item, final int index) {
        fList.insertItem(item, index);
    }

    public void removeItem(final int index) {
        fList.removeItem(index);
    }

    public void removeItem(final String item) {
        removeItem(item, false);
    }

    public void removeItem(final String item, final boolean ignoreCase) {
        // Removes the first item equal to the string, located with findIndexOf.
        removeItem(findIndexOf(item, ignoreCase));
    }

    public void removeAllItems() {
        fList.removeAllItems();
    }

    public String[] getItems() {
        // Returns a new array filled from the list, so changing it does not change the items.
        String items[] = new String[fList.getItemCount()];
        for (int i = 0; i < items.length; i++)
            items[i] = fList.getItem(i);
        return items;
    }
    
    public void setItems(final String[] items) {
        // Replaces all items; a null array just leaves the list empty.
        fList.removeAllItems();
        if (items != null)
            for (int i = 0; i < items.length; i++)
                fList.addItem(items[i]);
    }

    public void selectItem(final int index) {
        setSelectedIndex(index);
    }

    public void selectItem(final String item) {
        selectItem(item, false);
    }

    public void selectItem(final String item, final boolean ignoreCase) {
        selectItem(findIndexOf(item, ignoreCase));
    }
    
    public int getSelectedIndex() {
        // Derived from the text rather than the list: it is the first item exactly equal to the
        // current text, so typed text that matches an item counts as selected. E.g. items
        // {"a","b","a"} with text "a" give 0, and text "c" gives NO_ITEM.
        return findIndexOf(getText(), false);
    }

    public void setSelectedIndex(final int index) {
        fList.setSelectedIndex(index);
        // The text is replaced only when the list ends up with a selection, so passing NO_ITEM
        // leaves typed text as it is.
        if (fList.getSelectedIndex() != NO_ITEM) updateTextFieldText();
    }

    public boolean getTextEditable() {
        return fTextEditable;
    }

    public void setTextEditable(final boolean editable) {
        fTextEditable = editable;
        updateTextFieldState();
    }

    public boolean getSuppressTemporarySelections() {
        return fList.getSuppressTemporarySelections();
    }

    public void setSuppressTemporarySelections(final boolean suppress) {
        fList.setSuppressTemporarySelections(suppress);
    }

    public boolean contains(final String item) {
        return contains(item, false);
    }

    public boolean contains(final String item, final boolean ignoreCase) {
        boolean found = false;
        // Linear scan that stops at the first match; i is advanced inside the comparison, which is
        // why the loop header has no update step.
        for (int i = 0; i < fList.getItemCount() && !found;) {
            if (ignoreCase) found = item.equalsIgnoreCase(fList.getItem(i++));
            else found = item.equals(fList.getItem(i++));
        }
        return found;
    }

    public void setGutterWidth(final int width) {
        fTextField.setGutterWidth(width);
    }

    public void setRestrictWidth(final boolean restrictWidth) {
        // With true the popup list uses this combo's width.
        fList.setUseOwnersWidth(restrictWidth);
    }

    public String getActionCommand() {
        return fActionCommand;
    }

    public void setActionCommand(final String actionCommand) {
        fActionCommand = actionCommand;
    }

    public void setEnabled(final boolean enabled) {
        // Repaints only on an actual change while showing, but the field state is refreshed on
        // every call.
        if (enabled != isEnabled()) {
            super.setEnabled(enabled);
            if (isShowing()) repaint();
        }
        updateTextFieldState();
    }

    public void setFont(final Font font) {
        super.setFont(font);
        fTextField.setFont(font);
        invalidate();
    }

    public void requestFocus() {
        // Focus always goes to the inner text field.
        fTextField.requestFocus();
    }

    public Object getPopupForQE() {
        return fList;
    }

    public void addKeyListener(final KeyListener listener) {
        // Key listeners are attached to the text field, so their events carry the field as source
        // and not the combo.
        fTextField.addKeyListener(listener);
    }

    public void removeKeyListener(final KeyListener listener) {
        fTextField.removeKeyListener(listener);
    }

    public void addFocusListener(final FocusListener listener) {
        // Focus listeners go on the field's view, which is the component that actually holds
        // focus.
        fTextField.getView().addFocusListener(listener);
    }

    public void removeFocusListener(final FocusListener listener) {
        fTextField.getView().removeFocusListener(listener);
    }

    public void addTextListener(final TextListener listener) {
        // Text listeners registered here get events re-fired by EventHandler with the combo as
        // source.
        fTextListener = AWTEventMulticaster.add(fTextListener, listener);
    }

    public void removeTextListener(final TextListener listener) {
        fTextListener = AWTEventMulticaster.remove(fTextListener, listener);
    }

    public void addActionListener(final ActionListener listener) {
        fActionListener = AWTEventMulticaster.add(fActionListener, listener);
    }

    public void removeActionListener(final ActionListener listener) {
        fActionListener = AWTEventMulticaster.remove(fActionListener, listener);
    }

    /**
     * Called when the popup list collapses. The selection override is reset to 0. If the top-level
     * window is an MWFrame or MWDialog that reports itself active, focus returns to the field.
     * Otherwise, including for any other window type, the selection shrinks to an empty range at
     * the caret.
     */
    public void floaterAutoCollapsed(final Floater f) {
        boolean frameActive = false;
        Window tlw = MWUtils.getTopLevelWindow(fTextField);

        if (tlw != null) {
            if (tlw instanceof MWFrame) {
                frameActive = ((MWFrame)tlw).isFrameActive();
            }
            else if (tlw instanceof MWDialog) {
                frameActive = ((MWDialog)tlw).isFrameActive();
            }
        }

        fTextField.getView().setSelFocusOverride(0);
        if (frameActive) requestFocus();
        else fTextField.setSel(fTextField.getCaretPosition(), fTextField.getCaretPosition());

        repaint(); //Refresh displayed combo box.
    }

    public Dimension getMinimumSize() {
        // The minimum size is the preferred size, so layouts never shrink the combo below it.
        return getPreferredSize();
    }

    public Dimension getPreferredSize() {
        // The width fits the widest of "333" and every item in the current font, plus the field's
        // left and right insets; the height is the field's preferred height. Room for a square
        // button is then added. E.g. widest text 80, insets 2+2, height 20, appearance other than
        // 1: 84 + 20 + 2 = 106 wide by 20 high. Without a font, the field's own preferred width is
        // kept.
        Dimension size = fTextField.getPreferredSize();
        Insets insets = fTextField.getInsets();
        Font font = getFont();

        if (font != null) {
            FontMetrics fontMetrics = getFontMetrics(font);
            size.width = fontMetrics.stringWidth("333");
            for (int i = 0; i < fList.getItemCount(); i++)
                size.width = Math.max(size.width, fontMetrics.stringWidth(fList.getItem(i)));
            size.width += insets.left + insets.right;
        }
        // Appearance 1 adds height+3 for an odd height or height+4 for an even one, and 4 to the
        // height; Windows XP then takes 2 off each.
        if (PlatformInfo.getAppearance() == 1) {
            if ((size.height & 1) != 0) size.width += size.height + 3;
            else size.width += size.height + 4;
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
        // The insets keep the field at the top left at preferred height. The bottom inset absorbs
        // any extra height, and the right inset leaves the button column. E.g. appearance other
        // than 1, actual height 30, preferred 20: insets (0, 0, 10, 22).
        Dimension size = getSize();
        Dimension psize = getPreferredSize();
        Insets insets = null;

        if (PlatformInfo.getAppearance() == 1) {
            insets =
                new Insets(2, 2,
			   size.height - psize.height + 2,
                        (psize.height & 1) != 0 ? psize.height - 3 : psize.height - 2);
        } else {
            insets =
                new Insets(0, 0,
                           size.height - psize.height,
                           psize.height + 2);
        }
        // The Windows XP values replace whichever insets were computed above.
        if (PlatformInfo.useWindowsXPAppearance()) {
            insets =
                new Insets(1, 1,
		           size.height - psize.height + 1,
                           (psize.height & 1) != 0 ? psize.height - 1 : psize.height - 0);
        }
        return insets;
    }

    public void bufferedPaint(final Graphics gin) {
        Graphics g = gin;
        int width = getSize().width;
        int height = getPreferredSize().height;
        int fullHeight = getSize().height;
        Window owner = MWUtils.getTopLevelWindow(fTextField);
        // If the window's focus owner lies inside the text field while the field's view lacks
        // focus, focus is requested again on that owner. A FOCUS_GAINED event with the view as
        // source is then sent to it. Only the owner's ancestors are walked, up to the field.
        Component fo = owner.getFocusOwner();

        if ((fo != null) && fTextField.isEnabled() && !fTextField.getView().hasFocus()) {
            Container parent = fo.getParent();
            while ((parent != null) && (parent != fTextField)) parent = parent.getParent();
            if (parent != null) {
                fo.requestFocus();
                fo.dispatchEvent(new FocusEvent(fTextField.getView(), FocusEvent.FOCUS_GAINED));
            }
        }
        
        // The panel paints first and the combo control is drawn over it.
        super.bufferedPaint(g);
        
        if (fWorkRect == null) fWorkRect = new Rectangle(0, 0, width, height);
        else fWorkRect.setBounds(0, 0, width, height);

        // The rollover rectangle starts just past the text field's width, runs to the right edge
        // at preferred height, and keeps y at 0. The mouse handlers ignore rollover until this
        // first sets it.
        if (PlatformInfo.useWindowsXPAppearance()) {
            if (fRolloverRect == null) fRolloverRect = new Rectangle();
            fRolloverRect.x = fTextField.getSize().width + 1;
            fRolloverRect.width = width - fRolloverRect.x;
            fRolloverRect.height = height;
        }

        // The button is drawn pressed while the list is visible, and highlighted while
        // fHasRollover is set.
        Decorations.drawComboControl(g, fWorkRect, fList.isVisible(), isEnabled(), fHasRollover);

        // The strip below the preferred height is filled with the background, matching the bottom
        // inset.
        if (height < fullHeight) {
            g.setColor(getBackground());
            g.fillRect(0, height, width, fullHeight - height);
        }

        // Keep the text view scrolled to its first line.
        fTextField.getView().setTopLine(0);
    }

    protected MWTextField getTextField() {
        return fTextField;
    }

    /**
     * Empty hook that mousePressed calls before toggling the list; subclasses can override it.
     */
    protected void preprocessMousePressed(MouseEvent evt) {
        /* blank */
    }

    protected int findIndexOf(final String item, final boolean ignoreCase) {
        // Returns the index of the first matching item, or -1 when none matches or the item is
        // null.
        int index = -1;
        if (item != null)
            for (int i = 0; (i < fList.getItemCount()) && (index == -1); i++) {
                if (ignoreCase && item.equalsIgnoreCase(fList.getItem(i))) index = i;
                else if (!ignoreCase && item.equals(fList.getItem(i))) index = i;
            }
        return index;
    }

    private void updateTextFieldText() {
        // Copies the selected item into the field with the field hidden, scrolls it back to its
        // start and selects all of it, so the next keystroke replaces the text.
        if (fList.getSelectedIndex() != NO_ITEM) {
            fTextField.setVisible(false);
            setText(fList.getSelectedItem());
            fTextField.getView().setHScrollAmount(0);
            fTextField.selectAll();
            fTextField.setVisible(true);
        }
    }

    private void updateTextFieldState() {
        // When the combo is enabled, the field is enabled only if editable, and a non-editable
        // field is not dimmed. When the combo is disabled, the field is disabled and dimmed.
        if (isEnabled()) {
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
        // The list selection is synced to the item that exactly matches the typed text. The list
        // is then shown at the combo's origin, with the combo's width, its preferred height and
        // its font.
        int index = findIndexOf(fTextField.getText(), false);
        int width = getSize().width;
        int height = getPreferredSize().height;
        
        fTextField.getView().setSelFocusOverride(1);
        setSelectedIndex(index);
        fList.setFont(getFont());
        fList.show(this, 0, 0, width, height);
    }
    
    /**
     * Shared listener that turns events from the panel, list and field into combo behaviour.
     */
    private class EventHandler extends MouseAdapter implements ItemListener,
        ActionListener, TextListener, KeyListener, MouseMotionListener {
        
        // ---------------------------
        // java.awt.event.TextListener
        // ---------------------------
        
        public void textValueChanged(final TextEvent evt) {
            // Re-fires each field text change with the combo as source.
            if (fTextListener != null) {
                TextEvent newEvt = new TextEvent(MWCombobox.this, TextEvent.TEXT_VALUE_CHANGED);
                fTextListener.textValueChanged(newEvt);
            }
        }

        // ----------------------------
        // java.awt.event.ItemListener
        // ----------------------------
        
        public void itemStateChanged(ItemEvent evt) {
            // The text is updated before listeners run, so getText already returns the picked
            // item; the action carries the current action command.
            updateTextFieldText();
            if (fActionListener != null) {
                ActionEvent newEvt =
                    new ActionEvent(MWCombobox.this, ActionEvent.ACTION_PERFORMED, getActionCommand());
                fActionListener.actionPerformed(newEvt);
            }
        }
        
        // ---------------------------
        // java.awt.event.ActionListener
        // ---------------------------
        
        public void actionPerformed(final ActionEvent evt) {
            // When the field fires an action, its text is scrolled to the start and selected
            // before the action is forwarded under the combo.
            fTextField.getView().setHScrollAmount(0);
            fTextField.selectAll();
            if (fActionListener != null) {
                ActionEvent newEvt =
                    new ActionEvent(MWCombobox.this, ActionEvent.ACTION_PERFORMED, getActionCommand());
                fActionListener.actionPerformed(newEvt);
            }
        }
        
        // --------------------------------------------------------
        // java.awt.event.MouseListener / MouseMotionListener
        // --------------------------------------------------------
        
        public void mousePressed(final MouseEvent evt) {
            // A press on the panel itself, or on a disabled field, toggles the list. An open list
            // collapses and focus returns to the field. A closed list opens only if the combo is
            // enabled and the press is above the preferred height, so the strip below does not
            // react. A press in an enabled field only closes an open list.
            if ((evt.getSource() == MWCombobox.this)
                || ((evt.getSource() == fTextField) && !fTextField.isEnabled())) {
                preprocessMousePressed(evt);
                int height = getPreferredSize().height;
                if (fList.isVisible()) {
                    collapseList();
                    requestFocus();
                } else if (isEnabled() && (evt.getY() < height)) {
                    requestFocus();
                    popupList();
                }
                repaint();
            } else if ((evt.getSource() == fTextField)
                       && fTextField.isEnabled()
                       && fList.isVisible()) {
                collapseList();
            }
        }
        
        public void mouseEntered(MouseEvent evt) {
            // Under Windows XP, entering sets rollover when the field is not editable or when the
            // point is inside the button rectangle. Nothing happens before the first paint has
            // created that rectangle.
            if (PlatformInfo.useWindowsXPAppearance()) {
                Dimension dim = fTextField.getSize();
                if (fRolloverRect == null) { return; }
                if (!fTextEditable || fRolloverRect.contains(evt.getPoint())) {
                    fHasRollover = true;
                    if (isEnabled())
                        repaint(fRolloverRect.x, fRolloverRect.y, fRolloverRect.width, fRolloverRect.height);
                }
            }
        }
        
        public void mouseExited(MouseEvent evt) {
            // Leaving clears rollover and repaints only the button area.
            if (fHasRollover) {
                if (PlatformInfo.useWindowsXPAppearance()) {
		    fHasRollover = false;
                    if (isEnabled())
                        repaint(fRolloverRect.x, fRolloverRect.y, fRolloverRect.width, fRolloverRect.height);
                }
            }
        }

        public void mouseDragged(MouseEvent evt) {}
        
        public void mouseMoved(MouseEvent evt) {
            // Only editable combos track rollover on motion, toggling it as the pointer crosses
            // the button rectangle's edge. A non-editable combo keeps the rollover set on entry
            // until exit.
            if (PlatformInfo.useWindowsXPAppearance()) {
		if (fTextEditable && fRolloverRect != null) {
		    if (fHasRollover) {
			if (!fRolloverRect.contains(evt.getPoint())) {
			    fHasRollover = false;
			    if (isEnabled())
				repaint(fRolloverRect.x, fRolloverRect.y, fRolloverRect.width, fRolloverRect.height);
			}
		    } else {
			if (fRolloverRect.contains(evt.getPoint())) {
			    fHasRollover = true;
			    if (isEnabled())
				repaint(fRolloverRect.x, fRolloverRect.y, fRolloverRect.width, fRolloverRect.height);
			}
		    }
		}
            }
        }
        
        // --------------------------
        // java.awt.event.KeyListener
        // --------------------------
        
        public void keyPressed(KeyEvent evt) {
            // Up or down in the field opens the list when the combo is enabled and the list is not
            // already showing.
            if (isEnabled() && !fList.isShowing()
                && ((evt.getKeyCode() == KeyEvent.VK_UP)
                    || (evt.getKeyCode() == KeyEvent.VK_DOWN))) popupList();
            }
            
            public void keyReleased(KeyEvent evt) {
            }
            
            public void keyTyped(KeyEvent evt) {
            }
                    
            /**
             * After collapsing, the owner (this combo) is notified just as for an automatic
             * collapse, so focus and selection are restored the same way.
             */
            private void collapseList() {
                fList.collapse();

                if (fList.getFloaterOwner() != null) {
                    fList.getFloaterOwner().floaterAutoCollapsed(fList);
                }	
            }
    }
}
