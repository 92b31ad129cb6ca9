/*
 * Builds the parameter dialog for a joint block and writes the edits back to it. makeContentPanel
 * reads the block's subclass, frames, neighbours and primitives. It then builds a connection group
 * box and a tabbed primitive table over a JointData master model, and registers this object as the
 * listener for table edits, selections, tab switches and button presses. For custom joints, the
 * add, delete, up and down buttons change rows of the master data, and selection events turn those
 * buttons on and off. apply copies the primitives, their reference frames, the port count and the
 * cut state into the block and pushes the data. makeContentPanel must run before the listener
 * methods or apply, because they use the fields it sets.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWComboSpinnerInt;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTabPanel;
import com.mathworks.mwt.MWTable;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.ValueEvent;
import com.mathworks.mwt.table.ValueListener;
import com.mathworks.toolbox.physmod.PMData;
import com.mathworks.toolbox.physmod.pmdialog.BlockParamPanel;
import com.mathworks.toolbox.physmod.pmutil.WrappingText;
import com.mathworks.toolbox.physmod.pmutil.WrappingTextCell;
import com.mathworks.toolbox.physmod.pmwt.CustomCellText;
import com.mathworks.toolbox.physmod.pmwt.TableDataSubset;
import com.mathworks.widgets.StyledTextLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

/** 
* JointBlockBPP:
*
* This class looks after the layout of the parameter dialog.  The data 
* and methods to interact with the dialog are contained in superclass.
*/
public class JointBlockBPP extends BlockParamPanel implements ValueListener,
                                                             ItemListener,
                                                             ActionListener {
	private static final String fImagePath = "/com/mathworks/toolbox/physmod/pmsimulink/resources/RevoluteAssy.gif";
	                                             
	private static final String kAddDeleteText ="Joint.Label.SAPorts";
	private static final String kUnknowmBlockText = " ";
	private static final String kUnknowmBlockName = "(Not Connected)";       // name of unknown frame

	/**
	 * Resource keys passed to PMData.getLabel for the cut checkbox label and its explanation text;
	 * the checkbox key also becomes the checkbox's component name.
	 */
	private static final String CUT_JOINT_KEY = "Joint.Check.Cut";
	private static final String CUT_EXPLAINED_KEY = "Joint.Text.Cut";

	private static final String ASSY_BOX_KEY = "Joint.Gbox.Assembly";
	/**
	 * PRIM_BOX_KEY titles the primitive group box, and the two tab keys title the position and
	 * advanced tabs.
	 */
	private static final String PRIM_BOX_KEY = "Joint.Gbox.Primitives";
	private static final String POS_TAB_KEY = "Joint.Tab.Pos";
	private static final String ADV_TAB_KEY = "Joint.Tab.Advanced";

	/**
	 * Joins a frame string to a neighbour's relative block name in the connection labels, so frame
	 * X next to block B shows as "X@B".
	 */
	private static final String FRAME_BODY_SEP = "@";               // seperator among parse frame info
                                                                    //adjacent body name
	private static final String kLabel_NameCol = "Col.Prim.Name";
	/**
	 * Resource keys for column headers; makeContentPanel picks one of the general, revolute,
	 * prismatic or spherical axis keys depending on the joint variant and its primitive types.
	 */
	private static final String kLabel_PrimitiveCol = "Col.Prim.Prim";
	private static final String kLabel_NAPCol = "Col.Prim.Name-Prim";
	private static final String kLabel_AxisCol = "Col.Prim.Axis.General";
	private static final String kLabel_AxisColRev = "Col.Prim.Axis.Revolute";
	private static final String kLabel_AxisColPris = "Col.Prim.Axis.Prismatic";
	private static final String kLabel_AxisColSphere = "Col.Prim.Axis.Spherical";
	private static final String kLabel_CoordsCol = "Col.Prim.Frame.Ref";
	private static final String kLabel_OffsetCol = "Col.Prim.Offset";
	private static final String kLabel_VelocityCol = "Col.Prim.Velo";
	private static final String kLabel_UnitsCol = "Col.Prim.Units";

	/**
	 * These strings serve as both the action commands and the component names of the four
	 * custom-joint buttons; actionPerformed dispatches on them, so each must stay distinct.
	 */
	private static final String ADD_PRIM_KEY = "Btn.Add.Primitive";
	private static final String DEL_PRIM_KEY = "Btn.Del.Primitive";
	private static final String UP_PRIM_KEY = "Btn.Up.Primitive";
	private static final String DOWN_PRIM_KEY = "Btn.Down.Primitive";

	private static final int PRIMITIVE_TYPE_COL = 0;
	/**
	 * valueChanged restyles table columns PRIMITIVE_NAME_COL and PRIMITIVE_NAME_COL + 1, that is
	 * columns 1 and 2, which in a custom table are the axis and reference columns.
	 */
	private static final int PRIMITIVE_NAME_COL = 1;

	private MWTabPanel fTabPanel        = null;
	/**
	 * Shows fMasterTableData through a column subset; actionPerformed and itemStateChanged use its
	 * selected row index directly as a row of the master data.
	 */
	private MWTable    fPosTable        = null;
	/**
	 * Built from the block's primitives in makeContentPanel, edited through the table and buttons,
	 * and read back in apply.
	 */
	private JointData  fMasterTableData = null;

	/**
	 * The four buttons exist only for custom joints and stay null otherwise, which is why the
	 * listener methods test them before use.
	 */
	private MWButton fAddPrimButton = null;
	private MWButton fDelPrimButton = null;
	private MWButton fUpPrimButton  = null;
	private MWButton fDownPrimButton = null;

	/**
	 * Created for every variant, even when the advanced tab is not shown, because apply always
	 * reads its state.
	 */
	private MWCheckbox fCutCheck = null;
	/**
	 * Exists only for joints that are neither disassembled nor massless; when it is null, apply
	 * writes fNumPorts back unchanged.
	 */
	private MWComboSpinnerInt fNumberSAPorts = null;
	/**
	 * Port count parsed from the NumSAPorts property, or 0 when parsing fails.
	 */
	private int fNumPorts = 0 ;

	/**
	 * Builds the panel without block data and without calling initialize, unlike the constructor
	 * below.
	 */
	public JointBlockBPP() {
		super();
	} 

	/**
	 * Constructor
	 */
	public JointBlockBPP ( BlockDialogData data ) {
		super( data );
		// Runs only after super(data) has received the block data.
		initialize();
	}	

	/**
	 * Handles the four custom-joint buttons by action command, changing fMasterTableData and
	 * moving the table selection to follow the affected row; non-custom data ignores every
	 * command.
	 */
	public void actionPerformed(ActionEvent e) {
		String label = e.getActionCommand();

		if ( fMasterTableData.isCustom() ) {

			// Is -1 when no row is selected.
			int row = fPosTable.getFirstSelectedRow();
			if (ADD_PRIM_KEY.equals(label)) {
				// With no selection, the anchor is the last row. For example, height 4 gives row
				// 3, and after the insert the selection moves to row + 1 = 4.
				if (row < 0)
				    row = fMasterTableData.getHeight() - 1;
				fMasterTableData.addRows( row, 1 );
				// Add stays enabled only while roomForMore reports space for another row.
				fAddPrimButton.setEnabled( fMasterTableData.roomForMore() ); 
				// The rectangle spans every column of one row, so the whole row is selected.
				fPosTable.select( new Rectangle( 0, row + 1, fPosTable.getTableSize().width, 1 ) );
			} else if (DEL_PRIM_KEY.equals(label)) {
				// Delete needs a selected row, and the selection is then clamped to the new last
				// row. For example, deleting row 4 of 5 leaves height 4 and selects min(4, 3) = 3.
				if (row >= 0) {
					fMasterTableData.removeRows( row, 1 );
					row = Math.min( row, fMasterTableData.getHeight() - 1 );
					fPosTable.select( new Rectangle ( 0, row, fPosTable.getTableSize().width, 1 ) );
				}
				// Add is re-enabled after a delete command, whether or not a row was removed.
				fAddPrimButton.setEnabled( true );
			}
			else if (UP_PRIM_KEY.equals(label)) {
				// Up and Down do not recheck the row index here; they rely on itemStateChanged
				// having enabled them only when row - 1 or row + 1 exists.
				fMasterTableData.switchRows( row, row - 1 ); 
				fPosTable.select( new Rectangle ( 0, row - 1, fPosTable.getTableSize().width, 1 ) );
			}
			else if (DOWN_PRIM_KEY.equals(label)) {
				fMasterTableData.switchRows( row, row + 1 ); 
				fPosTable.select( new Rectangle ( 0, row + 1, fPosTable.getTableSize().width, 1 ) );
			}
			fPosTable.requestFocus();
		}
	}
	

	/*
	 * return the master data.
	 */
	public JointData getMasterTableData() {
		return fMasterTableData;
	}
	/*
	 * returning widget
	 */
	public MWCheckbox getCutCheck() {
		// Set by makeContentPanel for every joint variant.
		return fCutCheck;
	}


	/*
	 * returning widget
	 */
	public MWComboSpinnerInt getNumberSAPorts() {
		// Null unless the joint is neither disassembled nor massless.
		return fNumberSAPorts;
	}
	
	/**
	 * Keeps the delete, up and down buttons in step with the table selection. A selected row
	 * enables them by row count and position; clearing the selection or switching tabs clears the
	 * table selection and disables all three.
	 */
	public void itemStateChanged(ItemEvent e) {

		if (e.getSource() != null) {
			if (e.getSource() instanceof MWTable) {

				int row = ((MWTable)e.getSource()).getFirstSelectedRow();
				if ( row >= 0 ) {     // selected a row/cell
					// Delete is enabled only when the master data has more than one row.
					if ( fDelPrimButton != null )
						fDelPrimButton.setEnabled( fMasterTableData.getHeight() > 1 );

					if ( fUpPrimButton != null ) { // either the up or down button exists
						int rows = fMasterTableData.getHeight();
						// With 3 rows, row 0 enables only Down, row 2 only Up, and row 1 both.
						fUpPrimButton.setEnabled( rows > 1 && row > 0 );
						fDownPrimButton.setEnabled( rows > 1 && row < rows - 1 );
					}		

				} else {              // deselected
					if ( fDelPrimButton != null ) 
						fDelPrimButton.setEnabled(false);
					fPosTable.deselectAll();
					if ( fUpPrimButton != null ) {
						fUpPrimButton.setEnabled(false);
						fDownPrimButton.setEnabled(false);
					}		
				}
			} else if (e.getSource() instanceof MWTabPanel) {
				// Switching tabs drops the table selection, so no button can act on a row that was
				// selected before the switch.
				if ( fDelPrimButton != null ) 
					fDelPrimButton.setEnabled(false);
				fPosTable.deselectAll();
				if ( fUpPrimButton != null ) {
					fUpPrimButton.setEnabled(false);
					fDownPrimButton.setEnabled(false);
				}
			}
		}
	}


	/**
	 * This function makes and returns the main content panel.
	 */
	public Component makeContentPanel() {
		// The same primitive array later seeds JointData, sizes the table of a non-custom joint
		// and decides which rows get locked axis and reference cells.
		JointPrimitive[] primitives = ((JointBlock)getSimulinkBlock()).getPrimitives();
		boolean cut,            // whether this a "cut" joint or not
		        custom,         // is this a custom joint?
			    disassembled,   // is this block a disassembled block?
				disPrismatic,   // is this block a disassembled prismatic
				disRevolute,    //            "                revolute
				disCylindrical, //            "                cylindrical
				disSpherical,   //            "                spherical
				massless;       // is this block a massless connector?

        String strCutJoint = getBlockPropertyValueAsString("CutJoint");
        // Every variant flag below is a string comparison against SubClassName, so an unknown or
        // missing value leaves all flags false and gives the standard layout.
        String subClassName = getBlockPropertyValueAsString("SubClassName");
		custom = "custom_joint".equals( subClassName );
		disPrismatic = "disassembled_prismatic_joint".equals( subClassName );
		disRevolute = "disassembled_revolute_joint".equals( subClassName );
		disCylindrical = "disassembled_cylindrical_joint".equals( subClassName );
		disSpherical = "disassembled_spherical_joint".equals( subClassName );
		// Any of the four specific disassembled subclasses also counts as disassembled.
		disassembled = "disassembled_joint".equals( subClassName ) || disPrismatic || disRevolute || disCylindrical || disSpherical;
		massless = "massless_connector".equals( subClassName );

		/*
		* Create a new panel to hold the main groupboxes.
		*/
		MWPanel joint_panel = new MWPanel();

		/*
		* Set the names and labels of the main groupboxes.
		*
		*/
		MWGroupbox gbX_primitive = new MWGroupbox ( PMData.getLabel(PRIM_BOX_KEY) );
		MWGroupbox gbX_assembly = new MWGroupbox ( "Connection parameters" );

		String val = getBlockPropertyValueAsString( "NumSAPorts" );      // using an other groupbox
                                                                         //numSAP value
		try {
			// A missing or non-numeric NumSAPorts falls back to 0; Integer.valueOf(null) throws
			// NumberFormatException, which is caught below.
			fNumPorts = (Integer.valueOf(val)).intValue();
		} catch (Exception e) {
			fNumPorts = 0 ;
		}

		JointBlock jBlk = (JointBlock)getSimulinkBlock();               // find primitives and frames
		// Neighbour block names are shown relative to this block's name.
		String blockName = jBlk.getName();
                                                                        //of parent block
		BlockDialogData[] parentBlocks = jBlk.getNeighbors();

		MWLabel base_frame_info = null;                      // labels to store base and follower
		MWLabel following_frame_info = null;                 //                     frame/block names 
		// Index 0 is the base frame and index 1 the follower; every branch below reads both.
		String[] parsedFrame = jBlk.getFrames();

		// With two neighbours, the first goes with the base frame and the second with the
		// follower.
		if ( parentBlocks.length == 2 ) {                               // we have two well defined blks
			base_frame_info = new MWLabel( parsedFrame[0] + FRAME_BODY_SEP + parentBlocks[0].getNameRelativeTo(blockName) );
			following_frame_info = new MWLabel( parsedFrame[1] + FRAME_BODY_SEP + parentBlocks[1].getNameRelativeTo(blockName) );
		} else if ( parentBlocks.length == 1 ) {                        // at least one non signal process blk
			// With one neighbour, a base frame text beginning with "<" means the base has no
			// block, so the single neighbour is paired with the follower.
			if ( parsedFrame[0].startsWith("<") ) { // base frame connected only to signal ports
				base_frame_info = new MWLabel( parsedFrame[0] );
				following_frame_info = new MWLabel( parsedFrame[1] + FRAME_BODY_SEP + parentBlocks[0].getNameRelativeTo(blockName) );
			} else {                                // follower connected to a sp block only
				base_frame_info = new MWLabel( parsedFrame[0] + FRAME_BODY_SEP + parentBlocks[0].getNameRelativeTo(blockName) );
				following_frame_info = new MWLabel( parsedFrame[1] );
			}
		} else {                                                       // no neighbors
			base_frame_info = new MWLabel( parsedFrame[0] );
			following_frame_info = new MWLabel( parsedFrame[1] );
		}

		/*
		* Add widgets to the Groupboxes
		*
		*/
		GridLayout gbox_layout = new GridLayout (2, 2);     // one more option, depending upon the value of disassembled and massless
		gbX_assembly.setLayout( gbox_layout );              // currents base and follower are always the same
		gbX_assembly.add( new MWLabel("Current base: ") );
		gbX_assembly.add( base_frame_info );

		// Pins this label's minimum and preferred width to 220 with zero height; GridLayout sizes
		// all cells alike, so this widens every column of the group box.
		gbX_assembly.add( new MWLabel("Current follower: ") {  // my own for controlled minimum size of label
			public Dimension getMinimumSize() {
				return new Dimension(220, 0);
			}
			public Dimension getPreferredSize() {
				return getMinimumSize();
			}
		});

		gbX_assembly.add( following_frame_info );

		if ( disassembled || massless ) {                       // currents base and follower are the only items
                                                                //here
		} else {
			// Switches to three rows to make room for the port row; the four components already
			// added keep their places.
			gbox_layout = new GridLayout( 3, 2 );
			gbX_assembly.setLayout( gbox_layout );
			gbX_assembly.add( new MWLabel("Number of sensor / actuator ports:  ") );
			// Placing the spinner WEST in a BorderLayout keeps it at its preferred width instead
			// of stretched across the grid cell.
			MWPanel waste_panel_1 = new MWPanel ( new BorderLayout() );
			fNumberSAPorts = new MWComboSpinnerInt(fNumPorts,0,99);
			waste_panel_1.add( fNumberSAPorts, BorderLayout.WEST );
			gbX_assembly.add( waste_panel_1 );
		}

		String title[] = { "WORLD", "Base", "Follower" }; 

		// Create the joint data
		this.fMasterTableData = new JointData(primitives, title);

		// set whether or not the dialog is unlocked
		fMasterTableData.setCustom( custom );

	    /** set up column indices.  The list of columns varies with the custom and disassembled properties of
        * the block.  Only blocks that are neither custom nor disassembled get a separate primitive column
        * after the name column; the axis, reference and velocity columns follow.
        */
        int colName = 0,
            colPrim = custom || disassembled ? 0 : 1,
            colAxis = 1 + colPrim,
            colRef = 2 + colPrim,
            colVel = 3 + colPrim;
        // Entries map table columns to master-data columns in order. For a standard joint, table
        // column 2 (colAxis) shows master column 3; for a custom joint, table column 1 (colAxis)
        // also shows master column 3.
        int[] visibleCols;
        if ( custom ) {
            visibleCols = new int[]{0, 3, 4};
        } else if( disassembled ) {
            visibleCols = new int[]{1, 3, 4};
        } else {
            visibleCols = new int[]{1, 2, 3, 4};
        }

		/*
		* Begin Position Tab
		*/

		// start the table
		this.fPosTable = new MWTable( new TableDataSubset(fMasterTableData, visibleCols) );
		// since we put a text wrap renderer in here later, we need to override the default.
		fPosTable.registerCellType( String.class, new CustomCellText( fPosTable ));

		// Whole-table base style with editable cells; the column and cell styles set later adjust
		// the name, primitive and locked cells.
		Style style1 = new Style(-1);
		style1.setHAlignment(1);
		style1.setEditable(true);
		fPosTable.setTableStyle( style1 );
        
        if ( custom ){
            // set the selection mode to select the row
            fPosTable.getSelectionOptions().setSelectBy( 1 );
        }
		fPosTable.setCursorType(0);
		// Custom tables are sized for six rows whatever their content; other tables are sized for
		// exactly their primitive count.
		fPosTable.setPreferredTableSize( custom ? 6 : primitives.length, 
			 							 colVel);

		// Rows get twice the default height, leaving room for two lines of wrapped text.
		fPosTable.setRowHeight( -1, 2 * fPosTable.getRowOptions().getDefaultHeight() );
		fPosTable.getRowOptions().setHeaderVisible( false );

		fPosTable.getColumnOptions().setResizable( true );
		fPosTable.setAutoExpandColumn( colAxis );
        Style axisStyle = new Style(256);
        axisStyle.setHAlignment(0);
        fPosTable.setColumnStyle( colAxis, axisStyle );
        
		if ( custom ) {//custom joint
			fPosTable.setColumnHeaderData( colName, new WrappingText( PMData.getLabel( kLabel_NAPCol ) ) );
			// Custom joints have one combined name and primitive column, 110 wide, in place of
			// separate ones.
			fPosTable.setColumnWidth( colName, 110);
		} else {
            // name column
            Style style2 = new Style(1024);
            // One read-only style is shared by the name and primitive columns, so non-custom
            // joints cannot rename or retype primitives in the table.
            style2.setEditable(false);
            fPosTable.setColumnStyle( colName, style2 );
            fPosTable.setColumnHeaderData( colName, PMData.getLabel( kLabel_NameCol ) );
            if( !disassembled ) {
                // for normal revolute, prismatic, and cylindrical; need name, primitive, axis, ref, and vel
                // name column
                fPosTable.setColumnWidth( colName, 45 );
                // primitive column
                fPosTable.setColumnWidth( colPrim, 60 );
                fPosTable.setColumnStyle( colPrim, style2 );
                fPosTable.setColumnHeaderData( colPrim, PMData.getLabel( kLabel_PrimitiveCol ) );
            } else {
	            // Column 0 is colName here, since disassembled joints have no primitive column.
	            fPosTable.setColumnWidth( 0, 80 );
            }
		}

        // Read-only style with separate decoration colours, marking axis and reference cells that
        // do not apply to a row.
        Style style4 = new Style(1030);
		style4.setEditable(false);
        style4.setBackground( Decorations.getColor(1) ); 
        style4.setForeground( Decorations.getColor(15) );

		for( int i=0; i < primitives.length; i++ ) {     // iterate over all primitives
				// Locks the axis and reference cells of every row of a disassembled spherical
				// joint and of rows whose primitive type is 2 or 3.
				if ( disSpherical ||                     // all primitive axes are zero for sphericals
				     ( primitives[i].getType() == 3 ) || // Sphere
				     ( primitives[i].getType() == 2 ) )  // weld
                {
    				fPosTable.setCellStyle( i, colAxis, style4 );
    				fPosTable.setCellStyle( i, colRef, style4 );
				}
		}

		// colAxis
		String axisLabel = PMData.getLabel( kLabel_AxisCol );
		// The axis header defaults to the general label; disassembled joints pick it by variant,
		// others by whether all primitives share one type.
		if ( disassembled ) {
			if ( disPrismatic ) {
				axisLabel = PMData.getLabel( kLabel_AxisColPris );
			}
			else if ( disRevolute ) {
				axisLabel = PMData.getLabel( kLabel_AxisColRev );
			}
			else if ( disCylindrical ) {
				axisLabel = PMData.getLabel( kLabel_AxisCol );
			}
			else if ( disSpherical ) {
				axisLabel = PMData.getLabel( kLabel_AxisColSphere );
			}
		} else {    // determine if a single type is being used or not		
			if ( primitives != null ) {  
				// Custom joints start with single_type false, so they always get the general
				// header.
				boolean single_type = !custom;
				int first_value = primitives[0].getType(); 
				int i = 1;
				// Stops at the first type that differs from primitives[0]; for example, types 0,
				// 0, 1 end with single_type false.
				while ( single_type && i < primitives.length ) 
					single_type = first_value == primitives[i++].getType();
				if ( !single_type ) {    // multiple types
					axisLabel = PMData.getLabel( kLabel_AxisCol );
				}
				else {
		    		// A shared type 0 picks the revolute header, 1 the prismatic header and 2 the
		    		// spherical one; any other shared type keeps the general header.
		    		if ( first_value == 0 )        // revolute
						axisLabel = PMData.getLabel( kLabel_AxisColRev );
	    			else if ( first_value == 1 )   // prismatic
						axisLabel = PMData.getLabel( kLabel_AxisColPris );

					else if ( first_value == 2 )   // spherical
						axisLabel = PMData.getLabel( kLabel_AxisColSphere );
				}
			}
		}		

		fPosTable.setColumnHeaderData( colAxis, new WrappingText(axisLabel) ); 

		// colRef
		fPosTable.setColumnHeaderData( colRef, new WrappingText( PMData.getLabel( kLabel_CoordsCol  ) ) );

		if ( !disassembled )
			fPosTable.setColumnWidth( colRef, 100);
		else 
			fPosTable.setColumnWidth( colRef, 120);

		fPosTable.registerCellType(WrappingText.class, new WrappingTextCell(fPosTable));

		// Edits in the table reach valueChanged, and selection changes reach itemStateChanged.
		this.fPosTable.addValueListener( this );
		fPosTable.addItemListener( this );

		/*
		* End Position Tab
		* Begin Advanced Tab
		*/

		cut = (strCutJoint == null) ? false : PMData.isTrue(strCutJoint);       // convert the cut string to boolean
		fCutCheck = new MWCheckbox( PMData.getLabel( CUT_JOINT_KEY ), cut );

		StyledTextLabel explain = new StyledTextLabel( PMData.getLabel( CUT_EXPLAINED_KEY ) );
		explain.setFont( Decorations.getFont(0) );

		MWPanel check_panel = new MWPanel ( new BorderLayout(0,5) );
		check_panel.add( fCutCheck, BorderLayout.NORTH );
		check_panel.add( explain, BorderLayout.CENTER );

		/*
		* End Advanced tab
		* Build Tab Panel
		*/
		fTabPanel = new MWTabPanel();

		fTabPanel.addPanel( PMData.getLabel( POS_TAB_KEY ), fPosTable);
		// Disassembled joints get no advanced tab, so their checkbox keeps the stored value and
		// apply writes it back unchanged.
		if ( !disassembled )
			fTabPanel.addPanel( PMData.getLabel( ADV_TAB_KEY ), check_panel);
		fTabPanel.selectPanel(0); 
		// Tab switches reach the MWTabPanel branch of itemStateChanged.
		fTabPanel.addItemListener( this );

		/*
		* Add widgets to groupboxes
		*    primitive gb
		*/
		TransparentPanel groupBox_panel = new TransparentPanel ( this, new FlowLayout(FlowLayout.RIGHT,0,0), fTabPanel );
		groupBox_panel.setOpaque(false);

		if ( custom )
		{
			MWImageResource addVisualImage, deleteVisualImage, upVisualImage, downVisualImage;
			String imageDir = "/com/mathworks/toolbox/physmod/pmsimulink/resources/";
    
    		String addImagePath = new StringBuffer().append(imageDir).append("add.gif").toString();
			addVisualImage = new MWImageResource( addImagePath );

			MWToolTip addToolTip, deleteToolTip, upToolTip, downToolTip;

			fAddPrimButton = new MWButton( addVisualImage );
			addToolTip = new MWToolTip( fAddPrimButton, PMData.getLabel("Btn.Add") ); 
			fAddPrimButton.setActionCommand( ADD_PRIM_KEY );
			fAddPrimButton.addActionListener( this );
			fAddPrimButton.setName( ADD_PRIM_KEY );
			// Add starts enabled only if the data has room; Delete, Up and Down start disabled
			// until itemStateChanged sees a selected row.
			fAddPrimButton.setEnabled(	fMasterTableData.roomForMore() ); 

	    	String deleteImagePath = new StringBuffer().append(imageDir).append("delete.gif").toString();
			deleteVisualImage = new MWImageResource( deleteImagePath );

			fDelPrimButton = new MWButton( deleteVisualImage );
			deleteToolTip = new MWToolTip( fDelPrimButton, PMData.getLabel("Btn.Del") ); 
			fDelPrimButton.setActionCommand( DEL_PRIM_KEY );
			fDelPrimButton.addActionListener( this );
			fDelPrimButton.setEnabled( false );
			fDelPrimButton.setName( DEL_PRIM_KEY );

    		String upImagePath = new StringBuffer().append(imageDir).append("up.gif").toString();
			upVisualImage = new MWImageResource( upImagePath );

			fUpPrimButton = new MWButton( upVisualImage );
			upToolTip = new MWToolTip( fUpPrimButton, PMData.getLabel("Btn.Up") ); 
			fUpPrimButton.setActionCommand( UP_PRIM_KEY );
			fUpPrimButton.addActionListener( this );
			fUpPrimButton.setEnabled( false );
			fUpPrimButton.setName( UP_PRIM_KEY );

    		String downImagePath = new StringBuffer().append(imageDir).append("down.gif").toString();
			downVisualImage = new MWImageResource( downImagePath );

			fDownPrimButton = new MWButton( downVisualImage );
			downToolTip = new MWToolTip( fDownPrimButton, PMData.getLabel("Btn.Down") ); 
			fDownPrimButton.setActionCommand( DOWN_PRIM_KEY );
			fDownPrimButton.addActionListener( this );
			fDownPrimButton.setEnabled( false );
			fDownPrimButton.setName( DOWN_PRIM_KEY );

			// The buttons appear left to right as add, delete, up, down.
			groupBox_panel.add( fAddPrimButton );
			groupBox_panel.add( fDelPrimButton );
			groupBox_panel.add( fUpPrimButton );
			groupBox_panel.add( fDownPrimButton );

		}

		// For custom joints, negative gaps pull the north button strip and the centre tab panel 20
		// pixels into each other, so the two overlap.
		if ( custom )
			gbX_primitive.setLayout(new BorderLayout(-20,-20)); 
		else 
			gbX_primitive.setLayout(new BorderLayout());
		gbX_primitive.add( groupBox_panel, BorderLayout.NORTH );
		gbX_primitive.add( fTabPanel, BorderLayout.CENTER );

		/*
		* Add the Group Boxes to the Main Panel
		*
		*/
		joint_panel.setLayout( new BorderLayout(0,5) );
		joint_panel.add( gbX_assembly, BorderLayout.NORTH );
		// Disassembled spherical joints show only the connection box, though the table and
		// checkbox are still built and read by apply.
		if ( !disSpherical )
			joint_panel.add( gbX_primitive, BorderLayout.CENTER );


		fCutCheck.setName( CUT_JOINT_KEY );
		fPosTable.setName( "Joint.Table.Pos" );

		return joint_panel;

	}
	

	/*
	 * ValueListener Interface 
	 */
	public void valueChanged(ValueEvent e) {

		// Only edits in column 0 matter here; in a custom table that column holds the combined
		// name and primitive cell.
		if ( e.getColumn() < 1 ) {  // changed a name or primitive
			// An edit can change roomForMore, so the add button is refreshed.
			if ( fAddPrimButton != null )
			 	fAddPrimButton.setEnabled( fMasterTableData.roomForMore() ); 

			String subClassName = getBlockPropertyValueAsString( "SubClassName" ); 
			// The custom flag is re-derived from the block property, because makeContentPanel
			// keeps it only in a local variable and in the master data.
			boolean custom = "custom_joint".equals( subClassName );

			if ( custom ) {
				// may have changed a primitive to a weld
				JointPrimitive[] prim = fMasterTableData.getPrimitives();
				Style style4 = new Style(1030);
				int row = e.getRow();
				// A row whose primitive is now type 2 gets read-only styling on its axis and
				// reference columns; any other type gets an editable white background with black
				// text.
				if ( prim[row].getType() == 2 ) {
					style4.setEditable(false);

					style4.setBackground( Decorations.getColor(1) ); 
					style4.setForeground( Decorations.getColor(15) );
					fPosTable.setCellStyle( row, PRIMITIVE_NAME_COL, style4 );
					fPosTable.setCellStyle( row, PRIMITIVE_NAME_COL + 1, style4 );
				}
				else {
					style4.setEditable(true);

					style4.setBackground( Color.white ); 
					style4.setForeground( Color.black );
					fPosTable.setCellStyle( row, PRIMITIVE_NAME_COL, style4 );
					fPosTable.setCellStyle( row, PRIMITIVE_NAME_COL + 1, style4 );
				}
				// Repaints the table so the new cell styles show at once.
				fPosTable.repaint();

			}
		}
	}
	
    /**
     * Writes the dialog state back to the block and then pushes it; it always returns true.
     */
    public boolean apply() {

		BlockDialogData block = getSimulinkBlock();
		JointBlock jBlk = (JointBlock)block;
		JointPrimitive[] primitives = fMasterTableData.getPrimitives();
		String[] frames = null;

		if  (primitives != null) {
			// Builds a parallel array in which frames[i] is the reference frame of primitives[i];
			// a null primitive array leaves frames null.
			frames = new String[primitives.length];
			for (int i=0; i<primitives.length; i++) 
				frames[i] = primitives[i].getReferenceFrame();
		}

		jBlk.setPrimitives( primitives, frames );

		
		// Without the spinner, the count parsed in makeContentPanel is written back unchanged.
		if (fNumberSAPorts != null)
			fNumPorts = fNumberSAPorts.getVal();
		block.setPropertyValue( "NumSAPorts", String.valueOf(fNumPorts) );
		// The checkbox state is stored in the string form returned by PMData.isOnOrOff.
		block.setPropertyValue( "CutJoint", PMData.isOnOrOff( fCutCheck.getState() ) ); 

		block.pushDataToBlock();

		return true;
	}

	/**
	*  no op.
	*/
	public void cancel () {
	}

	/**
	 * Nothing to do
	 */
	public void setLock(String newWks){};

/* --------------------------- INNER CLASS (TransparentPanel) -------------------------------------- */

	private static class TransparentPanel extends MWPanel {
		/**
		 * The panel that receives every mouse event delivered to this strip; it is not added as a
		 * child.
		 */
		private MWPanel fPanel;
		private final JointBlockBPP owner;

		public TransparentPanel ( JointBlockBPP owner, LayoutManager layout, MWPanel maskPanel )
		{
			super( layout );
			this.owner = owner;
			fPanel = maskPanel;
		}


        /**
         * Forwards mouse events to the masked panel.
         */
        public void processMouseEvent(MouseEvent e) {
			// Does not call super, so this panel's own mouse listeners never see these events;
			// events on the buttons go to the buttons themselves.
			fPanel.processMouseEvent( e );
        }
            
	}
}
