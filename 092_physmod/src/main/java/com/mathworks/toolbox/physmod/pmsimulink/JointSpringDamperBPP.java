/*
 * Builds the joint spring-damper parameter table in the block dialog and writes the user's edits
 * back into the block. makeContentPanel creates the group box and calls updatePanelContents, which
 * rebuilds an eight-column table sized by the block's displayed-primitive count and fills rows
 * from the block's states through updateTableRow, using each state's location as its row. apply
 * runs every state through getTableRow, which reads units, the Enable flag and the spring, damper
 * and offset text back, and then pushes all states into the block. valueChanged ticks Enable when
 * a numeric cell of a revolute or prismatic row gets new text.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.table.DynamicEnumWithState;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.ValueEvent;
import com.mathworks.mwt.table.ValueListener;
import com.mathworks.toolbox.physmod.pmdialog.BlockParamPanel;
import com.mathworks.toolbox.physmod.pmdialog.UnitsChoice;
import com.mathworks.toolbox.physmod.pmutil.WrappingText;
import com.mathworks.toolbox.physmod.pmutil.WrappingTextCell;

import java.awt.Component;
import java.awt.GridBagLayout;

/**
 * Back Panel Painter for the joint spring & damper block.
 *
 */
public class JointSpringDamperBPP extends BlockParamPanel implements ValueListener
{
    // Debug flag
    private final static boolean debug = false;

    // Constants Definition ================================================
    // Column IDs
    private final int COL_CHK = 0,
        COL_PRM = 1,
        COL_SPR = 2,
        COL_DMP = 3,
        COL_OFF = 4,
        COL_PUN = 5,
        COL_VUN = 6,
        COL_FUN = 7,
        COL_COUNT = 8;

    /**
     * Starting widths for the columns, each paired with the COL_ constant of the same suffix in
     * updatePanelContents.
     */
    private final int WDT_CHK = 60,
        WDT_PRM = 75,
        WDT_SPR = 100,
        WDT_DMP = 100,
        WDT_OFF = 100,
        WDT_PUN = 70,
        WDT_VUN = 70,
        WDT_FUN = 70;

    private final String LBL_CHK = "Enable";
    private final String LBL_PRM = "Primitive";
    /**
     * The newlines split each header over several lines once it is wrapped in a WrappingText cell.
     */
    private final String LBL_SPR = "Spring\nConstant\nk";
    private final String LBL_DMP = "Damper\nConstant\nb";
    private final String LBL_OFF = "Spring\nOffset\nx0";
    private final String LBL_PUN = "Position\nUnits";
    private final String LBL_VUN = "Velocity\nUnits";
    private final String LBL_FUN = "Force/\nTorque\nUnits";
    private final String TITLE_PANEL = "Actuation";
    private static final String GBOX_KEY = "JFE.Gbox";
    /**
     * Shown in the spring, damper and offset cells of rows that are neither prismatic nor
     * revolute; getTableRow never reads those cells, so this text never reaches a state.
     */
    private static final String UNAVAIL = "n/a";

    // Put a MWListbox in a panel.
    private MWListbox fJFETable = null;
    /**
     * Created in makeContentPanel; updatePanelContents adds the table to it on its first call, so
     * the group box must exist before then.
     */
    private MWGroupbox fBackPanel = null;


    /**
     * The same object handed to the superclass, cast so that counts, states, the connected flag
     * and the name tests can be reached; any other BlockDialogData fails the cast.
     */
    private JointSpringDamper blk; // Reference to Actuation Block


    /**
     * Constructor
     *
     */
    public JointSpringDamperBPP(BlockDialogData obj){
        super(obj);
        blk = (JointSpringDamper) obj;
        initialize();
    }

    /**
     * Constructs the content panel for our parameter "box".
     *
     * @return The content pane to be added in the dialog
     */
    public Component makeContentPanel() {

        fBackPanel = new MWGroupbox(TITLE_PANEL);
        GridBagLayout backPanelLayout = new GridBagLayout();
        fBackPanel.setLayout(backPanelLayout);

        // Fills the new group box with the table, using the block's current states.
        updatePanelContents();

        return fBackPanel;
    }

    /**
     * Update dialog box Contents
     */
    public void updatePanelContents(){
        // Create the table, or clear the existing one:
        if(fJFETable == null){
            // First call only: create the table and attach it to the group box.
            fJFETable = new MWListbox();
            fBackPanel.add(fJFETable);
        } else {
            // Later calls reuse the attached table and drop its old rows, so the panel never holds
            // a second table.
            fJFETable.removeAllItems();
        }
        // COL_COUNT gives the table eight columns, COL_CHK through COL_FUN.
        fJFETable.getData().setWidth(COL_COUNT);

        Style noEditHeader = new Style(-1);
        noEditHeader.setHAlignment(0);

        // Setup table
        fJFETable.setTableStyle(noEditHeader);
        fJFETable.setTableBackground(Decorations.getColor(1));
        int defaultHeight = fJFETable.getRowOptions().getDefaultHeight();

        fJFETable.getRowOptions().setHeaderVisible(false);
        fJFETable.getRowOptions().setDefaultHeight(defaultHeight);
        fJFETable.getRowOptions().setResizable(true);
        fJFETable.getRowOptions().setMovable(true);

        fJFETable.getColumnOptions().setHeaderVisible(true);
        fJFETable.getColumnOptions().setResizable(true);

        fJFETable.setAutoExpandColumn(COL_PRM);
        fJFETable.setAutoExpandColumn(COL_DMP);
        fJFETable.setAutoExpandColumn(COL_SPR);

        // Set headers
        fJFETable.setColumnHeaderData(COL_CHK, new WrappingText( LBL_CHK ));
        fJFETable.setColumnHeaderData(COL_PRM, new WrappingText( LBL_PRM ));
        fJFETable.setColumnHeaderData(COL_SPR, new WrappingText( LBL_SPR ));
        fJFETable.setColumnHeaderData(COL_DMP, new WrappingText( LBL_DMP ));
        fJFETable.setColumnHeaderData(COL_OFF, new WrappingText( LBL_OFF ));
        fJFETable.setColumnHeaderData(COL_PUN, new WrappingText( LBL_PUN ));
        fJFETable.setColumnHeaderData(COL_VUN, new WrappingText( LBL_VUN ));
        fJFETable.setColumnHeaderData(COL_FUN, new WrappingText( LBL_FUN ));

        // Set column widths
        fJFETable.setColumnWidth(COL_CHK, WDT_CHK);
        fJFETable.setColumnWidth(COL_PRM, WDT_PRM);
        fJFETable.setColumnWidth(COL_SPR, WDT_SPR);
        fJFETable.setColumnWidth(COL_DMP, WDT_DMP);
        fJFETable.setColumnWidth(COL_OFF, WDT_OFF);
        fJFETable.setColumnWidth(COL_PUN, WDT_PUN);
        fJFETable.setColumnWidth(COL_VUN, WDT_VUN);
        fJFETable.setColumnWidth(COL_FUN, WDT_FUN);

        // Set default height to three times OS default
        fJFETable.setRowHeight(-1, 3*fJFETable.getRowOptions().getDefaultHeight());

        // Styles for the numeric columns and for the check box and name columns
        Style rightStyle = new Style(256);
        rightStyle.setHAlignment(0);

        fJFETable.setColumnStyle(COL_SPR, rightStyle);
        fJFETable.setColumnStyle(COL_DMP, rightStyle);
        fJFETable.setColumnStyle(COL_OFF, rightStyle);

        Style centeredStyle = new Style(256);
        centeredStyle.setHAlignment(1);

        fJFETable.setColumnStyle(COL_CHK, centeredStyle);
        fJFETable.setColumnStyle(COL_PRM, centeredStyle);

        // Register a wrapping text cell
        fJFETable.registerCellType(WrappingText.class, new WrappingTextCell(fJFETable));

        // Add a row for each joint primitive
        fJFETable.getData().addRows(1, blk.getNumDisplayedPrimitives());

        // Go through each primitive and update table row
        for(int i = 0; i < blk.getNumPrimitives(); ++i)
            updateTableRow(blk.getJFEPrimitive(i));

        // Preferred size follows the displayed-primitive count and the eight columns.
        fJFETable.setPreferredTableSize(blk.getNumDisplayedPrimitives(), 8);

        // Selection and navigation options
        fJFETable.getSelectionOptions().setSelectBy(0);
        fJFETable.getSelectionOptions().setNavigationMode(0);

        // Listen for value changes in the tables.
        fJFETable.addValueListener(this);
    } // updatePanelContents

    /**
     * Update table row from data object.
     */
    private boolean updateTableRow(JointSpringDamperState prim)
    {
        // positionEnabled picks real values or n/a for the numeric cells; configVisible starts
        // from the connection state and is forced false for other primitive types, making their
        // rows read-only.
        boolean positionEnabled = false;
        boolean configVisible = blk.isBlockConnected();
        // The location comes from JointSpringDamper.checkPrimitiveNames: the index of the joint
        // primitive with a matching name when connected, else the state's own index.
        int rowNumber = prim.getLocation();

        // States with no matching joint primitive leave the table alone and return false.
        if(prim.isVisible()){
            fJFETable.setCellData(rowNumber, COL_PRM, prim.getName());

            // Only the first character of the name decides: "P1" gets length, velocity and force
            // unit lists, "R1" gets angle and torque lists, and "S1" falls to the last branch. An
            // empty name would throw from charAt.
            if (blk.isPrismatic(prim.getName())){

                DynamicEnumWithState deStatePUN = new DynamicEnumWithState(UnitsChoice.LENGTH_UNITS);
                DynamicEnumWithState deStateVUN = new DynamicEnumWithState(UnitsChoice.VELOCITY_UNITS);
                DynamicEnumWithState deStateFUN = new DynamicEnumWithState(UnitsChoice.FORCE_UNITS);

				deStatePUN.setCurrentString(prim.getPositionUnits());
				deStateVUN.setCurrentString(prim.getVelocityUnits());
				deStateFUN.setCurrentString(prim.getForceUnits());

                fJFETable.setCellData(rowNumber, COL_PUN, deStatePUN);
                fJFETable.setCellData(rowNumber, COL_VUN, deStateVUN);
                fJFETable.setCellData(rowNumber, COL_FUN, deStateFUN);

                positionEnabled = true;
            } else if (blk.isRevolute(prim.getName())){

                DynamicEnumWithState deStatePUN = new DynamicEnumWithState(UnitsChoice.ANGLE_LENGTH_UNITS);
                DynamicEnumWithState deStateVUN = new DynamicEnumWithState(UnitsChoice.ANGLE_VELOCITY_UNITS);
                DynamicEnumWithState deStateFUN = new DynamicEnumWithState(UnitsChoice.TORQUE_UNITS);

                deStatePUN.setCurrentString(prim.getAngleUnits());
                deStateVUN.setCurrentString(prim.getAngleVelocityUnits());
                deStateFUN.setCurrentString(prim.getTorqueUnits());

                fJFETable.setCellData(rowNumber, COL_PUN, deStatePUN);
                fJFETable.setCellData(rowNumber, COL_VUN, deStateVUN);
                fJFETable.setCellData(rowNumber, COL_FUN, deStateFUN);

                positionEnabled = true;

            } else {

                DynamicEnumWithState deStatePUN = new DynamicEnumWithState(UnitsChoice.LENGTH_UNITS);
                DynamicEnumWithState deStateVUN = new DynamicEnumWithState(UnitsChoice.VELOCITY_UNITS);
                DynamicEnumWithState deStateFUN = new DynamicEnumWithState(UnitsChoice.FORCE_UNITS);
				// Empty current strings leave the unit cells with no selection for these rows.
				deStatePUN.setCurrentString("");
				deStateVUN.setCurrentString("");
				deStateFUN.setCurrentString("");
				fJFETable.setCellData(rowNumber, COL_PUN, deStatePUN);
				fJFETable.setCellData(rowNumber, COL_VUN, deStateVUN);
				fJFETable.setCellData(rowNumber, COL_FUN, deStateFUN);

                configVisible = false;
                positionEnabled = false;
            }

            // Row style: editable when connected to a joint, read-only otherwise
            if(configVisible){
                // set edit color
                Style tempStyle = new Style(1030);
                tempStyle.setEditable(true);
                tempStyle.setBackground(Decorations.getColor(13));
                tempStyle.setForeground(Decorations.getColor(14));
                fJFETable.setRowStyle(rowNumber, tempStyle);
            } else {
                // set read-only
                Style tempStyle = new Style(1030);
                tempStyle.setEditable(false);
                tempStyle.setBackground(Decorations.getColor(1));
                tempStyle.setForeground(Decorations.getColor(15));
                fJFETable.setRowStyle(rowNumber, tempStyle);
            }

            // The Enable check box mirrors the state's isSet value.
            fJFETable.setCellData(rowNumber, COL_CHK, new Boolean(prim.isSet()));

            if(positionEnabled){
                fJFETable.setCellData(rowNumber, COL_SPR, prim.getSpring_kValue());
                fJFETable.setCellData(rowNumber, COL_DMP, prim.getDamper_bValue());
                fJFETable.setCellData(rowNumber, COL_OFF, prim.getOffset_x0Value());
            } else {
                fJFETable.setCellData(rowNumber, COL_SPR, UNAVAIL);
                fJFETable.setCellData(rowNumber, COL_DMP, UNAVAIL);
                fJFETable.setCellData(rowNumber, COL_OFF, UNAVAIL);
            }

            return true;
        }

        return false;

    } // updateTableRow


    /**
     * Cancel button implementation.
     */
    public void cancel(){
    } // cancel()

    /**
     * Has no effect in this panel.
     */
    public void setLock(String lock)
    {}

    /**
     * Apply button implementation.
     *
     * @return false if reading the table or pushing throws.
     */
    public boolean apply(){
        // Returns false when reading the table throws. The exception is printed, nothing is
        // pushed, and states read before the failure keep their new values in memory.
        if (blk != null){

            // Any exception while reading rows or pushing lands in the catch below.
            try{
                // Go through each primitive and update table row
                for(int rowNum = 0; rowNum < blk.getNumPrimitives(); ++rowNum)
                    getTableRow(blk.getJFEPrimitive(rowNum));

                // Runs only after every row has been read, so the block receives all new states in
                // one write.
                blk.pushJFEPrimitives();
            } catch (Exception e){
                /* Print the exception instead of propagating it */
                System.out.println(new StringBuffer().append("DEBUG: Apply Exception:\n").append(e.toString()).toString());
                // The dialog is told the apply failed.
                return false;
            }
        }

        return true;
    } // apply()


    /**
     * Get the row from the table into the spring-damper state.
     */
    private boolean getTableRow(JointSpringDamperState state)
    {
        boolean success = false;

        // Uses the same location as updateTableRow, so each state reads back the row it was drawn
        // into.
        int location = state.getLocation();

        if(state.isVisible())
        {
            // Units are read only for prismatic and revolute rows; other rows keep their stored
            // units.
            if(blk.isPrismatic(state.getName())){
                state.setPositionUnits(((DynamicEnumWithState) (fJFETable.getCellData(location, COL_PUN))).getCurrentString());
                state.setVelocityUnits(((DynamicEnumWithState) (fJFETable.getCellData(location, COL_VUN))).getCurrentString());
                state.setForceUnits(((DynamicEnumWithState) (fJFETable.getCellData(location, COL_FUN))).getCurrentString());
            } else if(blk.isRevolute(state.getName())){
                state.setAngleUnits(((DynamicEnumWithState) (fJFETable.getCellData(location, COL_PUN))).getCurrentString());
                state.setAngleVelocityUnits(((DynamicEnumWithState) (fJFETable.getCellData(location, COL_VUN))).getCurrentString());
                state.setTorqueUnits(((DynamicEnumWithState) (fJFETable.getCellData(location, COL_FUN))).getCurrentString());
            }

            // The Enable flag is read only when connected; otherwise the rows are read-only and
            // the stored flag is kept.
            if(blk.isBlockConnected()){
                state.setActive((Boolean)fJFETable.getCellData(location, COL_CHK));
            }

            // Read only for prismatic and revolute rows; other rows show n/a in these cells.
            if(blk.isPrismatic(state.getName()) || blk.isRevolute(state.getName())){
                // The casts assume the cells still hold text; anything else throws, and apply
                // returns false.
                state.setSpring_kValue((String) fJFETable.getCellData(location, COL_SPR));
                state.setDamper_bValue((String) fJFETable.getCellData(location, COL_DMP));
                state.setOffset_x0Value((String) fJFETable.getCellData(location, COL_OFF));
            }

            success = true;
        }

        return success;

    } // getTableRow


    /**
     * Handle value changed events.
     */
    public void valueChanged(ValueEvent event)
    {

        int row = event.getRow();
        int column = event.getColumn();

        boolean valueChanged = false;
        // The primitive name in COL_PRM decides, by its first character, whether the row takes
        // spring, damper and offset values.
        String type = (String) fJFETable.getCellData(row, COL_PRM);

        // Only events of type 0 are handled; others leave the table unchanged.
        if(event.getEventType() == 0)
        {
            if (blk.isRevolute(type) | blk.isPrismatic(type))
            {
                // Only the spring, damper and offset columns count as an edit; a change to a units
                // cell does not tick Enable.
                valueChanged = (column == COL_DMP) | (column == COL_SPR) | (column == COL_OFF);

                //Filter out changed without data change
                if((valueChanged) && (!fJFETable.getCellData(row,column).toString().equals(event.getPreviousValue().toString()))) {
                    // Comparing text drops edits that leave the value as it was: "10" re-entered
                    // as "10" changes nothing, while "10" changed to "20" sets valueChanged.
                    valueChanged = true;
                } else {
                    valueChanged = false;
                }
            }

            if (valueChanged){
                // A ticked Enable cell is read into setActive by getTableRow on apply when the
                // block is connected.
                fJFETable.setCellData(row, COL_CHK, new Boolean(true));
            }
        }
    } // valueChanged()
}
