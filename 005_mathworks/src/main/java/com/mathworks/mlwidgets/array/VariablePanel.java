/*
 * Shows one MATLAB variable in whichever view fits it, using a CardLayout with one card per view.
 * The array view is always built in the constructor; the structure, cell, object-array and
 * unsupported views are built only when first needed. The constructor and resortCards pick the
 * card by the same rules, and resortCards runs again on each change event from the table model.
 * Every child built so far is kept in one list, through which font, colors, antialiasing and
 * editability are pushed down. The view for the chosen card becomes the desired focus owner: focus
 * that reaches the panel goes to it, and its menu bar and tool bar are mirrored onto the panel.
 * cleanup is meant to be the last call, since it detaches listeners and discards the children and
 * the model.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.Antialiasable;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.desk.DTClientProperty;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The VariablePanel class provides a JPanel that can show multiple representations
 * of a MATLAB variable, including Arrays, Cells, Structures, and _unsupported_.
 * 
 */
public class VariablePanel extends MJPanel implements Antialiasable {
    /**
     * Built in every case, and added under the "Array" card in every branch of the constructor, so
     * that card always exists.
     */
    private ArrayPanel fArrayPanel;
    private ArrayTable fArrayTable;
    private StructurePanel fStructurePanel;
    private CellPanel fCellPanel;
    private ObjArrayPanel fObjArrayPanel;
    private UnsupportedClassPanel fUnsupportedPanel;
    private CellTable fCellTable;
    private StructureTable fStructureTable;

    private CardLayout fCardLayout;
    /**
     * Holds every child panel created so far, in creation order, starting with the array panel;
     * the setters walk it, and cleanup replaces it with an empty Vector so later setter calls
     * reach no child.
     */
    private Vector fComponents;

    /**
     * The view for the card currently meant to be shown; focus gained by the panel is forwarded
     * here, and fMenuChangeListener watches its menu and tool bar properties.
     */
    private JComponent fDesiredFocusOwner;
    private MenuChangeListener fMenuChangeListener;

    // Attributes
    private MatlabArrayTableModel fMod;
    
    /**
     * Stored here and forwarded only to the array panel.
     */
    private int fFormat;
    private boolean fMotionOnEnter;
    private int fMotionOnEnterDirection;
    private boolean fEditable;
    private boolean fAntialiased;
    private String fVarName;
    /**
     * Set once by cleanup; both VPListeners callbacks check it and do nothing once it is true.
     */
    private boolean fCleanupInitiated;
    private VPListeners fUnderModListener;

    /**
     * Constructor for the VariablePanel.
     * @param variable - name of the variable to show.
     */
    public VariablePanel(String variable) {
        // Passes true for useSizeLimit, so the panel built this way starts out editable.
        this(variable,true);
    }

    /**
     * Constructor for the VariablePanel.
     * @param variable - name of the variable to show.
     * @param useSizeLimit - passed to the table model; also sets whether the panel is editable.
     */
    public VariablePanel(String variable, boolean useSizeLimit) {
        fVarName = variable;
        fCardLayout = new CardLayout();
        setLayout(fCardLayout);
        // The null checks in setFont, setForeground and setBackground cover calls made before this
        // line runs, while this list does not yet exist.
        fComponents = new Vector(5);
        fMod = new MatlabArrayTableModel(variable,useSizeLimit);
        fArrayTable = new ArrayTable(fMod);
        fArrayPanel = new ArrayPanel(fArrayTable);
        fArrayPanel.setName("ArrayPanel");
        // Registered first, so the font and antialiasing set just below already reach it.
        fComponents.add(fArrayPanel);
        fMenuChangeListener = new MenuChangeListener();
        // Provisional; each branch below replaces it with the view whose card is added first.
        setDesiredFocusOwner(fArrayPanel);

        setFont(new Font("Dialog",Font.PLAIN,12));
        
        // Stored in fAntialiased and pushed to the array panel, the only child so far; views built
        // later copy the value through isAntialiased.
        setAntialiased(false);

        //Set up the initial layout
        if (useUnsupported()) {
            add(getUnsupportedPanel(),"Default");
            // Fills the unsupported panel right away, since no model change event has arrived yet
            // to trigger an update.
            updateUnsupportedPanel();
            add(fArrayPanel,"Array");
            
            setDesiredFocusOwner(fUnsupportedPanel);
        }
        else {
            // Type 2 is a structure (non-scalar ones get the object array view), type 1 a cell
            int type = fMod.getType();
            // A 1x3 structure has width 3 and gets the "ObjArray" card; a 1x1 structure gets
            // "Structure". Structures with a zero dimension never get here, because useUnsupported
            // returns true for them.
            if ((type == 2) && 
                    (fMod.getVarWidth() > 1 || fMod.getVarHeight() > 1)) {
                add(getObjArrayPanel(),"ObjArray");
                add(fArrayPanel,"Array");
                setDesiredFocusOwner(fObjArrayPanel);
            }
            else if (type == 2) {
                add(getStructurePanel(),"Structure");
                add(fArrayPanel,"Array");
                setDesiredFocusOwner(fStructurePanel);
            }
            else if (type == 1) {
                add(getCellPanel(),"Cell");
                add(fArrayPanel,"Array");
                setDesiredFocusOwner(fCellPanel);
            }
            else {
                add(fArrayPanel,"Array");
                setDesiredFocusOwner(fArrayPanel);
            }
        }
        
        //Listen for changes in the table model
        fUnderModListener = new VPListeners();
        // Each change event from the underlying model leads to resortCards, which may switch the
        // visible card.
        fMod.addUnderlyngTableModelListener(fUnderModListener);
        // Lets focus that lands on the panel itself be passed on to the desired focus owner.
        addFocusListener(fUnderModListener);
        
        // Applied last, after the initial children exist, so each child that implements
        // EditableValue receives it.
        setEditable(useSizeLimit);
    }

    /**
     * Builds the cell view on first use from the array model's variable data, copies the panel's
     * current font, antialiasing and colors onto it, and registers it in fComponents; the caller
     * adds it to the layout under its card name.
     */
    private CellPanel getCellPanel() {
        if (fCellPanel == null) {
            MatlabCellTableModel mod = new MatlabCellTableModel(fMod.getMatlabVariableData());
            fCellTable = new CellTable(mod);
            CellPanel cp = new CellPanel(fCellTable);
            cp.setName("CellPanel");
            cp.setFont(getFont());
            cp.setAntialiased(isAntialiased());
            cp.setForeground(getForeground());
            cp.setBackground(getBackground());
            fCellPanel = cp;
            fComponents.add(cp);
        }
        return fCellPanel;
    }

    private StructurePanel getStructurePanel() {
        if (fStructurePanel == null) {
            StructureTable structTable;
            // Unlike the cell and object-array views, this model is built from the variable name,
            // not from the array model's data.
            structTable = new StructureTable(new MatlabStructureModel(fVarName));
            fStructureTable = structTable;
            StructurePanel sp = new StructurePanel(structTable);
            sp.setName("StructurePanel");
            sp.setFont(getFont());
            sp.setAntialiased(isAntialiased());
            sp.setForeground(getForeground());
            sp.setBackground(getBackground());
            fStructurePanel = sp;
            fComponents.add(fStructurePanel);
        }
        return fStructurePanel;
    }
    
    private UnsupportedClassPanel getUnsupportedPanel() {
        if (fUnsupportedPanel == null) {
            // Shares fMod with the array view, so the text shown follows the same model.
            UnsupportedClassPanel up = new UnsupportedClassPanel(new UnsupportedClassTextArea(fMod));
            up.setName("UnsupportedClassPanel");
            up.setFont(getFont());
            up.setAntialiased(isAntialiased());
            up.setForeground(getForeground());
            up.setBackground(getBackground());
            fUnsupportedPanel = up;
            fComponents.add(up);
        }
        return fUnsupportedPanel;
    }

    private ObjArrayPanel getObjArrayPanel() {
        if (fObjArrayPanel == null) {
            ObjArrayPanel oap = new ObjArrayPanel(new ObjArrayTable(new MatlabObjArrayTableModel(fMod.getMatlabVariableData())));
            oap.setName("ObjArrayPanel");
            oap.setFont(getFont());
            oap.setAntialiased(isAntialiased());
            oap.setForeground(getForeground());
            oap.setBackground(getBackground());
            fObjArrayPanel = oap;
            fComponents.add(oap);
        }
        return fObjArrayPanel;
    }
    
    /**
     * Moves the single listener from the old owner to the new one, so only the current owner's
     * menu changes are tracked. Its present menu and tool bar are copied at once because the
     * listener only sees later changes. Passing null just detaches the listener and leaves the
     * client properties as they were.
     */
    private void setDesiredFocusOwner(JComponent desiredFocusOwner) {
        if (fDesiredFocusOwner != null) {
            fDesiredFocusOwner.removePropertyChangeListener(fMenuChangeListener);
        }
        fDesiredFocusOwner = desiredFocusOwner;
        if (fDesiredFocusOwner != null) {
            fDesiredFocusOwner.addPropertyChangeListener(fMenuChangeListener);
            putClientProperty(DTClientProperty.MENU_BAR,fDesiredFocusOwner.getClientProperty(DTClientProperty.MENU_BAR));
            putClientProperty(DTClientProperty.TOOL_BAR,fDesiredFocusOwner.getClientProperty(DTClientProperty.TOOL_BAR));
        }
    }

    public String getDesiredFocusOwnerName() {
       return fDesiredFocusOwner.getName();
    }

    /**
     * A listener for property changes of the current desired focus owner,
     * which takes the menu bar and tool bar of the desired focus owner
     * and puts them on the client properties of the VariablePanel.
     */
    class MenuChangeListener implements PropertyChangeListener {

        /**
         * Matches the event's property name against the toString of each key; any other property
         * is ignored.
         */
        public void propertyChange(PropertyChangeEvent e) {
            if (e.getPropertyName().equals(DTClientProperty.MENU_BAR.toString())) {               
                putClientProperty(DTClientProperty.MENU_BAR,e.getNewValue());
            } else if (e.getPropertyName().equals(DTClientProperty.TOOL_BAR.toString())) {
                putClientProperty(DTClientProperty.TOOL_BAR,e.getNewValue());
            }
        }
    }

    /**
     * Pushes the color to every child built so far; views built later copy it in their getter.
     */
    public void setForeground(Color fg) {
        super.setForeground(fg);
        if (fComponents != null) {
            for (int i = 0; i < fComponents.size(); i++) {
                ((JComponent)fComponents.elementAt(i)).setForeground(fg);
            }
        }
    }

    public void setBackground(Color bg) {
        super.setBackground(bg);
        if (fComponents != null) {
            for (int i = 0; i < fComponents.size(); i++) {
                ((JComponent)fComponents.elementAt(i)).setBackground(bg);
            }
        }
    }

    /**
     * Another inner listener to handle changes in the table model,
     * and focus changes.
     */
    class VPListeners implements TableModelListener, FocusListener {

        /**
         * Any model change re-runs card selection. Once cleanup has started the event is ignored,
         * since the children are gone.
         */
        public void tableChanged(TableModelEvent e) {
            if (!fCleanupInitiated) {
                resortCards();
            }
        }

        /**
         * When focus reaches the panel itself it is handed to the visible view; showAndHandleFocus
         * relies on this to pass focus to a new card.
         */
        public void focusGained(FocusEvent e) {
            if (!fCleanupInitiated && fDesiredFocusOwner != null) {
                fDesiredFocusOwner.requestFocus();
            }
        }

        public void focusLost(FocusEvent e) {
        }
        
    }

    private void updateUnsupportedPanel() {
        if (fUnsupportedPanel != null) {
            fUnsupportedPanel.updateData();
        }
    }

    private void updateStructurePanel() {
        if (fStructurePanel != null) {
            fStructurePanel.updateData();
        }
    }

    private void updateArrayPanel() {
        if (fArrayPanel != null) {
            fArrayPanel.updateData();
        }
    }

    private void clearUnsupportedPanel() {
        if (fUnsupportedPanel != null) {
            fUnsupportedPanel.clear();
        }
    }

    /**
     * Depth-first search that returns true as soon as any component nested at any depth under the
     * container is the focus owner.
     */
    private boolean anyChildHasFocus(Container container) {
        Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i].isFocusOwner()) {
                return true;
            } else if (children[i] instanceof Container) {
                if (anyChildHasFocus((Container)children[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same decision order as the constructor, but builds and adds a missing card only
     * when it is first needed. The unsupported panel is refreshed before it is shown; the
     * structure and array panels are refreshed after the switch; the cell view gets no refresh
     * here.
     */
    private void resortCards() {
        
        if (useUnsupported()) {
            // The card is added only once; later passes just show it again by name.
            if (fUnsupportedPanel == null) {
                add(getUnsupportedPanel(),"Default");
            }
            updateUnsupportedPanel();
            showAndHandleFocus("Default",fUnsupportedPanel);
        }
        else {
            int type = fMod.getType();
            if ((type == 2) && 
                    (fMod.getVarWidth() > 1 || fMod.getVarHeight() > 1)) {
                if (fObjArrayPanel == null) {
                    add(getObjArrayPanel(),"ObjArray");
                }
                showAndHandleFocus("ObjArray",fObjArrayPanel);
            }
            else if (type == 2) {
                if (fStructurePanel == null) {
                    add(getStructurePanel(),"Structure");
                }
                showAndHandleFocus("Structure",fStructurePanel);
                updateStructurePanel();
            }
            else if (type == 1) {
                if (fCellPanel == null) {
                    add(getCellPanel(),"Cell");
                }
                showAndHandleFocus("Cell",fCellPanel);
            }
            else {
                showAndHandleFocus("Array",fArrayPanel);
                updateArrayPanel();
            }
            // Whenever a table view is chosen, the unsupported panel's text is cleared, if that
            // panel exists.
            clearUnsupportedPanel();
        }
    }

    /**
     * Does nothing if the card is already the desired focus owner. Focus is moved only when the
     * old view held it, so a card switch made in the background does not take focus from
     * elsewhere.
     */
    private void showAndHandleFocus(String whichCard, JComponent newPanel) {
        if (fDesiredFocusOwner != newPanel) {
            boolean hadFocus = anyChildHasFocus(fDesiredFocusOwner);
            // This triggers loss-of-focus if any of the children of the
            // VariablePanel have focus.
            if (hadFocus) {
               requestFocus();
            }
            fCardLayout.show(VariablePanel.this,whichCard);
            setDesiredFocusOwner(newPanel);
            // Requesting focus again passes it on to the new desired focus owner.
            if (hadFocus) {
                requestFocus();
            }
        }
    }
    
    /**
     * Returns true for a null model and for status 4, 8, 5, 9 or 2. For status 3, only a structure
     * with width or height above 1 returns false; for example, status 3 with type 2 and size 2x1
     * gives false and the "ObjArray" card, while status 3 with type 1 gives true. For any other
     * status, only an empty structure returns true.
     */
    private boolean useUnsupported() {
        if (fMod == null) return true;
        int status = fMod.getStatus();
        int type = fMod.getType();
        if (status == 4) {
            return true;
        }
        if (status == 8 ||
                status == 5 ||
                status == 9 ||
                status == 2) {
            return true;
        }
        if (status == 3) {
            if ((type == 2) && 
                    (fMod.getVarWidth() > 1 || fMod.getVarHeight() > 1)) {
                return false;
            }
            else {
                return true;
            }
        }
        // Empty structures have no table view
        if ((type == 2) && 
                ((fMod.getVarWidth() == 0) || (fMod.getVarHeight() == 0))) {
            return true;
        }
        return false;
    }

    /**
     * @return the action provider - i.e., the array panel.
     */
    public Object getActionProvider() {
        // Always the array panel, whichever card is showing; it is null after cleanup.
        return fArrayPanel;
    }

    /**
     * Sets the font to use in the VariablePanel.
     *
     * @param f font
     */
    public void setFont(Font f) {
        super.setFont(f);
        if (fComponents != null) {
            for (int i = 0; i < fComponents.size(); i++) {
                // Skips any entry that is not a JComponent.
                if (fComponents.elementAt(i) instanceof JComponent) {
                    ((JComponent)fComponents.elementAt(i)).setFont(f);
                }
            }
        }
    }

    /**
     * @param value - whether or not to enable antialiasing in this component
     */
    public void setAntialiased(boolean value) {
        // Kept so that views built later can copy the value through isAntialiased.
        fAntialiased = value;
        // Check for null during initialization when the children have not yet been created.
        if (fComponents != null) {
            for (int i = 0; i < fComponents.size(); i++)  {
                Object child = fComponents.elementAt(i);
                if (child instanceof Antialiasable) {
                    ((Antialiasable)child).setAntialiased(value);
                }
            }
        }
    }
    
    /**
     * @return - should anti-aliasing be showing in this component?
     */
    public boolean isAntialiased() {
        return fAntialiased;
    }
    
    /**
     *
     * @param format - the format to use for display.
     */
    public void setFormat(int format) {
        // Only the array panel gets the format; the other views are not told.
        fFormat = format;
        if (fArrayPanel != null) {
            fArrayPanel.setFormat(fFormat);
        }
    }

    /**
     *
     * @return - the current format for number display
     */
    public int getFormat() {
        return fFormat;
    }

    public int getMotionOnEnterDirection() {
        return fMotionOnEnterDirection;
    }

    public void setMotionOnEnterDirection(int dir) {
        // Forwarded to the array, cell and object-array panels when they exist; the structure and
        // unsupported views are not included.
        fMotionOnEnterDirection = dir;
        if (fArrayPanel != null) {
            fArrayPanel.setMotionOnEnterDirection(dir);
        }
        if (fCellPanel != null) {
            fCellPanel.setMotionOnEnterDirection(dir);
        }
        if (fObjArrayPanel != null) {
            fObjArrayPanel.setMotionOnEnterDirection(dir);
        }
    }
    
    public boolean isMotionOnEnter() {
        return fMotionOnEnter;
    }

    public void setMotionOnEnter(boolean value) {
        fMotionOnEnter = value;
        if (fArrayPanel != null) {
            fArrayPanel.setMotionOnEnter(value);
        }
        if (fCellPanel != null) {
            fCellPanel.setMotionOnEnter(value);
        }
        if (fObjArrayPanel != null) {
            fObjArrayPanel.setMotionOnEnter(value);
        }
    }

    public void setEditable(boolean editable) {
        fEditable = editable;
        // Only children that implement EditableValue receive the flag.
        for (int i = 0; i < fComponents.size(); i++) {
            Object c = fComponents.get(i);
            if (c instanceof EditableValue) {
                ((EditableValue)c).setEditable(fEditable);
            }
        }
    }

    public boolean isEditable() {
        return fEditable;
    }

    public void cleanup() {
        // Set first so that model or focus callbacks arriving during teardown do nothing.
        fCleanupInitiated = true;
        fMod.removeUnderlyngTableModelListener(fUnderModListener);

        putClientProperty(DTClientProperty.MENU_BAR,null);
        putClientProperty(DTClientProperty.TOOL_BAR,null);
                
        // Replaced before the children are removed, so setters called after cleanup reach no
        // child.
        fComponents = new Vector(0);
        if (fUnsupportedPanel != null) {
            remove(fUnsupportedPanel);
        }
        if (fStructurePanel != null) {
            remove(fStructurePanel);
            fStructurePanel.cleanup();
            fStructureTable.cleanup();
        }
        if (fCellPanel != null) {
            remove(fCellPanel);
            fCellPanel.cleanup();
            fCellTable.cleanup();
        }
        if (fObjArrayPanel != null) {
            remove(fObjArrayPanel);
        }
        remove(fArrayPanel);
        fArrayPanel.cleanup();
        fArrayTable.cleanup();
        // Remove existing FocusListeners
        FocusListener[] fl = getFocusListeners();
        for (int i = 0; i < fl.length;i++) {
            removeFocusListener(fl[i]);
        }
        
        fUnsupportedPanel = null;
        fStructurePanel = null;
        fStructureTable = null;
        fObjArrayPanel = null;
        fCellPanel = null;
        fCellTable = null;
        fArrayPanel = null;
        fArrayTable = null;
        fDesiredFocusOwner = null;
        // The model is cleaned up last, after the listener it held was removed at the start of
        // cleanup.
        fMod.cleanup();
        fMod = null;

    }

    public boolean isCleanupInitiated() {
        return fCleanupInitiated;
    }
}
