/*
 * Shows and edits the initial position and velocity of each primitive of an InitialConditionBlock
 * in a six-column table inside a group box. makeContentPanel builds the group box and calls
 * updatePanelContents, which creates or clears the table and fills one row per visible primitive
 * through updateTableRow. apply reads those rows back into the primitives through getTableRow and
 * then asks the block to push them. valueChanged ticks a row's Enable box when its position or
 * velocity is edited to a new value. The blk field, set in the constructor, is read by every one
 * of these steps.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.table.DynamicEnumWithState;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.ValueEvent;
import com.mathworks.mwt.table.ValueListener;
import com.mathworks.toolbox.physmod.PMData;
import com.mathworks.toolbox.physmod.pmdialog.BlockParamPanel;
import com.mathworks.toolbox.physmod.pmdialog.UnitsChoice;
import com.mathworks.toolbox.physmod.pmutil.WrappingText;
import com.mathworks.toolbox.physmod.pmutil.WrappingTextCell;

import java.awt.Component;
import java.awt.GridBagLayout;

public class InitialConditionPanel extends BlockParamPanel 
    implements ValueListener{

    private static final boolean debug = false;

    /**
     * Column indices; they must stay in step with the width of 6 set on the table data and with
     * COL_COUNT.
     */
    private final int COL_CHK = 0;
    private final int COL_PRM = 1;
    private final int COL_POS = 2;
    private final int COL_PUN = 3;
    private final int COL_VEL = 4;
    private final int COL_VUN = 5;
    private final int COL_COUNT = 6;

    /**
     * Column widths passed to setColumnWidth, one per column index above.
     */
    private final int WDT_CHK = 60;
    private final int WDT_PRM = 75;
    private final int WDT_POS = 100;
    private final int WDT_PUN = 70;
    private final int WDT_VEL = 100;
    private final int WDT_VUN = 70;

    private final String LBL_CHK = "Enable";
    private final String LBL_PRM = "Primitive";
    private final String LBL_POS = "Position";
    private final String LBL_PUN = "Units";
    private final String LBL_VEL = "Velocity";
    private final String LBL_VUN = "Units";

    /**
     * GBOX_KEY is looked up through PMData.getLabel for the group box title; UNAVAIL fills the
     * position and velocity cells of rows that are neither prismatic nor revolute.
     */
    private static final String GBOX_KEY = "Act.Gbox";
    private static final String UNAVAIL  = "n/a";

    /**
     * fICTable is created on the first updatePanelContents call and reused afterwards, so later
     * refreshes clear it instead of adding a second listbox to fBackPanel.
     */
    private MWListbox         fICTable   = null;
    private MWGroupbox        fBackPanel = null;

    private InitialConditionBlock blk;
    
    /**
     *  Constructor for the InitialConditionPanel object
     *
     *@param  components  block data; must be an InitialConditionBlock
     */
    public InitialConditionPanel(BlockDialogData components) {
        super(components);
        // The cast throws ClassCastException for any other BlockDialogData; blk must be set before
        // updatePanelContents runs, since that method reads it.
        this.blk = (InitialConditionBlock) components;

        initialize();
    }
    
    public Component makeContentPanel() {
        // fBackPanel has to exist before updatePanelContents, because the first call adds the new
        // table to it.
        fBackPanel = new MWGroupbox(PMData.getLabel(GBOX_KEY));
        GridBagLayout gbl = new GridBagLayout();
        fBackPanel.setLayout(gbl);

        updatePanelContents();

        return fBackPanel;
    }

    /**
     * update panels contents
     */
   public void updatePanelContents() {

        // First call builds the listbox; any later call keeps it and only removes its items before
        // the rows are rebuilt.
        if (fICTable == null) {
            fICTable = new MWListbox();
            fBackPanel.add(fICTable);
        } else {
            fICTable.removeAllItems();
        }

        // Specify the number of columns of the table
        fICTable.getData().setWidth(6);

        // General settings
        Style tableStyle = new Style(-1);
        tableStyle.setHAlignment(0);

        fICTable.setTableStyle(tableStyle);
        fICTable.setTableBackground(Decorations.getColor(1));
        
        // Row Options
        fICTable.getRowOptions().setHeaderVisible(false);
        fICTable.getRowOptions().setDefaultHeight(
                fICTable.getRowOptions().getDefaultHeight());
        fICTable.getRowOptions().setResizable(true);
        fICTable.getRowOptions().setMovable(true);
                
        // Column Options
        fICTable.getColumnOptions().setHeaderVisible(true);
        fICTable.getColumnOptions().setResizable(true);
        fICTable.setAutoExpandColumn(4);
        fICTable.setAutoExpandColumn(2);

        // Column labels
        fICTable.setColumnHeaderData(COL_CHK, new WrappingText(LBL_CHK));
        fICTable.setColumnHeaderData(COL_PRM, new WrappingText(LBL_PRM));
        fICTable.setColumnHeaderData(COL_POS, new WrappingText(LBL_POS));
        fICTable.setColumnHeaderData(COL_PUN, new WrappingText(LBL_PUN));
        fICTable.setColumnHeaderData(COL_VEL, new WrappingText(LBL_VEL));
        fICTable.setColumnHeaderData(COL_VUN, new WrappingText(LBL_VUN));

        // Column Widths
        fICTable.setColumnWidth(COL_CHK, WDT_CHK);
        fICTable.setColumnWidth(COL_PRM, WDT_PRM);
        fICTable.setColumnWidth(COL_POS, WDT_POS);
        fICTable.setColumnWidth(COL_PUN, WDT_PUN);
        fICTable.setColumnWidth(COL_VEL, WDT_VEL);
        fICTable.setColumnWidth(COL_VUN, WDT_VUN);

        // Column Styles
        Style numericStyle = new Style(256);
        numericStyle.setHAlignment(0);
        fICTable.setColumnStyle(COL_POS, numericStyle);
        fICTable.setColumnStyle(COL_VEL, numericStyle);
        
        // Column Styles
        Style centerStyle = new Style(256);
        centerStyle.setHAlignment(1);
        fICTable.setColumnStyle(COL_CHK, centerStyle);
        fICTable.setColumnStyle(COL_PRM, centerStyle);
        
        // Column types

        fICTable.registerCellType(
                (wrappingTextClass == null) ?
                        (wrappingTextClass = loadClass("com.mathworks.toolbox.physmod.pmutil.WrappingText")) :
                        wrappingTextClass, 
                new WrappingTextCell(fICTable));

        // Add rows
        fICTable.getData().addRows(1, 
                blk.getNumDisplayedPrimitives());

        // Fill table
        for(int i = 0; i< blk.getNumPrimitives(); i++) {
            // Rows are allocated for the displayed count only, but every primitive is offered
            // here; updateTableRow skips invisible ones and writes each visible one into the row
            // given by its own location.
            updateTableRow(blk.getPrimitive(i));
        }
    
        // Preferred size is sized to the displayed rows and all six columns.
        fICTable.setPreferredTableSize(blk.getNumDisplayedPrimitives(), 
                           COL_COUNT);

        // Specify selection rules
        fICTable.getSelectionOptions().setSelectBy(0);
        fICTable.getSelectionOptions().setNavigationMode(0);

        // Assign a listener
        fICTable.addValueListener(this);

    }
    
    /**
     *  updateTableRow method
     *
     *@param  prim  PrimitiveState
     *@return       true if the row is visible and was filled
     */
    private boolean updateTableRow(PrimitiveState prim) {

        // blckConnected decides whether the row is editable and isMotion whether real values or
        // n/a are shown; both may be cleared below for rows that are neither prismatic nor
        // revolute.
        boolean blckConnected = blk.isBlockConnected();
        boolean isMotion      = true;
        int     lrow          = prim.getLocation();
        DynamicEnumWithState lpun;
        DynamicEnumWithState lvun;

        // Invisible primitives leave the table untouched and return false.
        if (prim.isVisible()) {    
            
            // Primitive name
            fICTable.setCellData(lrow, COL_PRM, prim.getName());

            // Position and velocity units
            if (blk.isPrismatic(prim.getName())) {
                // Prismatic rows offer length and velocity unit lists, preset from the primitive's
                // position and velocity units.
                lpun =
                  new DynamicEnumWithState(UnitsChoice.LENGTH_UNITS);
                lvun =
                  new DynamicEnumWithState(UnitsChoice.VELOCITY_UNITS);
                
                lpun.setCurrentString(prim.getPosUnits());
                lvun.setCurrentString(prim.getVeloUnits());
                
                fICTable.setCellData(lrow, COL_PUN, lpun);
                fICTable.setCellData(lrow, COL_VUN, lvun);                    
            } 
            else if (blk.isRevolute(prim.getName())) {
                // Revolute rows offer angle unit lists, preset from the primitive's angle units
                // instead.
                lpun =
                  new DynamicEnumWithState(UnitsChoice.ANGLE_LENGTH_UNITS);
                lvun =
                  new DynamicEnumWithState(UnitsChoice.ANGLE_VELOCITY_UNITS);
                
                lpun.setCurrentString(prim.getAngleUnits());
                lvun.setCurrentString(prim.getAngleVeloUnits());
                
                fICTable.setCellData(lrow, COL_PUN, lpun);
                fICTable.setCellData(lrow, COL_VUN, lvun);    
            }
            else {
                // Any other primitive still gets unit cells, with an empty selection, but the row
                // is forced read-only and shows n/a even when the block is connected.
                lpun =
                    new DynamicEnumWithState(UnitsChoice.LENGTH_UNITS);
                lvun =
                    new DynamicEnumWithState(UnitsChoice.VELOCITY_UNITS);
                
                lpun.setCurrentString("");
                lvun.setCurrentString("");
                    
                fICTable.setCellData(lrow, COL_PUN, lpun);
                fICTable.setCellData(lrow, COL_VUN, lvun);    
                blckConnected = false;
                isMotion      = false;
            } 

            // Style
            Style lSt;
            // Both branches use the same base style and differ only in editability and colours;
            // for example, a connected block shows its revolute rows editable but its other rows
            // read-only.
            if (blckConnected) {
                lSt =
                    new Style(1030);
                lSt.setEditable(true);
                lSt.setBackground(Decorations.getColor(13));
                lSt.setForeground(Decorations.getColor(14));
                fICTable.setRowStyle(lrow, lSt);
            }
            else {
                lSt =
                    new Style(1030);
                lSt.setEditable(false);
                lSt.setBackground(Decorations.getColor(1));
                lSt.setForeground(Decorations.getColor(15));
                fICTable.setRowStyle(lrow, lSt);
                    
            }                        

            // Check box
            fICTable.setCellData(lrow, COL_CHK, new Boolean(prim.isSet()));   

            if (isMotion) {
                fICTable.setCellData(lrow, COL_POS , prim.getPositionValue());
                fICTable.setCellData(lrow, COL_VEL , prim.getVelocityValue());
            }
            else {
                fICTable.setCellData(lrow, COL_POS , UNAVAIL);
                fICTable.setCellData(lrow, COL_VEL , UNAVAIL);                    
            }
            return true;
        }
        else {
            return false;
        }        
    }

    /**
     *  Closes the dialog without caring about any changes the user made
     */
    public void cancel() {}


    /**
     *  This method is ignored for protoprims (InitialCondition)
     *
     *@param  tname  table name string
     */
    public void setLock(String tname) {}

    /**
     * Apply
     *
     *@return    boolean
     */
    public boolean apply() {

        // With no block, nothing is written. Any exception while reading rows or pushing is
        // printed, and apply returns false. pushPrimitives runs only if every row was read
        // without error.
        if (blk != null) {
            try {
                for(int i = 0; i< blk.getNumPrimitives(); i++) {
                    getTableRow(blk.getPrimitive(i));
                }
                blk.pushPrimitives();
                return true;
            } 
            catch (Exception e) {
                System.out.println("DEBUG: Apply Exception:\n" + e.toString());
                return false;
            }
        }
        return true;
    }

    /**
     * Mirrors updateTableRow in reverse: for a visible prismatic or revolute primitive it copies
     * units, the Enable flag and the two values from its row back into the primitive and returns
     * true. The casts expect unit cells, a Boolean and Strings; any other cell type throws, which
     * apply catches and reports as false.
     */
    private boolean getTableRow(PrimitiveState prim) {
        
        boolean isMotion = true;
        int     lrow     = prim.getLocation();
        
        if (prim.isVisible()) {
            
            // Units
            if (blk.isPrismatic(prim.getName())) {
                prim.setPosUnits(((DynamicEnumWithState) fICTable.getCellData(lrow, COL_PUN)).getCurrentString());
                prim.setVeloUnits(((DynamicEnumWithState) fICTable.getCellData(lrow, COL_VUN)).getCurrentString());
            }
            else if (blk.isRevolute(prim.getName())) {
                prim.setAngleUnits(((DynamicEnumWithState) fICTable.getCellData(lrow, COL_PUN)).getCurrentString());
                prim.setAngleVeloUnits(((DynamicEnumWithState) fICTable.getCellData(lrow, COL_VUN)).getCurrentString());
            }
            else {
                // Rows showing n/a write nothing back, so their units and values stay as they
                // were.
                isMotion = false;
            }
            
            if (isMotion) {
                // Checkbox
                if (blk.isBlockConnected())
                    prim.setActive(((Boolean) fICTable.getCellData(lrow, COL_CHK)).booleanValue());
    
                // Values
                prim.setPositionValue((String) fICTable.getCellData(lrow, COL_POS));
                prim.setVelocityValue((String) fICTable.getCellData(lrow, COL_VEL));
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }
    
    /**
     * Value changed
     *
     * @param e ValueEvent
     */
    public void valueChanged(ValueEvent e) {
        // The edited row's primitive is identified by the name in its Primitive column, which
        // updateTableRow wrote there.
        int      lrow     = e.getRow();
        int      lcol     = e.getColumn();
        boolean  isMotion = false;
        String   lnewPrim = (String) fICTable.getCellData(lrow, COL_PRM);
        
        // Only events of type 0 on prismatic or revolute rows are handled; edits to n/a rows never
        // tick Enable.
        if (e.getEventType() == 0 &&
             (blk.isRevolute(lnewPrim) | blk.isPrismatic(lnewPrim))) {
            
            boolean posChg = (lcol == COL_POS);
            boolean velChg = (lcol == COL_VEL);

            // Compares the string forms of the new and previous cell values, so retyping 1.5 over
            // 1.5 leaves the box alone while changing 1.5 to 2 ticks it.
            if((posChg | velChg) && !(fICTable.getCellData(lrow,lcol).toString().equals(e.getPreviousValue().toString()))) 
                isMotion = true;

            // Always dirty values that have been changed (and are *valid* motion pairs)
            if (isMotion) 
                fICTable.setCellData(lrow, COL_CHK, new Boolean(true));            
        }
    }
    
    // Cached class object for the WrappingText cell type
    static Class wrappingTextClass;
    /**
     * Resolves a class by name for the cached wrappingTextClass used in updatePanelContents; a
     * missing class is rethrown as NoClassDefFoundError with the same message.
     */
    static Class loadClass(String name) {
	try {
	    Class mm;
		mm = Class.forName(name);
	    return mm;
	}
	catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
    }

} // End InitialConditionPanel
