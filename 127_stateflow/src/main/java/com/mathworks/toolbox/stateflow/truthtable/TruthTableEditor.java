/*
 * Builds and runs the Swing window that edits a truth table made of two grids: a predicate table
 * on top and an action table below, held in a vertical split pane. It relays user commands and
 * cell edits to the MATLAB function "sf" through feval calls that carry the object id. Most
 * editing commands go to whichever table editor reports itself active, and the action table is
 * chosen whenever the predicate table is not. The constructor creates both table editors, then
 * builds the actions, the menus and the toolbar in that order, because menu items and buttons are
 * built from the action objects. Outside callers change the window through public methods that
 * mostly defer Swing work with SwingUtilities.invokeLater, and the updateSf methods write changes
 * back only while the shared static synchronizeData flag is set. A model listener marks the window
 * dirty, shown as a trailing asterisk in the title, and it is detached while tables are loaded by
 * code.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.TableModel;

/**
 * Frame that owns both table editors, the undo stack and every menu and toolbar control. One
 * instance is bound to one object id at a time; setObjectId and recycleEditor let callers rebind
 * or reuse it.
 */
class TruthTableEditor extends MJFrame {
	

	/**
	 * Under-specification diagnostic levels. setUnderSpecDiagMode checks exactly one menu item for
	 * each of these. For any other value it checks the Error item but still stores the value it
	 * was given.
	 */
	public static final int UNDERSPEC_ERROR = 0;
	public static final int UNDERSPEC_WARNING = 1;
	public static final int UNDERSPEC_IGNORE = 2;
	
	/**
	 * Over-specification diagnostic levels, handled by setOverSpecDiagMode with the same mapping
	 * and the same fallback to the Error item.
	 */
	public static final int OVERSPEC_ERROR = 0;
	public static final int OVERSPEC_WARNING = 1;
	public static final int OVERSPEC_IGNORE = 2;
	
	/**
	 * Edit kinds. Of these, this class itself registers only EDIT_MODE_CELL on the undo stack, for
	 * a single-cell change in stopEditingCell.
	 */
	public static final int EDIT_MODE_CELL = 0;
	public static final int EDIT_MODE_SWAP = 1;
	public static final int EDIT_MODE_ADD = 2;
	public static final int EDIT_MODE_DELETE = 3;
	public static final int EDIT_MODE_COMPACT = 4;
	public static final int EDIT_MODE_UNCOMPACT = 5;
	
	public static final int EDIT_TYPE_ROW = 0;
	public static final int EDIT_TYPE_COLUMN = 1;
	
	/**
	 * Table identifiers used by setActiveTable, getActiveTable and stopEditingCell. They are also
	 * sent as the tableId argument when the constructor pushes a default table to sf.
	 */
	public static final int EDIT_TABLE_PREDICATE = 0;
	public static final int EDIT_TABLE_ACTION = 1;
	
	public static final int ROW_HEIGHT_DEFAULT = 55;
	public static final int ROW_HEIGHT_MINIMUM = 30;
	public static final int ROW_HEIGHT_INCREMENT = 15;
	
	/* general data */
	
	private static boolean synchronizeData = true;
	/**
	 * Current over-specification mode. It starts as error and changes only through
	 * setOverSpecDiagMode, which compares against it to skip redundant updates.
	 */
	private int diag_over_spec = OVERSPEC_ERROR;
	private int diag_under_spec = UNDERSPEC_ERROR;
	/**
	 * Object id sent as the fourth argument of every sf call, so sf knows which truth table a
	 * request belongs to.
	 */
	private int _sfObjectId;
	/**
	 * Dirty flag, mirrored in the title as a trailing asterisk. setDirty is the only method here
	 * that changes it, and setTitleFromSf reads it.
	 */
	private boolean isDirty;
	private PredicateTableEditor predTblEditor; /* predicate table editor */
	private ActionTableEditor actTblEditor; /* action table editor */
	private TruthTableEditorUndoStack undoStack; /* undo stack */
	private JLabel hyperlinkLabel; /* hyperlink label */
	
	/* resources */
	private static ResourceBundle res = 
		ResourceBundle.getBundle("com.mathworks.toolbox.stateflow.truthtable.resources.RES_truthTable");
	
	/* toolbar buttons */
	
	public MJButton btnAddRow;
	/**
	 * The public buttons are created in addTruthTableToolBar and stay null until then. The cut,
	 * copy and paste setters check for null; the other setters assume construction has finished.
	 */
	public MJButton btnAddCol;
	public MJButton btnCompile;
	public MJButton btnShrinkRow;
	public MJButton btnExpndRow;
	public MJButton btnGotoEditor;
	public MJButton btnGotoExplorer;
	public MJButton btnCompact;
	public MJButton btnLeft;
	public MJButton btnRight;
	public MJButton btnUp;
	public MJButton btnDown;
	public MJButton btnUndo;
	public MJButton btnRedo;
	public MJButton btnOpenModel;
	public MJButton btnSave;
	public MJButton btnPrint;
	public MJButton btnCut;
	public MJButton btnCopy;
	public MJButton btnPaste;
	
	/*
	 * Saved button states
	 */
	public boolean btnAddRowState;
	/**
	 * Enabled states captured by saveButtonStates and read by restoreButtonStates, so a
	 * lock/unlock pair returns each control to its earlier state.
	 */
	public boolean btnAddColState;
	public boolean btnCompileState;
	public boolean btnUndoState;
	public boolean btnRedoState;
	public boolean btnOpenModelState;
	public boolean btnSaveState;
	public boolean btnPrintState;
	public boolean btnCutState;
	public boolean btnCopyState;
	public boolean btnPasteState;
	public boolean btnDeleteState;
	public boolean btnGotoEditorState;
	public boolean btnGotoExplorerState;
	public boolean btnShrinkRowState;
	public boolean btnExpndRowState;
	public boolean btnCompactState;
	public boolean btnLeftState;
	public boolean btnRightState;
	public boolean btnUpState;
	public boolean btnDownState;
	
	/* menu elements */
	private JMenu fileMenu;
	private JMenu toolsMenu;
	private JMenu editMenu;
	private JMenu helpMenu;
	private JMenu diagMenu;
	private JMenu underSpec;
	private JMenu overSpec;
	/**
	 * Created together with the frame and installed on the root pane in addToolsMenuItems. Menus
	 * that addTruthTableMenu adds to it afterwards still appear, because the bar object is the
	 * same.
	 */
	private JMenuBar menuBar = new JMenuBar();
	
	/**
	 * Holds the predicate editor panel on top and the action editor panel at the bottom. The
	 * divider accessors further down read and move its divider.
	 */
	private JSplitPane splitPane;
	
	/**
	 * A single static bridge shared by every editor instance. It serves all feval calls and the
	 * one-time root path lookup in the static initializer.
	 */
	private static Matlab fMatlab = new Matlab();
	private static String matlabRoot;
	
	static {		
		// Runs once per class load. The root path is normalized to forward slashes and given a
		// trailing slash, so "C:\apps\ml" becomes "C:/apps/ml/".
		matlabRoot = fMatlab.matlabRoot();
		// replace '\' in path to '/'
		matlabRoot = matlabRoot.replace('\\', '/');
		// The trailing slash lets callers append relative paths directly, as addTruthTableToolBar
		// does with its resource directory.
		matlabRoot = matlabRoot.concat("/");
	}
	
	static String getMatlabRoot() {
		return matlabRoot;
	}

	/**
	 * Sets a static flag shared by all editor instances. While it is false, every updateSf method
	 * except updateSfData returns without calling sf, so table edits stay local to Java.
	 */
	public static void setSynchronizeData(boolean state) {
	    synchronizeData = state;
	}
	
	public static boolean useSynchronizeData() {
	    return synchronizeData;
	}
	
	/* model dirty listener */
	private TruthTableModelListener dirtyListener;
	
	/**
	 * Within this class the dialog is only hidden, by dismissOKCancelDialog, and only when the
	 * field is non-null.
	 */
	private JDialog verifyDialog; /* verify dialog */
	
	/*
	 * Major GUI components ... Top is a BorderLayout panel with the hyperlink panel in the north
	 * and the toolbar in the south.
	 */
	private JPanel topPanel;
	private JPanel hyperLinkPanel;
	private MJToolBar toolBar;
	private boolean lockState = false;
	
	/* actions */
	private AddRowAction rowAddAction;
	private GenerateTableAction generateTableAction;
	private PrintTableAction printTableAction;
	private HelpTableAction helpTableAction;
	private StateFlowHelpTableAction stateflow_helpTableAction;
	private HelpDeskTableAction helpDeskAction;
	private AboutStateFlowTableAction aboutStateflowAction;
	private AddColumnAction columnAddAction;
	private DeleteRowColumnAction rowColumnDeleteAction;
	private CompactionAction compactionAction;
	private MoveColumnLeftAction moveColumnLeftAction;
	private MoveColumnRightAction moveColumnRightAction;
	private UpRowAction upRowAction;
	private DownRowAction downRowAction;
	private ShrinkRowHeightAction shrinkRowHeightAction;
	private ExpandRowHeightAction expandRowHeightAction;
	private CloseTruthTableAction closeTruthTableAction;
	private GotoExplorerTableAction gotoExplorerTableAction;
	private GotoEditorTableAction gotoEditorTableAction;
	private UndoTableAction undoAction;
	private RedoTableAction redoAction;
	private CutTableAction cutAction;
	private CopyTableAction copyAction;
	private PasteTableAction pasteAction;
	private DeleteTableAction deleteAction;
	private NewModelTableAction newModelAction;
	private OpenModelTableAction openModelAction;
	private SaveModelTableAction saveModelAction;
	private SaveAsModelTableAction saveAsModelAction;
	private UnderSpecErrorTruthTableAction underSpecErrorAction;
	private UnderSpecWarningTruthTableAction underSpecWarningAction;
	private UnderSpecNoneTruthTableAction underSpecNoneAction;
	private OverSpecErrorTruthTableAction overSpecErrorAction;
	private OverSpecWarningTruthTableAction overSpecWarningAction;
	private OverSpecNoneTruthTableAction overSpecNoneAction;
	private ExportAsHtmlTableAction exportAsHtmlAction;
	private ExitMatlabTableAction exitMatlabAction;
	
	
	/* file menu items */
	private MJMenuItem closeMenuItem;
	private MJMenuItem printMenuItem;
	
	
	/* edit menu items */
	
	private MJMenuItem addRowMenuItem;
	private MJMenuItem addColumnMenuItem;
	private MJMenuItem moveColumnLeftMenuItem;
	private MJMenuItem moveColumnRightMenuItem;
	private MJMenuItem upRowMenuItem;
	private MJMenuItem downRowMenuItem;
	private MJMenuItem incRowHeightMenuItem;
	private MJMenuItem decRowHeightMenuItem;
	
	/* tools menu items */
	private MJMenuItem compactMenuItem;
	private MJMenuItem generateMenuItem;
	
	
	/* help menu items */
	private MJMenuItem truthTableHelpMenuItem;
	private MJMenuItem helpDeskMenuItem;
	private MJMenuItem aboutStateflowMenuItem;
	private MJMenuItem stateFlowHelpMenuItem;
	
	
	private MJMenuItem cutMenuItem;
	private MJMenuItem pasteMenuItem;
	private MJMenuItem deleteMenuItem;
	private MJMenuItem copyMenuItem;
	private MJMenuItem newModelMenuItem;
	private MJMenuItem openModelMenuItem;
	private MJMenuItem undoMenuItem;
	private MJMenuItem redoMenuItem;
	private MJMenuItem saveModelMenuItem;
	private MJMenuItem saveAsModelMenuItem;
	private MJMenuItem exportAsHtmlMenuItem;
	private MJMenuItem exitMatlabMenuItem;
	/**
	 * Records whether lock(true) has already saved and disabled the controls. Only the lock
	 * runnable reads and writes it, on the Swing event thread, so a second lock(true) cannot
	 * overwrite the saved snapshot with all-disabled states.
	 */
	private boolean isLocked = false;
	
	/* diagnostics menu items */
	private MJCheckBoxMenuItem underSpecErrorMenuItem;
	private MJCheckBoxMenuItem underSpecWarningMenuItem;
	private MJCheckBoxMenuItem underSpecNoneMenuItem;
	
	private MJCheckBoxMenuItem overSpecErrorMenuItem;
	private MJCheckBoxMenuItem overSpecWarningMenuItem;
	private MJCheckBoxMenuItem overSpecNoneMenuItem;

	/* main constructor */
	public TruthTableEditor(int id, String[][] predTable, String[][] actionTable) {
		// Initial frame title. initializeTTEditor replaces it with the title from the resource
		// bundle.
		super("Truth Table Editor");
	
		// The id must be set before the null-table branches below, because updateSfArray sends it
		// to sf.
		_sfObjectId = id;

		/* initialize predicate table */
		if (predTable == null) {
			// With no predicate data given, a default editor is built and its contents are pushed
			// to sf, so both sides start from the same array. When data is supplied, nothing is
			// sent.
			predTblEditor = new PredicateTableEditor();
	      updateSfArray(EDIT_TABLE_PREDICATE, predTblEditor.getStringArray());
	    } 
	    else // min init with existing data from sf call
	    	predTblEditor = new PredicateTableEditor(predTable);
	    	
	    // Gives the table editor a back-reference to this frame. It must be set before
	    // initializeTTEditor places the editor's panel and attaches listeners.
	    predTblEditor.setTruthTable(this);

	    /* initialize action table */
	    if (actionTable == null) {
	    	// Same pattern as the predicate table: a null action table yields a default editor
	    	// whose array is sent to sf under EDIT_TABLE_ACTION.
	    	actTblEditor = new ActionTableEditor();
	      updateSfArray(EDIT_TABLE_ACTION, actTblEditor.getStringArray());
	    } 
	    else // min init with existing data from sf call
	    	actTblEditor = new ActionTableEditor(actionTable);
	    
	    actTblEditor.setTruthTable(this);
     
         
        // Closing the window does nothing on its own. The window listener added in
        // initializeTTEditor stops editing and asks sf to destroy the UI instead.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Must run after both table editors exist, since it puts their panels into the split pane
        // and attaches the dirty listener to their models.
        initializeTTEditor();
	}
	
	/**
	 * Rebinds the frame to another object. Every later sf call, including the updateSf ones, uses
	 * the new id.
	 */
	public void setObjectId(int id) {
		_sfObjectId = id;
	}
	
	/**
	 * Moves keyboard focus to the title label of the active table, which takes focus away from any
	 * table cell.
	 */
	public void cellLoseFocus() {
		JLabel label;
		
		if (predTblEditor.isActive()) {
			label = predTblEditor.getTitleLabel();
		}
		else {
			label = actTblEditor.getTitleLabel();
		}
		label.requestFocus();
	}

	/**
	 * Forwards to the active table only. A true value grows row heights and false shrinks them.
	 */
	public void adjustRowHeight(boolean isIncr) {
		if (predTblEditor.isActive()) {
			predTblEditor.adjustRowHeight(isIncr);
		}
		else {
			actTblEditor.adjustRowHeight(isIncr);
		}
	}
	
	/**
	 * Turns off every editing control and both diagnostics submenus. The open, save, print and two
	 * goto buttons are left as they are. lock calls this right after saveButtonStates, so the
	 * previous states can be brought back.
	 */
	public void disableButtons() {
		
		setAddRowButtonEnable(false);
		setAddColButtonEnable(false);
		setGenerateButtonEnable(false);
		setShrinkRowHeightButtonEnable(false);
		setExpandRowHeightButtonEnable(false);
		setUndoButtonEnable(false);
		setRedoButtonEnable(false);
		setCompactButtonEnable(false);
		setLeftButtonEnable(false);
		setRightButtonEnable(false);
		setUpButtonEnable(false);
		setDownButtonEnable(false);
		setCutButtonEnable(false);
		setCopyButtonEnable(false);
		setPasteButtonEnable(false);
		setDeleteButtonEnable(false);	
		
		// The diagnostic actions are disabled as well, so the check items built from them go
		// inactive along with their submenus.
		underSpecErrorAction.setEnabled(false);
		underSpecWarningAction.setEnabled(false);
		underSpecNoneAction.setEnabled(false);
		overSpecErrorAction.setEnabled(false);
		overSpecWarningAction.setEnabled(false);
		overSpecNoneAction.setEnabled(false);
		underSpec.setEnabled(false);
		overSpec.setEnabled(false);
	}	
	
	/**
	 * Reapplies the snapshot taken by saveButtonStates. The six diagnostic actions and both
	 * submenus are re-enabled unconditionally, not from saved values.
	 */
	public void restoreButtonStates() {
		setCutButtonEnable(btnCutState);
		setCopyButtonEnable(btnCopyState);
		setPasteButtonEnable(btnPasteState);
		setDeleteButtonEnable(btnDeleteState);
		setAddRowButtonEnable(btnAddRowState);
		setAddColButtonEnable(btnAddColState);
		setLeftButtonEnable(btnLeftState);
		setRightButtonEnable(btnRightState);
		setUpButtonEnable(btnUpState);
		setDownButtonEnable(btnDownState);
		setUndoButtonEnable(btnUndoState);
		setRedoButtonEnable(btnRedoState);
		setGenerateButtonEnable(btnCompileState);
		// The compact state is restored through setCompactionButtonEnable, which touches the same
		// button and menu item as setCompactButtonEnable.
		setCompactionButtonEnable(btnCompactState);
		setShrinkRowHeightButtonEnable(btnShrinkRowState);
		setExpandRowHeightButtonEnable(btnExpndRowState);
		
		underSpecErrorAction.setEnabled(true);
		underSpecWarningAction.setEnabled(true);
		underSpecNoneAction.setEnabled(true);
		overSpecErrorAction.setEnabled(true);
		overSpecWarningAction.setEnabled(true);
		overSpecNoneAction.setEnabled(true);
		
		underSpec.setEnabled(true);
		overSpec.setEnabled(true);
	}
	
	/**
	 * Captures the current enabled states before a lock. The delete state is read from the menu
	 * item, because delete has no toolbar button.
	 */
	public void saveButtonStates() {
		
		btnAddRowState = btnAddRow.isEnabled();
		btnAddColState = btnAddCol.isEnabled();
		btnCompileState = btnCompile.isEnabled();
		btnShrinkRowState = btnShrinkRow.isEnabled();
		btnExpndRowState = btnExpndRow.isEnabled();
		btnUndoState = btnUndo.isEnabled();
		btnRedoState = btnRedo.isEnabled();
		btnCompactState = btnCompact.isEnabled();
		btnLeftState = btnLeft.isEnabled();
		btnRightState = btnRight.isEnabled();
		btnUpState = btnUp.isEnabled();
		btnDownState = btnDown.isEnabled();
		btnCopyState = btnCopy.isEnabled();
		btnPasteState = btnPaste.isEnabled();
		btnCutState = btnCut.isEnabled();
		// Reading deleteMenuItem here needs the edit menu to be built already, which
		// initializeTTEditor ensures before any lock can run.
		btnDeleteState = deleteMenuItem.isEnabled();
		btnGotoEditorState = btnGotoEditor.isEnabled();
		btnGotoExplorerState = btnGotoExplorer.isEnabled();
		btnPrintState = btnPrint.isEnabled();
		btnOpenModelState = btnOpenModel.isEnabled();
		btnSaveState = btnSave.isEnabled();
	}
	
	/**
	 * Registers the one dirtyListener with both table models. Calls should stay paired with
	 * removeModelDirtyListener, as they are in updatePredicateTableEditor,
	 * updateActionTableEditor, stopEditingCell and recycleEditor.
	 */
	public void addModelDirtyListener() {
	    TableModel tblModel;
	    
	    tblModel = predTblEditor.getPredicateTableModel();
	    tblModel.addTableModelListener(this.dirtyListener);
	    
	    tblModel = actTblEditor.getActionTableModel();
	    tblModel.addTableModelListener(this.dirtyListener);
	}
	
	/**
	 * Detached around table loads done by code, so filling or clearing the models does not mark
	 * the editor dirty.
	 */
	public void removeModelDirtyListener() {
	    TableModel tblModel;
	    
	    tblModel = predTblEditor.getPredicateTableModel();
	    tblModel.removeTableModelListener(this.dirtyListener);
	    
	    tblModel = actTblEditor.getActionTableModel();
	    tblModel.removeTableModelListener(this.dirtyListener);
	}

	/**
	 * Applies a title sent in from outside. If the editor is dirty, an asterisk is appended first,
	 * so the mark survives the rename; for example, "table1" becomes "table1*".
	 */
	public void setTitleFromSf(String s) {
	    if ( this.isDirty ) {
	        s = s.concat("*"); // set dirty flag on
	    }
	    
	    final String titleStr = s;
	    // setTitle is deferred to the Swing event thread, as the other externally called setters
	    // here are.
	    SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
		    	setTitle(titleStr);
		    }
	    });
	}

	/**
	 * Builds the buttons from the action objects, so addTruthTableActions must already have run.
	 * It also needs topPanel, where the bar goes into the south slot below the hyperlink panel.
	 */
	private void addTruthTableToolBar() {
		toolBar = new MJToolBar();
		toolBar.setFloatable(false);
		// The icon directory is the normalized root plus a fixed relative path. A root of
		// "/opt/ml/" gives "/opt/ml/toolbox/shared/dastudio/resources/add_row.gif".
		String dastudio_res_dir = getMatlabRoot();
		dastudio_res_dir += "toolbox/shared/dastudio/resources/";
		
		// A single one-pixel Insets object serves as the margin of every button, which keeps the
		// icon buttons compact.
		Insets newMargins = new Insets(1, 1, 1, 1);
	
		btnAddRow = new MJButton (rowAddAction);
		// The component name gives each control a fixed identifier that does not change with the
		// localized tooltip text.
		btnAddRow.setName("addRowButton");
		btnAddRow.setIcon(new ImageIcon(dastudio_res_dir + "add_row.gif"));
		btnAddRow.setMargin(newMargins);
        btnAddRow.setToolTipText(res.getString("truthTable.addRowToolTip"));     
		
		btnAddCol = new MJButton (columnAddAction);
		btnAddCol.setIcon(new ImageIcon(dastudio_res_dir + "add_column.gif"));
		btnAddCol.setMargin(newMargins);
		btnAddCol.setName("addColumnButton");
		btnAddCol.setToolTipText(res.getString("truthTable.addColumnToolTip"));
        
        btnCompact = new MJButton (compactionAction);
        btnCompact.setName("compactButton");
        btnCompact.setIcon(new ImageIcon(dastudio_res_dir + "compaction.gif"));
        btnCompact.setMargin(newMargins);
        btnCompact.setToolTipText(res.getString("truthTable.compactToolTip"));

        btnLeft = new MJButton (moveColumnLeftAction);
        btnLeft.setName("leftButton");
		btnLeft.setIcon(new ImageIcon(dastudio_res_dir + "move_left.gif"));
		btnLeft.setMargin(newMargins);
        btnLeft.setToolTipText(res.getString("truthTable.moveColumnLeftTip"));
		// The four move buttons start disabled and become usable only through setLeftButtonEnable,
		// setRightButtonEnable, setUpButtonEnable and setDownButtonEnable.
		btnLeft.setEnabled(false);
		
        btnRight = new MJButton (moveColumnRightAction);
        btnRight.setName("rightButton");
		btnRight.setIcon(new ImageIcon(dastudio_res_dir + "move_right.gif"));
		btnRight.setMargin(newMargins);
        btnRight.setToolTipText(res.getString("truthTable.moveColumnRightTip"));
		btnRight.setEnabled(false);
		
        btnUp = new MJButton (upRowAction);
        btnUp.setName("upButton");
		btnUp.setIcon(new ImageIcon(dastudio_res_dir + "move_up.gif"));
		btnUp.setMargin(newMargins);
        btnUp.setToolTipText(res.getString("truthTable.moveRowUpTip"));
		btnUp.setEnabled(false);
		
        btnDown = new MJButton (downRowAction);
        btnDown.setName("downButton");
		btnDown.setIcon(new ImageIcon(dastudio_res_dir + "move_down.gif"));
		btnDown.setMargin(newMargins);
        btnDown.setToolTipText(res.getString("truthTable.moveRowDownTip"));
		btnDown.setEnabled(false);

        btnCompile = new MJButton (generateTableAction);
        btnCompile.setName("generateButton");
        btnCompile.setIcon(new ImageIcon(dastudio_res_dir + "g_diagram.gif"));
        btnCompile.setMargin(newMargins);
        btnCompile.setToolTipText(res.getString("truthTable.generateDiagramTip"));
        
        btnExpndRow = new MJButton (expandRowHeightAction);
        btnExpndRow.setName("expandRowHeightButton");
        btnExpndRow.setIcon(new ImageIcon(dastudio_res_dir + "row_expand.gif"));
        btnExpndRow.setMargin(newMargins);
        btnExpndRow.setToolTipText(res.getString("truthTable.expandRowTip"));
        // The remaining buttons are explicitly enabled at creation. Their later state comes from
        // the setters and the lock snapshot.
        btnExpndRow.setEnabled(true);
        
        btnShrinkRow = new MJButton (shrinkRowHeightAction);
        btnShrinkRow.setName("shrinkRowHeightButton");
        btnShrinkRow.setIcon(new ImageIcon(dastudio_res_dir + "row_contract.gif"));
        btnShrinkRow.setMargin(newMargins);
        btnShrinkRow.setToolTipText(res.getString("truthTable.shrinkRowTip"));
        btnShrinkRow.setEnabled(true);
        
        btnGotoEditor = new MJButton (gotoEditorTableAction);
		btnGotoEditor.setName("gotoEditorButton");
		btnGotoEditor.setIcon(new ImageIcon(dastudio_res_dir + "up.gif"));
		btnGotoEditor.setMargin(newMargins);
        btnGotoEditor.setToolTipText(res.getString("truthTable.gotoEditorTip"));
        btnGotoEditor.setEnabled(true);

        btnGotoExplorer = new MJButton (gotoExplorerTableAction);
		btnGotoExplorer.setName("gotoExplorerrButton");
		btnGotoExplorer.setIcon(new ImageIcon(dastudio_res_dir + "explorer.gif"));
		btnGotoExplorer.setMargin(newMargins);
        btnGotoExplorer.setToolTipText(res.getString("truthTable.gotoExplorerTip"));
        btnGotoExplorer.setEnabled(true);

        btnOpenModel = new MJButton (openModelAction);
		btnOpenModel.setName("openModelButton");
		btnOpenModel.setIcon(new ImageIcon(dastudio_res_dir + "open.gif"));
		btnOpenModel.setMargin(newMargins);
        btnOpenModel.setToolTipText(res.getString("truthTable.openModelMenuText"));
        btnOpenModel.setEnabled(true);

        btnSave = new MJButton (saveModelAction);
		btnSave.setName("saveModelButton");
		btnSave.setIcon(new ImageIcon(dastudio_res_dir + "save.gif"));
		btnSave.setMargin(newMargins);
        btnSave.setToolTipText(res.getString("truthTable.saveModelMenuText"));
        btnSave.setEnabled(true);

        btnPrint = new MJButton (printTableAction);
		btnPrint.setName("printButton");
		btnPrint.setIcon(new ImageIcon(dastudio_res_dir + "print.gif"));
		btnPrint.setMargin(newMargins);
        btnPrint.setToolTipText(res.getString("truthTable.printMenuItemText"));
        btnPrint.setEnabled(true);

        btnCut = new MJButton (cutAction);
		btnCut.setName("cutButton");
		btnCut.setIcon(new ImageIcon(dastudio_res_dir + "cut.gif"));
		btnCut.setMargin(newMargins);
        btnCut.setToolTipText(res.getString("truthTable.cutMenuText"));
        btnCut.setEnabled(true);

        btnCopy = new MJButton (copyAction);
		btnCopy.setName("copyButton");
		btnCopy.setIcon(new ImageIcon(dastudio_res_dir + "copy.gif"));
		btnCopy.setMargin(newMargins);
        btnCopy.setToolTipText(res.getString("truthTable.copyMenuText"));
        btnCopy.setEnabled(true);

        btnPaste = new MJButton (pasteAction);
		btnPaste.setName("pasteButton");
		btnPaste.setIcon(new ImageIcon(dastudio_res_dir + "paste.gif"));
		btnPaste.setMargin(newMargins);
        btnPaste.setToolTipText(res.getString("truthTable.pasteMenuText"));
        btnPaste.setEnabled(true);

        btnUndo = new MJButton (undoAction);
        btnUndo.setName("undoButton");
        btnUndo.setIcon(new ImageIcon(dastudio_res_dir + "undo.gif"));
        btnUndo.setMargin(newMargins);
        btnUndo.setToolTipText(res.getString("truthTable.undoTip"));
        btnUndo.setEnabled(true);

        btnRedo = new MJButton (redoAction);
        btnRedo.setName("redoButton");
        btnRedo.setIcon(new ImageIcon(dastudio_res_dir + "redo.gif"));
        btnRedo.setMargin(newMargins);
        btnRedo.setToolTipText(res.getString("truthTable.redoTip"));
        btnRedo.setEnabled(true);

        // Toolbar order is model file operations, clipboard, add row and column, move, undo and
        // redo, compact and generate, row height, then the explorer and editor shortcuts, with
        // separators between groups.
        toolBar.addSeparator();
        toolBar.add(btnOpenModel);
        toolBar.add(btnSave);
        toolBar.add(btnPrint);
        toolBar.addSeparator();
        toolBar.add(btnCut);
        toolBar.add(btnCopy);
        toolBar.add(btnPaste);
        toolBar.addSeparator();
        toolBar.add(btnAddRow);
        toolBar.add(btnAddCol);
        toolBar.addSeparator();
        toolBar.add(btnLeft);
        toolBar.add(btnRight);
        toolBar.add(btnUp);
        toolBar.add(btnDown);
        toolBar.addSeparator();
        toolBar.add(btnUndo);
        toolBar.add(btnRedo);
        toolBar.addSeparator();
        toolBar.add(btnCompact);
        toolBar.add(btnCompile);
        toolBar.addSeparator();
        toolBar.add(btnExpndRow);
        toolBar.add(btnShrinkRow);
        toolBar.addSeparator();
        toolBar.add(btnGotoExplorer);
        toolBar.add(btnGotoEditor);
        
		// Placed south in topPanel, whose north slot holds the hyperlink panel, so the toolbar
		// sits just above the split pane.
		topPanel.add(toolBar, BorderLayout.SOUTH);
	}
	
	/**
	 * The accelerator modifier 2 is InputEvent.CTRL_MASK, so these keys are Ctrl+N, Ctrl+O,
	 * Ctrl+S, Ctrl+W, Ctrl+P, Ctrl+E and Ctrl+Q. Save As has no shortcut.
	 */
	private void addFileMenuItems() {

		/* new model menu item */
		
        newModelMenuItem = new MJMenuItem ( newModelAction );
        // The label comes from the resource bundle and is set after construction, so it replaces
        // any name the menu item took from its action.
        newModelMenuItem.setText(res.getString("truthTable.newModelMenuText"));
        newModelMenuItem.setName("newModelMenuItem");
        newModelMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, 2));

		/* open model menu item */
        
        openModelMenuItem = new MJMenuItem ( openModelAction );
        openModelMenuItem.setText(res.getString("truthTable.openModelMenuText"));
        openModelMenuItem.setName("openModelMenuItem");
        openModelMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, 2));
        
		/* save model menu item */
		
        saveModelMenuItem = new MJMenuItem ( saveModelAction );
        saveModelMenuItem.setText(res.getString("truthTable.saveModelMenuText"));
        saveModelMenuItem.setName("saveModelMenuItem");
        saveModelMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, 2));
        
		/* save model as menu item */
		
        saveAsModelMenuItem = new MJMenuItem ( saveAsModelAction );
        saveAsModelMenuItem.setText(res.getString("truthTable.saveModelAsMenuText"));
        saveAsModelMenuItem.setName("saveAsModelMenuItem");
        
		/* close menu item */
		
        closeMenuItem = new MJMenuItem ( closeTruthTableAction );
        closeMenuItem.setName("closeMenuItem");
        closeMenuItem.setText(res.getString("truthTable.closeMenuItemText"));
        closeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, 2));
        
		/* print menu item */
		
        printMenuItem = new MJMenuItem ( printTableAction );
        printMenuItem.setText(res.getString("truthTable.printMenuItemText"));
        printMenuItem.setName("printMenuItem");
        printMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, 2));
        
		/* export html page */
		
        exportAsHtmlMenuItem = new MJMenuItem (exportAsHtmlAction);
        exportAsHtmlMenuItem.setText(res.getString("truthTable.exportHTMLMenuItemText"));
        exportAsHtmlMenuItem.setName("exportAsHtmlMenuItem");
        exportAsHtmlMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, 2));

		/* exit matlab */
        
        exitMatlabMenuItem = new MJMenuItem ( exitMatlabAction);
        exitMatlabMenuItem.setText(res.getString("truthTable.exitMatlabMenuItemText"));
        exitMatlabMenuItem.setName("exitMatlabMenuItem");
        exitMatlabMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, 2));
        
        // The File menu groups model operations, then Close, then print and HTML export, then
        // exit, with separators between groups.
        fileMenu.add(newModelMenuItem);
		fileMenu.add(openModelMenuItem);
        fileMenu.add(saveModelMenuItem);
        fileMenu.add(saveAsModelMenuItem);
        fileMenu.addSeparator();
        fileMenu.add(closeMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(printMenuItem);
		fileMenu.add(exportAsHtmlMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(exitMatlabMenuItem);
		
		
	}

	
	/**
	 * Edit menu shortcuts are Ctrl+Z, Ctrl+Y, Ctrl+X, Ctrl+C and Ctrl+V, plus the Delete key. Each
	 * item shares its action with the matching toolbar button.
	 */
	private void addEditMenuItems() {

		/* undo menu item */
		
		undoMenuItem = new MJMenuItem ( undoAction);
		undoMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, 2));
		undoMenuItem.setText(res.getString("truthTable.undoMenuText"));
		undoMenuItem.setName("undoMenuItem");
		
		/* redo menu item */

		redoMenuItem = new MJMenuItem ( redoAction);
		redoMenuItem.setText(res.getString("truthTable.redoMenuText"));
		redoMenuItem.setName("redoMenuItem");
		redoMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, 2));
		
		/* cut menu item */
		
		cutMenuItem = new MJMenuItem ( cutAction);
		cutMenuItem.setName("cutMenuItem");
		cutMenuItem.setText(res.getString("truthTable.cutMenuText"));
		cutMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, 2));
		
		/* delete menu item */
		
		deleteMenuItem = new MJMenuItem ( deleteAction);
		deleteMenuItem.setName("delMenuItem");
		deleteMenuItem.setText(res.getString("truthTable.DeleteMenuItemText"));
		// A modifier mask of 0 binds the bare Delete key to deleteAction.
		deleteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		
		/* copy menu item */

		copyMenuItem = new MJMenuItem ( copyAction);
		copyMenuItem.setText(res.getString("truthTable.copyMenuText"));
		copyMenuItem.setName("copyMenuItem");
		copyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, 2));
		
		/* paste menu item */

		pasteMenuItem = new MJMenuItem ( pasteAction);
		pasteMenuItem.setText(res.getString("truthTable.pasteMenuText"));
		pasteMenuItem.setName("pasteMenuItem");
		pasteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, 2));
		
		
		addRowMenuItem = new MJMenuItem ( rowAddAction );
		addRowMenuItem.setText(res.getString("truthTable.addRowMenuItemText"));
		addRowMenuItem.setName("addRowMenuItem");
        
		addColumnMenuItem = new MJMenuItem ( columnAddAction );
		addColumnMenuItem.setText(res.getString("truthTable.addColumnMenuItemText"));
		addColumnMenuItem.setName("addColumnMenuItem");
        
		moveColumnLeftMenuItem = new MJMenuItem( moveColumnLeftAction );
		moveColumnLeftMenuItem.setName("moveColumnLeftMenuItem");
		moveColumnLeftMenuItem.setText(res.getString("truthTable.moveColumnLeftMenuItemText"));
		// The move items start disabled like their buttons, and the same set*ButtonEnable methods
		// switch button and item together.
		moveColumnLeftMenuItem.setEnabled(false);
		
		moveColumnRightMenuItem = new MJMenuItem( moveColumnRightAction );
		moveColumnRightMenuItem.setName("moveColumnRightMenuItem");
		moveColumnRightMenuItem.setText(res.getString("truthTable.moveColumnRightMenuItemText"));
		moveColumnRightMenuItem.setEnabled(false);
		
		upRowMenuItem = new MJMenuItem( upRowAction );
		upRowMenuItem.setName("moveRowUpMenuItem");
		upRowMenuItem.setText(res.getString("truthTable.moveRowUpMenuItemText"));
		upRowMenuItem.setEnabled(false);
		
		downRowMenuItem = new MJMenuItem( downRowAction );
		downRowMenuItem.setName("moveRowDownMenuItem");
		downRowMenuItem.setText(res.getString("truthTable.moveRowDownMenuItemText"));
		downRowMenuItem.setEnabled(false);
		
		// The row-height items reuse the expand and shrink actions, so
		// setExpandRowHeightButtonEnable and setShrinkRowHeightButtonEnable keep the item and the
		// button in step.
		incRowHeightMenuItem = new MJMenuItem( expandRowHeightAction );
		incRowHeightMenuItem.setName("increaseRowHeightMenuItem");
		incRowHeightMenuItem.setText(res.getString("truthTable.increaseRowHeightMenuItemText"));

		decRowHeightMenuItem = new MJMenuItem( shrinkRowHeightAction );
		decRowHeightMenuItem.setName("decreaseRowHeightMenuItem");
		decRowHeightMenuItem.setText(res.getString("truthTable.decreaseRowHeightMenuItemText"));


		// The Edit menu is laid out as undo/redo, clipboard and delete, add row and column, move,
		// and row height.
		editMenu.add(undoMenuItem);
		editMenu.add(redoMenuItem);
		editMenu.addSeparator();
		editMenu.add(cutMenuItem);
		editMenu.add(copyMenuItem);
		editMenu.add(pasteMenuItem);
		editMenu.add(deleteMenuItem);
		editMenu.addSeparator();
		editMenu.add(addRowMenuItem);
		editMenu.add(addRowMenuItem);
		editMenu.add(addColumnMenuItem);
		editMenu.addSeparator();
		editMenu.add(moveColumnLeftMenuItem);
		editMenu.add(moveColumnRightMenuItem);
		editMenu.add(upRowMenuItem);
		editMenu.add(downRowMenuItem);
		editMenu.addSeparator();
		editMenu.add(incRowHeightMenuItem);
		editMenu.add(decRowHeightMenuItem);
	}

	/**
	 * Besides filling the Tools menu, this installs menuBar on the root pane; addTruthTableMenu
	 * adds the five menus to it afterwards.
	 */
	private void addToolsMenuItems() {
		
		/* generate menu item */

		generateMenuItem = new MJMenuItem( generateTableAction );
		generateMenuItem.setName("generateMenuItem");
		generateMenuItem.setText(res.getString("truthTable.generateDiagramMenuItemText"));

		/* compact menu item */

		compactMenuItem = new MJMenuItem( compactionAction );
		compactMenuItem.setName("compactMenuItem");
		compactMenuItem.setText(res.getString("truthTable.compactDiagramMenuItemText"));

		/* add menus */
		
		getRootPane().setJMenuBar(menuBar);
			
		toolsMenu.add(compactMenuItem);
		toolsMenu.add(generateMenuItem);
	}
	
	/**
	 * Builds the under- and over-specification submenus with three check items each. No
	 * ButtonGroup is used: keeping one item checked depends on setUnderSpecDiagMode and
	 * setOverSpecDiagMode clearing all three before checking one.
	 */
	private void addDiagnosticsMenuItems() {
        underSpec = new JMenu (res.getString("truthTable.underSpecifiedMenuItemText"));
        underSpec.setName("underSpecifiedMenuItem");
        overSpec = new JMenu (res.getString("truthTable.overSpecifiedMenuItemText"));
        overSpec.setName("overSpecifiedMenuItem");
		// The submenus are attached to diagMenu first and filled at the end. disableButtons and
		// restoreButtonStates later toggle them as a whole.
		diagMenu.add(underSpec);
		diagMenu.add(overSpec);
		
		/* error menu item */
		
		underSpecErrorMenuItem = new MJCheckBoxMenuItem ( underSpecErrorAction );
        underSpecErrorMenuItem.setName("underSpecifiedErrorMenuItem");
		underSpecErrorMenuItem.setText(res.getString("truthTable.errorMenuItemText"));
		
		/* warning menu item */
		
		underSpecWarningMenuItem = new MJCheckBoxMenuItem ( underSpecWarningAction );
        underSpecWarningMenuItem.setName("underSpecifiedWarningMenuItem");
		underSpecWarningMenuItem.setText(res.getString("truthTable.warningMenuItemText"));          
		
		/* none menu item */
		
		underSpecNoneMenuItem = new MJCheckBoxMenuItem ( underSpecNoneAction );
        underSpecNoneMenuItem.setName("underSpecifiedNoneMenuItem");
		underSpecNoneMenuItem.setText(res.getString("truthTable.noneMenuItemText"));
		
		/* error menu item */
		
		overSpecErrorMenuItem = new MJCheckBoxMenuItem ( overSpecErrorAction );
        overSpecErrorMenuItem.setName("overSpecifiedErrorMenuItem");
		overSpecErrorMenuItem.setText(res.getString("truthTable.errorMenuItemText"));          
		
		/* warning menu item */
		
		overSpecWarningMenuItem = new MJCheckBoxMenuItem ( overSpecWarningAction );
        overSpecWarningMenuItem.setName("overSpecifiedWarningMenuItem");
		overSpecWarningMenuItem.setText(res.getString("truthTable.warningMenuItemText"));          
		
		/* none menu iten */
		
		overSpecNoneMenuItem = new MJCheckBoxMenuItem ( overSpecNoneAction );
        overSpecNoneMenuItem.setName("overSpecifiedNoneMenuItem");
		overSpecNoneMenuItem.setText(res.getString("truthTable.noneMenuItemText"));          
		
		underSpec.add(underSpecErrorMenuItem);
		underSpec.add(underSpecWarningMenuItem);
		underSpec.add(underSpecNoneMenuItem);
		
		overSpec.add(overSpecErrorMenuItem);
		overSpec.add(overSpecWarningMenuItem);
		overSpec.add(overSpecNoneMenuItem);
		
	}
	
	
	/**
	 * Help menu layout: Stateflow help first, then truth table help and the help desk, then About.
	 */
	private void addHelpMenuItems() {
		
		/* truth table help */
		
		truthTableHelpMenuItem = new MJMenuItem (helpTableAction);
		truthTableHelpMenuItem.setText(res.getString("truthTable.tablehelpMenuText"));
		truthTableHelpMenuItem.setName("truthhelpMenuItem");
		
		/* stateflow help */
		
		stateFlowHelpMenuItem = new MJMenuItem (stateflow_helpTableAction);
		stateFlowHelpMenuItem.setText(res.getString("truthTable.stateflowHelpMenuText"));
		stateFlowHelpMenuItem.setName("truthStateflowHelpMenuItem");
		
		/* help desk menu item */
		
		helpDeskMenuItem = new MJMenuItem (helpDeskAction);
		helpDeskMenuItem.setText(res.getString("truthTable.stateflowHelpDeskMenuText"));
		helpDeskMenuItem.setName("truthHelpDeskMenuItem");
		
		/* about stateflow menu item */
		
		aboutStateflowMenuItem = new MJMenuItem (aboutStateflowAction);
		aboutStateflowMenuItem.setText(res.getString("truthTable.aboutstateflowMenuText"));
		aboutStateflowMenuItem.setName("AboutStateflowMenuItem");
		
		
		helpMenu.add(stateFlowHelpMenuItem);
		helpMenu.addSeparator();
		helpMenu.add(truthTableHelpMenuItem);
		helpMenu.add(helpDeskMenuItem);
		helpMenu.addSeparator();
		helpMenu.add(aboutStateflowMenuItem);
	}
	/**
	 * The five top-level menus are created before the add*MenuItems calls that fill them. The
	 * order of menuBar.add fixes the order File, Edit, Tools, Diagnostics, Help.
	 */
	private void addTruthTableMenu() {
			
		fileMenu = new JMenu(res.getString("truthTable.fileMenu"));
		toolsMenu = new JMenu(res.getString("truthTable.toolsMenu"));
		editMenu = new JMenu(res.getString("truthTable.editMenu"));
		helpMenu = new JMenu(res.getString("truthTable.helpMenu"));
		diagMenu = new JMenu(res.getString("truthTable.diagMenu"));
		
		addFileMenuItems();
		addEditMenuItems();
		addToolsMenuItems();
		addDiagnosticsMenuItems();
		addHelpMenuItems();
		
		menuBar.add(fileMenu);
		menuBar.add(editMenu);
		menuBar.add(toolsMenu);
		menuBar.add(diagMenu);
		menuBar.add(helpMenu);
	}
	
	
	/**
	 * Adds a blue label to the hyperlink panel. A mouse click on it passes the given id to
	 * goToHyperlink.
	 */
	private void addHyperLink(String hyperlink, int id) {
		
		hyperlinkLabel = new JLabel(hyperlink);
		hyperlinkLabel.setHorizontalAlignment(SwingConstants.LEFT);
		
		class TextHandler extends java.awt.event.MouseAdapter {
            public void mouseClicked(MouseEvent e) {
				goToHyperlink(id);
			}
		}
		TextHandler textHandler = new TextHandler();
		hyperlinkLabel.addMouseListener(textHandler);
		hyperlinkLabel.setForeground(java.awt.Color.blue);
		hyperLinkPanel.add(hyperlinkLabel);
	}

	/**
	 * Creates every action with this frame as its owner. Menus and toolbar are built from these
	 * objects, so this must run before addTruthTableMenu and addTruthTableToolBar.
	 */
	private void addTruthTableActions() {
		rowAddAction = new AddRowAction(this, null);
		generateTableAction = new GenerateTableAction(this, null);
		printTableAction = new PrintTableAction(this, null);
		helpTableAction = new HelpTableAction(this, null);
		helpDeskAction = new HelpDeskTableAction(this, null);
		aboutStateflowAction = new AboutStateFlowTableAction(this, null);
		stateflow_helpTableAction = new StateFlowHelpTableAction(this, null);
		columnAddAction = new AddColumnAction(this, null);
		rowColumnDeleteAction = new DeleteRowColumnAction(this, null);
		compactionAction = new CompactionAction(this, null);
		moveColumnLeftAction = new MoveColumnLeftAction(this, null);
		moveColumnRightAction = new MoveColumnRightAction(this, null);
		upRowAction = new UpRowAction(this, null);
		downRowAction = new DownRowAction(this, null);
		shrinkRowHeightAction = new ShrinkRowHeightAction(this, null);
		expandRowHeightAction = new ExpandRowHeightAction(this, null);
		closeTruthTableAction = new CloseTruthTableAction(this, null);
		underSpecWarningAction = new UnderSpecWarningTruthTableAction(this, null);
		underSpecErrorAction = new UnderSpecErrorTruthTableAction(this, null);
		underSpecNoneAction = new UnderSpecNoneTruthTableAction(this, null);
		overSpecWarningAction = new OverSpecWarningTruthTableAction(this, null);
		overSpecErrorAction = new OverSpecErrorTruthTableAction(this, null);
		overSpecNoneAction = new OverSpecNoneTruthTableAction(this, null);
		gotoExplorerTableAction = new GotoExplorerTableAction(this, null);
    gotoEditorTableAction = new GotoEditorTableAction(this, null);
			 
		undoAction = new UndoTableAction(this, null);
		redoAction = new RedoTableAction(this, null);
		
		cutAction = new CutTableAction(this, null);
		copyAction = new CopyTableAction(this, null);
		pasteAction = new PasteTableAction(this, null);
		deleteAction = new DeleteTableAction(this, null);
		
		newModelAction = new NewModelTableAction(this, null);
		openModelAction = new OpenModelTableAction(this, null);
		saveModelAction = new SaveModelTableAction(this, null);
		saveAsModelAction = new SaveAsModelTableAction(this, null);
		
		exportAsHtmlAction = new ExportAsHtmlTableAction(this, null);
		exitMatlabAction = new ExitMatlabTableAction(this, null);
	}
	
	
	/**
	 * Builds the layout in dependency order: top panel, actions, menus, toolbar, split pane,
	 * active table, undo stack, window listener, then the dirty listener.
	 */
	private void initializeTTEditor() {

		// isDirty starts false, so on a fresh editor this call returns at once without touching
		// the title.
		setDirty(false);
		
		topPanel = new JPanel(new BorderLayout());
		
		/* create hyperlink panel */
		hyperLinkPanel = new JPanel(new java.awt.FlowLayout(FlowLayout.LEFT, 3, 0));
		// The hyperlink panel takes the north slot, and addTruthTableToolBar later puts the
		// toolbar in the south slot of the same panel.
		topPanel.add(hyperLinkPanel, BorderLayout.NORTH);

		/* create actions */
		addTruthTableActions();
		
		/* add menu bar items */
		addTruthTableMenu();
		
		/* add tool bar items */
		addTruthTableToolBar();
		
		// A two-pixel divider without one-touch arrows. Its position can later be read and set
		// through the divider methods below.
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.setTopComponent(predTblEditor.getEditorPanel());
		splitPane.setBottomComponent(actTblEditor.getEditorPanel()); 
        splitPane.setOneTouchExpandable(false);
        splitPane.setDividerSize(2);
        getContentPane().add(topPanel, BorderLayout.NORTH);
        getContentPane().add(splitPane, BorderLayout.CENTER);
        // Starts with the predicate table active, so the routing methods target it until
        // setActiveTable changes that.
        setActiveTable(EDIT_TABLE_PREDICATE);
        // The undo stack is created after both tables exist and holds a reference to this frame.
        undoStack = new TruthTableEditorUndoStack(this);
        /* add window listener to TruthTable */
        
        this.addWindowListener( new WindowAdapter () {
            public void windowClosing(WindowEvent e) {
            	stopEditing();
                requestCloseEditor();
            }
        });
        
        // The listener must exist before addModelDirtyListener registers it with both models.
        this.dirtyListener = new TruthTableModelListener(this);
        addModelDirtyListener();
        
        // pack sizes the frame to its preferred size at a fixed screen position. The resource
        // title then replaces the constructor's title.
        setLocation(200, 200);
        pack();
		setTitle(res.getString("truthTable.Title"));
	}

	/* add public get set methods for diagnostic mode selection menu items */
	public void setUnderSpecDiagMode(final int mode, boolean sync) {
		
	    // The menu check is queued on the event thread and always updated, even when the mode is
	    // unchanged. The stored mode and the sf update run immediately on the caller's thread. For
	    // example, mode 1 checks Warning, while mode 7 checks Error but 7 is still stored.
	    SwingUtilities.invokeLater( new Runnable() {
		    public void run() {
		    	underSpecErrorMenuItem.setSelected(false);
		    	underSpecWarningMenuItem.setSelected(false);
		    	underSpecNoneMenuItem.setSelected(false);
		    	switch (mode) {
		    	case UNDERSPEC_ERROR:
		    		underSpecErrorMenuItem.setSelected(true);
		    		break;
		    	case UNDERSPEC_WARNING:
		    		underSpecWarningMenuItem.setSelected(true);
		    		break;
		    	case UNDERSPEC_IGNORE:
		    		underSpecNoneMenuItem.setSelected(true);
		    		break;
		    	default:
		    		underSpecErrorMenuItem.setSelected(true);
		    		break;
		    	}
		    }
	    });
	    
		// An unchanged mode stops here, so no sf update is sent for a value already held.
		if (mode == this.diag_under_spec) {
		  return;
		}

		this.diag_under_spec = mode;
		// With sync false, only this editor's stored mode and menu change.
		if (sync) {
			updateSfDiagnostic("underspec", mode);
		}
	}
	
	public int getUnderSpecDiagMode() {
		return diag_under_spec;
	}
	
	public void setOverSpecDiagMode(final int mode, boolean sync) {
		
	    // Same pattern as setUnderSpecDiagMode, applied to the over-specification items, and it
	    // sends "overspec" to sf.
	    SwingUtilities.invokeLater( new Runnable() {
		    public void run() {
	    		overSpecErrorMenuItem.setSelected(false);
	    		overSpecWarningMenuItem.setSelected(false);
	    		overSpecNoneMenuItem.setSelected(false);
		    	switch (mode) {
		    	case OVERSPEC_ERROR:
		    		overSpecErrorMenuItem.setSelected(true);
		    		break;
		    	case OVERSPEC_WARNING:
		    		overSpecWarningMenuItem.setSelected(true);
		    		break;
		    	case OVERSPEC_IGNORE:
		    		overSpecNoneMenuItem.setSelected(true);
		    		break;
		    	default:
		    		overSpecErrorMenuItem.setSelected(true);
		    		break;
		    	}
		    }
	    });
		if (mode == this.diag_over_spec) {
		  return;
		}

		this.diag_over_spec = mode;
		if (sync) {
			updateSfDiagnostic("overspec", mode);
		}
	}

	public int getOverSpecDiagMode() {
		return diag_over_spec;
	}

	
	/*** user actions ***/

	public TruthTableEditorUndoStack getUndoStack() {
		return undoStack;
	}
	
	/**
	 * Column moves exist only for the predicate table. Nothing happens while the action table is
	 * active.
	 */
	public void moveColumnRight() {
		if (predTblEditor.isActive()) {
			predTblEditor.moveColumnRightListener();
		}
	}
	
	public void moveColumnLeft() {
		if (predTblEditor.isActive()) {
			predTblEditor.moveColumnLeftListener();
		}
	}

	public void gotoExplorer() {
		// Every sf command here uses the form "Private", "truth_table_man", command name, object
		// id. No completion observer is passed, so nothing in this class reads the result.
		Object[] args = { "Private", "truth_table_man", "goto_sf_explorer", new Integer(_sfObjectId) };
		fMatlab.feval("sf", args, (CompletionObserver) null);
	}
	
	public void exportAsHtml() {
		Object[] args = { "Private", "truth_table_man", "export_as_html", new Integer(_sfObjectId) };
		fMatlab.feval("sf", args, (CompletionObserver) null);
	}
	
	/**
	 * Asks for confirmation first. Only a Yes answer evaluates "exit" in the console; any other
	 * answer does nothing.
	 */
	public void exitMatlab() {
		int value = MJOptionPane.showConfirmDialog(this, res.getString("truthTable.exitQuestion"),
				                                   res.getString("truthTable.exitTitle"),MJOptionPane.YES_NO_OPTION);
		if (value == MJOptionPane.YES_OPTION) {			
			fMatlab.evalConsoleOutput("exit");
		}
	}
	
	
	/**
	 * The row and column are passed unchanged to the active table editor. The focus getters below
	 * route the same way.
	 */
	public void setFocus(final int row, final int col) {
	
		if (predTblEditor.isActive()) {
			predTblEditor.setFocus(row, col);
		}
		else {
			actTblEditor.setFocus(row, col);
		}
	}
	
	public int getFocusRow() {
		if (predTblEditor.isActive()) {
			return predTblEditor.getFocusRow();
		}
		else {
			return actTblEditor.getFocusRow();
		}
	}
	
	public void clearFocus() {
		if (predTblEditor.isActive()) {
			predTblEditor.clearFocus();
		}
		else {
			actTblEditor.clearFocus();
		}
	}
	
	public int getFocusColumn() {
		if (predTblEditor.isActive()) {
			return predTblEditor.getFocusColumn();
		}
		else {
			return actTblEditor.getFocusColumn();
		}
	}
	
	/**
	 * Returns -1 whenever the action table is active, because only the predicate editor is asked
	 * for a selected column.
	 */
	public int getSelectedColumn() {
		int column = -1;
		if (predTblEditor.isActive()) {
			column = predTblEditor.getSelectedColumn();
		}
		return column;
	}
	
	public int getSelectedRow() {
		if (predTblEditor.isActive()) {
			return predTblEditor.getSelectedRow();
		}
		else {
			return actTblEditor.getSelectedRow();
		}
	}
	
	
	/**
	 * The clipboard and delete commands all route to the active table's own handler, so the
	 * predicate and action tables never share a clipboard call.
	 */
	public void cut() {
		if (predTblEditor.isActive()) {
			predTblEditor.doCut();
		}
		else {
			actTblEditor.doCut();
		}
	}
	
	public void delete() {
		if (predTblEditor.isActive()) {
			predTblEditor.doDelete();
		}
		else {
			actTblEditor.doDelete();
		}
	}
	
	public void copy() {
		if (predTblEditor.isActive()) {
			predTblEditor.doCopy();
		}
		else {
			actTblEditor.doCopy();
		}
	}
	
	public void paste() {
		if (predTblEditor.isActive()) {
			predTblEditor.doPaste();
		}
		else {
			actTblEditor.doPaste();
		}
	}
	
	/**
	 * The model file commands send only the object id. The choice of model and any dialog are left
	 * to sf.
	 */
	public void newModel() {
		Object[] args = { "Private", "truth_table_man", "new_model", new Integer(_sfObjectId) };
		fMatlab.feval("sf", args, (CompletionObserver) null);
	}

	public void openModel() {
		Object[] args = { "Private", "truth_table_man", "open_model", new Integer(_sfObjectId) };
		fMatlab.feval("sf", args, (CompletionObserver) null);
	}

	public void saveModel() {
		Object[] args = { "Private", "truth_table_man", "save_model", new Integer(_sfObjectId) };
		fMatlab.feval("sf", args, (CompletionObserver) null);
	}

	public void saveAsModel() {
		Object[] args = { "Private", "truth_table_man", "save_model_as", new Integer(_sfObjectId) };
		fMatlab.feval("sf", args, (CompletionObserver) null);
	}

	public void gotoEditor() {
		Object[] args = { "Private", "truth_table_man", "goto_sf_editor", new Integer(_sfObjectId) };
		fMatlab.feval("sf", args, (CompletionObserver) null);
	}
	
	public void help() {
		Object[] args = { "Private", "truth_table_man", "help", new Integer(_sfObjectId) };
		fMatlab.feval("sf", args, (CompletionObserver) null);
	}

	public void stateflow_help() {
		Object[] args = { "Private", "truth_table_man", "stateflow_help", new Integer(_sfObjectId) };
		fMatlab.feval("sf", args, (CompletionObserver) null);
	}
	
	public void help_desk() {
		Object[] args = { "Private", "truth_table_man", "help_desk", new Integer(_sfObjectId) };
		fMatlab.feval("sf", args, (CompletionObserver) null);
	}
	
	public void about_stateflow() {
		Object[] args = { "Private", "truth_table_man", "about_stateflow", new Integer(_sfObjectId) };
		fMatlab.feval("sf", args, (CompletionObserver) null);
	}
	
	
	public void print() {
		Object[] args = { "Private", "truth_table_man", "print", new Integer(_sfObjectId) };
		fMatlab.feval("sf", args, (CompletionObserver) null);
	}
	
	/**
	 * Compaction, row moves, adding rows and deleting all follow the same routing: predicate
	 * editor if active, otherwise action editor.
	 */
	public void compaction() {
		if (predTblEditor.isActive()) {
			predTblEditor.compactionListener();
		}
		else {
			actTblEditor.compactionListener();
		}
	}
	
	public void downRow() {
		if (predTblEditor.isActive()) {
			predTblEditor.downRowListener();
		}
		else {
			actTblEditor.downRowListener();
		}
	}
	
	public void upRow() {
		if (predTblEditor.isActive()) {
			predTblEditor.upRowListener();
		}
		else {
			actTblEditor.upRowListener();
		}
	}
	
	public void addRow() {
		if (predTblEditor.isActive()) {
			predTblEditor.addRowListener();
		}
		else {
			actTblEditor.addRowListener();
		}
	}
	
	public void addColumn() {
		/* columns can only be added to the predicate table */
		if (predTblEditor.isActive()) {
			predTblEditor.addColumnListener();
		}
	}
	
	public void deleteRowColumn() {
		if (predTblEditor.isActive()) {
			predTblEditor.deleteRowColumnListener();
		}
		else {
			actTblEditor.deleteRowColumnListener();
		}
	}
	
	/**
	 * Commits any open cell edit first, so the value being typed is in the table before sf is
	 * asked to compile.
	 */
	public void generateTable() {
		stopEditing(); /* stop editing current cell */
		compileTruthTable();
	}
	
	
	public void lock(final boolean state) {
		// Runs on the event thread. isLocked makes saving and disabling happen only on the first
		// lock(true) and restoring only on the first lock(false). For example, lock(true),
		// lock(true), lock(false) saves once and restores once.
		SwingUtilities.invokeLater( new Runnable() {
		    public void run() {
			    if (state) {
			    	if (!isLocked) {
			    		saveButtonStates();
			    		disableButtons();
			    	    isLocked = true;
			    	}
			    }
			    else {
			    	if (isLocked) {
			    	    restoreButtonStates();			    		
		    	  	    isLocked = false;
			    	 }
			    }
			    // Both table editors get the state on every call, even when the frame's controls
			    // were already in that state.
			    predTblEditor.lock(state);
			    actTblEditor.lock(state);
		    }
		});
	}
	
	/**
	 * Keeps the title in step with the flag and returns at once when the flag is unchanged. The
	 * title edit itself is queued on the event thread.
	 */
	public void setDirty(boolean b) {
		if ( this.isDirty == b )
			return;
		this.isDirty = b;
		if ( this.isDirty ) {
			String s = getTitle();
		    // The asterisk is appended only if the title does not already end with one, so
		    // "Editor*" never becomes "Editor**".
		    final int lastIdx = s.lastIndexOf('*');
		    if ( lastIdx != s.length()-1 ) {
		        s = s.concat("*");  
		        final String titleStr = s;
			    SwingUtilities.invokeLater( new Runnable() {
				    public void run() {
						setTitle(titleStr);
				    }
			    });
		    }
	    } 
		// Removes exactly one trailing asterisk, turning "Editor*" into "Editor". A title without
		// one is left alone.
		if ( ! this.isDirty ) {
			String s = getTitle();
			final int lastIdx = s.lastIndexOf('*');
		    if ( lastIdx == s.length()-1 ) {
		        s = s.substring(0, s.length()-1);
		        final String titleStr = s;
			    SwingUtilities.invokeLater( new Runnable() {
				    public void run() {
						setTitle(titleStr);
				    }
			    });
		    }
		  
		}	
	}
	
	public void resizePredicateTableColumns() {
		
	}
	
	/**
	 * Overrides the frame's repaint to repaint only the two table editors; the frame's own repaint
	 * is not called.
	 */
	public void repaint() {
		/* repaint both table editors */
		actTblEditor.repaint();
		predTblEditor.repaint();
	}
	
	public void dismissOKCancelDialog() {
		if (verifyDialog != null) {
			verifyDialog.setVisible(false);
		}
	}
	
	/**
	 * The row-height and column-width setters ignore a null array and otherwise pass it through
	 * unchanged to the chosen editor.
	 */
	public void setActionTableRowHeights(int[] arrayList) {
		if (arrayList != null) {
			actTblEditor.setRowHeights(arrayList);
		}
	}
	
	public void setPredicateTableRowHeights(int[] arrayList) {
		if (arrayList != null) {
			predTblEditor.setRowHeights(arrayList);
		}
	}
	
	public int[] getActionTableRowHeights() {
		int list[] = actTblEditor.getRowHeights();
		return list;
	}
	
	public int[] getPredicateTableRowHeights() {
		int list[] = predTblEditor.getRowHeights();
		return list;
	}

	public void setActionTableColumnWidths(int[] arrayList) {
		if (arrayList != null) {
			actTblEditor.setColumnWidths(arrayList);
		}
	}
	
	public void setPredicateTableColumnWidths(int[] arrayList) {
		if (arrayList != null) {
			predTblEditor.setColumnWidths(arrayList);
		}
	}
	
	public int[] getPredicateTableColumnWidths() {
		int list[] = predTblEditor.getColumnWidths();
		return list;		
	}
	
	public int[] getActionTableColumnWidths() {
		int list[] = actTblEditor.getColumnWidths();
		return list;		
	}
	
	/**
	 * Divider position in pixels, as reported by JSplitPane.
	 */
	public int getDividerLocation() {
		return splitPane.getDividerLocation();
	}
	
	public void setDividerLocation(int l) {
		splitPane.setDividerLocation(l);
	}
	
	/**
	 * JSplitPane reads this as a proportion from 0.0 to 1.0, so 0.5 splits the height evenly
	 * between the two tables.
	 */
	public void setDividerLocationRelative(double d) {
		splitPane.setDividerLocation(d);
	}
	
	/**
	 * Moves the divider back to the position it had before its last move.
	 */
	public void resumeLastDividerLocation() {
		splitPane.setDividerLocation(splitPane.getLastDividerLocation());
	}
	
	public int getMaximumDividerLocation() {
		return splitPane.getMaximumDividerLocation();
	}
	
	public int getMinimumDividerLocation() {
		return splitPane.getMinimumDividerLocation();
	}

	/**
	 * The first element is the width and the second the height, so {600, 400} makes a 600 by 400
	 * frame. The array needs at least two elements; null is ignored.
	 */
	public void setTruthTableSize(int[] intList) {
		if (intList != null) {
			int x = intList[0];
			int y = intList[1];
			setSize(new Dimension(x, y));
		}
		
	}
	
	/**
	 * Returns {width, height} in the order setTruthTableSize reads. Math.ceil leaves the integer
	 * sizes unchanged.
	 */
	public int[] getTruthTableSize() {
		Dimension size;
		
		size = getSize();
		
		int[] arrayList = new int[2];
		
		arrayList[0] = (int) Math.ceil(size.width);
		arrayList[1] = (int) Math.ceil(size.height);
		
		return arrayList;
	}
	
	/**
	 * Stops editing in both tables, whichever one is active.
	 */
	public void stopEditing() {
		predTblEditor.stopEditing();
		actTblEditor.stopEditing();
	}
	
	public String[][] getPredicateTableStringArray() {
		return predTblEditor.getStringArray();
	}
	
	/**
	 * The caller's row is 1-based and is shifted down by one; the column is passed as given. Row 1
	 * reads table row 0.
	 */
	public String getPredicateTableCellValue(int row, int col) {
		return predTblEditor.getCellValue(row - 1, col);
	}

	public String[][] getActionTableStringArray() {
		return actTblEditor.getStringArray();
	}


	// sync - whether to write back to sf data structures
	public void setPredicateTableCellValue(final String inStr, final int row, final int col, final boolean sync) {
	    // Deferred to the event thread. As in the getter, the row is converted from 1-based to
	    // 0-based while the column is passed unchanged.
	    SwingUtilities.invokeLater( new Runnable() {
		    public void run() {
		    	predTblEditor.setCellValue(inStr, row-1, col, true, sync);
		    }
	    });
	}

	// sync - whether to write back to sf data structures
	public void setActionTableCellValue(final String inStr, final int row, final int col, final boolean sync) {
	    SwingUtilities.invokeLater( new Runnable() {
		    public void run() {
		    	actTblEditor.setCellValue(inStr, row-1, col, true, sync);
		    }
	    });
	}
	
	
	/**
	 * Queues the full table replacement on the event thread for callers that are not on it.
	 */
	public void safeUpdatePredicateTableEditor(final String[][] predicateTable) {
	    SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
		    	updatePredicateTableEditor(predicateTable);
		    }
	    });
	}

	
	/**
	 * The dirty listener is detached while the new array is loaded, so the load does not mark the
	 * editor dirty. The undo stack is then reset, because its entries refer to the replaced
	 * contents.
	 */
	public void updatePredicateTableEditor(String[][] table) {
		this.removeModelDirtyListener();
		predTblEditor.setStringArray(table);
		this.addModelDirtyListener();
		undoStack.reset();
	}
	
	public String getActionTableCellValue(int row, int col) {
		return actTblEditor.getCellValue(row - 1, col);
	}
	
	public void safeUpdateActionTableEditor(final String [][]actionTable) {
	    SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
		    	updateActionTableEditor(actionTable);
		    }
	    });
	}

	
	public void updateActionTableEditor(String [][]actionTable) {
		this.removeModelDirtyListener();
		actTblEditor.setStringArray(actionTable);
		this.addModelDirtyListener();
		undoStack.reset();
	}
	
	/**
	 * Ends an open cell edit in the active table and reports the change. It returns null when no
	 * cell is being edited or the value did not change.
	 */
	public String [] stopEditingCell() {
		String[] retList = null;
		String currValue;
		String editingValue;
		MJTable table;
		int tableId;
		
		if (predTblEditor.isActive()) {
			tableId = EDIT_TABLE_PREDICATE;
			table = predTblEditor.getPredicateTable();
		}
		else {
			tableId = EDIT_TABLE_ACTION;
			table = actTblEditor.getActionTable();
		}
		
		if (table.isEditing()) {
			final int row = table.getEditingRow();
			final int col = table.getEditingColumn();
			
			// A null stored value counts as "", and the editor value is trimmed. Typing "a  " over
			// a stored "a" therefore counts as no change and returns null.
			currValue = (String)table.getValueAt(row, col);
			if (currValue == null) {
				currValue = "";
			}
			
			editingValue = (String)table.getCellEditor().getCellEditorValue();
			if (editingValue == null) {
				editingValue = "";
			}
			else {
				editingValue = editingValue.trim();
			}
			
    		// Stopping the editor is queued with the dirty listener detached. isEditing is checked
    		// again, because editing may have ended before the runnable runs.
    		SwingUtilities.invokeLater(new Runnable() {
    			public void run() {
    		    	if (table.isEditing()) {
    		    		removeModelDirtyListener();
    		    		table.getCellEditor().stopCellEditing();
    	    			addModelDirtyListener();
    		    	}
    			}
    		});
						
			// Returns {tableId, row+1, col+1, value} as strings. Changing predicate row 2, column
			// 0 to "x" yields {"0", "3", "1", "x"}.
			if (!editingValue.equals(currValue)) {
				
				retList = new String[4];
				retList[0] = String.valueOf(tableId);
				retList[1] = String.valueOf(row + 1);
				retList[2] = String.valueOf(col + 1);
				retList[3] = editingValue;
				
				final int tid = tableId;
				final int r = row;
				final int c = col;
				// The undo entry stores the old value and then the new one. The row is passed as
				// is (0-based), while the column is shifted up by one.
				final String[] values = { currValue, editingValue };
				
	    		SwingUtilities.invokeLater(new Runnable() {
	    			public void run() {
	    				undoStack.register(EDIT_MODE_CELL, tid, r, c+1, values);
	    			}
	    		});

			}
		}
		return retList;
	}
	
	// hook for hyperlink clicks
	public void goToHyperlink(final int hyperlinkId) {
		
	}
	
	// request truth table module to close
	public void requestCloseEditor() {
		
		// Hides the window at once, then asks sf to destroy the UI. This method does not dispose
		// the frame; closeEditor does that.
		super.setVisible(false);
		Object[] args = { "Private", "truth_table_man", "destroy_ui", new Integer(_sfObjectId) };
		fMatlab.feval("sf", args, (CompletionObserver) null);
	}

	// reset internal data structures
	public void recycleEditor() {
		
		// Prepares the frame for reuse. It hides the window and queues an unlock, clears both
		// tables with the dirty listener detached, reselects the predicate table, restores the
		// position and title, clears the dirty flag and empties the undo history.
		setVisible(false);
		lock(false);
		
		removeModelDirtyListener();
        actTblEditor.setStringArray(null);
        predTblEditor.setStringArray(null);
        addModelDirtyListener();
        
        setActiveTable(EDIT_TABLE_PREDICATE);
        setLocation(200, 200);
        setTitle(res.getString("truthTable.Title"));
        // Called after setTitle, so only the flag needs clearing: the fresh title has no asterisk
        // to remove.
        setDirty(false);
        
        undoStack.reset();
    }

	// close and fully dispose of truth table
	public void closeEditor() {
		
		super.setVisible(false);

		// When PlatformInfo.isVersion2() is true, dispose is posted as a QueueEvent instead of
		// being called directly.
		if (PlatformInfo.isVersion2()) {
		    QueueEvent.postQueueEvent( new QueueEvent() {
			    public void dispatch() {
			        // The qualified super call reaches the frame's own dispose from inside the
			        // anonymous class.
			        TruthTableEditor.super.dispose();
			    }
		    } );
		}
		else {
			super.dispose();
		}
	}	
	
	
	/**
	 * The cursor change is queued on the event thread: true shows the wait cursor and false the
	 * default one.
	 */
	public void setBusyCursor(final boolean isBusy) {
	    SwingUtilities.invokeLater( new Runnable() {
		    public void run() {
		    	if (isBusy) {
		    		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		    	} 
		    	else {
		    		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		    	}
		    }
	    });
	}
	
	// public accessor to update all sf data strcutures
	public void updateSfData() {
		// Asks sf to refresh all data for this object. Unlike the other updateSf methods, it does
		// not check synchronizeData.
		Object[] args = { "Private", "truth_table_man", "update_data",
				          new Integer(_sfObjectId) };
		fMatlab.feval("sf", args, (CompletionObserver) null);
	}
	
	/* public accessor to set a table */
	public void updateSfArray(int tableId, String[][] array) {
		// Every update sends "update_data", the id, a kind string and kind-specific arguments.
		// Indices go out exactly as given, with no 0/1-based conversion here.
		if(!useSynchronizeData())
			return;
		
		Object[] args = { "Private", "truth_table_man", "update_data",
				          new Integer(_sfObjectId), "array",
				          new Integer(tableId), array };
		fMatlab.feval("sf", args, (CompletionObserver) null);
	}
	
	/* public accessor to update a table at a cell */
	public void updateSfCell(int tableId, int row, int col, String val) {
		if(!useSynchronizeData())
			return;
		
		// A null cell value is sent as "". Setting predicate row 2, column 3 to "x" sends id,
		// "cell", 0, 2, 3, "x".
		if (val == null) {
			val = "";
		}
		
		Object[] args = { "Private", "truth_table_man", "update_data",
				          new Integer(_sfObjectId), "cell", new Integer(tableId),
				          new Integer(row), new Integer(col), val };
		fMatlab.feval("sf", args, (CompletionObserver) null);
	}

	/* public accessor to permute rows/columns in a table */
	public void updateSfSwap(int tableId, int type, int index1, int index2) {
		// A swap sends the table, a type value and the two indices to exchange.
		if(!useSynchronizeData())
			return;
		
		Object[] args = { "Private", "truth_table_man", "update_data",
				          new Integer(_sfObjectId), "swap", new Integer(tableId),
				          new Integer(type), new Integer(index1), new Integer(index2) };
		fMatlab.feval("sf", args, (CompletionObserver) null);
	}
	
	/* public accessor to add a row/column to a table */
	public void updateSfAdd(int tableId, int type, int index, String data[]) {
		// An add sends the table, a type, the insert index and the new entries as a string array.
		if(!useSynchronizeData())
			return;
		
		Object[] args = { "Private", "truth_table_man", "update_data",
				          new Integer(_sfObjectId), "add", new Integer(tableId),
				          new Integer(type), new Integer(index), data };
		fMatlab.feval("sf", args, (CompletionObserver) null);
	}

	/* public accessor to delete a row/column from a table */
	public void updateSfDelete(int tableId, int type, int index) {
		// A delete sends the table, a type and the index to remove.
		if(!useSynchronizeData())
			return;
		
		Object[] args = { "Private", "truth_table_man", "update_data",
				          new Integer(_sfObjectId), "delete", new Integer(tableId),
				          new Integer(type), new Integer(index) };
		fMatlab.feval("sf", args, (CompletionObserver) null);
	}
	
	/* public accerssor to update diagnostic */
	public void updateSfDiagnostic(String diag, int choice) {
		// diag names the setting: this class sends "underspec" and "overspec", with the chosen
		// mode constant as the choice.
		if(!useSynchronizeData())
			return;
		
		Object[] args = { "Private", "truth_table_man", "update_data",
				          new Integer(_sfObjectId), "diagnostic", diag, new Integer(choice) };
		fMatlab.feval("sf", args, (CompletionObserver) null);
	}
	
	private void compileTruthTable() {
		// The compile request for this object is sent with a trailing integer argument of 1.
		Object[] args = { "Private", "truth_table_man", "compile", new Integer(_sfObjectId), new Integer(1) };
		fMatlab.feval("sf", args, (CompletionObserver) null);
	}

	/**
	 * Always forwarded to the predicate editor, whichever table is active.
	 */
	public void updateActionReference(String value, int row, int col) {
		predTblEditor.updateActionReference(value, row, col);
	}

	/**
	 * Returned as Object, so callers must cast to the table editor type they expect.
	 */
	public Object getActiveTableEditor() {
		if (predTblEditor.isActive()) {
			return predTblEditor;
		}

		return actTblEditor;
	}
	
	public int getActiveTable() {
		int activeTable;
		
		if (predTblEditor.isActive()) {
			activeTable = EDIT_TABLE_PREDICATE;
		}
		else {
			activeTable = EDIT_TABLE_ACTION;
		}
		return activeTable;
	}
	
	/**
	 * The other table is deactivated before the chosen one is activated, leaving one active table.
	 * An unknown id changes nothing.
	 */
	public void setActiveTable(int activeTable) {
		switch(activeTable) {
		case EDIT_TABLE_PREDICATE:
			actTblEditor.setActive(false);
			predTblEditor.setActive(true);
			break;
		case EDIT_TABLE_ACTION:
			predTblEditor.setActive(false);
			actTblEditor.setActive(true);
			break;
		default:
			;
		}
	}
		
	/**
	 * Each of these setters switches a toolbar button and its matching menu item together, so the
	 * two never disagree.
	 */
	public void setAddRowButtonEnable(boolean b) {
		btnAddRow.setEnabled(b);
		addRowMenuItem.setEnabled(b);
	}
	
	public void setAddColButtonEnable(boolean b) {
		btnAddCol.setEnabled(b);
		addColumnMenuItem.setEnabled(b);
	}

	public void setCompactButtonEnable(boolean b) {
		btnCompact.setEnabled(b);
		compactMenuItem.setEnabled(b);
	}
	
	public void setLeftButtonEnable(boolean b) {
		btnLeft.setEnabled(b);
		moveColumnLeftMenuItem.setEnabled(b);
	}
	
	public void setRightButtonEnable(boolean b) {
		btnRight.setEnabled(b);
		moveColumnRightMenuItem.setEnabled(b);
	}
	
	public void setUpButtonEnable(boolean b) {
		btnUp.setEnabled(b);
		upRowMenuItem.setEnabled(b);
	}
	
	public void setDownButtonEnable(boolean b) {
		btnDown.setEnabled(b);
		downRowMenuItem.setEnabled(b);
	}
	
	
	/**
	 * Null checks let these be called before the toolbar and menus exist.
	 */
	public void setCutButtonEnable(boolean b) {
		if (btnCut != null) {
			btnCut.setEnabled(b);
		}
		if (cutMenuItem != null) {
			cutMenuItem.setEnabled(b);
		}
	}
	
	/**
	 * Delete has only a menu item, with no toolbar button.
	 */
	public void setDeleteButtonEnable(boolean b) {
		if (deleteMenuItem != null) {
			deleteMenuItem.setEnabled(b);
		}
	}
	
	public void setPrintButtonEnable(boolean b) {
		btnPrint.setEnabled(b);
		printMenuItem.setEnabled(b);
	}
	
	public void setPasteButtonEnable(boolean b) {
		if (btnPaste != null) {
			btnPaste.setEnabled(b);
		}
		if (pasteMenuItem != null) {
			pasteMenuItem.setEnabled(b);
		}
	}

	public void setCopyButtonEnable(boolean b) {
		if (btnCopy != null) {
			btnCopy.setEnabled(b);
		}
		if (copyMenuItem != null) {
			copyMenuItem.setEnabled(b);
		}
	}

	public void setSaveModelButtonEnable(boolean b) {
		btnSave.setEnabled(b);
		saveModelMenuItem.setEnabled(b);
		
	}

	public void setOpenModelButtonEnable(boolean b) {
		btnOpenModel.setEnabled(b);
		openModelMenuItem.setEnabled(b);
		
	}

	public void setCompactionButtonEnable(boolean b) {
		btnCompact.setEnabled(b);
		compactMenuItem.setEnabled(b);
	}

	public void setRedoButtonEnable(boolean b) {
		btnRedo.setEnabled(b);
		redoMenuItem.setEnabled(b);
	}
	
	/**
	 * The goto buttons have no menu items, so only the button changes.
	 */
	public void setGotoEditorButtonEnable(boolean b) {
		btnGotoEditor.setEnabled(b);
	}

	public void setGotoExplorerButtonEnable(boolean b) {
		btnGotoExplorer.setEnabled(b);
	}

	public void setUndoButtonEnable(boolean b) {
		btnUndo.setEnabled(b);
		undoMenuItem.setEnabled(b);
	}	
	
	public void setShrinkRowHeightButtonEnable(boolean b) {
		btnShrinkRow.setEnabled(b);
		decRowHeightMenuItem.setEnabled(b);
	}	
	
	public void setExpandRowHeightButtonEnable(boolean b) {
		btnExpndRow.setEnabled(b);
		incRowHeightMenuItem.setEnabled(b);
	}
	
	/**
	 * Generate switches the Tools menu item and the compile button together.
	 */
	public void setGenerateButtonEnable(boolean b) {
		generateMenuItem.setEnabled(b);
		btnCompile.setEnabled(b);
	}
	
	/**
	 * Shade modes apply to the predicate table only, using the TrueFalseCellRenderer constants.
	 */
	public void setConditionTableAlternateShade() {
		predTblEditor.setShadeMode(TrueFalseCellRenderer.ALTERNATE_SHADE);
	}
	
	public void setConditionTableShadeOnFocus() {
		predTblEditor.setShadeMode(TrueFalseCellRenderer.SHADE_ON_FOCUS);
	}
	
	public void setConditionTableShadeOff() {
		predTblEditor.setShadeMode(TrueFalseCellRenderer.NO_SHADE);
	}
	
	/**
	 * Codes are case-insensitive. "P" with "R" or "C" highlights a predicate row or column, and
	 * "A" with "R" an action row. Any other pair only clears the existing highlight, so ("p", "c",
	 * 3) highlights predicate column 3.
	 */
	public void setHighlight(String tableType, String itemType, int index) {
		clearHighlight(); /* clear existing highlighted cell */
		
		if (tableType.toUpperCase().equals("P")) {
			if (itemType.toUpperCase().equals("R")) {			
				predTblEditor.highlightRow(index);
			}
			else if (itemType.toUpperCase().equals("C")) {
				predTblEditor.highlightColumn(index);
			}
		}
		else if (tableType.toUpperCase().equals("A")) {
			if (itemType.toUpperCase().equals("R")) {			
				actTblEditor.highlightRow(index);
			}
		}
	}
	
	/**
	 * Clears the highlight in both tables, whichever one is active.
	 */
	public void clearHighlight() {
		predTblEditor.clearHighlight();
		actTblEditor.clearHighlight();
	}
	
	public ActionTableEditor getActionTableEditor() {
		return actTblEditor;
	}
	
	public PredicateTableEditor getPredicateTableEditor() {
		return predTblEditor;
	}
	
	/**
	 * Returns the live predicate and action tables, not copies; changes made through them bypass
	 * this frame's dirty and undo handling unless their own listeners catch them.
	 */
	public MJTable getPredicateTableHandle() {
		return predTblEditor.getPredicateTable();
	}
	
	public MJTable getActionTableHandle() {
		return actTblEditor.getActionTable();
	}
}
