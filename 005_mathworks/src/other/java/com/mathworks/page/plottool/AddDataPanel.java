package com.mathworks.page.plottool;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mlwidgets.graphics.PlotArgDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.graphics.PlotSignature;
import com.mathworks.mlwidgets.graphics.PlotTypeCombo;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceModel;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.SynchronousInvokeUtility;
import com.mathworks.page.plottool.plotbrowser.PlotBrowserResources;
import com.mathworks.widgets.recordlist.IRecordlistModel;
import com.mathworks.widgets.recordlist.RecordlistTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** AddDataPanel is a panel that gets data expressions from the user and
 *  plots them into a given axes.
 */
public class AddDataPanel extends MJPanel {

    /* Currently selected plot type.
     */
    protected PlotSignature fCurrentPlotType;

    /* Panel for data args */
    protected MJPanel fDataPanel;

    /* Used to call into MATLAB. */
    protected Matlab fMatlab;

    /** Single instance */
    protected static AddDataPanel SINGLETON = null;


    /** Gets a singleton instance of the dialog */
    public static AddDataPanel getInstance() {
	// Created lazily on first call; later calls return the same panel, so its per-plot-type panels
	// and saved expressions outlive each dialog.
	if ( SINGLETON == null ) {
	    SINGLETON = new AddDataPanel();
	}
	return SINGLETON;
    }

    /** Show a modal dialog for this panel */
    public int showDialog( final Object axes, Component parent ) {
	// Returns 0 after a successful plot, 2 for Cancel, and -1 when the dialog closes with no value
	// set.
	MJButton okButton = new MJButton( PlotBrowserResources.getBundle().getString( "adddata.dialog.button.ok" ) );
	MJButton cancelButton = new MJButton( PlotBrowserResources.getBundle().getString( "adddata.dialog.button.cancel" ) );
	final MJOptionPane pane = new MJOptionPane( this,
						    JOptionPane.PLAIN_MESSAGE,
						    JOptionPane.YES_NO_OPTION,
						    null,
						    new Object[] { okButton, cancelButton },
						    okButton );
	final JDialog dialog = pane.createDialog( parent, PlotBrowserResources.getBundle().getString( "adddata.dialog.title" ) );
	okButton.addActionListener( new ActionListener () {
		public void actionPerformed( ActionEvent evt ) {
		    // On any failure the handler returns before setting a value or hiding, so the dialog
		    // stays open and the user can correct the entries.
		    try {
			doPlot( axes );
		    } catch ( DataArgsException e ) {
			// The title depends on the bad-argument count; an exception built with the
			// message-only constructor reports 0, which selects the "many" title.
			MJOptionPane.showMessageDialog( dialog,
							e.getMessage(),
							( e.getNumBadArgs() == 1 ) ?
							PlotBrowserResources.getBundle().getString( "adddata.dialog.error.title1" ) :
							PlotBrowserResources.getBundle().getString( "adddata.dialog.error.titlemany" ),
							JOptionPane.ERROR_MESSAGE );
			return;
		    } catch ( Exception e ) {
			ErrorHandler.showJavaException( "AddDataPanel.doPlot",  e );
			return;
		    }
		    // showDialog reads this value back once the modal show returns.
		    pane.setValue( new Integer( 0 ) );
		    dialog.hide();
		}
	    } );

	cancelButton.addActionListener( new ActionListener() {
		public void actionPerformed( ActionEvent evt ) {
		    pane.setValue( new Integer( 2 ) );
		    dialog.hide();
		}
	    } );

	// Modal, so this blocks until one of the button handlers hides the dialog.
	dialog.show();

	Object val = pane.getValue();
	dialog.dispose();
	// A null value maps to -1.
	if( val == null ) {
	    return -1;
	} else {
	    // The cast relies on the buttons only ever storing Integer values.
	    return ((Integer)val).intValue();
	}
    }

    /** Show a modal dialog for this panel from Matlab by queueing a
     *  synchronous event on the Swing thread, and return the dialog
     *  result. */
    public int showDialogFromMatlab( Object axes, Component parent ) {
	// getResult is read only after queueing returns, so it relies on the event having run by then;
	// otherwise the initial DEFAULT_OPTION (-1) comes back.
	ShowDialogEvent evt = new ShowDialogEvent( axes, parent );
	SynchronousInvokeUtility.queueSynchronousEvent( evt );
	return evt.getResult();
    }

    class ShowDialogEvent extends SynchronousInvokeUtility.SynchronousEvent {
	/**
	 * Starts at JOptionPane.DEFAULT_OPTION (-1), the same code showDialog gives for a dialog
	 * closed with no value.
	 */
	private int fResult = JOptionPane.DEFAULT_OPTION;
	private Object fAxes; // handle to the axes
	private Component fParent;
	public ShowDialogEvent( Object axes, Component parent ) {
	    fParent = parent;
	    fAxes = axes;
	}

	public void executeOnSwingThread() {
	    fResult = showDialog( fAxes, fParent );
	}

	public int getResult() {
	    return fResult;
	}
    };

    /** Constructor */
    private AddDataPanel() {
	// Private: the only instance comes from getInstance.
	fMatlab = new Matlab();

	setLayout( new BorderLayout() );

	// Make and show the appearance panel label and combo box
	MJPanel appearancePanel = createAppearancePanel();
	// The data panel will be shown and hidden based on the selected plot type
	fDataPanel = new MJPanel( new BorderLayout() );
	fDataPanel.setBorder( BorderFactory.createEtchedBorder() );
	// The main panel contains the appearance panel on top and the data panel below
	add( appearancePanel, BorderLayout.NORTH );
	add( fDataPanel, BorderLayout.CENTER );

	setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );

	setName( "AddDataPanel" );

	// When the dialog is shown, put previous expressions back into
	// the combo boxes.
	addHierarchyListener( new HierarchyListener() {
		public void hierarchyChanged( HierarchyEvent he ) {
		    long interestingBits = HierarchyEvent.SHOWING_CHANGED;
		    // Acts only when the showing state changes and the panel is now showing, not on every
		    // hierarchy change; every cached panel restores its text, including hidden ones.
		    if( ( ( he.getChangeFlags() & interestingBits ) > 0 ) && isShowing() ) {
			for( DataArgsPanel p :
			    (Collection<DataArgsPanel>) fReusablePanels.values() ) {
			    p.restoreSavedExpressions();
			}
		    }
		}
	    } );

	// Default plot type is "plot"
	setPlotType( PlotMetadata.getPlotSignature( "plot" ) );

    }


    /** Create the "appearance" panel label and combo box */
    private MJPanel createAppearancePanel() {
	MJPanel appearancePanel = new MJPanel( new GridBagLayout() );
	appearancePanel.setBorder( BorderFactory.createEmptyBorder( 0, 0, 15, 0 ) );
	final JComboBox combo = new PlotTypeCombo();
	combo.setName( "PlotType" );
	// User selected a new plot kind
	combo.addActionListener( new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
		    // The cast relies on PlotTypeCombo holding PlotSignature items.
		    PlotSignature sig = (PlotSignature)combo.getSelectedItem();
		    setPlotType( sig );
		}
	    } );

	// This BorderLayout replaces the GridBagLayout given at construction, so the children below
	// take BorderLayout constraints.
	appearancePanel.setLayout( new BorderLayout() );
	MJPanel comboPanel = new MJPanel( new BorderLayout() );
	comboPanel.add( new MJLabel( PlotBrowserResources.getBundle().getString("adddata.dialog.label.plottype") ),
			BorderLayout.WEST );
	comboPanel.add( combo, BorderLayout.EAST );
	appearancePanel.add( comboPanel, BorderLayout.WEST);

	return appearancePanel;
    }

    /** Perform a plot based on the data arguments */
    public void doPlot( Object axes ) throws DataArgsException, Exception {
	// Lookup the visible (selected) panel
	DataArgsPanel ddp = lookupPanelForPlotType( fCurrentPlotType );

	// Ask the DataArgsPanel to parse the expressions, validate the number
	// of arguments list, etc.
	ddp.commit(); // Throws DataArgsException
    
	// Will be something like {"x", "sin(x)"}
	String[] exprArgs = ddp.getExpressionArgs();

	// Will be something like {"DisplayName", "sin(x) vs x", "YDataSource", "sin(x)", XDataSource, "x" }
	String[] dispArgs = ddp.getDisplayNameArgs();
	String[] srcArgs = ddp.getDataSourceArgs();

	// Never null: getExtraArgs substitutes an empty array.
	String[] flagArgs = ddp.getExtraArgs();

	// Put extra flags first, followed by the DisplayName and
	// DataSource name-value pairs.
	String [] args = new String[dispArgs.length + srcArgs.length + flagArgs.length];
	// Order is flags, then the DisplayName pair, then DataSource pairs. With 0 flags, 2 display
	// entries and 4 source entries, args has 6 slots: DisplayName in 0..1, sources in 2..5.
	System.arraycopy( flagArgs, 0, args, 0, flagArgs.length );
	System.arraycopy( dispArgs,0,args,flagArgs.length,dispArgs.length);
	System.arraycopy( srcArgs, 0, args, flagArgs.length+dispArgs.length, srcArgs.length );
	
	// Argument list for plottoolfunc: subcommand, axes handle, plot command, expression list, then
	// the name-value list built above.
	Object[] feVal2Args = new Object[5];
	feVal2Args[0] = "plotExpressions";
	feVal2Args[1] = axes;
	feVal2Args[2] = fCurrentPlotType.getCommand();
	feVal2Args[3] = exprArgs;
	feVal2Args[4] = args;

	if( exprArgs != null ) { // DataArgsPanel ensures this is non-null
	    // Zero return values are requested; a nonzero completion status is handled by
	    // plotExpressionsLsnr.
	    fMatlab.feval( "plottoolfunc", feVal2Args, 0, plotExpressionsLsnr );
	}
    }

    /** Show an error message if the "plotExpressions" call is not successful */
    private MatlabListener plotExpressionsLsnr = new MatlabListener() {
	    public void matlabEvent( MatlabEvent evt ) {
		// Any nonzero status counts as a failure.
		if( evt.getStatus() != 0 )
		    ErrorHandler.showMatlabError( "AddDataPanel.plotExpressions", evt, fMatlab );
	    }
	} ;


    /** Get the currently selected plot type */
    public PlotSignature getPlotType() {
	return fCurrentPlotType;
    }

    /** Set the currently selected plot type.
     *
     * This method changes the visible panel based on the selected
     * plot type.
     */
    public void setPlotType( PlotSignature plotType ) {
	// The type is stored before the lookup, and doPlot later resolves the visible panel from it.
	fCurrentPlotType = plotType;

	// Remove all existing children
	fDataPanel.removeAll();

	// Go through the list of already created panels, or create a new one
	DataArgsPanel ddp = lookupPanelForPlotType( fCurrentPlotType );

	// Add the found data panel
	fDataPanel.add( ddp, BorderLayout.NORTH );
	fDataPanel.invalidate();
	revalidate();
	// need to call pack() in case length of data panel label is different from the previous one
	Window tlw = SwingUtilities.getWindowAncestor( this );
	// There is no window ancestor until the panel sits in a dialog, as during the constructor;
	// only then is pack needed.
	if( tlw != null ) {
	    tlw.pack();
	}
    }


    /** Holds all panels for each plot type, so that switching between
     *  different plot types will retain expressions that have already
     *  been entered.
     */
    private HashMap fReusablePanels = new HashMap(); //<PlotSignature,DataArgsPanel>


    /** Create or re-use a DataArgsPanel for a given plot signature
     */
    protected DataArgsPanel lookupPanelForPlotType( PlotSignature ps ) {
	// Panels are cached per PlotSignature in a HashMap, so reuse depends on PlotSignature's equals
	// and hashCode. The cache is never cleared.
	DataArgsPanel panelFound = null;
	// If panel for this plot type has already been shown, then re-use it
	if( !fReusablePanels.containsKey( ps ) ) {
	    // No panel exists, so create one
	    DataArgsPanel newPanel = new DataArgsPanel( ps );
	    // Save it so that it can be re-used
	    fReusablePanels.put( ps, newPanel );


	    // Set up the layout constraints for combo boxes and their labels
	    GridBagConstraints labelGC = new GridBagConstraints();
	    labelGC.insets = new Insets( 10, 0, 0, 3 );
	    labelGC.anchor = GridBagConstraints.WEST;
	    labelGC.gridx = 0;
	    labelGC.gridy = 0;

	    // Cloned so changes to the combo and hint constraints leave labelGC unchanged.
	    GridBagConstraints comboGC = (GridBagConstraints) labelGC.clone();
	    comboGC.weightx = 1;
	    comboGC.fill = GridBagConstraints.HORIZONTAL;
	    comboGC.insets = new Insets( 10, 0, 0, 0 );
	    comboGC.gridx = 1;
	    comboGC.gridy = 0;

	    GridBagConstraints hintGC = (GridBagConstraints) labelGC.clone();
	    hintGC.insets = new Insets( 3, 0, 0, 0 );
	    hintGC.anchor = GridBagConstraints.NORTHWEST;
	    hintGC.gridx = 1;
	    hintGC.gridy = 1;

	    MJLabel fakeLabel = new MJLabel();
	    Font fakeLabelFont = fakeLabel.getFont();
	    // Hint labels use the default label font two points smaller, e.g. 12 point becomes 10.
	    Font required = new Font( fakeLabelFont.getName(),
				      fakeLabelFont.getStyle(),
				      fakeLabelFont.getSize() - 2 );


	    // Configure a new DataArgsPanel for use. One argument combo box
	    // will be added to the panel for each data arg.
	    newPanel.setLayout( new GridBagLayout() );
	    newPanel.setBorder( BorderFactory.createEmptyBorder( 5, 10, 10, 10 ) );
	    boolean firstFocusSet = false; // request focus for the first required combo box
	    Vector comboNames = new Vector(); //<AddDataCombo>
	    PlotArgDescriptor[] argDescs = ps.getPrimaryArgs();
	    for( int j=0; j<argDescs.length; j++ ) {
		// Optional arguments get a combo with an extra "auto" first row; required ones do not.
		boolean required2 = ( argDescs[j].getRequired() == PlotArgDescriptor.RequiredType.REQUIRED );

		MJLabel argLabel = new MJLabel( argDescs[j].getLabel() + ":" );

		// Create a list of dimensions like {scalar, vector}, etc.
		int[] dims = argDescs[j].getNumDimensions();
		Object[] dimsLabels = makeDimsLabels( dims );

		// Create the actual combo box
		AddDataCombo argCombo = ( required2 ) ? (new AddDataCombo( false ) )
		    : (new AddDataCombo( true ) );

		// Generate the tool tip for the combo box
		String tooltip = null;
		// Tooltips exist only for one to three accepted dimension kinds; any other count leaves
		// the tooltip null, so none is shown.
		switch( dims.length ) {
		case 1:
		    tooltip = MessageFormat.format( PlotBrowserResources.getBundle().getString("adddata.dialog.tooltip1"), dimsLabels );;
		    break;
		case 2:
		    tooltip = MessageFormat.format( PlotBrowserResources.getBundle().getString("adddata.dialog.tooltip2"), dimsLabels );;
		    break;
		case 3:
		    tooltip = MessageFormat.format( PlotBrowserResources.getBundle().getString("adddata.dialog.tooltip3"), dimsLabels );;
		    break;
		default:
		}
		argCombo.setToolTipText( tooltip );


		String requiredOrNot = ( required2 ) ? PlotBrowserResources.getBundle().getString("adddata.dialog.label.required") : PlotBrowserResources.getBundle().getString("adddata.dialog.label.optional");
		MJLabel plsReq = new MJLabel( requiredOrNot );
		plsReq.setFont( required );

		argCombo.setName( argDescs[j].getLabel() );

		// Save the combo box
		comboNames.add( argCombo );
		// Tell the panel what we just added
		newPanel.registerComboBox( argDescs[j], argCombo );

		// GridBagLayout stores its own copy of the constraints, so the gridy changes below do not
		// move components already added.
		newPanel.add( argLabel, labelGC );
		newPanel.add( argCombo, comboGC );
		newPanel.add( plsReq, hintGC );

		// Each argument takes two grid rows: label and combo in row r, hint under the combo in row
		// r+1. The third argument uses rows 4 and 5.
		labelGC.gridy += 2;
		comboGC.gridy += 2;
		hintGC.gridy += 2;

		// Request focus on first (required) combo box
		if( required2 && !firstFocusSet ) {
		    argCombo.requestFocus();
		    firstFocusSet = true;
		}
	    }

	    panelFound = newPanel;
	} else {
	    panelFound = (DataArgsPanel) fReusablePanels.get( ps );
	}

	return panelFound;
    }


    /** Returns an array of String labels given an array of integer
     *  codes. The integer codes include 0 (scalar), 1 (vector), 2
     *  (2D array), 3 (3D array), etc.
     */
    private Object[] makeDimsLabels( int[] dims ) {
	// Any code other than 0 or 1, including negatives, goes to the N-D label formatted with the
	// number, e.g. 3 gives the N-D text with "3".
	Object[] dimsLabels = new Object[dims.length];
	for( int k=0; k<dims.length; k++ ) {
	    switch( dims[k] ) {
	    case 0:
		dimsLabels[k] = PlotBrowserResources.getBundle().getString("adddata.dialog.label.scalar");
		break;
	    case 1:
		dimsLabels[k] = PlotBrowserResources.getBundle().getString("adddata.dialog.label.vector");
		break;
	    default:
		dimsLabels[k] = MessageFormat.format( PlotBrowserResources.getBundle().getString("adddata.dialog.label.nd"), String.valueOf( dims[k] ) );
		break;
	    }
	}
	return dimsLabels;
    }


    /** DataArgsPanel contains a combo box and a label for each data
     *  argument of a given type of plot. For example, <code>plot(y)<code>
     *  would consist of one data arg combo box and one label. There is
     *  one ComboBox for each argument in PlotSignature.getPrimaryArgs().
     */
    class DataArgsPanel extends MJPanel {
	/** A vector of ArgDescriptors */
	private Vector fArgDescs;      // <ArgDescriptor>

	/** A vector of JComboBox's */
	private Vector fComboBoxes;    // <JComboBox>

	/** String representation of selected combo box items */
	private Vector fSavedArgs;

	/** The plot signature */
	private PlotSignature fPlotType;

	/** Expressions entered in the combo boxes, in combo box order.
	 *  To be used in building the command string to invoke a plot
	 *  function.
	 */
	private String[] fExpressionArgs;

	/** Display name arguments in the form {"DisplayName", value}.
	 */
	private String[] fDisplayNameArgs;

	/** Data source name-value pairs, e.g., {"YDataSource", "sin(x)"}.
	 */
	private String[] fDataSourceArgs;


	/** Construct a panel for arguments for a plot function.
	 *  @param ps Specification for this plot function.
	 */
	public DataArgsPanel( PlotSignature ps ) {
	    super();

	    fArgDescs = new Vector();
	    fComboBoxes = new Vector();
	    fSavedArgs = new Vector();
	    fPlotType = ps;

	    // The DisplayName might get it's name from a meaningful combo box selection, or it will get the name "DisplayName"
	    fDisplayNameArgs = new String[2];
	    // Slot 0 is always the name; commit fills slot 1.
	    fDisplayNameArgs[0] = "DisplayName";
	}


	/** Track combo boxes as they get added */
	public void registerComboBox( PlotArgDescriptor desc, JComboBox cb ) {
	    fArgDescs.add( desc );
	    fComboBoxes.add( cb );
	    // Seeds one saved entry per combo so a restore before the first commit puts back the
	    // starting selections.
	    fSavedArgs.add( cb.getSelectedItem() );
	}


	/** Collect and validate the expressions in the combo boxes and
	 *  build the expression, DisplayName and DataSource arguments.
	 *
	 *  @throws DataArgsException Indicates which args are missing
	 *  or incorrect so that the appropriate dialog box can be displayed.
	 *
	 *  @throws Exception Indicates that a Java exception occured that
	 *  needs to be reported.
	 */
	public void commit() throws DataArgsException, Exception {

	    Vector exprArgs = new Vector(); // <String>
	    Vector dataSrcArgs = new Vector(); // <String>
	    // Cleared on each commit so a name from an earlier commit cannot carry over.
	    fDisplayNameArgs[1] = null;
	    // The saved list is rebuilt before validation, so text from a commit that then throws is
	    // still restored next time.
	    fSavedArgs.clear();

	    // All required arguments must be supplied
	    Vector missingLabels = new Vector(); // <String>

	    // Determine if optional args are in the form (X,Y) or (Y) combos
	    boolean haveOptX = false;
	    boolean haveOptY = false;
	    boolean haveX = false;
	    boolean haveY = false;

	    // Get expression (as text) from combo box
	    for( int k=0; k<fComboBoxes.size(); k++ ) {
		PlotArgDescriptor desc = (PlotArgDescriptor) fArgDescs.get( k );
		String argName = desc.getName();

		// Read the text from the editor rather than the selected item
		AddDataCombo combo = (AddDataCombo) fComboBoxes.get( k );
		// The editor text is used so text typed but not yet confirmed as a selection still counts.
		String expression = (String) combo.getEditor().getItem();
		fSavedArgs.add( expression );

		// Null, empty, or "auto" in any letter case means not supplied: the argument is left out
		// of both the expression list and the DataSource pairs.
		if( expression != null &&
		    expression.length() > 0 &&
		    !expression.toLowerCase().equals( "auto" ) ) {
		    // Record the expression for use later, and record the expression as a name-value pair
		    exprArgs.add( expression );
		    // e.g. name "Y" with expression "sin(x)" adds "YDataSource", "sin(x)".
		    dataSrcArgs.add( argName + "DataSource" );
		    dataSrcArgs.add( expression );
		    if( argName.equals( "X" ) ) haveX = true;
		    if( argName.equals( "Y" ) ) haveY = true;
		} else {
		    // No selection was made, or the user didn't type anything
		    if( desc.getRequired() == PlotArgDescriptor.RequiredType.REQUIRED ) {
			// Get the nicely formatted label for the error message
			missingLabels.add( desc.getLabel() );
		    }
		}

		// Determine if we can set the value of DisplayName, or if we should fall back on the name "DisplayName"
		if( desc.getRequired() == PlotArgDescriptor.RequiredType.REQUIRED &&
		    fDisplayNameArgs[1] == null &&
		    !fPlotType.getCommand().equals( "scatter" ) ) {
		    // Some plots should have value of expression, e.g., sin(x)
		    fDisplayNameArgs[1] = expression;
		}

		// Check valid number of optional args
		if( desc.getRequired() == PlotArgDescriptor.RequiredType.OPTIONAL ) {
		    if( argName.equals( "X" ) ) {
			haveOptX = true;
		    } else if( argName.equals( "Y" ) ) {
			haveOptY = true;
		    }
		}
	    }

	    // Checked only after every combo is read, so the message lists all missing arguments. Up
	    // to three are named; more use the generic message.
	    if( missingLabels.size() > 0 ) {
		String errmsg = (String)null;
		switch( missingLabels.size() ) {
		case 1:
		    errmsg = MessageFormat.format( PlotBrowserResources.getBundle().getString("adddata.dialog.error.required1"),
						  missingLabels.get(0) );
		    break;
		case 2:
		    errmsg = MessageFormat.format( PlotBrowserResources.getBundle().getString("adddata.dialog.error.required2"),
						  missingLabels.get(0), missingLabels.get(1) );
		    break;
		case 3:
		    errmsg = MessageFormat.format( PlotBrowserResources.getBundle().getString("adddata.dialog.error.required3"),
						  missingLabels.get(0), missingLabels.get(1), missingLabels.get(2) );
		    break;
		default:
		    errmsg = PlotBrowserResources.getBundle().getString("adddata.dialog.error.requiredmany");
		    break;
		}
		// The count passed here picks the error dialog title in showDialog.
		throw new DataArgsException( errmsg, missingLabels.size() );
	    }

	    // If (X,Y) are optional, then they need to be both supplied or neither supplied
	    if( haveOptX && haveOptY &&
		( ( haveX && !haveY ) ||
		  ( !haveX && haveY ) ) ) {
		// e.g. X typed while Y is left empty or "auto".
		throw new DataArgsException( PlotBrowserResources.getBundle().getString("adddata.dialog.error.invaliddata") );
	    }

	    // For xy plots, build the display name from the dependent data series
	    if( isXY( fPlotType.getCommand() ) && exprArgs.size() >= 2 ) {
		// Try to figure out if the first or second argument is independent
		if( PlotMetadata.isIndependent( (String)exprArgs.get( 0 ) ) ) {
		    // If the first expression is independent, the second one names the series.
		    fDisplayNameArgs[1] = (String)exprArgs.get( 1 );
		} else if( PlotMetadata.isIndependent( (String)exprArgs.get( 1 ) ) ) {
		    fDisplayNameArgs[1] = (String)exprArgs.get( 0 );
		} else {
		    // If neither is independent, the name lists the second expression first, then the
		    // first, e.g. {"a","b"} formats as b, a.
		    fDisplayNameArgs[1] = MessageFormat.format( PlotBrowserResources.getBundle().getString("adddata.dialog.displayname.vs"),
							       new Object[] { exprArgs.get( 1 ), exprArgs.get( 0 ) } );
		}
	    }

	    // The arrays are replaced on each successful commit, and the getters return them as they
	    // are.
	    fExpressionArgs = new String[ exprArgs.size() ];
	    for( int j=0; j<fExpressionArgs.length; j++ ) {
		fExpressionArgs[j] = (String) exprArgs.get( j );
	    }

	    fDataSourceArgs = new String[ dataSrcArgs.size() ];
	    for( int j=0; j<fDataSourceArgs.length; j++ ) {
		fDataSourceArgs[j] = (String) dataSrcArgs.get( j );
	    }

	}


	/**
	 * Exact, case-sensitive match; null gives false.
	 */
	private boolean isXY( String plotType ) {
	    String[] xyPlotTypes = new String[] {
		"plot", "semilogx", "semilogy", "loglog", "area", "comet", "errorbar", "stem", "stairs", "bar", "barh", "scatter", "polar", "ezplot", "ezpolar" };
	    if( plotType == null || xyPlotTypes.length == 0 ) {
		return false;
	    }

	    for( int k=0; k<xyPlotTypes.length; k++ ) {
		if( plotType.equals( xyPlotTypes[k] ) ) {
		    return true;
		}
	    }

	    return false;
	}


	/** Get the expressions entered in the combo boxes, e.g. {"x", "sin(x)"}
	 */
	public String[] getExpressionArgs() {
	    return fExpressionArgs;
	}


	/** Return expressions like {"YDataSource", "sin(x)"} if the plot type uses a display name */
	public String[] getDataSourceArgs() {
	    // Types that do not use a display name get empty arrays, so doPlot sends no DisplayName or
	    // DataSource pairs.
	    return (fPlotType.isUsingDisplayName()) ? fDataSourceArgs : (new String[0]);
	}


	/** Display name arguments in the form {"DisplayName", "sin(x)} */
	public String[] getDisplayNameArgs() {
	    return (fPlotType.isUsingDisplayName()) ? fDisplayNameArgs : (new String[0]);
	}


	public String[] getExtraArgs() {
	    String[] flagArgs = fPlotType.getExtraFlags();
	    return (flagArgs != null) ? flagArgs : (new String[0]);
	}


	/** Assume combo boxes are in the same state at re-display time
	 *  as they were at creation time in terms of order of display.
	 *
	 *  This method should be called whenever the parent panel is
	 *  displayed.
	 */
	protected void restoreSavedExpressions() {
	    for( int k=0; k<fComboBoxes.size(); k++ ) {
		AddDataCombo newCombo = (AddDataCombo) fComboBoxes.get( k );
		// The bound check keeps a saved list shorter than the combo list from throwing.
		if( k < fSavedArgs.size() ) {
		    String expr = (String) fSavedArgs.get( k );
		    // The overridden setSelectedItem also writes the editor, so text not in the list still
		    // reappears.
		    newCombo.setSelectedItem( expr );
		}
	    }
	}

    }; // end class DataArgsPanel


    /**
     * numBadArgs stays 0 when the message-only constructor is used.
     */
    class DataArgsException extends Exception {
	private int fNumBadArgs;
	public DataArgsException( String message ) {
	    super( message );
	}
	public DataArgsException( String message, int numBadArgs ) {
	    super( message );
	    fNumBadArgs = numBadArgs;

	}
	public int getNumBadArgs() {
	    return fNumBadArgs;
	}
    }


    /** A combo box for choosing workspace variables or typing expressions to use in Matlab functions.
     */
    class AddDataCombo extends MJComboBox {
	protected int expressionIndex = 0;
	protected RecordlistTableModel fRLTM = null;

	/** Construct a new AddDataCombo.
	 *
	 *  @param needAutoSelect If true, the content model will
	 *  automatically make one of the items as "auto" and set it
	 *  to be selected. It is up to the caller to provide reasoning for
	 *  making the decision to do this.
	 */
	AddDataCombo( boolean needAutoSelect ) {

	    MatlabWorkspaceModel recListSource = new MatlabWorkspaceModel();
	    // Optionally wrap the WorkspaceModel with AutoRecordlistTableModel
	    fRLTM = (needAutoSelect) ? (new AutoRecordlistTableModel( recListSource ) ) :
		(new RecordlistTableModel( recListSource ) );
	    // Assign the content model to this combo
	    setModel( fRLTM );

	    // Editable so any expression can be typed, not just workspace variable names.
	    setEditable( true );

	    getPreferredSize();
	    // Width is fixed at 220 pixels; the height comes from the look-and-feel's preferred size.
	    setPreferredSize( new Dimension( 220, getPreferredSize().height ) );


	    addActionListener( new ActionListener() {
		    public void actionPerformed(ActionEvent evt) {
			// Copies a picked list item into the editor, which is what commit reads.
			getEditor().setItem( getSelectedItem() );
		    }
		} );


	    getEditor().getEditorComponent().addKeyListener( new KeyAdapter() {
		    public void keyReleased( KeyEvent ke ) {
			if( ke.getKeyCode() == KeyEvent.VK_ENTER ) {
			}
		    }
		} );

	    if( needAutoSelect ) {
		// Starts on "auto", which commit treats as not supplied.
		setSelectedItem( "auto" );
	    }
	}


	// Keep the editor text in sync with the selection
	public void setSelectedItem(Object obj){
	    // Keeps the editor in step with the selection, because commit reads the editor rather than
	    // the selected item.
	    super.setSelectedItem(obj);
	    getEditor().setItem(obj);
	}

	/* Get the argument index */
	public int getExpressionIndex() {
	    return expressionIndex;
	}

	/* Set the argument index */
	public void setExpressionIndex( int argIndex ) {
	    this.expressionIndex = argIndex;
	}
    }


    /** AutoRecordlistTableModel wraps a RecordlistTableModel so that
     *  the word "auto" appears as the first item in the table.
     */
    class AutoRecordlistTableModel extends RecordlistTableModel {
	public AutoRecordlistTableModel( IRecordlistModel model ) {
	    super( model );
	}
	public int getSize() {
	    // One extra row for "auto". Later rows shift by one: row 1 maps to row 0 of the wrapped
	    // model.
	    return super.getSize() + 1;
	}
	public Object getElementAt( int row ) {
	    return ( row == 0 ) ? "auto" : super.getElementAt( row - 1 );
	}
	public void setValueAt( Object obj, int row, int col ) {
	    // Row 0 is the fixed "auto" entry; writes to it are ignored.
	    if( row != 0 ) {
		super.setValueAt( obj, row - 1, col );
	    }
	}
    };
} // end class AddDataPanel
