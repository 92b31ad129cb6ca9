/*
 * Shows one variable in whichever viewer suits its value, and swaps viewers when the value's kind
 * changes. A ValueMetaInfoRequester reports the value's class ID, attributes, dimensions and size
 * to the UDL listener, which picks a viewer. useOrRefreshViewer then releases every other viewer
 * and either refreshes the viewer already on screen or queues a ContentsReplacer on the event
 * thread to install the new one. Font, colours, antialiasing, editing and Enter-motion settings
 * are stored here and pushed to the current viewer, both when they change and when a viewer is
 * built. The installed viewer's menu bar and tool bar client properties are mirrored onto this
 * panel, and cleanup releases everything and stops pending swaps.
 */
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

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class ValuePanel extends MJPanel implements Antialiasable {

    //=========================================================
    // Fields

    private ArrayPanel fArrayPanel;
    private ArrayTable fArrayTable;
    private MatlabArrayTableModel fArrayModel;

    private StructurePanel fStructurePanel;
    private StructureTable fStructureTable;

    private CellPanel fCellPanel;
    private CellTable fCellTable;
    private MatlabCellTableModel fCellModel;

    private ObjArrayPanel fObjArrayPanel;
    private ObjArrayTable fObjArrayTable;
    private MatlabObjArrayTableModel fObjArrayModel;

    private UnsupportedClassPanel fUnsupportedPanel; // default panel


    //JComponent in this case is a convenience here - we could just have easily used Component,
    //but then we'd have to cast it all over
    private JComponent fComponent;
    /**
     * The viewer actually installed in this panel, set only by ContentsReplacer. fComponent, by
     * contrast, points at the most recently created viewer as soon as it is built; this field
     * changes only once the swap has run on the event thread.
     */
    private JComponent fDesiredFocusOwner;

    /**
     * Kept here so initializePanelEnterBehavior can apply it to each new viewer; it reaches a
     * viewer only if that viewer implements ISpreadsheetNavPrefControl.
     */
    private boolean fMotionOnEnter = false;
    private int fMotionOnEnterDirection;

    private boolean fIsEditable;
    /**
     * Display format, forwarded only to the array viewer.
     */
    private int fFormat = 0;
    private MenuChangeListener fMenuChangeListener;

    private String fVarName;

    /**
     * Set by cleanup; a queued ContentsReplacer checks it and does nothing once it is true.
     */
    private boolean fCleanupInitiated;
    private boolean fAntialiased;

    private ValueMetaInfoRequester fMetaInfoRequester;

    //=========================================================
    // Constructors

    public ValuePanel(String varName) {
        // Editable unless told otherwise.
        this(varName, true);
    }

    /**
     * Create new generic ValuePanel
     * 
     * @param name
     * @param isEditable
     */
    public ValuePanel(String name, boolean isEditable) {
        super();
        addFocusListener( new FListener( ) );
        fVarName = name;
        setLayout(new BorderLayout());
        // Created once and moved between viewers by setDesiredFocusOwner, so only the installed
        // viewer feeds this panel's menu bar and tool bar properties.
        fMenuChangeListener = new MenuChangeListener();
        UDL udl = new UDL();
        // The requester gets the UDL listener, whose callback drives all viewer selection; cleanup
        // uses fMetaInfoRequester without a null check, so it must exist.
        fMetaInfoRequester = new ValueMetaInfoRequester(fVarName, udl);
        // No viewer exists yet, so this only records the flag; initializePanelEnterBehavior
        // applies it later.
        setEditable(isEditable);
        addFocusListener( new FListener( ) );
    }

    //=========================================================
    // Event handlers

    /**
     * This listener is registered with ValueMetaInfoRequester, so will get
     * callbacks when the value info has been retrieved from MATLAB.
     */
    class UDL implements ActionListener {
        /**
         * Each branch ends in useOrRefreshViewer, so a repeated report for a value of the same
         * kind refreshes the existing viewer instead of building a new one.
         */
        public void actionPerformed (ActionEvent e) {

            //get all the data (for convenience) from the value struct.
            ValueMetaInfo vmi = (ValueMetaInfo) e.getSource();
            int classType = vmi.getClassID();
            int attr      = vmi.getAttributes();
            int numDim    = vmi.getDims();
            int numRow    = vmi.getRowCount();
            int numCol    = vmi.getColumnCount();

            // Values with attribute bit 2 set or more than two dimensions
            // are shown in the unsupported panel.
            if (((attr & 2) == 2) || numDim > 2) {
                useOrRefreshUnsupportedViewer();
            } else {
                // Class IDs 3 and 6 to 15 use the array viewer; 1, 2 and 4 are decided per case
                // below, and any other ID falls to the unsupported viewer.
                switch (classType) {
                    case 3:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        useOrRefreshArrayViewer();
                        break;
                    case 2:
                        // For example, ID 2 at 1 by 1 gets the structure viewer, while ID 2 at 1
                        // by 5 or 3 by 3 gets the object-array viewer.
                        if (numRow == 1 && numCol == 1)
                            useOrRefreshStructureViewer();
                        else
                            useOrRefreshObjArrayViewer();
                        break;
                    case 1:
                        useOrRefreshCellViewer();
                        break;
                    case 4:
                        // With ID 4, a 1 by 8 value uses the array viewer and a 2 by 8 value the
                        // unsupported one.
                        if (numRow == 1) // row vectors only
                            useOrRefreshArrayViewer();
                        else
                            useOrRefreshUnsupportedViewer();
                        break;
                    default:
                        useOrRefreshUnsupportedViewer();
                }
            }
        }
    }

    /**
     * Calls cleanup on each viewer other than validPanel, on its table and, where there is one, on
     * its model, then nulls the fields so the next getter call builds afresh. Passing null
     * releases them all. Components are not removed from this container here; ContentsReplacer
     * does that when it installs the replacement.
     */
    private void nullAllPanelsExcept(Object validPanel) {
        // Null out all the viewers, removing components as necessary

        if (fStructurePanel != null && validPanel != fStructurePanel) {
            cleanup(fStructurePanel, fStructureTable);
            fStructurePanel = null;
            fStructureTable = null;
        }
        if (fUnsupportedPanel != null && validPanel != fUnsupportedPanel) {
            fUnsupportedPanel.cleanup();
            fUnsupportedPanel = null;
        }
        if (fArrayPanel != null && validPanel != fArrayPanel) {
            cleanup(fArrayPanel, fArrayTable);
            fArrayModel.cleanup();
            fArrayPanel = null;
            fArrayTable = null;
            fArrayModel = null;
        }
        if (fCellPanel != null && validPanel != fCellPanel) {
            cleanup(fCellPanel, fCellTable);
            fCellModel.cleanup();
            fCellPanel = null;
            fCellTable = null;
            fCellModel = null;
        }
        if (fObjArrayPanel != null && validPanel != fObjArrayPanel) {
            cleanup(fObjArrayPanel, fObjArrayTable);
            fObjArrayModel.cleanup();
            fObjArrayPanel = null;
            fObjArrayTable = null;
            fObjArrayModel = null;
        }
    }

    /**
     * The two overloads differ only in the table's base class; both clean the viewer before its
     * table.
     */
    private void cleanup(AbstractTypedViewer atv, SpreadsheetTable st) {
        atv.cleanup();
        st.cleanup();
    }

    private void cleanup(AbstractTypedViewer atv, RecordlistTable st) {
        atv.cleanup();
        st.cleanup();
    }

    public void useOrRefreshStructureViewer() {
        useOrRefreshViewer(getStructurePanel());
    }

    /**
     * jc is built by its getter before this runs, and the others are released first; the old
     * viewer stays on screen, already cleaned up, until the queued replacement runs.
     */
    private void useOrRefreshViewer(JComponent jc) {
        nullAllPanelsExcept(jc);
        // Comparing with fDesiredFocusOwner rather than fComponent tells whether jc is already
        // installed; a viewer that was built but not yet installed gets another queued swap
        // instead of a refresh.
        if (jc != fDesiredFocusOwner) {
            SwingUtilities.invokeLater(new ContentsReplacer(jc));
        } else {
            // Refresh the data on the viewer
            refreshData(jc);
        }
    }

    /**
     * Only viewers implementing UpdatableData are refreshed; others are left as they are.
     */
    private void refreshData(Object o) {
        if (o instanceof UpdatableData) {
            ((UpdatableData) o).updateData();
        }
    }

    public void useOrRefreshObjArrayViewer() {
        useOrRefreshViewer(getObjArrayPanel());
    }

    public void useOrRefreshArrayViewer() {
        useOrRefreshViewer(getArrayPanel());
    }

    public void useOrRefreshUnsupportedViewer() {
        useOrRefreshViewer(getUnsupportedPanel());
    }

    /**
     * Swaps the viewer on the event thread, where Swing layout changes belong.
     */
    class ContentsReplacer implements Runnable {
        JComponent jc;
        ContentsReplacer(JComponent jc) {
            this.jc = jc;
        }
        public void run() {
            // cleanup may have run between queueing and running; going on would re-add a viewer
            // that was already released.
            if (fCleanupInitiated) {
                return;
            }
            // Focus is sampled before removeAll, since removing the old viewer drops its focus; if
            // the old viewer held focus, the new one requests it.
            boolean focused = anyChildHasFocus(fDesiredFocusOwner);
            removeAll();
            add(jc, BorderLayout.CENTER);
            setDesiredFocusOwner(jc, focused);
        }
    }
    
    public void useOrRefreshCellViewer() {
        useOrRefreshViewer(getCellPanel());
    }

    //=========================================================
    // Viewer creation

    private synchronized StructurePanel getStructurePanel() {
        // Builds the viewer on first use and copies this panel's font, antialiasing and colours
        // onto it, so settings made before it existed still apply.
        if (fStructurePanel == null) {
            fStructureTable = new StructureTable(fVarName);
            fStructurePanel = new StructurePanel(fStructureTable);
            this.fStructurePanel.setName("StructurePanel");
            this.fStructurePanel.setFont(this.getFont());
            this.fStructurePanel.setAntialiased(this.isAntialiased());
            this.fStructurePanel.setForeground(this.getForeground());
            this.fStructurePanel.setBackground(this.getBackground());
            // fComponent now names the new viewer even though it is not installed yet, so
            // initializePanelEnterBehavior and later setters reach it.
            fComponent = fStructurePanel;
            initializePanelEnterBehavior();
        }
        return fStructurePanel;
    }

    private ObjArrayPanel getObjArrayPanel() {
        if (fObjArrayPanel == null) {
            fObjArrayModel = new MatlabObjArrayTableModel(fVarName);
            fObjArrayTable = new ObjArrayTable(fObjArrayModel);
            fObjArrayPanel = new ObjArrayPanel(fObjArrayTable);
            // This viewer loads its data as soon as it is created, unlike the structure viewer.
            fObjArrayPanel.updateData();
            this.fObjArrayPanel.setName("ObjArrayPanel");
            this.fObjArrayPanel.setFont(this.getFont());
            this.fObjArrayPanel.setAntialiased(this.isAntialiased());
            this.fObjArrayPanel.setForeground(this.getForeground());
            this.fObjArrayPanel.setBackground(this.getBackground());
            fComponent = fObjArrayPanel;
            initializePanelEnterBehavior();
        }
        return fObjArrayPanel;
    }

    private synchronized ArrayPanel getArrayPanel() {
    	if (fArrayPanel == null) {
            fArrayModel = new MatlabArrayTableModel(fVarName);
            fArrayTable = new ArrayTable(fArrayModel);
            fArrayPanel = new ArrayPanel(fArrayTable);
            // The array viewer is the only one that takes the display format, set here from the
            // stored value.
            fArrayPanel.setFormat(fFormat);
            this.fArrayPanel.setName("ArrayPanel");
            this.fArrayPanel.setFont(this.getFont());
            this.fArrayPanel.setAntialiased(this.isAntialiased());
            this.fArrayPanel.setForeground(this.getForeground());
            this.fArrayPanel.setBackground(this.getBackground());
            fComponent = fArrayPanel;
            initializePanelEnterBehavior();
        }
        return fArrayPanel;
    }

    private synchronized CellPanel getCellPanel() {
        if (fCellPanel == null) {
            fCellModel = new MatlabCellTableModel(fVarName);
            fCellTable = new CellTable(fCellModel);
            fCellPanel = new CellPanel(fCellTable);
            fCellPanel.updateData();
            this.fCellPanel.setName("CellPanel");
            this.fCellPanel.setFont(this.getFont());
            this.fCellPanel.setAntialiased(this.isAntialiased());
            this.fCellPanel.setForeground(this.getForeground());
            this.fCellPanel.setBackground(this.getBackground());
            fComponent = fCellPanel;
            initializePanelEnterBehavior();
        }
        return fCellPanel;
    }

    private UnsupportedClassPanel getUnsupportedPanel() {
        if (fUnsupportedPanel == null) {
            fUnsupportedPanel = new UnsupportedClassPanel(new UnsupportedClassTextArea(fVarName));
            fUnsupportedPanel.updateData();
            this.fUnsupportedPanel.setName("UnsupportedClassPanel");
            this.fUnsupportedPanel.setFont(this.getFont());
            this.fUnsupportedPanel.setAntialiased(this.isAntialiased());
            this.fUnsupportedPanel.setForeground(this.getForeground());
            this.fUnsupportedPanel.setBackground(this.getBackground());
            fComponent = fUnsupportedPanel;
            initializePanelEnterBehavior();
        }
        return fUnsupportedPanel;
    }

    /**
     * Whenever we switch out a viewer we also need to switch the desired focus owner. We listen to the client
     * properties of the desired focus owner and copy those up to ourselves, so that when our
     * parent queries us for the menu bars and tool bars we give back the
     * right ones:  the ones from the viewer, rather than *our* menu bars.
     *
     * @param jc
     */
    private void setDesiredFocusOwner(JComponent jc, boolean focused) {
        // Stops mirroring the outgoing viewer's menu changes before listening to the new one.
        if (fDesiredFocusOwner != null) {
            fDesiredFocusOwner.removePropertyChangeListener(fMenuChangeListener);
        }
        fDesiredFocusOwner = jc;
        if (fDesiredFocusOwner != null) {
            fDesiredFocusOwner.addPropertyChangeListener(fMenuChangeListener);
            // Copies the current bars once, since the listener only reports later changes.
            this.putClientProperty(DTClientProperty.MENU_BAR, fDesiredFocusOwner.getClientProperty(DTClientProperty.MENU_BAR));
            this.putClientProperty(DTClientProperty.TOOL_BAR, fDesiredFocusOwner.getClientProperty(DTClientProperty.TOOL_BAR));
            // Focus is requested only if the old viewer had it, so a swap in the background does
            // not take focus.
            if (focused) {
                fDesiredFocusOwner.requestFocus();
            }
            // Repaints and invalidates so the newly added viewer is drawn and laid out again.
            fDesiredFocusOwner.repaint();
            fDesiredFocusOwner.invalidate();
        }
    }

    public String getDesiredFocusOwnerName() {
        // Needs an installed viewer; before the first swap and after cleanup fDesiredFocusOwner is
        // null.
        return fDesiredFocusOwner.getName();
    }

    class MenuChangeListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent pce) {
            // Only the menu bar and tool bar properties are copied; other property changes on the
            // viewer are ignored.
            if (pce.getPropertyName().equals(DTClientProperty.MENU_BAR.toString()) ) {
                ValuePanel.this.putClientProperty(DTClientProperty.MENU_BAR, pce.getNewValue());
            }
            else if (pce.getPropertyName().equals(DTClientProperty.TOOL_BAR.toString()) ) {
                ValuePanel.this.putClientProperty(DTClientProperty.TOOL_BAR, pce.getNewValue());
            }
        }
    }

    /**
     * Foreground and background changes are propagated to the current viewer.
     */
    public void setForeground(Color c) {
        // Forwards to fComponent, the most recently created viewer; viewers built later copy the
        // colour from this panel.
        super.setForeground(c);
        if (fComponent != null)
            fComponent.setForeground(c);
    }

    public void setBackground(Color c) {
        super.setBackground(c);
        if (fComponent != null)
            fComponent.setBackground(c);
    }

    /**
     * Forwards focus gained by this panel to the desired focus owner.
     */
    class FListener implements FocusListener {
    	/**
    	 * Hands focus straight on to the installed viewer, so this panel does not keep it while a
    	 * viewer is shown.
    	 */
    	public void focusGained(FocusEvent e) {
       		if( fDesiredFocusOwner != null ) {
        		fDesiredFocusOwner.requestFocus();
        	}
    	}

    	public void focusLost(FocusEvent e) {
    	}
    }
    
    /**
     * Searches depth first through descendants only, not c itself; it returns false for null, so
     * the first swap, made with no viewer installed, never requests focus.
     */
    private boolean anyChildHasFocus(Container c) {
        if (c == null) {
            return false;
        }
        Component components[] = c.getComponents();
        for (int i= 0; i < components.length; i++) {
            if (components[i].isFocusOwner()) {
                return true;
            }
            if (components[i] instanceof Container) {
                if (anyChildHasFocus((Container) components[i]))
                    return true;
            }
        }
        return false;
    }

    public void setFont(Font font) {
        super.setFont(font);
        if (fComponent != null)
            fComponent.setFont(font);
    }

    public void setAntialiased(boolean b) {
        fAntialiased = b;
        // The instanceof test already excludes null; a viewer that is not Antialiasable does not
        // receive the flag.
        if (fComponent != null && fComponent instanceof Antialiasable)
            ((Antialiasable) fComponent).setAntialiased(b);
    }

    public boolean isAntialiased() {
        return fAntialiased;
    }

    public void setFormat(int format) {
        fFormat = format;
        // Only an existing array viewer is updated; one built later reads fFormat when created.
        if (fArrayPanel!= null) {
            fArrayPanel.setFormat(fFormat);
        }
    }
    
    public int getFormat() {
        return fFormat;
    }

    public int getMotionOnEnterDirection() {
        return fMotionOnEnterDirection;
    }

    public void setMotionOnEnterDirection(int direction) {
        fMotionOnEnterDirection = direction;
        if (fComponent instanceof ISpreadsheetNavPrefControl)
            ((ISpreadsheetNavPrefControl) fComponent).setMotionOnEnterDirection(direction);
    }

    public boolean isMotionOnEnter() {
        return fMotionOnEnter;
    }

    public void setMotionOnEnter(boolean motionOnEnter) {
        fMotionOnEnter = motionOnEnter;
        if (fComponent instanceof ISpreadsheetNavPrefControl)
            ((ISpreadsheetNavPrefControl) fComponent).setMotionOnEnter(motionOnEnter);
    }

    /**
     * Pushes the stored settings through the public setters, which now see the new fComponent, so
     * it must run after fComponent is assigned.
     */
    private void initializePanelEnterBehavior() {
        this.setMotionOnEnterDirection(getMotionOnEnterDirection());
        this.setMotionOnEnter(isMotionOnEnter());
        this.setEditable(isEditable());
    }

    public void setEditable(boolean editable) {
        fIsEditable = editable;
        // Viewers that do not implement EditableValue do not receive the flag.
        if (fComponent != null && fComponent instanceof EditableValue)
            ((EditableValue) fComponent).setEditable(editable);
    }

    public boolean isEditable() {
        return fIsEditable;
    }

    //================================================================
    // Cleanup

    public void cleanup() {
        // Set first so any ContentsReplacer still queued finds it and returns.
        fCleanupInitiated = true;
        fMetaInfoRequester.cleanup();
        removeAll();
        // Detaches the menu listener from the installed viewer and clears the reference.
        setDesiredFocusOwner(null, false);
        putClientProperty(DTClientProperty.MENU_BAR, null);
        putClientProperty(DTClientProperty.TOOL_BAR, null);
        fComponent = null;
        // Removes every focus listener on this panel, including the FListener instances added in
        // the constructor.
        FocusListener listeners [] = getFocusListeners( );
        for( int i = 0; i < listeners.length; i++ ) {
        	removeFocusListener( listeners[i] );
        }
        // null matches no viewer, so every remaining viewer, table and model is cleaned up.
        nullAllPanelsExcept(null);
    }

      public boolean isCleanupInitiated() {
          return fCleanupInitiated;
      }
}
