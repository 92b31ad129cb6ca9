package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.ControlKeyOverride;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Assert;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;

/**
  * Adaptation of <code>MJTabbedPane</code> for use in <code>Desktop</code>.
  *
  * <P> <b>Limitations</b> <ul> <li>MINIMUM_SIZE is set to zero.</ul></P>
 */
class DTTabbedPane extends MJTabbedPane implements
    DTContainer,
    ChangeListener,
    PropertyChangeListener,
    ItemListener,
    ControlKeyOverride
{
    /////////////////////////////////////////////////////////////////////////
    /////////////////////////////   Fields   ////////////////////////////////
    private boolean fIgnoreSelection;
    private boolean fHandlingPopupTrigger;
    private boolean fMouseDownOnTab;
    private DTOccupant fOccupantAwaitingFocus;

    /**
     * One shared instance serves every pane. Each event finds its own pane through getTabbedPane,
     * so these listeners hold no per-pane state.
     */
    private static MouseListener sLocalMouseListener = new LocalMouseListener();
    private static TabDragDetector sTabDragDetector = new TabDragDetector();
    /**
     * Filled on first use by loadClass and reused after that.
     */
    static Class nestingContainerClass = null;
    static Class tabbedPaneClass = null;
    /////////////////////////////////////////////////////////////////////////
    ///////////////////////////// Constructor ///////////////////////////////
    /**
     *  Create a DTTabbedPane with the tabs positioned along the bottom edge.
     */
    DTTabbedPane()
    {
	this(JTabbedPane.BOTTOM);
    }

    /**
     *  Create a DTTabbedPane with the tabs positioned according to the tabPlacement chosen.
     *  @param tabPlacement int indicating the placement of tabs in the tabbed pane.
     **/
    DTTabbedPane(int tabPlacement)
    {
	super(tabPlacement);

        this.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
	this.setName("DesktopTabbedPane");
        if (DTSplitPane.needBottomRightBorder()) {
            this.setBorder(DTSplitPane.getBottomRightBorder());
        }
	this.addChangeListener(this);
	this.addTabListener(sLocalMouseListener);
	this.addTabListener(sTabDragDetector);
	/* remove ctrl-tab navigation keys to allow ctrl-tab selection fo dropped down doc list*/
	KeyStroke [] navKeys = new KeyStroke[] {
	    KeyStroke.getKeyStroke( KeyEvent.VK_TAB, Event.CTRL_MASK ),
	    KeyStroke.getKeyStroke( KeyEvent.VK_TAB, Event.SHIFT_MASK | Event.CTRL_MASK ),
	    // Also remove ctrl-tab auxiliary keys:
	    KeyStroke.getKeyStroke( KeyEvent.VK_UP, Event.CTRL_MASK ),
	    KeyStroke.getKeyStroke( KeyEvent.VK_KP_UP, Event.CTRL_MASK)
	};

	// Only keys that the default map actually binds are shadowed. If none are bound, the default
	// map is left in place.
	InputMap defaultInput = this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

	InputMap inputMap = null;
	for(int i = 0; i < navKeys.length; i++) {
	    Object action = defaultInput.get(navKeys[i]);
	
	    if (action == null) continue;

	    if (inputMap == null) inputMap = new InputMap();
	    inputMap.put(navKeys[i], "do nothing");
	}
	
	if (inputMap != null) {
	    // Parenting the new map to the default keeps every other binding working.
	    inputMap.setParent(defaultInput);
	    this.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, inputMap);
	}
	

	/* bind alternate keys for window document navigation */
	ActionMap actionMap = this.getActionMap();

	// These replace the pane's page-navigation actions. ConditionalAction enables them only when
	// the selected tab holds fewer than two documents.
	actionMap.put("navigatePageDown", new SelectNextAction());
	actionMap.put("navigatePageUp",   new SelectPreviousAction());
    }

    /////////////////////////////////////////////////////////////////////////
    //////////////////////   DTContainer Interface   ////////////////////////
    /**
     *  Adds the specified <CODE>DTOccupant</CODE> to the <CODE>DTTabbedPane</CODE>.
     *
     *  @param occupant  Occupant to be added to this <CODE>DTTabbedPane</CODE>.
     *  @param location  Placement constraint.
     */
    public void add(DTOccupant occupant, DTLocation location)
    {
	DTInternalFrame content = occupant.getInternalFrame();
	String title = content.getTitleBar().getTitle();
	String shortTitle = content.getTitleBar().getShortTitle();
	// If we just call addTab it will call stateChanged if the tab is auto-selected
	// (ie no previous tabs present), so selection handling is suppressed while adding.
	fIgnoreSelection = true;
	// With fIgnoreSelection set, stateChanged only runs the lazy-init preparation, even when
	// adding the first tab selects it automatically.
	add(shortTitle, content);
	fIgnoreSelection = false;
	
	if (title != shortTitle)
	{
	    setToolTipTextAt(getTabCount() - 1, title);
	}
	content.addItemListener(this);

	if (occupant.isSelected())
        {
            // On this platform version the selection runs on a later event cycle.
            // DeferredSelection rechecks that the occupant is still selected and still has a tab.
            if (PlatformInfo.getVersion() == 5) {
                if (getTabCount() > 1) {
                    if (this.getParent() != null) {
                        this.getParent().requestFocus();
                    }
                }
                /* the following deferred selection is necessary only in 1.5 */
                SwingUtilities.invokeLater(new DeferredSelection(occupant));
            } else {
                setSelectedIndex(getTabCount() - 1);
            }
        }
	// Registered last, after the tab exists, because propertyChange asserts that the sender has a
	// tab here.
	occupant.addPropertyListener(this);
    }

    /**
     *  Removes the specified <CODE>DTOccupant</CODE> fron the <CODE>DTTabbedPane</CODE>.
     *
     *  @param occupant  Occupant to be removed.
     */
    public void remove(DTOccupant occupant)
    {
	// Listeners are detached before the tab goes away, so no later event can look up an index of
	// -1.
	occupant.removePropertyListener(this);
	DTInternalFrame content = occupant.getInternalFrame();
	content.removeItemListener(this);
	int index = indexOfComponent(content);
	if (index != -1)
	{
	    // Removing a tab moves the selection, so stateChanged must not select that occupant. The
	    // tab with the highest selection order is chosen instead. For example, orders 3, 7, 5 at
	    // indices 0 to 2 select index 1.
	    fIgnoreSelection = true; // since removeTabAt() clobbers selection
	    removeTabAt(index);

	    int mri = getMostRecentIndex();

	    // On an empty pane getMostRecentIndex returns 0, and 0 < 0 fails, so nothing is selected.
	    if (mri != -1 && mri < getTabCount()) {
		setSelectedIndex(mri);
	    }

	    fIgnoreSelection = false;
	}
    }

    /**
     * With fromWithin, this navigates inside the selected tab, and null means there is no further
     * step there. Otherwise it steps to the tab after the one holding current, and returns null on
     * the last tab or on an empty pane.
     */
    public DTSelectable getNext(DTSelectable current, boolean fromWithin)
    {
        if (fromWithin)
        {
	    Component content = getSelectedComponent();

	    if (content instanceof DTClientFrame)
	    {
                DTClient client = ((DTClientFrame)content).getClient();

                return (current == client) ? null : (DTSelectable)client;
	    }

	    if (content instanceof DTGroupFrame)
	    {
                DTGroup group = ((DTGroupFrame)content).getGroup();

                if (current instanceof DTClient)
                {
                    DTLocation location = ((DTClient)current).getLocation();

                    return ((location != null) && (location.isIn(group.getDocumentContainer())))
                            ? null
                            : (DTSelectable)content;
                }

                else if (current == content)
                {
                    return null;
                }

                else if (current == group)
                {
                    return null;
                }

                else if (group != null)
                {
                    return (DTSelectable)group;
                }

                else
                {
                    return (DTSelectable)content;
                }
	    }
        }

        else
        {
	    int index = -1;

	    if (current instanceof DTClient)
	    {
		DTClient client = (DTClient)current;
		if (client.isSingleton())
		{
		    index = indexOfComponent(((DTClient)current).getInternalFrame());
		}

		else
		{
		    index = indexOfComponent(client.getGroup().getInternalFrame());
		}
	    }

	    else if (current instanceof DTGroup)
	    {
		index = indexOfComponent(((DTGroup)current).getInternalFrame());
	    }

	    else if (current instanceof Component)
	    {
		index = indexOfComponent((Component)current);
	    }

            // An index of -1 (current not found in this pane) makes index + 1 start at the first
            // tab.
            if (index < (getTabCount() - 1))
            {
                Component content = getComponentAt(index + 1);

                if (content instanceof DTClientFrame)
                {
                    return ((DTClientFrame)content).getClient();
                }

                else if (content instanceof DTGroupFrame)
                {
                    // Passing null asks the group frame for its first entry.
                    return ((DTGroupFrame)content). getNext(null, fromWithin);
                }
            }
        }

        return null;
    }

    public DTSelectable getPrevious(DTSelectable current, boolean fromWithin)
    {
        if (fromWithin)
        {
	    Component content = getSelectedComponent();

	    if (content instanceof DTClientFrame)
	    {
                DTClient client = ((DTClientFrame)content).getClient();

                return (current == client) ? null : (DTSelectable)client;
	    }

	    if (content instanceof DTGroupFrame)
	    {
                DTGroup group = ((DTGroupFrame)content).getGroup();

                if (current instanceof DTClient)
                {
                    DTLocation location = ((DTClient)current).getLocation();

                    return ((location != null) && (location.isIn(group.getDocumentContainer())))
                            ? null
                            : (DTSelectable)content;
                }

                else if (current == content)
                {
                    return null;
                }

                else if (current == group)
                {
                    return null;
                }

                else if (group != null)
                {
                    return (DTSelectable)group;
                }

                else
                {
                    return (DTSelectable)content;
                }
	    }
        }

        else
        {
	    int index = -1;

	    if (current instanceof DTClient)
	    {
		DTClient client = (DTClient)current;
		if (client.isSingleton())
		{
		    index = indexOfComponent(((DTClient)current).getInternalFrame());
		}

		else
		{
		    index = indexOfComponent(client.getGroup().getInternalFrame());
		}
	    }

	    else if (current instanceof DTGroup)
	    {
		index = indexOfComponent(((DTGroup)current).getInternalFrame());
	    }

	    else if (current instanceof Component)
	    {
		index = indexOfComponent((Component)current);
	    }

            if (index == 0)
            {
                return null;
            }

            else
            {
                // When current is not found in this pane, navigation starts from the last tab.
                if (index == -1)
                {
                    index = getTabCount() - 1;
                }

                else if (index > 0)
                {
                    index--;
                }

                Component content = getComponentAt(index);

                if (content instanceof DTClientFrame)
                {
                    return ((DTClientFrame)content).getClient();
                }

                else if (content instanceof DTGroupFrame)
                {
                    // Passing null asks the group frame for its last entry.
                    return ((DTGroupFrame)content). getPrevious(null, fromWithin);
                }
            }
        }

        return null;
    }

    public void replaceChild(Component existingContent, Component newContent)
    { }

    /**
     *  Selects the tab of the given occupant, deselecting the currently selected one.
     *
     * @param occupant The occupant to bring to front.
     * @param fromMenu Whether the request came from a menu.
     */
    public void toFront(DTOccupant occupant, boolean fromMenu)
    {
	int indexOfContent = indexOfComponent(occupant.getInternalFrame());
	int selectedIndex = getSelectedIndex();
	if (indexOfContent != -1 && indexOfContent != selectedIndex)
	{
	    // The order is bumped first so getMostRecentIndex later prefers this tab. The switch
	    // itself runs with selection ignored, so stateChanged does not call setSelected on the
	    // occupant.
	    occupant.setSelectionOrder(
		occupant.getDesktop().getSelectionManager().getNextSelectionOrder());
	    // deselect currently selected client
	    DTInternalFrame iframe = (DTInternalFrame)getSelectedComponent();
	    iframe.setSelected(false);
	    fIgnoreSelection = true;
	    setSelectedIndex(indexOfContent);
	    fIgnoreSelection = false;
	}
    }
    
    public boolean canMoveWithKeys(DTOccupant o) {
	return false;
    }
    
    public void startKeyMove(DTOccupant o) {
    }
    
    public boolean canResizeWithKeys(DTOccupant o) {
	return false;
    }
    
    public void startKeyResize(DTOccupant o) {
    }

    /////////////////////////////////////////////////////////////////////////
    ///////////////////////////     Methods     /////////////////////////////
    void setTitleBarsVisible(boolean visible)
    {
	for (int i = 0; i < getTabCount(); i++)
	{
	    // Every tab component is assumed to be a DTInternalFrame, as the casts throughout this
	    // class require.
	    DTInternalFrame iframe = (DTInternalFrame)getComponentAt(i);
	    iframe.setTitleBarVisible(visible);
	}
    }

    /**
     * Returns the index of the tab whose occupant has the highest selection order. A null occupant
     * counts as order 0. Ties keep the lower index because the comparison is strict. It returns 0
     * for an empty pane or when no order is positive.
     */
    int getMostRecentIndex()
    {
	int mri = 0;
	int mro = 0;

	for (int i = 0; i < getTabCount(); i++) {

	    int so = 0;
	    DTOccupant o = ((DTInternalFrame)getComponentAt(i)).getOccupant();

	    if (o != null) so = o.getSelectionOrder();

	    if (so > mro) {
		mri = i;
		mro = so;
	    }
	}

	return mri;
    }

    /////////////////////////////////////////////////////////////////////////
    ////////////////////////////   Overrides   //////////////////////////////

    // make setSelectedIndex do nothing while handling popup containing close or extract
    public void setSelectedIndex(int index)
    {
	// While a popup trigger or precursor press is being handled, every selection change through
	// this method is dropped, including selectNextTab, refresh, toFront and property-driven
	// selection. The flag is cleared on every mouse release.
	if ( !fHandlingPopupTrigger )
	{
	    super.setSelectedIndex(index);
	}
    }

    /**
     * Implementation of <code>Action for</code> changing current tab's selection to the next tab.	
     */
    class SelectNextAction extends ConditionalAction {
	public void actionPerformed(ActionEvent e) {
	    selectNextTab();
	}
    }
    
    /**
     * Wraps around: with 3 tabs, a selection of 2 goes to 0. No selection (-1) also goes to 0.
     */
    void selectNextTab() {
	int index = getSelectedIndex() + 1;
	if (index >= getTabCount()) {
	    index = 0;
	}
	setSelectedIndex(index);
    }
    
    /**
     * Implementation of <code>Action for</code> changing current tab's selection to previous tab.
     */
    class SelectPreviousAction extends ConditionalAction {
	public void actionPerformed(ActionEvent e) {
	    selectPreviousTab();
	}
    }

    /**
     * Enabled unless the selected tab is a group or documents frame with two or more documents.
     * One document gives enabled, two gives disabled. Any other tab is always enabled.
     */
    abstract class ConditionalAction extends AbstractAction {
	public boolean isEnabled() {
	    Component selectedComponent = getSelectedComponent();
	    DTDocumentContainer documentContainer = null;
	    if (selectedComponent instanceof DTGroupFrame) {
		documentContainer = ((DTGroupFrame)selectedComponent).getDocumentContainer();
	    } else if (selectedComponent instanceof DTDocumentsFrame) {
		documentContainer = ((DTDocumentsFrame)selectedComponent).getDocumentContainer();
	    }

	    return documentContainer == null || documentContainer.getDocumentCount() < 2;
	}
    }

    /**
     * Wraps around: a selection of 0 goes to the last tab.
     */
    void selectPreviousTab() {
	int index = getSelectedIndex() - 1;
	if (index < 0) {
	    index = getTabCount() - 1;;
	}
	setSelectedIndex(index);
    }

    void allRestored()
    {
	Component selectedComponent = getSelectedComponent();
	if (selectedComponent instanceof DTClientFrame)
	{
	    ((DTClientFrame)selectedComponent).getClient().prepareToShowComponent();
	}
    }

    void refresh()
    {
	// some components swap their heavyweight peers when their containers are active
	int selectedIndex = getSelectedIndex();
	for (int i = 0; i < getTabCount(); i++)
	{
	    Component content = getComponentAt(i);
	    if (content instanceof DTGroupFrame && 
		((DTGroupFrame)content).getDocumentContainer().isHeavy())
	    {
		// the following is a nop (and doesn't do anything),
		// but causes the side effect of swapping the components heavyweight peers
		setSelectedIndex(i);
	    }
	}
	// The original selection is restored only if the loop changed it, which avoids an extra change
	// event.
	if (getSelectedIndex() != selectedIndex)
	{
	    setSelectedIndex(selectedIndex);
	}
    }

    /**
     * Callers that set this to true must set it back to false, or stateChanged stops updating
     * occupants.
     */
    final void ignoreSelection(boolean argValue)
    {
	fIgnoreSelection = argValue;
    }

    /**
     * <code>stateChanged</code> of <code>ChangeListener</code> provides the behavior 
     * for programmatic selection.
     *
     * @param event The event causing the method call.
     */
    public void stateChanged(ChangeEvent event)
    {
	DTInternalFrame content = (DTInternalFrame)getSelectedComponent();
	// During ignored selection, only the lazy-init step runs, and it is skipped while the layout
	// is being restored or cleared or the desktop is closing.
	if (fIgnoreSelection)
	{
	    // honor lazy init protocol for shared documents
	    if (content instanceof DTClientFrame) {
		DTClient client = ((DTClientFrame)content).getClient();
		Desktop desktop = client.getDesktop();
		if (!desktop.isRestoringLayout() &&
		    !desktop.isClosing()         &&
		    !desktop.isClearingLayout()) {
		    client.prepareToShowComponent();
		}
	    }

	    return;
	}

	// may need to change state of occupant
	DTOccupant occupant = content.getOccupant();
	// While the mouse is down on a tab, the focus request is parked here and made on release. The
	// false second argument below keeps setSelected from requesting focus itself during the press.
	if (fMouseDownOnTab)
	{
	    // must defer client notification until mouseUp
	    // otherwise the mouse release is stolen by the actionPerformed callback
	    fOccupantAwaitingFocus = occupant;
	}
	occupant.setSelected(true, !fMouseDownOnTab);
    }

    /**
     * <code>propertyChange</code> of <code>PropertyChangeListener</code>.
     *
     * @param event The event causing the method call.
     */
    public void propertyChange(PropertyChangeEvent event)
    {
	if (event.getSource() instanceof DTClient)
	{
	    DTClient client = (DTClient)event.getSource();
	    int index = indexOfComponent(client.getInternalFrame());
	    // Every client or group that sends events must have a tab here. add registers the listener
	    // and remove detaches it.
	    Assert._assert(index != -1);

	    if (event.getPropertyName() == DTClientProperty.TITLE.toString())
	    {
		// update tool tip
		updateTabTip(client, index);
	    }

	    else if (event.getPropertyName() == DTClientProperty.SHORT_TITLE.toString())
	    {
		setTitleAt(index, (String)event.getNewValue());
		updateTabTip(client, index);
	    }

	    else if (event.getPropertyName() == "Client Selected")
	    {
		// Only a true value selects the tab. Deselection leaves the tab selection as it is.
		if (((Boolean)event.getNewValue()).booleanValue())
		{
		    // no weird effects on tab component if it is already selected
		    if ( getSelectedIndex() != index )
		    {
			setSelectedIndex(index);
		    }
		}
	    }
	}

	else if (event.getSource() instanceof DTGroup)
	{
	    DTGroup group = (DTGroup)event.getSource();
	    int index = indexOfComponent(group.getInternalFrame());
	    Assert._assert(index != -1);

	    if (event.getPropertyName() == DTGroupProperty.TITLE.toString())
	    {
		setTitleAt(index, (String)event.getNewValue());
	    }
	}
    }

    /**
     * <code>itemStateChanged</code> of <code>ItemListener</code> provides behavior for <code>DTOccupant</code>
     * selection that is independent of focus manager's out-of-sync problem.
     *
     * @param event The event causing the method call.
     */
    public void itemStateChanged(ItemEvent event)
    {
	if (event.getStateChange() == ItemEvent.SELECTED)
	{
	    DTInternalFrame content  = (DTInternalFrame)event.getItem();
	    // in the case when all documents are closed, null causes a NPE
	    if (content != null){
		toFront(content.getOccupant(), false);
	    }
	}
    }

    public Dimension getMinimumSize()
    {
	// A zero minimum lets containers that honor minimum size shrink this pane completely.
	return new Dimension(0, 0);
    }

    /**
     * The pane never takes focus itself. Focus goes to the tab content instead.
     */
    public boolean isFocusTraversable()
    {
	return false;
    }

    public void requestFocus()
    {
	// no-op
    }
	
    /////////////////////////////////////////////////////////////////////////
    /////////////////////   LocalMouseListener Inner Class    ///////////////
    private static class LocalMouseListener extends MouseInputAdapter
    {
	public void mousePressed(MouseEvent event)
	{
	    DTTabbedPane dtTabbedPane = getTabbedPane(event);
	    dtTabbedPane.fMouseDownOnTab = true;
	    if (event.isPopupTrigger())
	    {
		dtTabbedPane.fHandlingPopupTrigger = true;
		showMenu(dtTabbedPane, event);
		event.consume();
	    }
	    else if (MJUtilities.isPopupPrecursor(event))
	    {
		// Some platforms report the popup trigger only on release. Marking the press keeps it from
		// changing the selection before the menu appears.
		dtTabbedPane.fHandlingPopupTrigger = true;
	    }
	    else
	    {
		int pressedIndex = dtTabbedPane.indexFromMouse(event);
		int currentIndex = dtTabbedPane.getSelectedIndex();
		// Only capture the rollover in case they are simply clicking on
		// the currently selected tab.  If you click elsewhere, you'll
		// also get a state change for free.  This will also prevent
		// us from setting focus incorrectly when you click and drag
		// and then try to release elsewhere.
		if (pressedIndex == currentIndex && pressedIndex != -1)
		{
		    DTInternalFrame freeClick = (DTInternalFrame)dtTabbedPane.getComponentAt(pressedIndex);
		    DTOccupant octo = freeClick.getOccupant();
		    if (octo != null)
		    {
			if (!octo.isSelected())
			{
			    // Basically, we simulate a state change here 
			    // since the state change is not event driven.
			    octo.setSelected(true, false);
			    // second arg must be false to avoid throwing focus back on the main SDI panel
			    freeClick.requestFocusInWindow();
			    // defer client notification until mouseUp
			    dtTabbedPane.fOccupantAwaitingFocus = octo;
			}
		    }
		}
            }
	}

	public void mouseReleased(MouseEvent event)
	{
	    DTTabbedPane dtTabbedPane = getTabbedPane(event);
	    if (event.isPopupTrigger())
	    {
		showMenu(dtTabbedPane, event);
		event.consume();
	    }
	    // Focus is requested only after the mouse is released and then cleared, so it is requested
	    // at most once per click.
	    if (dtTabbedPane.fOccupantAwaitingFocus != null)
	    {
		// don't loop until mouseDown has gone away
		dtTabbedPane.fOccupantAwaitingFocus.requestFocusLater();
		dtTabbedPane.fOccupantAwaitingFocus = null;
	    }
	    // Both flags are reset on every release, whether or not a popup was shown.
	    dtTabbedPane.fHandlingPopupTrigger = false;
	    dtTabbedPane.fMouseDownOnTab = false;
	}
	
	void showMenu(DTTabbedPane dtTabbedPane, MouseEvent argEvent)
	{
	    // A menu appears only over a tab whose frame has an occupant.
	    int whichTab = dtTabbedPane.indexFromMouse(argEvent);
	    if (whichTab != -1)
	    {
        	MJPopupMenu popupMenu = new MJPopupMenu();
        	DTInternalFrame content = (DTInternalFrame)dtTabbedPane.getComponentAt(whichTab);
        	DTOccupant octo = content.getOccupant();
        	if (octo != null)
		{
        	    popupMenu.add(octo.getCloseAction());
        	    popupMenu.add(octo.getUndockAction());
        	    popupMenu.show(argEvent.getComponent(), argEvent.getX(), argEvent.getY());
        	}
	    }
	}
    }

    /////////////////////////////////////////////////////////////////////////
    //////////////////////////////   Private Methods   //////////////////////

    /**
     * Updates the tooltiop for a client tab.
     *
     * @param client The client tab to be updated.
     * @param index  The index of the client tab.
     */
    private void updateTabTip(DTClient client, int index)
    {
	String title = client.getTitle();

	// set tabtip only if different from shorttitle
	setToolTipTextAt(index, (title == client.getShortTitle()) ? null : title);
    }

    /**
     * The event source may be the pane itself or a component inside it. In the latter case the
     * nearest DTTabbedPane ancestor is used.
     */
    static DTTabbedPane getTabbedPane(MouseEvent argEvent)
    {
	Component comp = argEvent.getComponent();
	return (DTTabbedPane)((comp instanceof DTTabbedPane) 
	    ? comp 
	    : SwingUtilities.getAncestorOfClass(
		tabbedPaneClass == null 
		? (tabbedPaneClass = 
		    loadClass("com.mathworks.mwswing.desk.DTTabbedPane"))
		: tabbedPaneClass, 
		comp));
    }

    /**
     * A missing class is rethrown as an unchecked NoClassDefFoundError, so the lazy caches can be
     * filled inside expressions.
     */
    static Class loadClass(String clsName)
    {
	try {
	    return Class.forName(clsName);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    /*****************
     * TabDragDetector
     */

    private static class TabDragDetector extends DTDragDetector
    {
	/**
	 * Returns null when the press is off any tab or the tab has no occupant. startDrag then does
	 * nothing.
	 */
	protected Object getLoad(MouseEvent event)
	{
	    DTTabbedPane dtTabbedPane = getTabbedPane(event);

	    int index = dtTabbedPane.indexFromMouse(event);
	    if (index == -1)
	    {
		return null;
	    }

	    DTInternalFrame content = (DTInternalFrame)dtTabbedPane.getComponentAt(index);
	    DTOccupant occupant = content.getOccupant();
	    if (occupant != null)
	    {
		return occupant;
	    }

	    return null;
	}

	protected void startDrag(MouseEvent event)
	{
	    if (fLoad == null)
	    {
		return;
	    }

            super.startDrag(event);
	    Component data = (Component)event.getSource();
	    DTNestingContainer container = 
		(DTNestingContainer)SwingUtilities.getAncestorOfClass(
		    nestingContainerClass == null 
		    ? (nestingContainerClass = 
			loadClass("com.mathworks.mwswing.desk.DTNestingContainer"))
		    : nestingContainerClass,
		    data);
	    if (container != null)
	    {
		// The drag is handed to the nearest nesting container. Without one, only the base
		// startDrag has run.
		container.startDrag(fLoad, data);
	    }
	}
    }

    class DeferredSelection implements Runnable
    {
        DTOccupant fOccupant;

        DeferredSelection(DTOccupant argOccupant)
        {
            fOccupant = argOccupant;
        }

        public void run()
        {
	    // The occupant may have been deselected or removed before this runs. In either case
	    // nothing is selected.
	    if (!fOccupant.isSelected())
	    {
		return;
	    }
	    int index = DTTabbedPane.this.indexOfComponent(fOccupant.getInternalFrame());
	    if (index != -1)
	    {
		DTTabbedPane.this.setSelectedIndex(index);
	    }
        }
    }

    /**
     * ControlKeyOverride: this container takes control keys meant for it.
     */
    public boolean wantKey(javax.swing.KeyStroke keyStroke, java.awt.Component component) {
        return true;
    }
}
