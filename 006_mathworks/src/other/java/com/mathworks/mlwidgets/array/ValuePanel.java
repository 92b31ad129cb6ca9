package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.Antialiasable;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.widgets.recordlist.RecordlistTable;
import com.mathworks.widgets.spreadsheet.ISpreadsheetNavPrefControl;
import com.mathworks.widgets.spreadsheet.SpreadsheetTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Constructor;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * This represents a transparent container that can change the view of the value depending upon the class
 * of the value changed.
 */

public class ValuePanel extends MJPanel implements Antialiasable {

    private ArrayPanel fArrayPanel = null;
    private ArrayTable fArrayTable = null;
    private MatlabArrayTableModel fArrayModel = null;
    private StructurePanel fStructurePanel = null;
    private StructureTable fStructureTable = null;
    private MatlabStructureModel fStructureModel = null;
    private AbstractTypedEditor fTimeseriesPanel = null;
    private CellPanel fCellPanel = null;
    private CellTable fCellTable = null;
    private MatlabCellTableModel fCellModel = null;
    private ObjArrayPanel fObjArrayPanel =null;
    private ObjArrayTable fObjArrayTable = null;
    private MatlabObjArrayTableModel fObjArrayModel = null;
    private UnsupportedClassPanel fUnsupportedPanel = null;
    private JComponent fComponent; // Contains the last viewer created
    private JComponent fDesiredFocusOwner = null;
    private boolean fMotionOnEnter;
    private int fMotionOnEnterDirection;
    private boolean fEditable;
    private int fFormat = 0;
    private MenuChangeListener fMenuChangeListener;
    private String fVarName;
    private boolean fCleanupInitiated;
    private boolean fAntialiased;
    private boolean fFirePending;
    private ValueMetaInfoRequester fMetaInfoRequester;
 
    /**
     * Construct a ValuePanel for editing a value
     *
     * @param fVarName
     */
    public ValuePanel(String fVarName) {
	this(fVarName, true);
    }

    /**
     * Construct a ValuePanel for viewing or editing a variable
     *
     * @param varName
     * @param isEditable
     */
    public ValuePanel(String varName, boolean isEditable) {
	addFocusListener(new FListener());
	fVarName = varName;
	setLayout(new BorderLayout());
	fMenuChangeListener = new MenuChangeListener();
	UDL requesterListener = new UDL();
	fMetaInfoRequester = new ValueMetaInfoRequester(varName, requesterListener);
	setEditable(isEditable);
	addFocusListener(new FListener());
    }

    /**
     * Handles the meta info events from the value requester and picks the viewer
     * matching the class of the value.
     */
    private class UDL implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    ValueMetaInfo metaInfo = (ValueMetaInfo) e.getSource();
	    int classId = metaInfo.getClassID();
	    int attributes = metaInfo.getAttributes();
	    int rank = metaInfo.getDims();
	    int nrows = metaInfo.getRowCount();
	    int ncols = metaInfo.getColumnCount();
	    // When bit 2 of the attributes is set, or the value has more than two dimensions, the
	    // unsupported viewer is used whatever the class.
	    if ((attributes & 2) == 2 || rank > 2) {
		useOrRefreshUnsupportedViewer();
		return;
	    }
	    switch (classId) {

	    case 2:
		// Class 2 goes to the structure viewer only for a 1-by-1 value; any other size uses the
		// object array viewer.
		if((nrows == 1) && (ncols == 1)) {
		    useOrRefreshStructureViewer();
		} else {
		    useOrRefreshObjArrayViewer();
		}
		break;

	    case 1:
		useOrRefreshCellViewer();
		break;

	    case 3 :
		// drop through
	    case 6 :
		// drop through
	    case 7 :
		// drop through
	    case 8 :
		// drop through
	    case 9 :
		// drop through
	    case 10 :
		// drop through
	    case 11 :
		// drop through
	    case 12 :
		// drop through
	    case 13 :
		// drop through
	    case 14 :
		// drop through
	    case 15 :
		useOrRefreshArrayViewer();
		break;

	    case 4:
		// Class 4 is shown in the array viewer only when it has a single row.
		if (nrows == 1){
		    useOrRefreshArrayViewer();
		} else {
		    useOrRefreshUnsupportedViewer();
		}
		break;

	    default:

		// Classes with no numeric case are told apart by their class string.
		String cl = metaInfo.getClassString();

		//check to see if it is a time series object,
		//if so, use the time series editor
		if (cl.equals("timeseries")) {
		    useOrRefreshTimeseriesViewer();
		} else {
		    //otherwise we don't know how to view the object.
		    useOrRefreshUnsupportedViewer();
		}
		break;

	    }
	}

    }

    /**
     * Each viewer that is set and not equal to the given one is cleaned up together with its table
     * and model, then all three fields are nulled so the next getter builds fresh ones. Passing
     * null releases them all.
     */
    private void nullAllPanelsExcept(Object panel) {
	if (fStructurePanel != null && !fStructurePanel.equals(panel)) {
	    cleanup(fStructurePanel, fStructureTable);
	    fStructureModel.cleanup();
	    fStructurePanel = null;
	    fStructureTable = null;
	    fStructureModel = null;
	}
	if (fUnsupportedPanel != null && !fUnsupportedPanel.equals(panel)) {
	    fUnsupportedPanel.cleanup();
	    fUnsupportedPanel = null;
	}
	if (fArrayPanel != null && !fArrayPanel.equals(panel)) {
	    cleanup(fArrayPanel, fArrayTable);
	    fArrayModel.cleanup();
	    fArrayPanel = null;
	    fArrayTable = null;
	    fArrayModel = null;
	}
	if (fCellPanel != null && !fCellPanel.equals(panel)) {
	    cleanup(fCellPanel, fCellTable);
	    fCellModel.cleanup();
	    fCellPanel = null;
	    fCellTable = null;
	    fCellModel = null;
	}
	if (fObjArrayPanel != null && !fObjArrayPanel.equals(panel)) {
	    cleanup(fObjArrayPanel, fObjArrayTable);
	    fObjArrayModel.cleanup();
	    fObjArrayPanel = null;
	    fObjArrayTable = null;
	    fObjArrayModel = null;
	}
	if (fTimeseriesPanel != null && !fTimeseriesPanel.equals(panel)) {
	    fTimeseriesPanel.cleanup();
	    fTimeseriesPanel = null;
	}
    }

    /**
     * There are two overloads because the tables share only their cleanup method, not a common
     * type that has it.
     */
    private static void cleanup(AbstractTypedViewer panel, SpreadsheetTable table) {
	panel.cleanup();
	table.cleanup();
    }

    private static void cleanup(AbstractTypedViewer panel, RecordlistTable table) {
	panel.cleanup();
	table.cleanup();
    }

    /**
     * useOrRefreshStructureViewer creates a new viewer for this property or
     * uses the current viewer and refreshes it.
     */
    public void useOrRefreshStructureViewer() {
	useOrRefreshViewer(getStructurePanel());
    }

    public void useOrRefreshTimeseriesViewer() {
	JComponent panel = getTimeseriesPanel();
	useOrRefreshViewer(panel != null ? panel : getUnsupportedPanel());
    }
    
    private void useOrRefreshViewer(JComponent panel) {
	// Releases every cached viewer and model except the one about to be used, so only that viewer
	// keeps live resources.
	nullAllPanelsExcept(panel);
	// The viewer is swapped in only when it is not the one already shown; otherwise its data is
	// refreshed in place. The swap is queued with invokeLater, so the new viewer appears after
	// this event returns.
	if ((panel == null && fDesiredFocusOwner == null) || (panel != null && !panel.equals(fDesiredFocusOwner))) {
        SwingUtilities.invokeLater(new ContentsReplacer(panel));
	} else {
	    refreshData(panel);
	}
    }

    private static void refreshData(Object component) {
	// Only viewers that implement UpdatableData are refreshed; anything else, including null, is
	// ignored.
	if (component instanceof UpdatableData) {
            ((UpdatableData) component).updateData();
        }
    }
    
    /**
     * useOrRefreshObjArrayViewer creates a new viewer for this property or uses
     * the current viewer and refreshes it.
     */
    public void useOrRefreshObjArrayViewer() {
	useOrRefreshViewer(getObjArrayPanel());
    }

    /**
     * useOrRefreshArrayViewer creates a new viewer for this property or uses
     * the current viewer and refreshes it.
     */
    public void useOrRefreshArrayViewer() {
	useOrRefreshViewer(getArrayPanel());
    }

    /**
     * useOrRefreshUnsupportedViewer creates a new viewer for this property or
     * uses the current viewer and refreshes it.
     */
    public void useOrRefreshUnsupportedViewer() {
	useOrRefreshViewer(getUnsupportedPanel());
    }

    private class ContentsReplacer implements Runnable {

        private JComponent component;
       
        ContentsReplacer(JComponent component) {
            this.component = component;
        }
        
        public void run() {
            if (fCleanupInitiated) {
                return;
            }
            // Focus is checked before removeAll, because removing the old viewer loses its focus.
            // The new viewer asks for focus only if the old one held it, so a swap never pulls
            // focus from elsewhere.
            boolean requestDesiredFocusOwner = anyChildHasFocus(fDesiredFocusOwner);
            removeAll();
            add(component, BorderLayout.CENTER);
            setDesiredFocusOwner(component, requestDesiredFocusOwner);
        }
        
    }
    
    /**
     * useOrRefreshCellViewer creates a new viewer for this property or uses
     * the current viewer and refreshes it.
     */

    public void useOrRefreshCellViewer() {
	useOrRefreshViewer(getCellPanel());
    }
    
    private synchronized StructurePanel getStructurePanel() {
	if (fStructurePanel == null) {
	    fStructureModel = new MatlabStructureModel(fVarName);
	    fStructureTable = new StructureTable(fStructureModel);
	    StructurePanel panel = new StructurePanel(fStructureTable);
	    panel.setName("StructurePanel");
	    // Font, antialiasing and colors are copied at creation, since the setters of this panel
	    // reach only the viewer already held in fComponent.
	    panel.setFont(getFont());
	    panel.setAntialiased(isAntialiased());
	    panel.setForeground(getForeground());
	    panel.setBackground(getBackground());
	    fStructurePanel = panel;
	    // fComponent is set before initializePanelEnterBehavior because that method pushes the
	    // navigation preferences only to fComponent.
	    fComponent = panel;
	    initializePanelEnterBehavior();
	}
	return fStructurePanel;
    }

    private ObjArrayPanel getObjArrayPanel() {
	if (fObjArrayPanel == null) {
	    fObjArrayModel = new MatlabObjArrayTableModel(fVarName);
	    fObjArrayTable = new ObjArrayTable(fObjArrayModel);

	    ObjArrayPanel panel = new ObjArrayPanel(fObjArrayTable);
	    panel.updateData();
	    panel.setName("ObjArrayPanel");

	    panel.setFont(getFont());
	    panel.setAntialiased(isAntialiased());
	    panel.setForeground(getForeground());
	    panel.setBackground(getBackground());
	    fObjArrayPanel = panel;
	    fComponent = panel;
	    initializePanelEnterBehavior();
	}
	return fObjArrayPanel;
    }

    private synchronized ArrayPanel getArrayPanel() {
	if (fArrayPanel == null) {
	    fArrayModel = new MatlabArrayTableModel(fVarName);
	    fArrayTable = new ArrayTable(fArrayModel);
	    ArrayPanel panel = new ArrayPanel(fArrayTable);
	    // The stored format is applied here so an array viewer created after setFormat still uses
	    // it.
	    panel.setFormat(fFormat);
	    panel.setName("ArrayPanel");
	    panel.setFont(getFont());
	    panel.setAntialiased(isAntialiased());
	    panel.setForeground(getForeground());
	    panel.setBackground(getBackground());
	    fArrayPanel = panel;
	    fComponent = panel;
	    initializePanelEnterBehavior();
	}
	return fArrayPanel;
    }

    private synchronized CellPanel getCellPanel() {
	if (fCellPanel == null) {
	    fCellModel = new MatlabCellTableModel(fVarName);
	    fCellTable = new CellTable(fCellModel);
	    CellPanel panel = new CellPanel(fCellTable);
		panel.updateData();
	    panel.setName("CellPanel");
	    panel.setFont(getFont());
	    panel.setAntialiased(isAntialiased());
	    panel.setForeground(getForeground());
	    panel.setBackground(getBackground());
	    fCellPanel = panel;
	    fComponent = panel;
	    initializePanelEnterBehavior();
	}
	return fCellPanel;
    }

    private UnsupportedClassPanel getUnsupportedPanel() {
	if (fUnsupportedPanel == null) {
	    UnsupportedClassPanel panel = new UnsupportedClassPanel(new UnsupportedClassTextArea(fVarName));
	    panel.updateData();
	    panel.setName("UnsupportedClassPanel");
	    panel.setFont(getFont());
	    panel.setAntialiased(isAntialiased());
	    panel.setForeground(getForeground());
	    panel.setBackground(getBackground());
	    fUnsupportedPanel = panel;
	    fComponent = panel;
	    initializePanelEnterBehavior();
	}
	return fUnsupportedPanel;
    }
    
  
    private AbstractTypedEditor getTimeseriesPanel() {
	if (fTimeseriesPanel == null) {
	    Class[] parameterTypes = new Class[] { String.class };
	    Object[] arguments = new Object[] { fVarName };
	    AbstractTypedEditor panel;
	    try {
		// The timeseries editor is built by reflection from its class name, so this class has no
		// compile-time link to it.
		Constructor constructor = Class.forName("com.mathworks.toolbox.timeseries.TimeSeriesArrayEditorPanel").getConstructor(parameterTypes);
		panel = (AbstractTypedEditor) constructor.newInstance(arguments);
	    } catch (Exception e) {
		// On any failure nothing is cached and null is returned. The next call tries again.
		return null;
	    }
	    panel.updateData();
	    panel.setName("TimeseriesPanel");
	    panel.setFont(getFont());
	    panel.setAntialiased(isAntialiased());
	    panel.setForeground(getForeground());
	    panel.setBackground(getBackground());
	    fTimeseriesPanel = panel;
	    fComponent = panel;
	    initializePanelEnterBehavior();
	}
	return fTimeseriesPanel;
    }	

    private void setDesiredFocusOwner(JComponent desiredFocusOwner, boolean requestDesiredFocusOwner) {
	// The menu listener moves from the old viewer to the new one, so only the displayed viewer's
	// menu and tool bar changes reach this panel.
	if (fDesiredFocusOwner != null) {
	    fDesiredFocusOwner.removePropertyChangeListener(fMenuChangeListener);
	}
	fDesiredFocusOwner = desiredFocusOwner;
	if (desiredFocusOwner != null) {
	    desiredFocusOwner.addPropertyChangeListener(fMenuChangeListener);
	    // The new viewer's current menu bar and tool bar are copied up at once, since its listener
	    // only reports later changes.
	    putClientProperty(DTClientProperty.MENU_BAR, desiredFocusOwner.getClientProperty(DTClientProperty.MENU_BAR));
	    putClientProperty(DTClientProperty.TOOL_BAR, desiredFocusOwner.getClientProperty(DTClientProperty.TOOL_BAR));
	    if (requestDesiredFocusOwner) {
                desiredFocusOwner.requestFocus();
            }
            desiredFocusOwner.repaint();
	    desiredFocusOwner.invalidate();
	}
    }

    public String getDesiredFocusOwnerName() {
	return fDesiredFocusOwner.getName();
    }
        
    private class MenuChangeListener implements PropertyChangeListener {
	public void propertyChange(PropertyChangeEvent evt) {
	    String propName = evt.getPropertyName();
	    if (propName.equals(DTClientProperty.MENU_BAR.toString()) || 
		propName.equals(DTClientProperty.TOOL_BAR.toString())) {
		putClientPropertyForceUpdate(propName, evt.getNewValue());
	    }
	}

	// putClientProperty fires no change event when the new value is identical
	// to the existing one.  In that case the change is queued up as a pending
	// event and then fired explicitly.

	private void putClientPropertyForceUpdate(Object key, Object newValue) {
	    Object oldClientProperty = getClientProperty(key);
	    putClientProperty(key, newValue);
	    // fFirePending makes repeated identical updates, made before the queued event runs,
	    // produce a single fire. A null new value is never forced.
	    if (!fFirePending && newValue != null && oldClientProperty == newValue) {
		fFirePending = true;
		SwingUtilities.invokeLater(new Firer(key.toString(), newValue));
	    }
	}

	private class Firer implements Runnable {
	    private String propertyName;
	    private Object newValue;
	    Firer(String propertyName, Object newValue) {
		this.propertyName = propertyName;
		this.newValue = newValue;
	    }
	    public void run() {
		// The flag is cleared before firing, so a listener that sets the same value again can
		// queue another fire.
		fFirePending = false;
		// The old value is passed as null so firePropertyChange cannot drop the event as
		// unchanged.
		firePropertyChange(propertyName, null, newValue);
	    }
	}
    }

    /**
     * Set the foreground color on this valuePanel and its children.
     *
     */
    public void setForeground(Color color) {
	super.setForeground(color);
	if (fComponent != null) {
	    fComponent.setForeground(color);
	}
    }

    /**
     * Set the background color on this valuePanel and its children.
     *
     */
    public void setBackground(Color color) {
	super.setBackground(color);
	if (fComponent != null) {
	    fComponent.setBackground(color);
	}
    }
    
    private class FListener implements FocusListener {

	public void focusGained(FocusEvent e) {
	    // Focus given to this container is passed on to the displayed viewer.
	    if (fDesiredFocusOwner != null) {
                fDesiredFocusOwner.requestFocus();
            }
	}

	public void focusLost(FocusEvent e) {
	}
    }

    /**
     * Searches depth first through the children of the container, not the container itself.
     * Returns false for null.
     */
    private static boolean anyChildHasFocus(Container container) {
        if (container == null) {
            return false;
        }
        
        Component[] children = container.getComponents();
        
        for (int i = 0; i < children.length; i++) {
            if (children[i].isFocusOwner()) {
                return true;
            }
            if (children[i] instanceof Container) {
                if (anyChildHasFocus((Container)children[i])) {
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
     * Set the font on this valuePanel and its children.
     *
     */
    public void setFont(Font font) {
	super.setFont(font);
	if (fComponent != null) {
	    fComponent.setFont(font);
	}
    }

    /**
     * Set the antialias on this valuePanel and it's children.
     *
     */
    public void setAntialiased(boolean antialias) {
	// Kept so viewers created later start with the same antialiasing.
	fAntialiased = antialias;
	if (fComponent != null && (fComponent instanceof Antialiasable)) {
	    Antialiasable antialiasable = (Antialiasable) fComponent;
	    antialiasable.setAntialiased(antialias);
	}
    }

    public boolean isAntialiased() {
	return fAntialiased;
    }
    
    public void setFormat(int format) {
        fFormat = format;
        // Only the array viewer takes a format. The value is also kept for array viewers created
        // later.
        if (fArrayPanel != null) {
            fArrayPanel.setFormat(fFormat);
        }
    }
    
    public int getFormat() {
        return fFormat;
    }
    
    /**
     * Returns the Motion On Enter Direction for the active ISpreadsheetNavPrefControl in this ValuePanel
     */
    public int getMotionOnEnterDirection() {
	return fMotionOnEnterDirection;
    }

    /**
     * Set the Motion On Enter Direction for the active ISpreadsheetNavPrefControl in this ValuePanel
     *
     * @param motiononenterdirection The direction the cursor moves when the enter key is hit.
     */
    public void setMotionOnEnterDirection(int motiononenterdirection) {
	// The value is kept so viewers created later get it through initializePanelEnterBehavior. Only
	// a viewer that is an ISpreadsheetNavPrefControl receives it now.
	fMotionOnEnterDirection = motiononenterdirection;
	if (fComponent instanceof ISpreadsheetNavPrefControl) {
	    ISpreadsheetNavPrefControl spreadsheettable = (ISpreadsheetNavPrefControl) fComponent;
	    spreadsheettable.setMotionOnEnterDirection(motiononenterdirection);
	}
    }

    /**
     * Returns whether the motion on enter preference is set for this ValuePanel
     */
    public boolean isMotionOnEnter() {
	return fMotionOnEnter;
    }

    /**
     * This sets whether using return moves focus to the next row on the
     * active ISpreadsheetNavPrefControl
     */
    public void setMotionOnEnter(boolean motiononenter) {
	fMotionOnEnter = motiononenter;
	if (fComponent instanceof ISpreadsheetNavPrefControl) {
	    ISpreadsheetNavPrefControl spreadsheettable = (ISpreadsheetNavPrefControl) fComponent;
	    spreadsheettable.setMotionOnEnter(motiononenter);
	}
    }

    private void initializePanelEnterBehavior() {
	// Push the current navigation preferences to the newly created viewer
	setMotionOnEnterDirection(getMotionOnEnterDirection());
	setMotionOnEnter(isMotionOnEnter());
	setEditable(isEditable());
    }

    /**
     * Set the editable on this ValuePanel and its children
     *
     */
    public void setEditable(boolean editable) {
	fEditable = editable;
	// The flag is stored first, so it is kept even when the current viewer is not an
	// EditableValue.
	if (fComponent != null && (fComponent instanceof EditableValue)) {
	    EditableValue edit = (EditableValue) fComponent;
	    edit.setEditable(editable);
	}
    }

    /**
     * Returns whether this ValuePanel is editable.
     */
    public boolean isEditable() {
	return fEditable;
    }

    /**
     * Cleanup this valuePanel
     *
     */
    public void cleanup() {
	fCleanupInitiated = true;
	// The requester that delivers meta info events to UDL is shut down first in this cleanup.
	fMetaInfoRequester.cleanup();
	removeAll();
	setDesiredFocusOwner(null, false);
	// The menu and tool bar of the released viewer are cleared so they are no longer exposed
	// through this panel.
	putClientProperty(DTClientProperty.MENU_BAR, null);
	putClientProperty(DTClientProperty.TOOL_BAR, null);
	fComponent = null;

	// Every focus listener is removed, including FListener, so focus is no longer sent on to a
	// released viewer.
	FocusListener[] fls = getFocusListeners();
	for (int i = 0; i < fls.length; i++) 
	    removeFocusListener(fls[i]);
	// A null argument matches no viewer, so every viewer, table and model is released.
	nullAllPanelsExcept(null);
    }
    

    public boolean isCleanupInitiated() {
	return fCleanupInitiated;
    }
}
