/*
 * Extends the Swing list with mouse handling that keeps a multi-row selection intact when the user
 * presses on an already selected row while a drag gesture recognizer is attached, so the whole
 * selection can be dragged. It also offers optional right-button selection, drag-to-extend
 * selection and a cell viewer. Selection colours switch to unfocused colours through one focus
 * dispatcher shared by every list. processMouseEventImpl sets fIsSelectionLocked only around the
 * superclass mouse handling; while it is set, the four overridden selection mutators at the end do
 * nothing. When threading checks are enabled, listeners assert that model, selection and property
 * changes on a showing list happen on the event thread.
 */
package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.dnd.MouseDragGestureRecognizer;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;

/**
 * A Mocha extension to javax.swing.JList.
 * @see javax.swing.JList
 */ 
public class MJList extends JList implements CellViewerCustomizer<Integer> {

    /**
     * @see #setRightSelectionEnabled
     */
    protected boolean fRightSelectionEnabled;

    /**
     * @see #setDragSelectionEnabled
     */
    private boolean fDragSelectionEnabled = false;
    /**
     * True by default, and read by addSelfListeners during construction, so every new list is
     * registered with the shared dispatcher; setSelectionAppearanceReflectsFocus keeps that
     * registration in step with this flag.
     */
    private boolean fSelectionAppearanceReflectsFocus = true;

    /**
     * Assigned by addMouseListener whenever a MouseDragGestureRecognizer is added; while non-null,
     * presses on selected rows can lock the selection and drag events are forwarded to it.
     */
    protected MouseDragGestureRecognizer fDragRecognizer;

    /**
     * Both safety listeners exist only when threading checks were enabled at construction; being
     * non-null is what tells setModel and setSelectionModel to move them to the new model.
     */
    private ListDataListener fModelSafetyListener;
    private ListSelectionListener fSelectionSafetyListener;

    /**
     * Row index of the press that locked the selection, or -1 for none; it is consumed and reset
     * on the next release.
     */
    protected int fSuppressedIndex = -1;
    /**
     * Only true during a single call to super.processMouseEvent, and reset right after it.
     */
    private boolean fIsSelectionLocked;
    /**
     * Non-null exactly while a cell viewer is installed, so it also serves as the enabled flag.
     */
    private CellViewerUtils.Context fCellViewerContext;
    private CellViewerCustomizer<Integer> fDefaultCellViewerCustomizer;

    /**
     * One dispatcher for all lists; the static block below attaches the colour-swapping listener
     * to it once per class load.
     */
    private static AppearanceFocusDispatcher sAppearanceFocusDispatcher = new AppearanceFocusDispatcher();

    static {
        sAppearanceFocusDispatcher.addAppearanceFocusListener(new ListAppearanceFocusListener());
    }

    /**
     * Constructs an MJList with an empty model.
     */
     public MJList() {
        initialize();
    }

    /**
     * Constructs an MJList with the specified model.
     * @param model the ListModel
     */
    public MJList(ListModel model) {
        super(model);
        initialize();
    }

    /**
     * Constructs an MJList with the specified array of objects.
     * @param listData the array of objects
     */
    public MJList(Object[] listData) {
        super(listData);
        initialize();
    }

    /**
     * Constructs an MJList with the specified vector of objects.
     * @param listData the vector of objects
     */
    public MJList(Vector listData) {
        super(listData);
        initialize();
    }

    /**
     * Every constructor calls this after the superclass constructor, so the listeners attach to
     * the model and selection model the superclass installed.
     */
    private void initialize() {
        addSelfListeners();
    }
    
    private void addSelfListeners() {
        // Created first because the CellViewerCustomizer methods of this class delegate to it.
        fDefaultCellViewerCustomizer = new DefaultListCellViewerCustomizer(this);
        LocalMouseListener listener = new LocalMouseListener();
        addMouseListener(listener);
        addMouseMotionListener(listener);
        if (fSelectionAppearanceReflectsFocus) {
            addFocusListener(sAppearanceFocusDispatcher);
        }
        if (MJUtilities.threadingChecksEnabled()) {
            fModelSafetyListener = new ModelSafetyListener();
            fSelectionSafetyListener = new SelectionSafetyListener();
            // Attached to the current models; later model replacements go through the overridden
            // setters, which move these listeners across.
            getModel().addListDataListener(fModelSafetyListener);
            getSelectionModel().addListSelectionListener(fSelectionSafetyListener);
            addPropertyChangeListener(new PropertySafetyListener(this));
        }
    }

    /**
     * Sets support for selecting with the right mouse button.
     * @param rse true for right selection, false otherwise.
     */
    public void setRightSelectionEnabled(boolean rse) {
        fRightSelectionEnabled = rse;
    }

    /**
     * Tests whether selecting with the right mouse button is enabled for this list.
     * @return true if right selection is enabled
     */
    public boolean isRightSelectionEnabled() {
        return fRightSelectionEnabled;
    }

    /**
     * Sets support for selection by dragging.
     * @param dsa true for drag selection, false otherwise.
     */ 
    public void setDragSelectionEnabled(boolean dsa) {
       fDragSelectionEnabled = dsa;
    }

    /**
     * Tests whether drag selection is enabled.
     * @return true if drag selection is enabled, false otherwise.
     */ 
    public boolean isDragSelectionEnabled() {
	return fDragSelectionEnabled;
    }

    /**
     * Repeated calls with the same value do nothing: enabling keeps an existing context, and
     * disabling uninstalls it and clears the field.
     */
    public void setCellViewerEnabled(boolean enable) {
        if (enable && fCellViewerContext == null) {
            fCellViewerContext = CellViewerUtils.installCellViewer(this);
        } else if (!enable && fCellViewerContext != null) {
            fCellViewerContext.uninstall();
            fCellViewerContext = null;
        }
    }

    public boolean isCellViewerEnabled() {
        return fCellViewerContext != null;
    }

    /**
     * Specifies that the selection appearance will change according to whether or not this list has the focus.
     */
    public void setSelectionAppearanceReflectsFocus(boolean reflectFocus) {
        // Adds or removes the shared dispatcher only on a real change, so it is never registered
        // twice or removed when absent.
        if (reflectFocus && !fSelectionAppearanceReflectsFocus) {
            addFocusListener(sAppearanceFocusDispatcher);
        } else if (!reflectFocus && fSelectionAppearanceReflectsFocus) {
            removeFocusListener(sAppearanceFocusDispatcher);
        }
        fSelectionAppearanceReflectsFocus = reflectFocus;
    }

    /**
     * Tests whether selection appearance changes according to whether or not this list has the focus.
     */
    public boolean selectionAppearanceReflectsFocus() {
        return fSelectionAppearanceReflectsFocus;
    }

    public void setModel(ListModel dataModel) {
        if (fModelSafetyListener != null) {
            // The listener is detached from the old model before the superclass swaps models; a
            // null new model leaves it attached to nothing.
            getModel().removeListDataListener(fModelSafetyListener);
            if (dataModel != null) {
                dataModel.addListDataListener(fModelSafetyListener);
            }
        }
        super.setModel(dataModel);
    }

    public void setSelectionModel(ListSelectionModel dataModel) {
        if (fSelectionSafetyListener != null) {
            getSelectionModel().removeListSelectionListener(fSelectionSafetyListener);
            dataModel.addListSelectionListener(fSelectionSafetyListener);
        }
        super.setSelectionModel(dataModel);
    }

    public void addMouseListener(MouseListener ml) {
        super.addMouseListener(ml);
        // Any recognizer added this way becomes the drag recognizer, and a later one replaces an
        // earlier one.
        if (ml instanceof MouseDragGestureRecognizer) {
            fDragRecognizer = (MouseDragGestureRecognizer)ml;
        }
    }

    public void removeMouseListener(MouseListener ml) {
        super.removeMouseListener(ml);
        // Removing the recognizer also drops a pending suppressed index, so a later release is not
        // treated as ending a locked press.
        if (ml == fDragRecognizer) {
            fDragRecognizer = null;
            fSuppressedIndex = -1;
        }
    }

    /**
     * Handles all mouse events by delegating to processMouseEventImpl().
     * @see javax.swing.JList#processMouseEvent
     */
    protected void processMouseEvent(MouseEvent e) {
        processMouseEventImpl(e);
    }

    public void processMouseEventImpl (MouseEvent e) {

        if (fCellViewerContext != null) {
            // The cell viewer may substitute an adjusted event, and all handling below uses that
            // event.
            e = fCellViewerContext.adjustMouseEvent(e);
        }
        
        if (fDragRecognizer != null) {
            int eventType = e.getID();
	    if(eventType == MouseEvent.MOUSE_PRESSED) {
	       int index = locationToIndex(e.getPoint());
	       // Example: rows 2, 4 and 7 are selected in a multiple-selection mode and the left
	       // button is pressed on row 4. The selection is locked and 4 is remembered, so the
	       // superclass press handling cannot collapse the selection to row 4 and all three rows
	       // stay selected for a drag. A press on unselected row 5 leaves the lock off and the
	       // index at -1.
	       if(((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) &&
		  (getSelectionMode() != ListSelectionModel.SINGLE_SELECTION) &&
		  (getSelectedIndices().length > 1) &&
		  (isSelectedIndex(index))) {
                  fIsSelectionLocked = true;
                  fSuppressedIndex = index;
	       } else {
		  fSuppressedIndex = -1;
	       }
	    } else if(eventType == MouseEvent.MOUSE_RELEASED) {
                if (fSuppressedIndex != -1) {
		    // On release, the remembered row and the selection model are passed to
		    // MJUtilities.handleMouseReleased, and the index is reset so a further release does
		    // nothing.
		    MJUtilities.handleMouseReleased(e, fSuppressedIndex, getSelectionModel());
                    fSuppressedIndex = -1;
	        }
	    }
        }

        // add support for dragging on mac
        if (PlatformInfo.isMacintosh() && e.isPopupTrigger() &&
                SwingUtilities.isLeftMouseButton(e) &&
                !e.isShiftDown() && getSelectionModel().getSelectionMode() != ListSelectionModel.SINGLE_SELECTION) {
            // On the Mac, a left-button popup trigger without shift in a multiple-selection mode
            // locks the selection only when it lands on a selected row; no row under the pointer
            // (-1) leaves it unlocked.
            int index = locationToIndex(e.getPoint());
            fIsSelectionLocked = index != -1 && isSelectedIndex(index);
        }

        // Clearing the lock here confines it to this one event, so programmatic selection changes
        // work again afterwards.
        super.processMouseEvent(e);
        fIsSelectionLocked = false;
        
        
    }

    /**
     * Handles all mouse events and delegates to
     * fDragRecognizer as appropriate.
     * @see javax.swing.JList#processMouseMotionEvent
     */
    protected void processMouseMotionEvent(MouseEvent e)
    {
        // While a recognizer is attached, drag events go only to it: neither drag selection nor
        // the superclass motion handling runs.
        if (fDragRecognizer != null && e.getID() == MouseEvent.MOUSE_DRAGGED) {
            fDragRecognizer.mouseDragged(e);
        } else if (e.getID() == MouseEvent.MOUSE_DRAGGED && fDragSelectionEnabled) {

	    // Right-button drags change nothing unless right-button selection is enabled.
	    if(!fRightSelectionEnabled && MJUtilities.isRightMouseButton(e)) {
		// do nothing
		return;
	    }

            // get the current index
            int dragTo = locationToIndex(e.getPoint());

            if(dragTo != -1) {
		Rectangle bounds = getCellBounds(dragTo, dragTo);

                // locationToIndex returns the nearest row even when the pointer is below the last
                // cell, so requiring the pointer to be inside the cell stops the selection from
                // growing while dragging past the end.
                if(bounds != null && bounds.contains(e.getPoint())) {
                    // Example: with anchor 3 and lead 5, dragging to row 8 removes 3..5 and adds
                    // 3..8. Dragging back to row 4 then removes 3..8 and adds 3..4, so the anchor
                    // stays fixed and the range follows the pointer.
                    int dragFrom = getAnchorSelectionIndex();
                    int lead = getLeadSelectionIndex();

                    // clear the old selection and make the new one
                    removeSelectionInterval(dragFrom, lead);
                    addSelectionInterval(dragFrom, dragTo);

                    // ensure the selection is visible
                    ensureIndexIsVisible(dragTo);
                }
            }
        } else {
            super.processMouseMotionEvent(e);
        }
    }

    /**
     * Registered as both mouse and motion listener, but only the press is handled; the other
     * events fall through to the adapter's empty methods.
     */
    private class LocalMouseListener extends MouseInputAdapter {
        public void mousePressed(MouseEvent e) {

    	    if (!isEnabled()) {
    	        return;
    	    }
    	    
    	    boolean  isRightMBDown = MJUtilities.isRightMouseButton(e);

    	    if(isRightSelectionEnabled() && isRightMBDown) {
    		// select the right-clicked row unless it is already selected,
    		// honoring the control and shift keys

    		int index = locationToIndex(e.getPoint());
    		// A right-click on an already selected row keeps the current selection, so a popup can
    		// act on all selected rows; a click outside any row changes nothing.
    		if(index != -1 && !isSelectedIndex(index)) {
    		    int anchor = getAnchorSelectionIndex();

    		    // Control adds the row, shift with an anchor extends from the anchor to the row,
    		    // and otherwise the row alone becomes the selection.
    		    if (e.isControlDown()) {
    		        addSelectionInterval(index, index);
    		    } else if(e.isShiftDown() && (anchor != -1)) {
    		        setSelectionInterval(anchor, index);
    		    } else if(!isSelectedIndex(index)) {
    		        setSelectionInterval(index, index);
    		    }
    		    
    		}

    	    }
        }
    }


    ////////////////////////////////////
    // CellViewerCustomizer Methods 
    ////////////////////////////////////
    
    public Component getCellPainter(Integer obj) {
        // The four customizer methods all forward to the default customizer built in
        // addSelfListeners.
        return fDefaultCellViewerCustomizer.getCellPainter(obj);
    }
    
    public Dimension getCellViewerOffset(Integer obj) {
        return fDefaultCellViewerCustomizer.getCellViewerOffset(obj);
    }
    
    public boolean shouldShowCellViewer(Integer obj) {
        return fDefaultCellViewerCustomizer.shouldShowCellViewer(obj);
    }
    
    public boolean constrainViewerToCellHeight() {
        return fDefaultCellViewerCustomizer.constrainViewerToCellHeight();
    }
    
    private static Dimension sCellViewerOffset = new Dimension();

    /**
     * The thread assertion runs only while the list is showing; changes to a list that is not on
     * screen are not checked.
     */
    private class ModelSafetyListener implements ListDataListener {
        public void intervalAdded(ListDataEvent e) {
            if (MJList.this.isShowing())
                MJUtilities.assertIsEventThread();
        }
        public void intervalRemoved(ListDataEvent e) {
            if (MJList.this.isShowing())
                MJUtilities.assertIsEventThread();
        }
        public void contentsChanged(ListDataEvent e) {
            if (MJList.this.isShowing())
                MJUtilities.assertIsEventThread();
        }
    }

    private class SelectionSafetyListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            if (MJList.this.isShowing())
                MJUtilities.assertIsEventThread();
        }
    }
    
    /**
     * Registered once on the shared dispatcher and ignores components that are not MJLists; the
     * saved colour fields hold the focused colours while unfocused ones are shown.
     */
    static class ListAppearanceFocusListener implements AppearanceFocusListener {
        
        public void appearanceFocusLost(AppearanceFocusEvent event) {
            if (event.getComponent() instanceof MJList) {
                MJList list = (MJList)event.getComponent();
                // A saved background means the unfocused colours are already applied; returning
                // here keeps them from being saved over the real colours.
                if (list.getSaveSelectionBackground() != null) return;
                // The saved fields are cleared first so the setSelection calls below reach the
                // superclass instead of only replacing the saved copy.
                list.setSaveSelectionBackground(null);
                list.setSaveSelectionForeground(null);
                Color background = list.getSelectionBackground();
                Color foreground = list.getSelectionForeground();
                list.setSelectionBackground(ColorUtils.getUnfocusedSelectionBackgroundColor(list));
                list.setSelectionForeground(ColorUtils.getUnfocusedSelectionForegroundColor(list));
                list.setSaveSelectionBackground(background);
                list.setSaveSelectionForeground(foreground);
                list.repaint();
            }
        }

        public void appearanceFocusGained(AppearanceFocusEvent event) {
            if (event.getComponent() instanceof MJList) {
                MJList list = (MJList)event.getComponent();
                // Each saved colour is cleared before it is reapplied, so the overridden setter
                // passes it on to the superclass.
                if (list.getSaveSelectionBackground() != null) {
                    Color background = list.getSaveSelectionBackground();
                    list.setSaveSelectionBackground(null);
                    list.setSelectionBackground(background);
                }
                if (list.getSaveSelectionForeground() != null) {
                    Color foreground = list.getSaveSelectionForeground();
                    list.setSaveSelectionForeground(null);
                    list.setSelectionForeground(foreground);
                }
                list.repaint();
            }
        }
    }
    
    private void setSaveSelectionBackground(Color background) {
        fSaveSelectionBackground = background;
    }
    
    private void setSaveSelectionForeground(Color foreground) {
        fSaveSelectionForeground = foreground;
    }
    
    private Color getSaveSelectionForeground() {
        return fSaveSelectionForeground;
    }

    private Color getSaveSelectionBackground() {
        return fSaveSelectionBackground;
    }

    private Color fSaveSelectionBackground;    
    private Color fSaveSelectionForeground;
    
    /**
     * While the unfocused colour is shown, a new selection colour only replaces the saved one.
     * Example: setting red while unfocused keeps the grey on screen and shows red when focus
     * returns.
     */
    public void setSelectionBackground(Color selectionBackground) {
        if (fSaveSelectionBackground == null) {
            super.setSelectionBackground(selectionBackground);
        } else {
            fSaveSelectionBackground = selectionBackground;
        }
    }  

    public void setSelectionForeground(Color selectionForeground) {
        if (fSaveSelectionForeground == null) {
            super.setSelectionForeground(selectionForeground);
        } else {
            fSaveSelectionForeground = selectionForeground;
        }
    }  

    /**
     * This and the three mutators below do nothing while the press lock is set, which is what
     * keeps the selection unchanged during the superclass mouse handling.
     */
    public void addSelectionInterval(int anchor, int lead) {
        if (!fIsSelectionLocked) {
            super.addSelectionInterval(anchor, lead);
        }
    }    

    public void clearSelection() {
        if (!fIsSelectionLocked) {
            super.clearSelection();
        }
    }    

    public void removeSelectionInterval(int index0, int index1) {
        if (!fIsSelectionLocked) {
            super.removeSelectionInterval(index0, index1);
        }
    }    

    public void setSelectionInterval(int anchor, int lead) {
        if (!fIsSelectionLocked) {
            super.setSelectionInterval(anchor, lead);
        }
    }    
}
