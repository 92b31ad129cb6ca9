/*
 * Shows a list of Action items drawn like menu items, either as a standalone popup through
 * showPopup or embedded in a JMenu through addToMenu and removeFromMenu. Each row is an ItemData
 * in a DefaultListModel, and MenuRenderer draws it with one reused panel per item type. Hovering
 * moves the selection; a mouse release, Enter or a mnemonic key then runs the item through
 * fireAction, which first closes the popup or the menu. In popup mode, PopupDismisser cancels on
 * Escape, on an outside press or when the window is deactivated. In menu mode, a MouseGrabber and
 * a KeyDispatcher are installed globally until removeFromMenu takes them out, so those two calls
 * must be paired.
 */
package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.AWTEventListenerProxy;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.MenuSelectionManager;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * <b><i>(Internal Use Only)</i></b> ScrollablePopupList class defines a list which
 * looks like a popup menu (although the two are unrelated).  This list uses a
 * MJScrollpane for presentation.
 */

public class ScrollablePopupList extends MJList {
    /**
     * The scroll pane, not the list itself, is what gets placed in the popup or the menu, and its
     * subtree decides which presses count as inside.
     */
    private MJScrollPane   fScrolledList;

    /**
     * Non-null only between showPopup and hidePopup; fireAction and PopupDismisser use it to tell
     * popup mode from menu mode.
     */
    private MPopup  fPopup;
    private PopupDismisser  fPopupDismisser;
    private KeyDispatcher  fKeyDispatcher;

    /**
     * Swing's own grabber and its event mask, kept so removeFromMenu can register it again exactly
     * as it was; non-null only while it is replaced.
     */
    private AWTEventListener fSavedMouseGrabber;
    private long fSavedGrabberMask;
    private AWTEventListener fMouseGrabber;

    /**
     * Used as the visible row count: past 20 items, the popup gets a vertical scrollbar and the
     * viewport shows only the first 20 rows.
     */
    private static final int SCROLL_THRESHOLD = 20;

    /**
     * Kinds stored in ItemData.iType; they choose the renderer panel and whether firing the item
     * toggles its selected state.
     */
    private static final int BASIC_ITEM = 1;
    private static final int CHECKBOX_ITEM = 2;
    private static final int RADIOBUTTON_ITEM = 3;


    /**
     * Creates a new instance of ScrollablePopupList.
     *
     */
    public ScrollablePopupList() {
        // Every add and separator method casts the model to DefaultListModel, so the model must
        // stay of this type.
        super(new DefaultListModel());
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        fScrolledList = new MJScrollPane(this);
        fScrolledList.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        // The highlight is just the list selection, updated on moves and drags so that a press,
        // drag and release sequence ends on the item under the pointer.
        addMouseMotionListener(new MouseMotionListener() {
            public void mouseMoved(MouseEvent e) {
                highlightItem(e);
            }

            public void mouseDragged(MouseEvent e) {
                highlightItem(e);
            }
        });

        addMouseListener(new MouseAdapter() {
            // The release fires whatever is selected at that moment; because leaving the list
            // clears the selection, a release after the pointer has left fires nothing.
            public void mouseReleased(MouseEvent e) {
                int index = getSelectedIndex();
                if (index != -1) {
                    fireAction(index);
                }
            }

            public void mouseExited(MouseEvent e) {
                clearSelection();
            }

            public void mouseEntered(MouseEvent e) {
                highlightItem(e);
            }
        });

        setCellRenderer(new MenuRenderer());

        setVisibleRowCount(SCROLL_THRESHOLD);
    }


    /**
     * Creates a new instance of ScrollablePopupList.
     *
     */
    public ScrollablePopupList(Action[] actions) {
        this();

        DefaultListModel model = (DefaultListModel)getModel();

        // Each action becomes a basic item in array order; a null array throws.
        for (int i = 0; i < actions.length; i++) {
            ItemData data = new ItemData();
            data.iAction = actions[i];

            model.addElement(data);
        }
    }


    /**
     * Add a new list item with the specified properties.
     */
    public void addItem(Action action) {
        ItemData data = new ItemData();
        data.iAction = action;

        ((DefaultListModel)getModel()).addElement(data);
    }


    /**
     * Add a new checkbox list item with the specified properties.
     */
    public void addCheckBoxItem(Action action) {
        ItemData data = new ItemData();
        data.iAction = action;
        data.iType = CHECKBOX_ITEM;

        ((DefaultListModel)getModel()).addElement(data);
    }


    /**
     * Add a new radiobutton list item with the specified properties.
     */
    public void addRadioButtonItem(Action action) {
        ItemData data = new ItemData();
        data.iAction = action;
        data.iType = RADIOBUTTON_ITEM;

        ((DefaultListModel)getModel()).addElement(data);
    }


    /**
     * Append a separator after the last list item.
     */
    public void addSeparator() {
        // DefaultListModel.lastElement throws on an empty model instead of returning null, so at
        // least one item must be added before a separator.
        ItemData data = (ItemData)((DefaultListModel)getModel()).lastElement();
        if (data != null) {
            data.iAppendSeparator = true;
        }
    }


    /**
     * Remove the separator after the last list item.
     */
    public void removeSeparator() {
        ItemData data = (ItemData)((DefaultListModel)getModel()).lastElement();
        if (data != null) {
            data.iAppendSeparator = false;
        }
    }


    /**
     * ScrollablePopupList popup listener definitions
     */
    private static Class popupMenuListenerClass;

    /**
     * Listeners are kept in the inherited listenerList under the PopupMenuListener class, which is
     * loaded once and cached in the static field; the three fire methods look them up under the
     * same key.
     */
    public void addPopupMenuListener(PopupMenuListener listener) {
        listenerList.add(popupMenuListenerClass == null ?
                (popupMenuListenerClass = loadClass("javax.swing.event.PopupMenuListener")) :
                popupMenuListenerClass, listener);
    }


    public void removePopupMenuListener(PopupMenuListener listener) {
        listenerList.remove(popupMenuListenerClass == null ?
                (popupMenuListenerClass = loadClass("javax.swing.event.PopupMenuListener")) :
                popupMenuListenerClass, listener);
    }

    public PopupMenuListener[] getPopupMenuListeners() {
        return  (PopupMenuListener[])listenerList.getListeners(
            popupMenuListenerClass == null ?
            (popupMenuListenerClass = loadClass("javax.swing.event.PopupMenuListener")) :
            popupMenuListenerClass);
    }


    /**
     * Show the popup menu; prepare internal data structures.
     */
    public void showPopup(Component comp, int x, int y) {

        // Under the Motif look and feel the list gets a bevel border and a bare viewport;
        // elsewhere it uses the look and feel's PopupMenu.border when one is defined.
        if (UIManager.getLookAndFeel().getClass().getName().equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel")) {
            fScrolledList.setBorder(new NarrowBevelBorder(0));
            fScrolledList.setViewportBorder(BorderFactory.createEmptyBorder());
        } else {
            Border border = UIManager.getBorder("PopupMenu.border");
            if (border != null) {
                fScrolledList.setBorder(border);
            }
        }

        // A scrollbar is allowed only when the item count exceeds the visible rows, for example 25
        // items against 20 rows.
        int policy = ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER;
        if (getModel().getSize() > getVisibleRowCount()) {
            policy = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED;
        }
        fScrolledList.setVerticalScrollBarPolicy(policy);

        Point popupLoc = MJUtilities.getPopupLocation(
                comp, fScrolledList.getPreferredSize(),
                new Point(x, y));
        fPopup = MPopup.getPopup(comp, fScrolledList, popupLoc.x, popupLoc.y);

        // Listeners hear about the popup after it is built but before it is shown.
        firePopupMenuWillBecomeVisible();

        Window parent = SwingUtilities.windowForComponent(comp);
        Window thisParent = SwingUtilities.windowForComponent(this);
        // When the list sits in a window other than the invoker's, that window is made focusable
        // so the requestFocus below can move key input to the list.
        if (thisParent != null && thisParent != parent) {
            thisParent.setFocusableWindowState(true);
        }
        fPopup.show();
        requestFocus();

        // A fresh dismisser is made for each showing. It watches the invoker's window (which must
        // not be null) and all key and mouse events in the application.
        fPopupDismisser = new PopupDismisser();
        parent.addWindowListener(fPopupDismisser);
        Toolkit.getDefaultToolkit().addAWTEventListener(fPopupDismisser,
                AWTEvent.KEY_EVENT_MASK + AWTEvent.MOUSE_EVENT_MASK);
    }

    /**
     * Hide the popup and remove listeners.
     */
    private void hidePopup() {
        // Only the global listener is removed here; the window listener stays until
        // windowDeactivated removes it.
        Toolkit.getDefaultToolkit().removeAWTEventListener(fPopupDismisser);

        firePopupMenuWillBecomeInvisible();
        fPopup.hide();
        // Clearing these makes the dismisser ignore later events, and it makes fireAction treat
        // the list as being in menu mode.
        fPopup = null;
        fPopupDismisser = null;
    }

    /**
     * Add the list to a menu.
     */
    public void addToMenu(JMenu menu) {
        fScrolledList.setBorder(BorderFactory.createEmptyBorder());

        menu.add(fScrolledList);

        // Once added to the menu, the scroll pane's parent is the menu's JPopupMenu. The popup is
        // sized to the pane plus the popup insets, so a 200x300 pane with 2-pixel insets gives a
        // 204x304 popup.
        JPopupMenu popup = (JPopupMenu)fScrolledList.getParent();
        Dimension preferredSize = fScrolledList.getPreferredSize();
        Insets insets = popup.getInsets();
        preferredSize.width += insets.left + insets.right;
        preferredSize.height += insets.top + insets.bottom;
        popup.setPopupSize(preferredSize);


        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // Searches the registered listeners for the proxy wrapping BasicPopupMenuUI's MouseGrabber
        // and swaps in this class's grabber, which forwards drags and releases to the list.
        AWTEventListener[] listeners = toolkit.getAWTEventListeners();
        for (int i = 0; i < listeners.length; i++) {
            if (listeners[i] instanceof AWTEventListenerProxy &&
                ((AWTEventListenerProxy)listeners[i]).getListener().getClass().getName().
                equals("javax.swing.plaf.basic.BasicPopupMenuUI$MouseGrabber")) {

                fSavedMouseGrabber = listeners[i];
                fSavedGrabberMask = ((AWTEventListenerProxy)listeners[i]).getEventMask();

                toolkit.removeAWTEventListener(fSavedMouseGrabber);

                fMouseGrabber = new MouseGrabber();
                toolkit.addAWTEventListener(fMouseGrabber, AWTEvent.MOUSE_MOTION_EVENT_MASK + AWTEvent.MOUSE_EVENT_MASK);
            }
        }


        // Routes keys to the list while it shows; removeFromMenu unregisters it.
        fKeyDispatcher = new KeyDispatcher();
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(fKeyDispatcher);
    }

    /**
     * Remove the list from a menu.
     */
    public void removeFromMenu(JMenu menu) {
        menu.remove(fScrolledList);

        // Swaps the original grabber back in with its saved mask.
        if (fSavedMouseGrabber != null) {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            toolkit.removeAWTEventListener(fMouseGrabber);
            toolkit.addAWTEventListener(fSavedMouseGrabber, fSavedGrabberMask);
            fSavedMouseGrabber = null;
        }

        if (fKeyDispatcher != null) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(fKeyDispatcher);
            fKeyDispatcher = null;
        }
    }


    /**
     * Process mnemonics in key events from list.
     */
    public void processKeyEvent(KeyEvent e) {
        // Enter fires the selected item. Any other key is matched against each action's
        // MNEMONIC_KEY, and the first match fires; an action with mnemonic VK_S fires when S is
        // pressed.
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            int index = getSelectedIndex();
            int keyCode = e.getKeyCode();

            if (keyCode == KeyEvent.VK_ENTER && index != -1) {
                fireAction(index);
                e.consume();
            } else {
                // Try to fire item with this mnemonic
                ItemData data;
                DefaultListModel model = (DefaultListModel)getModel();
                for (int i = 0; i < model.getSize(); i++) {
                    data = (ItemData)model.getElementAt(i);
                    // This requires each item's mnemonic value to be null or an Integer.
                    Integer mnemonicKey = (Integer)data.iAction.getValue(javax.swing.Action.MNEMONIC_KEY);
                    if (mnemonicKey != null && mnemonicKey.intValue() == keyCode) {
                        fireAction(i);
                        e.consume();
                        break;
                    }
                }
            }
        }

        // Keys that nothing fired, such as arrows, fall through to JList's own handling.
        if (!e.isConsumed()) {
            super.processKeyEvent(e);
        }
    }


    /**
     * Return preferred size of viewport.
     */
    public Dimension getPreferredScrollableViewportSize() {
        Dimension size = getPreferredSize();

        int visibleRowCount = getVisibleRowCount();

        // With more items than visible rows, the height becomes the combined bounds of rows 0 to
        // visibleRowCount-1, so 30 items with 20 rows show rows 0 to 19. The result is then capped
        // at the screen height minus 10.
        if (getModel().getSize() > visibleRowCount) {
            size.height = getCellBounds(0, visibleRowCount-1).height;
        }

        int maxHeight = (int)MJUtilities.getScreenBounds().getHeight() - 10;
        if (size.height > maxHeight) {
            size.height = maxHeight;
        }

        return size;
    }


    /**
     * Do an extra processing to cleanup internal actions.
     */
    public void cleanup() {
        // The renderer's menu items keep the last action they drew, so this detaches them.
        MenuRenderer renderer = (MenuRenderer)getCellRenderer();
        renderer.cleanup();
    }


    /**
     * Perform the action located at the specified index in the list.
     */
    private void fireAction(int index) {
        // In popup mode the popup is hidden. In menu mode the MenuSelectionManager path is
        // cleared, which closes the open menus.
        if (fPopup != null) {
            hidePopup();
        } else {
            MenuSelectionManager.defaultManager().clearSelectedPath();
        }

        ItemData data = (ItemData)getModel().getElementAt(index);
        // Checkbox and radio items flip their MJAbstractAction's selected state before the action
        // runs, so actionPerformed sees the new state; a radio item that is already selected is
        // flipped off as well.
        if ((data.iType == CHECKBOX_ITEM ||
             data.iType == RADIOBUTTON_ITEM) &&
            (data.iAction instanceof MJAbstractAction)) {
            MJAbstractAction action = (MJAbstractAction)data.iAction;
            action.setSelected(!action.isSelected());
        }

        // The event carries the item's index as its id.
        data.iAction.actionPerformed(new ActionEvent(
                this, index, "Value accepted"));
    }


    /**
     * Highlight the menu item at a given point.
     */
    private void highlightItem(MouseEvent e) {
        // JList.locationToIndex gives the nearest row, or -1 only when the list is empty, so a
        // point below the last row highlights the last item.
        int index = locationToIndex(e.getPoint());
        if (index != -1) {
            setSelectedIndex(index);
        }
    }



    /**
     * ScrollablePopupList popup firing helper methods.
     */
    protected void firePopupMenuWillBecomeVisible() {
        // getListenerList holds class and listener pairs, walked from the end in steps of two. One
        // event is created on the first match and shared by all listeners.
        Object[] listeners = listenerList.getListenerList();
        PopupMenuEvent e=null;

        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==(popupMenuListenerClass == null ?
                (popupMenuListenerClass = loadClass("javax.swing.event.PopupMenuListener")) :
                popupMenuListenerClass)) {

                if (e == null) {
                    e = new PopupMenuEvent(this);
                }

                ((PopupMenuListener)listeners[i+1]).popupMenuWillBecomeVisible(e);
            }
        }
    }

    protected void firePopupMenuWillBecomeInvisible() {
        // Same walk as above, telling each popup listener the popup is about to be hidden.
        Object[] listeners = listenerList.getListenerList();
        PopupMenuEvent e=null;

        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==(popupMenuListenerClass == null ?
                (popupMenuListenerClass = loadClass("javax.swing.event.PopupMenuListener")) :
                popupMenuListenerClass)) {

                if (e == null) {
                    e = new PopupMenuEvent(this);
                }

                ((PopupMenuListener)listeners[i+1]).popupMenuWillBecomeInvisible(e);
            }
        }
    }

    protected void firePopupMenuCanceled() {
        // Same walk, used before hiding when the popup is dismissed without choosing an item.
        Object[] listeners = listenerList.getListenerList();
        PopupMenuEvent e=null;

        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==(popupMenuListenerClass == null ?
                (popupMenuListenerClass = loadClass("javax.swing.event.PopupMenuListener")) :
                popupMenuListenerClass)) {

                if (e == null) {
                    e = new PopupMenuEvent(this);
                }

                ((PopupMenuListener)listeners[i+1]).popupMenuCanceled(e);
            }
        }
    }

    /**
     * A missing class becomes an Error, so callers need not handle a checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


    /**
     * ItemData stores all the information about individual items in
     * the list.
     */
    private class ItemData {
        /**
         * The action supplies the item's text, icon, mnemonic and tooltip, and it runs when the
         * item is fired.
         */
        Action iAction;
        int iType = BASIC_ITEM;
        /**
         * When true, the renderer shows the panel's separator below this item.
         */
        boolean iAppendSeparator;
    }


    /**
     * ItemPanel defines the look and feel of a basic, checkbox, or
     * radiobutton menu item.
     */
    private static class ItemPanel extends MJPanel {
        JMenuItem iMenuItem;
        Component iSeparator;

        ItemPanel(JMenuItem menuItem) {
            setLayout(new BorderLayout());

            iMenuItem = menuItem;
            add(iMenuItem, BorderLayout.CENTER);

            // On Macintosh the separator is an empty JMenuItem; elsewhere it is a horizontal
            // JSeparator. In both cases it sits below the item and is shown only when the item
            // asks for a separator.
            if (PlatformInfo.isMacintosh()) {
                iSeparator = new JMenuItem();
            } else {
                iSeparator = new JSeparator(JSeparator.HORIZONTAL);
            }
            add(iSeparator, BorderLayout.SOUTH);
        }
    }


    /**
     * MenuRenderer provides similar drawing style to the popup
     * menus.
     */
    private static class MenuRenderer implements ListCellRenderer {

        ItemPanel iItemPanel;
        ItemPanel iCheckBoxItemPanel;
        ItemPanel iRadioButtonItemPanel;


        /**
         * One panel per type is shared by all rows, so the action, separator, icon, armed state
         * and tooltip are all set again on every call.
         */
        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {

            ItemData data = (ItemData)value;
            ItemPanel itemPanel = getPanel(data.iType);

            itemPanel.iMenuItem.setAction(data.iAction);

            itemPanel.iSeparator.setVisible(data.iAppendSeparator);

            if (data.iAction instanceof MJAbstractAction) {
                // A button-only icon from an MJAbstractAction takes the place of the icon that
                // setAction took from the action.
                if (((MJAbstractAction)data.iAction).getButtonOnlyIcon() != null) {
                    itemPanel.iMenuItem.setIcon(((MJAbstractAction)data.iAction).getButtonOnlyIcon());
                }
            }

            // Arming the menu item gives the selected row the look and feel's menu highlight.
            itemPanel.iMenuItem.getModel().setArmed(isSelected);

            String shortDesc = (String)data.iAction.getValue(javax.swing.Action.SHORT_DESCRIPTION);
            // A tooltip is shown only when the short description exists and differs from the
            // action's name.
            if (shortDesc == null || shortDesc.equals(data.iAction.getValue(javax.swing.Action.NAME))) {
                itemPanel.setToolTipText(null);
            } else {
                itemPanel.setToolTipText(shortDesc);
            }

            return itemPanel;
        }


        /**
         * Each panel is built on the first request for its type; an unknown type yields null.
         */
        ItemPanel getPanel(int type) {
            switch (type) {
            case BASIC_ITEM:
                if (iItemPanel == null) {
                    iItemPanel = new ItemPanel(new MJMenuItem());
                }
                return iItemPanel;
            case CHECKBOX_ITEM:
                if (iCheckBoxItemPanel == null) {
                    iCheckBoxItemPanel = new ItemPanel(new MJCheckBoxMenuItem());
                }
                return iCheckBoxItemPanel;
            case RADIOBUTTON_ITEM:
                if (iRadioButtonItemPanel == null) {
                    iRadioButtonItemPanel = new ItemPanel(new MJRadioButtonMenuItem());
                }
                return iRadioButtonItemPanel;
            }

            return null;
        }


        void cleanup() {
            if (iItemPanel != null) {
                iItemPanel.iMenuItem.setAction(null);
            }
            if (iCheckBoxItemPanel != null) {
                iCheckBoxItemPanel.iMenuItem.setAction(null);
            }
            if (iRadioButtonItemPanel != null) {
                iRadioButtonItemPanel.iMenuItem.setAction(null);
            }
        }
    }


    /**
     * KeyDispatcher is used to dispatch all key events to the list
     * when it is visible except for the left arrow key and escape.
     */
    private class KeyDispatcher implements KeyEventDispatcher {
        /**
         * While the list shows, every key except Left and Escape is copied with the list as its
         * source and sent to processKeyEvent. Returning true stops normal dispatch, and Left and
         * Escape are left to the menu.
         */
        public boolean dispatchKeyEvent(KeyEvent e) {
            if (isShowing() &&
                e.getKeyCode() != KeyEvent.VK_LEFT &&
                e.getKeyCode() != KeyEvent.VK_ESCAPE) {
                ScrollablePopupList.this.processKeyEvent(
                    new KeyEvent(ScrollablePopupList.this, e.getID(), e.getWhen(),
                                 e.getModifiers(), e.getKeyCode(), e.getKeyChar(),
                                 e.getKeyLocation()));
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * PopupDismisser is used to dismiss the popup when the window
     * is deactivated, ESC is pressed or the mouse is pressed outside the list.
     */
    private class PopupDismisser extends WindowAdapter implements AWTEventListener {
        public void eventDispatched(AWTEvent event) {
            // This skips events that are still delivered after the popup is hidden.
            if (fPopup == null) {
                return;
            }
            if (event.getID() == KeyEvent.KEY_PRESSED) {
                if (((KeyEvent)event).getKeyCode() == KeyEvent.VK_ESCAPE) {
                    firePopupMenuCanceled();
                    hidePopup();
                }
            } else if (event.getID() == MouseEvent.MOUSE_PRESSED) {
                Component src = ((MouseEvent)event).getComponent();
                // A press on any component outside the scroll pane's subtree cancels the popup;
                // listeners hear of the cancel before they hear of the hiding.
                if (src != fScrolledList &&
                    !SwingUtilities.isDescendingFrom(src, fScrolledList)) {
                    firePopupMenuCanceled();
                    hidePopup();
                }
            }
        }

        public void windowDeactivated(WindowEvent event) {
            if (fPopup != null) {
                firePopupMenuCanceled();
                hidePopup();
            }
            // The listener removes itself whether or not a popup was open.
            event.getWindow().removeWindowListener(this);
        }
    }


    /**
     * MouseGrabber replaces the popup menu's mouse grabber while the list
     * is in a menu: presses outside any popup clear the menu selection, and
     * drags and releases over the list are passed on to the list.
     */
    private class MouseGrabber implements AWTEventListener {
        public void eventDispatched(AWTEvent e) {
            // Does nothing while the list is not displayed.
            if (!isShowing()) {
                return;
            }

            if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                // A press outside every JPopupMenu clears the menu selection, closing the menus.
                if (!isInPopup((Component) e.getSource())) {
                    MenuSelectionManager.defaultManager().clearSelectedPath();
                }
            } else if (e.getID() == MouseEvent.MOUSE_DRAGGED || e.getID() == MouseEvent.MOUSE_RELEASED) {
                // If the event came from one of our MenuElements
                // then redispatch it to the contained component.
                if (e.getSource() instanceof JMenuItem) {
                    MouseEvent me = (MouseEvent) e;
                    // Drags and releases that start on a menu item are converted to list
                    // coordinates. When they fall inside the list, they are processed as the
                    // list's own events, so highlighting and release firing work across items.
                    Point p2 = SwingUtilities.convertPoint(me.getComponent(), me.getX(), me.getY(), ScrollablePopupList.this);
                    if (ScrollablePopupList.this.contains(p2)) {
                        MouseEvent newEvt = new MouseEvent(ScrollablePopupList.this, e.getID(),
                                me.getWhen(), me.getModifiers(), p2.x, p2.y,
                                me.getClickCount(), me.isPopupTrigger(), me.getButton());
                        if (e.getID() == MouseEvent.MOUSE_RELEASED) {
                            ScrollablePopupList.this.processMouseEvent(newEvt);
                        } else if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
                            ScrollablePopupList.this.processMouseMotionEvent(newEvt);
                        }
                    }
                }
            }
        }

        /**
         * Climbs the parent chain up to the first Window, answering true when a JPopupMenu comes
         * first.
         */
        boolean isInPopup(Component src) {
            Component comp = src;
            while (comp != null) {
                if (comp instanceof Window) {
                    break;
                }
                if (comp instanceof JPopupMenu) {
                    return true;
                } else {
                    comp = comp.getParent();
                }
            }

            return false;
        }
    }
}
