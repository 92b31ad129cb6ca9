package com.mathworks.hg.peer;

import com.mathworks.hg.peer.event.UicontrolEvent;
import com.mathworks.hg.peer.utils.UIScrollPane;
import com.mathworks.hg.util.HGPeerRunnable;
import com.mathworks.hg.util.HGUtils;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * ListboxPeer extends AbstractUicontrolPeer and implements "listbox" peer.
 *
 */
public class ListboxPeer extends AbstractUicontrolPeer {
    // Model is attached to the list component
    UicontrolList fListbox;

    // Listener responsible to deliver the BUTTONDOWN event
    ListboxUicontrolActionListener fListener;

    // flag indicating that the listeners are enabled
    boolean fListenersEnabled = false;

    // type of selection made on the uicontrol
    int fSelectionType;

    // Uicontrol can hold several selections. The Value property is a
    // vector containing the indexes of the current items selected.

    // value vector
    double[] fValue;

    // max and min
    double fMax;
    double fMin;

    // Constructor
    public ListboxPeer() {
        fType = 8;
    }

    // Messages IDs
    private static final int sFirstMethodIndex = getLastMethodIndex()+1;

    protected static final int sSetControlListboxTop = sFirstMethodIndex;
    protected static final int sGetControlListboxTop = sFirstMethodIndex + 1;

    private static final int sLastMethodIndex = sGetControlListboxTop;
    /**
     * Entries must stay in the same order as the IDs above: entry k describes ID sFirstMethodIndex
     * + k.
     */
    private static final String[] sLogMessages = {
               "setControlListboxTop",
               "getControlListboxTop"};

    /**
     * @param methodId method ID of the method to be log.
     * @return The log message to display for the given method ID
     */
    public String getUserMethodDescription(final int methodId) {
        String logMessage = null;
        if ((methodId >= sFirstMethodIndex) && (methodId <= sLastMethodIndex)) {
            logMessage = sLogMessages[methodId-sFirstMethodIndex];
        } else {
            logMessage = super.getUserMethodDescription(methodId);
        }

        return logMessage;
    }

    /**
     * Creates the UicontrolList component.
     */
    protected void createComponent() {
        assert SwingUtilities.isEventDispatchThread();

        // Create component
        fComponent = new UicontrolList();
        fListbox = (UicontrolList) fComponent;

        // Add the uicontrol mouse wheel scroll listener
        UicontrolMouseWheelListener listener = new UicontrolMouseWheelListener(fParentFigure);
        // The wheel listener goes on the scroll pane returned by getContainer, not on the list
        // itself.
        fListbox.getContainer().addMouseWheelListener(listener);
    }
    
    /**
     * Performs actions that must be done before the String are set.
     * @param fStrings
     * @return true, the setting of the String should continue
     */
    protected boolean doPreSetString(final String[] fStrings) {
        super.doPreSetString(fStrings);
        return true;
    }

    /**
     * Set the list of strings.
     */
    protected void doSetString(final String[] fStrings) {

        // First remove the listeners so that we do not get any ItemEvents
        // back
        removeUicontrolActionListeners();

        // Check if the String is empty
        if (null != fStrings) {

            // Derive Unicode strings from font
            String[] fStringsDerivesUnicode = deriveUnicodeFromFont(fStrings);

            boolean updateListModel = false;
            DefaultListModel<String> listModel;

            // For more than 99 strings a detached model is filled and then installed in one step,
            // so no listener is told about each addElement. Up to 99 strings reuse the attached
            // model, clearing it in place.
            if(fStringsDerivesUnicode.length > 99) {
                listModel = new DefaultListModel<String>();
                updateListModel = true;
            } else {
                 // Remove all current strings. This is the only way to clear the
                 // list properly, including the scroll pane.
                 listModel = (DefaultListModel<String>) fListbox.getModel();
                 // Clear the selected indices before you remove all the elements
                 // from the listbox, so that a stale Value is not picked up
                 // when the new list has a different number of entries.
                 fListbox.clearSelection();
                 listModel.removeAllElements();
            }

            // Add those to the list one by one
            for (int iCount = 0; iCount < fStringsDerivesUnicode.length; iCount++) {
                // Make sure we add something visible as the model treats empty string as a no-entry
                if ( null == fStringsDerivesUnicode[iCount] || fStringsDerivesUnicode[iCount].length() == 0) {
                    // The model treats an empty string as no entry, so null and empty strings
                    // become a single space. Each string still takes one row, which keeps Value
                    // indices aligned with String.
                    fStringsDerivesUnicode[iCount] = " ";
                }
                listModel.addElement(fStringsDerivesUnicode[iCount]);
            }
            
             // If updateListModel is true then the newly filled model is set
             // on the listbox after adding all the strings
             if(updateListModel)
                 fListbox.setModel(listModel);
            
            // Set the selected values on the list.
            doSetValue(fValue, fMax, fMin);
        }

        // Reinstate the listeners
        if (null != fListener) {
            // Listeners are reinstated only if they were created before. doSetValue has already
            // re-added them in that case, so this call returns at its guard.
            addUicontrolActionListeners();
        }
    }

    /**
     * Sets the font list
     */
    protected void doSetFont(final Font fFont) {
        super.doSetFont(fFont);
        // Cell height is the line height minus one, e.g. ascent 12 and descent 3 give 14 px. The
        // listbox-top conversions below depend on this value.
        FontMetrics fm = fListbox.getFontMetrics(fFont);
        // A little smaller than line height to look nicer
        final int height = fm.getAscent() + fm.getDescent() - 1;
        fListbox.setFixedCellHeight(height);
    }

    protected void doSetPosition(final double x, final double y, final double width, final double height) {
        // Sizes are truncated before the policy test, e.g. a width of 24.9 becomes 24, which is
        // under the 25 px limit, so no vertical scrollbar.
        fListbox.updateScrollPolicy((int)width, (int)height);
        super.doSetPosition(x, y, width, height);
    }

    protected boolean doPreSetValue(final double[] value, final double max, final double min) {
        addLogMessage(11);
        return true;
    }

    /**
     * Set the UICONTROL value and min and max attributes.
     */
    protected void doSetValue(final double[] value, final double max, final double min) {
        // Remove all the listeners so that by setting the Value property and Selection
        // property we don't end up doing double work.
        removeUicontrolActionListeners();

        // store the value, max and min
        fValue = value;
        fMax = max;
        fMin = min;

        // flag indicating whether the selected indices should be applied
        boolean setSelectedIndices =false;

        int[] tempSelectedIndices = null;

        // Value holds 1-based indices and the list uses 0-based ones. An entry outside
        // 1..modelSize becomes -1, which selects nothing. Example: model size 5 and Value {0, 3,
        // 6} give {-1, 2, -1}.
        if (value != null && value.length>0){
            // Index of the first selected item has to be one more than
            // the current "Value" of the item to keep the offset in sync
            final int offset=1;
            final int modelSize = fListbox.getModel().getSize();
            int selectedIndex;
            // A Max minus Min greater than 1 allows several selections, e.g. Min 0 and Max 2.
            // Otherwise the mode is single and only value[0] is used.
            if (max - min>1 ){
                //put the values in the selectedIndices
                //need to add only those values which lie within the objects range
                //so add all the valid selectedIndices to a new array
                tempSelectedIndices = new int[value.length];
                fListbox.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                for (int i=0; i<value.length; i++){
                    // The cast truncates, so 2.7 is treated as 2 and selects index 1.
                    if (((int) value[i]< offset || (int) value[i]> modelSize)){
                        //value is out of range for the current model, set the value to -1
                        tempSelectedIndices[i]= -1;
                    }else{
                        //value is within range, set the value
                        selectedIndex = (int) value[i] - offset;
                        tempSelectedIndices[i]= selectedIndex;
                        setSelectedIndices = true;
                    }
                }
            }else {
                fListbox.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                tempSelectedIndices = new int[1];
                 if (((int) value[0]< offset || (int) value[0]> modelSize)){
                    //value is out of range for the current model, set the value to -1
                    tempSelectedIndices[0]= -1;
                }else{
                    //value is within range, set the value
                    selectedIndex = (int) value[0] - offset;
                    tempSelectedIndices[0]= selectedIndex;
                    setSelectedIndices = true;
                }
            }
        }else{
            // A null or empty Value still sets the mode, then clears the selection through a lone
            // -1 index.
            if (max - min>1 ){
                fListbox.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            }else {
                fListbox.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            }
            // fValue is set to empty, so set the value to be -1.
            // This is just a replacement for the clearSelection()!
            tempSelectedIndices = new int[1];
            tempSelectedIndices[0]= -1;
            setSelectedIndices = true;
        }

        // When every entry is out of range, nothing here touches the current selection.
        if (setSelectedIndices){
            fListbox.clearSelection();
            fListbox.setSelectedIndices(tempSelectedIndices);
        }

        // Bring the last selected item into view
        fListbox.ensureIndexIsVisible(fListbox.getMaxSelectionIndex());

        // Reinstate listeners
        if (null != fListener) {
            addUicontrolActionListeners();
        }
    }

    /**
     * Get the UICONTROL value.  This method will return a double[] value.
     * @return value
     */
    protected double[] doGetValue() {
        // Returns 1-based indices and also stores them in fValue, so later restores in doSetValue
        // use the live selection.
        int[] selectedIndices = fListbox.getSelectedIndices();
        double[] tempValue = new double[selectedIndices.length];
        // Get selected index and add 1 to match an indexing starting at 1
        for(int i =0; i<selectedIndices.length; i++){
            tempValue[i]= (double) selectedIndices[i]+1;
        }
        fValue =  tempValue;
        return tempValue;
    }

    /**
     * Sets the number of the string appearing on the first row of listbox object.
     */
    public final void setControlListboxTop(final int aListboxTop) {
        // Logging runs on the calling thread. The scroll change itself is queued through
        // HGUtils.invokeLater.
        if (doPreSetListboxTop(aListboxTop)) {
            HGUtils.invokeLater(new HGPeerRunnable(this, sSetControlListboxTop) {
                public void run() {
                    doSetListboxTop(aListboxTop);
                }
            });
        }
    }
    
    protected boolean doPreSetListboxTop(final int fListboxTop) {
        addLogMessage(sSetControlListboxTop);
        return true;
    }
        
    /**
     * Sets the number of the string appearing on the top row of listbox
     */
    protected void doSetListboxTop(final int fListboxTop) {
        // Returns early when the list does not exist yet or already shows the requested top row.
        if (fListbox == null || getControlListboxTop() == fListboxTop)
            return; // no change

        // listbox top is calculated using the vertical scroll bar of the
        // viewport view, so the height of a list item can be calculated using the
        // DefaultListCellRenderer

        // Listbox top = Vscroll value / Default list item height
        // So Vscroll value = (top - 1)* Default list item height

        DefaultListCellRenderer renderer = (DefaultListCellRenderer) fListbox.getCellRenderer();
        if (null != renderer) {
            // A fixed height of zero falls back to the renderer's preferred height.
            int fixedCellHeight = fListbox.getFixedCellHeight();
            if (fixedCellHeight == 0)
                fixedCellHeight = renderer.getPreferredSize().height;

            MJScrollPane scrollpane = (MJScrollPane) getComponentPeer();
            // Top is 1-based: top 3 with 14 px cells scrolls to 28. The cast relies on
            // getComponentPeer returning the list's scroll pane.
            scrollpane.getVerticalScrollBar().setValue((fListboxTop-1) * fixedCellHeight);
        }
    }

    /**
     * Gets the number of the string appearing on the top row of listbox
     *
     * @return listbox top value
     */
    public final int getControlListboxTop() {
        addLogMessage(sGetControlListboxTop);
        return doGetListboxTop();
    }
    
    /**
     * Return the list box top field
     * @return The current value for list box top field
     */
    protected int doGetListboxTop() {
        // Without a list the result is 1.
        int top = 0;
        if (null != fListbox) {
            DefaultListCellRenderer renderer = (DefaultListCellRenderer) fListbox.getCellRenderer();
            if (null != renderer) {
                int fixedCellHeight = fListbox.getFixedCellHeight();
                if (fixedCellHeight == 0)
                    fixedCellHeight = renderer.getPreferredSize().height;

                MJScrollPane scrollpane = (MJScrollPane) getComponentPeer();

                // Listbox top = Vscroll value / Default list item height + 1
                top = scrollpane.getVerticalScrollBar().getValue()/fixedCellHeight;
            }
        }

        return 1+top;
    }

    /**
     * Returns a constant that indicates the selection type
     */
    protected int doGetSelectionType() {
        return fSelectionType;
    }

    /**
     * Write into the MATLAB log window the given message for the
     * given methodId. This code is used for debugging.
     * @param methodId method ID of the method to be log.
     */
    public void addLogMessage(final int methodId) {
        // Logs only when the parent figure is in debug mode. IDs above getUserLastMethodID are
        // dropped, and IDs below this class's range go to the parent.
        if ((null != fParentFigure) && (fParentFigure.isDebug())) {
           if (methodId <= getUserLastMethodID()) {

               if (methodId  < sFirstMethodIndex) {
                   super.addLogMessage(methodId);
               } else {
                   DebugUtilities.logMessage(32,
                                             getClass().getName() + "." +
                                             getUserMethodDescription(methodId),
                                             this);
               }
           }
        }
    }

    public JComponent getComponentPeer() {
        // The peer's component is the scroll pane that wraps the list. It is null until
        // createComponent has run.
        return (null == fListbox) ? null : fListbox.getContainer();
    }

    //*******************************************************************
    // Private class implementing the Uicontrol list
    //*******************************************************************
    private class UicontrolList extends MJList {
        MJScrollPane fScrollPane = null;
        MouseAdapter fScrollMouseListener = null;

        /**
         * Must be built on the event dispatch thread. The shared static border is taken from a
         * fresh MJTextField the first time a list is created.
         */
        public UicontrolList() {
            // Create list. Call super first.
            super(new DefaultListModel<String>());

            assert SwingUtilities.isEventDispatchThread();

            // Set up list
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            setBackground(Color.lightGray);

            fScrollPane = new UIScrollPane(this);

            if (border == null)
                border = new MJTextField().getBorder();

            assert (border != null);

            // Look and Feel: set scroll pane border to match
            // TextUicontrol (which has a LineBorder)
            fScrollPane.setBorder(border);

            // Mouse listener used while disabled to pass the events
            // on to the peer's own event processing.
            MouseAdapter scrollListener = new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    ListboxPeer.this.doProcessEvent(e);
                }
                public void mouseReleased(MouseEvent e) {
                    ListboxPeer.this.doProcessEvent(e);
                }
            };
            fScrollMouseListener = scrollListener;

            // With 0 by 0 both scrollbars stay hidden until a position is set.
            updateScrollPolicy(0, 0);

            setDragSelectionEnabled(true);
        }

        /**
         * Specifies whether or not the scrollbars should be shown.
         * 1) If the container is at least 35 pixels high, the horizontal
         * scrollbar is shown as needed, otherwise never.
         * 2) If the container is at least 25 pixels wide, the vertical
         * scrollbar is always shown, otherwise never.
         * @param width - horizontal Dimension of List
         * @param height - vertical Dimension of List
         */
        private void updateScrollPolicy(int width, int height) {
            if (height >= 35)
                fScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            else
                fScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            if (width >= 25)
                fScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            else
                fScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        }

        public MJScrollPane getContainer() {
            return fScrollPane;
        }

        // Keep the scroll pane's enabled state in sync with the list.
        public void setEnabled(boolean enabled) {
            // Enabling removes the forwarding listener; removing a listener that is not attached
            // does nothing.
            super.setEnabled(enabled);
            if (enabled) {
                fScrollPane.removeMouseListener(fScrollMouseListener);
                fScrollPane.setEnabled(true);
            } else {
                fScrollPane.setEnabled(false);
                fScrollPane.removeMouseListener(fScrollMouseListener);
                fScrollPane.addMouseListener(fScrollMouseListener);
            }
        }
        /**
         * This method should be overriden to reflect the desired
         * focusability for the listbox uicontrol peer. This is done because
         * the JComponent isFocusable() method returns true only if the
         * parent and all ascestors are visible and enabled and all parent items
         * are visible and enabled.
         */
        public boolean isFocusable() {
            // Focus and event handling follow the peer's fEnable flag, not the Swing enabled
            // state.
            if(fEnable == 1)
                return true;
            else
                return false;
        }

        /**
         * Events are processed normally only while the uicontrol is enabled;
         * otherwise they are handed to the peer's own event processing.
         */
        public void processEvent(AWTEvent event){
            if(fEnable == 1)
                super.processEvent(event);
            else
                doProcessEvent(event);

        }
    }
    /** Hold on the the component border */
    private static Border border = null;
    //**********************************************************
    // This listener takes care of delivering the callback were need
    //**********************************************************
    // listen for "ControlMouseDown" event
    private class ListboxUicontrolActionListener extends MouseAdapter
    implements ListSelectionListener, KeyListener {

        /**
         * False from mouse press to release, so selection changes during a drag do not fire; the
         * release fires once instead.
         */
        boolean fFireValueChanged = true;

        // Invoked when a mouse button has been pressed on a component
        public void mousePressed(MouseEvent e) {
            fFireValueChanged = false;
            // If 'Ctrl' key is pressed the selection gets cleared and nothing
            // restores it, so doSetValue() is called to restore the old selection.
            // fFireValueChanged keeps valueChanged() from firing between the
            // mouse press and the mouse release.
            if (e.isControlDown() &&
                (fListbox.getSelectedIndex() == -1) &&
                (fListbox.getSelectionMode() == ListSelectionModel.SINGLE_SELECTION)) {
                // Restores the selection that a Ctrl-click cleared in single-selection mode.
                doSetValue(fValue, fMax, fMin);
            }
        }

        // Invoked when a mouse button has been released on a component
        public void mouseReleased(MouseEvent e) {
            // Fire event only on left mouse button
            int curModifiers = e.getModifiers();
            // Only releases that include the left button fire. Even, non-zero click counts give
            // type 2, e.g. a count of 4; a count of 3 falls through to the Alt, Shift or plain
            // checks.
            if((curModifiers & MouseEvent.BUTTON1_MASK) != 0){
                // set the selection type
                if(e.getClickCount()%2 ==0 && (e.getClickCount() != 0))
                    fSelectionType = 2;
                else if (e.isAltDown())
                    fSelectionType = 4;
                else if (e.isShiftDown())
                    fSelectionType = 3;
                else
                    fSelectionType = 1;

                // fires UicontrolEvent
                final UicontrolEvent uicontrolEvent = new UicontrolEvent(ListboxPeer.this,e.getSource());
                fireUicontrolAction(uicontrolEvent);

                // Need to make sure we are refreshed
                refreshUicontrol();
            }
            // Reset for every button, so value changes fire again after any release.
            fFireValueChanged = true;
        }
	
	// Enter and space fire the action like a double click
	public void keyPressed(KeyEvent e){
            // Enter or space fires as type 2. Any other key only sets type 1 and fires nothing.
            if(e.getKeyCode()== KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE){
                fSelectionType = 2;
		// fires UicontrolEvent
                final UicontrolEvent uicontrolEvent = new UicontrolEvent(ListboxPeer.this,e.getSource());
                fireUicontrolAction(uicontrolEvent);
                // Need to make sure we are refreshed
                refreshUicontrol();
            }
            else{
                fSelectionType = 1;
            }
        }

	public void keyReleased(KeyEvent e){}
	public void keyTyped(KeyEvent e){}

        /**
         * Selection should be considered done once a valueChanged is triggered.
         * If selection says getValueIsAdjusting then there is an ongoing selection.
         * A finished selection is translated to a button down callback.
         */
        public void valueChanged(ListSelectionEvent e){
            // Fires once a selection is final and no mouse button is held, which covers keyboard
            // and programmatic selection changes. Mouse selections fire from mouseReleased
            // instead.
            if( !e.getValueIsAdjusting() && fFireValueChanged) {
                // fires UicontrolEvent
                
                // Need to see the max selected index and if not visible bring it to view
                fListbox.ensureIndexIsVisible(fListbox.getMaxSelectionIndex());
                
                final UicontrolEvent uicontrolEvent = new UicontrolEvent(ListboxPeer.this,e.getSource());
                fireUicontrolAction(uicontrolEvent);
                // Need to make sure we are refreshed
                refreshUicontrol();
            }
        }
    } /** end of ListboxUicontrolActionListener class */

    //**********************************************************
    protected void addUicontrolActionListeners() {
        // The guard stops listeners from being registered twice. fListener is created once and
        // reused.
        if(fListenersEnabled)
            return;

        if (null == fListener) {
            fListener = new ListboxUicontrolActionListener();
        }

        fListbox.addMouseListener(fListener);
        fListbox.addListSelectionListener(fListener);
	fListbox.addKeyListener(fListener);

        fListenersEnabled = true;
    }
    //**********************************************************
    protected void removeUicontrolActionListeners() {
        // Does nothing if the listener was never created or is already removed.
        if (null != fListener && fListenersEnabled) {
            fListbox.removeKeyListener(fListener);
            fListbox.removeListSelectionListener(fListener);
            fListbox.removeMouseListener(fListener);
        } else {
            return;
        }

        fListenersEnabled = false;
    }
    //**********************************************************
}
