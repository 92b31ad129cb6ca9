/*
 * Builds the Swing panel for creating or editing one distribution fit. The user names the fit,
 * picks a data set, a distribution and an exclusion rule, sets options on a card-layout parameter
 * panel, and presses Apply to send the arguments to the MATLAB function dfittool. The panel
 * listens to the data set and exclusion rule managers and queues their changes onto the Swing
 * event thread. After each data set or rule change it narrows the distribution combo to types
 * whose integer, censoring and range limits fit the data. PreviousGUIState and each ParameterPanel
 * record the settings of the last loaded or applied fit, so doFit can tell whether nothing, only
 * the name, or more has changed, and refits only in the last case. Editing an existing fit loads
 * its settings asynchronously from MATLAB through dfgetupdateinfo, and a successful fit replaces
 * currentFit with the object dfittool returns.
 */
package com.mathworks.toolbox.stats;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

//--------------------------FittingPanel----------------------------//

class FittingPanel extends MJPanel
    implements DataSetsListener, OutliersListener, ActionListener {

    /**
     * Set only when Matlab.isMatlabAvailable() is true; every MATLAB call in this panel goes
     * through it: the default name, reloading a fit, fitting, help and the post-exclusion data
     * statistics.
     */
    private Matlab         fMatlab;

    private DistributionFitting df = DistributionFitting.getDistributionFitting();
    private DataSetsManager dataSetsManager = DataSetsManager.getDataSetsManager();
    
    private SetOptStopCallback fSetOptStopCallback = new SetOptStopCallback();
    
    /**
     * Holds one ParameterPanel per fit type, each added under its getDistName() key;
     * FitTypeComboListener flips to the card of the selected type.
     */
    private CardPanel fParameterPanel;
    
    private DFFrame fParentFrame;

    /**
     * Built in the constructor as the label.none text inside parentheses. listOutliers always puts
     * it first in outliersSelect, where it stands for no exclusion rule; both getFitArgs methods
     * send it to MATLAB as an empty string, and listCompatibleFits treats it as null.
     */
    private final String NO_OUTLIER;
    /**
     * The label.fitPressApply text with a leading space. clearResults writes it while Apply is
     * enabled, and doFit compares the results text to it by value to decide whether stored results
     * should be shown instead.
     */
    private final String PRESS_APPLY;
    
    private Vector fitControls = new Vector();
    /**
     * FitType objects built from df.getFitTypes(), each owning this panel's ParameterPanel. The
     * combo holds only display names, so every lookup by display name or real name scans this
     * vector.
     */
    private Vector fitTypeVector = new Vector();
    
    private MJTextField fitName;

    private MJTextArea results = new MJTextArea();
    private MJScrollPane resultsScrollPane;
    
    /**
     * Both actions run dataSetChangedAction. Handlers that edit a combo in code detach the
     * matching action first, so the edit does not clear results or refilter the fit types halfway
     * through.
     */
    private Action dataSetChanged = new DataSetChanged(true);
    private Action outlierChanged = new OutlierChanged(true);
    
    public DataSetSelect dataSetSelect = 
	new DataSetSelect(dataSetChanged);
    public OutlierSelect outliersSelect =
	new OutlierSelect(outlierChanged);
    
    private MJComboBox fitTypeSelect = new MJComboBox();

    /**
     * True until dfittool returns a fit. It decides whether Close disposes or hides the frame,
     * whether priorfit is null, whether a default name is fetched from MATLAB, and whether
     * handleNameChange does anything.
     */
    private boolean newFit;
    /**
     * The fit being edited, or the object returned by the last successful dfittool call. It is
     * null for a new fit that has not been fitted, and clear() sets it back to null.
     */
    private UDDObject currentFit;
   
    private Action apply = new Apply();
    private Action manageFits = new ManageFits();
    private Action help = new Help();
    Action close = new Close();
    private Action ok = new OK();

    private FitTypeComboListener fFitTypeComboListener = new FitTypeComboListener(); 
    private ResetResultsActionListener fResetResultsActionListener = new ResetResultsActionListener();
    private ResetResultsDocListener fResetResultsDocListener = new ResetResultsDocListener();
    
    private Action cancelFitting = new CancelFitting();

    /**
     * Snapshot of the top-row selections taken after a fit is loaded or applied; changeType
     * compares the current form against it.
     */
    private PreviousGUIState prevState = new PreviousGUIState();

    // Granularity of change to current panel
    static final int NO_CHANGE = 0;
    /**
     * Only the fit name differs from the snapshot. doFit then renames the existing fit in place
     * and does not call dfittool.
     */
    static final int NAME_ONLY = 1;
    /**
     * The data set, distribution, exclusion rule or parameter panel state differs from the
     * snapshot, so doFit sends a new fit to MATLAB.
     */
    static final int MORE_THAN_NAME_CHANGE = 2;

    // Constructor for making a brand new fit
    FittingPanel(DFFrame frame) {
	this(frame,null);
    }

    // Constructor for editing an existing fit
    // differs from above constructor only by the fact that it passes a UDDObject
    // referring to the current fit
    FittingPanel(DFFrame frame, UDDObject currentFit) {
	
	// The final string fields are composed here, before listOutliers and any other listener can
	// read them.
	StringBuffer noOutlierBuffer = new StringBuffer();
	noOutlierBuffer.append("(");
	noOutlierBuffer.append(df.getString("label.none"));
	noOutlierBuffer.append(")");
	NO_OUTLIER = noOutlierBuffer.toString();

	// The string must stay identical to what clearResults writes, because doFit and the data set
	// handler compare results text to it with equals.
	StringBuffer pressApplyBuffer = new StringBuffer();
	pressApplyBuffer.append(" ");
	pressApplyBuffer.append(df.getString("label.fitPressApply"));
	PRESS_APPLY = pressApplyBuffer.toString();


	// Is the GUI for a brand new fit or an existing fit?
	if (currentFit == null) {
	    newFit = true;
	}
	else {
	    newFit = false;
	    this.currentFit = currentFit;
	}

	// Save a ref to matlab object
	if (Matlab.isMatlabAvailable() )
	    fMatlab = df.getDistributionFitting().MATLAB;

	// Make sure we handle a close event ala a close event
	fParentFrame = frame;
	// The title-bar close runs the Close action, so it behaves like the Close button: a new fit's
	// frame is disposed, and an existing fit's frame is hidden and reloaded.
	frame.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent evt) {
		    close.actionPerformed(null);
		}
		    });

	// Look for any changes in the set of data sets
	dataSetsManager.addDataSetsListener(this);
	// A change of exclusion rule also resets the results text, in addition to the outlierChanged
	// action that OutlierSelect's constructor attaches.
	outliersSelect.addActionListener(fResetResultsActionListener);

	// Look for any changes in the set of outliers
	OutliersManager.getOutliersManager().addOutliersListener(this);

	// Escape key handler (not attached to any component)
	new EscapeKeyHandler();
	
	// Set names for GUI widgets, names never translated
        results.setName("textarea.results");
        dataSetSelect.setName("list.datasets");	// no longer a list!
        fitTypeSelect.setName("list.fittype");

        // Make and place content panel
	this.setLayout(new BorderLayout());

        // The name, data set, distribution and rule rows go at the top, the parameter cards in the
        // middle and Apply below. The whole block sits at the top of this panel, so the results
        // area takes the remaining height.
        DFPanel contentPanel = new DFPanel(new BorderLayout());

	// Make and place north content
        DFPanel topElementsPanel = createTopElementsPanel();
        contentPanel.add( topElementsPanel, BorderLayout.NORTH  );
	
	fParameterPanel = new CardPanel();
	fParameterPanel.setPreferredSize(new Dimension(225, 200));
	
	contentPanel.add(fParameterPanel, BorderLayout.CENTER);

	// Make and place south content
        DFPanel applyPanel = createApplyPanel();
        contentPanel.add( applyPanel, BorderLayout.SOUTH );
	
	// Add content panel to this
	add(contentPanel, BorderLayout.NORTH);
	
	// Set results area as border so that it's not compressed by contentPanel
	DFPanel resultsAreaPanel = new DFPanel();
	add(resultsAreaPanel, BorderLayout.CENTER);
	resultsAreaPanel.setBorder(
	    new TitledBorder(new EmptyBorder(0, 0, 0, 0), 
			     df.getString("title.results")));	
	
	
	// Make and place results area
	resultsAreaPanel.setLayout(new GridLayout(1,1));
	resultsAreaPanel.setPreferredSize(new Dimension(350, 200));
	// Create results scroll pane
	resultsScrollPane = new MJScrollPane(results);
	// Add it in
	resultsAreaPanel.add(resultsScrollPane);

	// Setup the results text area to not be editable
        results.setEditable(false);
	
	// Make and place footer panel
        DFPanel footerPanel = new DFPanel();
        footerPanel.setLayout( new FlowLayout(FlowLayout.RIGHT) );
        footerPanel.add(new DFButton(manageFits));
        footerPanel.add(new DFButton(close));
        footerPanel.add(new DFButton(help));
        add( footerPanel, BorderLayout.SOUTH );

	// Set up the contents of the fit type select 
        initFitTypes();

        // Special order to insure proper initial state!
        dataSetSelect.setSelectedIndex(-1);    
        // Selecting -1 and then index 0 makes the data set combo report a selection to
        // dataSetChanged, which clears results and filters the fit types for the first data set.
        // Apply is enabled before the selection, so clearResults writes the press-Apply prompt
        // rather than an empty string. With no data sets, Apply and OK start disabled.
        if (dataSetSelect.getItemCount() > 0) {
            setApplyEnabled(true);
            dataSetSelect.setSelectedIndex(0);
        }
	else {
	    setApplyEnabled(false);
	}

	// Enter in the fit name field triggers Apply
	fitName.addActionListener(this);

	// Since cancel is enabled only during fitting, start disabled
        cancelFitting.setEnabled(false);

        // Populate the outlier list
        listOutliers();
	
        // Use default name for fit or existing name?
        setFitName();
	
        // Loading an existing fit comes last, because the MATLAB result selects items in combos
        // that must already be populated.
        if (!newFit)
	    updateGUI();

    } // end of FittingPanel() constructor

    // Fit type init
    private void initFitTypes() {
	
	// Clearing first means a repeated call does not duplicate types.
	fitTypeVector.clear();

	Vector fitTypes = df.getFitTypes();

	// The distribution combo is not filled here; fillCompatibleFitList adds display names later,
	// choosing them from this vector.
	for (int i = 0; i < fitTypes.size(); i++) {

	    ParameterPanel ppanel;
	    FitType source = (FitType)fitTypes.elementAt(i);
	    // setParameterPanel is called on this new FitType, not on the one held in df's list.
	    FitType ftype = new FitType(source);

	    // Only the type whose real name is nonparametric gets the kernel card. Every other type
	    // gets a parametric card built from its parameter names, descriptions and required flags.
	    if (ftype.getRealName().equals("nonparametric")) {
		ppanel = new NonParametricParameterPanel(ftype.getDisplayName(),
							 this);
	    }
	    else {
		ppanel = new ParametricParameterPanel(ftype.getDisplayName(),
						      this,
						      ftype.getParameterNames(),
						      ftype.getParameterDescriptions(),
						      ftype.getParameterRequired());
	    }

	    // Save ref to non-visible ParameterPanel
	    ftype.setParameterPanel(ppanel); 

	    // Add ParameterPanel to card layout panel
	    fParameterPanel.add( ppanel, ppanel.getDistName() );

	    // Save FitType in this data structure as well
	    fitTypeVector.addElement(ftype);
	    
	}
	//Add action listener to fitTypeSelect
	fitTypeSelect.addActionListener(fFitTypeComboListener);

	// Default to normal
	fitTypeSelect.setSelectedItem(df.getString("fittype.normal"));

    }

    /**
     * For a new fit, asks MATLAB for a default name through dfswitchyard with dfgetfitname, then
     * selects the whole text so typing replaces it. On a nonzero status the field is left
     * unchanged and a message is printed. An existing fit shows its stored name from FitsManager
     * at once.
     */
    private void setFitName() {

	if (newFit) {
	    Object[] args = new Object[1];
	    args[0] = "dfgetfitname";

	    MatlabListener listener =
		new MatlabListener() {
			public void matlabEvent(final MatlabEvent evt) {
			    if (evt.getStatus() != 0) {
				System.out.println("MATLAB Listener error in setName.");
			    }
			    else {
				fitName.setText((String)evt.getResult());
				fitName.select(0,((String)evt.getResult()).length());
			    }
		    }
			};

	    fMatlab.fevalConsoleOutput("dfswitchyard", args, 1, listener);

	}
	else {
	    fitName.setText(FitsManager.getFitsManager().getNameFromFit(currentFit));
	} 

    }
    
    // Does main job of populating the outliers list
    public void listOutliers() {
        // Rebuilds the rule list from OutliersManager with the no-rule entry at index 0 and
        // selects it. RunnableOutliersChanged relies on index 0 being that entry when the selected
        // rule is deleted.
        outliersSelect.removeAllItems();
	outliersSelect.addItem(NO_OUTLIER);
	Vector names = OutliersManager.getOutliersManager().getOutlierNames();
	for (int i = 0; i < names.size(); i++)
	    outliersSelect.addItem((String)names.elementAt(i));
	outliersSelect.setSelectedIndex(0);
    }

    /**
     * Reloads the form from currentFit through dfgetupdateinfo. The result must be five strings in
     * this order: fit name, distribution real name, data set name, exclusion rule name and results
     * text. The snapshot is taken only after the combos are set, so changeType reports NO_CHANGE
     * right after loading.
     */
    private void updateGUI() {
	
	// Defaults for a null currentFit
	if (currentFit == null) {
	    // A new fit that has not been applied, or one cleared by clear(), has nothing to reload.
	    return; 
	}

	// Fetch update info for the current fit from MATLAB
	Object[] args = new Object[2];
	args[0] = "dfgetupdateinfo";
	args[1] = currentFit;

	MatlabListener listener =
	    new MatlabListener() {
		    public void matlabEvent(final MatlabEvent evt) {
			if (evt.getStatus() != 0) {
			    System.out.println("MATLAB Listener error in updateGUI.");
			}
			else {
			    
			    Object[] list = (Object[])evt.getResult();

			    String name = (String)(list[0]);
			    String distName = (String)(list[1]);
			    String dataSetName = (String)(list[2]);
			    String outlierName = (String)(list[3]);
			    String results = (String)(list[4]);
	
			    fitName.setText(name);

			    // Need to get display name for combo box select
			    String shortDistName = "";
			    // Translates the stored real distribution name into the combo's display name. If
			    // no type matches, the empty string is selected, and it matches no combo item.
			    FitType ftype;
			    for (int i = 0; i < fitTypeVector.size(); i++) {
				ftype = (FitType)fitTypeVector.elementAt(i);
				if (distName.equals(ftype.getRealName())) {
				    shortDistName = ftype.getDisplayName(); 
				    break;
				}
			    }

			    dataSetSelect.setSelectedItem(dataSetName);
			    fitTypeSelect.setSelectedItem(shortDistName);
			    // A null or empty rule name from MATLAB means no rule and is shown as the no-rule
			    // entry.
			    if ( outlierName == null || outlierName.equals("") ) {
				outlierName = NO_OUTLIER;
			    }
			    outliersSelect.setSelectedItem(outlierName);
			    // setResults goes through invokeLater, so the text appears after this listener has
			    // returned.
			    setResults(results);

			    // Since we've just set from prev fit set fields
			    // change level at this point is none by definition			    
			    prevState.setPreviousGUIState();
			    // The card of the type just selected loads its own fields and takes its own
			    // snapshot. It depends on fitTypeSelect having been set a few lines above.
			    getCurrentParameterPanel().update(currentFit);
			}
		    }
		};

	// Five outputs are requested, matching the five-element array the listener reads.
	fMatlab.fevalConsoleOutput("dfswitchyard", args, 5, listener);

    }
	
    /**
     * Linear search by real name. When nothing matches, it returns fitTypeVector.size(), which is
     * one past the last valid index.
     */
    private int getFitTypeIndexFromDistname(String distName) {
	
	int i;

	for (i = 0; i < fitTypeVector.size(); i++) {
	    FitType ft = (FitType)fitTypeVector.elementAt(i);
	    if (distName.equals(ft.getRealName())) {
		break;
	    }
	}
	return i;

    }

    // Builds panel of elements at top of form 
    private DFPanel createTopElementsPanel() {
	
        // Four grid-bag rows: a label in column 0 with Shrink constraints and a control in column
        // 1 with Expand constraints, so the control takes the spare width.
        DFPanel topElementsPanel = new DFPanel(new GridBagLayout());
        topElementsPanel.setBorder(new EmptyBorder(5,5,0,0));
	
        int row = 0;
	
        // fit name row
        JLabel fitNameLabel = new JLabel( df.getString("label.fitName"));
        topElementsPanel.add( fitNameLabel, new Shrink(0,row) );
        fitControls.addElement( fitNameLabel );
        fitName = new MJTextField();
        fitName.setName("textfield.fitName");

        topElementsPanel.add( fitName, new Expand(1,row) );
        fitControls.addElement( fitName );
	
        row ++;
	
        // data set select row
        JLabel datasetLabel = new JLabel( df.getString("label.dataset") );
        topElementsPanel.add( datasetLabel, new Shrink(0,row) );
        fitControls.addElement( datasetLabel );
        
	topElementsPanel.add( dataSetSelect, new Expand(1,row) );
        fitControls.addElement( dataSetSelect );
        
        // A three-space label fills column 2 of the data set row, to the right of the combo.
        JLabel gap = new JLabel( "   " );
        topElementsPanel.add( gap, new Shrink(2,row) );                                                    
	
        fitControls.addElement( gap );           
	
        row++;   
	
        // fit type select row
        JLabel distributionLabel = new JLabel( df.getString("label.distribution") );
        topElementsPanel.add( distributionLabel, new Shrink(0,row));   
        fitControls.addElement( distributionLabel );
        
	topElementsPanel.add( fitTypeSelect, new Expand(1,row) );   
        fitControls.addElement( fitTypeSelect );
	
        row++;
        
        // exclusion rule select row
        JLabel outliersLabel = new JLabel(df.getString("label.exclusionRule") );
        topElementsPanel.add( outliersLabel, new Shrink(0,row) );  
        fitControls.addElement( outliersLabel );

        topElementsPanel.add( outliersSelect, new Expand(1,row) );  
        fitControls.addElement( outliersSelect );
	
        return topElementsPanel;
        
    } // end of createTopElementsPanel

    // Builds panel of apply button
    private DFPanel createApplyPanel() {
	
        DFPanel applyPanel = new DFPanel( new FlowLayout(FlowLayout.RIGHT) );
        applyPanel.add( new DFButton(apply) );
        return applyPanel;
	
    }

    /**
     * Holds the top-row values of the last loaded or applied fit. Until the first snapshot they
     * are empty strings, which differ from any real selection, so changeType returns
     * MORE_THAN_NAME_CHANGE unless a combo item is itself empty.
     */
    class PreviousGUIState {
		
		String prevName = "";
		String prevData = "";
		String prevDistribution = "";
		String prevExclusion = "";
		
		/**
		 * Only the card of the currently selected type is snapshotted; the other cards keep
		 * whatever state they recorded earlier.
		 */
		public void setPreviousGUIState() {
			prevName = fitName.getText();
			prevData = (String)dataSetSelect.getSelectedItem();
			prevDistribution = (String)fitTypeSelect.getSelectedItem();
			prevExclusion = (String)outliersSelect.getSelectedItem();
			getCurrentParameterPanel().setPrevState();
		}
		
		/**
		 * Called after a rename, so later comparisons and the priorfit lookup in doFit use the new
		 * name.
		 */
		public void setPrevName(String name) {
			prevName = name;
		}
		
		public String getPrevName() {
			return prevName;
		}
		
		public String getPrevData() {
			return prevData;
		}
		
		public String getPrevDistribution() {
			return prevDistribution;
		}
		
		public String getPrevExclusion() {
			return prevExclusion;
		}
	}
	
		/**
		 * Compares the form with the snapshot. The stored strings are the receivers of equals, so
		 * a null selection counts as a change. Example: with the data set, distribution, rule and
		 * card settings unchanged and only the name edited, it returns NAME_ONLY. Changing the
		 * rule from none to a rule returns MORE_THAN_NAME_CHANGE, whatever the name.
		 */
		private int changeType() {
		ParameterPanel currentPanel = getCurrentParameterPanel();
		if (prevState.getPrevData().equals((String)dataSetSelect.getSelectedItem())
			&& prevState.getPrevDistribution().equals((String)fitTypeSelect.getSelectedItem())
			&& prevState.getPrevExclusion().equals((String)outliersSelect.getSelectedItem())
			&& !currentPanel.stateChanged()) {
			if (!prevState.getPrevName().equals( fitName.getText() )) {
				return NAME_ONLY;
			}
			else {
				return NO_CHANGE;
			}
		}
		else {
			return MORE_THAN_NAME_CHANGE;	
		}
	}

    /**
     * On a distribution change, it clears results, lets the new type's card refresh for the
     * selected data (the kernel card enables or disables its positive domain option), and shows
     * that card. fillCompatibleFitList detaches this listener while it rebuilds the combo, so it
     * runs only for the final selection.
     */
    class FitTypeComboListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
        ParameterPanel currentPanel = getCurrentParameterPanel();
        clearResults();
        if ( currentPanel != null ) {
            currentPanel.updateForData();
            fParameterPanel.showCard(currentPanel.getDistName());
        }
    }

    }

    /**
     * Shared by radio buttons, combos and text-field documents, so any edit replaces stale results
     * with the press-Apply prompt or an empty area.
     */
    private class ResetResultsActionListener implements ActionListener {
        public void actionPerformed(final ActionEvent e) {
	    clearResults();
        }
    
    }

    private class ResetResultsDocListener implements DocumentListener {
	public void insertUpdate(final DocumentEvent e) {
	    clearResults();
	}

	public void removeUpdate(final DocumentEvent e) {
	    clearResults();
	}

	public void changedUpdate(final DocumentEvent e) {
	    // UNUSED! 
	}
    }
    
    /**
     * Depends on the combo's selected display name matching a FitType in fitTypeVector; that
     * type's stored panel is returned.
     */
    private ParameterPanel getCurrentParameterPanel() {
	FitType currentFitType = getSelectedFitType();
	return (ParameterPanel) currentFitType.getParameterPanel();
    } // end of getCurrentParameterPanel


    /**
     * Apply and OK are always switched together. clearResults reads Apply's state to choose
     * between the prompt and an empty area.
     */
    private void setApplyEnabled( boolean state) {
	apply.setEnabled(state);
	ok.setEnabled(state);
    }
	
    // Clear out all fit related stuff
    public void clear() {
	// Apply is disabled before clearResults runs, so the results area ends up empty rather than
	// showing the prompt.
	currentFit = null;
	setApplyEnabled(false);
	fitName.setText("");
	clearResults();
    }

    /**
     * Called from MATLAB listeners as well as from Swing handlers; invokeLater runs the text
     * update on the event thread.
     */
    public void setResults(final String r) {
	SwingUtilities.invokeLater(new RunnableSetResults(results, r));
    }

    private class RunnableSetResults implements Runnable {
	JTextArea results;
	String r;
	
	public RunnableSetResults(MJTextArea results, String r) {
	    this.r = r;
	    this.results = results;
	}

	/**
	 * resetScrollBars queues a second runnable, so the scroll reset runs after any events that
	 * setText has already queued.
	 */
	public void run() {
		results.setText(r);
		resetScrollBars();
	}
    }
    
    // Reset Scroll bars to default state
    public void resetScrollBars() {
	SwingUtilities.invokeLater(new RunnableResetScrolls
				   (resultsScrollPane));
    }

    private class RunnableResetScrolls implements Runnable {
	JScrollPane s;

	public RunnableResetScrolls(MJScrollPane scrollpane) {
	    this.s = scrollpane;
	}
	    
	/**
	 * Moves both scroll bars to their minimum, which shows the top-left of the results.
	 */
	public void run() {
	    JScrollBar v = s.getVerticalScrollBar();
	    JScrollBar h = s.getHorizontalScrollBar();
	    v.setValue( v.getMinimum() );
	    h.setValue( h.getMinimum() );
	}

    }

/**
 * Enter in the fit name field or in any parameter text field arrives here. It applies only while
 * Apply is enabled.
 */
public void actionPerformed(ActionEvent evt) {
    // Take Apply action if button is on
    if ( apply.isEnabled() ) {
	apply.actionPerformed(null);
    }
}
    // ESCAPE KEY HANDLER
    private class EscapeKeyHandler extends KeyAdapter { 
        public void keyPressed(KeyEvent e) {            
	    if ( e.getKeyCode() == KeyEvent.VK_ESCAPE ) {
		if ( cancelFitting.isEnabled() ) {       
		    cancelFitting.actionPerformed(null); 				    						 
		}
            }
        }
    }
		
    private class Apply extends AbstractAction {
	Apply() {
	    putValue(Action.NAME, "button.apply");
	}
	public void actionPerformed(ActionEvent e) {
	    doFit();
	}
    }

    // Completion observer that does nothing when called
    class SetOptStopCallback implements CompletionObserver {
	    public synchronized void completed(int id, Object value) {
	    }
	};

    // Carries out the fitting when a fit is requested               
    private void doFit() {
	
	// changeType is computed before the name is checked and corrected, so the comparison uses the
	// name as the user typed it.
	int changeType = changeType();
	// isBadValue shows its own error dialog, so doFit only has to stop.
	if ( invalidValues() ) {
	    return;
	}

	// No need to do anything at all if we have no change
	if (changeType == NO_CHANGE) {

	    // If there are no results then let's get and display the
	    // results for this existing fit
	    if ( (results.getText().equals(PRESS_APPLY) ) || (results.getText().equals("")) ) {
		// Nothing changed, so instead of refitting, an empty or prompt-only results area gets the
		// stored resultstext of currentFit.
		setResults((String)currentFit.getPropertyValue("resultstext"));
	    }

	    return;
	}

	// Check for legality of name and fix it if neccessary
	fitName.setText(df.nameChecker(fParentFrame,
				       df.getString("label.fit"),
				       fitName.getText()));
	// Return right away if user has cleared field with nameChecker
	if (fitName.getText().equals("")) {
	    return;
	}

	// Check to see if fit name has changed and is a duplicate
	String fitNameText = fitName.getText();

	// fitNameTheSame skips currentFit itself, so keeping an existing fit's own name is not treated
	// as a duplicate.
	if (fitNameTheSame(fitNameText)) { // if name not unique to other fits
	    MJOptionPane.showMessageDialog(fParentFrame,
					  df.format("error.duplicateFitName",
						    fitNameText),
					  df.getString("title.duplicateFitName"),
					  MJOptionPane.ERROR_MESSAGE);
	    return;
	}

	// Handle a name change that is NOT a duplicate
	handleNameChange(fitNameText);

	// At this point the fit object has already been renamed, so a pure name change is complete.
	// Only a missing results text is filled in from the fit.
	if (changeType == NAME_ONLY) {

	    // If there are no results then let's get and display the
	    // results for this existing fit
	    if ( (results.getText().equals(PRESS_APPLY) ) || (results.getText().equals("" )) ) {
		setResults((String)currentFit.getPropertyValue("resultstext"));
	    }

	    return; // handle case were we're done after changing name
	}          

	// ParameterPanel is needed to get stuff from text fields
	// and its locale to the proper fields in the parameter panel
	FitType ftype = getSelectedFitType();
	// The selected type's card builds the dfittool argument list, so the arguments for kernel fits
	// and parametric fits have different shapes.
	ParameterPanel pp = (ParameterPanel)ftype.getParameterPanel();
	String fitArg = ftype.getModelType();
	
	UDDObject priorfit;
	
	// if we're generating a new fit, then priorfit should by
	// defined as null to make dfittool handle it as a new
	// fit. Otherwise, priorfit is the fit under the previous name.
	if (newFit) {
	    priorfit = null;
	} 
	else {
	    // handleNameChange has already set the snapshot name to the typed name and passed the
	    // rename to FitsManager, so this lookup uses the current name.
	    String name = prevState.getPrevName();
	    priorfit = FitsManager.getFitsManager().getFitFromName(name);
	}

	// Arguments for dfittool, collected from the parameter panel
	Object[] fitArgList = pp.getFitArgs(fitArg, priorfit);

	// On success the returned object becomes currentFit and the snapshot is retaken, so Apply
	// pressed again without edits is NO_CHANGE. newFit becomes false, so a later Close hides the
	// frame instead of disposing it. On a nonzero status the form state is left as it was and a
	// message is printed.
	MatlabListener listener =
	    new MatlabListener() {
		public void matlabEvent(final MatlabEvent evt) {
		    if (evt.getStatus() != 0) {
			System.out.println("MATLAB Listener error in doFit.");
		    }
		    else {
			currentFit = (UDDObject)evt.getResult();
			prevState.setPreviousGUIState();
			newFit = false;
		    }
		}
		    };

	// Dispatch the fit to dfittool
	fMatlab.fevalConsoleOutput("dfittool", fitArgList, 1, listener);
      
    } // end of doFit()

	/**
	 * Acts only for an existing fit whose typed name differs from the snapshot name. The fit is
	 * fetched under its old name before updateNameVector replaces that name. fitChanged is then
	 * told of the old and new names, the UDD name property is set, and the snapshot takes the new
	 * name.
	 */
	private void handleNameChange(String fitNameText) {

		// If this is a new fit we can ignore the whole name change thing...
		if (newFit) {
			return;
		}

		// Alas, handle a name change...
		String prevName = prevState.getPrevName();
		if (!prevName.equals(fitNameText)) {

			UDDObject fit = FitsManager.getFitsManager().getFitFromName(prevName);

			// Update name vector of all fits			
			FitsManager.getFitsManager().updateNameVector(prevName, fitNameText);
			FitsManager.getFitsManager().fitChanged(fit, prevName, fitNameText);

			// Set UDD property
			fit.setPropertyValue("name", fitNameText);
			prevState.setPrevName(fitNameText);
		}

	}

    // Is the text in the form legal?	
    private boolean invalidValues() {

	// Get the appropriate ParameterPanel and ask it!
	FitType ftype = getSelectedFitType();
	ParameterPanel pp = (ParameterPanel)ftype.getParameterPanel(); 
	return( pp.isBadValue() );
    }

    /**
     * Maps the combo's display name back to its FitType by scanning fitTypeVector. It returns null
     * when no display name matches.
     */
    private FitType getSelectedFitType() {

	String selectedName = (String)fitTypeSelect.getSelectedItem();
	int count = fitTypeVector.size();
	FitType ftype;
	for (int i = 0; i < count; i++) {
	    ftype = (FitType)fitTypeVector.elementAt(i);
	    if (selectedName.equals(ftype.getDisplayName())) {
		return ftype;
	    }
	}
	return null;
    }

    private class ManageFits extends AbstractAction {
	ManageFits() {
	    putValue( Action.NAME, "button.manageFits");
	}
	public void actionPerformed(ActionEvent e) {
	    FitManager.showFitManager();
	}
    }

    private class Close extends AbstractAction {
	Close() {
	    putValue(Action.NAME, "button.close");
	}
	/**
	 * A new fit's frame is disposed. An existing fit's frame is hidden and the form is reloaded
	 * from currentFit, so unapplied edits are gone the next time it is shown.
	 */
	public void actionPerformed(ActionEvent e) {
	    // If we came here from new fit, on close dispose!
	    if (newFit) { 
		fParentFrame.dispose();
	    } else {
		// else just hide ourselves loyally to be callable again
		fParentFrame.setVisible(false);
		updateGUI();
	    }
	}
    }

    private class OK extends AbstractAction {
	OK() {
	    putValue(Action.NAME, "button.OK");
	}
	/**
	 * doFit only dispatches dfittool, so the frame is hidden before the fit result comes back from
	 * MATLAB.
	 */
	public void actionPerformed(ActionEvent e) {
	    doFit();
	    fParentFrame.setVisible(false);
  	}
    }


    private class Help extends AbstractAction {
	Help() {
	    putValue(Action.NAME, "button.help");
	}
	public void actionPerformed(ActionEvent e) {
	    // Calls dfswitchyard with dfhelpviewer and two topic arguments, asking for no outputs and
	    // passing no observer.
	    fMatlab.fevalConsoleOutput("dfswitchyard",
				       new Object[] {
					   "dfhelpviewer",
					       "new_fit",
					       "fits"
					       }, 0, (CompletionObserver) null);
	} // end of actionPerformed
    } // end of Help

    private class CancelFitting extends AbstractAction {
	CancelFitting() {
	    putValue(Action.NAME, "button.cancel");
	}
	public void actionPerformed(ActionEvent e) {          
	    // Turn cancel off
	    this.setEnabled(false);
	    System.out.println("Fitting cancelled");
	}
    }
 
    /**
     * Only the names are used; the work is queued onto the event thread.
     */
    public void dataSetsDeleted(UDDObject[] dataSets, final String [] dataSetNames) {
	SwingUtilities.invokeLater(new RunnableDataSetsDeleted(dataSetNames));
    }

    private class RunnableDataSetsDeleted implements Runnable {
	String[] dataSetNames;

	public RunnableDataSetsDeleted(String[] dataSetNames) {
	    this.dataSetNames = dataSetNames;
	}

	/**
	 * dataSetChanged is detached while items are removed, so the removals do not each refilter the
	 * fit types. If the selected data set was among those deleted, refiltering runs once at the
	 * end. Example: with A selected and A and B deleted, both items go, sdname is true, and
	 * dataSetChangedAction runs once for whatever is selected afterwards. When the combo becomes
	 * empty, Apply and OK are disabled before that call, so the results are emptied instead of
	 * prompted.
	 */
	public void run() {
		boolean sdname = false;
		String tempdsName = (String)dataSetSelect.getSelectedItem();

		dataSetSelect.removeActionListener(dataSetChanged);

		for (int k = 0; k < dataSetNames.length; k++) {

			if (dataSetNames[k].equals(tempdsName)) {
				sdname = true;
			}

			dataSetSelect.removeItem(dataSetNames[k]);
		}

		if (dataSetSelect.getItemCount() == 0) {
			setApplyEnabled(false);
		}

		if (sdname) {
					// data set has changed
			dataSetChangedAction();
		}

		dataSetSelect.addActionListener(dataSetChanged);
	}
    } // end of runnableDataSetDeleted

    public void dataSetsStateChanged(UDDObject dataSet, final int state,
				     final String oldName, final String newName) {
	SwingUtilities.invokeLater(new RunnableDataSetsChanged(dataSet,
							       state,
							       oldName,
							       newName));
    }

    private class RunnableDataSetsChanged implements Runnable {
	UDDObject dataSet;
	int state;
	String oldName;
	String newName;

	public RunnableDataSetsChanged(UDDObject dataSet,
				       int state,
				       String oldName,
				       String newName) {
	    this.dataSet = dataSet;
	    this.state = state;
	    this.oldName = oldName;
	    this.newName = newName;
	} // end of RunnableDataSetsChanged constructor

	/**
	 * State 1 adds the new data set's name and enables Apply, and an empty results area gets the
	 * prompt. State 2 renames in place: the item at the old name's position is replaced and the
	 * previously selected index is restored, with dataSetChanged detached so the rename alone does
	 * not clear results. Example: renaming the item at index 2 while index 2 is selected keeps
	 * index 2 selected under its new name.
	 */
	public void run() {

		// 1: data set added, 2: data set changed
		if (state == 1) {
			dataSetSelect.addItem((String)dataSet.getPropertyValue("name"));
			setApplyEnabled(true);

			if (results.getText().equals("")) {
				setResults(PRESS_APPLY);
			}

		}
		else if (state == 2) {

			// A rename with either name missing, or with identical names, needs no change to the
			// combo.
			if (oldName != null && newName != null && !oldName.equals(newName)) {
				int nItems = dataSetSelect.getItemCount();
				int index = dataSetSelect.getSelectedIndex();
				int i;

				for (i = 0; i < nItems; i++) {
					if (oldName.equals((String)dataSetSelect.getItemAt(i))) {
						break;
					}
				}

				dataSetSelect.removeActionListener(dataSetChanged);
				dataSetSelect.removeItemAt(i);
				dataSetSelect.insertItemAt(newName, i);
				dataSetSelect.setSelectedIndex(index);
				dataSetSelect.addActionListener(dataSetChanged);
			}

		}
		else {

			System.out.println("Unknown state in DataSetChangedState");

		}

	}

    }

    public void outliersStateChanged(UDDObject outlier, final int state,
				       final String oldName, final String newName) {
	SwingUtilities.invokeLater(new RunnableOutliersChanged(outlier, state,
							       oldName, newName));
    }

    private class RunnableOutliersChanged implements Runnable {
	UDDObject outlier;
	int state;
	String oldName;
	String newName;

	public RunnableOutliersChanged(UDDObject outlier,
				       int state,
				       String oldName,
				       String newName) {
	    this.outlier = outlier;
	    this.state = state;
	    this.oldName = oldName;
	    this.newName = newName;
	}
	
	/**
	 * outlierChanged is detached for the whole update, so adding, renaming or removing entries
	 * does not refilter the fit types on its own. The state codes differ from the data set
	 * handler: here 3 is a change and 2 is a deletion.
	 */
	public void run() {

		outliersSelect.removeActionListener(outlierChanged);

		// 1: outlier added, 3: outlier changed, 2: outlier deleted
		if (state == 1) {
			outliersSelect.addItem((String)outlier.getPropertyValue("name"));
		}
		else if (state == 3) {

			if (oldName != null && newName != null) {

				int nItems = outliersSelect.getItemCount();
				int index = outliersSelect.getSelectedIndex();
				int i;

				for (i = 0; i < nItems; i++) {
					if (oldName.equals((String)outliersSelect.getItemAt(i))) {
						break;
					}
				}

				// A rename whose old name is not in the list is ignored.
				if (i < nItems) {
					outliersSelect.removeItemAt(i);
					outliersSelect.insertItemAt(newName, i);
					outliersSelect.setSelectedIndex(index);
				}
			}

		}
		else if (state == 2) {

			// Deleting the selected rule first falls back to the no-rule entry at index 0. Because
			// outlierChanged is detached, results are cleared and the fit types refiltered
			// explicitly before the deleted entry is removed by name.
			if (oldName.equals(outliersSelect.getSelectedItem())) {
				outliersSelect.setSelectedIndex(0);         /* EXCLUDE NONE */
				clearResults();
				listCompatibleFits();
			}

			outliersSelect.removeItem(oldName);

		}

		outliersSelect.addActionListener(outlierChanged);

	}

    } // end of runnableOutliersChanged



    /**
     * Walks the UDD fit list from firstDown() through successive right() siblings. It returns true
     * as soon as a fit other than currentFit has exactly this name; the comparison is
     * case-sensitive.
     */
    private boolean fitNameTheSame(String fitName) {
	UDDObject fit;
	boolean result = false;

	fit = (UDDObject)df.fitList.firstDown();
	
	while (fit != null) {

	    if (fit != currentFit &&
		fitName.equals((String)fit.getPropertyValue("name"))) {
		result = true;
		break;
	    }
	    fit = (UDDObject)fit.right();
	}

	return result;
    }


    /**
     * Shows the prompt while Apply is enabled and an empty area otherwise; a caller that wants an
     * empty area must disable Apply first.
     */
    private void clearResults() {
	if ( apply.isEnabled() )
	    results.setText(PRESS_APPLY );
	else
	    results.setText("");
    }

 /**
  * Gathers the four facts that fillCompatibleFitList filters on: whether the data are integer,
  * whether they are censored, and their lowest and highest values. With no rule they come straight
  * from the data set's UDD properties. With a rule, MATLAB computes them through
  * dfgetincludeddatastats for the data left after exclusion, and the list is filled later on the
  * event thread.
  */
 private void listCompatibleFits() {

	String dataSetName = (String)dataSetSelect.getSelectedItem();
	String outlierName = (String)outliersSelect.getSelectedItem();

	// The no-rule entry becomes null, which takes the branch that reads the data set's properties
	// directly.
	if (outlierName != null && outlierName.equals(NO_OUTLIER)) {
	    outlierName = null;
	}

	// With no data set, the values are integer true, censored false, low +infinity and high
	// -infinity, so no test in fillCompatibleFitList excludes a type with finite limits. Example:
	// for a lower limit of 0, both +infinity < 0 and +infinity <= 0 are false, so the type is
	// kept.
	if (dataSetName == null) {
	    // No data set selected
	    fillCompatibleFitList(true, false,
				  Double.POSITIVE_INFINITY,
				  Double.NEGATIVE_INFINITY);
	} 
	else if (outlierName == null) {
	    // FIT has a dataset selected but no outlier rule 
	    // fill compatible fit list 
	    // Note these XEQ syncronously.
	    UDDObject dataSet = dataSetsManager.getDataSetFromName(dataSetName);
	    // The casts require the data set to carry isinteger and iscensored as Boolean and datalo
	    // and datahi as Double.
	    fillCompatibleFitList( ((Boolean)dataSet.getPropertyValue("isinteger")).booleanValue(),
				   ((Boolean)dataSet.getPropertyValue("iscensored")).booleanValue(),
				   ((Double)dataSet.getPropertyValue("datalo")).doubleValue(),
				   ((Double)dataSet.getPropertyValue("datahi")).doubleValue() );
	}
	else { 
	    // Ask MATLAB for the stats of the data left after exclusion
	    CompletionObserver observer = new CompletionObserver() {
		    // result holds four one-element arrays; the runnable unpacks them and fills the list
		    // on the event thread.
		    public void completed(final int evt, final Object result) {
			Object[] o = (Object[])result; 
			SwingUtilities.invokeLater(new RunnableFillCompatibleFitList(o));
			
		    }
		};

	    // Four outputs are requested, read back as boolean, boolean, double and double arrays in
	    // that order.
	    fMatlab.fevalConsoleOutput("dfswitchyard",
				   new Object[] {
				       "dfgetincludeddatastats",
					   dataSetName,
					   outlierName
				       }, 4, observer);
	}
    } //listCompatibleFits()

    private class RunnableFillCompatibleFitList implements Runnable {
	boolean isint;
	boolean iscens;
	double datalo;
	double datahi;

	public RunnableFillCompatibleFitList(Object[] result) {
	    isint = (((boolean[])result[0])[0]);
	    iscens = (((boolean[])result[1])[0]);
	    datalo = (((double[])result[2])[0]);
	    datahi = (((double[])result[3])[0]);	    	    
	}

	public void run() {
	    fillCompatibleFitList(isint, iscens, datalo, datahi);
	}

	}

    /**
     * Rebuilds the distribution combo with only the types that suit the data. Integer-only types
     * need integer data, censored data needs a type with getCensoredOK(), and the data range must
     * lie inside the type's limits, which are open or closed as the OK flags say. The old
     * selection is kept if it survives; otherwise the normal type is chosen. Example: for a lower
     * limit of 0, data starting at 0 is dropped when getLowerLimitOK() is false, because 0 <= 0,
     * and kept when it is true.
     */
    private void fillCompatibleFitList( boolean isInteger,
				       boolean isCensored,
				       double dataLo,
				       double dataHi) {

	String selDist = (String)fitTypeSelect.getSelectedItem();

	FitType ftype;
	double dataval;

	// Keep the current selection if still compatible, else default to normal
	String fit = df.getString("fittype.normal");

	// The listener is detached while items are removed and added, so intermediate selections do
	// not clear results or flip cards. It is reattached before the final setSelectedItem, so that
	// one selection is handled.
	fitTypeSelect.removeActionListener(fFitTypeComboListener);

	fitTypeSelect.removeAllItems();

	for (int i = 0; i < fitTypeVector.size(); i++) {

	    ftype = (FitType)fitTypeVector.elementAt(i);

	    if (ftype.getIntegerOnly() && !isInteger) 
		continue;
	    if (isCensored && !ftype.getCensoredOK()) 
		continue;
	    dataval = ftype.getLowerLimit();
	    // A true OK flag lets the data equal the limit; with a false flag, a value equal to the
	    // limit excludes the type.
	    if (ftype.getLowerLimitOK() ? (dataLo < dataval) : (dataLo <= dataval))
		continue;
	    dataval = ftype.getUpperLimit();
	    if (ftype.getUpperLimitOK() ? (dataHi > dataval) : (dataHi >= dataval))
		continue;

	    String displayName = ftype.getDisplayName();
	    fitTypeSelect.addItem(displayName);

	    if (displayName.equals(selDist))
		fit = selDist;

	} // end of loop through fit type vector

	fitTypeSelect.addActionListener(fFitTypeComboListener);

	fitTypeSelect.setSelectedItem(fit);

    } // end of fillCompatibleFitList

    
//---------------------------------DataSetSelect-------------------------------// 
    
	    class DataSetSelect extends MJComboBox {
        
        /**
         * Field initializers run before the constructor body adds any names, so the preferred size
         * stays that of the empty combo and does not grow with long data set names.
         */
        Dimension ps = super.getPreferredSize();
		
	/**
	 * Starts with the names DataSetsManager knows when the panel is built; later additions,
	 * renames and deletions arrive through the data set listener methods.
	 */
	DataSetSelect(Action dataSetChanged) {
	    String[] dsNames = DataSetsManager.getDataSetsManager().getNames();
                                                          
	    for (int k = 0; k < dsNames.length; k++) {
		this.addItem(dsNames[k]);                                   
	    }
	    
	    this.addActionListener(dataSetChanged);
                                              
	} // end of DataSetSelect() constructor
        
        public Dimension getPreferredSize() {
            return ps;                           
        }

    }
    
//---------------------------------OutlierSelect-------------------------------//

    class OutlierSelect extends MJComboBox {

	/**
	 * Items are added by listOutliers, not here.
	 */
	OutlierSelect(Action outlierChanged) {
	    
	    
	    this.addActionListener(outlierChanged);
	}
    }
    
    private class DataSetChanged extends AbstractAction {
	private DataSetChanged(boolean enabled) {
	    setEnabled(enabled);
	}
	public void actionPerformed(ActionEvent e) {
              dataSetChangedAction();
	}
    }

    private class OutlierChanged extends AbstractAction {
	private OutlierChanged(boolean enabled) {
	    setEnabled(enabled);
	}
	/**
	 * A rule change runs the same refresh as a data set change, because the rule changes the data
	 * that the fit-type filter looks at.
	 */
	public void actionPerformed(ActionEvent e) {
              dataSetChangedAction();
	}
    }

	    /**
	     * Results are cleared before refiltering. The final selection made by
	     * fillCompatibleFitList then runs FitTypeComboListener, which clears them again and shows
	     * the card.
	     */
	    private void dataSetChangedAction() {

		clearResults();
		listCompatibleFits();
		
	    } // end of dataSetChangedAction


    /**
     * Kernel options card: kernel type, automatic or specified bandwidth, and an unbounded,
     * positive or specified domain. getFitArgs sends the int constants below as the bandwidth and
     * domain choices, and the prev fields hold the snapshot that stateChanged compares against.
     */
    class NonParametricParameterPanel extends ParameterPanel {
	String name;

	final int BANDWIDTH_AUTO = 0;
	final int BANDWIDTH_SPECIFY = 1;
	final int DOMAIN_UNBOUNDED = 0;
	final int DOMAIN_POSITIVE = 1;
	final int DOMAIN_SPECIFY = 2;

	String prevKernelType;
	int prevBandWidth;
	String prevBandWidthTF;
	int prevDomain;
	String prevDomainLow;
	String prevDomainHigh;

	private Vector kernelTypeVector = new Vector();
	private MJComboBox kernelCombo = new MJComboBox();

	private DFRadioButton fAutoRB = new DFRadioButton("auto", true);
	private DFRadioButton fSpecifyBandWidthRB = new DFRadioButton("specify");
	private DFRadioButton fUnboundedRB = new DFRadioButton("unbounded", true);
	private DFRadioButton fPostiveRB = new DFRadioButton("positive");
	private DFRadioButton fSpecifyDomainRB = new DFRadioButton("specify");

	private MJTextField fBandWidthTF = new MJTextField(6);
	private MJTextField fLowBoundTF = new MJTextField(6);
	private MJTextField fHighBoundTF = new MJTextField(6);

	/**
	 * Typing in a field selects the radio button that field belongs to, so entering a bandwidth or
	 * a bound switches that group to specify.
	 */
	private TextFieldListener fBandWidthTFListener = new TextFieldListener(new Object[] {fSpecifyBandWidthRB});
	private TextFieldListener fLowBoundTFListener = new TextFieldListener(new Object[] {fSpecifyDomainRB});
	private TextFieldListener fHighBoundTFListener = new TextFieldListener(new Object[] {fSpecifyDomainRB});

	NonParametricParameterPanel(String distName, FittingPanel fittingPanel) {
	    name = distName;

	    // Every control on this card clears stale results when it changes.
	    fAutoRB.addActionListener(fResetResultsActionListener);
	    fSpecifyBandWidthRB.addActionListener(fResetResultsActionListener);
	    fUnboundedRB.addActionListener(fResetResultsActionListener);
	    fPostiveRB.addActionListener(fResetResultsActionListener);
	    kernelCombo.addActionListener(fResetResultsActionListener);
	    fSpecifyDomainRB.addActionListener(fResetResultsActionListener);

	    fBandWidthTF.getDocument().addDocumentListener(fResetResultsDocListener);
	    fLowBoundTF.getDocument().addDocumentListener(fResetResultsDocListener);
	    fHighBoundTF.getDocument().addDocumentListener(fResetResultsDocListener);

	    fBandWidthTF.getDocument().addDocumentListener(fBandWidthTFListener);
	    fLowBoundTF.getDocument().addDocumentListener(fLowBoundTFListener);
	    fHighBoundTF.getDocument().addDocumentListener(fHighBoundTFListener);

	    // Enter in any of the three fields triggers Apply through FittingPanel.actionPerformed.
	    fBandWidthTF.addActionListener(fittingPanel);
	    fLowBoundTF.addActionListener(fittingPanel);
	    fHighBoundTF.addActionListener(fittingPanel);

	    // Two separate groups keep one bandwidth choice and one domain choice selected at a time.
	    ButtonGroup bg1 = new ButtonGroup();
	    bg1.add(fAutoRB);
	    bg1.add(fSpecifyBandWidthRB);

	    ButtonGroup bg2 = new ButtonGroup();
	    bg2.add(fUnboundedRB);
	    bg2.add(fPostiveRB);
	    bg2.add(fSpecifyDomainRB);

	    this.setBorder(new TitledBorder(name));

	    this.setLayout( new BorderLayout() );
	    Box centerBox = new Box(BoxLayout.Y_AXIS);

	    // Construct kernel panel
	    DFPanel kernelPanel = new DFPanel();
	    kernelPanel.setLayout( new FlowLayout(FlowLayout.LEFT) );

	    kernelPanel.add( new DFLabel("label.kernel") );
	    kernelPanel.add( kernelCombo );

	    // Initialize list of kernel types
	    initKernelCB();

	    centerBox.add( kernelPanel );

	    // Construct a bandwidth panel
	    GridBagLayout bw_gridbag = new GridBagLayout();
	    // The label is at column 0, row 0. Auto is at (1,0), specify at (1,1), and the bandwidth
	    // field at (2,1) takes the spare width.
	    GridBagConstraints bw_c = new GridBagConstraints();
	    DFPanel bandwidthPanel = new DFPanel( bw_gridbag );

	    bw_c.anchor = GridBagConstraints.WEST;
	    bw_c.fill = GridBagConstraints.NONE;
	    bw_c.gridx = 0;
	    bw_c.gridy = 0;
	    bw_c.gridwidth = 1;
	    bw_c.gridheight = 1;
	    bw_c.weightx = 0;
	    bw_c.weighty = 0;

	    bandwidthPanel.add(new MJLabel("  "+df.getString("label.bandwidth")+"  "), bw_c);

	    bw_c.gridx = 1;
	    bandwidthPanel.add(fAutoRB, bw_c);

	    bw_c.gridy = 1;
	    bandwidthPanel.add(fSpecifyBandWidthRB, bw_c);

	    bw_c.gridx = 2;
	    bw_c.weightx = 1;
	    bandwidthPanel.add(fBandWidthTF, bw_c);

	    centerBox.add( bandwidthPanel );

	    // Kernel Support Panel
	    GridBagLayout ks_gridbag = new GridBagLayout();
	    GridBagConstraints ks_c = new GridBagConstraints();
	    DFPanel kernelSupportPanel = new DFPanel( ks_gridbag );

	    // Anchor components to the west
	    ks_c.anchor = GridBagConstraints.WEST;

	    // No scaling of components
	    ks_c.fill = GridBagConstraints.NONE;

	    // Set grid location
	    ks_c.gridx = 0;
	    ks_c.gridy = 0;
	    ks_c.gridwidth = 1;
	    ks_c.gridheight = 1;

	    // Default weights for horizontal scaling
	    ks_c.weightx = 0;
	    ks_c.weighty = 0;

	    kernelSupportPanel.add(new MJLabel("  "+df.getString("label.domain")+"  "), ks_c);

	    ks_c.gridx = 1;
	    kernelSupportPanel.add(fUnboundedRB, ks_c);

	    ks_c.gridx = 2;
	    ks_c.weightx = 1;
	    // Horizontal glue at (2,0) with weight 1 takes the spare width and keeps the domain
	    // options packed to the left.
	    kernelSupportPanel.add(Box.createHorizontalGlue(), ks_c);

	    ks_c.gridx = 1;
	    ks_c.weightx = 0;
	    ks_c.gridy = 1;
	    kernelSupportPanel.add(fPostiveRB, ks_c);

	    ks_c.gridy = 2;

	    FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
	    DFPanel lowHighPanel = new DFPanel(flowLayout);
	    // Negative insets equal to the flow layout gaps cancel the gaps FlowLayout puts around its
	    // row, so the specify button lines up with the buttons above it.
	    lowHighPanel.setBorder(new EmptyBorder(new Insets(-flowLayout.getVgap(),
							  -flowLayout.getHgap(),
							  -flowLayout.getVgap(),
							  -flowLayout.getHgap())));

	    lowHighPanel.add(fSpecifyDomainRB);

	    lowHighPanel.add(fLowBoundTF);
	    lowHighPanel.add(new MJLabel(" "+df.getString("label.to")+" "));
	    lowHighPanel.add(fHighBoundTF);
	    kernelSupportPanel.add(lowHighPanel, ks_c);

	    centerBox.add( kernelSupportPanel );

	    this.add(centerBox, BorderLayout.NORTH);

	    // The initial snapshot means a fresh card reports no change of its own until it is edited.
	    setPrevState();
	}

	public String getDistName() {
	    return name;
        }

	/**
	 * The positive domain is allowed only when the selected data set's datalo is above zero; with
	 * no data set, 1 is assumed and the option stays enabled. Example: a datalo of 0 disables it,
	 * and 0.5 enables it.
	 */
	public void updateForData() {
	    Double dataLo;
	    String dsn = (String)dataSetSelect.getSelectedItem();
	    if (dsn == null)
		dataLo = new Double(1.);
	    else {
		UDDObject dataSet = dataSetsManager.getDataSetFromName(dsn);
		dataLo = (Double)dataSet.getPropertyValue("datalo");
	    }
	    fPostiveRB.setEnabled(dataLo.doubleValue() > 0);
        }

	/**
	 * The real names are what getKernelType sends to MATLAB, and the display strings come from
	 * df.getString. The combo and kernelTypeVector share indexes, which getKernelType relies on.
	 */
	public void initKernelCB() {
	    kernelTypeVector.addElement(new KernelType(df.getString("kernelType.normal"),
						       "normal"));
	    kernelTypeVector.addElement(new KernelType(df.getString("kernelType.box"),
						       "box"));
	    kernelTypeVector.addElement(new KernelType(df.getString("kernelType.triangle"),
						       "triangle"));
	    kernelTypeVector.addElement(new KernelType(df.getString("kernelType.epanechnikov"),
						       "epanechnikov"));

	    for (int i = 0; i < kernelTypeVector.size(); i++) {
		KernelType kt = (KernelType)kernelTypeVector.elementAt(i);
		kernelCombo.addItem(kt.getDisplayName());
	    }

	}

	public void setPrevState() {
	    prevKernelType = (String)kernelCombo.getSelectedItem();
	    prevBandWidth = getBandwidthType();
	    prevBandWidthTF = fBandWidthTF.getText();
	    prevDomain = getDomainType();
	    prevDomainLow = fLowBoundTF.getText();
	    prevDomainHigh = fHighBoundTF.getText();
	}

	/**
	 * Kernel, bandwidth choice and domain choice are compared first. The field texts count only
	 * while their own choice is specify. Typing into a field also selects specify through
	 * TextFieldListener, which then counts as a change of choice.
	 */
	public boolean stateChanged() {

	    // First check for general changes upon which we punt at this point
	    if (!kernelCombo.getSelectedItem().equals(prevKernelType) ||
		getBandwidthType() != prevBandWidth   ||
		getDomainType() != prevDomain) {
		return true;
	    }
	    else { // upon general equality check for specfic changes
		if ( getBandwidthType() == BANDWIDTH_SPECIFY &&
		     !fBandWidthTF.getText().equals(prevBandWidthTF)) {
		    return true;
		} 
		else if (getDomainType() == DOMAIN_SPECIFY   &&
			 ( !fLowBoundTF.getText().equals(prevDomainLow) ||
			   !fHighBoundTF.getText().equals(prevDomainHigh) 
			   ) ) {
		    return true;
		}
		else { // all changes have been checked
		    return false;
		}

	    }
	}

	public int getBandwidthType() {
	    if ( fAutoRB.isSelected() ) {
		return BANDWIDTH_AUTO;
	    }
	    else {
		return BANDWIDTH_SPECIFY;
	    }
	}

	/**
	 * Returned as raw text; isBadValue checks the bounds only when the specify domain is chosen.
	 */
	public String[] getDomainBounds() {
	    String[] bounds = new String[2];
	    bounds[0] = fLowBoundTF.getText();
	    bounds[1] = fHighBoundTF.getText();
	    return bounds;
	}

	public int getDomainType() {
	    if ( fUnboundedRB.isSelected() ) {
		return DOMAIN_UNBOUNDED;
	    }
	    else if ( fPostiveRB.isSelected() ) {
		return DOMAIN_POSITIVE;
	    }
	    else {
		return DOMAIN_SPECIFY;
	    }
	}

	/**
	 * Lookup by index into kernelTypeVector, which matches the combo's order.
	 */
	public String getKernelType() {
	    int index = kernelCombo.getSelectedIndex();
	    KernelType kernelType = (KernelType)kernelTypeVector.elementAt(index);
	    return kernelType.getRealName();
	}

	/**
	 * Eleven elements: model type, prior fit or null, fit name, kernel real name, bandwidth
	 * choice, bandwidth text, data set name, parent frame, domain choice, the two bounds, and the
	 * rule name, with the no-rule entry sent as an empty string.
	 */
	public Object[] getFitArgs(String fitArg, UDDObject priorfit) {
	    
	    String outlier = (String)outliersSelect.getSelectedItem();
	    if (outlier.equals(NO_OUTLIER)) {
		outlier = "";
	    }

	    return new Object[] {
		fitArg,
		priorfit,
		fitName.getText(),
		getKernelType(),
		new Integer(getBandwidthType()),
		fBandWidthTF.getText(),
		dataSetSelect.getSelectedItem(),
		fParentFrame,
		new Integer(getDomainType()),
		getDomainBounds(),
		outlier };
	    
	} // end of getFitArgs


    // Look up the display name of a kernel from its real name
    private String getDisplayNameFromRealName(String realName) {
	// Returns null when no kernel has this real name.
	String displayName = null;
	for (int i = 0; i < kernelTypeVector.size(); i++) {
	    KernelType kt =  (KernelType) kernelTypeVector.elementAt(i);
	    if (realName.equals(kt.getRealName())) {
		displayName = kt.getDisplayName();
		break;
	    }
	}
	return displayName;
    } //end of getDisplaynameFromRealName

	/**
	 * Collects every problem into one message, shows a single dialog, and returns true if there
	 * was any. A specified bandwidth must parse as a double and be above 0. Specified bounds must
	 * both parse, and low must be strictly below high, so 2 to 2 is rejected. Fields whose choice
	 * is not specify are not checked.
	 */
	public boolean isBadValue() {
	    boolean res = false;
	    StringBuffer sBuf = new StringBuffer("");

	    if (getBandwidthType() == BANDWIDTH_SPECIFY) {
		Double bw = null;
		boolean bwNumber = true;
		try {
		    bw = Double.valueOf(fBandWidthTF.getText());
		}
		catch (NumberFormatException e) {
		    bwNumber = false;
		    sBuf.append(df.getString("error.badBandWidth"));
		}

		if (bwNumber && bw.doubleValue() <= 0.0) {
			sBuf.append(df.getString("error.widthMustBePositive"));
		}
	    }

	    if (getDomainType() == DOMAIN_SPECIFY) {

		boolean lowNumber = true;
		boolean hiNumber = true;
		Double lowBound = null;
		Double hiBound = null;

		try {
		    lowBound = Double.valueOf(fLowBoundTF.getText());
		}
		catch (NumberFormatException e){
		    lowNumber = false;
		    sBuf.append(df.getString("error.badLowBound"));
		}

		try {
		    hiBound = Double.valueOf(fHighBoundTF.getText());
		}
		catch (NumberFormatException e){
		    hiNumber = false;
		    sBuf.append(df.getString("error.badHighBound"));
		}

		if (lowNumber && hiNumber) {

		    if (lowBound.doubleValue() >= hiBound.doubleValue()){
			sBuf.append(df.getString("error.lowBndsMustBeLessThanHighBnds"));
		    }

		}

	    }

	    if (sBuf.length() > 0) {
		MJOptionPane.showMessageDialog(fParentFrame,
		    sBuf,
		    df.getString("title.invalidValue"),
		    MJOptionPane.ERROR_MESSAGE);
		res = true;
	    }

	    return res;
	}
	
	public void update(UDDObject prevFit) {

	    // The texts are set before the radio buttons. Setting them fires TextFieldListener, which
	    // selects the specify buttons, and the radio settings below then restore the stored
	    // choices.
	    fBandWidthTF.setText((String)prevFit.getPropertyValue("bandwidthtext"));
	    fLowBoundTF.setText((String)prevFit.getPropertyValue("supportlower"));
	    fHighBoundTF.setText((String)prevFit.getPropertyValue("supportupper"));

	    String realName = (String)prevFit.getPropertyValue("kernel");
	    String displayName = getDisplayNameFromRealName(realName);
	    kernelCombo.setSelectedItem(displayName);

	    // A stored bandwidth choice of 0 means auto and any other value means specify. For the
	    // domain, 0 is unbounded, 1 positive and anything else specify, the same codes as the
	    // DOMAIN constants.
	    Double bwRadio = (Double)prevFit.getPropertyValue("bandwidthradio");
	    if (bwRadio.doubleValue() == 0.) {
		fAutoRB.setSelected(true);
	    }
	    else {
		fSpecifyBandWidthRB.setSelected(true);
	    }

	    Double suppRadio = (Double)prevFit.getPropertyValue("supportradio");
	    if (suppRadio.doubleValue() == 0.) {
		fUnboundedRB.setSelected(true);
	    }
	    else if (suppRadio.doubleValue() == 1.) {
		fPostiveRB.setSelected(true);
	    }
	    else {
		fSpecifyDomainRB.setSelected(true);
	    }	    

	    // After populating panel set prev state
	    setPrevState();
	}


	// helper class to handle special behaviour of the 3 TFs 
	private class TextFieldListener implements DocumentListener {
	    /**
	     * Every button in the array is selected on each insert or removal; each field here lists
	     * only its own specify button.
	     */
	    Object[] buttons;
	    DFRadioButton button;

	    public TextFieldListener(Object[] buttons) {
		this.buttons = buttons;
	    }

	    public void insertUpdate(final DocumentEvent e) {
		for (int k = 0; k < buttons.length; k++) {
		    button = (DFRadioButton)buttons[k];
		    button.setSelected(true);
		}
	    }

	    public void removeUpdate(final DocumentEvent e) {
		for (int k = 0; k < buttons.length; k++) {
		    button = (DFRadioButton)buttons[k];
		    button.setSelected(true);
		}
	    }

	    public void changedUpdate(final DocumentEvent e) {
		// UNUSED! 
	    }

	} // end of TextFieldListener

	/**
	 * Pairs the display string shown in the combo with the real name sent to MATLAB.
	 */
	class KernelType {
	    String displayName;
	    String realName;
	
	    KernelType(String dName, String rName) {
		displayName = dName;
		realName = rName;
	    }

	    public String getDisplayName() {
		return displayName;
	    }

	    public String getRealName() {
		return realName;
	    }
	}

    } // end of NonParametricParamterPanel

    //---------------------ParametricParameterPanel----------------------//
    class ParametricParameterPanel extends ParameterPanel {
	
	/**
	 * Parametric card with one row per distribution parameter. A required parameter gets a text
	 * field for a fixed value; the others get none and are estimated. The required flags never
	 * change after construction, so each parameter's type from getParamType is fixed.
	 */
	String name = "";

	String[] paramNames = null;
	String[] paramDescriptions = null;
	boolean[] paramRequired = null;

	/**
	 * Codes returned by getParamType; getUseEstimated encodes the same split as 0 for fixed and 1
	 * for estimated.
	 */
	final int ESTIMATED = 0;
	final int FIXED = 1;

	private int nparams;

	int[] prevParams = null;
	String[] prevParamTF = null;

	private MJTextField[] fparamTF = null;
	
	ParametricParameterPanel(String distName,
				 FittingPanel fittingPanel,
				 String[] p_names,
				 String[] p_descriptions,
				 boolean[] p_required) {

	    name = new String(distName);

	    // Every per-parameter array has the length of p_names, so p_descriptions and p_required
	    // must be at least that long.
	    nparams = p_names.length;
	    paramNames = new String[nparams];
	    paramDescriptions = new String[nparams];
	    paramRequired = new boolean[nparams];

	    prevParams = new int[nparams];
	    prevParamTF = new String[nparams];

	    fparamTF = new MJTextField[nparams];

	    this.setBorder( new TitledBorder( name ) );
	    
	    this.setLayout(new BorderLayout());
	    Box centerBox = new Box(BoxLayout.Y_AXIS);

	    FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
	    // HEADER PANEL
	    GridBagLayout gridbag = new GridBagLayout();
	    GridBagConstraints c = new GridBagConstraints();
	    
	    c.anchor = GridBagConstraints.WEST;
	    c.fill = GridBagConstraints.NONE;
	    c.gridx = 0;
	    c.gridy = 0;
	    c.gridwidth = 1;
	    c.gridheight = 1;
	    c.weightx = 0;
	    c.weighty = 0;

	    DFPanel headerPanel = new DFPanel(gridbag);
	    headerPanel.add(new MJLabel(df.getString("label.distributionParameters")+"  "), c);
	    c.weightx = 1;
	    headerPanel.add(Box.createHorizontalGlue(), c);
	    centerBox.add(headerPanel);

	    // LIST OF PARAMS
	    for (int i = 0; i < nparams; i++) {

		paramNames[i] = new String( p_names[i] );
		paramDescriptions[i] = new String( p_descriptions[i] );
		paramRequired[i] = p_required[i];
		
		// Parameters that are not required keep a null slot. Every later use either checks for
		// null or runs only for required parameters.
		if (paramRequired[i]) {

		    fparamTF[i] = new MJTextField(6);
		    fparamTF[i].getDocument().addDocumentListener(fResetResultsDocListener);
		    fparamTF[i].addActionListener(fittingPanel);

		}
		else {
		    fparamTF[i] = null;
		}

		gridbag = new GridBagLayout();
		c = new GridBagConstraints();
		DFPanel topElementsPanel = new DFPanel(gridbag);
	
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 0;
	       
		// Build the parameter label
		String s;
		// The label shows the name, then the description in parentheses when it is not empty, and
		// for a required parameter a note asking for a fixed value.
		if (paramDescriptions[i].length() == 0) {
		    s = new String("  " + paramNames[i] + " ");
		} 
		else {
		    s = new String("  " + paramNames[i] + " (" + paramDescriptions[i] + ") ");
		}

		if ( paramRequired[i] ) {
		    s = new String(s+"requires a fixed value:  ");
		}
			
		topElementsPanel.add(new MJLabel(s), c);
		c.gridx = 1;
		DFPanel tfPanel = new DFPanel(flowLayout);
		tfPanel.setBorder(new EmptyBorder(new Insets(-flowLayout.getVgap(), -flowLayout.getHgap(), -flowLayout.getVgap(), -flowLayout.getHgap())));
		if (fparamTF[i] != null) {
        		tfPanel.add(fparamTF[i]);
		}
		topElementsPanel.add(tfPanel, c);
		c.weightx = 1;
		topElementsPanel.add(Box.createHorizontalGlue(), c);
		centerBox.add(topElementsPanel);
	    } 

	    this.add(centerBox, BorderLayout.NORTH);

	    setPrevState();

	} // end of ParametricParamterPanel constructor

	public String getDistName() {

	    return name;

	}

	/**
	 * Nothing on this card depends on the selected data.
	 */
	public void updateForData() { }

	public void setPrevState() {

	    // The arrays already exist from the constructor. This refills them with each parameter's
	    // type and text, using null text for parameters without a field.
	    if (prevParams == null) {
		prevParams = new int[nparams];
		prevParamTF = new String[nparams];
	    }

	    for (int i = 0; i < nparams; i++) {
		prevParams[i] = getParamType(i);
		if (fparamTF[i] == null) {
		    prevParamTF[i] = null;
		} 
		else {
		    prevParamTF[i] = fparamTF[i].getText();
		}
	    }
	    
	} // end of setPrevState 

	public void update(UDDObject prevFit) {

	    // pfixedtext must be a String array indexed by parameter; only parameters with a field
	    // take a value from it.
	    String[] pFixedText = (String[])prevFit.getPropertyValue("pfixedtext");
	    double[] pEstimated = (double[])prevFit.getPropertyValue("pestimated");

	    for (int i = 0; i < nparams; i++) {
		if (fparamTF[i] != null) {
		    fparamTF[i].setText(pFixedText[i]);
		}
	    }
	    
	    // After populating panel set prev state
	    setPrevState();

	} // end of update

   /**
    * A change is either a different type or, for a fixed parameter, different text. Types follow
    * the required flags, which never change, so only fixed-value text can make this return true.
    */
   public boolean stateChanged() {

	    int i;
	    int prevParam;
	    boolean changed = false;

	    for (i = 0; i < nparams; i++) {

		prevParam = getParamType(i);

		if (prevParam != prevParams[i]) {
		    return true;
		}
		else {

		    if (prevParam == FIXED && !fparamTF[i].getText().equals(prevParamTF[i])) {
			return true;
		    }
		}

	    } // end of param loop

	    return changed;
	    
	} // end of stateChanged()
	
	public int getParamType(int index) {

	    if ( paramRequired[index] ) {
		return FIXED;
	    }
	    else {
		return ESTIMATED;
	    }

	} // end of getParamType

	/**
	 * Nine elements: model type, prior fit or null, fit name, distribution real name, data set
	 * name, parent frame, rule name with the no-rule entry sent as empty, the estimated flags and
	 * the fixed-value texts. The real name comes from the type selected in the combo.
	 */
	public Object[] getFitArgs(String fitArg, UDDObject priorfit) {

	    FitType ftype = getSelectedFitType();
	    String distFitArg = ftype.getRealName();

	    String outlier = (String)outliersSelect.getSelectedItem();
	    if (outlier.equals(NO_OUTLIER)) {
		outlier = "";
	    }

	    return new Object[] {
		fitArg,
		priorfit,
		fitName.getText(),
		distFitArg,
		dataSetSelect.getSelectedItem(),
		fParentFrame,
		outlier,
		getUseEstimated(),
		getFixedVals()
	    };

	} // end of getFitArgs

    	/**
    	 * Only required parameters are checked. Each one whose text does not parse as a double
    	 * adds its name and the error text to a single dialog.
    	 */
    	public boolean isBadValue() {
	    boolean res = false;
	    StringBuffer sBuf = new StringBuffer("");

	    for (int i = 0; i < nparams; i++) {

		if ( paramRequired[i] ) {

		    try {
			Double.valueOf(fparamTF[i].getText());
		    }
		    catch (NumberFormatException e) {
			sBuf.append(paramNames[i]+ " "+ df.getString("error.badFixedValue"));
			res = true;
		    }
		}
	    }

	    if (sBuf.length() > 0) {
		MJOptionPane.showMessageDialog(fParentFrame,
		    sBuf,
		    df.getString("title.invalidValue"),
		    MJOptionPane.ERROR_MESSAGE);
		res = true;
	    }
	    
	    return res;

	}

	// Supplement for getFitArgs
	public String[] getFixedVals() {

	    // Estimated parameters get an empty string, so the array has one entry per parameter.
	    String[] values = new String[nparams];

	    for (int i = 0; i < nparams; i++) {
		if (fparamTF[i] == null) {
		    values[i] = new String("");
		}
		else {
		    values[i] = fparamTF[i].getText();
		}
	    }
	    return values;
	}

	// Supplement for getFitArgs
	public double[] getUseEstimated() {

	    // 1 marks an estimated parameter and 0 a fixed one. Example: for a two-parameter type
	    // where only the second is required, the result is {1, 0}.
	    double[] estimated = new double[nparams];
	    
	    for (int i = 0; i < nparams; i++) {
		if (paramRequired[i]) {
		    estimated[i] = 0.;
		}
		else {
		    estimated[i] = 1.;
		}
	    }
	    return estimated;
	}

    } // end of ParametricParameterPanel

    //---------------------------class Shrink-------------------------------//
    class Shrink extends GridBagConstraints {

	Shrink(int x, int y) {
	    this(x, y, 1);
	}

	Shrink(int x, int y, int gridwidth) {
	    this(x, y, gridwidth, GridBagConstraints.WEST);
	}

	/**
	 * Label constraints: no horizontal weight or fill, a west anchor by default, and insets of 5
	 * below and 15 to the right to separate the label from its control.
	 */
	Shrink(int x, int y, int gridwidth, int anchor) {
	    super();
	    gridx = x;
	    gridy = y;
	    weightx = 0;
	    this.gridwidth = gridwidth;
	    insets = new Insets(0, 0, 5, 15);
	    fill = GridBagConstraints.NONE;
	    this.anchor = anchor;
	}

    } // end of Shrink
    
//---------------------------------Expand-------------------------------//
    
    class Expand extends GridBagConstraints {

	Expand(int x, int y) {
	    this(x, y, 1);
	}
        
	Expand(int x, int y, int gridwidth) {
	    this(x, y, gridwidth, GridBagConstraints.WEST);
	}

	/**
	 * Control constraints: weight 1 with horizontal fill, so the control takes the column's spare
	 * width, and an inset of 5 below with none to the right.
	 */
	Expand(int x, int y, int gridwidth, int anchor) {
	    super();
	    gridx = x;
	    gridy = y;
	    weightx = 1;
	    this.gridwidth = gridwidth;
	    insets = new Insets(0, 0, 5, 0);
	    fill = GridBagConstraints.HORIZONTAL;
	    this.anchor = anchor;
	}
        
    } // end of Expand
    
//---------------------------------class ParameterPanel-------------------------------//
    
    abstract class ParameterPanel extends DFPanel {
	
	/**
	 * The contract each card meets: its card key, a refresh for the selected data, a snapshot and
	 * comparison of its own settings, the dfittool argument array, loading from a stored fit, and
	 * validation that shows its own errors.
	 */
	abstract String getDistName();
	
	abstract void updateForData();
	
	abstract void setPrevState();

	abstract boolean stateChanged();
	
	/**
	 * priorfit is null for a new fit; otherwise it is the fit found under the current name.
	 */
	abstract Object[] getFitArgs(final String fitArg, final UDDObject priorfit);

    	abstract void update(UDDObject prevFit);

	abstract boolean isBadValue();

    } // end of class ParameterPanel

} // end of class FittingPanel

//------------------------------------------------------------------------------------//
