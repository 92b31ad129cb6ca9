/*
 * Builds a fixed-size frame with two tabs, one holding a SimOptionPanel and one an
 * OptimOptionPanel, both made with the same type string, above a row of OK, Cancel, Help and Apply
 * buttons. No listeners are attached here; outside code gets the buttons and panels through the
 * getters and wires them up. Closing hides the frame instead of disposing it.
 */
package com.mathworks.toolbox.control.settings;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JFrame;

public class OptionsDialog extends MJFrame
{
  //---------------------------------------------------------------------------
  private ExplorerUtilities utils = ExplorerUtilities.getInstance();

  //---------------------------------------------------------------------------
  private ResourceBundle resources;
  private static final String key = "optionsdialog.";
  private static final String resStr = "com.mathworks.toolbox.control.resources.Explorer_Dialogs";

  //---------------------------------------------------------------------------
  public static final String SPE = "SPE";
  /**
   * Values passed as the type argument; OptimOptionPanel compares against these same strings.
   */
  public static final String SRO = "SRO";

  //---------------------------------------------------------------------------
  private MJTabbedPane tabPanel = new MJTabbedPane();

  //---------------------------------------------------------------------------
  private OptimOptionPanel optimOptionPanel;
  private SimOptionPanel simOptionPanel;

  //---------------------------------------------------------------------------
  private MJButton okButton, cancelButton, helpButton, applyButton;

  //---------------------------------------------------------------------------
  public OptionsDialog( final Frame parent, final String type )
  {
    // Create resources
    resources = ResourceBundle.getBundle( resStr );

    // Setup dialog
    setDefaultCloseOperation( JFrame.HIDE_ON_CLOSE );
    // Widgets must exist before pack, which sizes the frame to their preferred sizes; centering
    // over parent comes after pack so it uses the final size.
    createWidgets( type );
    pack();
    setResizable( false );
    setLocationRelativeTo( parent );
  }

  //---------------------------------------------------------------------------
  public void createWidgets( String type )
  {
    // Create MJ widgets
    okButton = new MJButton( resources.getString( "button.ok" ) );
    cancelButton = new MJButton( resources.getString( "button.cancel" ) );
    helpButton = new MJButton( resources.getString( "button.help" ) );
    applyButton = new MJButton( resources.getString( "button.apply" ) );
    // The type is passed on unchanged, so both panels see the same SPE or SRO choice.
    optimOptionPanel = new OptimOptionPanel( type );
    simOptionPanel = new SimOptionPanel( type );

    // The tabs resource needs at least 2 "|"-separated titles, one per tab.
    final String [] tabStrs = utils.tokenize( resources.getString( key + "tabs" ), "|" );

    // Create main layout
    final GridBagLayout gbl = new GridBagLayout();
    final GridBagConstraints gbc = new GridBagConstraints();

    getContentPane().setLayout( gbl );
    setTitle( resources.getString( key + "title" ) );

    // Create buttons panel
    final MJPanel buttonPanel = new MJPanel( new GridLayout( 1, 0, 5, 5 ) );
    buttonPanel.add( okButton );
    buttonPanel.add( cancelButton );
    buttonPanel.add( helpButton );
    buttonPanel.add( applyButton );

    // Create tab panel
    tabPanel.add( tabStrs[ 0 ], simOptionPanel );
    tabPanel.add( tabStrs[ 1 ], optimOptionPanel );

    // Add components to main layout
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    // REMAINDER puts the tabs and the button row on separate rows; the tabs take all spare space.
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.insets = new Insets( 0, 0, 5, 0 );
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;

    getContentPane().add(  tabPanel, gbc );

    // Add buttons panel
    gbc.anchor = GridBagConstraints.CENTER;
    // With fill NONE the button row keeps its preferred size and sits centered below the tabs.
    gbc.fill = GridBagConstraints.NONE;
    gbc.weighty = 0.0;

    getContentPane().add( buttonPanel, gbc );
  }

  //---------------------------------------------------------------------------
  public MJButton getOkButton() { return okButton; }
  public MJButton getCancelButton() { return cancelButton; }
  public MJButton getHelpButton() { return helpButton; }
  public MJButton getApplyButton() { return applyButton; }

  //---------------------------------------------------------------------------
  public OptimOptionPanel getOptimOptionPanel() { return optimOptionPanel; }
  public SimOptionPanel getSimOptionPanel() { return simOptionPanel; }

  //---------------------------------------------------------------------------
  public void setSelectedIndex( final int index )
  {
    Runnable runnable = new Runnable()
    {
      // Index 0 selects the simulation tab and 1 the optimization tab, following the order tabs
      // were added.
      public void run() { tabPanel.setSelectedIndex( index ); }
    };

    utils.invokeInEventThread( runnable );
  }
}
