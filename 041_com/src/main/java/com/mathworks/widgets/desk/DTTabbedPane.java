package com.mathworks.widgets.desk;

import com.mathworks.mwswing.ControlKeyOverride;
import com.mathworks.mwswing.MJComponent;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollStrip;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.TabbedPaneUI;
import javax.swing.plaf.UIResource;

class DTTabbedPane
    extends MJTabbedPane
    implements DTContainer, ChangeListener, PropertyChangeListener, ItemListener,
               ControlKeyOverride, DTMenuContributor
{
    private boolean fIgnoreSelection;
    private boolean fHandlingPopupTrigger;
    private boolean fMouseDownOnTab;

    private DTOccupant fOccupantAwaitingFocus;
    
    DTTabbedPane()
    {
        this(BOTTOM);
    }

    DTTabbedPane(int tabPlacement)
    {
        super(tabPlacement);
        setName ("DesktopTabbedPane");
        setUI(new TitleTabUI());

        //-- Windows classic gets the docked frame's outer border; otherwise no border.
        if (PlatformInfo.isWindowsClassicAppearance()) {
            setBorder (DTBorderFactory.DockedFrameBorder.createOuterBorder());
        } else {
            setBorder(BorderFactory.createEmptyBorder());
        }
        addChangeListener(this);

        //-- Hook the DTKeyBindings into the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT input map
        //-- of the tab group
        setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
                    DTKeyBindings.getInstance().getInputMap());

        //-- Add actions to obey default keyboard shortcuts for moving between tabs
        ActionMap actionMap = getActionMap();
        actionMap.put("select-next-tab", new SelectNextAction());
        actionMap.put("select-previous-tab", new SelectPreviousAction());

        DTUtilities.blockKeyboardInputs(this, new KeyStroke[] {
            KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_MASK),
            KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_MASK + InputEvent.SHIFT_MASK),
            KeyStroke.getKeyStroke(KeyEvent.VK_UP,  InputEvent.CTRL_MASK),
            //-- Keypad variant of the above.
            KeyStroke.getKeyStroke(KeyEvent.VK_KP_UP,  InputEvent.CTRL_MASK) });

    }

    Action getNextTabAction()
    {
        return getActionMap().get("select-next-tab");
    }

    Action getPrevTabAction()
    {
        return getActionMap().get("select-previous-tab");
    }
    
    //-- Keep our custom UI; don't let the L&F replace it.
    public void updateUI () { }

    //==============================================================================
    //-- ControlKeyOverride methods
    //==============================================================================
    
    public boolean wantKey(KeyStroke keyStroke, Component target)
    {
        //-- Override control keys only if the client doesn't want them.
        DTClientFrame cframe =
            (DTClientFrame)SwingUtilities.getAncestorOfClass(DTClientFrame.class, target);
        // When the target has no client frame ancestor, this pane always takes the control key.
        return cframe == null || !cframe.getClient().wantsControlKeys();
    }

    //==============================================================================
    //-- DTContainer methods
    //==============================================================================

    //==============================================================================
    // add
    //==============================================================================
    public void add(DTOccupant occupant, DTLocation location)
    {
        DTInternalFrame frame  = occupant.getInternalFrame();
        String          tip    = frame.getTitleBar().getShortTitle();
        
        // Make title bar always visible
        frame.setTitleBarVisible(true);

        //-- Look for specified tab index, if any, or append
        int tabNumber = getTabCount();

        // A requested tab index is used only when the occupant was maximized in a border location
        // and is now being placed at a nested location. Otherwise the tab is appended.
        if (occupant.getLastLocation() instanceof DTBorderLocation &&
            occupant.getLastLocation().isMaximized() &&
            location instanceof DTNestedLocation) {
            int specifiedTabNumber =
                ((DTNestedLocation)location).getTabIndex();

            // Valid range is 0 through getTabCount() inclusive. The upper bound means append, and
            // any index outside the range also falls back to append.
            if (specifiedTabNumber >= 0 && specifiedTabNumber <= getTabCount()) {
                tabNumber = specifiedTabNumber;
            }
        }
            
        //-- The insertTab() can cause a stateChanged() to occur; ignore that
        //-- selection change while inserting.
        fIgnoreSelection = true;
        insertTab(tip, null, frame, null, tabNumber);
        fIgnoreSelection = false;

        // The borrowed title bar is placed in the strip at the same index as the tab. remove()
        // hands it back with returnTitleBar.
        DTTitleBar titleBar = frame.borrowTitleBar();
        titleBar.setActAsTab(true);

        ((TitleTabUI) getUI()).addTitleTab(titleBar, tabNumber);

        frame.addItemListener(this);
        // Selection is applied only after the tab and its title tab both exist. The listeners are
        // added last.
        if (occupant.isSelected()) {
            setSelectedIndex(tabNumber);
        }
        occupant.addPropertyListener(this);
    }

    class DeferredSelection implements Runnable
    {
        DTOccupant fOccupant;
        
        DeferredSelection(DTOccupant occupant)
        {
            fOccupant = occupant;
        }

        public void run()
        {
            //-- If we have been deselected since the running of this was posted to the
            //-- event queue, then don't do anything.
            if (!fOccupant.isSelected()) {
                return;
            }
            int index = indexOfComponent(fOccupant.getInternalFrame());
            if (index != -1) {
                setSelectedIndex(index);
            }
        }
    }

    public void remove(DTOccupant occupant)
    {
        occupant.removePropertyListener(this);
        DTInternalFrame frame = occupant.getInternalFrame();
        frame.removeItemListener(this);

        int tabIndex = indexOfComponent(frame);
        if (tabIndex != -1) {
            // This covers both the removal and the reselection below, so neither one selects or
            // focuses an occupant through stateChanged.
            fIgnoreSelection = true;
            removeTabAt(tabIndex);
            // The tab with the highest selection order is reselected. On an empty pane
            // getMostRecentIndex returns 0, which fails the count check, so nothing is selected.
            tabIndex = getMostRecentIndex();
            if (tabIndex != -1 && tabIndex < getTabCount()) {
                setSelectedIndex(tabIndex);
            }
            fIgnoreSelection = false;
        }
 
        //-- Return the custom title bar to its owning frame
        DTTitleBar titleBar = frame.getTitleBar();

        ((TitleTabUI) getUI()).removeTitleTab(titleBar);
        titleBar.setActAsTab(false);
        frame.returnTitleBar(titleBar);
    }

    //==============================================================================
    // getNext
    //==============================================================================
    public DTSelectable getNext(DTSelectable selectable, boolean inFrame)
    {
        if (inFrame) {
            Component currentFrame = getSelectedComponent();
            // A client frame has a single client. Asking again from that client ends traversal
            // with null.
            if (currentFrame instanceof DTClientFrame) {
                //-- Only one child, so if this is it, we've reached the end
                DTClient client = ((DTClientFrame)currentFrame).getClient();
                return (selectable == client) ? null : client;
            } else if (currentFrame instanceof DTGroupFrame) {
                DTGroup group = ((DTGroupFrame)currentFrame).getGroup();
                if (selectable instanceof DTClient) { 
                    //-- Try to move to next client in group (if any)
                    DTLocation location = ((DTClient)selectable).getLocation();
                    // A client that is not in the group's document container moves to the group
                    // frame. Otherwise null ends traversal in this frame.
                    return (location == null || !location.isIn(group.getDocumentContainer())) ?
                        (DTSelectable)currentFrame : null;
                } else {
                    //-- Try to move to the enclosed document container
                    if (selectable == currentFrame) {
                        return null;
                    } else if (selectable == group) {
                        return null;
                    }
                    // For any other selectable, the group is next, or the frame itself if there is
                    // no group. The frame and the group each end traversal.
                    return (group != null) ? group : (DTSelectable)currentFrame;
                }
            }
        } else {
            //-- Convert the selectable that was passed in into the index of
            //-- its top-level ancestor in the TabbedPane
            int tabIndex = -1;
            if (selectable instanceof DTClient) {
                DTClient client = (DTClient)selectable;
                if (client.isSingleton()) {
                    tabIndex = indexOfComponent(((DTClient)selectable).getInternalFrame());
                } else {
                    tabIndex = indexOfComponent(client.getGroup().getInternalFrame());
                }
            } else if (selectable instanceof DTGroup) {
                tabIndex = indexOfComponent(((DTGroup)selectable).getInternalFrame());
            } else if (selectable instanceof Component) {
                tabIndex = indexOfComponent((Component)selectable);
            }
            // Not found (-1) maps to the first tab. The last tab yields null, with no wrap-around.
            // An empty pane also yields null.
            if (tabIndex < getTabCount()-1) {
                Component nextTabContents = getComponentAt(tabIndex + 1);
                if (nextTabContents instanceof DTClientFrame) {
                    return ((DTClientFrame)nextTabContents).getClient();
                } else if (nextTabContents instanceof DTGroupFrame) {
                    // Entering a group starts from its beginning by passing null as the current
                    // selectable.
                    return ((DTGroupFrame)nextTabContents).getNext(null, inFrame);
                }
            }
        }
        return null;
    }

    //==============================================================================
    // getPrevious
    //==============================================================================
    public DTSelectable getPrevious(DTSelectable selectable, boolean inFrame)
    {
        if (inFrame) {
            Component currentFrame = getSelectedComponent();
            if (currentFrame instanceof DTClientFrame) {
                //-- Only one child, so if this is it, we've reached the end
                DTClient client = ((DTClientFrame)currentFrame).getClient();
                return (selectable == client) ? null : client;
            } else if (currentFrame instanceof DTGroupFrame) {
                DTGroup group = ((DTGroupFrame)currentFrame).getGroup();
                if (selectable instanceof DTClient) { 
                    //-- Try to move to another client in group (if any)
                    DTLocation location = ((DTClient)selectable).getLocation();
                    return (location == null || !location.isIn(group.getDocumentContainer())) ?
                        (DTSelectable)currentFrame : null;
                } else {
                    //-- Try to move to the enclosed document container
                    if (selectable == currentFrame) {
                        return null;
                    } else if (selectable == group) {
                        return null;
                    }
                    return (group != null) ? group : (DTSelectable)currentFrame;
                }
            }
        } else {
            //-- Convert the selectable that was passed in into the index of
            //-- its top-level ancestor in the TabbedPane
            int tabIndex = -1;
            if (selectable instanceof DTClient) {
                DTClient client = (DTClient)selectable;
                if (client.isSingleton()) {
                    tabIndex = indexOfComponent(((DTClient)selectable).getInternalFrame());
                } else {
                    tabIndex = indexOfComponent(client.getGroup().getInternalFrame());
                }
            } else if (selectable instanceof DTGroup) {
                tabIndex = indexOfComponent(((DTGroup)selectable).getInternalFrame());
            } else if (selectable instanceof Component) {
                tabIndex = indexOfComponent((Component)selectable);
            }
            // The first tab yields null, with no wrap-around. Not found (-1) maps to the last tab.
            if (tabIndex == 0) {
                return null;
            } else if (tabIndex == -1) {
                tabIndex = getTabCount() - 1;
            }else if (tabIndex > 0 ) {
                tabIndex--;
            }
            Component nextTabContents = getComponentAt(tabIndex);
            if (nextTabContents instanceof DTClientFrame) {
                return ((DTClientFrame)nextTabContents).getClient();
            } else if (nextTabContents instanceof DTGroupFrame) {
                // Entering a group starts from its end by passing null as the current selectable.
                return ((DTGroupFrame)nextTabContents).getPrevious(null, inFrame);
            }
        }
        return null;
    }
    
    public void replaceChild(Component oldChild, Component newChild)
    {
        //-- Nothing to replace: frames reuse the same title bar.
    }
    
    public void toFront(DTOccupant occupant, DTContainer.Scope scope)
    {
        int index1 = indexOfComponent(occupant.getInternalFrame());
        int index2 = getSelectedIndex();
        
        if (index1 != -1 && index1 != index2) {
            // The occupant gets a fresh selection order before the tab changes, so
            // getMostRecentIndex ranks it highest.
            int order = occupant.getDesktop().getSelectionManager().getNextSelectionOrder();
            occupant.setSelectionOrder(order);
            DTInternalFrame frame   = 
                (DTInternalFrame) getSelectedComponent();
            DTOccupant priorSelectedOccupant = frame.getOccupant ();
            // The previously selected occupant must be deselected here, because fIgnoreSelection
            // stops stateChanged from moving the selection.
            priorSelectedOccupant.setSelected (false);
            fIgnoreSelection = true;
            setSelectedIndex(index1);
            fIgnoreSelection = false;
        }
    }


    public boolean canMoveWithKeys(DTOccupant occupant)
    {
        return false;
    }
    
    public void startKeyMove(DTOccupant occupant)
    {}

    public boolean canResizeWithKeys(DTOccupant occupant)
    {
        return false;
    }
    
    public void startKeyResize(DTOccupant occupant)
    {}

    void setBordersVisible(boolean visible)
    {
        for (int i = 0; i < getTabCount(); i++) {
            ((DTInternalFrame) getComponentAt(i)).setBorderVisible(visible);
        }
    }

    //==============================================================================
    //-- Local methods
    //==============================================================================
    //
    // getMostRecentIndex
    //
    int getMostRecentIndex()
    {
        // Returns 0 when there are no tabs or no occupant has a positive order. The strict
        // comparison means that on a tie the lower index wins.
        int mostRecentIndex = 0;
        int mostRecentOrder = 0;
        for (int i = 0; i < getTabCount(); i++) {
            int order = 0;
            DTOccupant occupant = ((DTInternalFrame)getComponentAt(i)).getOccupant();
            if (occupant != null) {
                order = occupant.getSelectionOrder();
            }
            if (order > mostRecentOrder) {
                mostRecentIndex = i;
                mostRecentOrder = order;
            }
        }
        return mostRecentIndex;
    }

    public void setSelectedIndex(int index)
    {
        //-- Ignore any tab selection while a popup trigger is being handled.
        if (!fHandlingPopupTrigger) {
            super.setSelectedIndex(index);
        }
    }

    void selectNextTab() {
        // Wraps from the last tab to the first.
        int nextTabIndex = getSelectedIndex() + 1;
        if (nextTabIndex >= getTabCount()) {
            nextTabIndex = 0;
        }
        setSelectedIndex(nextTabIndex);
    }

    void selectPreviousTab()
    {
        // Wraps from the first tab to the last.
        int prevTabIndex = getSelectedIndex() - 1;
        if (prevTabIndex < 0) {
            prevTabIndex = getTabCount() - 1;
        }
        setSelectedIndex(prevTabIndex);
    }

    
    void allRestored()
    {
        //-- With tabbed, only the visible child will be prepared to show, so force
        //-- that for the selected client.
        Component selectedComponent = getSelectedComponent();
        if (selectedComponent instanceof DTClientFrame) {
            ((DTClientFrame)selectedComponent).getClient().prepareToShow();
        }
    }

    void refresh()
    {
        //-- With tabbed, only the visible child will get the refresh notification.
        //-- Top-level components that have heavyweight components (including other tabbed)
        //-- need to get refreshed even when not visible so they immediately appear sane
        //-- when they are made visible.
        int selectedIndex = getSelectedIndex();
        Component component;
        for (int index = 0; index < getTabCount(); index++) {
            component = getComponentAt(index);
            // Each tab holding heavyweight content is briefly selected, so it is laid out and
            // refreshed while hidden. The original selection is restored afterwards. Each switch
            // goes through stateChanged with its normal side effects.
            if ((component instanceof DTGroupFrame &&
                ((DTGroupFrame)component).getDocumentContainer().isHeavy()) ||
                (component instanceof DTClientFrame &&
                 ((DTClientFrame)component).getClient().mayHaveHeavyContent())) {
                setSelectedIndex(index);
            }
        }

        // If no tab was heavy, the selection never moved and no extra change event is fired.
        if (getSelectedIndex() != selectedIndex) {
            setSelectedIndex(selectedIndex);
        }
    }

    final void ignoreSelection(boolean ignoreSelection) {
        fIgnoreSelection = ignoreSelection;
    }
    
    
    //==============================================================================
    // stateChanged
    //    Handles the change of tab selection state.  Will make the child completely
    //    visible.
    //==============================================================================
    public void stateChanged(ChangeEvent e)
    {
        DTInternalFrame frame   = 
            (DTInternalFrame) getSelectedComponent();

        // Set by add, remove, toFront and ignoreSelection. In that state the occupant's selection
        // state is left alone.
        if (fIgnoreSelection) {
            //-- All we need to do in this case is to prepare the occupant to show.
            if (frame instanceof DTClientFrame) {
                DTClient client = ((DTClientFrame) frame).getClient();
                Desktop desktop = client.getDesktop();
                //-- Skip while the layout is being restored or cleared or the desktop is closing.
                if (!desktop.isRestoringLayout() && !desktop.isClosing() && !desktop.isClearingLayout()) {
                    client.prepareToShow();
                }
            }
            return;
        }
        
        int selectedIndex = this.getSelectedIndex ();
        int count = getTabCount ();
        DTOccupant occupant;

        //-- Make sure all not selected occupant singletons have themselves made not on top
        for( int cntr = 0; cntr < count; cntr++ ) {
            if( cntr != selectedIndex ) { 
                occupant  = 
                    ((DTInternalFrame) getComponentAt(cntr)).getOccupant();
                if (occupant instanceof DTGroup) {
                    ((DTGroup)occupant).setOnTopSingletonsVisible( false );
                }
            }
        }
        occupant = frame.getOccupant ();
        // While the mouse is held on a tab, the occupant is selected with false as the second
        // argument. It is also remembered, so mouseReleased calls requestFocusLater on it.
        if (fMouseDownOnTab) {
            fOccupantAwaitingFocus = occupant;
        }
        occupant.setSelected (true, !fMouseDownOnTab);
        if( occupant instanceof DTGroup ) {
            ((DTGroup)occupant).setOnTopSingletonsVisible( true );
        } 
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        if (evt.getSource() instanceof DTClient) {
            int index = indexOfComponent(((DTClient)evt.getSource()).getInternalFrame());
            // Only clients and groups that have a tab here register this pane as a property
            // listener.
            assert index != -1;
            // Only a change to selected selects the tab. A deselection leaves the current tab as
            // it is.
            if ("Occupant Selected".equals(evt.getPropertyName()) &&
                ((Boolean)evt.getNewValue()).booleanValue() &&
                getSelectedIndex() != index) {
                setSelectedIndex(index);
            }
        } else if (evt.getSource() instanceof DTGroup) {
            DTGroup group = (DTGroup)evt.getSource();
            int index = indexOfComponent(group.getInternalFrame());
            assert index != -1;
            // update the tab title
            if (DTGroupProperty.TITLE.toString().equals(evt.getPropertyName())) {
                setTitleAt(index, (String)evt.getNewValue());
            }
        }
    }

    private void updateTabTip(DTClient client, int index)
    {
        String title = client.getTitle();
        String shortTitle = client.getShortTitle();
        setToolTipTextAt(index, (title != null && !title.equals(shortTitle)) ?
                         title :
                         null);
    }

    public void itemStateChanged(ItemEvent e)
    {
        // A frame being selected brings its tab to the front.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            DTInternalFrame frame = (DTInternalFrame)e.getItem();
            if (frame != null) {
                toFront(frame.getOccupant(), Scope.FRAME);
            }
        }              
    }

    public void contributeToMenu(JPopupMenu menu, MouseEvent e)
    {
        DTInternalFrame currentFrame = (DTInternalFrame) getSelectedComponent();
         if (currentFrame != null) {
            currentFrame.contributeToMenu(menu, e);
         }
    }
    
    public Dimension getMinimumSize() {
        Dimension size = super.getMinimumSize();
        // The width is replaced by the title bar's minimum width and does not depend on the
        // contents. The height gets 4 extra pixels.
        size.width = DTTitleBar.SIZING_MINIMUM.width;
        size.height += 4;
        return size;
    }
    
    //-- All key events actually get directed to the contained frame.  We handle our own.
    public boolean isFocusTraversable() {
        return false;
    }

    public void requestFocus() {
        // Do nothing, don't ask anyone else to either
    }

    //==============================================================================
    //-- Inner classes
    //==============================================================================
    abstract class ConditionalAction extends AbstractAction {
        public boolean isEnabled() {
            Component selComp = getSelectedComponent();
            DTDocumentContainer docContainer = null;
            //-- Enabled only if there are fewer than 2 documents in the selected
            //-- container (or there is no document container)
            if (selComp instanceof DTGroupFrame) {
                docContainer = ((DTGroupFrame)selComp).getDocumentContainer();
            } else if (selComp instanceof DTDocumentsFrame) {
                docContainer = ((DTDocumentsFrame)selComp).getDocumentContainer();
            }
            // Enabled when the selected tab has no document container or holds fewer than two
            // documents. Otherwise Ctrl+Tab style switching between tabs is disabled.
            return docContainer == null || docContainer.getDocumentCount() < 2;
        }
    }
    
    class SelectNextAction extends ConditionalAction {
        SelectNextAction () {
            super();
        }

        public void actionPerformed(ActionEvent e) {
            selectNextTab();
        }
    }

    class SelectPreviousAction extends ConditionalAction {
        SelectPreviousAction () {
            super();
        }

        public void actionPerformed(ActionEvent e) {
            selectPreviousTab();
        }
    }


    //==============================================================================
    //==============================================================================
    private static class LocalMouseListener extends MouseInputAdapter
    {
        public void mousePressed(MouseEvent e)
        {
            DTTabbedPane tabbedPane = getTabbedPane(e);
            // These listeners are shared static instances, so per-press state is kept on the pane.
            // mouseReleased always clears it.
            tabbedPane.fMouseDownOnTab = true;
            if (e.isPopupTrigger()) {
                // Stays set until mouseReleased, so the press cannot change the selected tab.
                tabbedPane.fHandlingPopupTrigger = true;
                showMenu(tabbedPane, e);
                e.consume();    //-- To prevent multiple menus
            } else if (MJUtilities.isPopupPrecursor(e)) {
                //-- The popup is about to be displayed but mouseReleased() has not
                //-- yet been called. Treat this the same as the real popup trigger.
                tabbedPane.fHandlingPopupTrigger = true;
            } else {
                //-- If the user presses (without releasing) on a tab that is already selected, then the
                //-- Java mouse handling code doesn't call the tab selection code.  So if the frame
                //-- is this tab's occupant is not yet selected, it won't get selected in that case.
                //-- We handle that case here.
                int index = tabbedPane.indexFromMouse(e);
                int selIndex = tabbedPane.getSelectedIndex();
                // This applies only to a press on the tab that is already selected. Pressing
                // another tab selects it through stateChanged instead.
                if (index != -1 && index == selIndex) {
                    DTInternalFrame iFrame = (DTInternalFrame)tabbedPane.getComponentAt(index);
                    DTOccupant occupant = iFrame.getOccupant();
                    if (occupant != null && !occupant.isSelected()) {
                        occupant.setSelected(true, false);
                        iFrame.requestFocusInWindow();
                        tabbedPane.fOccupantAwaitingFocus = occupant;
                    }
                }
            }
        }

        public void mouseReleased(MouseEvent e) {
            DTTabbedPane tabbedPane = getTabbedPane(e);
            if (e.isPopupTrigger()) {
                showMenu(tabbedPane, e);
                e.consume();
            }
            //-- If an occupant got the selection on mousePressed(), request focus for it now.
            if (tabbedPane.fOccupantAwaitingFocus != null) {
                tabbedPane.fOccupantAwaitingFocus.requestFocusLater();
                tabbedPane.fOccupantAwaitingFocus = null;
            }
            // Reset even if no popup was shown, so the next press starts clean.
            tabbedPane.fHandlingPopupTrigger = false;
            tabbedPane.fMouseDownOnTab = false;
        }

        void showMenu(DTTabbedPane tabbedPane, MouseEvent e)
        {
            int index = tabbedPane.indexFromMouse(e);
            if (index != -1) {
                MJPopupMenu menu = new MJPopupMenu ();
                DTOccupant occupant = ((DTInternalFrame)tabbedPane.getComponentAt(index)).getOccupant();
                menu.setCleanupUponClose( true );
                // No menu is shown for a tab without an occupant.
                if (occupant != null) {
                    menu.add(occupant.getCloseAction());
                    menu.add(occupant.getUndockAction());
                    menu.show(e.getComponent(),
                              e.getX(),
                              e.getY());
                }
            }
        }
    }

    //==============================================================================
    //==============================================================================
    private static class TabDragDetector extends DTDragDetector
    {
        protected Object getLoad(MouseEvent e)
        {
            DTTabbedPane tabbedPane = getTabbedPane(e);
            int index = tabbedPane.indexFromMouse(e);
            // Null when the press is not over a tab or the tab has no occupant. startDrag then
            // does nothing.
            if (index == -1) {
                return null;
            }
            DTOccupant occupant = ((DTInternalFrame)tabbedPane.getComponentAt(index)).getOccupant();
            if (occupant != null) {
                return occupant;
            }
            return null;
        }

        protected void startDrag(MouseEvent e)
        {
            if (fLoad == null) {
                return;
            }
            super.startDrag(e);
            Component component = (Component) e.getSource();
            // The drag is handed to the nearest enclosing nesting container. Without one, only the
            // base drag handling runs.
            DTNestingContainer nest =
                (DTNestingContainer)SwingUtilities.getAncestorOfClass(DTNestingContainer.class,
                                                                      component);
            if (nest != null) {
                nest.startDrag(fLoad, component);
            }
        }
    }
            


    //==============================================================================
    ///
    /// Will listen for mouse events over the vertical space between the tabs of a
    /// DTTabbedPane and the JSplitPane divider below (if any).
    ///
    //==============================================================================
    private static class DividerListener extends MouseInputAdapter
    {
        DTSplitPane iSplitPaneBelow;
        int iInitialDividerLoc;
        int iInitialY;

        public void mousePressed(MouseEvent e)
        {
            DTTabbedPane pane = (DTTabbedPane)e.getComponent();
            if (isOverDivider(pane, e.getX(), e.getY())) {
                iSplitPaneBelow = findDividerBelowTabs(pane);
                if (iSplitPaneBelow != null) {
                    iInitialDividerLoc = iSplitPaneBelow.getDividerLocation();
                    iInitialY          = e.getY();
                }
            }
        }
        
        public void mouseReleased(MouseEvent e)
        {
            // Ends the drag. mouseExited can reset the cursor again after this.
            iSplitPaneBelow   = null;
        }

        public void mouseExited(MouseEvent e)
        {
            // The resize cursor is kept while a divider drag is in progress, even when the mouse
            // leaves the pane.
            if (iSplitPaneBelow == null) {
                DTTabbedPane pane = (DTTabbedPane)e.getComponent();
                pane.updateCursor(false);
            }
        }
        
        public void mouseMoved(MouseEvent e)
        {
            DTTabbedPane pane = (DTTabbedPane)e.getComponent();
            if (findDividerBelowTabs(pane) != null) {
                pane.updateCursor(isOverDivider(pane, e.getX(), e.getY()));
            }
        }

        public void mouseDragged(MouseEvent e)
        {
            if (iSplitPaneBelow != null) {
                // The divider moves by the mouse offset from the press and is clamped to the split
                // pane's limits. Example: a divider at 300, pressed at y 5 and dragged to y 45,
                // goes to 340 unless the maximum is lower.
                int delta = e.getY() - iInitialY;
                int loc = iInitialDividerLoc + delta;
                //-- Do not drag beyond minimum or maximum
                if (loc < iSplitPaneBelow.getMinimumDividerLocation()) {
                    loc = iSplitPaneBelow.getMinimumDividerLocation();
                } else if (loc > iSplitPaneBelow.getMaximumDividerLocation()) {
                    loc = iSplitPaneBelow.getMaximumDividerLocation();
                }
                iSplitPaneBelow.setDividerLocation(loc);
            }
        }

        private boolean isOverDivider(DTTabbedPane pane, int x, int y)
        {
            // The hot zone is the strip to the right of the last tab and within 10 pixels above
            // its top edge.
            Rectangle bounds = pane.getBoundsAt(pane.getTabCount() - 1);
            return bounds != null &&
                x > bounds.x + bounds.width &&
                y < bounds.y &&
                y > bounds.y - 10;
        }

        private DTSplitPane findDividerBelowTabs(DTTabbedPane pane)
        {
            DTSplitPane result = null;

            //-- Walk up through enclosing split panes looking for a vertical split
            //-- whose top component contains us.
            
            Component component = pane;
            Component parent = pane.getParent();
            // The search stops at the first ancestor that is not a DTSplitPane. Only a vertical
            // split whose top component is this pane, or its enclosing split, counts.
            while (result == null && parent instanceof DTSplitPane) {
                DTSplitPane splitPane = (DTSplitPane)parent;
                if (splitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT &&
                    splitPane.getTopComponent() == component) {
                    result = splitPane;
                }
                component = parent;
                parent = component.getParent();
            }
            return result;
        }
    }
    
    
    //==============================================================================
    //-- Static fields
    //==============================================================================
    
    private static MouseListener sLocalMouseListener = new LocalMouseListener();
    private static TabDragDetector sTabDragDetector =  new TabDragDetector();
    private static MouseInputListener sDividerListener =  new DividerListener();
    
    //==============================================================================
    //-- Static accessors
    //==============================================================================
    static DTTabbedPane getTabbedPane(MouseEvent e)
    {
        // Events may come from a child such as a title bar, so the pane is found by walking up the
        // ancestors.
        Component component = e.getComponent();
        DTTabbedPane tabbedPane =
            (DTTabbedPane)( (component instanceof DTTabbedPane) ?
                            (DTTabbedPane)component :
                            SwingUtilities.getAncestorOfClass(DTTabbedPane.class, component));
        return tabbedPane;
    }

    //-------------------------------------
    private int fCursorType = Cursor.DEFAULT_CURSOR;
    
    private void updateCursor(boolean resize)
    {
        int newType = (resize) ?
            Cursor.N_RESIZE_CURSOR :
            Cursor.DEFAULT_CURSOR;

        // The cursor type is cached, so repeated mouse moves over the same zone do not call
        // setCursor again.
        if (newType != fCursorType) {
            setCursor(Cursor.getPredefinedCursor(newType));
            fCursorType = newType;
        }
    }
    
    //==============================================================================
    ///
    /// DTTabbedPane adds special DTTitleBar components to the inner MJScrollStrip panel.
    ///
    //==============================================================================
    static final boolean USE_TITLE_TABS = true;
    
    private class TitleScrollStrip
        extends MJScrollStrip
        implements UIResource
    {
        TitleScrollStrip(Component panel)
        {
            super(SwingConstants.HORIZONTAL, panel, true);
        }
    }
    
    //==============================================================================
    ///
    /// A TabbedPaneUI that places a row of title tabs in an MJScrollStrip
    /// above the tab contents.
    ///
    //==============================================================================
    private class TitleTabUI
        extends TabbedPaneUI
        implements LayoutManager, ChangeListener
    {
        private MJScrollStrip fScrollStrip;
        private TitlePanel   fTitlePanel;

        private DTTitleBar fBackgroundTitleBar;
        
        //=========================================================
        TitleTabUI()
        {
            super();
            fTitlePanel        = new TitlePanel();
            fScrollStrip       = new TitleScrollStrip(fTitlePanel);
            fTitlePanel.setName("TitlePanel");
            fScrollStrip.setName("TitleScrollStrip");
            //-- Use a background border on the scroll strip for the classic windows look
            if (PlatformInfo.isWindowsClassicAppearance()) {
                // The border values are top, left, bottom and right.
                fScrollStrip.setBorder(new DTBorderFactory.BackgroundBorder(1, 2, 0, 2));
            }
        }

        
        //=========================================================
        //-- TabbedPaneUI methods
        //=========================================================
        public void installUI(JComponent component)
        {
            // The UI is also the tabbed pane's layout manager, and the strip is a direct child of
            // the pane.
            component.setLayout(this);
            component.add(fScrollStrip);
            ((JTabbedPane)component).addChangeListener(this);
        }

        public void uninstallUI(JComponent component)
        {
            component.setLayout(null);
            component.remove(fScrollStrip);
            ((JTabbedPane)component).removeChangeListener(this);
        }


        //=========================================================
        //-- TitlePanel methods
        //=========================================================

        //=========================================================
        void addTitleTab(DTTitleBar titleBar, int index)
        {
            //-- Create a background titlebar if needed.
            if (fBackgroundTitleBar == null) {
                // Created once for the first tab and added to the tabbed pane itself, behind the
                // strip. layoutContainer gives it the same bounds as the strip.
                fBackgroundTitleBar = DTTitleBar.createSimilar(titleBar);
                fBackgroundTitleBar.setActAsTab(true);
                fScrollStrip.getParent().add(fBackgroundTitleBar);
            }
            
            //-- Select the first tab by default
            if (fTitlePanel.getComponentCount() == 0) {
                titleBar.setIsSelectedTab(true);
            }
            
            //-- Add tab to proper place in strip
            fTitlePanel.add(titleBar, index);
            fTitlePanel.doLayout();
        }

        
        //==============================================================================
        void removeTitleTab(DTTitleBar titleBar)
        {
            fTitlePanel.remove(titleBar);
            fTitlePanel.doLayout();

            // Cleared before the bar is handed back, so it does not keep a selected look when
            // shown in its own frame.
            titleBar.setIsSelectedTab(false);
            
            fScrollStrip.refreshView();
            // The JTabbedPane change event for this removal fired while this title bar was still
            // in the panel. Running the listener again re-aligns the selected-tab flags and
            // visibility with the now shorter panel.
            stateChanged(new ChangeEvent(DTTabbedPane.this));
        }

        
        //==============================================================================
        //-- ChangeListener methods
        //==============================================================================
        public void stateChanged(ChangeEvent e)
        {
            JTabbedPane tabbedPane = (JTabbedPane)e.getSource();

            // Only the selected tab's frame stays visible. Every frame shares the same bounds (see
            // layoutContainer), so visibility alone decides which one shows.
            for (int i = 0; i < tabbedPane.getTabCount(); i++) {
                Component component = getComponentAt(i);
                boolean isVisible = (i == tabbedPane.getSelectedIndex());
                component.setVisible(isVisible);

                DTOccupant occupant = ((DTInternalFrame)component).getOccupant();
                if (occupant instanceof DTGroup) {
                    ((DTGroup)occupant).setOnTopSingletonsVisible(isVisible);
                }

                
            }

            //-- Reflect the new selection in the scroll strip
            DTTitleBar selectedTab = null;
            // Title tab i is assumed to belong to tab i. add() and remove() keep both lists in the
            // same order.
            for (int i = 0; i < fTitlePanel.getComponentCount(); i++) {
                DTTitleBar titleTab = (DTTitleBar)fTitlePanel.getComponent(i);
                boolean isSelected = (i == tabbedPane.getSelectedIndex());
                titleTab.setIsSelectedTab(isSelected);
                if (isSelected) {
                    selectedTab = titleTab;
                }
            }

            //-- Do not try to scroll the new selection into view until after the user
            //-- interface has been updated.
            if( selectedTab != null ) {
                // Deferred so the strip is scrolled after the new layout has been applied.
                SwingUtilities.invokeLater(new ScrollAdjuster(selectedTab));
            }
        }

        //==============================================================================
        private class ScrollAdjuster implements Runnable
        {
            Component fComponent;
            ScrollAdjuster(Component c)
            {
                fComponent = c;
            }
            public void run()
            {
                // The tab may have been removed before this runs. In that case there is nothing to
                // scroll to.
                if (fComponent.getParent() != null) {
                    fScrollStrip.ensureVisible(fComponent);
                }
            }
        }

        
        
        
        //==============================================================================
        //-- TabbedPaneUI methods
        //==============================================================================
        /**
         * Always ask the children, i.e. DTInternalFrames that cover the entire content
         * area.
         */
        public int tabForCoordinate(JTabbedPane pane, int x, int y)
        {
            // A hit on any point reports tab 0. The DTInternalFrames covering the content area
            // handle their own clicks.
            return 0;
        }


        public Rectangle getTabBounds(JTabbedPane pane, int index)
        {
            return new Rectangle();
        }

        
        public int getTabRunCount(JTabbedPane pane)
        {
            return 1;
        }

        //==============================================================================
        //-- LayoutManager methods
        //==============================================================================
        public void addLayoutComponent(String layoutName, Component component)
        {
        }

        public void removeLayoutComponent(Component component)
        {
        }


        public Dimension preferredLayoutSize(Container container)
        {
            Insets insets = container.getInsets();
            Dimension stripDim = fScrollStrip.getPreferredSize();
            Dimension tabbedDim;
            // With no tab selected, only the strip and insets count.
            Component component = ((JTabbedPane)container).getSelectedComponent();
            if (component == null) {
                tabbedDim = new Dimension();
            } else {
                tabbedDim = component.getPreferredSize();
            }
            
            // Width is the larger of strip and selected frame, and height is their sum. Example
            // with zero insets: a 200x20 strip over a 150x100 frame gives 200x120.
            return new Dimension(
                insets.left + insets.right + Math.max(stripDim.width, tabbedDim.width),
                insets.top + insets.bottom + stripDim.height + tabbedDim.height);
        }


        public Dimension minimumLayoutSize(Container container)
        {
            Insets insets = container.getInsets();
            Dimension stripDim = fScrollStrip.getMinimumSize();

            Dimension tabbedDim;
            Component component = ((JTabbedPane)container).getSelectedComponent();
            if (component == null) {
                tabbedDim = new Dimension();
            } else {
                tabbedDim = component.getMinimumSize();
            }
            
            return new Dimension(
                insets.left + insets.right + Math.max(stripDim.width, tabbedDim.width),
                insets.top + insets.bottom + stripDim.height + tabbedDim.height);
        }


        public void layoutContainer(Container container)
        {
            Insets insets = container.getInsets();
            int stripHeight = fScrollStrip.getPreferredSize().height;
            if (fBackgroundTitleBar != null) {
                fBackgroundTitleBar.setBounds(insets.left,
                                              insets.top,
                                              getWidth() - insets.left - insets.right,
                                              stripHeight);
            }

            fScrollStrip.setBounds(insets.left,
                                   insets.top,
                                   getWidth() - insets.left - insets.right,
                                   stripHeight);
            
            JTabbedPane pane = (JTabbedPane)container;
            // Every tab's frame gets the full area below the strip, whether visible or not.
            // Visibility is set in stateChanged.
            for (int i = 0; i < pane.getTabCount(); i++) {
                getComponentAt(i).setBounds(insets.left,
                                            insets.top + stripHeight,
                                            getWidth() - insets.left - insets.right,
                                            getHeight() - insets.top - insets.bottom - stripHeight);
            }
        }
    }

    //==============================================================================
    ///
    /// A panel which lays out its children side by side, never giving a child
    /// less than its minimum width unless the total width requires it.
    ///
    /// If the minimum widths don't fit, each child gets its minimum width.
    /// Otherwise the last child takes whatever width remains. If the preferred
    /// widths don't fit, each child gets its minimum plus as much of its preferred
    /// width as is left, in order. If some children prefer more than an equal share,
    /// each child gets its preferred width, with the children below an equal share
    /// also getting an equal part of the remaining width. Otherwise all children
    /// get an equal share.
    ///
    //==============================================================================
    private class TitlePanel
        extends MJComponent
    {
        //=========================================================
        TitlePanel()
        {
            this.setLayout(null);
        }

        //=========================================================
        public Dimension getMinimumSize()
        {
            Dimension size = new Dimension();
            Component comp;
            for (int i = 0; i < this.getComponentCount(); i++) {
                comp = this.getComponent(i);
                Dimension dim = comp.getMinimumSize();
                // Width is the sum of the children's minimum widths and height is the tallest
                // child's minimum height. With no children the result is 0x0.
                size.width += dim.width;
                if( dim.height > size.height ) {
                    size.height = dim.height;
                }
            }
            return size;
        }

        
        //=========================================================
        public Dimension getPreferredSize()
        {
            // Preferred equals minimum, so the scroll strip only asks for the sum of minimum
            // widths. doLayout hands out any extra room.
            return getMinimumSize();
        }

        
        //=========================================================
        public void doLayout()
        {
            Component comp;
            int count = this.getComponentCount();
            if (count == 0) {
                return;
            }

            int totalWidth = this.getWidth();
            int i;
            int minWidthsTotal = 0;
            int prefWidthsTotal = 0;
            // Integer division. Any pixels lost here are absorbed by the last child, which always
            // takes totalWidth - lastX.
            int slotWidth = totalWidth / count;
            int minWidths[]  = new int[count];
            int prefWidths[] = new int[count];
            int numExcessPrefWidthChildren = 0;

            //-- Get the preferred widths and minimum widths of all children.
            //-- Also determine the number of children who prefer more than their fair share.
            for (i = 0; i < count; i++) {
                comp = this.getComponent(i);
                minWidths[i] = comp.getMinimumSize().width;
                prefWidths[i] = comp.getPreferredSize().width;
                minWidthsTotal += minWidths[i];
                prefWidthsTotal += prefWidths[i];

                if (prefWidths[i] > slotWidth) {
                    numExcessPrefWidthChildren++;
                }
            }

            int widthLeft = totalWidth - minWidthsTotal;
            //-- Number of children who require no more than their fair share
            int adjustedCount = count - numExcessPrefWidthChildren;

            //-- Get remainder for children requesting less than a fair share
            int perChildRemainder = 0;
            // When every child exceeds the slot width, adjustedCount is 0 and nothing is divided.
            if (numExcessPrefWidthChildren > 0 && adjustedCount > 0) {
                //-- The room left over after giving every child its preferred width,
                //-- split among the children that don't exceed their fair share.
                perChildRemainder = (totalWidth - prefWidthsTotal) / adjustedCount;
            }
            
            int y = 0;
            int h = this.getHeight();
            int width = 0;
            int lastX = 0;

            //-- Set the positions and sizes of the children
            for (i = 0; i < count; i++) {
                int thisWidth;
                comp = this.getComponent(i);
                
                // This test comes before the last-child case, so when minimums overflow even the
                // last child gets only its minimum. The row is then wider than the panel rather
                // than squeezed.
                if (minWidthsTotal >= totalWidth) {
                    //-- If there isn't room for all the minimums, then give the minimums.
                    thisWidth = minWidths[i];
                } else if (i == count - 1) {
                    //-- The last child gets all the remaining width
                    thisWidth = totalWidth - lastX;
                } else if (prefWidthsTotal >= totalWidth) {
                    //-- In this case we always give at least the minimum,
                    //-- plus as much of the preferred width as is still available
                    thisWidth = minWidths[i];
                    int adjustedWidth = prefWidths[i] - thisWidth;

                    //-- Give it back if there's anything left
                    if (adjustedWidth > 0 && widthLeft > 0) {
                        if (adjustedWidth > widthLeft) {
                            adjustedWidth = widthLeft;
                        }
                        thisWidth += adjustedWidth;
                        widthLeft -= adjustedWidth;
                    }
                } else if (numExcessPrefWidthChildren > 0) {
                    //-- Give preferred amount if possible
                    thisWidth = comp.getPreferredSize().width;

                    //-- If less than the slot width, add back the per-child remainder
                    if (thisWidth < slotWidth) {
                        thisWidth += perChildRemainder;
                    }
                 } else { 
                    //-- In any other case, this width will be the current slot width.
                    //-- No children should have requested more than their fair share.
                    thisWidth = slotWidth;
                }
                
                comp.setBounds(lastX, y, thisWidth, h);
                width = thisWidth;
                lastX += width;
            }
        }
    }
}
