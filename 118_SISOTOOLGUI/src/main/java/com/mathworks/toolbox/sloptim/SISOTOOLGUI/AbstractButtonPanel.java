package com.mathworks.toolbox.sloptim.SISOTOOLGUI;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;

/**
 * Implementation of a panel consisting of OK, Cancel, Help and Apply
 * buttons. Users can extend this class to customize the actions
 * associated to these buttons. By default the Help button displays the
 * sloptim help document.
 */
public abstract class AbstractButtonPanel extends MJPanel
// Listeners
    implements ActionListener
{
    //----------------------------------------------------------------------
    // Class data fields
    private static Matlab fMatlab = new Matlab();
    private MJButton buttons[];
    /**
     * The order here fixes both the left-to-right order of the buttons and the index used by
     * setBtnNames: OK, Cancel, Help, Apply. The names and tags arrays must stay the same length
     * and aligned.
     */
    private static final String names[] = {"button.ok","button.cancel", "button.help","button.apply"};
	private static final String tags[] = {"btnOK","btnCancel", "btnHelp","btnApply"};
    
	/**
	 * These constants are the action commands the buttons fire, so actionPerformed and subclasses
	 * compare against them rather than against the visible label.
	 */
	public final static String APPLY_BUTTON  = names[3];
    public final static String CANCEL_BUTTON = names[1];
    public final static String HELP_BUTTON   = names[2];
    public final static String OK_BUTTON     = names[0];

    //----------------------------------------------------------------------
    // Constructor:
    // Create the panel and its widgets
    //----------------------------------------------------------------------    
    public AbstractButtonPanel(){
        super();

        // Create the OK, Cancel, Help, and Apply buttons and add them
        // to the control panel
        setLayout( new GridLayout(1, 4, 5, 5 ) );

		setName("pnlButtons");

        buttons = new MJButton[4];
        for( int i=0; i < buttons.length; i++ ) {
            buttons[i] = new MJButton( names[i] );
            // The action command is set explicitly so dispatch stays tied to the key even after
            // setBtnNames replaces the displayed text.
            buttons[i].setActionCommand( names[i] );
            buttons[i].addActionListener( this );
			// Tags give each button a component name that does not change when its label does.
			buttons[i].setName(tags[i]);
            add( buttons[i] );
        }
    }

    //----------------------------------------------------------------------
    // Constructor:
    // Create the panel and its widgets, and set the border
    //----------------------------------------------------------------------    
    public AbstractButtonPanel(int top, int left, int bottom, int right) {
        this();
        setBorder( BorderFactory.createEmptyBorder(top, left, bottom, right) );
    }

    //----------------------------------------------------------------------
    // Dispatch the event to the appropriate method
    //----------------------------------------------------------------------
    public void  actionPerformed ( ActionEvent  event )
    {
        // A command that matches none of the four keys is ignored.
        String cmd = event.getActionCommand();
        
        if ( cmd.equals( APPLY_BUTTON  ) ) {
            applyAction( event );
            return;

		} else if ( cmd.equals( CANCEL_BUTTON ) ) {
            cancelAction( event );
            return;

		} else if ( cmd.equals( HELP_BUTTON ) ) {
            helpAction( event );
            return;

		} else if ( cmd.equals( OK_BUTTON     ) ) {
            okAction( event );
            return;
        }
    }

    //----------------------------------------------------------------------
    // Define the Apply action
    //----------------------------------------------------------------------
    public void  applyAction   ( ActionEvent  event )
    {}

    //----------------------------------------------------------------------
    // Define the Cancel action
    //----------------------------------------------------------------------
    public void  cancelAction   ( ActionEvent  event )
    {}

    //----------------------------------------------------------------------
    // Define the Help action
    //----------------------------------------------------------------------
    public void  helpAction   ( ActionEvent  event )
    {
        // By default, Help opens the main help page. Subclasses override this method to show a
        // different page.
        fMatlab.fevalNoOutput("sloptimguihelp",
                new Object[] {"mainhelp"});    
    }
    
   //----------------------------------------------------------------------
   // Define the Ok action
   //----------------------------------------------------------------------
   public void  okAction   ( ActionEvent  event )
   { 
      // Apply runs before Cancel, so a subclass whose Cancel hides the dialog still applies first.
      // A subclass overriding both sees two notifications for one OK press.
      applyAction( event );
      cancelAction( event );
   }
    
   public void setBtnNames(String[] btnNames)
   {
	   // Expects btnNames to hold at least four labels in OK, Cancel, Help, Apply order. Only the
	   // displayed text changes; the action commands stay the same.
	   for (int i=0; i < 4; i++) {
		   buttons[i].setText(btnNames[i]);
	   }
   }
}  // class AbstractButtonPanel
