/*
 * Builds a four-tab coverage settings frame whose values MATLAB code reads and writes through the
 * public getters, setters and builder methods. User actions go back to MATLAB by calling the
 * function "scvdialog" with a command string, plus this frame for most commands. The constructor
 * lays out the fixed widgets. Metric, option and HTML-option checkboxes are added later by
 * new_metric_checkboxes, make_options_entries and new_html_option, each storing a tag string
 * beside its checkbox in parallel arrays so the tagged lookups can find it. Item events go to
 * updateDlgEnable, which works out every control's enabled state from a few checkboxes, and action
 * events go to actionPerformed. A subsystem selector frame and an HTML settings frame are created
 * on demand, kept in fields while open, and released through close_subsys_select, while HTML
 * choices persist between openings in fHTMLOptString.
 */
package com.mathworks.toolbox.simulink.simcoverage;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwt.MWBorderLayout;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGridLayout;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.toolbox.simulink.signalviewer.SVTree;
import com.mathworks.toolbox.simulink.signalviewer.Simulink;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * The frame is its own window, item and action listener, so each handler tells widgets apart by
 * comparing event.getSource() with the stored widget fields.
 */
public class simCovDialog extends MJFrame implements ActionListener, ItemListener, WindowListener {
	
	
    //Description label
    private MWLabel fdescription;
	/**
	 * The four tab pages in tab order; getDialogFrameIdx and setDialogFrameIdx map indexes 0 to 3
	 * onto these fields by identity. The constructor declares locals with the same names, so it
	 * reaches these fields only through this.
	 */
	JPanel panel0;
	JPanel panel1;
	JPanel panel2;
	JPanel panel3;
    
    //-------------------------------- Directory Browser ----------------------------- 
    
    MJTabbedPane tabs;
    /**
     * Holds the page chosen by setDialogFrameIdx until the deferred Runnable selects it. An index
     * outside 0 to 3 leaves the earlier value in place, which is null before the first valid call.
     */
    private Component panel2activate;
    
    //Check boxes
    private MWCheckbox fenableBox;

    //get system hierarchy button display label
    private MWLabel frootSubsys;
    
    /**
     * Opens the subsystem selector frame through createSubsysSelector; it is disabled whenever
     * coverage is off.
     */
    private MWButton fbrowse; 
	
    //System Hierarchy Tree dialog 
    private MJFrame fhierDlg;
    
    /**
     * Tree shown in the selector frame. On OK, its selected item id is turned into a block handle
     * and sent to MATLAB.
     */
    private SVTree fsubTree;
    //Ok/Cancel buttons for the system selection dialog
    private MWButton fsubsysOk;
    private MWButton fsubsysCancel;
	

    //Model handle
    private double fmodelH;	
	
 
    //---------------------------------------------------------------------------------
	
    
    private MWGroupbox fmerticPanel;
    /**
     * Single-run save controls; updateDlgEnable enables the label, name field and increment box
     * only while fSaveSingleToWorkspaceVar is checked.
     */
    private MWLabel fsaveLabel; 
    private MWTextField fvarName; 
    private MWCheckbox fincrName; 
    private MWCheckbox fSaveCumulativeToWorkspaceVar;
    private MWCheckbox fSaveSingleToWorkspaceVar;
    /**
     * Cumulative save controls; the name field and its label follow fSaveCumulativeToWorkspaceVar
     * in updateDlgEnable.
     */
    private MWTextField fCumulativeVarName; 
    private MWLabel fCumulativeVarLabel; 
    /**
     * Two choices in one exclusive group; getCumulativeReport reads only fCumulativeReport0, and
     * setCumulativeReport keeps the pair opposite.
     */
    private MWCheckbox fCumulativeReport0;
    private MWCheckbox fCumulativeReport1;
    private MWCheckbox fgenerateBox; 
 	private MWCheckbox fReportOnPause;
    private MWCheckbox fModelColoring; 
 
    //HTML additional data text field
    private MWTextField fcompData; 
    //HTML additional data label 
    private MWLabel fcompDataLabel; 
    //HTML Settings button
    private MWButton fsettings;
    //HTML Settings dialog 
    private MJFrame freportSettingsDlg;
    //Options of the html report
    private int fHTMLoptionsCnt;
    /**
     * Parallel arrays: index i holds the tag and checkbox of the i-th HTML option added by
     * new_html_option, with entries 0 to fHTMLoptionsCnt-1 in use.
     */
    private String fHTMLOptionsTags[] = new String [40];
    private MWCheckbox fsettingsCheckBox[] = new MWCheckbox [40];
    /**
     * Grid of the HTML settings frame; new_html_option and html_option_space raise its row count
     * as entries are added.
     */
    private GridLayout fsettingsLayout;
    //Ok/Cancel buttons for the html options dialog
    private MWButton freportSetOk;
    private MWButton freportSetCancel;
    private MWGroupbox fsettingsPanel;
    /**
     * Cached HTML option string in the " -tag=1 -tag=0" form built by refreshHTMLOptions, set on
     * settings OK or by setHTMLOptions. closeReportSettings keeps it, so rebuilt option checkboxes
     * restore earlier choices from it.
     */
    private String fHTMLOptString;

    /**
     * One row per option once make_options_entries sets the count; it starts at a single row.
     */
    private GridLayout foptionsLayout;
    private MWGroupbox foptionsPanel;
    
    //Ok/Cancel/Help buttons for the full dialog
    private MWButton fokButton;
    private MWButton fapplyButton;
    private MWButton fCancelButton;
    private MWButton fhelp;

    //Matlab reference

    private Matlab fMatlab = new Matlab(); 

    
    /*=============================================================*
    * windowClosing() 
    *=============================================================*/
    public void windowClosing(WindowEvent event)
    {
    	// Secondary frames are closed before MATLAB is told to close, so neither selector nor
    	// settings frame outlives the main frame through this path.
    	close_subsys_select();
		Object[] oa = { new String("close"), this };
		fMatlab.feval("scvdialog", oa, null);
    } 

    /**
     * Only windowClosing does any work; the other WindowListener callbacks are required by the
     * interface and left empty.
     */
    public void windowActivated(WindowEvent event) {};
    public void windowClosed(WindowEvent event) {};
    public void windowDeactivated(WindowEvent event) {};
    public void windowDeiconified(WindowEvent event) {};
    public void windowIconified(WindowEvent event) {};
    public void windowOpened(WindowEvent event) {};

    /*=============================================================*
    * itemStateChanged() 
    *=============================================================*/
    public void itemStateChanged(ItemEvent event) 
    {   
    	// Any registered checkbox change recomputes the whole enabled state rather than adjusting
    	// one control, so the rules live in one place.
    	updateDlgEnable();
    }
        /**
         * With fenableBox off, every control is disabled whatever the other boxes hold. With it
         * on, each control follows its parent boxes. For example, generate on and
         * fCumulativeReport0 on gives settings enabled but the additional-data field disabled.
         * HTML option checkboxes in the settings frame are not touched here; they take the enable
         * state only when created.
         */
        public void updateDlgEnable()
        {
	        if (fenableBox.getState() == true)
	        {
	        	fsaveLabel.setEnabled(fSaveSingleToWorkspaceVar.getState());
	            fvarName.setEnabled(fSaveSingleToWorkspaceVar.getState());
	            fbrowse.setEnabled(true);
	            fincrName.setEnabled(fSaveSingleToWorkspaceVar.getState());
	            fgenerateBox.setEnabled(true);
	            // Additional data applies only to a non-cumulative HTML report: generate on and
	            // fCumulativeReport0 off enables it, and any other combination disables it.
	            fcompDataLabel.setEnabled(fgenerateBox.getState() && !fCumulativeReport0.getState());
	            fcompData.setEnabled(fgenerateBox.getState() && !fCumulativeReport0.getState());
	            fsettings.setEnabled(fgenerateBox.getState());
	            fSaveCumulativeToWorkspaceVar.setEnabled(true);
	            fSaveSingleToWorkspaceVar.setEnabled(true);
	            fCumulativeVarName.setEnabled(fSaveCumulativeToWorkspaceVar.getState());
	            fCumulativeVarLabel.setEnabled(fSaveCumulativeToWorkspaceVar.getState());
	            // The cumulative report choice needs both HTML generation and a cumulative
	            // workspace save, because the cumulative data come from that variable setting.
	            fCumulativeReport0.setEnabled(fgenerateBox.getState() && fSaveCumulativeToWorkspaceVar.getState());
	            fCumulativeReport1.setEnabled(fgenerateBox.getState());
			 	fReportOnPause.setEnabled(fgenerateBox.getState());
		        fModelColoring.setEnabled(true);
	 		 
	    	 	// With cumulative save off, fCumulativeReport0 has just been disabled, so the
	    	 	// selection is moved to fCumulativeReport1 and does not rest on a choice the user
	    	 	// cannot change.
	    	 	if (!fSaveCumulativeToWorkspaceVar.getState()) {
	    	 		fCumulativeReport1.setState(true);
	    	 	}
	            
	            
	    	 	// The counts are 0 until the builder methods run, so before then these loops touch
	    	 	// nothing and the null array slots are never read.
	    	 	for (int i=0; i<fmetricCnt; i++){
	            	fmetricCheckBox[i].setEnabled(true);
	            }
	            for (int i=0; i<foptionsCnt; i++)
	          	foptionsCheckBox[i].setEnabled(true);
	            
	        }
	        else
	        {
	          // Disabled branch: everything that depends on coverage is switched off, including
	          // the metric and option checkboxes below.
	          fsaveLabel.setEnabled(false);
	          fcompDataLabel.setEnabled(false);
	          fvarName.setEnabled(false);
	          fbrowse.setEnabled(false);
	          fincrName.setEnabled(false);
	          fgenerateBox.setEnabled(false);
			  fModelColoring.setEnabled(false);
		   	  fReportOnPause.setEnabled(false);
	          fcompData.setEnabled(false);
	          fsettings.setEnabled(false);
	          fSaveCumulativeToWorkspaceVar.setEnabled(false);
	          fSaveSingleToWorkspaceVar.setEnabled(false);
	          fCumulativeVarName.setEnabled(false);
	          fCumulativeVarLabel.setEnabled(false);
	          fCumulativeReport0.setEnabled(false);
	          fCumulativeReport1.setEnabled(false);
	          for (int i=0; i<fmetricCnt; i++)
	            fmetricCheckBox[i].setEnabled(false);
              for (int i=0; i<foptionsCnt; i++)
      	        foptionsCheckBox[i].setEnabled(false);
	        }
        } 
  
    /*=============================================================*
    * actionPerformed() 
    *=============================================================*/
    public void actionPerformed(ActionEvent event)
    {	
 		// The tests below are independent ifs, not an else-if chain, so one event can run several
 		// blocks. fokButton runs the apply block and then the close block, in that order.
 		if (event.getSource() == tabs)
 		{
        	// Reselects the current tab index and refreshes the pane's look.
        	tabs.setSelectedIndex(tabs.getSelectedIndex()); 
         	tabs.updateUI();
       	}
            	 
       	//-------------------------------- Directory Browser -------------------------------
        if (event.getSource() == fbrowse)
        {
       	 	createSubsysSelector();
        }
          
 		if (event.getSource() == fhelp)
	    {
		   Object[] oa = { new String("help") };
           fMatlab.feval("scvdialog", oa, null);
	   	}
       	
       	
        // OK in the subsystem selector frame.
        if (event.getSource() == fsubsysOk)
        {
            // Guards against an OK event arriving after the selector has already been disposed and
            // its fields cleared.
            if (fhierDlg == null)
            {
                return;
            }
        	int handleId = fsubTree.getFirstSelectedItem();
        	// The tree gives -1 when nothing is selected; then no path request is sent, but the
        	// frame still closes below.
        	if (handleId != -1)
        	{
            	double modelH = fsubTree.getHandlefromId(handleId);
				Object[] oa = { new String("blockPath"), new Double(modelH) };
				// The handle goes to MATLAB as "blockPath". The SimCovObserver tagged "PathUpdate"
				// receives the result and writes it into frootSubsys.
				fMatlab.feval("scvdialog", oa, new SimCovObserver("PathUpdate"));
        	}
     
			// The fields are cleared along with the dispose, so the next Browse builds and
			// populates a fresh tree instead of reusing this one.
			fhierDlg.dispose();
			fhierDlg = null;
			fsubTree = null;
			fsubsysOk = null;
			fsubsysCancel = null;
       	}

        if (event.getSource() == fsubsysCancel)
        {
			close_subsys_select();
       	}
		//-------------------------------------------------------------------------
	 
 		if (event.getSource() == fsettings)
         	createReportSettings();
      
        // Options are cached before the frame is hidden below, so getHTMLOptions sees the checkbox
        // states the user confirmed.
        if (event.getSource() == freportSetOk)
       	{
           	if (freportSettingsDlg == null)
            	return;
            cacheHTMLOptions();
        }
       
        // Cancel and OK only hide the settings frame. Reopening through createReportSettings shows
        // the same checkboxes, and after Cancel the cache keeps its previous value.
        if ((event.getSource() == freportSetCancel) || (event.getSource() == freportSetOk))
       	{
           	freportSettingsDlg.setVisible(false);
         } 
	 	
	 	// Sends "applyprops" with the model handle and this frame, whose getters expose the
	 	// current widget values.
	 	if ((event.getSource() == fokButton) || (event.getSource() == fapplyButton))
	    {
			Object[] oa = { new String("applyprops"), new Double(fmodelH), this };
        	fMatlab.feval("scvdialog", oa, null);
	   	}
	 
	 	// For OK this runs after the apply block above, so properties are applied before the close
	 	// request.
	 	if ((event.getSource() == fokButton) || (event.getSource() == fCancelButton))
	    {
			close_subsys_select();
			Object[] oa = { new String("close"), this };
        	fMatlab.feval("scvdialog", oa, null);
	   	}
		 
     }
     
    //called only from java code 
    private void close_subsys_select() 
    {
        // Shared close path for window close, Cancel, OK and dispose; it also releases the report
        // settings frame.
        if (fhierDlg != null){
			fhierDlg.dispose();
			fhierDlg = null;
		}
		closeReportSettings();
    }

    //called only from java code 
    private void closeReportSettings() {
        // Returns early when no settings frame exists. Otherwise it disposes the frame and clears
        // the tag and checkbox slots and both counts, so a later createReportSettings refills the
        // arrays from index 0.
        if (freportSettingsDlg == null)
            return;
		freportSettingsDlg.dispose();
		
	    freportSettingsDlg = null;

		for (int i=0;i<fHTMLoptionsCnt;i++)
		{
	       fsettingsCheckBox[i] = null;
	       fHTMLOptionsTags[i] = null;
		}
	    fHTMLoptionsCnt = 0;
	    fHTMLSpaceCnt = 0;
	    fsubTree = null;
	    freportSetOk	= null;
	    freportSetCancel = null;
    }

    /**************************************************************
    *Create a window for populating the system hierarchy tree
    **************************************************************/
    private void createSubsysSelector() {
		// An existing selector frame is shown again as it is rather than rebuilt.
		if (fhierDlg != null) {
	    	fhierDlg.setVisible(true);
		    return;
	    }
        //Frame for system selector
	    fhierDlg = new MJFrame(sRes.getString("frame.SystemSelector"));
	    fhierDlg.setLocation(50,50);
        fhierDlg.setSize(260, 300);
        fhierDlg.getContentPane().setLayout (new BorderLayout(5, 5));
       
        //  Define Dialog panel contents
            MWPanel panel = new MWPanel(new MWBorderLayout(5, 5));
            panel.setInsets(new Insets(10,10,10,10));
            
            // The tree is filled at once, so the selector opens already showing the hierarchy.
            fsubTree = new SVTree(true, Simulink.getSimulinkInstance(), 129);
            fsubTree.populate();

			MWPanel panel1 = new MWPanel(new GridLayout(1,2,5,5));
			fsubsysOk =  new MWButton(sRes.getString("button.ok"));
		    fsubsysOk.addActionListener(this);
            fsubsysCancel = new MWButton(sRes.getString("button.cancel"));
    	    fsubsysCancel.addActionListener(this);
	    	panel1.add(fsubsysOk);
	    	panel1.add(fsubsysCancel);
		  	MWPanel panel2 = new MWPanel(new MWBorderLayout());
			panel2.add(panel1, BorderLayout.EAST);

        	panel.add(fsubTree, BorderLayout.CENTER);
        	panel.add(panel2, BorderLayout.SOUTH);
        	fhierDlg.getContentPane().add (panel,BorderLayout.CENTER);  
        	fhierDlg.getContentPane().setVisible(true);
        	fhierDlg.show();
  	 }

    /**************************************************************
    *Create a window for populating the report options
    **************************************************************/
    private void createReportSettings() {
	    // An existing settings frame is shown again with its current checkbox states.
	    if (freportSettingsDlg != null) {
	    	freportSettingsDlg.setVisible(true);
		    return;
	    }
        //Frame for report settings
	    freportSettingsDlg = new MJFrame(sRes.getString("frame.htmlSettings"));
	    freportSettingsDlg.setLocation(50,50);
        freportSettingsDlg.setSize(260, 300);
    	freportSettingsDlg.getContentPane().setLayout (new MWBorderLayout(5, 5));
     	// The grid starts at one row; new_html_option and html_option_space grow it as entries
     	// arrive.
     	fsettingsLayout = new GridLayout(1,1,5,5); 
        fsettingsPanel = new MWGroupbox("", 5); 
        fsettingsPanel.setLayout(fsettingsLayout); 
  
        //  Define Dialog panel contents
            MWPanel panel = new MWPanel(new MWBorderLayout(5, 10));
            panel.setInsets(new Insets(10,10,10,10));
            
 			MWPanel panel1 = new MWPanel(new GridLayout(1,1,5,5));
			freportSetOk =  new MWButton(sRes.getString("button.ok"));
		    freportSetOk.addActionListener(this);
            freportSetCancel = new MWButton(sRes.getString("button.cancel"));
    	    freportSetCancel.addActionListener(this);
	    	panel1.add(freportSetOk);
	    	panel1.add(freportSetCancel);
		  	MWPanel panel2 = new MWPanel(new MWBorderLayout());
			panel2.add(panel1, BorderLayout.EAST);

        	panel.add(fsettingsPanel, BorderLayout.CENTER);
        	panel.add(panel2, BorderLayout.SOUTH);
        	
			// The panel is still empty here. The HTML option checkboxes are added through
			// new_html_option, html_option_space and html_options_done, which use fsettingsLayout,
			// fsettingsPanel and freportSettingsDlg, and all three are assigned above before this
			// call.
			Object[] oa = { new String("HtmlOptions"), this };
       		fMatlab.feval("scvdialog", oa, null);

        	freportSettingsDlg.getContentPane().add (panel,BorderLayout.CENTER);  
        	freportSettingsDlg.getContentPane().setVisible(true);
        	freportSettingsDlg.show();
  	 }

	 /**
	  * Holds every visible label, title and button caption used by the dialog and its secondary
	  * frames.
	  */
	 private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.simcoverage.resources.RES_simCov");

    /**
     * Parallel metric arrays with 20 slots: index i holds the tag and checkbox of the i-th metric,
     * and fmetricCnt counts the filled entries.
     */
    private int fmetricCnt = 0;
    private String[] fmetricTags = new String [20];
    private MWCheckbox fmetricCheckBox[] = new MWCheckbox[20];
    private GridLayout fmetricLayout;

    //Add metric checkboxes using label & tag strings
    public void new_metric_checkboxes(String[] labels, String[] tags, String[] tips)
    {        	
        // The labels and tags arrays must be at least as long as labels, since both are indexed up
        // to fmetricCnt.
        fmetricCnt = labels.length;
        
        // Two metrics per row, rounded up: 5 labels give ceil(5/2) = 3 rows, and 4 labels give 2.
        fmetricLayout.setRows((int)Math.ceil((double)fmetricCnt/(double)2));
        	        
        for (int i=0;i<fmetricCnt;i++)
        {
            MWCheckbox metricBox = new MWCheckbox(labels[i]);
            fmerticPanel.add(metricBox);
            fmetricCheckBox[i] =  metricBox;
            fmetricTags[i] = new String(tags[i]);
        }
        // Resizes the main frame to fit the new checkboxes.
        pack();
    }

    private int fHTMLSpaceCnt = 0;

    //Add option checkboxes using label & tag strings
    private int foptionsCnt;
    private String[] foptionsTags = new String [20];
    private MWCheckbox foptionsCheckBox[] = new MWCheckbox[20];
   
	/**
	 * Same scheme as new_metric_checkboxes, but one option per row, so 3 labels give 3 rows.
	 */
	public void make_options_entries(String[] labels, String[] tags)
	{
	    
		foptionsCnt = labels.length;
		foptionsLayout.setRows(foptionsCnt);

		
	    for (int i=0;i<foptionsCnt;i++)
	    {
			MWCheckbox optionsBox = new MWCheckbox(labels[i]);
	        foptionsPanel.add(optionsBox);
	       
	        foptionsCheckBox[i] =  optionsBox;
	        foptionsTags[i] = new String(tags[i]);
	    }
	    // Resizes the main frame to fit the new option rows.
	    pack();
	}
 
   //Add an html option checkbox using label & tag strings
    public MWCheckbox new_html_option(String label, String tag, String itemTag, int status)
    {
        // Creates one HTML option checkbox at the next free slot and returns it to the caller.
        MWCheckbox htmloptionBox = new MWCheckbox(label);
        // Counts the spacer rows and the box about to be added: with 2 options and 1 spacer
        // already present, the grid gets 4 rows.
        fsettingsLayout.setRows(fHTMLoptionsCnt+fHTMLSpaceCnt+1);
        fsettingsPanel.add(htmloptionBox);

        // The tag and checkbox arrays hold 40 entries, so more than 40 options overflows them. The
        // count is reset when the settings frame is disposed by closeReportSettings.
        fsettingsCheckBox[fHTMLoptionsCnt] =  htmloptionBox;
        fHTMLOptionsTags[fHTMLoptionsCnt] = new String(tag);
        fHTMLoptionsCnt = fHTMLoptionsCnt + 1;
        
    	// The enabled state is copied from fenableBox only at creation; updateDlgEnable does not
    	// revisit these boxes later.
    	if (this.fenableBox.getState() == true)
            htmloptionBox.setEnabled(true);
        else
            htmloptionBox.setEnabled(false);

        // A cached option string takes precedence over the caller's status, so choices confirmed
        // earlier survive a rebuild of the settings frame.
        if ((fHTMLOptString != null) && (fHTMLOptString.indexOf(tag) != -1))
        {
	    	int valIndex = fHTMLOptString.indexOf(tag);	    
	    	// Reads the one character four positions after where the tag starts. In the " -tag=1"
	    	// form, that is the digit when the tag is three characters long: for "abc" in "
	    	// -abc=1", index+4 is '1'. If fewer than five characters follow, substring throws
	    	// StringIndexOutOfBoundsException.
	    	if (fHTMLOptString.substring(valIndex + 4, valIndex + 5).compareTo("1") == 0)
	        	htmloptionBox.setState(true);
	      	else
	        	htmloptionBox.setState(false);
	    }
       	else
       	{
       		// Only a status of 1 checks the box; any other value leaves it unchecked.
       		if (status == 1)
	       		htmloptionBox.setState(true);
	       	else
	        	htmloptionBox.setState(false);
	 	}
        return htmloptionBox;
    }
    
    public void html_options_done()
    {
    	// Packs the settings frame around the finished list, so it must be called while that frame
    	// exists.
    	freportSettingsDlg.pack();
    }
    
	public void html_option_space()
    {
        // Adds a blank label as a spacer row. The spacer is counted in fHTMLSpaceCnt so later row
        // counts include it, and it has no checkbox or tag slot.
        fHTMLSpaceCnt = fHTMLSpaceCnt + 1;
        fsettingsLayout.setRows(fHTMLoptionsCnt+fHTMLSpaceCnt);
        fsettingsPanel.add(new MWLabel(" "));
    }
    
    
	private MWCheckbox get_tagged_metric_checkbox(String tag)
	{        	
	    // Linear search by exact string comparison, returning the first match. Tags must be
	    // non-null, or compareTo throws.
	    int match = -1;
	    for (int i=0;i<fmetricCnt;i++)
	    {
	        if (tag.compareTo(fmetricTags[i]) == 0)
	        {
	            match =  i;
	            break;
	        }   
	    }
	
	    // Unknown tags and indexes past the array give null, which callers treat as not found.
	    if ((match == -1) || (match >= fmetricCheckBox.length))
	        return null;
	    else
	        return fmetricCheckBox[match];
	}

	private MWCheckbox get_tagged_option_checkbox(String tag)
	{        	
	
	    // Same lookup over the option arrays, bounded by foptionsCnt.
	    int match = -1;
	    for (int i=0;i<foptionsCnt;i++)
	    {
	        if (tag.compareTo(foptionsTags[i]) == 0)
	        {
	            match =  i;
	            break;
	        }   
	    }
	
	    if ((match == -1) || (match >= foptionsCheckBox.length))
	        return null;
	    else
	        return foptionsCheckBox[match];
	}

    //Get the state of the metric option tagged with tagString
    public int get_tagged_metric_state(String tagString)
    {
        // The result is three-valued: -1 for an unknown tag, otherwise 0 or 1 for unchecked or
        // checked, so MATLAB can tell a missing tag from an unchecked box.
        MWCheckbox metricBox = null;
        
        metricBox = get_tagged_metric_checkbox(tagString);
        
        if (metricBox == null)
            return -1;
        else if (metricBox.getState() == false)
            return 0;
        else
            return 1;
    }

    //Get the state of the option tagged with tagString
   public int get_tagged_option_state(String tagString)
    {
        // Same three-valued result for option checkboxes.
        MWCheckbox optionsBox = null;
        
        optionsBox = get_tagged_option_checkbox(tagString);
        
        if (optionsBox == null)
            return -1;
        else if (optionsBox.getState() == false)
            return 0;
        else
            return 1;
    }

    //Set checkbox state for each tag in the tagString array
    public void set_tagged_metric_states(String[] tagStrings, boolean[] states)
    {
        // The tags and states arrays are read in step, so states must be at least as long as
        // tagStrings. Tags with no matching checkbox are skipped silently.
        for (int i=0;i<tagStrings.length;i++)
        {
            MWCheckbox metricBox = null;
            metricBox = get_tagged_metric_checkbox(tagStrings[i]);
            if (metricBox != null)
                metricBox.setState(states[i]);
        }
    
    }
 
    //Set checkbox state for each tag in the tagString array
	public void set_tagged_options_states(String[] tagStrings, boolean[] states)
	{
	    // Same pairing rule for the option checkboxes.
	    for (int i=0;i<tagStrings.length;i++) {
	        MWCheckbox optionBox = null;
	        optionBox = get_tagged_option_checkbox(tagStrings[i]);
	        if (optionBox != null)
	            optionBox.setState(states[i]);
	    }
	}

	  
    private String refreshHTMLOptions() {
        //Walks the options list and rebuilds the opt string
        String htmloptstring = new String(""); 
        // Builds one " -tag=value" segment per option in tag order. With tags a and b, where only
        // a is checked, the result is " -a=1 -b=0". With no options it returns the empty string.
        for (int i=0;i<fHTMLoptionsCnt;i++)
        {
        	String taglabel = new String("");
   		    taglabel = (htmloptstring.concat(" -")).concat(fHTMLOptionsTags[i]);
        	if (fsettingsCheckBox[i].getState())
                htmloptstring = taglabel.concat("=1");
            else
                htmloptstring = taglabel.concat("=0");
        }
	return htmloptstring;
    }

    private void cacheHTMLOptions()
    {
        // Stores a fresh snapshot of the checkbox states; it is called only on settings OK.
        fHTMLOptString = new String(refreshHTMLOptions());
    }

	
	// Interface methods

	/**************************************************************
    *Return the index of the active frame.
    *used when dialog is created to initialize its look
    **************************************************************/
    public int getDialogFrameIdx() 
    {
		// Compares the selected page by identity with the four tab fields and returns -1 if it
		// matches none.
		if (tabs.getSelectedComponent() == panel0)
		    return 0;
		else if (tabs.getSelectedComponent() == panel1)
		    return 1;
	 	else if (tabs.getSelectedComponent() == panel2)
		    return 2;
		else if (tabs.getSelectedComponent() == panel3)
		    return 3;
		else
		    return -1;
    }
    /**************************************************************
    *Set the desired frame with index.
    *used when dialog is created to initialize its look
    **************************************************************/
	 public void setDialogFrameIdx(int index)
   	{
		// Indexes other than 0 to 3 match no case and leave panel2activate unchanged.
		switch(index)
        {
               case 0:
                   this.panel2activate = this.panel0;
                    break;
               case 1:
                    this.panel2activate = this.panel1;
                    break;
			   case 2:
                    this.panel2activate = this.panel2;
                    break;
			   case 3:
                    this.panel2activate = this.panel3;
                    break;
           }
		//the tab selection is deferred to the event dispatch thread
		SwingUtilities.invokeLater
		(
				new Runnable() 
				{
				    public void run()
					{
						// panel2activate is read when the Runnable runs, not when it is queued, so
						// a second call made in between decides which page is selected.
						tabs.setSelectedComponent(panel2activate);
					}
				}
		);
   	}

    /**
     * These getters read the live widget contents at the time of the call, not a stored copy.
     */
    public String getCovPath(){
        return frootSubsys.getText();
    }

    public double getModelH(){
        return fmodelH;
    }


   public String getCovSaveName(){
       return fvarName.getText();
   }

   public String getCovCompData(){
        return fcompData.getText();
   }

   public boolean getCovHtmlReporting(){
       return fgenerateBox.getState();
   }

   public boolean getCovNameIncrementing(){
       return fincrName.getState();
   }

   public boolean getCovEnabled(){
       return fenableBox.getState();
   }
 
   /**
    * Returns the cached string, not the live checkboxes, so changes in an open settings frame are
    * missed until its OK is pressed. It is null until cached or set.
    */
   public String getHTMLOptions(){
        return fHTMLOptString;
    }
    
    public boolean getSaveCumulativeToWorkspaceVar(){
       return fSaveCumulativeToWorkspaceVar.getState();
   } 

    public boolean getSaveSingleToWorkspaceVar(){
       return fSaveSingleToWorkspaceVar.getState();
   } 

	public String getCumulativeVarName() {
		return fCumulativeVarName.getText();
	}
    
    /**
     * True means the fCumulativeReport0 choice; the partner box is not read.
     */
    public boolean getCumulativeReport() {
        return fCumulativeReport0.getState();
    }

    public boolean getModelColoring() {
        return fModelColoring.getState();
    }
     
    public void setModelColoring(boolean state) {
        fModelColoring.setState(state);
    }
    
    public void setModelColoringVis(boolean state) {
        fModelColoring.setVisible(state);
    }
    
    public boolean getReportOnPause() {
        return fReportOnPause.getState();
    }
    
    public void setCovPath(String covpath){
        frootSubsys.setText(covpath);
    }

   public void setCovSaveName(String name){
       fvarName.setText(name);
   }

    public void setCovCompData(String data){
        fcompData.setText(data);
   }

    public void setCovHtmlReporting(boolean reportstate){
       fgenerateBox.setState(reportstate);
   }

    public void setCovNameIncrementing(boolean incrstate){
       fincrName.setState(incrstate);
   }

    public void setCovEnabled(boolean covenable){
       fenableBox.setState(covenable);
   }
 
   /**
    * Replaces the cache that new_html_option consults, so this should come before the settings
    * frame is built for the new values to show.
    */
   public void setHTMLOptions(String newopts){
        fHTMLOptString = newopts;
    }
        
    public void setSaveCumulativeToWorkspaceVar(boolean state) {
       fSaveCumulativeToWorkspaceVar.setState(state);
    } 

    public void setSaveSingleToWorkspaceVar(boolean state) {
       fSaveSingleToWorkspaceVar.setState(state);
    } 

	public void setCumulativeVarName(String covpath) {
		fCumulativeVarName.setText(covpath);
	}

    public void setCumulativeReport(boolean state) {
        // Setting both boxes keeps the exclusive pair opposite whichever way state goes.
        fCumulativeReport0.setState(state);
		fCumulativeReport1.setState(!state);
     }

    public void setReportOnPause(boolean state) {
        fReportOnPause.setState(state);
     }



    /**************************************************************
    *Builds the dialog contents
    **************************************************************/
	public simCovDialog(double modelH){
		
		// Registered first, so window closing goes through windowClosing, which calls
		// close_subsys_select and sends "close" to MATLAB.
		addWindowListener(this);
		    
		fmodelH = modelH;

	    fdescription = new MWLabel (sRes.getString("label.description"));
		    
	    fenableBox = new MWCheckbox();
	    fenableBox.setLabel(sRes.getString("label.enableCovReporting"));
	    // The master switch: its item events drive updateDlgEnable, which disables everything else
	    // while it is off.
	    fenableBox.addItemListener(this);
		    
        MWGroupbox fdirectoryPanel = new MWGroupbox(sRes.getString("groupbox.coverageInstrumentationPath")); 
        fdirectoryPanel.setBackground(this.getBackground());
        fdirectoryPanel.setInsets(new Insets(5,5,5,5));
        fdirectoryPanel.setLayout(new MWBorderLayout(5,5));
		
        
        // Starts with a single space as its text; setCovPath or a "PathUpdate" completion replaces
        // it with the instrumentation path.
        frootSubsys = new MWLabel(" ");
        fbrowse =  new MWButton(sRes.getString("button.browse"));
        fbrowse.addActionListener(this);
        fdirectoryPanel.add(frootSubsys,BorderLayout.NORTH);
        fdirectoryPanel.add(fbrowse,BorderLayout.WEST);
        
        fmerticPanel = new MWGroupbox(sRes.getString("groupbox.coverageMetrics"));
        fmerticPanel.setBackground(this.getBackground());
        fmerticPanel.setInsets(new Insets(5,5,5,5));
        // The metrics grid starts at one row until new_metric_checkboxes sets the real count.
        fmetricLayout = new GridLayout(1,1,5,5); 
        fmerticPanel.setLayout(fmetricLayout);
        
        MWGroupbox fsavePanel = new MWGroupbox("", 5); 
        fsavePanel.setBackground(this.getBackground());
        fsavePanel.setInsets(new Insets(5,5,5,5));
  	    fsavePanel.setLayout(new GridLayout(7, 1, 5, 5));
  	    
  	    fsaveLabel = new MWLabel(sRes.getString("label.saveToWorkspace"));
        fvarName = new MWTextField();
        fincrName = new MWCheckbox(sRes.getString("checkbox.IncrementVariableName"));
        fSaveCumulativeToWorkspaceVar = new MWCheckbox(sRes.getString("checkbox.SaveCumulativeToWorkspaceVar"));
        fSaveSingleToWorkspaceVar = new MWCheckbox(sRes.getString("checkbox.SaveSingleToWorkspaceVar"));
        fModelColoring = new MWCheckbox(sRes.getString("checkbox.ModelColoring"));
        
        fCumulativeVarName = new MWTextField();
        fCumulativeVarLabel = new MWLabel(sRes.getString("label.CumulativeVarLabel"));

        fReportOnPause = new MWCheckbox(sRes.getString("checkbox.ReportOnPause"));
        
        // These listeners route changes to updateDlgEnable; fincrName and fModelColoring get none.
        fReportOnPause.addItemListener(this);
        fSaveCumulativeToWorkspaceVar.addItemListener(this);
        fSaveSingleToWorkspaceVar.addItemListener(this);
        
        // These local panels indent the dependent controls by 20 pixels under the checkbox that
        // controls them.
        MWPanel panel2 = new MWPanel(new MWBorderLayout(0, 0));
        panel2.setInsets(new Insets(0, 20, 0, 0));
        panel2.add(fCumulativeVarLabel, BorderLayout.WEST);
        panel2.add(fCumulativeVarName, BorderLayout.CENTER);
        
        MWPanel panel3 = new MWPanel(new MWBorderLayout(0, 0));
        panel3.setInsets(new Insets(0, 20, 0, 0));
        panel3.add(fsaveLabel, BorderLayout.WEST);
        panel3.add(fvarName, BorderLayout.CENTER);
        
        MWPanel panel4 = new MWPanel(new MWBorderLayout(0, 0));
        panel4.setInsets(new Insets(0, 20, 0, 0));
        panel4.add(fincrName, BorderLayout.WEST);
        
        fsavePanel.add(fSaveCumulativeToWorkspaceVar);
        fsavePanel.add(panel2);
        fsavePanel.add(fSaveSingleToWorkspaceVar);
        fsavePanel.add(panel3);
        fsavePanel.add(panel4);
        fsavePanel.add(fReportOnPause);
        fsavePanel.add(fModelColoring);
  	    
        // A local that shadows the fsettingsPanel field; the field is assigned only in
        // createReportSettings, for the HTML settings frame.
        MWGroupbox fsettingsPanel = new MWGroupbox("", 5); 
        fsettingsPanel.setBackground(this.getBackground());
        fsettingsPanel.setInsets(new Insets(5,5,5,5));
        fsettingsPanel.setLayout(new MWGridLayout(6, 1, 5, 5, 131072));
        
        fgenerateBox = new MWCheckbox(sRes.getString("checkbox.generateHTML"));
        fcompDataLabel = new MWLabel(sRes.getString("label.additionalData"));
        fsettings = new MWButton(sRes.getString("button.settings"));
        fcompData = new MWTextField();
       
        // The two cumulative-report checkboxes share this group, which makes them a pair of
        // alternatives.
        MWExclusiveGroup fOptions = new MWExclusiveGroup();  

        fCumulativeReport0 = new MWCheckbox(sRes.getString("checkbox.CumulativeReport0"), false , fOptions);
        fCumulativeReport1 = new MWCheckbox(sRes.getString("checkbox.CumulativeReport1"), false , fOptions);

        fgenerateBox.addItemListener(this);
        fsettings.addActionListener(this);
        fCumulativeReport0.addItemListener(this);
        fCumulativeReport1.addItemListener(this);
       
        MWPanel panel0 = new MWPanel(new MWBorderLayout(0, 0));
        panel0.add(fgenerateBox, BorderLayout.WEST);
        panel0.add(fsettings, BorderLayout.EAST);
        MWPanel panel1 = new MWPanel(new GridLayout(1,1,5,5));
        panel1.setInsets(new Insets(0, 20, 0, 0));
        panel1.add(fCumulativeReport0);
        MWPanel panel11 = new MWPanel(new GridLayout(1,1,5,5));
        panel11.setInsets(new Insets(0, 20, 0, 0));
        panel11.add(fCumulativeReport1);

        MWPanel panel5 = new MWPanel(new GridLayout(1,1,5,5));
        panel5.setInsets(new Insets(0, 40, 0, 0));
        panel5.add(fcompDataLabel);
        MWPanel panel6 = new MWPanel(new GridLayout(1,1,5,5));
        panel6.setInsets(new Insets(0, 40, 0, 0));
        panel6.add(fcompData);
       
        fsettingsPanel.add(panel0);
        fsettingsPanel.add(panel1);
        fsettingsPanel.add(panel11);
		
        fsettingsPanel.add(panel5);
        fsettingsPanel.add(panel6);

	    
	     // Assigned to the field, unlike the settings group above, because make_options_entries
	     // adds to it later.
	     foptionsPanel = new MWGroupbox("", 5); 
        foptionsPanel.setBackground(this.getBackground());
        foptionsPanel.setInsets(new Insets(5,5,5,5));
     	foptionsLayout = new GridLayout(1,1,5,5); 
        foptionsPanel.setLayout(foptionsLayout); 
       
        
        MWPanel southPanel = new MWPanel(new MWBorderLayout());
        southPanel.setInsets(new Insets(10,5,5,5));
        MWPanel panel9 = new MWPanel(new MWBorderLayout());
        southPanel.add(panel9,BorderLayout.SOUTH);
        MWPanel panel10 = new MWPanel(new GridLayout(1,3,5,5));
        panel9.add(panel10,BorderLayout.EAST);
        fokButton =  new MWButton(sRes.getString("button.ok"));
        fokButton.addActionListener(this);
        panel10.add(fokButton);
        fCancelButton = new MWButton(sRes.getString("button.cancel"));
        fCancelButton.addActionListener(this);
        panel10.add(fCancelButton);
        fhelp = new MWButton(sRes.getString("button.help"));
        fhelp.addActionListener(this);
        fhelp.setEnabled(true);
        panel10.add(fhelp);
        fapplyButton = new MWButton(sRes.getString("button.apply"));
        fapplyButton.addActionListener(this);
        panel10.add(fapplyButton);

        
  	    
   	    // define tabbed panels
   	   		        
        this.panel0 = new JPanel(new  MWGridLayout(3,1,5,5, 131072));
        // First page: the enable switch, the instrumentation path group and the metrics group.
        this.panel0.setBorder(new EmptyBorder(5,5,5,5));
	   	
        this.panel0.add(fenableBox);
        this.panel0.add(fdirectoryPanel); 
        this.panel0.add(fmerticPanel);
   	    
   	    this.panel1 = new JPanel(new MWGridLayout(1,1,5,5,131072));
	    this.panel1.setBorder(new EmptyBorder(5,5,5,5));
   	    // Second page holds the workspace save group.
   	    this.panel1.add(fsavePanel);
   	    
   	    this.panel2 = new JPanel(new MWGridLayout(1,1,5,5,131072));
	    // Third page holds the HTML report group built above from the local settings panel.
	    this.panel2.add(fsettingsPanel);
	    this.panel2.setBorder(new EmptyBorder(5,5,5,5));
	    
		this.panel3 = new JPanel(new MWGridLayout(1,1,5,5,131072));
	   	this.panel3.setBorder(new EmptyBorder(5,5,5,5));
		// Fourth page holds the options group that make_options_entries fills.
		this.panel3.add(foptionsPanel);
	   
	    
	    // Tabs are added in panel0 to panel3 order, matching the indexes used by getDialogFrameIdx
	    // and setDialogFrameIdx.
	    tabs = new MJTabbedPane( MJTabbedPane.TOP);
 	    tabs.addTab(sRes.getString("tabs.tab0"), this.panel0);
 	    tabs.addTab(sRes.getString("tabs.tab1"), this.panel1);
 	    tabs.addTab(sRes.getString("tabs.tab2"), this.panel2);
 	    tabs.addTab(sRes.getString("tabs.tab3"), this.panel3);
	    
        Container fallPanel = this.getContentPane();
   		
        fallPanel.setLayout(new MWBorderLayout());
       
        MWPanel namePanel = new MWPanel(new MWGridLayout(2,1,5,5, 131072));
   		namePanel.setInsets(new Insets(5,5,5,5));
   		namePanel.add(fdescription);
   		namePanel.add(tabs);
   		
        // The description and tabs sit at the top, with the OK, Cancel, Help and Apply row below
        // them.
        fallPanel.add(namePanel,BorderLayout.NORTH);
        fallPanel.add(southPanel,BorderLayout.CENTER);
  	    
  	    
    }
    /**************************************************************
    *Factory method for the coverage dialog
    **************************************************************/
    public static simCovDialog  CreateCovDlg(String tabname, double modelH) {
	    // Builds a new frame on each call; nothing here makes it visible.
	    return new  simCovDialog(modelH);
	}
        
    /**************************************************************
    *Disposal and resource release methods
    **************************************************************/
    public void dispose(){
		// Secondary frames are released before the main frame is disposed, so none of them
		// outlives it.
		close_subsys_select();
        super.dispose();
    }
    
    /**************************************************************
    *The following class is used as the CompletionObserver when making
    *Matlab calls from the java code to handle the results of
    *these calls. Right now this is only used after a blockPath call,
    *to show the returned path in the dialog.
    **************************************************************/

	private class SimCovObserver implements CompletionObserver
    {
        /**
         * Chosen at construction, this selects which branch completed runs when the MATLAB call
         * finishes.
         */
        String fAction = null;

        public SimCovObserver(String action)
        {
            fAction = action;
        }
        
        public void completed(int p1, Object p2) 
        {
            // The action string is compared ignoring case.
            if (fAction.equalsIgnoreCase("PathUpdate"))
            {
               	// The result is cast to String, so a MATLAB result of another type throws
               	// ClassCastException here.
               	String covpath = (String)p2;
            	frootSubsys.setText(covpath);
        	}
        	
            if (fAction.equalsIgnoreCase("ok"))
            {
                // Hides the main frame without disposing it, so its secondary frames stay as they
                // are.
                setVisible(false);
            }
        	
        }
    }

}
