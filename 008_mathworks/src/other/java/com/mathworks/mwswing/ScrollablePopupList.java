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
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/** MJList with scrollbar support, shown either as a popup
 *  or inside a menu.
 */
public class ScrollablePopupList extends MJList {

    /** Scrolling pane.
     */
    private MJScrollPane fScrolledList;

    /** Invoker.
     */
    private Component fInvoker;

    /** Popup menu.
     */
    private MPopup fPopup;

    /** Popup dismisser.
     */
    private PopupDismisser fPopupDismisser;

    /** Dispatcher used to dispatch KeyStrokes to this menu
     *  as if this menu was the selected MenuItem and had
     *  the KeyboardFocus
     */
    private KeyDispatcher fKeyDispatcher;

    private AWTEventListener fSavedMouseGrabber;
    private long fSavedGrabberMask;
    private AWTEventListener fMouseGrabber;

    /** Window containing the invoker.
     */
    private Window fInvokerWindow;

    /** Maximum number of rows to be visible at a time
     */
    private static final int SCROLL_THRESHOLD = 20;

    // Types of menu items

    /** Basic Item.
     */
    private static final int BASIC_ITEM = 1;
    /** Checkbox Item.
     */
    private static final int CHECKBOX_ITEM = 2;
    /** Radiobutton Item.
     */
    private static final int RADIOBUTTON_ITEM = 3;

    /** Item panel for menu item and separator
     */
    private static class ItemPanel extends MJPanel {
        final JMenuItem iMenuItem;
        final Component iSeparator;
        
        /** Default constructor
         *
         * @param aMenuItem menu item
         */
        ItemPanel(JMenuItem aMenuItem) {
            this.setLayout(new BorderLayout());
            iMenuItem = aMenuItem;
            add(iMenuItem, BorderLayout.CENTER);
            iSeparator = new JPopupMenu.Separator();
            add(iSeparator, BorderLayout.SOUTH);
        }
    }

    /** Renderer used in ScrollablePopupList.
     */
    private static class MenuRenderer implements ListCellRenderer {
        /** Panel used for regular menu items.
         */
        private ItemPanel fItemPanel;
        /** Panel used for check-box menu items.
         */
        private ItemPanel fCheckBoxItemPanel;
        /** Panel used for radiobutton menu items.
         */
        private ItemPanel fRadioButtonItemPanel;

        /* (non-Javadoc)
         * Returns the component to be rendered by the JList.
         */
        public Component getListCellRendererComponent(JList aList,
                                                      Object aValue,
                                                      int aIndex,
                                                      boolean aIsSelected,
                                                      boolean aCellHasFocus)
        {
            // Apply Action properties to menu item
            ItemData item = (ItemData)aValue;
            // One panel per item type is reused for every row, so every property is reset here on
            // each call.
            ItemPanel panel = getPanel(item.iType);
            panel.iMenuItem.setAction(item.iAction);
            panel.iSeparator.setVisible(item.iAppendSeparator);
            Icon smallicon = null;
            // The icon is chosen in this order: the ExtendedAction button-only icon, then
            // SMALL_ICON. An IconSet is reduced to its smallest icon.
            if (item.iAction instanceof ExtendedAction) {
                smallicon = ((ExtendedAction)item.iAction).getButtonOnlyIcon();
            }
            if (smallicon == null) {
                smallicon = (Icon)item.iAction.getValue(Action.SMALL_ICON);
            }
            if (smallicon instanceof IconSet) {
                smallicon = ((IconSet)smallicon).getSmallestIcon();
            }
            panel.iMenuItem.setIcon(smallicon);

            // Arming the menu item lets the list's selection draw as a menu highlight.
            panel.iMenuItem.getModel().setArmed(aIsSelected);
            String tooltip = (String)item.iAction.getValue(Action.SHORT_DESCRIPTION);
            // A tooltip is shown only when SHORT_DESCRIPTION is not null and differs from NAME.
            if ((tooltip != null) && (!tooltip.equals(item.iAction.getValue(Action.NAME)))) {
                panel.setToolTipText(tooltip);
            } else {
                panel.setToolTipText(null);
            }
            return panel;
        }

        /** Get the panel to be displayed for the given item type.
         *
         * @param aType
         * @return panel
         */
        ItemPanel getPanel(final int aType) {
            ItemPanel item = null;
            
            switch(aType) {

              case(BASIC_ITEM):
                if (fItemPanel == null) {
                    fItemPanel = new ItemPanel(new MJMenuItem() {
                        // The text passes through exciseBracketMnemonic before display, and null
                        // is passed through unchanged.
                        public void setText(String aText) {
                            if (aText != null) {
                                aText = MJUtilities.exciseBracketMnemonic(aText);
                            }
                            super.setText(aText);
                        }
                    });
                }
                item = fItemPanel;
                break;
                
              case(CHECKBOX_ITEM):
                if (fCheckBoxItemPanel == null) {
                    fCheckBoxItemPanel = new ItemPanel(new MJCheckBoxMenuItem() {
                        public void setText(String aText) {
                            if (aText != null) {
                                aText = MJUtilities.exciseBracketMnemonic(aText);
                            }
                            super.setText(aText);
                        }
                    });
                }
                item = fCheckBoxItemPanel;
                break;
                
              case(RADIOBUTTON_ITEM):
                if (fRadioButtonItemPanel == null) {
                    fRadioButtonItemPanel = new ItemPanel(new MJRadioButtonMenuItem() {
                        public void setText(String aText) {
                            if (aText != null) {
                                aText = MJUtilities.exciseBracketMnemonic(aText);
                            }
                            super.setText(aText);
                        }
                    });
                }
                item = fRadioButtonItemPanel;
                break;
                
              default:
                break;
            }
            return item;
        }

        /** Clear Actions on the menu items to avoid memory leaks
         */
        void cleanup() {
            // Each shared panel keeps the last rendered action until it is cleared here.
            if (fItemPanel != null) {
                fItemPanel.iMenuItem.setAction(null);
            }
            if (fCheckBoxItemPanel != null) {
                fCheckBoxItemPanel.iMenuItem.setAction(null);
            }
            if (fRadioButtonItemPanel != null) {
                fRadioButtonItemPanel.iMenuItem.setAction(null);
            }
        }
    }

    /** Dispatches keystrokes to the ScrollablePopupList while it is showing.
     */
    private class KeyDispatcher implements KeyEventDispatcher {

        public boolean dispatchKeyEvent(KeyEvent aEvent) {
            // Returning false lets Left and Escape reach the menu system unchanged. Every other
            // key is re-targeted to this list while it shows and is then consumed by returning
            // true.
            if (!isShowing() || (aEvent.getKeyCode() == KeyEvent.VK_LEFT) || (aEvent.getKeyCode() == KeyEvent.VK_ESCAPE)) {
                return false;
            }

            processKeyEvent(new KeyEvent(ScrollablePopupList.this,
                                         aEvent.getID(),
                                         aEvent.getWhen(),
                                         aEvent.getModifiers(),
                                         aEvent.getKeyCode(),
                                         aEvent.getKeyChar(),
                                         aEvent.getKeyLocation()));
            return true;
        }
    }

    /** Listens to mouse events on the MJMenuItems of an MJMenu and translates
     *  them onto the ScrollablePopupMenu
     */
    private class MouseGrabber implements AWTEventListener {

        public void eventDispatched(AWTEvent aEvent) {
            if (!ScrollablePopupList.this.isShowing()) {
                return;
            }

            if (aEvent.getID() == MouseEvent.MOUSE_PRESSED) {
                // did the user press outside of the menus?
                if (!isInPopup((Component)aEvent.getSource())) {
                    MenuSelectionManager.defaultManager().clearSelectedPath();
                }
            } else if ((aEvent.getID() == MouseEvent.MOUSE_DRAGGED)
                    || (aEvent.getID() == MouseEvent.MOUSE_RELEASED))
            {
                // Drags and releases over menu items are converted into this list's coordinates.
                // They are replayed only when they land inside the list, so the list highlights
                // and fires as if it had received them directly.
                if (aEvent.getSource() instanceof JMenuItem) {
                    MouseEvent ev = (MouseEvent)aEvent;
                    Point p = SwingUtilities.convertPoint(ev.getComponent(),
                                                          ev.getX(), ev.getY(),
                                                          ScrollablePopupList.this);
                    if (ScrollablePopupList.this.contains(p)) {
                        MouseEvent e = new MouseEvent(ScrollablePopupList.this,
                                                      aEvent.getID(), ev.getWhen(),
                                                      ev.getModifiers(),
                                                      p.x, p.y, ev.getClickCount(),
                                                      ev.isPopupTrigger(), ev.getButton());
                        if (aEvent.getID() == MouseEvent.MOUSE_RELEASED) {
                            processMouseEvent(e);
                        } else if (aEvent.getID() == MouseEvent.MOUSE_DRAGGED) {
                            processMouseMotionEvent(e);
                        }
                    }
                }
            }
        }

        /** Check whether a given component is in the hierarchy of popups
         *
         * param aComponent component of interest
         * @return true if the given ecomponent is in the hierarchy of popup menus
         */
        boolean isInPopup(Component aComponent) {
            // The walk stops at the first Window, so only popups within the source's own window
            // count.
            for (Component menu = aComponent; (menu != null) && !(menu instanceof Window); menu = menu.getParent()) {
                if (menu instanceof JPopupMenu) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Class used to represent items to be rendered by a ScrollablePopupList.
     *  Objects of this type are expected to be elements in the ListModel of a ScrollablePopupList.
     *  The renderer assumes that all elements in the list are of this type
     */
    private static class ItemData {
        Action iAction;
        /**
         * Items default to BASIC_ITEM, and the add methods override this for check-box and
         * radio-button items.
         */
        int iType = BASIC_ITEM;
        boolean iAppendSeparator;

        ItemData() {}
    }

    /** Default constructor.
     */
    public ScrollablePopupList() {
        super(new DefaultListModel());
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fScrolledList = new MJScrollPane(ScrollablePopupList.this);
        // Width comes from the preferred size. Only vertical scrolling is used.
        fScrolledList.setHorizontalScrollBarPolicy(MJScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        addMouseMotionListener(
                new MouseMotionListener() {
                    public void mouseMoved(MouseEvent e) {
                            highlightItem(e);
                    }

                    public void mouseDragged(MouseEvent e) {
                            highlightItem(e);
                    }
                }
                );

        addMouseListener(
                new MouseAdapter() {
                    public void mouseReleased(MouseEvent aEvent) {
                        if (SwingUtilities.isLeftMouseButton(aEvent) && getSelectedIndex() != -1) {
                            fireAction(getSelectedIndex());
                        }
                    }
                    public void mouseExited(MouseEvent e) {
                             // No row stays highlighted once the pointer leaves the list.
                             clearSelection();
                     }
                    public void mouseEntered(MouseEvent e) {
                            highlightItem(e);
                    }

               }
                );
        setCellRenderer(new MenuRenderer());
        // The visible row count of 20 limits the height in getPreferredScrollableViewportSize.
        setVisibleRowCount(SCROLL_THRESHOLD);
    }

    /** Constructor with initial list of actions.
     *
     * @param aActions initial actions
     */
    public ScrollablePopupList(Action[] aActions) {
        this();
        DefaultListModel model = (DefaultListModel)getModel();
        for (Action action : aActions) {
            ItemData item = new ItemData();
            item.iAction = action;
            model.addElement(item);
        }
    }

    /** Adds a basic item for the given action.
     */
    public void addItem(Action aAction) {
        ItemData item = new ItemData();
        item.iAction = aAction;
        ((DefaultListModel)getModel()).addElement(item);
    }

    /** Adds a check-box item for the given action.
     */
    public void addCheckBoxItem(Action aAction) {
        ItemData item = new ItemData();
        item.iAction = aAction;
        item.iType = CHECKBOX_ITEM;
        ((DefaultListModel)getModel()).addElement(item);
    }

    /** Adds a radio-button item for the given action.
     */
    public void addRadioButtonItem(Action aAction) {
        ItemData item = new ItemData();
        item.iAction = aAction;
        item.iType = RADIOBUTTON_ITEM;
        ((DefaultListModel)getModel()).addElement(item);
    }

    /** Shows a separator after the last item.
     */
    public void addSeparator() {
        // lastElement throws NoSuchElementException on an empty model, so call this only after
        // adding an item.
        ItemData item = (ItemData)((DefaultListModel)getModel()).lastElement();
        if (item != null) {
            item.iAppendSeparator = true;
        }
    }

    /** Hides the separator after the last item.
     */
    public void removeSeparator() {
        ItemData item = (ItemData)((DefaultListModel)getModel()).lastElement();
        if (item != null) {
            item.iAppendSeparator = false;
        }
    }

    /**
     * Adds a listener to responsible for listening to popup menu events.
     *
     * @param l the <code>PopupMenuListener</code> to add
     */
    public void addPopupMenuListener(PopupMenuListener l) {
        listenerList.add(PopupMenuListener.class, l);
    }

    /**
     * Removes a PopupMenuListener previously added.
     *
     * @param l the <code>PopupMenuListener</code> to remove
     * @see #addPopupMenuListener
     */
    public void removePopupMenuListener(PopupMenuListener l) {
        listenerList.remove(PopupMenuListener.class, l);
    }

    /**
     * @return an array of <code>PopupMenuListener</code>s added to this JPopupMenu
     * with addPopupMenuListener()
     */
    public PopupMenuListener[] getPopupMenuListeners() {
        return (PopupMenuListener[])listenerList.getListeners(PopupMenuListener.class);
    }

    /** Show the popup.
     *
     * @param invoker invoker component
     * @param x mouse x-coordinate (pixels)
     * @param y mouse y-coordinate (pixels)
     */
    public void showPopup(Component invoker, int x, int y) {
        // The border is applied before the preferred size is measured and before
        // setDisplayAreaLocation reads its insets, so both include it. If the look and feel
        // supplies no border, the pane keeps the one it had.
        Border popupBorder = UIManager.getBorder("PopupMenu.border");
        if (popupBorder != null) {
            fScrolledList.setBorder(popupBorder);
        }

        // Assemble the menu - get "nice" location for popup

        Point popupLocation = WindowUtils.getPopupLocation(invoker,
                                                           fScrolledList.getPreferredSize(),
                                                           new Point(x, y));
        setDisplayAreaLocation(popupLocation);

        fInvoker = invoker;
        fPopup = MPopup.getPopup(invoker, fScrolledList, popupLocation.x, popupLocation.y);
        firePopupMenuWillBecomeVisible();

        // Now show the menu

        fInvokerWindow = SwingUtilities.windowForComponent(invoker);
        // When the popup is in a separate window, that window is made non-focusable on Macintosh
        // and focusable elsewhere. The invoker's own window is never changed.
        final Window window = SwingUtilities.windowForComponent(this);
        if ((window != null) && (window != fInvokerWindow)) {
            window.setFocusableWindowState(!PlatformInfo.isMacintosh());
        }
        fPopup.show();
        // Focus is requested after show so that key events reach this list. processKeyEvent
        // depends on that.
        this.requestFocus();

        // Arrange to dismiss the popup as appropriate

        fPopupDismisser = new PopupDismisser();
        fInvokerWindow.addWindowListener(fPopupDismisser);
        fInvokerWindow.addComponentListener(fPopupDismisser);
        Toolkit.getDefaultToolkit().addAWTEventListener(fPopupDismisser, AWTEvent.MOUSE_EVENT_MASK |
                                                                         AWTEvent.KEY_EVENT_MASK);
    }

    /** Hide the popup.
     */
    private void hidePopup() {
        // The global listener is removed first so that it cannot dispatch into a half-torn-down
        // popup. fPopup is cleared afterwards, and the handlers and fireAction test fPopup to
        // detect that the popup is hidden.
        Toolkit.getDefaultToolkit().removeAWTEventListener(fPopupDismisser);
        firePopupMenuWillBecomeInvisible();
        fInvokerWindow.removeWindowListener(fPopupDismisser);
        fInvokerWindow.removeComponentListener(fPopupDismisser);
        fInvokerWindow = null;
        fPopup.hide();
        fPopup = null;
        fPopupDismisser = null;
        fInvoker = null;
    }

    /** Listens for "outside" activity that may require the popup to be dismissed.
     */
    private class PopupDismisser extends WindowAdapter implements AWTEventListener, ComponentListener {

        public PopupDismisser() {}

        // AWTEventListener implementation

        public void eventDispatched(AWTEvent aEvent) {
            // Events may still arrive after the popup has been hidden.
            if (fPopup == null) {
                return;
            }

            if (aEvent.getID() == KeyEvent.KEY_PRESSED) {
                if (((KeyEvent)aEvent).getKeyCode() == KeyEvent.VK_ESCAPE) {
                    firePopupMenuCanceled();
                    hidePopup();
                }
            } else if (aEvent.getID() == MouseEvent.MOUSE_PRESSED) {
                Component comp = ((ComponentEvent)aEvent).getComponent();
                // Any press outside the scroll pane and its descendants cancels the popup,
                // including a press on the invoker.
                if ((comp != fScrolledList) && (!SwingUtilities.isDescendingFrom(comp, fScrolledList))) {
                    firePopupMenuCanceled();
                    hidePopup();
                }
            }
        }

        // From the WindowAdapter class

        public void windowDeactivated(WindowEvent aEvent) {
            if (fPopup != null) {
                firePopupMenuCanceled();
                hidePopup();
            }
        }

        // From the ComponentListener interface

        public void componentResized(ComponentEvent aEvent) {
            // A resize or move of the invoker window hides the popup without firing
            // popupMenuCanceled.
            if (fPopup != null) {
                hidePopup();
            }
        }

        public void componentMoved(ComponentEvent aEvent) {
            if (fPopup != null) {
                hidePopup();
            }
        }

        public void componentShown(ComponentEvent aEvent) {}
        public void componentHidden(ComponentEvent aEvent) {}
    }

    /** Add to menu.
     */
    public void addToMenu(JMenu aMenu) {
        // Add the scrolling pane to the menu without a border
        fScrolledList.setBorder(BorderFactory.createEmptyBorder());
        // JMenu.add places the pane inside the menu's JPopupMenu, which the cast below relies on.
        aMenu.add(fScrolledList);
        fInvoker = aMenu;

        // Adjust size of popup to accommodate border
        JPopupMenu popup = (JPopupMenu)fScrolledList.getParent();
        Dimension size = fScrolledList.getPreferredSize();
        Insets border = popup.getInsets();
        // The popup is sized to the pane plus its own insets. For example, a 200x360 pane with 2px
        // insets on every side gives 204x364.
        size.width += (border.left + border.right);
        size.height += (border.top + border.bottom);
        popup.setPopupSize(size);

        // Fixup the Java MouseGrabber
        Toolkit tk = Toolkit.getDefaultToolkit();
        // Swing's BasicPopupMenuUI$MouseGrabber is matched by class name because that class is not
        // accessible. Its event mask is saved so removeFromMenu can re-register it unchanged, and
        // MouseGrabber takes over its job while the list is in the menu.
        for(AWTEventListener l : tk.getAWTEventListeners()) {
            if (l instanceof AWTEventListenerProxy) {
                if ("javax.swing.plaf.basic.BasicPopupMenuUI$MouseGrabber".equals(((AWTEventListenerProxy)l).getListener().getClass().getName())) {
                    fSavedMouseGrabber = l;
                    fSavedGrabberMask = ((AWTEventListenerProxy)l).getEventMask();
                    tk.removeAWTEventListener(fSavedMouseGrabber);
                    fMouseGrabber = new MouseGrabber();
                    tk.addAWTEventListener(fMouseGrabber, AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
                    }
                }
            }

        // Add the KeyEventDispatcher
        fKeyDispatcher = new KeyDispatcher();
        // Keystrokes reach this list through the dispatcher because focus stays on the menu, not
        // the list. removeFromMenu must remove it.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(fKeyDispatcher);
    }

    public void removeFromMenu(JMenu aMenu) {
        // Remove it from the menu
        aMenu.remove(fScrolledList);

        // Restore MouseGrabber
        if (fSavedMouseGrabber != null) {
            Toolkit tk = Toolkit.getDefaultToolkit();
            tk.removeAWTEventListener(fMouseGrabber);
            tk.addAWTEventListener(fSavedMouseGrabber, fSavedGrabberMask);
            fSavedMouseGrabber = null;
        }

        // Remove Key dispatcher
        if (fKeyDispatcher != null) {
            final KeyboardFocusManager focusManager =
                    KeyboardFocusManager.getCurrentKeyboardFocusManager();
            focusManager.removeKeyEventDispatcher(fKeyDispatcher);
            fKeyDispatcher = null;
        }
    }

    /** Translate KeyEvents to selection change or mnemonic accept on this menu.
     */
    public void processKeyEvent(KeyEvent aEvent) {
        if (aEvent.getID() == KeyEvent.KEY_PRESSED) {
            int index = getSelectedIndex();
            int key = aEvent.getKeyCode();
            // Enter fires the selected row. Otherwise the key code is matched against each
            // action's MNEMONIC_KEY, and the first matching row fires.
            if ((key == KeyEvent.VK_ENTER) && (index != -1)) {
                fireAction(index);
                aEvent.consume();
            } else {
                DefaultListModel model = (DefaultListModel)getModel();
                for (int i = 0; i < model.getSize(); i++) {
                    ItemData item = (ItemData)model.getElementAt(i);
                    Integer mnemonic = (Integer)item.iAction.getValue(Action.MNEMONIC_KEY);
                    if ((mnemonic != null) && (mnemonic.intValue() == key)) {
                        fireAction(i);
                        aEvent.consume();
                        break;
                    }
                }
            }
        }

        // Unconsumed keys, such as arrows, fall through to JList for normal selection movement.
        if (!aEvent.isConsumed()) {
            super.processKeyEvent(aEvent);
        }
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        final Dimension maxSize = getPreferredSize();
        
        final int visibleRowCount = getVisibleRowCount();
        
        if (getModel().getSize() > visibleRowCount) {
            // The height of the cell rows 0 through visibleRowCount-1 limits the viewport. For
            // example, 30 rows of 18px with 20 visible give 360.
            final int itemHeight = getCellBounds(0, visibleRowCount-1).height;
            maxSize.height = itemHeight;
        }
        
        // Cap the scrollable viewport to be no larger than the
        // screen height - 10px.
        final int maxHeight = WindowUtils.getScreenBounds().height - 10;
        if (maxSize.height > maxHeight) {
            maxSize.height = maxHeight;
        }
        
        return maxSize;
    }

    /**
     * Stores the location of the list's display area, inside the border of the scrolling pane.
     *
     * @param aDisplayAreaLocation location of the popup
     */
    private void setDisplayAreaLocation(Point aDisplayAreaLocation) {

        // The stored point is the popup origin shifted by the border's left and top insets.
        double x = fScrolledList.getBorder().getBorderInsets(fScrolledList).left;
        double y = fScrolledList.getBorder().getBorderInsets(fScrolledList).top;

        fDisplayAreaLocation.setLocation(aDisplayAreaLocation.getX() + x, aDisplayAreaLocation.getY() + y);
    }

    /** Get the location of the list's display area.
     *
     * @return the location of the list's display area
     */
     public Point getDisplayAreaLocation() {
        return fDisplayAreaLocation;
    }

    private Point fDisplayAreaLocation = new Point(0, 0);

     // Remove "hard" references from this class to prevent memory leaks

    public void cleanup() {
      ((MenuRenderer)getCellRenderer()).cleanup();
    }

    /** Fire ActionEvent for given item index
     *
     * @param aIndex item index
     */
    private void fireAction(int aIndex) {
        // The invoker is captured before hidePopup or the menu branch clears fInvoker, because it
        // becomes the event source.
        Component source = fInvoker;
        if (fPopup != null) {
            hidePopup();
        } else {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            fInvoker = null;
        }

        // Toggle the selection state of check-box and radio-button items
        ItemData popupListItemData = (ItemData)getModel().getElementAt(aIndex);
        if ((popupListItemData.iType == CHECKBOX_ITEM) || (popupListItemData.iType == RADIOBUTTON_ITEM)) {
            if (popupListItemData.iAction instanceof MJAbstractAction) {
                MJAbstractAction action = (MJAbstractAction)popupListItemData.iAction;
                action.setSelected(!action.isSelected());
            }
        }
        // The row index is passed as the ActionEvent id.
        popupListItemData.iAction.actionPerformed(new ActionEvent(source, aIndex, "Value accepted"));
    }

    /** Highlight the selected item in the list.
     *
     * @param aEvent mouse event
     */
    private void highlightItem(MouseEvent aEvent) {
        int item = locationToIndex(aEvent.getPoint());
        // locationToIndex returns -1 only for an empty list.
        if (item != -1) {
            setSelectedIndex(item);
        }
    }

    protected void firePopupMenuWillBecomeVisible() {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        PopupMenuEvent e = null;
        // listenerList stores pairs of class and listener, so the loop steps by 2 from the last
        // pair. One event is created lazily and shared by all listeners.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == PopupMenuListener.class) {
                if (e == null) {
                    e = new PopupMenuEvent(this);
                }
                ((PopupMenuListener)listeners[i + 1]).popupMenuWillBecomeVisible(e);
            }
        }
    }

    /**
     * Notifies <code>PopupMenuListener</code>s that this popupMenu
     * will be hidden.
     *
     * @see JPopupMenu#setVisible
     */
    protected void firePopupMenuWillBecomeInvisible() {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        PopupMenuEvent e = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == PopupMenuListener.class) {
                if (e == null) {
                    e = new PopupMenuEvent(this);
                }
                ((PopupMenuListener)listeners[i + 1]).popupMenuWillBecomeInvisible(e);
            }
        }
    }

    /**
     * Notifies <code>PopupMenuListener</code>s that this popupMenu
     * has been canceled.
     *
     * @see JPopupMenu#setVisible
     */
    protected void firePopupMenuCanceled() {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        PopupMenuEvent e = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == PopupMenuListener.class) {
                if (e == null) {
                    e = new PopupMenuEvent(this);
                }
                ((PopupMenuListener)listeners[i + 1]).popupMenuCanceled(e);
            }
        }
    }
    
}
