/*
 * A non-modal dialog with six checkboxes that choose which iteration-table columns are shown,
 * above a button panel. Each button handler in the inner ButtonPanel records which button was
 * pressed and calls widgetChanged on the dialog, which reads that label back. Apply fires a
 * SELECTION_CHANGED_PROPERTY event carrying the current checkbox flags, and Cancel hides the
 * dialog. OK runs the Apply handler and then the Cancel handler, so it fires the event and then
 * hides. Help calls a MATLAB help function directly and does not reach widgetChanged.
 */
package com.mathworks.toolbox.sloptim.SISOTOOLGUI;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.control.util.ExplorerUtilities;
import com.mathworks.toolbox.control.util.Mediator;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;

/**
 * Dialog to change display labels of IterationTable
 */
public class ProgressDisplayOptions extends MJDialog
												implements Mediator
{
	private static final long serialVersionUID = 24362462L;
	
	/**
	 * Listeners get the new value as a boolean array with one entry per checkbox.
	 */
	public final static String SELECTION_CHANGED_PROPERTY = "SelectionChanged";
	
	private ExplorerUtilities utils = ExplorerUtilities.getInstance();	
	private static Matlab fMatlab = new Matlab();

	private ButtonPanel buttonPanel;
	private OptionsPanel optionsPanel;
	private String[] localOptionStrings;
	private String[] localBtnNames;
	private String localTitleString;

	/**
	 * Constructor: create the widgets and lay them out with a
	 * grid-bag layout.
	 *
	 */
	public ProgressDisplayOptions( Frame frame, String title, String[] options, String[] btnNames )
	{
		// Non-modal, so the owner window stays usable while the dialog is open.
		super(frame,false);
		// Closing only hides the dialog, so a caller that keeps it can show it again with the
		// checkbox states it had.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		setName("dlgDisplayOptions");
		
      localOptionStrings = options;
      localTitleString = title;
      localBtnNames = btnNames;
      
      initWidgets();
		createWidgets();
		// Sizes the dialog to the preferred sizes of the widgets added by createWidgets, then
		// fixes that size.
		pack ();
		setResizable(false);
		setLocationRelativeTo(frame);
	}
	
	public void initWidgets()
	{
	}	
	
	/**
	 * Dispatch the event that was reported by a listener.
	 */
	public void widgetChanged( final JComponent changedWidget ){
       	if( changedWidget == buttonPanel ) {
			// The label of the button that was pressed last, set by ButtonPanel just before it
			// calls this method.
			String buttonLabel = buttonPanel.getAction();
			if( buttonLabel.equals( AbstractButtonPanel.APPLY_BUTTON ) ){
				// Notify the listeners that the selection has changed
				boolean[] selection = optionsPanel.getSelectionStatus();
				// The old value is a fresh empty array, which never equals the selection array, so
				// the event fires on each Apply even if nothing changed.
				firePropertyChange(SELECTION_CHANGED_PROPERTY,new boolean[]{},selection);
			}
			else if( buttonLabel.equals( AbstractButtonPanel.CANCEL_BUTTON ) )
				{ setVisible( false ); }
		}
    }

	/**
	 * Create all the widgets, and layout them out.
	 */
	public void createWidgets(){

		// Instantiate the button and options panels
		buttonPanel  = new ButtonPanel( this );
		// Expects four labels, applied in the panel's order: OK, Cancel, Help, Apply.
		buttonPanel.setBtnNames(localBtnNames);
		optionsPanel = new OptionsPanel(localTitleString,localOptionStrings);

      GridBagLayout      gridbag      = new GridBagLayout ();
      GridBagConstraints constraints  = new GridBagConstraints();

      getContentPane().setLayout( gridbag );
      setTitle(localTitleString);

	  // Set the size of the displayed dialog
	  setSize( 300, 225 );

	  // Configure and add the OptionsPanel
	  constraints.anchor     = GridBagConstraints.NORTHWEST;
	  constraints.fill       = GridBagConstraints.BOTH;
	  constraints.gridwidth  = GridBagConstraints.REMAINDER;
	  constraints.insets     = new Insets( 5, 5, 0, 5 );
	  constraints.weightx    = 1;
	  constraints.weighty    = 1;
	  gridbag .setConstraints( optionsPanel,         constraints );
	  getContentPane() .add( optionsPanel );

      // Configure and add the ButtonPanel
	  constraints.anchor = GridBagConstraints.CENTER;
	  constraints.fill   = GridBagConstraints.NONE;
	  constraints.insets = new Insets( 0, 5, 5, 5 );
	  // The button panel keeps its preferred height, and extra height goes to the options panel.
	  constraints.weighty = 0;
	  gridbag .setConstraints( buttonPanel, constraints );
	  getContentPane() .add( buttonPanel );
	}
    
	
	/** Organizes the options (checkboxes) */
	private class OptionsPanel extends MJPanel
	{
		private static final long serialVersionUID = 24362462L;
		
		MJCheckBox iterField;
		MJCheckBox scountField;
		MJCheckBox costField;
		MJCheckBox constrField;
		MJCheckBox stepField;
		MJCheckBox procField;
		
      /** Constructor: create the widgets and set them */
		public OptionsPanel(String title, String[] optionStrings)
		{
			super();
			createWidgets(title,optionStrings);
		}
		
		/** Create the widgets */
		public void createWidgets(String title, String[] optionStrings)
		{
			// All boxes start checked, matching the table's columns, which all start visible;
			// optionStrings must hold at least six labels.
			iterField    = new MJCheckBox(optionStrings[0],true);
			scountField  = new MJCheckBox(optionStrings[1],true);
         costField    = new MJCheckBox(optionStrings[2],true);
			constrField  = new MJCheckBox(optionStrings[3],true);
			stepField    = new MJCheckBox(optionStrings[4],true);
         procField    = new MJCheckBox(optionStrings[5],true);

			GridBagLayout      gridbag      = new GridBagLayout ();
         GridBagConstraints constraints  = new GridBagConstraints();
			
         setLayout( gridbag );
         setBorder( BorderFactory.createTitledBorder(title) );

  			// The gridwidth switches between 1 and REMAINDER so the checkboxes are laid out two
  			// per row in three rows.
  			constraints.anchor = GridBagConstraints.NORTHWEST;
         constraints.fill   = GridBagConstraints.BOTH;
         constraints.gridwidth  = 1;
         constraints.insets = new Insets  (0, 0, 5, 0);
         constraints.weightx    = 1;
         constraints.weighty    = 0;
         gridbag .setConstraints( iterField, constraints );
         add   ( iterField );
          
         constraints.gridwidth  = GridBagConstraints.REMAINDER;
         gridbag .setConstraints( scountField, constraints );
         add   ( scountField );

         constraints.gridwidth  = 1;
         gridbag .setConstraints ( costField, constraints );
         add  ( costField );
         
         constraints.gridwidth  = GridBagConstraints.REMAINDER;
         gridbag .setConstraints( constrField, constraints );
         add     ( constrField );
         
         constraints.gridwidth  = 1;
         gridbag .setConstraints ( stepField, constraints );
         add     ( stepField );

         constraints.gridwidth  = GridBagConstraints.REMAINDER;
         gridbag .setConstraints ( procField, constraints );
         add     ( procField );

         // The glue takes the spare vertical space so the checkboxes stay at the top.
         constraints.weighty    = 1;
         add     ( Box.createVerticalGlue(), constraints );
		}
		
   	/** Returns the selection status of the options in the order in which they are defined above */
   	public boolean[] getSelectionStatus()
   	{
   		// The order matches the column order of the iteration table, which updateColumns relies
   		// on.
   		boolean[] result = {iterField.isSelected(),
   							scountField.isSelected(),
   							costField.isSelected(),
   							constrField.isSelected(),
   							stepField.isSelected(),
   							procField.isSelected()};
   		return result;							
   	}
  }

	/** Button Panel with OK, Apply, Cancel and Help buttons */
   private class ButtonPanel
   	extends AbstractButtonPanel
   {
		private static final long serialVersionUID = 24362462L;
		
   	private Mediator mediator;
   	/**
   	 * The label of the button pressed last; it is null until a button has been pressed.
   	 */
   	private String action;
   	
   	public ButtonPanel(Mediator mediator)
   	{
		
   		super();
   		this.mediator = mediator;
   	}
   	
   	public void applyAction(ActionEvent evt)
   	{
   		action = APPLY_BUTTON;
   		// The mediator calls getAction to find out which button caused this call.
   		mediator.widgetChanged(this);
   	}
   	
	   //----------------------------------------------------------------------
	   // Define the Cancel button
	   //----------------------------------------------------------------------
	   public void  cancelAction   ( ActionEvent  event )
	   {
	      action = AbstractButtonPanel.CANCEL_BUTTON;
	      mediator.widgetChanged(this);
	   }
	   
	   public void helpAction(ActionEvent evt)
	   {
		   // Opens the help page for the optimization dialog instead of the main help used by the
		   // base class.
		   fMatlab.fevalNoOutput("utSloptimGUIHelp",
                 new Object[] {"sisotool_dialog_optim_page","CSHelpWindow"});
	   }
   	
	   public String getAction()
	   {
		   return action;
	   }
   }
}
